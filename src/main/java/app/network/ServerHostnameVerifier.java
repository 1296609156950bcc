/*
 * Accepts a TLS host name only when it equals one fixed host name, ignoring case and the session;
 * the constructor stores nothing.
 */
package app.network;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class ServerHostnameVerifier implements HostnameVerifier {
    public ServerHostnameVerifier(FileDownloadTask task) {
    }

    @Override
    public boolean verify(String s, SSLSession sslSession) {
        if (s.equalsIgnoreCase("downloads.example")) {
            return true;
        }
        return false;
    }
}
