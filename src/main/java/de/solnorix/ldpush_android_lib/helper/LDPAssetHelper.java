/*
 * Finds resource ids for inbox categories by name, with a prefix added to the category key.
 */
package de.solnorix.ldpush_android_lib.helper;

import android.content.Context;

public class LDPAssetHelper {

    /**
     * An icon key "news" looks up the drawable "image_news".
     */
    public int getIconFromCategory(String categoryIcon, Context context) {
        String iconSource = "image_" + categoryIcon;
        return getCurrentResource(iconSource, "drawable", context);
    }

    public int getTextFromCategory(String categoryIdentifier, Context context) {
        String categoryText = "category_" + categoryIdentifier;
        return getCurrentResource(categoryText, "string", context);
    }

    /**
     * Resources.getIdentifier returns 0 when no resource of that name and type exists, so callers
     * get 0 for an unknown category.
     */
    public int getCurrentResource (String asset, String type, Context context) {
        return context.getResources().getIdentifier(asset, type, context.getPackageName());
    }
}
