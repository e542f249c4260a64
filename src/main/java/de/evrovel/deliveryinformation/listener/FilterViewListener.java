package de.evrovel.deliveryinformation.listener;

import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ApiFilter;
import de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.shipper.ApiShipper;

/**
 * implements the methods to handle user events,
 * the FilterView will call the specific methods
 */
public interface FilterViewListener {
    void closeFilterView();

    /**
     * Called with the filter the user wants kept; dismissing the view is signalled separately
     * through closeFilterView.
     */
    void saveApiFilter(ApiFilter apiFilter);

    void onClickAddShippers(ApiShipper[] shippers);

    void showDebugInformation();

}
