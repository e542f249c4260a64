/*
 * A filter panel where the user picks a date range, a delivery status, shippers and a view type,
 * and each choice is forwarded to a FilterController created in setUp. User actions go into the
 * controller, which answers through the callback methods that refresh fields and tag groups. The
 * callbacks applyFilter, closeFilter and shouldShowShipperController are relayed to the
 * FilterViewListener. A filter given with setFilterObject is loaded only when setUp runs, and
 * setUp must run before any click because every handler uses the controller.
 */
package de.evrovel.deliveryinformation.custom_elements;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.custom_elements.dialog.CustomDatePickerDialog;
import de.evrovel.deliveryinformation.custom_elements.dialog.RadiationDialogFragment;
import de.evrovel.deliveryinformation.custom_elements.tag_views.HorizontalTagViewGroup;
import de.evrovel.deliveryinformation.custom_elements.tag_views.TagView;
import de.evrovel.deliveryinformation.custom_elements.tag_views.VerticalTagViewGroup;
import de.evrovel.deliveryinformation.helper.DateHelper;
import de.evrovel.deliveryinformation.helper.ViewHelper;
import de.evrovel.deliveryinformation.listener.FilterViewListener;
import de.evrovel.deliveryinformation.listener.RadioDialogFragmentListener;
import de.evrovel.deliveryinformation.listener.TagViewGroupListener;
import de.evrovel.deliveryinformation.listener.VerticalTagViewGroupListener;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller.FilterController;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.controller_callbacks.FilterControllerCallbackInterface;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ViewFilterType.ViewFilterType;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;
import de.evrovel.deliveryinformation.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class FilterView extends LinearLayout implements View.OnClickListener, FilterControllerCallbackInterface, TagViewGroupListener {
    /**
     * The time in milliseconds that a press on the title must be held before the debug information
     * is requested, so 3000 means three seconds.
     */
    private static int sLongClickDuration = 3000;

    /**
     * A new controller is created on each setUp call and this stays null until then, so every
     * click handler depends on setUp having run.
     */
    private FilterController mFilterController;

    // data
    private ApiFilter mExistingApiFilter;
    /**
     * Every shipper tag added through addShipper, kept so that a tag can be found by its shipper
     * id when the controller asks for it to be removed.
     */
    private ArrayList<TagView> mTagViews;

    // components
    private EditText mDateFromEditText;
    private EditText mDateUntilEditText;
    private LinearLayout mStatusContainer;
    private EditText mDeliveryStateEditText;
    private VerticalTagViewGroup mVerticalTagViewGroup;
    private HorizontalTagViewGroup mViewFilterHorizontalTagViewGroup;

    // listener
    private FilterViewListener mFilterViewListener;

    // long click
    private boolean mIsLongPress = false;

    // dialog
    private RadiationDialogFragment mRadiationDialogFragment;

    // Constructor
    public FilterView(Context context) {
        super(context);
        init();
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * initiates the components
     */
    private void init() {
        //init internal components
        View view = inflate(getContext(), R.layout.view_filter, this);

        // close button
        ImageView closeButton = view.findViewById(R.id.view_filter_close_button);

        // title
        TextView titleTextView = view.findViewById(R.id.view_filter_text_view_title);

        // date edit texts
        mDateFromEditText = view.findViewById(R.id.view_filter_first_date_edit_text);
        mDateUntilEditText = view.findViewById(R.id.view_filter_second_date_edit_text);

        // delivery state selection
        mDeliveryStateEditText = view.findViewById(R.id.view_filter_state_delivery);

        // status container
        mStatusContainer = view.findViewById(R.id.view_filter_status_section);

        // reset button
        TextView resetButton = view.findViewById(R.id.view_filter_reset);

        // accept button
        Button acceptButton = view.findViewById(R.id.view_filter_accept_button);

        // vertical tag view group
        mVerticalTagViewGroup = view.findViewById(R.id.view_filter_vertical_tag_view_group);

        // view filter tag view group
        mViewFilterHorizontalTagViewGroup = view.findViewById(R.id.view_filter_view_group);

        /*
                listeners
         */

        // close
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterController.onClickCloseFilter();
            }
        });

        // title (for debug window)
        titleTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A press starts a timer, and when it fires after sLongClickDuration the debug
                // information is shown only if the flag is still set. ACTION_UP clears the flag,
                // so lifting the finger after 1 s means the check at 3 s does nothing.
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    mIsLongPress = true;
                    new Handler().postDelayed(() -> {
                        if (mIsLongPress) {
                            mFilterViewListener.showDebugInformation();
                        }
                    }, sLongClickDuration);
                } else if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    mIsLongPress = false;
                }
                // Consuming the event keeps the title receiving the rest of the gesture, including
                // the ACTION_UP that ends the long press.
                return true;
            }
        });


        // accept
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterController.onClickApplyFilter();
            }
        });

        // first date edit text
        mDateFromEditText.setOnClickListener(this);

        // second date edit text
        mDateUntilEditText.setOnClickListener(this);

        // state delivery
        mDeliveryStateEditText.setOnClickListener(new OnClickListener() {
            // A new dialog is built on every tap, and the chosen section and row go to the
            // controller; the field text changes only in didSetStatusWithName.
            @Override
            public void onClick(View v) {
                //instantiate
                mRadiationDialogFragment = new RadiationDialogFragment();
                //add listener
                mRadiationDialogFragment.addListener(new RadioDialogFragmentListener() {
                    @Override
                    public void didSelectRadioButton(int sectionIndex, int rowIndex) {
                        // call method from controller
                        mFilterController.didSelectStatusInSectionWithRow(sectionIndex, rowIndex);
                    }
                });
                mRadiationDialogFragment.setTitle(getContext().getString(R.string.delivery_state));
                //show dialog
                FragmentManager fragmentManager = null;
                // The support fragment manager can only be obtained when the context is a
                // FragmentActivity; otherwise the cast fails and fragmentManager keeps its null
                // value.
                try {
                    fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                } catch (ClassCastException e) {
                }
                //set filter
                mRadiationDialogFragment.addFilterController(mFilterController);
                mRadiationDialogFragment.show(fragmentManager);
            }
        });

        // reset
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFilterController.onClickResetFilter();
            }
        });

        // vertical tag view group
        mVerticalTagViewGroup.setListener(new VerticalTagViewGroupListener() {
            @Override
            public void onClickAddButtonOnVerticalTagViewGroup(VerticalTagViewGroup tagViewGroup) {
                mFilterController.onClickSelectShippers();
            }

            @Override
            public void onClickDeleteVerticalViewGroup(VerticalTagViewGroup tagViewGroup, TagView tagView) {
                // The tag of a shipper tag view holds the shipper's primary key, which addShipper
                // sets, so this cast yields the id the controller expects.
                mFilterController.removeShipper((long) tagView.getTag());
            }
        });

        // horizontal tag view group
        mViewFilterHorizontalTagViewGroup.setListener(this);
    }

    /**
     * Builds a fresh controller and registers this view as its callback, then resets the fields,
     * builds the view-type tags from the controller and finally loads any filter given earlier.
     * The tags must exist before the filter is loaded, because updateViewWithFilterObject selects
     * one of them by the filter's view type value.
     */
    public void setUp() {
        // initiate
        mFilterController = new FilterController();

        // set listener
        mFilterController.setFilterControllerCallback(this);

        // clear data
        clear();

        // add tags
        addTagsToViewFilterTagView();

        // set existing filter if there is one
        if (mExistingApiFilter != null) {
            mFilterController.setFilter(mExistingApiFilter);
            updateViewWithFilterObject(mExistingApiFilter);
        }
    }

    /**
     * adds tags to the view filter section
     */
    private void addTagsToViewFilterTagView() {
        // remove all tags
        mViewFilterHorizontalTagViewGroup.clear();

        // add each tag
        for (long i = 0; i < mFilterController.getViewFilterTypeCount(); i++) {
            // One tag is created per view filter type the controller offers, in its index order,
            // and types other than SINGLE_ORDER and TOUR get an empty label.
            ViewFilterType type = mFilterController.getViewFilterTypeAtIndex(i);
            // create tag view
            TagView tagView = new TagView(getContext());
            // label name
            String labelName;
            switch (type) {
                case SINGLE_ORDER:
                    labelName = this.getContext().getString(R.string.tour_filter_view_orders);
                    break;
                case TOUR:
                    labelName = this.getContext().getString(R.string.tour_filter_view_tours);
                    break;
                default:
                    labelName = "";
                    break;
            }
            // prepare tag view
            tagView.prepare(labelName, type.getValue(), false);

            // add tag view
            mViewFilterHorizontalTagViewGroup.addTagView(tagView);
        }
        mViewFilterHorizontalTagViewGroup.invalidate();

        // set selection
        mViewFilterHorizontalTagViewGroup.selectTagWithIndex(-1);
    }

    /**
     * adds a shipper to the view filter
     *
     * @param shipper the shipper
     */
    private void addShipper(ApiShipper shipper) {
        // create tag view
        TagView tagView = new TagView(getContext());
        // The primary key is passed to prepare and also stored as the view's tag, which the delete
        // listener and removeShipperFromFilterView read back as the shipper id.
        tagView.prepare(shipper.getShipperName(), shipper.getPrimaryKey(), true);
        // save id as tag
        tagView.setTag(shipper.getPrimaryKey());
        // set tag selected
        tagView.setSelectionState(true);

        // add to view
        mVerticalTagViewGroup.addTagView(tagView);

        // save tag view
        if (mTagViews == null) mTagViews = new ArrayList<>();
        // The list is created on first use and each new tag is appended, so a removal lookup
        // searches every tag added so far.
        mTagViews.add(tagView);
    }

    /**
     * clears the tags and the filter controller
     */
    public void updateHauliers(long[] haulierIds) {
        // Replaces the whole shipper selection by first emptying the visible tags and the
        // controller's shippers, then selecting each id again in the controller. No tag view is
        // created here; tags appear only through addShipperToShipperView. A null array leaves no
        // shipper selected.
        mVerticalTagViewGroup.clear();
        mFilterController.clearShippers();

        // add haulier ids in filter
        if (haulierIds != null) {
            for (long id : haulierIds) {
                mFilterController.selectShipper(id);
            }
        }
    }

    /**
     * clears the view
     */
    private void clear() {
        // Empties the three text fields and the shipper tags and resets the view-type selection
        // with -1, without touching the controller's data.
        mDateUntilEditText.setText("");
        mDateFromEditText.setText("");
        mDeliveryStateEditText.setText("");
        mVerticalTagViewGroup.clear();
        mViewFilterHorizontalTagViewGroup.selectTagWithIndex(-1);
    }

    /**
     * sets the view filter listener
     *
     * @param listener the listener
     */
    public void setFilterViewListener(FilterViewListener listener) {
        mFilterViewListener = listener;
    }

    /**
     * sets the apiFilter object, which will be automatically applied when calling setUp()
     *
     * @param apiFilter the new filter object
     */
    public void setFilterObject(ApiFilter apiFilter) {
        mExistingApiFilter = apiFilter;
    }

    /**
     * Updates the view with the current filter object
     *
     * @param apiFilter the filter object
     */
    private void updateViewWithFilterObject(ApiFilter apiFilter) {
        // setup date
        if (apiFilter.getToDate() != 0) {
            // A date of 0 marks an unset bound and leaves the field empty, while any other value
            // is formatted through DateHelper.
            mDateUntilEditText.setText(DateHelper.getStringDateTime(apiFilter.getToDate()));
        } else {
            mDateUntilEditText.setText("");
        }

        if (apiFilter.getFromDate() != 0) {
            mDateFromEditText.setText(DateHelper.getStringDateTime(apiFilter.getFromDate()));
        } else {
            mDateFromEditText.setText("");
        }

        // set status
        if (apiFilter.getStatusId() != -1) {
            // A status id of -1 means no status is chosen; otherwise the text is the status name
            // mapped through ViewHelper.
            mDeliveryStateEditText.setText(ViewHelper.getOrderStatusName(getContext(), apiFilter.getStatusName()));
        } else {
            mDeliveryStateEditText.setText("");
        }

        // shipper
        mVerticalTagViewGroup.clear();
        // add each saved shipper to the view
        if (apiFilter.getSelectedShippers() != null) {
            // Each shipper is re-added through addShipper, so it is also recorded in mTagViews,
            // and a null list leaves the group empty.
            for (ApiShipper shipper : apiFilter.getSelectedShippers()) {
                addShipper(shipper);
            }
        }

        // view filter type
        mViewFilterHorizontalTagViewGroup.selectTagWithIndex(mExistingApiFilter.getViewFilterType().getValue());
    }

    /*
            delegate methods for the listener
     */
    @Override
    public void onClick(View v) {
        // Both date fields share this handler. The picker opens on today's date unless the
        // controller already holds a non-zero date for the clicked field, in which case it opens
        // on that date.
        Calendar calendar = Calendar.getInstance();
        // check which edit text has been clicked
        if (v == mDateFromEditText) {
            // check if there was a date set
            if (mFilterController.getFromDate() != 0) {
                calendar.setTime(DateHelper.getDateFromLong(mFilterController.getFromDate()));
            }
        } else if (v == mDateUntilEditText) {
            if (mFilterController.getToDate() != 0) {
                calendar.setTime(DateHelper.getDateFromLong(mFilterController.getToDate()));
            }
        }

        // show date
        CustomDatePickerDialog datePickerDialog =
                new CustomDatePickerDialog(getContext(), R.style.CalendarDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // date object
                        Calendar selectedDate = Calendar.getInstance();
                        // set changes only the year, month and day, so the time of day comes from
                        // the moment of selection, and the month is zero-based as the picker
                        // delivers it.
                        selectedDate.set(year, month, day);
                        Date date = selectedDate.getTime();

                        // save date
                        if (v == mDateFromEditText) {
                            // The controller stores seconds, so the milliseconds are divided by
                            // 1000; for example 86400000 ms becomes 86400.
                            mFilterController.setFromDate(date.getTime() / 1000);
                        } else if (v == mDateUntilEditText) {
                            mFilterController.setToDate(date.getTime() / 1000);
                        }

                        // set text
                        ((EditText) v).setText(DateUtil.formattedStringFromDate(date));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        datePickerDialog.show();
    }

    @Override
    public void shouldShowShipperController() {
        // Passes the controller's current shipper selection to the listener, so the shipper
        // chooser can start from it.
        mFilterViewListener.onClickAddShippers(mFilterController.getSelectedShippers());
    }

    @Override
    public void applyFilter(ApiFilter filter) {
        // fire listener method
        mFilterViewListener.saveApiFilter(filter);
    }

    /**
     * The filter argument is not used; the listener is only told to close the panel.
     */
    @Override
    public void closeFilter(ApiFilter filter) {
        // fire listener method, cancel
        mFilterViewListener.closeFilterView();
    }

    /**
     * Only the view is cleared here, and the new filter's values are not written into the fields.
     */
    @Override
    public void didResetFilter(ApiFilter newFilter) {
        // reset view
        clear();
    }

    /*
            delegate methods for the filter controller
     */
    @Override
    public void removeShipperFromFilterView(long shipperId) {
        // get tag view for id
        TagView matchingTagView = null;
        // Scans every tracked tag for the id, unboxing each Long tag so the values compare with
        // ==; if several tags share the id, the last one found is removed.
        for (TagView tagView : mTagViews) {
            if ((Long) tagView.getTag() == shipperId) {
                matchingTagView = tagView;
            }
        }
        // remove tag view from group
        mVerticalTagViewGroup.removeTagView(matchingTagView);
    }

    @Override
    public void addShipperToShipperView(ApiShipper shipper) {
        addShipper(shipper);
    }

    @Override
    public void didSetStatusWithName(String statusName) {
        mDeliveryStateEditText.setText(ViewHelper.getOrderStatusName(getContext(), statusName));
    }

    @Override
    public void showStatusSelection() {
        mStatusContainer.setVisibility(VISIBLE);
    }

    /**
     * GONE hides the status section and also removes its space from the layout, unlike INVISIBLE.
     */
    @Override
    public void hideStatusSelection() {
        mStatusContainer.setVisibility(GONE);
    }

    @Override
    public void didSelectViewFilterType(long type) {
        // The controller's long type value is narrowed to int so it can be used as the tag index.
        mViewFilterHorizontalTagViewGroup.selectTagWithIndex((int) type);
    }

    /**
     * Delegate method for the view filter type tag view
     *
     * @param object   the tag view group
     * @param tagView  the selected tag view
     */
    @Override
    public void onClickTagView(Object object, TagView tagView) {
        // The tag is read as an Integer and passed to the controller as the view filter type.
        int type = (Integer) tagView.getTag();
        mFilterController.setViewFilterType(type);
    }

    @Override
    public void onClickTagViewCloseButton(Object object, TagView tagView) {

    }
}
