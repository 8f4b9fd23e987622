// Stand-in for the IM socket server that com.brivovik.im's SocketClient talks to: TLS, one JSON
// object per CRLF line. Not the real server. It accepts any login (comtype 6), answers each
// heartbeat (3) with a server heartbeat (7) and each chat message (comtype 1, msgtype 4) with a
// server ack (5) carrying its msgid, and records every line it receives. push() sends a line to
// every client.
package standin.im;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * The client trusts the JVM's default trust store (Netty's SslContext.newClientContext()), so
 * start() makes a self-signed certificate with the JDK's keytool and, while the server runs,
 * points this JVM's javax.net.ssl.trustStore at it. Host and port come from the settings
 * sme.im.host (default 127.0.0.1) and sme.im.port (default 0, a free port).
 */
public final class IMStandInServer implements Closeable {

    private static final Pattern COMTYPE = Pattern.compile("\"comtype\"\\s*:\\s*(\\d+)");
    private static final Pattern MSGTYPE = Pattern.compile("\"msgtype\"\\s*:\\s*\"?(\\d+)");
    private static final Pattern MSGID = Pattern.compile("\"msgid\"\\s*:\\s*\"([^\"]*)\"");
    private static final String[] TRUST_PROPS = {"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};

    private static volatile IMStandInServer running;

    /** Every line received from any client, in order. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    private final SSLServerSocket server;
    private final List<OutputStream> clients = new CopyOnWriteArrayList<>();
    private final String[] oldTrust = new String[TRUST_PROPS.length];
    private final File dir;

    private IMStandInServer(SSLServerSocket server, File dir) {
        this.server = server;
        this.dir = dir;
    }

    /** The server last started and not yet closed, or null. */
    public static IMStandInServer running() {
        return running;
    }

    public static IMStandInServer start() throws Exception {
        File dir = Files.createTempDirectory("im-standin").toFile();
        File keys = new File(dir, "im.p12");
        String pass = UUID.randomUUID().toString();
        String host = System.getProperty("sme.im.host", "127.0.0.1");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "im", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=" + host, "-keystore", keys.getPath(), "-storetype", "PKCS12",
                "-storepass", pass, "-keypass", pass).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, pass.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, pass.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket socket = (SSLServerSocket) ssl.getServerSocketFactory()
                .createServerSocket(Integer.getInteger("sme.im.port", 0), 50, InetAddress.getByName(host));

        IMStandInServer s = new IMStandInServer(socket, dir);
        s.trust(keyStore.getCertificate("im"), pass);
        Thread accept = new Thread(s::acceptLoop, "im-stand-in");
        accept.setDaemon(true);
        accept.start();
        running = s;
        return s;
    }

    public String host() {
        return server.getInetAddress().getHostAddress();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Sends one line (a JSON object) to every connected client. */
    public void push(String json) throws IOException {
        for (OutputStream out : clients) send(out, json);
    }

    @Override
    public void close() throws IOException {
        running = null;
        server.close();
        for (int i = 0; i < TRUST_PROPS.length; i++) {
            if (oldTrust[i] == null) System.clearProperty(TRUST_PROPS[i]);
            else System.setProperty(TRUST_PROPS[i], oldTrust[i]);
        }
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }

    private void trust(java.security.cert.Certificate cert, String pass) throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("im", cert);
        File file = new File(dir, "trust.p12");
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            trust.store(out, pass.toCharArray());
        }
        String[] values = {file.getPath(), pass, "PKCS12"};
        for (int i = 0; i < TRUST_PROPS.length; i++) {
            oldTrust[i] = System.getProperty(TRUST_PROPS[i]);
            System.setProperty(TRUST_PROPS[i], values[i]);
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "im-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        OutputStream out = null;
        try (Socket s = socket) {
            out = s.getOutputStream();
            clients.add(out);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty()) continue;
                received.add(line);
                int comtype = intOf(COMTYPE, line);
                if (comtype == 3) {
                    send(out, "{\"comtype\":7}");
                } else if (comtype == 1 && intOf(MSGTYPE, line) == 4) {
                    Matcher id = MSGID.matcher(line);
                    if (id.find()) send(out, "{\"comtype\":5,\"data\":{\"msgid\":\"" + id.group(1) + "\",\"msgtype\":4}}");
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            clients.remove(out);
        }
    }

    private static int intOf(Pattern p, String line) {
        Matcher m = p.matcher(line);
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    private static void send(OutputStream out, String json) throws IOException {
        synchronized (out) {
            out.write((json + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }
}
