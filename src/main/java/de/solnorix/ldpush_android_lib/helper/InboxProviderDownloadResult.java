/*
 * Lists the states of an inbox download, each paired with a fixed int code, and maps a code back
 * to its constant.
 */
package de.solnorix.ldpush_android_lib.helper;

import java.util.HashMap;
import java.util.Map;

public enum InboxProviderDownloadResult {

    DID_DOWNLOADED_DATA_WITH_SUCCESS(0),
    DID_START_DOWNLOADING_DATA(1),
    DID_DOWNLOAD_DATA_WITH_ERROR(2),
    DID_DOWNLOAD_DATA_WITH_ERROR_SESSION_EXPIRED(3),
    DID_DOWNLOAD_DATA_WITH_ERROR_OFFLINE_CONNECTION(4);

    private final int value;
    /**
     * Filled once by the static block below, so lookups cost a single hash access.
     */
    private static Map<Integer, InboxProviderDownloadResult> map = new HashMap<>();

    InboxProviderDownloadResult(int value) {
        this.value = value;
    }

    static {
        for (InboxProviderDownloadResult inboxProviderDownloadResult : InboxProviderDownloadResult.values()) {
            map.put(inboxProviderDownloadResult.getValue(), inboxProviderDownloadResult);
        }
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a code outside 0 to 4; for example, valueOf(3) gives
     * DID_DOWNLOAD_DATA_WITH_ERROR_SESSION_EXPIRED.
     */
    public static InboxProviderDownloadResult valueOf(int i) {
        return map.get(i);
    }
}
