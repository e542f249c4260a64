/*
 * Wraps a native inbox entry addressed by mNativeObj, whose fields are read through native
 * getters. The Java code adds a formatted date, a category string lookup that falls back to the
 * default category, and conversion between the native read-state integer and the State enum.
 * finalize deletes the native object, whether this wrapper created it or received it in the
 * constructor.
 */
package de.solnorix.ldpush_android_lib.domain;

import android.content.Context;

import de.solnorix.ldpush_android_lib.common.LDPushConstants;
import de.solnorix.ldpush_android_lib.helper.LDPAssetHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;

public class InboxEntry {

    private static Logger LOG = LDPushConstants.LOG;
    public State mState = State.UNREAD;
    private static final String kDefaultCategoryKey = "default";

    public String testString;

    public final long mNativeObj;


    public InboxEntry() {
        mNativeObj = createNativeObj();
    }

    public InboxEntry(long nativeObj) {
        mNativeObj = nativeObj;
    }

    private native long createNativeObj();
    private native void deleteNativeObj();

    private native int getReadState();

    public native String getReferenceType();
    public native String getCategoryIdentifier();
    public native String getApplicationName();
    public native int getReferenceId();
    public native String getIdent();
    public native String getType();
    public native String getCategory();
    public native String getCustomData();
    public native String getContent();
    public native String getSubject();
    public native String getInfoText();
    private native long getRawDate();

    public native void setReadState(int state);

    public String getDate() {
        long rawDateLong = getRawDate();

        // The raw date is in seconds, so it is scaled to milliseconds; for example 60 becomes
        // 60000 ms, one minute after the epoch.
        Date date = new Date(rawDateLong * 1000L);
        // Locale.GERMANY fixes the format symbols, while the time zone is the device default; in
        // UTC a raw date of 0 formats as 01.01.70, 00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy, HH:mm", Locale.GERMANY);
        return sdf.format(date);
    }

    public int getCategoryTextId(Context context) {
        String category = getCategory();
        int categoryTextId = getTextForCategory(category, context);

        // 0 means no resource for this category; the default category's id is then returned, even
        // if that lookup also yields 0.
        if(categoryTextId == 0) {
            LOG.info("No String resource found for given category name. Provide a string resource for the key: category_" + category);
            categoryTextId = getTextForCategory(kDefaultCategoryKey, context);
        }

        return categoryTextId;
    }

    public int getIconForCategory(String category , Context context) {

        LDPAssetHelper ldpAssetHelper = new LDPAssetHelper();

        return ldpAssetHelper.getIconFromCategory(category, context);
    }

    public int getTextForCategory(String category, Context context) {
        LDPAssetHelper ldpAssetHelper = new LDPAssetHelper();

        return ldpAssetHelper.getTextFromCategory(category, context);
    }

    public State getCurrentReadState() {
        int stateInt = getReadState();
        // 0 is unread and any other value is read; setState writes 1 for READ and 0 otherwise, so
        // both directions agree.
        if(stateInt == 0) {
            return State.UNREAD;
        }
        return State.READ;
    }

    public void setState(State state) {
        int stateInt = (state == State.READ) ? 1 : 0;
        setReadState(stateInt);
    }

    @Override
    protected void finalize() throws Throwable {
        deleteNativeObj();
        super.finalize();
    }
}
