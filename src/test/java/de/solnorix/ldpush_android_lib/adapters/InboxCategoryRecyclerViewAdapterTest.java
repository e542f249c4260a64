package de.solnorix.ldpush_android_lib.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.solnorix.ldpush_android_lib.domain.InboxCategory;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxCategoryRecyclerViewAdapterTest extends AppTestBase {

    @Test
    public void itemsSetFromABackgroundThreadAreShownWithTheirNotify() throws Exception {
        InboxCategoryRecyclerViewAdapter adapter = new InboxCategoryRecyclerViewAdapter(
                List.of(new InboxCategory(1), new InboxCategory(2), new InboxCategory(3)), 0, category -> { }, null);

        Thread download = new Thread(() -> adapter.setItems(List.of(new InboxCategory(4))));
        download.start();
        download.join();

        // until the posted notifyDataSetChanged runs, the list still has its old rows
        assertEquals(3, adapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, adapter.getItemCount());
    }
}
