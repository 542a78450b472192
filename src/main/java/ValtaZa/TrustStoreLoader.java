/*
 * Builds an SSLSocketFactory from a PEM file: its X.509 certificates go into an empty in-memory
 * keystore, which initializes a TrustManagerFactory, and a TLS context is made from those trust
 * managers with no key managers, so no client certificate is offered.
 */
package ValtaZa;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class TrustStoreLoader {
  /**
   * null without sslcert (the JDK's trust applies); else a factory trusting the certificates of that PEM file
   */
  public static SSLSocketFactory load(ProfileSettings settings) throws Exception {
    String sslcert = settings.getValue("sslcert");
    if (ConfigUtil.isEmpty(sslcert)) {
      return null;
    }
    KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading with null creates an empty store; a KeyStore must be loaded before entries can be
    // set.
    store.load(null, null);
    try (InputStream in = new FileInputStream(sslcert)) {
      int i = 0;
      for (java.security.cert.Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(in)) {
        // Aliases cert0, cert1 and so on keep every certificate of a bundle as its own entry.
        store.setCertificateEntry("cert" + i++, certificate);
      }
    }
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(store);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(null, trust.getTrustManagers(), null);
    return context.getSocketFactory();
  }
}
