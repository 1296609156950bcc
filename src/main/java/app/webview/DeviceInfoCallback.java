/*
 * Sends a device-info string back to the web page by calling bsJSONDeviceInfoCallback with the
 * callback id, the result code and the string. The string goes in as a single-quoted JavaScript
 * literal, escaped by jsStringContent so that no character can end it early.
 */
package app.webview;

import my.gov.norlenix.idecs.PAGE_Webview;

public class DeviceInfoCallback implements Runnable {
    public final PAGE_Webview webview;
    public final int callbackId;
    public final int resultCode;
    public final String deviceInfo;

    public DeviceInfoCallback(PAGE_Webview webview, int callbackId, int resultCode, String deviceInfo) {
        this.webview = webview;
        this.callbackId = callbackId;
        this.resultCode = resultCode;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void run() {
        this.webview.webView.loadUrl ("javascript:bsJSONDeviceInfoCallback(" + this.callbackId + ", " + this.resultCode + ", '" + jsStringContent (this.deviceInfo) + "')");
    }

    private static String jsStringContent(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
