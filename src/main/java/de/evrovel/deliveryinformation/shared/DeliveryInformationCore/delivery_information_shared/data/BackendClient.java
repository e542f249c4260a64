/*
 * Sends blocking HTTP requests to the server base URL from the app's string settings and parses
 * each answer as a JSON object. Every public call goes through request. It adds a bearer token
 * (DataStore's unless one is passed in), writes an optional body and reads the whole response into
 * memory. Network errors and statuses of 400 or more become BackendException. A 401 while logged
 * in also posts a logout to the main thread.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking JSON calls to the delivery backend; run them in CoreEnvironment.runInBackground only.
 */
public final class BackendClient {

    private BackendClient() {
    }

    public static JSONObject get(String path) throws BackendException {
        return json(request("GET", path, null, null, DataStore.get().getToken()));
    }

    /**
     * Sends the given token instead of DataStore's. A null or empty token sends no Authorization
     * header.
     */
    public static JSONObject get(String path, String token) throws BackendException {
        return json(request("GET", path, null, null, token));
    }

    public static JSONObject postJson(String path, JSONObject body) throws BackendException {
        return json(request("POST", path, body.toString().getBytes(StandardCharsets.UTF_8), "application/json", DataStore.get().getToken()));
    }

    /**
     * Each key and value is URL-encoded as UTF-8, and pairs are joined by '&' in the map's
     * iteration order. For example, {a="b c", d="e"} gives "a=b+c&d=e".
     */
    public static JSONObject postForm(String path, Map<String, String> form) throws BackendException {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // The declared UnsupportedEncodingException is an IOException, so it is wrapped with
            // status 0 like any other failure that is not an HTTP error.
            throw new BackendException(0, e.getMessage());
        }
        return json(request("POST", path, body.toString().getBytes(StandardCharsets.UTF_8), "application/x-www-form-urlencoded", DataStore.get().getToken()));
    }

    public static JSONObject postBytes(String path, byte[] body, String contentType) throws BackendException {
        return json(request("POST", path, body, contentType, DataStore.get().getToken()));
    }

    /**
     * The whole response is held in memory first. It is written to "target.part" and then renamed,
     * so the target name appears only after all bytes are written, and DataStore's existence check
     * sees complete files.
     */
    public static void download(String path, File target) throws BackendException {
        byte[] bytes = request("GET", path, null, null, DataStore.get().getToken());
        target.getParentFile().mkdirs();
        File part = new File(target.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(part)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new BackendException(0, e.getMessage());
        }
        part.renameTo(target);
    }

    public static String serverBaseUrl() {
        String url = CoreEnvironment.setting("server_base_url");
        // Drops one trailing slash so that paths starting with '/' join with a single slash: "x/"
        // plus "/orders" gives "x/orders". A missing setting gives "", and the URL is then just
        // the path.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    private static JSONObject json(byte[] bytes) throws BackendException {
        try {
            // An empty body does not parse as JSON, so it also becomes a BackendException with
            // status 0.
            return new JSONObject(new String(bytes, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new BackendException(0, "bad response: " + e.getMessage());
        }
    }

    private static byte[] request(String method, String path, byte[] body, String contentType, String token) throws BackendException {
        HttpURLConnection connection = null;
        // Declared outside the try so the catch blocks can report the status once it is known. It
        // stays 0 when connecting or sending fails.
        int status = 0;
        try {
            connection = (HttpURLConnection) new URL(serverBaseUrl() + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null && !token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            status = connection.getResponseCode();
            // Below 400 the normal stream is read; otherwise the error stream is read, which may
            // be null. An error body is read and then dropped, because the exception carries only
            // the method, the path and the status.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] chunk = new byte[8192];
                    int read;
                    while ((read = stream.read(chunk)) > 0) {
                        buffer.write(chunk, 0, read);
                    }
                }
            }
            if (status >= 400) {
                // Thrown inside the try so that it passes through the BackendException handler
                // below and gets the 401 check.
                throw new BackendException(status, method + " " + path + ": " + status);
            }
            return buffer.toByteArray();
        } catch (IOException e) {
            throw new BackendException(status, method + " " + path + ": " + e.getMessage());
        } catch (BackendException e) {
            // A refused session ends it: the app goes back to the login page.
            if (e.status == 401 && DataStore.get().isLoggedIn()) {
                CoreEnvironment.runOnMain(() -> {
                    if (DataStore.get().isLoggedIn()) {
                        DeliveryInformationAppManager.getInstance().logout();
                    }
                });
            }
            throw e;
        } finally {
            if (connection != null) {
                // Runs on success and on every failure path.
                connection.disconnect();
            }
        }
    }
}
