package de.evrovel.deliveryinformation.testsupport;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        process = BackendProcess.launch(PORT, "target/push-backend.log", "stubs/push/PushBackend.java", String.valueOf(PORT));
    }

    @Override
    protected void after() {
        BackendProcess.halt(process);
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
}
