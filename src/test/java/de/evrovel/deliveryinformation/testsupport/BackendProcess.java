package de.evrovel.deliveryinformation.testsupport;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * Runs the delivery backend stand-in (stubs/backend) as a separate process on port 8480, as a JUnit
 * rule ({@code @Rule} or {@code @ClassRule}) or through the static start and stop. Its output goes to
 * target/backend.log.
 */
public class BackendProcess extends ExternalResource {

    public static final int PORT = 8480;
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

    private static boolean answers() {
        try (Socket ignored = new Socket("localhost", PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
