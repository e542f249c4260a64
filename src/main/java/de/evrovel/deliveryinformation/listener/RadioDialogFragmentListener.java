package de.evrovel.deliveryinformation.listener;

public interface RadioDialogFragmentListener {
    /**
     * sectionIndex and rowIndex locate the chosen radio button in the dialog's sections.
     */
    void didSelectRadioButton(int sectionIndex, int rowIndex);
}
