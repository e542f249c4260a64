package de.evrovel.deliveryinformation.testsupport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;

/**
 * Runs the push backend stand-in (stubs/push) as a separate process on the port of the
 * push_register_url setting (src/main/res/values/settings.xml), as a JUnit rule. Its output goes to target/push-backend.log.
 */
public class PushBackendProcess extends ExternalResource {

    public static final int PORT = BackendProcess.settingPort("push_register_url");
    private Process process;

    @Override
    protected void before() throws Exception {
        if (answers()) {
            throw new IllegalStateException("port " + PORT + " is in use by another process");
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        process = new ProcessBuilder(java, "stubs/push/PushBackend.java", String.valueOf(PORT))
                .redirectErrorStream(true).redirectOutput(new File("target/push-backend.log")).start();
        long deadline = System.currentTimeMillis() + 60_000;
        while (!answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                after();
                throw new IllegalStateException("push stand-in did not start, see target/push-backend.log");
            }
            Thread.sleep(100);
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            if (!process.waitFor(10, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The body of the last registration request the stand-in received ("" if none). */
    public String last() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + PORT + "/last").openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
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
