/*
 * Collects app, device, server and push-configuration details as labelled rows, each also stored
 * in a map sorted by label, and shows recent log lines that carry
 * DebugInformationActivity.geotrackingLogIdentifier. Every row goes through addInformation, which
 * writes to both the map and mContainer, so the container must be bound before the first row is
 * added. Log text always comes from getLogfileReader, which runs logcat for the last hour. The
 * on-screen viewer filters that output, while getFileUris writes all of it to a file and collects
 * the file's FileProvider content Uri in mFilePaths.
 */
package de.evrovel.deliveryinformation.fragment.debug_information;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.PackageInfoCompat;
import androidx.fragment.app.Fragment;

import de.solnorix.ldpush_android_lib.domain.LDPushConfiguration;
import de.solnorix.ldpush_android_lib.service.LDPushService;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.activity.DebugInformationActivity;
import de.evrovel.deliveryinformation.helper.appenvironment.AppEnvironmentFacadeImpl;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.initialization.DeliveryInformationAppManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugInformationFragment extends Fragment {
    public static final String FILEPROVIDER_EXTENSION = ".fileprovider";
    private LinearLayout mContainer;
    /**
     * Keyed by row label: a repeated label keeps only its last value in the map, though each call
     * still adds a visible row.
     */
    private SortedMap<String, String> mDebugInformation;
    private ArrayList<Uri> mFilePaths;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_information, container, false);

        // Recreated for each new view, so entries from an earlier view are dropped, and
        // getDebugInformation returns null before the first onCreateView.
        mDebugInformation = new TreeMap<>();
        mFilePaths = new ArrayList<>();

        mContainer = view.findViewById(R.id.fragment_debug_information_container);

        addInformation("App Version: ", appVersion());
        addInformation("Build Nummer: ", buildNumber());
        addInformation("Android Version: ", androidVersion());
        addInformation("Android API Level: ", androidApiLevel());
        addInformation("Geräte Hersteller: ", deviceManufacturer());
        addInformation("Geräte Bezeichnung: ", deviceDescription());
        addInformation("Server Url: ", serverUrl());

        // Push rows and map entries exist only when the push service returns a configuration.
        LDPushConfiguration ldPushConfiguration = LDPushService.getInstance().getPushConfiguration();
        if (ldPushConfiguration != null) {
            addInformation("Push Url: ", ldPushConfiguration.getRegisterUrl());
            addInformation("Push Api Key: ", ldPushConfiguration.getRestApiKey());
            addInformation("Push Alias: ", ldPushConfiguration.getAlias());
            addInformation("Push Device Token: ", ldPushConfiguration.getDeviceToken());
        }

        addLogFileViewer();

        return view;
    }

    /**
     * For each log line containing the identifier, it takes the first MM-dd HH:mm:ss.SSS timestamp
     * (empty if none) and the text after the identifier's first occurrence. It then appends
     * "timestamp:text" plus a blank line to one shared row. Any exception stops the scan and is
     * only logged, and whatever was appended so far stays.
     */
    private void addLogFileViewer() {
        try {
            // The empty label stores key "" with value "" in the map; the text appended later
            // changes only the returned TextView, not the map.
            TextView logTextView = addInformation("", "");
            BufferedReader bufferedReader = getLogfileReader();
            if (bufferedReader != null) {
                String currentString;
                while ((currentString = bufferedReader.readLine()) != null) {
                    if (currentString.contains(DebugInformationActivity.geotrackingLogIdentifier)) {
                        // Matches the timestamp at the start of logcat's default line format.
                        Pattern pattern = Pattern.compile("(\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}\\.\\d{3})");
                        Matcher matcher = pattern.matcher(currentString);
                        String logDate = "";
                        if (matcher.find()) {
                            logDate = matcher.group(1);
                        }

                        int startIndex = currentString.indexOf(DebugInformationActivity.geotrackingLogIdentifier);
                        if (startIndex != -1) {
                            String currentLine = currentString.substring(startIndex + DebugInformationActivity.geotrackingLogIdentifier.length());
                            logTextView.setText(logTextView.getText() + logDate + ":" + currentLine + "\n\n");
                        }
                    }
                }
                bufferedReader.close();
            }

        } catch (Exception e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    /**
     * Inflates one key/value row without a parent and appends it to mContainer. It returns the
     * value TextView so callers can change the shown text later.
     */
    private TextView addInformation(String info, String value) {
        mDebugInformation.put(info, value);

        View view = getLayoutInflater().inflate(R.layout.view_debug_information, null);
        TextView tv_info = view.findViewById(R.id.view_debug_information_key);
        TextView tv_value = view.findViewById(R.id.view_debug_information_value);
        tv_info.setText(info);
        tv_value.setText(value);

        mContainer.addView(view);

        return tv_value;
    }

    /**
     * The numeric overloads format with String.valueOf, so a failed build-number lookup shows as
     * "-1".
     */
    private void addInformation(String info, int value) {
        addInformation(info, String.valueOf(value));
    }

    private void addInformation(String info, long value) {
        addInformation(info, String.valueOf(value));
    }

    public Map<String, String> getDebugInformation() {
        return mDebugInformation;
    }

    private String appVersion() {
        String returnString = "";

        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            returnString = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getName(), e.getMessage());
        }
        return returnString;
    }

    /**
     * The compat accessor reads the full long version code on every API level; -1 marks a failed
     * lookup.
     */
    private long buildNumber() {
        long returnNumber = -1;

        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            returnNumber = PackageInfoCompat.getLongVersionCode(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(getClass().getName(), e.getMessage());
        }
        return returnNumber;
    }

    private String androidVersion() {
        return Build.VERSION.RELEASE;
    }

    private int androidApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    private String deviceManufacturer() {
        return Build.MANUFACTURER;
    }

    private String deviceDescription() {
        return Build.MODEL;
    }

    private String serverUrl() {
        return DeliveryInformationAppManager.getInstance().getServerBaseUrl();
    }


    /**
     * Each call dumps logcat again into logFile.txt. That file's Uri is in mFilePaths only once.
     */
    public ArrayList<Uri> getFileUris() {
        addLogFiles();
        return mFilePaths;
    }

    private void addDatabaseFile() {
        File file = new File(AppEnvironmentFacadeImpl.INSTANCE.getDatabasePath());
        addFilePath(file);
    }

    /**
     * Copies the whole last-hour logcat output, line by line with the platform separator, into
     * logs/logFile.txt under the files directory. FileWriter truncates, so the file holds only the
     * latest dump. The Uri is registered only after the write succeeds; an IOException is logged
     * and leaves mFilePaths unchanged.
     */
    private void addLogFiles() {
        try {
            File file = new File(getContext().getFilesDir().getAbsolutePath() + "/logs");

            if (!file.exists()) {
                file.mkdir();
            }

            BufferedReader bufferedReader = getLogfileReader();
            if (bufferedReader != null) {
                File outputFile = new File(file, "logFile.txt");

                // Both are closed on every path, a failed read or write included.
                try (BufferedReader reader = bufferedReader; FileWriter fileWriter = new FileWriter(outputFile)) {
                    String currentString;
                    while ((currentString = reader.readLine()) != null) {
                        fileWriter.append(currentString + System.lineSeparator());
                    }
                    fileWriter.flush();
                }
                addFilePath(outputFile);
            }

        } catch (IOException e) {
            Log.e(getClass().getName(), e.getMessage());
        }
    }

    @Nullable
    private BufferedReader getLogfileReader() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.HOUR, -1);
            Date logDate = calendar.getTime();
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
            String logDateString = dateFormat.format(logDate);

            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-t", logDateString});
            return new BufferedReader(new InputStreamReader(process.getInputStream()));

        } catch (IOException e) {
            Log.e(getClass().getName(), e.getMessage());
        }
        return null;
    }

    /**
     * Uri equality in contains keeps repeated calls for the same file to one entry.
     */
    private void addFilePath(File file) {
        Uri uri = FileProvider.getUriForFile(getContext(), "de.evrovel.deliveryinformation.DeliveryInformation.fileprovider", file);
        if (!mFilePaths.contains(uri)) {
            mFilePaths.add(uri);
        }
    }
}
