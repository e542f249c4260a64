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
        process = launch(PORT, "target/backend.log", "stubs/backend/Backend.java", String.valueOf(PORT), dataFile);
        Runtime.getRuntime().addShutdownHook(new Thread(BackendProcess::stop));
    }

    public static synchronized void stop() {
        if (process == null) {
            return;
        }
        halt(process);
        process = null;
    }

    /**
     * Runs a stand-in's source file with this JVM's java as a separate process, its output in the
     * log file, and waits until the port answers.
     */
    static Process launch(int port, String log, String... args) throws Exception {
        if (answers(port)) {
            throw new IllegalStateException("port " + port + " is in use by another process");
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        String[] command = new String[args.length + 1];
        command[0] = java;
        System.arraycopy(args, 0, command, 1, args.length);
        Process started = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(log)).start();
        long deadline = System.currentTimeMillis() + 60_000;
        while (!answers(port)) {
            if (!started.isAlive() || System.currentTimeMillis() > deadline) {
                halt(started);
                throw new IllegalStateException(args[0] + " did not start, see " + log);
            }
            Thread.sleep(100);
        }
        return started;
    }

    static void halt(Process running) {
        running.destroy();
        try {
            if (!running.waitFor(10, TimeUnit.SECONDS)) {
                running.destroyForcibly().waitFor();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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

    private static boolean answers(int port) {
        try (Socket ignored = new Socket("localhost", port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
