/*
 * Builds a TLS SSLSocketFactory from optional trusted X.509 certificates and an optional BKS
 * client key store. Each part that is left out is passed to SSLContext.init as null, so the
 * platform's default managers stand in for it. Any failure comes out as one IllegalStateException
 * that carries the cause.
 */
package ssl;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * An SSL socket factory that trusts the given certificates (X.509 streams; the platform's trust
 * when none), presenting the client key of a BKS key store when one is given.
 */
public class SslUtils {
    public static SSLSocketFactory getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            TrustManager[] trustManagers = null;
            if (certificates != null && certificates.length > 0) {
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
                // An empty in-memory store must be loaded before setCertificateEntry, which throws
                // on an uninitialised KeyStore.
                trusted.load(null, null);
                int index = 0;
                for (InputStream certificate : certificates) {
                    // Aliases "0", "1", … follow the array order. They are distinct, so no
                    // certificate replaces another.
                    trusted.setCertificateEntry(Integer.toString(index++), factory.generateCertificate(certificate));
                    // Each stream is closed here once it has been read, so the caller's streams
                    // are used up.
                    certificate.close();
                }
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(trusted);
                trustManagers = trust.getTrustManagers();
            }
            KeyManager[] keyManagers = null;
            if (bksFile != null) {
                KeyStore client = KeyStore.getInstance("BKS");
                // The same password opens the store and its key. A null password with a key store
                // gives a NullPointerException, which is wrapped below.
                client.load(bksFile, password.toCharArray());
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(client, password.toCharArray());
                keyManagers = keys.getKeyManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, trustManagers, null);
            return context.getSocketFactory();
        } catch (Exception e) {
            // Checked and runtime failures alike are wrapped, so callers see only
            // IllegalStateException.
            throw new IllegalStateException("cannot make the SSL socket factory", e);
        }
    }
}
