package de.evrovel.deliveryinformation.testsupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.rules.ExternalResource;

/**
 * Runs the delivery backend stand-in (stubs/backend) as a separate process on the port of the
 * server_base_url setting (src/main/res/values/settings.xml), as a JUnit rule ({@code @Rule} or
 * {@code @ClassRule}) or through the static start and stop; every start begins with fresh data.
 * Its output goes to target/backend.log.
 */
public class BackendProcess extends ExternalResource {

    public static final int PORT = settingPort("server_base_url");
    public static final String BASE_URL = "http://localhost:" + PORT;
    private static Process process;
    private final String dataFile;

    public BackendProcess() {
        this("stubs/backend/data.json");
    }

    public BackendProcess(String dataFile) {
        this.dataFile = dataFile;
    }

    @Override
    protected void before() throws Exception {
        start(dataFile);
    }

    @Override
    protected void after() {
        stop();
    }

    /** Starts the stand-in with the data file unless it runs already, and waits until the port answers. */
    public static synchronized void start(String dataFile) throws Exception {
        if (process != null) {
            return;
        }
        if (answers()) {
            throw new IllegalStateException("port " + PORT + " is in use by another process");
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/backend/Backend.java", String.valueOf(PORT), dataFile)
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(BackendProcess::stop));
        long deadline = System.currentTimeMillis() + 60_000;
        while (!answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                stop();
                throw new IllegalStateException("backend stand-in did not start, see target/backend.log");
            }
            Thread.sleep(100);
        }
    }

    public static synchronized void stop() {
        if (process == null) {
            return;
        }
        process.destroy();
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        process = null;
    }

    /** Sends a request to the stand-in (e.g. its /admin test hooks) and returns the answer's body. */
    public static String request(String method, String path, String token, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /** The port of a URL setting in src/main/res/values/settings.xml (so each working copy can use its own). */
    static int settingPort(String name) {
        try {
            String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/settings.xml")), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>\\s*https?://[^:/<]+:(\\d+)").matcher(xml);
            if (!m.find()) {
                throw new IllegalStateException("no port in setting " + name);
            }
            return Integer.parseInt(m.group(1));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers() {
        try (Socket ignored = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
