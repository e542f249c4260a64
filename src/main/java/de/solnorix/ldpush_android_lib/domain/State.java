package de.solnorix.ldpush_android_lib.domain;

/**
 * Enum class, which represents the read state of a push message.
 */
public enum State {
    /**
     * Stored natively as an int: READ as 1, UNREAD as 0 (see InboxEntry.setState).
     */
    READ,
    UNREAD
}
