/*
 * Sends one form-encoded HTTP request on a background thread and hands the response text to a
 * callback that must be a RequestCallback whose owner context is a PAGE_Login. doInBackground
 * checks connectivity, encodes params into a query string, and calls httpGet when requestMethod is
 * 1 or httpPost otherwise. Every failure comes back as a string starting with "@@ERRORMESSAGE@@".
 * onPostExecute dismisses the callback's progress, shows any error through AppHelper, and
 * otherwise passes the body on with status "SUCCESS". Callers set url, params, context,
 * requestMethod and callback before executing.
 */
package app.network;

import android.content.Context;
import android.os.AsyncTask;

import app.webview.RequestCallback;
import my.gov.norlenix.idecs.lib.tool.AppHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import my.gov.norlenix.idecs.PAGE_Login;
import my.gov.norlenix.idecs.R;
import my.gov.norlenix.idecs.SYSTEM_Global;

public class HttpRequestTask extends AsyncTask<String, Void, Object> {
    /**
     * A value of 1 selects GET; any other value selects POST.
     */
    public int requestMethod;
    public Callback callback;
    public Context context;
    public String url;
    /**
     * The insertion order of this map sets the order of the encoded parameters. It must not be
     * null, because its size is read unconditionally.
     */
    public LinkedHashMap params;
    public LinkedHashMap extraParams;

    @Override
    public Object doInBackground(String... params0) {
        String output;
        if (isCancelled()) {
            output = null;
        } else {

            // variable
            String requestURL = this.url;
            HashMap requestParameter = this.params;

            try {

                // internet connection checking
                if (!AppHelper.isNetworkAvailable(this.context)) {
                    // Without a network the request is skipped, and the localized no-internet text
                    // is returned as an error result.
                    output = "@@ERRORMESSAGE@@" + this.context.getString(R.string.SYSTEM_NO_INTERNET);
                } else {

                    SYSTEM_Global.isDebugEnabled();

                    // request parameter
                    String requestParameterString = "";
                    // Values are URL-encoded as UTF-8 text while keys are used as they are; for
                    // example, {a=1, b=x y} becomes a=1&b=x+y.
                    if (requestParameter.size() > 0) {
                        Set set = requestParameter.entrySet();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            String key = (String) entry.getKey();
                            Object value = entry.getValue();
                            if (requestParameterString.equals("")) {
                                requestParameterString += key + "=" + URLEncoder.encode("" + value, "UTF-8");
                            } else {
                                requestParameterString += "&" + key + "=" + URLEncoder.encode("" + value, "UTF-8");
                            }
                        }
                    }

                    // request
                    String responseString;
                    // For GET, the parameters are appended after & if the URL already has a query
                    // and after ? otherwise; for example, p?z=1 becomes p?z=1&a=1&b=x+y.
                    if (requestMethod == 1) responseString = httpGet(requestParameterString.equals("") ? requestURL : requestURL + (requestURL.contains("?") ? "&" : "?") + requestParameterString);
                    else responseString = httpPost(requestURL, requestParameterString);

                    output = responseString;
                }

            } catch (Exception e) {
                // Any exception, including one from a null params map or a non-String key, becomes
                // an error result carrying its message.
                output = "@@ERRORMESSAGE@@" + e.getMessage();
            }

        }
        return output;
    }

    @Override
    public void onPostExecute(Object result0) {

        String result = (String) result0;
        try {
            // if got error message, return
            if (result.contains("@@ERRORCODE@@") || result.contains("@@ERRORMESSAGE@@")) {

                Callback callback = this.callback;
                ((RequestCallback) callback).progress.dismiss();

                AppHelper.showErrorResult(((RequestCallback) callback).owner.context, result);

                return;
            }

            // else dismiss the progress and show the response unless it was already handled
            Callback callback = this.callback;
            ((RequestCallback) callback).progress.dismiss();
            // onReceiveResponse is called only when showErrorResult returns false. The owner
            // context is cast to PAGE_Login, so any other owner type throws, and the catch below
            // then skips the callback silently.
            if (!AppHelper.showErrorResult(((RequestCallback) callback).owner.context, result)) {
                callback.onReceiveResponse((PAGE_Login) ((RequestCallback) callback).owner.context, "SUCCESS", result);
            }

        } catch (Exception e) {
        }
    }

    public final String httpGet(String address) {
        String output = "";
        HttpURLConnection httpconn = null;
        try {
            URL url = new URL(address);
            httpconn = (HttpURLConnection) url.openConnection();
            httpconn.setRequestMethod("GET");
            httpconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpconn.setRequestProperty("Content-Language", "en-US");

            InputStream is = httpconn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                buffer.append(line);
                buffer.append('\r');
            }

            rd.close();
            is.close();

            output = buffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "@@ERRORMESSAGE@@" + e.getMessage();
        } finally {
            if (httpconn != null) {
                httpconn.disconnect();
            }
        }
        return output;
    }

    /**
     * Sends params as the request body and reads the reply the same way as httpGet, with the same
     * error marker on failure.
     */
    public final String httpPost(String address, String params) {
        String output;
        HttpURLConnection httpconn = null;
        try {
            // Create connection
            URL url = new URL(address);
            httpconn = (HttpURLConnection) url.openConnection();
            httpconn.setRequestMethod("POST");
            httpconn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The byte count matches what writeBytes sends, because URL-encoded text is all ASCII,
            // one byte per character.
            httpconn.setRequestProperty("Content-Length", "" + Integer.toString(params.getBytes().length));
            httpconn.setRequestProperty("Content-Language", "en-US");
            httpconn.setUseCaches(false);
            httpconn.setDoInput(true);
            httpconn.setDoOutput(true);

            // Send request
            DataOutputStream wr = new DataOutputStream(httpconn.getOutputStream());
            wr.writeBytes(params);
            wr.flush();
            wr.close();

            // Get Response
            InputStream is = httpconn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer buffer = new StringBuffer();
            String line;
            while ((line = rd.readLine()) != null) {
                buffer.append(line);
                buffer.append('\r');
            }

            rd.close();
            is.close();

            output = buffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "@@ERRORMESSAGE@@" + e.getMessage();
        } finally {
            if (httpconn != null) {
                httpconn.disconnect();
            }
        }
        return output;
    }

    public interface Callback {
        void onReceiveResponse(PAGE_Login context, String status, String payload);
    }
}
