/*
 * Background task that POSTs an already form-encoded body to a URL and returns the response body
 * as text. It returns null when opening the connection, writing the body or reading the reply
 * throws.
 */
package app.webview;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PostRequestTask extends AsyncTask<String, Void, String> {
    @Override
    public String doInBackground(String... strings) {
        String result = null;

        // Callers must pass the URL first and the encoded parameters second. These reads sit
        // outside the try, so fewer arguments throw instead of returning null.
        String urlString = strings[0];
        String urlParameters = strings[1];

        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            conn.setRequestProperty("Content-Length", "" + Integer.toString(urlParameters.getBytes().length));
            conn.setRequestProperty("Content-Language", "en-US");

            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            //Send request
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.writeBytes(urlParameters);
            wr.flush();
            wr.close();

            //Get Response
            InputStream is = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // readLine strips line endings and each line gets a carriage return after it, so a
                // two-line reply a and b comes back as a\rb\r.
                response.append('\r');
            }
            rd.close();
            return response.toString();

        } catch (Exception e) {
            // Errors are only printed, including an HTTP error status that makes getInputStream
            // throw, and the method then returns null.
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
