package ValtaZa;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConnectionsTest {
    /** The control side of an FTP client: it records what the data side reports */
    static class Pi implements DiListener {
        final List<String> results = Collections.synchronizedList(new ArrayList<>());
        final List<String> errors = Collections.synchronizedList(new ArrayList<>());
        final CountDownLatch done = new CountDownLatch(1);
        volatile long progress;

        public boolean isRunning() { return true; }
        public String getPiHost() { return "127.0.0.1"; }
        public String getPublicHost() { return "127.0.0.1"; }
        public boolean usesPublicHost() { return false; }
        public void handleException(Exception error) { errors.add(error.getMessage()); }
        public void handleError(DiConnection connection, int code, String message) { errors.add(code + " " + message); }
        public void handleDebugLevel(DiConnection connection, int level) { }
        public void handleMessage(DiConnection connection, String message) { }
        public void handleLog(DiConnection connection, int level, String message, String kind) { }
        public void handleFileState(int state) { }
        public void handleTransferProgress(int state, long bytes, byte[] data) { progress = bytes; }
        public void handleTransferResult(int state, int errorCode, String errorText) {
            results.add(state + "," + errorCode + "," + errorText);
            done.countDown();
        }
    }

    static class Control implements AutoCloseable {
        final Socket socket;
        final BufferedReader in;
        final Writer out;

        Control(int port) throws IOException {
            socket = new Socket("127.0.0.1", port);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            out = new java.io.OutputStreamWriter(socket.getOutputStream(), StandardCharsets.US_ASCII);
            reply();
        }

        String reply() throws IOException {
            String line = in.readLine();
            while (line.length() < 4 || line.charAt(3) == '-') {
                line = in.readLine();
            }
            return line;
        }

        String command(String command) throws IOException {
            out.write(command + "\r\n");
            out.flush();
            return reply();
        }

        public void close() throws IOException {
            socket.close();
        }
    }

    static FtpServer ftpServer(Path home, Path users, int[] port) throws Exception {
        FtpServerFactory serverFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        data.setActiveIpCheck(false);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listener.createListener());
        PropertiesUserManagerFactory userFactory = new PropertiesUserManagerFactory();
        userFactory.setFile(Files.createFile(users).toFile());
        UserManager userManager = userFactory.createUserManager();
        BaseUser user = new BaseUser();
        user.setName("u");
        user.setPassword("p");
        user.setHomeDirectory(home.toString());
        user.setAuthorities(List.of(new WritePermission()));
        userManager.save(user);
        serverFactory.setUserManager(userManager);
        FtpServer server = serverFactory.createServer();
        server.start();
        port[0] = serverFactory.getListener("default").getPort();
        return server;
    }

    static Control login(int port, String mode) throws IOException {
        Control control = new Control(port);
        control.command("USER u");
        assertTrue(control.command("PASS p").startsWith("230"));
        control.command("TYPE I");
        assertTrue(control.command("MODE " + mode).startsWith("200"));
        return control;
    }

    static int pasvPort(String reply) {
        Matcher m = Pattern.compile("\\((\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)\\)").matcher(reply);
        assertTrue(m.find(), reply);
        return Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
    }

    @Test
    void ftpDownloadModeZ(@TempDir Path dir) throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        byte[] text = "The quick brown fox jumps over the lazy dog.\n".repeat(2300).getBytes(StandardCharsets.US_ASCII);
        Files.write(home.resolve("f.txt"), text);
        int[] port = new int[1];
        FtpServer server = ftpServer(home, dir.resolve("users.properties"), port);
        try (Control control = login(port[0], "Z")) {
            Pi pi = new Pi();
            DiConnection di = new DiConnection(pi, "di");
            di.setRemoteHost("127.0.0.1");
            di.setRemotePort(pasvPort(control.command("PASV")));
            di.setModeZ(true);
            di.start(false);
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            di.setOutputStream(received);
            di.beginReceive();
            assertTrue(di.isReceiving());
            assertTrue(control.command("RETR f.txt").startsWith("150"));
            assertTrue(pi.done.await(20, TimeUnit.SECONDS));
            assertTrue(control.reply().startsWith("226"));
            assertArrayEquals(text, received.toByteArray());
            assertEquals(text.length, pi.progress);
            assertEquals(List.of("0,0,"), pi.results);

            Pi failing = new Pi();
            DiConnection broken = new DiConnection(failing, "di2");
            broken.setRemoteHost("127.0.0.1");
            broken.setRemotePort(pasvPort(control.command("PASV")));
            broken.start(false);
            broken.setOutputStream(new OutputStream() {
                public void write(int b) throws IOException {
                    throw new IOException("disk full");
                }
            });
            broken.beginReceive();
            control.command("RETR f.txt");
            assertTrue(failing.done.await(20, TimeUnit.SECONDS));
            assertEquals(List.of("206 Error on receiving data: Can't write to LocalFile: disk full"), failing.errors);
            assertEquals(List.of("0,206,Error on receiving data: Can't write to LocalFile: disk full"), failing.results);
        } finally {
            server.stop();
        }
    }

    @Test
    void ftpModeZUploadAndBadData(@TempDir Path dir) throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        byte[] text = "Pack my box with five dozen liquor jugs: 0123456789\n".repeat(1347).getBytes(StandardCharsets.US_ASCII);
        int[] port = new int[1];
        FtpServer server = ftpServer(home, dir.resolve("users.properties"), port);
        try (Control control = login(port[0], "Z"); Control plain = login(port[0], "S")) {
            upload(control, text, true, home.resolve("z.txt"));

            Pi bad = new Pi();
            DiConnection reader = new DiConnection(bad, "di2");
            reader.setRemoteHost("127.0.0.1");
            reader.setRemotePort(pasvPort(plain.command("PASV")));
            reader.setModeZ(true);
            reader.start(false);
            reader.setOutputStream(new ByteArrayOutputStream());
            reader.beginReceive();
            plain.command("RETR z.txt");
            assertTrue(bad.done.await(20, TimeUnit.SECONDS));
            assertTrue(bad.errors.get(0).startsWith("207 Invalid MODE Z data"), bad.errors.toString());
        } finally {
            server.stop();
        }
    }

    static void upload(Control control, byte[] data, boolean modeZ, Path target) throws Exception {
        Pi pi = new Pi();
        DiConnection di = new DiConnection(pi, "di");
        di.setModeZ(modeZ);
        di.start(true);
        int local = di.getLocalPort();
        assertTrue(control.command("PORT 127,0,0,1," + (local / 256) + "," + (local % 256)).startsWith("200"));
        di.setInputStream(new ByteArrayInputStream(data));
        di.sendData(null);
        assertTrue(control.command("STOR " + target.getFileName()).startsWith("150"));
        assertTrue(control.reply().startsWith("226"));
        assertTrue(pi.done.await(20, TimeUnit.SECONDS));
        assertArrayEquals(data, Files.readAllBytes(target));
        assertEquals(List.of("1,0,"), pi.results);
    }

    @Test
    void ftpUploadActive(@TempDir Path dir) throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        byte[] data = new byte[200 * 1024];
        new Random(7).nextBytes(data);
        int[] port = new int[1];
        FtpServer server = ftpServer(home, dir.resolve("users.properties"), port);
        try (Control control = login(port[0], "S")) {
            upload(control, data, false, home.resolve("g.bin"));
        } finally {
            server.stop();
        }
    }

    @Test
    void as3Message() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        byte[][] content = new byte[1][];
        String[] received = new String[1];
        EventListener listener = new EventListener() {
            public void onLog(String logEntry, int logLevel, String logType) { }
            public void onError(int direction, String error) { }
            public void onConnected(String remoteHost, String remoteAddress, boolean encrypted, long contentLength, String fileName) {
                events.add("connected " + remoteHost + " " + contentLength);
            }
            public void onStartTransfer(int status) { events.add("start"); }
            public void onStartRead(int numBytes, String fileName) { }
            public void onEndTransfer(int status) { events.add("end"); }
            public void onProgress(int userMessageId, long bytesReceived, int bytesSent, byte[] userData) { }
            public void onFileReceived(String fileName) {
                events.add("file");
                received[0] = fileName;
            }
            public void onProcessContent(byte[] body, String currentDocument, String format, String ssl, boolean[] handled) {
                content[0] = body;
                events.add("content");
            }
            public void onDataSent(String localName, byte[] bytesBeingSent) { }
        };
        FieldGlassConnection endpoint = new FieldGlassConnection(listener, null);
        endpoint.setLocalHost("127.0.0.1");
        endpoint.setLocalPort(0);
        endpoint.startListening();
        try {
            String x12 = "ISA*00*          *00*          *ZZ*PARTNERA       *ZZ*PARTNERB       *240101*1200*U*00401*000000001*0*P*>~IEA*0*000000001~";
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + endpoint.getLocalPort() + "/"))
                .header("AS3-From", "partnerA").header("AS3-To", "partnerB").header("AS3-Version", "1.0").header("Content-Type", "application/edi-x12")
                .header("Content-Disposition", "attachment; filename=\"inv-5521.x12\"; size=226")
                .POST(HttpRequest.BodyPublishers.ofString(x12)).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode());
            assertEquals(List.of("connected 127.0.0.1 " + x12.length(), "start", "content", "file", "end"), events);
            assertEquals(x12, new String(content[0], StandardCharsets.US_ASCII));
            assertEquals("partnerA", endpoint.getFrom());
            assertEquals("inv-5521.x12", received[0]);

            FieldGlassConnection second = new FieldGlassConnection(listener, null);
            second.setLocalHost("127.0.0.1");
            second.setLocalPort(endpoint.getLocalPort());
            assertThrows(ConnectionException.class, second::startListening);
        } finally {
            endpoint.stopListening();
        }
        assertFalse(endpoint.isListening());
    }

    @Test
    void databricksThroughTheShim() throws Exception {
        DatabricksDriverShim shim = new DatabricksDriverShim();
        DriverManager.registerDriver(shim);
        try (Connection connection = DriverManager.getConnection("jdbc:databricks:Database=shimtest;Token=x");
             Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE orders (id INT, name VARCHAR(20))");
            statement.execute("INSERT INTO orders VALUES (1, 'Pen'), (2, 'Ink')");
            ResultSet rows = statement.executeQuery("SELECT name FROM orders ORDER BY id");
            assertTrue(rows.next());
            assertEquals("Pen", rows.getString(1));
            assertTrue(rows.next());
            assertEquals("Ink", rows.getString(1));
        } finally {
            DriverManager.deregisterDriver(shim);
        }
        assertFalse(shim.acceptsURL("jdbc:h2:mem:x"));
        assertNull(shim.connect("jdbc:h2:mem:x", new java.util.Properties()));
    }
}
