/*
 * Receives inbox download and PDF results, with result as an int code.
 */
package de.solnorix.ldpush_android_lib.provider;

import de.solnorix.ldpush_android_lib.domain.InboxEntry;

public interface InboxMessageListener {
    void hasDownloadedDataWithResult(InboxEntry[] inboxEntries, int result);
    void hasDownloadPdfWithResult(int result);
}
