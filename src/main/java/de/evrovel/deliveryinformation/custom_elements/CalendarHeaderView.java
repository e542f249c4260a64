/*
 * A compound header view that inflates its own layout into itself when it is constructed and
 * exposes one setter for the title text shown in that layout.
 */
package de.evrovel.deliveryinformation.custom_elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evrovel.deliveryinformation.R;

public class CalendarHeaderView extends LinearLayout {

    private TextView mTitleTextView;

    public CalendarHeaderView(Context context) {
        super(context);
        init();
    }

    public CalendarHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so the title reference exists before setTitleTextView is used;
     * inflating with this as the root attaches the layout directly to the view.
     */
    private void init() {
        //init internal components
        View view = inflate(getContext(), R.layout.view_calendar_header, this);

        mTitleTextView = view.findViewById(R.id.view_calendar_header_title);
    }

    /**
     * sets the title of the header view
     * @param text
     * the title
     */
    public void setTitleTextView(String text) {
        mTitleTextView.setText(text);
    }
}
