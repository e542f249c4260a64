/*
 * Registers the device with the backend over HTTP and reports the outcome through two overridable
 * callbacks.
 */
package de.solnorix.ldpush_android_lib.provider;

import de.solnorix.ldpush_android_lib.domain.LDPushConfiguration;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class RegisterProvider extends BaseProvider {

    /**
     * Posts the configuration's registration to its register URL on a thread of its own (callers
     * are on the main thread) and then calls didRegisterWithSuccessNativeCallback for a 2xx answer,
     * didRegisterWithErrorNativeCallback otherwise.
     */
    public void registerAtBackend( LDPushConfiguration configuration ) {
        final String registerUrl = configuration.getRegisterUrl();
        final byte[] body;
        try {
            // The body is built on the calling thread, so a JSON failure reports the error right
            // away and no thread is started.
            body = configuration.registrationBody().toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            didRegisterWithErrorNativeCallback();
            return;
        }
        new Thread(() -> {
            boolean success;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(registerUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
                // Throws IOException when no answer arrives, which the catch below turns into
                // failure.
                int status = connection.getResponseCode();
                connection.disconnect();
                // For example, 204 counts as success, while 404 or 500 count as errors.
                success = status >= 200 && status < 300;
            } catch (IOException e) {
                success = false;
            }
            // Callbacks run on this background thread, not on the main thread.
            if (success) {
                didRegisterWithSuccessNativeCallback();
            } else {
                didRegisterWithErrorNativeCallback();
            }
        }).start();
    }

    // Overridden by LDPushRegisterService, which tells its listener.
    public void didRegisterWithSuccessNativeCallback() {
    }

    /**
     * Called for a JSON error, an I/O failure or a status outside 200 to 299; empty here.
     */
    public void didRegisterWithErrorNativeCallback() {
    }
}
