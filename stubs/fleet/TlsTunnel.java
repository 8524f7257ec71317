// Stand-in for the TLS end of the fleet's servers, for runs and tests: it takes the CONNECT that the JVM's https proxy
// setting sends, ends TLS with the stand-in's certificate (fleet.p12, which it makes the JVM trust) and hands the plain
// requests to the server at http.proxyHost:http.proxyPort (FleetServer or a test's own), which reads their Host header.
package fleet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public class TlsTunnel {
    private static final char[] PASSWORD = "fleetpass".toCharArray();
    private static SSLContext context;
    private static ServerSocket server;

    /** Starts once; points the JVM's https proxy at the tunnel and makes https trust the certificate. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            try (InputStream in = Files.newInputStream(Paths.get("stubs/fleet/fleet.p12"))) {
                KeyStore keys = KeyStore.getInstance("PKCS12");
                keys.load(in, PASSWORD);
                KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyManagers.init(keys, PASSWORD);
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keys);
                context = SSLContext.getInstance("TLS");
                context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
            } catch (GeneralSecurityException e) {
                throw new IOException(e);
            }
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            daemon(() -> {
                while (true) {
                    Socket socket = server.accept();
                    daemon(() -> tunnel(socket));
                }
            });
        }
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
    }

    private interface Job {
        void run() throws Exception;
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the connection ends; the app sees it closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    // One CONNECT: read up to its blank line, answer it, then TLS on the app's side and plain to the server.
    private static void tunnel(Socket socket) throws IOException {
        try (Socket app = socket) {
            InputStream in = app.getInputStream();
            for (StringBuilder head = new StringBuilder(); head.indexOf("\r\n\r\n") < 0; ) {
                int c = in.read();
                if (c == -1) {
                    return;
                }
                head.append((char) c);
            }
            Socket plain = new Socket(System.getProperty("http.proxyHost"), Integer.getInteger("http.proxyPort"));
            app.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            // Layered as a client socket, then put in server mode: the sandbox's TLS provider (Conscrypt) layers no other way.
            SSLSocket tls = (SSLSocket) context.getSocketFactory().createSocket(app, null, app.getPort(), true);
            tls.setUseClientMode(false);
            daemon(() -> pipe(plain, tls));
            pipe(tls, plain);
        }
    }

    // Copies until either side ends, then closes both.
    private static void pipe(Socket from, Socket to) throws IOException {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        } finally {
            from.close();
            to.close();
        }
    }
}
