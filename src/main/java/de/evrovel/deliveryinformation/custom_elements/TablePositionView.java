/*
 * A table view that inflates a container layout on construction and fills it with one row per
 * position on each call to addPositions. Each row shows the count, an X when the packaging notice
 * is EU, and the packaging text, and its two icons open position dialogs through DialogHelper.
 * Each row follows a one-pixel separator, and rows alternate between the default and a light grey
 * background.
 */
package de.evrovel.deliveryinformation.custom_elements;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.helper.DialogHelper;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.position.ApiPosition;

import java.util.Objects;

public class TablePositionView extends LinearLayout {
    //components

    private LinearLayout mTableLayout;

    //--------------------
    // init
    //--------------------

    /**
     * initiates the components
     */
    private void init(){
        //init internal components
        View view = inflate(getContext(), R.layout.view_order_table_view,this);

        //get reference of table layout
        mTableLayout = view.findViewById(R.id.view_order_table_view_table_layout);
    }

    //--------------------
    // constructor
    //--------------------

    public TablePositionView(Context context) {
        super(context);
        init();
    }

    public TablePositionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TablePositionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //--------------------
    // add items
    //--------------------

    /**
     * adds api positions to the table
     * @param apiPositions
     * the positions as object
     */
    public void addPositions(ApiPosition[] apiPositions, Context context){
        // Rows are appended after any added earlier, and apiPositions must not be null since the
        // loop iterates it directly.
        Resources resources = getResources();
        // Toggles 0, 1, 0 row by row, and rows at 1 get the grey background, so with three
        // positions only the second row is grey.
        int currentIndex = 0;

        // Each row is inflated with a null root, so it stays detached until it is added to the
        // table below.
        for(ApiPosition position: apiPositions){
            //inflate custom layout
            View view = inflate(context, R.layout.position_table_row, null);

            //set background color
            if(currentIndex == 1){
                view.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.colorLightGrey, null));
            }

            //count
            TextView textCount = view.findViewById(R.id.position_table_row_count);
            textCount.setText(String.valueOf(position.getCount()));

            //loading unit
            TextView textLoadingUnit = view.findViewById(R.id.position_table_row_loading_unit);
            // Objects.equals accepts a null notice, which yields an empty cell like any value
            // other than EU.
            String loadingUnit = Objects.equals(position.getPackagingNotice(), "EU")? "X": "";
            textLoadingUnit.setText(loadingUnit);

            //packaging notice
            TextView textPackagingNotice = view.findViewById(R.id.position_table_row_packaging_notice);
            textPackagingNotice.setText(position.getPackaging());

            //package info
            ImageView packageInfo = view.findViewById(R.id.position_table_row_package_info);
            // The lambda captures this iteration's position, so each icon opens the dialog for its
            // own row.
            packageInfo.setOnClickListener(clickedView -> {
                DialogHelper.showPositionDimensionDialog(context, position);
            });

            //info icon
            ImageView infoIcon = view.findViewById(R.id.position_table_row_info_icon);
            infoIcon.setOnClickListener(clickedView -> {
                DialogHelper.showPackagingIdDialog(context, position);
            });

            //add line
            View line = new View(context);
            // A height of 1 in the layout params is one pixel, giving a full-width separator added
            // before each row.
            line.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    1
            ));
            line.setBackgroundColor( ResourcesCompat.getColor(resources, R.color.colorBlueGreyDark, null));
            mTableLayout.addView(line);

            //add layout to table
            mTableLayout.addView(view);
            currentIndex = (currentIndex == 0)? 1: 0;
        }

    }
}
