/*
 * Background task whose work always ends in an error-marked string. doInBackground catches its own
 * bare Exception, whose message is null, so it returns "@@ERRORMESSAGE@@null". onPostExecute only
 * checks for a marker.
 */
package app.network;

import android.os.AsyncTask;

public class ErrorMessageTask extends AsyncTask<String, Void, Object> {
    @Override
    public Object doInBackground(String... params0) {
        String output;
        try {
            throw new Exception();
        } catch (Exception e) {
            output = "@@ERRORMESSAGE@@" + e.getMessage();
        }
        return output;
    }

    @Override
    public void onPostExecute(Object result0) {
        String result = (String) result0;
        try {
            if (!result.contains("@@ERRORCODE@@") && !result.contains("@@ERRORMESSAGE@@")) {
                throw new Exception();
            }
        } catch (Exception e) {
        }
    }
}
