package de.evrovel.deliveryinformation.listener;

public interface RadioDialogFragmentListener {
    /**
     * dialogId tells apart dialogs sharing one listener; checkedId identifies the chosen radio
     * button.
     */
    void didSelectRadioButton(int dialogId, int checkedId);
}
