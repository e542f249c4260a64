/*
 * Copies a string to the system clipboard and shows a short toast with the string inserted into a
 * format resource.
 */
package de.evrovel.deliveryinformation.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

import de.evrovel.deliveryinformation.R;

public class SystemServiceHelper {
    public static void copyTextToClipboard(String copyableString, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text also serves as the clip's label.
        ClipData clip = ClipData.newPlainText(copyableString, copyableString);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(context, String.format(context.getResources().getString(R.string.copied_id_to_clipboard), copyableString), Toast.LENGTH_SHORT).show();
    }
}
