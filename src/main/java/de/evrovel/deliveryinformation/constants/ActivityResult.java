/*
 * Shared string keys for intent extras that carry selected hauliers, and integer result codes for
 * the battery optimisation and hibernation adjustments.
 */
package de.evrovel.deliveryinformation.constants;

public final class ActivityResult {
    private ActivityResult() {}

    // extras
    public static final String SELECTED_HAULIERS_INTENT = "SELECTED_HAULIERS_INTENT";
    public static final String RESULT_SELECTED_HAULIERS_INTENT = "RESULT_SELECTED_HAULIERS_INTENT";

    // result codes
    public static final int ADJUSTED_BATTERY_OPTIMISATIONS = 1500;
    public static final int ADJUSTED_HIBERNATION = 1510;
}
