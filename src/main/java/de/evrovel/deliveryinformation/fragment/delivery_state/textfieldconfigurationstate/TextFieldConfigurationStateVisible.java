/*
 * Shows the label and input and accepts any input, clearing an earlier error each time validation
 * runs.
 */
package de.evrovel.deliveryinformation.fragment.delivery_state.textfieldconfigurationstate;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class TextFieldConfigurationStateVisible implements TextFieldConfigurationState {

    @Override
    public void configureTextFieldVisibility(TextView textLabel, EditText textView, int id) {
        textLabel.setText(id);
        textLabel.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void configureTextFieldVisibility(TextView textLabel, EditText textView, int id, String text) {
        // Calling the three-argument overload lets a subclass override it and still apply here,
        // and the text is set only after the views are visible.
        configureTextFieldVisibility(textLabel, textView, id);
        textView.setText(text);
    }

    @Override
    public boolean isTextFieldInputValid(EditText textView) {
        // Clearing the error removes a message left by an earlier failed check.
        textView.setError(null);
        return true;
    }
}
