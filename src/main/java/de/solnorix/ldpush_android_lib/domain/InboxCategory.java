/*
 * Java handle for a native inbox category: mNativeObj addresses the native object, which is either
 * created by the no-argument constructor or passed in, and identifier and title come straight from
 * native calls. getSelected turns the native integer flag into a boolean.
 */
package de.solnorix.ldpush_android_lib.domain;

import android.graphics.Bitmap;

public class InboxCategory {

    public final long mNativeObj;

    private String identifier;
    private String categoryTitle;
    private boolean isSelected;
    public Bitmap image = null;

    public InboxCategory() {
        mNativeObj = createNativeObj();
    }

    public InboxCategory(long nativeObj) {
        mNativeObj = nativeObj;
    }

    private native long createNativeObj();
    private native void deleteNativeObj();

    public native String getIdentifier();
    public native String getCategoryTitle();
    public boolean getSelected() {
        boolean selected = false;

        int selectedInt = categoryGetSelected();

        // Only 0 means unselected; any other value, such as 1 or -1, reads as selected.
        if(0 == selectedInt) {
            selected = false;
        } else {
            selected = true;
        }

        return selected;
    }
    public native void setSelected(boolean selected);
    private native int categoryGetSelected();

}
