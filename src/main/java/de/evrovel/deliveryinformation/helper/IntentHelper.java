/*
 * Builds and starts intents: a dialer filled in with a number, a Google Maps directions view to a
 * participant's address, and a chooser for mailing debug text with attached files. The phone and
 * map intents start from a Fragment, the mail from an Activity.
 */
package de.evrovel.deliveryinformation.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.order.ApiOrderParticipant;

import java.util.ArrayList;
import java.util.Map;

/**
 * Helper Methods fpr Intents
 */
public class IntentHelper {

    /**
     * setPackage limits the map intent to this app. If no activity matches, startActivity throws
     * ActivityNotFoundException.
     */
    private static final String GOOGLE_MAPS_PACKAGE = "com.google.android.apps.maps";
    private static final String GOOGLE_MAPS_BASE_URL = "https://www.google.com/maps/dir/?api=1&destination=";
    private static final String PHONE_SCHEME = "tel";

    public static void startPhoneIntent(String phoneNumber, Fragment fragment) {
        // ACTION_DIAL opens the dialer with the number entered but does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
                PHONE_SCHEME, phoneNumber, null));

        fragment.startActivity(intent);
    }

    /**
     * Spaces are turned into '+' and every other reserved or non-ASCII character is percent-encoded.
     * Example: "Main St 1" and "12345 Town" become "Main+St+1+12345+Town".
     */
    public static void startNavigationIntent(final ApiOrderParticipant apiOrderParticipant, Fragment fragment) {
        // Street and formatted address line are joined by one space before encoding.
        String orderAddress = apiOrderParticipant.getStreet() + " " + apiOrderParticipant.getFormattedAddressLine();
        orderAddress = Uri.encode(orderAddress, " ").replace(" ", "+");
        Uri gmmIntentUri = Uri.parse(GOOGLE_MAPS_BASE_URL + orderAddress);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage(GOOGLE_MAPS_PACKAGE);

        fragment.startActivity(mapIntent);
    }

    public static void startMailIntent(Activity activity, Map<String, String> emailDebugMap, ArrayList<Uri> uris) {
        StringBuilder builder = new StringBuilder();
        builder.append("Debug Informationen zur Acme Anwendung");
        builder.append(System.getProperty("line.separator"));
        builder.append(System.getProperty("line.separator"));

        // Writes one "label: value" line per entry, in the map's iteration order.
        for (String label : emailDebugMap.keySet()) {
            builder.append(label);
            builder.append(": ");
            builder.append(emailDebugMap.get(label));
            builder.append(System.getProperty("line.separator"));
        }

        Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Debug Information Report");
        emailIntent.putExtra(Intent.EXTRA_TEXT, builder.toString());
        // setFlags replaces any flags already set. The read grant lets the receiving app open the
        // URIs put in EXTRA_STREAM.
        emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
        activity.startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }
}
