package de.solnorix.ldpush_android_lib.provider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.solnorix.ldpush_android_lib.domain.InboxEntry;
import de.solnorix.ldpush_android_lib.helper.InboxProviderDownloadResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InboxProviderTest extends AppTestBase {

    @Test
    public void failedPdfDownloadReachesTheListener() {
        List<Integer> results = new ArrayList<>();
        InboxProvider provider = new InboxProvider(new InboxMessageListener() {
            @Override
            public void hasDownloadedDataWithResult(InboxEntry[] inboxEntries, int result) {
            }

            @Override
            public void hasDownloadPdfWithResult(int result) {
                results.add(result);
            }
        }, RuntimeEnvironment.getApplication());
        int error = InboxProviderDownloadResult.DID_DOWNLOAD_DATA_WITH_ERROR.getValue();

        provider.dataProviderDidDownloadPdf(error);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(error), results);
    }
}
