/*
 * When run, calls a JavaScript callback in the wrapped web view with the stored result as its one
 * single-quoted string argument.
 */
package app.webview;

import my.gov.norlenix.idecs.PAGE_Webview;

public class SarawakPayCallback implements Runnable {
    public final PAGE_Webview webview;
    public final String result;

    public SarawakPayCallback(PAGE_Webview webview, String result) {
        this.webview = webview;
        this.result = result;
    }

    @Override
    public void run() {
        webview.webView.loadUrl("javascript:bsSarawakPayCallback(\'" + jsStringContent(this.result) + "\')");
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
