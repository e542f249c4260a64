/*
 * A visible field that also refuses empty input: it reformats the label with a string resource and
 * shows an error on the input when validation finds it empty.
 */
package de.evrovel.deliveryinformation.fragment.delivery_state.textfieldconfigurationstate;

import android.content.res.Resources;
import android.widget.EditText;
import android.widget.TextView;

import de.evrovel.deliveryinformation.R;

public class TextFieldConfigurationStateRequired extends TextFieldConfigurationStateVisible {

    @Override
    public void configureTextFieldVisibility(TextView textLabel, EditText textView, int id) {
        // Only this overload is overridden, yet the inherited four-argument overload calls it
        // through virtual dispatch, so both paths get the formatted label.
        super.configureTextFieldVisibility(textLabel, textView, id);
        Resources res = textLabel.getResources();
        String label = res.getString(id);
        // The plain label set by the superclass is replaced here, with the label text passed as
        // the format argument.
        textLabel.setText(res.getString(R.string.fragment_delivery_state_optional_link_format, label));
    }

    @Override
    public boolean isTextFieldInputValid(EditText textView) {
        String input = textView.getText().toString();
        boolean isEmpty = input.isEmpty();
        // Only an empty string fails; input of just spaces counts as present and returns true.
        if (isEmpty) {
            Resources res = textView.getResources();
            textView.setError(res.getString(R.string.fragment_delivery_state_error_required));
        }
        return !isEmpty;
    }
}
