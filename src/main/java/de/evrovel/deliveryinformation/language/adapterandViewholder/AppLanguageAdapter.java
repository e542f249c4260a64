/*
 * Supplies the rows of a language picker from a list of supported languages, each row showing the
 * language's name in that language itself. setSelectedIndex marks one row, which getView paints
 * grey while every other row is white.
 */
package de.evrovel.deliveryinformation.language.adapterandViewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.language.AppSupportedLanguages;

import java.util.ArrayList;
import java.util.Locale;

public class AppLanguageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppSupportedLanguages> mAppSupportedLanguages;
    private int selectedIndex;

    public AppLanguageAdapter(Context context, ArrayList<AppSupportedLanguages> appSupportedLanguages) {
        this.context = context;
        this.mAppSupportedLanguages = appSupportedLanguages;
        this.selectedIndex = -1;
    }

    /**
     * notifyDataSetChanged makes the list rebind visible rows, so the old row loses its grey
     * background and the new one gains it.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mAppSupportedLanguages.size();
    }

    @Override
    public Object getItem(int position) {
        return mAppSupportedLanguages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids change if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_language_item, null);
        }

        // A new holder wraps the row on every call, whether the view was just inflated or
        // recycled.
        CustomAdapterViewHolder viewHolder = new CustomAdapterViewHolder(convertView);
        /*
         if nothing is selected, index is -1
         selected item will be highlighted
        */
        if (selectedIndex != -1 && position == selectedIndex) {
            viewHolder.getLanguageNameTextView().setBackgroundColor(context.getColor(R.color.colorLightGrey2));
        } else {
            viewHolder.getLanguageNameTextView().setBackgroundColor(context.getColor(R.color.colorWhite));
        }
        Locale locale = new Locale(mAppSupportedLanguages.get(position).getLanguageCode());// use language code to programmatically produce language name
        // Using the same locale for display gives the native name, e.g. code "de" yields "Deutsch"
        // whatever the device language.
        viewHolder.getLanguageNameTextView().setText(locale.getDisplayLanguage(locale));

        return convertView;
    }

}
