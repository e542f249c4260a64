/*
 * Gives each view filter kind a fixed int code and turns a code back into its constant with
 * fromValue.
 */
package de.evrovel.deliveryinformation.shared.DeliveryInformationCore.delivery_information_shared.model.filter.ViewFilterType;

public enum ViewFilterType {
	TOUR(0),
	SINGLE_ORDER(1),
	NONE(2),
	;

	private int mValue;

	private ViewFilterType(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}

	public static ViewFilterType fromValue(int value) {
		for (ViewFilterType item : ViewFilterType.values()) {
			if (value == item.getValue()) {
				return item;
			} //if
		} //for
		// A code that matches no constant, e.g. 3, throws InternalError rather than returning
		// null.
		throw new InternalError("Initialized ViewFilterType with value " + value + " which is not part of the enum.");
	} //fromValue
}
