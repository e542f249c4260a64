/*
 * Holds string constants shared across the library: URL event names, push payload keys, MIME types
 * and the library's logger.
 */
package de.solnorix.ldpush_android_lib.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains various static constants.
 */
public class LDPushConstants {

    // Logger
    public static final String LOGGER = "ld-push-lib";
    /**
     * InboxEntry and LDPushConfiguration copy this logger into their own static LOG fields.
     */
    public static Logger LOG = LoggerFactory.getLogger(LOGGER);

    // Url Events
    public static final String URL_EVENT_EXTERNAL = "external";
    public static final String URL_EVENT_DEEPLINK = "deeplink";
    public static final String URL_EVENT_INTERNAL = "internal";
    public static final String URL_EVENT_REDIRECT = "redirect";
    public static final String URL_EVENT_CLOSE_VIEW = "closeView";
    public static final String URL_EVENT_APP_STORE = "appStore";

    // Misc
    public static final String INTENT_IDENTIFIER = "solnorix-notification-id";
    public static final String EVENT_HANDLER_KEY = "handler";
    /**
     * Same value that LDPushConfiguration passes to setOsType as a literal.
     */
    public static final String OPERATING_SYSTEM = "Android";

    // push keys
    public static final String KEY_PUSH_PREFIX = "ldpush_";
    public static final String KEY_PUSH_TITLE = "title";
    public static final String KEY_PUSH_BODY = "body";

    public static final String KEY_PUSH_ID = "push_id";

    public static final String KEY_IMAGE_URL = "rich_notification_url";

    public static final String KEY_RICH_NOTIFICATION_WIFI_ONLY = "rich_notification_only_wifi";

    /**
     * These two hold MIME type values despite the KEY_ prefix.
     */
    public static final String KEY_TEXT_HTML = "text/html";
    public static final String KEY_APPLICATION_PDF = "application/pdf";

    public static final String PUSH_NOTIFICATION_BROADCAST_RECEIVER_ACTION_NAME = ".PushNotificationReceiver";

}
