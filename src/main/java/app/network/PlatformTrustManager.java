/*
 * Judges server certificate chains by handing them to the first X509TrustManager of the platform's
 * default TrustManagerFactory, which is built fresh on each check. Client chains pass through
 * unchecked, no accepted issuers are reported, and the constructor keeps nothing from the task it
 * receives.
 */
package app.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PlatformTrustManager implements X509TrustManager {
    public PlatformTrustManager(FileDownloadTask task) {
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // server certificates are checked against the platform's trusted CAs
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default set of trusted CA
            // certificates.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    ((X509TrustManager) manager).checkServerTrusted(x509Certificates, s);
                    // Only the first X509 manager is consulted; its CertificateException on a
                    // chain it rejects reaches the caller unchanged.
                    return;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
        // Reached only when the factory offers no X509 manager, so a chain that nothing could
        // check is refused.
        throw new CertificateException("No platform trust manager");
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
