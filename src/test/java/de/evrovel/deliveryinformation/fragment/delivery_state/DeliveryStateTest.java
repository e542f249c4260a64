/*
 * Walks an order through the delivery status flow on MainActivity: choosing a status, the photo
 * step with camera results, the signature screen, and the upload that the test backend records.
 * Tests share state through three fields: openStateScreen builds the main controller and activity,
 * openSignature stores the signature request, and returnFrom replays it, so openSignature must run
 * before returnFrom. Views are looked up only in the last fragment, and waitFor polls until each
 * step's view appears. Native graphics mode makes bitmaps hold real pixels, so photo size,
 * rotation and covering can be checked pixel by pixel.
 */
package de.evrovel.deliveryinformation.fragment.delivery_state;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.activity.ImagePresentationActivity;
import de.evrovel.deliveryinformation.activity.SignatureActivity;
import de.evrovel.deliveryinformation.fragment.order.order_details.ShipmentInformationSheetFragment;
import de.evrovel.deliveryinformation.order_controller_handling.OrderControllerHandler;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.OrderStateController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.CoreEnvironment;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.data.DataStore;
import de.evrovel.deliveryinformation.testsupport.AppTestBase;
import de.evrovel.deliveryinformation.testsupport.BackendProcess;
import de.letsdev.framework.signature_framework.view.SigningView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeliveryStateTest extends AppTestBase {

    /**
     * Set by openStateScreen; openSignature pauses and stops it, and returnFrom restarts it.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    /**
     * The latest signature request, which returnFrom needs to deliver the result to the right
     * request.
     */
    private IntentForResult signatureRequest;

    @Before
    public void logInWithLocation() throws Exception {
        // Runs before each test so each starts logged in with location granted.
        grantLocation();
        logIn();
    }

    @Test
    public void statusStepFollowsTheChosenStatus() throws Exception {
        openStateScreen("4711-BER");
        // Seven status choices for this order.
        assertEquals(7, this.<ViewGroup>view(R.id.fragment_delivery_state_radio_group).getChildCount());
        View apply = view(R.id.fragment_delivery_state_button);
        assertFalse(apply.isEnabled());
        click("Wrong address"); // comment required, both names hidden
        assertEquals(View.GONE, view(R.id.fragment_delivery_state_receiver_real_name_input).getVisibility());
        assertFalse(apply.isEnabled());
        type(R.id.fragment_delivery_state_comment_input, "gate closed");
        assertTrue(apply.isEnabled());
        click("Delivered"); // driver name filled in from the user, receiver name required
        assertEquals("Max Mustermann", text(R.id.fragment_delivery_state_driver_real_name_input));
        assertFalse(apply.isEnabled());
        type(R.id.fragment_delivery_state_receiver_real_name_input, "Anna Berg");
        // With the receiver name filled in, apply is enabled, and the click moves on to the photo
        // step.
        apply.performClick();
        waitFor("photo step", () -> view(R.id.fragment_delivery_state_add_cmr) != null);
        // the shipper's statuses but no disabled one; a loading order only those for loading orders
        assertEquals(6, statusCount(1003 * 2));
        assertEquals(1, statusCount(2001 * 2 + 1));
    }

    @Test
    public void photoStepAddsRotatedScaledPhotos() throws Exception {
        toPhotoStep("4711-BER", "Delivered");
        ViewGroup photos = view(R.id.fragment_delivery_state_image_container);
        ViewGroup cmrs = view(R.id.fragment_delivery_state_cmr_container);
        // 3200 x 1600 random pixels; the fixed seed makes every run draw the same ones.
        int[] pixels = new int[3200 * 1600];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt(); // hard to compress
        Bitmap noise = Bitmap.createBitmap(pixels, 3200, 1600, Bitmap.Config.RGB_565);
        // Rotated by 90 in EXIF, so 3200 x 1600 turns into 1600 x 3200 and is then scaled by
        // 3000/3200 to 1500 x 3000.
        File photo = takePicture(R.id.fragment_delivery_state_add_image, photos, noise, ExifInterface.ORIENTATION_ROTATE_90);
        File cmr = takePicture(R.id.fragment_delivery_state_add_cmr, cmrs, black(), ExifInterface.ORIENTATION_NORMAL);
        Bitmap stored = BitmapFactory.decodeFile(photo.getPath());
        assertEquals(1500, stored.getWidth()); // turned upright, then scaled to 3000 px at most
        assertEquals(3000, stored.getHeight());
        // Even random noise must fit in 512000 bytes.
        assertTrue(photo.length() <= 512000);

        // Deleting the row removes its separator too, leaving the container empty.
        photos.getChildAt(0).findViewById(R.id.view_attachment_line_delete).performClick();
        assertEquals(0, photos.getChildCount());
        assertEquals(2, cmrs.getChildCount()); // row and separator
        // Tapping the stored CMR row opens the image viewer with that file's path.
        cmrs.getChildAt(0).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePresentationActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(cmr.getPath(), viewer.getStringExtra("path"));
    }

    @Test
    public void storedPhotoIsNotLeftOpenForWriting() throws Exception {
        toPhotoStep("4711-BER", "Delivered");
        // The last argument is EXIF orientation 1, the normal orientation.
        File photo = takePicture(R.id.fragment_delivery_state_add_image, view(R.id.fragment_delivery_state_image_container), black(), 1);
        Path stored = photo.toPath().toRealPath();
        // Lists this process's open file descriptors through Linux procfs, where each entry
        // resolves to the file it holds.
        try (DirectoryStream<Path> descriptors = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path descriptor : descriptors) {
                try {
                    if (descriptor.toRealPath().equals(stored)) { // none write only, as a FileOutputStream's
                        // The second fdinfo line holds the flags in octal, such as
                        // "flags:\t0100001".
                        String flags = Files.readAllLines(Paths.get("/proc/self/fdinfo", descriptor.getFileName().toString())).get(1);
                        // Stripping non-digits and parsing as octal gives the flags, whose low two
                        // bits are the access mode; 1 means write only, as in the example above,
                        // and fails the check.
                        assertNotEquals(flags, 1, Integer.parseInt(flags.replaceAll("\\D", ""), 8) & 3);
                    }
                } catch (IOException closedMeanwhile) {
                    // such as the descriptor of this listing
                }
            }
        }
    }

    @Test
    public void signatureScreenFollowsOrderAndStatus() throws Exception {
        toPhotoStep("4711-BER", "Delivered");
        Activity sign = openSignature(false);
        View apply = sign.findViewById(R.id.fragment_signature_apply_button);
        View pad = sign.findViewById(R.id.fragment_signature_signing_view);
        assertFalse(apply.isEnabled());
        // One stroke enables apply, and clear disables it again.
        draw(pad);
        assertTrue(apply.isEnabled());
        sign.findViewById(R.id.fragment_signature_clear_button).performClick();
        assertFalse(apply.isEnabled());
        draw(pad);
        apply.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // The result carries the path of a decodable image.
        assertNotNull(BitmapFactory.decodeFile(shadowOf(sign).getResultIntent().getStringExtra("SIGNATURE_PATH")));

        // paper POD: a required signature is confirmed with the checkbox, an optional one needs nothing
        Intent paper = new Intent(activity, SignatureActivity.class).putExtra("ORDER_INSTANCE", 1003L * 2);
        sign = Robolectric.buildActivity(SignatureActivity.class, paper).setup().get();
        apply = sign.findViewById(R.id.fragment_signature_apply_button);
        // Without a drawing pad, a required signature is confirmed by ticking the checkbox.
        assertEquals(View.GONE, sign.findViewById(R.id.fragment_signature_signing_view).getVisibility());
        assertFalse(apply.isEnabled());
        sign.findViewById(R.id.fragment_signature_analog_pod_info_checkbox).performClick();
        assertTrue(apply.isEnabled());
        // The same intent with OPTIONAL_SIGNATURE set shows no checkbox and has apply enabled from
        // the start.
        sign = Robolectric.buildActivity(SignatureActivity.class, paper.putExtra("OPTIONAL_SIGNATURE", true)).setup().get();
        assertEquals(View.GONE, sign.findViewById(R.id.fragment_signature_analog_pod_info_checkbox).getVisibility());
        assertTrue(sign.findViewById(R.id.fragment_signature_apply_button).isEnabled());
    }

    @Test
    public void shipmentSheetComesBackWithItsOrderWhenTheSignatureScreenIsRebuilt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until DataStore holds the order that the signature screen is opened for.
        waitFor("orders", () -> DataStore.get().getOrder(1003L * 2) != null);
        Intent paper = new Intent(RuntimeEnvironment.getApplication(), SignatureActivity.class).putExtra("ORDER_INSTANCE", 1003L * 2);
        ActivityController<SignatureActivity> sign = Robolectric.buildActivity(SignatureActivity.class, paper).setup();
        // Opens the shipment information sheet, then lets the looper show it.
        sign.get().findViewById(R.id.fragment_signature_shipment_information_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        sign.recreate(); // e.g. rotated
        shadowOf(Looper.getMainLooper()).idle();

        // The recreated activity restores the sheet from its saved state, and the sheet must still
        // show the order's data.
        Fragment sheet = sign.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ShipmentInformationSheetFragment).findFirst().get();
        assertTrue(shows(sheet.requireView(), "Apotheke am Viktualienmarkt"));
    }

    @Test
    public void signatureIsStoredAsDrawn() throws Exception {
        toPhotoStep("4711-BER", "Delivered");
        Activity sign = openSignature(false);
        SigningView pad = sign.findViewById(R.id.fragment_signature_signing_view);
        draw(pad);
        sign.findViewById(R.id.fragment_signature_apply_button).performClick();
        // Compares the pad's own rendering with the stored file over an 80 x 50 corner that holds
        // the stroke from 10,10 to 60,30; red channels may differ by up to 60.
        Bitmap drawn = pad.renderingOfView();
        Bitmap stored = BitmapFactory.decodeFile(shadowOf(sign).getResultIntent().getStringExtra("SIGNATURE_PATH"));
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 50; y++) {
                assertEquals(x + "," + y, Color.red(drawn.getPixel(x, y)), Color.red(stored.getPixel(x, y)), 60);
            }
        }
    }

    @Test
    public void signatureWithoutDraftSavesNothing() throws Exception {
        toPhotoStep("4711-BER", "Delivered");
        Activity sign = openSignature(false);
        draw(sign.findViewById(R.id.fragment_signature_signing_view));
        sign.findViewById(R.id.fragment_signature_apply_button).performClick();
        // With no state controller, the returned signature has no draft to attach to.
        OrderControllerHandler.getInstance().setOrderStateController(null); // as after the process was started anew
        returnFrom(sign);
        assertNotNull(view(R.id.fragment_delivery_state_add_cmr));
        // Checked at once: no status was received for order id 1001.
        assertNull(received(1001));
    }

    @Test
    public void savedStatusIsUploadedAndShown() throws Exception {
        openStateScreen("HH-2024-0042");
        click("Delivered with damage");
        type(R.id.fragment_delivery_state_comment_input, "box dented");
        // Goes on from the status step that is already open.
        toPhotoStep(null, null);
        // photos of Debian's python3-skimage: the astronaut (face at 77,66 95x95) and a brick wall
        Bitmap face = photo("face.jpg");
        Bitmap brick = photo("brick.jpg");
        // Orientation 1 leaves the images unturned, so stored pixels line up with the source.
        File photo = takePicture(R.id.fragment_delivery_state_add_image, view(R.id.fragment_delivery_state_image_container), face, 1);
        File cmr = takePicture(R.id.fragment_delivery_state_add_cmr, view(R.id.fragment_delivery_state_cmr_container), brick, 1);
        Bitmap stored = BitmapFactory.decodeFile(photo.getPath());
        // Samples a 10-pixel grid inside the face box, and every sample must have all channels
        // above 130.
        for (int x = 80; x < 170; x += 10) {
            for (int y = 70; y < 160; y += 10) {
                int pixel = stored.getPixel(x, y); // covered with light cells
                assertTrue(x + "," + y, Math.min(Color.red(pixel), Math.min(Color.green(pixel), Color.blue(pixel))) > 130);
            }
        }
        // A pixel away from the face stays within 20 of the original red value.
        assertEquals(Color.red(face.getPixel(250, 20)), Color.red(stored.getPixel(250, 20)), 20);
        Bitmap storedCmr = BitmapFactory.decodeFile(cmr.getPath());
        // Every fourth pixel of the CMR image must stay within 60 in red.
        for (int x = 0; x < brick.getWidth(); x += 4) {
            for (int y = 0; y < brick.getHeight(); y += 4) { // no face, nothing covered
                assertEquals(x + "," + y, Color.red(brick.getPixel(x, y)), Color.red(storedCmr.getPixel(x, y)), 60);
            }
        }
        Activity sign = openSignature(false);
        draw(sign.findViewById(R.id.fragment_signature_signing_view));
        sign.findViewById(R.id.fragment_signature_apply_button).performClick();
        returnFrom(sign);

        // Polls the backend until the status arrives with its signature id.
        waitFor("upload", () -> received(1002) != null && received(1002).optLong("signatureId") > 0);
        JSONObject status = received(1002);
        assertEquals("DELIVERED_WITH_DAMAGE", status.getString("statusKey"));
        assertEquals("box dented", status.getString("comment"));
        assertEquals("Max Mustermann", status.getString("driverRealName"));
        assertEquals("Anna Berg", status.getString("receiverRealName"));
        JSONArray photos = status.getJSONArray("attachmentIds");
        assertEquals(2, photos.length());
        // The uploaded attachments come back byte for byte, photo first, then CMR.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), download(photos.getLong(0)));
        assertArrayEquals(Files.readAllBytes(cmr.toPath()), download(photos.getLong(1)));
        String signature = shadowOf(sign).getResultIntent().getStringExtra("SIGNATURE_PATH");
        long signatureId = status.getLong("signatureId");
        assertArrayEquals(Files.readAllBytes(new File(signature).toPath()), download(signatureId));

        // back on the order, now done: no state button, and a State tab with the status
        assertEquals(View.GONE, view(R.id.fragment_order_detail_delivery_state).getVisibility());
        TabLayout tabs = view(R.id.tabs);
        // Three tabs; the third one, at index 2, shows the status.
        assertEquals(3, tabs.getTabCount());
        tabs.getTabAt(2).select();
        waitFor("state tab", () -> view(R.id.fragment_order_state_actual_state) != null);
        assertEquals("Delivered with damage", text(R.id.fragment_order_state_actual_state));
        assertEquals(4, this.<ViewGroup>view(R.id.fragment_order_state_attachment_container).getChildCount());
        assertNotNull(this.<ImageView>view(R.id.fragment_order_state_image).getDrawable());
        activity.onBackPressed();
        // Back on the list, the done order no longer shows.
        waitFor("list", () -> find("4711-BER") != null);
        assertNull(find("HH-2024-0042"));
        // a later fetch brings the stand-in's copy of the status
        OrderControllerHandler.getInstance().getOrderController().fetchOrders();
        // Fetching again stores the backend's copy, which matches when its signature ident equals
        // the uploaded one.
        waitFor("fetch", () -> DataStore.get().getOrder(1002 * 2).getApiStatusInformation().getSignature().getIdent() == signatureId);
        assertEquals(2, DataStore.get().getOrder(1002 * 2).getApiStatusInformation().getAttachments().length);
    }

    @Test
    public void currentStatusRowOpensTheReadOnlyStatus() throws Exception {
        // Rewrites one order in the backend before the app loads orders.
        JSONArray orders = new JSONObject(BackendProcess.request("GET", "/orders", DataStore.get().getToken(), null)).getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getLong("orderId") == 1006) { // its delivered status made not final
                order.getJSONObject("status").put("final", false);
                // Posts the changed order back through the admin endpoint.
                BackendProcess.request("POST", "/admin/orders", null, order.toString());
            }
        }
        openStateScreen("HAJ-1206");
        // Waits until the attachment file with ident 9002 exists locally.
        waitFor("signature download", () -> CoreEnvironment.attachmentFile(9002).isFile());
        // The state section here shows the current status.
        assertEquals("Delivered", text(R.id.fragment_delivery_state_order_reference_number_value));
        view(R.id.fragment_delivery_state_order_state_section).performClick();
        waitFor("current status", () -> view(R.id.fragment_order_state_selection_information_actual_state) != null);
        assertEquals("Delivered", text(R.id.fragment_order_state_selection_information_actual_state));
        assertEquals("Left with reception", text(R.id.fragment_order_state_selection_information_comment));
        assertEquals(3, this.<ViewGroup>view(R.id.fragment_order_state_selection_information_attachment_section).getChildCount());
        assertNotNull(this.<ImageView>view(R.id.fragment_order_state_selection_signature_section_image).getDrawable());
    }

    @Test
    public void closingTheSignatureScreenSendsNothing() throws Exception {
        openStateScreen("4711-BER");
        // For this status the signature is optional, so the apply button offers to submit without
        // one.
        click("Not delivered");
        type(R.id.fragment_delivery_state_comment_input, "nobody home");
        toPhotoStep(null, null);
        Activity sign = openSignature(true);
        assertEquals("Submit without signature", ((TextView) sign.findViewById(R.id.fragment_signature_apply_button)).getText().toString());
        sign.findViewById(R.id.fragment_signature_close_button).performClick();
        // Closing the signature screen cancels it.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sign).getResultCode());
        returnFrom(sign);
        assertNotNull(view(R.id.fragment_delivery_state_add_cmr));
        openSignature(true); // the draft outlived the resume
        // The order has no status information yet.
        assertNull(DataStore.get().getOrder(1001 * 2).getApiStatusInformation());
        // Real time for any background upload to happen before checking that none arrived.
        Thread.sleep(500);
        assertNull(received(1001));
    }

    private void openStateScreen(String reference) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        waitFor("order row", () -> find(reference) != null);
        View row = find(reference);
        while (row.getId() != R.id.card_view_order_and_tour_informations) row = (View) row.getParent();
        row.performClick();
        waitFor("detail", () -> view(R.id.fragment_order_detail_delivery_state) != null);
        view(R.id.fragment_order_detail_delivery_state).performClick();
        waitFor("status step", () -> view(R.id.fragment_delivery_state_radio_group) != null);
    }

    /** Status step (opened for the reference with that status, if given) on to the photo step. */
    private void toPhotoStep(String reference, String status) throws Exception {
        // With a null reference, the step goes on from the screen already open.
        if (reference != null) {
            openStateScreen(reference);
            click(status);
        }
        // Fills in the receiver name, which the chosen status may require.
        type(R.id.fragment_delivery_state_receiver_real_name_input, "Anna Berg");
        view(R.id.fragment_delivery_state_button).performClick();
        waitFor("photo step", () -> view(R.id.fragment_delivery_state_add_cmr) != null);
    }

    /** Taps an add button; the camera answers with the picture as a JPEG with that EXIF orientation at the Uri. */
    private File takePicture(int button, ViewGroup list, Bitmap bitmap, int orientation) throws Exception {
        // Counted before the tap so the wait below knows when the new row and its separator are
        // added.
        int rows = list.getChildCount();
        view(button).performClick();
        IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera intent names the output Uri, and the file is written where the app expects
        // it: under the cache's attachments/tmp, with the Uri's last segment as its name.
        Uri uri = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(activity.getCacheDir(), "attachments/tmp/" + uri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95; the EXIF tag is written into the same file afterwards.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // A null result intent, as a camera returns when it has written to EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitFor("photo row", () -> list.getChildCount() == rows + 2);
        return file;
    }

    private Bitmap photo(String name) throws Exception {
        // Loaded from the test classpath under /photos.
        try (InputStream in = getClass().getResourceAsStream("/photos/" + name)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Bitmap black() {
        // A fresh RGB_565 bitmap has all bits zero, which is black.
        return Bitmap.createBitmap(300, 200, Bitmap.Config.RGB_565);
    }

    /** Submit on the photo step; the signature screen it asks for then covers the app's screen. */
    private Activity openSignature(boolean optional) {
        view(R.id.fragment_delivery_state_button).performClick();
        signatureRequest = shadowOf(activity).getNextStartedActivityForResult();
        // The default is the opposite of the expected value, so a missing extra always fails the
        // check.
        assertEquals(optional, signatureRequest.intent.getBooleanExtra("OPTIONAL_SIGNATURE", !optional));
        // The signature screen covers the main one, so the main one is paused and stopped as the
        // platform would do.
        main.pause().stop();
        return Robolectric.buildActivity(SignatureActivity.class, signatureRequest.intent).setup().get();
    }

    /** As the platform does: restart the app's screen, hand over the result, resume. */
    private void returnFrom(Activity sign) {
        // Restart before the result and resume after it, the order the platform keeps.
        main.restart();
        shadowOf(activity).receiveResult(signatureRequest.intent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shows(View view, String text) {
        // Searches depth first, and any descendant TextView with exactly this text counts, whether
        // shown or not.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return view instanceof TextView && ((TextView) view).getText().toString().equals(text);
    }

    private static void draw(View pad) {
        // A down at 10,10 and one move to 60,30 five ms later make a single stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_MOVE, 60, 30, 0));
    }

    private static int statusCount(long primaryKey) {
        // A new controller for the given primary key, whose status count is read without any
        // screen.
        OrderStateController controller = new OrderStateController();
        controller.setApiOrder(primaryKey);
        return controller.getStatusCount();
    }

    /** The status the stand-in received for the order, or null. */
    private static JSONObject received(long orderId) {
        try {
            // Asks the admin endpoint for every status received so far and returns the first one
            // for this order id.
            JSONArray statuses = new JSONObject(BackendProcess.request("GET", "/admin/statuses-received", null, null)).getJSONArray("statuses");
            for (int i = 0; i < statuses.length(); i++) {
                if (statuses.getJSONObject(i).getLong("orderId") == orderId) return statuses.getJSONObject(i);
            }
            return null;
        } catch (IOException | JSONException e) {
            // Wrapped as an AssertionError so callers, such as waitFor conditions, need not handle
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static byte[] download(long id) throws Exception {
        // Fetches an attachment by id with the user's bearer token.
        URLConnection connection = new URL(BackendProcess.BASE_URL + "/attachments/" + id).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + DataStore.get().getToken());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /** The view of the fragment on top (the app adds fragments over each other). */
    private View top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the one on top.
        return fragments.get(fragments.size() - 1).requireView();
    }

    private <T extends View> T view(int id) {
        // Returns null when the top view lacks the id, which the waitFor conditions rely on.
        return top().findViewById(id);
    }

    private String text(int id) {
        return this.<TextView>view(id).getText().toString();
    }

    private void type(int id, String text) {
        this.<EditText>view(id).setText(text);
    }

    private void click(String text) {
        find(text).performClick();
    }

    private View find(String text) {
        return find(top(), text);
    }

    private static View find(View view, String text) {
        // Only shown TextViews match, and contentEquals compares with whatever CharSequence the
        // view holds; the root is checked before its children, so the first match in layout order
        // wins, and null comes back when none matches.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
