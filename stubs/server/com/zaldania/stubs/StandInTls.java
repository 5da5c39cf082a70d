// Stand-in for the public TLS certificates of the ADS data service and the sign-in provider: the
// stand-in servers run on 127.0.0.1, so one generated CA signs a localhost certificate and this JVM
// is told to trust that CA (the app forces wss:// and an https issuer).
package com.zaldania.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.function.Function;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Makes one CA and one server certificate for localhost / 127.0.0.1 per JVM.
 * <p>
 * Trust: the JVM's own trusted CAs plus the stand-in CA are written to a PKCS12 file, and the
 * javax.net.ssl.trustStore* properties point at it. Both the JDK's (SunJSSE) and Conscrypt's
 * TrustManagerFactory and default SSLContext read these properties (Conscrypt, which Robolectric puts
 * first, builds its default trust store from the first non-Conscrypt PKIX TrustManagerFactory), so
 * OkHttp's platform trust manager, HttpsURLConnection (okta-oidc) and WebSockets all trust it. It
 * must run before the first TLS use in the JVM: the default SSLContext is made only once.
 */
public final class StandInTls {

    private static HeldCertificate ca;
    private static HandshakeCertificates serverCertificates;
    private static HandshakeCertificates clientCertificates;

    private StandInTls() {
    }

    /**
     * Makes the certificates and the trust store on the first call; later calls do nothing.
     */
    public static synchronized void install() {
        if (serverCertificates != null) {
            return;
        }
        try {
            ca = new HeldCertificate.Builder()
                    .certificateAuthority(0)
                    .commonName("Stand-in CA")
                    .build();
            // Neither certificate is given a validity interval, so OkHttp's HeldCertificate
            // default of one day applies. Unlike the public certificates these stand in for, they
            // must be remade by a fresh JVM.
            HeldCertificate server = new HeldCertificate.Builder()
                    .commonName("localhost")
                    .addSubjectAlternativeName("localhost")
                    .addSubjectAlternativeName("127.0.0.1")
                    .signedBy(ca)
                    .build();
            serverCertificates = new HandshakeCertificates.Builder()
                    .heldCertificate(server, ca.certificate())
                    .build();

            // Read the JVM's trusted CAs before the properties change.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            KeyStore trustStore = KeyStore.getInstance("PKCS12");
            trustStore.load(null, null);
            int i = 0;
            for (X509Certificate cert : ((X509TrustManager) tmf.getTrustManagers()[0]).getAcceptedIssuers()) {
                trustStore.setCertificateEntry("jvm" + i++, cert);
            }
            trustStore.setCertificateEntry("stand-in-ca", ca.certificate());

            char[] password = "stand-in".toCharArray();
            File file = File.createTempFile("stand-in-trust", ".p12");
            file.deleteOnExit();
            try (OutputStream out = new FileOutputStream(file)) {
                trustStore.store(out, password);
            }
            System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException("stand-in TLS setup failed", e);
        }
    }

    /** The server side: the localhost certificate and its CA. */
    static synchronized HandshakeCertificates serverCertificates() {
        install();
        return serverCertificates;
    }

    /** Starts the server over HTTPS with the server certificates on 127.0.0.1, answering with handler. */
    static void serveHttps(MockWebServer server, Function<RecordedRequest, MockResponse> handler) throws IOException {
        server.useHttps(serverCertificates().sslSocketFactory(), false);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handler.apply(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /**
     * The client side, for the stand-ins' own calls: trusts only the stand-in CA. Made on first use,
     * so that a test may call install() before Robolectric puts Conscrypt first (whose TLS 1.3
     * checks a JDK-made trust manager refuses).
     */
    static synchronized HandshakeCertificates clientCertificates() {
        install();
        if (clientCertificates == null) {
            clientCertificates = new HandshakeCertificates.Builder()
                    .addTrustedCertificate(ca.certificate())
                    .build();
        }
        return clientCertificates;
    }
}
