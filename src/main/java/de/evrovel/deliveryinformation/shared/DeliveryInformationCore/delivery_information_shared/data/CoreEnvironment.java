package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide environment of the core: the folders set by XPActivity, the application context,
 * the main-thread poster and the one background thread that does all network work.
 */
public final class CoreEnvironment {
    public static String basePath = "";
    public static String cachePath = "";
    public static String documentsPath = "";
    public static String assetPath = "/assets";
    public static String appIdentifier = "";
    public static String frameworkName = "";
    public static int logLevel = 0;
    public static Context appContext = null;

    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "core-background");
        thread.setDaemon(true);
        return thread;
    });

    private CoreEnvironment() {
    }

    public static void setBasePath(String path) {
        basePath = path;
        assetPath = path + "/assets";
    }

    public static File attachmentFile(long id) {
        return new File(basePath + "/attachments/" + id + ".jpg");
    }

    public static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static void postDelayedOnMain(Runnable runnable, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, ms);
    }

    public static void runInBackground(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    /**
     * A string resource by name (not in the committed R), looked up in R's package.
     */
    public static String setting(String name) {
        int id = appContext.getResources().getIdentifier(name, "string", "de.evrovel.deliveryinformation");
        return id == 0 ? "" : appContext.getString(id);
    }
}
