/*
 * Defines the strategies that show, require or hide a labelled text field and decide whether its
 * input passes validation, so callers can switch field behaviour by swapping the implementation.
 */
package de.evrovel.deliveryinformation.fragment.delivery_state.textfieldconfigurationstate;

import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

public interface TextFieldConfigurationState {
    void configureTextFieldVisibility(TextView textLabel, EditText textView, @StringRes int id);
    void configureTextFieldVisibility(TextView textLabel, EditText textView, @StringRes int id, String text);
    boolean isTextFieldInputValid(EditText textView);
}
