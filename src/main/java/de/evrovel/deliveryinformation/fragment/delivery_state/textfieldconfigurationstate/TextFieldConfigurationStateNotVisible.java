/*
 * Hides both the label and the input, and treats the hidden field as always valid so it never
 * blocks validation.
 */
package de.evrovel.deliveryinformation.fragment.delivery_state.textfieldconfigurationstate;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

public class TextFieldConfigurationStateNotVisible implements TextFieldConfigurationState {

    @Override
    public void configureTextFieldVisibility(TextView textLabel, EditText textView, @StringRes int id) {
        hideViews(textLabel, textView, "");
    }

    @Override
    public void configureTextFieldVisibility(TextView textLabel, EditText textView, @StringRes int id, String text) {
        hideViews(textLabel, textView, text);
    }

    private void hideViews(TextView textLabel, EditText textView, String text) {
        textLabel.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);
        // The input still receives text while hidden: the three-argument overload blanks it with
        // an empty string, and the four-argument one stores the given text.
        textView.setText(text);
    }

    @Override
    public boolean isTextFieldInputValid(EditText textView) {
        // Hidden fields are never checked, so validation always passes regardless of content.
        return true;
    }
}
