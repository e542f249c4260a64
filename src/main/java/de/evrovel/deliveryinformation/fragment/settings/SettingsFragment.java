/*
 * Settings screen that lets the user pick the app language from a popup list and opens bundled
 * HTML pages for imprint, conditions and data protection. onCreateView builds the popup and the
 * button handlers. The options menu hides search and filter and sets the title, back arrow and
 * drawer lock on MainActivity, and the home item pops the back stack. listPopupWindow is shared by
 * setupLanguageSelectionView, the change dialog and onDestroyView. Picking a different language
 * asks for confirmation before LanguageService applies it, while picking the current one only
 * shows an information dialog.
 */
package de.evrovel.deliveryinformation.fragment.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.evrovel.deliveryinformation.BaseActivity;
import de.evrovel.deliveryinformation.BuildConfig;
import de.evrovel.deliveryinformation.MainActivity;
import de.evrovel.deliveryinformation.R;
import de.evrovel.deliveryinformation.language.AppSupportedLanguages;
import de.evrovel.deliveryinformation.language.LanguageService;
import de.evrovel.deliveryinformation.language.adapterandViewholder.AppLanguageAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SettingsFragment extends Fragment {

    private static final String FILE_BASE_PATH = "file:///android_asset/";

    /**
     * Host activity that receives each WebViewFragment. It is not assigned in this class, so the
     * code that creates the fragment must set it before any page button is pressed.
     */
    public BaseActivity mBaseActivity;
    /**
     * Created in setupLanguageSelectionView during onCreateView; it is dismissed by both buttons
     * of the change dialog and in onDestroyView.
     */
    ListPopupWindow listPopupWindow;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        setupLanguageSelectionView(view);

        Button imprintButton = view.findViewById(R.id.fragment_informations_imprint_button);
        // The three page buttons differ only in the asset file name and the localized toolbar
        // title, and each click creates a fresh WebViewFragment.
        imprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create a new webview fragment and load the fragment.
                WebViewFragment webViewFragment = new WebViewFragment(FILE_BASE_PATH + "imprint.html", getResources().getString(R.string.informations_imprint));
                mBaseActivity.loadFragment(webViewFragment);
            }
        });

        Button conditionsButton = view.findViewById(R.id.fragment_informations_conditions_button);
        conditionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create a new webview fragment and load the fragment.
                WebViewFragment webViewFragment = new WebViewFragment(FILE_BASE_PATH + "conditions.html", getResources().getString(R.string.informations_conditions));
                mBaseActivity.loadFragment(webViewFragment);
            }
        });

        Button dataProtectionButton = view.findViewById(R.id.fragment_informations_data_protection_button);
        dataProtectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Create a new webview fragment and load the fragment.
                WebViewFragment webViewFragment = new WebViewFragment(FILE_BASE_PATH + "data_protection.html", getResources().getString(R.string.informations_data_protection));
                mBaseActivity.loadFragment(webViewFragment);
            }
        });

        TextView textView = view.findViewById(R.id.fragment_informations_version_text);
        // Fills the placeholders of informations_version with the version name and the version code.
        textView.setText(requireContext().getString(R.string.informations_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));

        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hide the option menu elements.
        MenuItem searchItem = menu.findItem(R.id.activity_main_toolbar_item_search);
        searchItem.setVisible(false);

        MenuItem filterItem = menu.findItem(R.id.activity_main_toolbar_item_filter);
        filterItem.setVisible(false);

        MainActivity activity = (MainActivity) getActivity();
        // getActivity is null when the fragment is detached; otherwise the host is cast to
        // MainActivity for the title, the drawer lock and the mode switch.
        if (activity != null) {
            activity.setFragmentTitleAndBackButton(getResources().getString(R.string.settings), true);
            activity.lockDrawerLayout(true);
            // filterItem was hidden just above, so isVisible() here is always false.
            activity.setAppModeSwitchButtonVisibility(false, filterItem.isVisible());
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Pending transactions are run first so that popBackStackImmediate removes the entry
            // that is really on top; returning true consumes the home click.
            getParentFragmentManager().executePendingTransactions();
            getParentFragmentManager().popBackStackImmediate();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the popup together with the view that holds its anchor button.
        listPopupWindow.dismiss();
        super.onDestroyView();
    }

    /**
     * Setups the language selection view for helping the user to select the own language.
     *
     * @param view The parent view of the selection view.
     */
    private void setupLanguageSelectionView(View view) {
        listPopupWindow = new ListPopupWindow(requireContext());
        Button languageButton = view.findViewById(R.id.fragment_informations_language_button);

        // All enum values in declaration order, so a popup position is also the index of that
        // language in this list.
        final ArrayList<AppSupportedLanguages> languages = new ArrayList<>(Arrays.asList(AppSupportedLanguages.values()));
        AppLanguageAdapter languageAdapter = new AppLanguageAdapter(requireContext(), languages);

        // Read once per view creation and captured by the listeners below, so they keep comparing
        // against this value even after a language change until the view is rebuilt.
        String currentSelectedLanguageCode = LanguageService.INSTANCE.getCurrentSetAppLanguageCode(requireContext());
        // With no stored language code, the button keeps its layout text and no row is
        // preselected.
        if(currentSelectedLanguageCode != null) {
            // Sets the current selected language.
            languageButton.setText(String.format(getResources().getString(R.string.fragment_settings_current_language_text), AppSupportedLanguages.Companion.getNameByLanguageCode(requireActivity(), currentSelectedLanguageCode)));
        }

        listPopupWindow.setAnchorView(languageButton);
        listPopupWindow.setAdapter(languageAdapter);

        listPopupWindow.setOnItemClickListener((parent, view1, position, id) -> {

            languageAdapter.setSelectedIndex(position);

            // equals returns false for a null argument, so when no language code is stored, every
            // tap opens the change dialog and the information dialog is never reached.
            if (!languages.get(position).getLanguageCode().equals(currentSelectedLanguageCode)) {
                // Change language.
                showLanguageChangeDialog(languages, position);
            } else {
                // User has selected the current app language in the dropdownlist.
                showDifferentLanguageDialog(AppSupportedLanguages.Companion.getNameByLanguageCode(requireActivity(), currentSelectedLanguageCode));
            }

        });

        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(currentSelectedLanguageCode != null) {
                    // Each time the popup opens, the row of the current language is marked again,
                    // because an earlier tap may have moved the adapter's selection to another
                    // row.
                    languageAdapter.setSelectedIndex(AppSupportedLanguages.Companion.getIndexByLanguageCode(currentSelectedLanguageCode));
                }

                // The popup is anchored to languageButton, so it opens at that button.
                listPopupWindow.show();
            }
        });

    }

    /**
     * Shows an information dialog, that the user has selected the actual app language.
     *
     * @param languageName The display language name.
     */
    private void showDifferentLanguageDialog(String languageName) {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext(),
                R.style.CustomDialog);

        alertDialog.setMessage(String.format(getResources().getString(R.string.alert_box_select_different_language), languageName));

        alertDialog.setTitle(R.string.alert_box_select_different_language_title);

        // The only button has an empty listener, so pressing it just closes the dialog.
        alertDialog.setPositiveButton(R.string.btn_abort, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialog.create().show();

    }

    /**
     * Shows a language change dialog to ask the user, if the selected language should be changed or not.
     * Refreshes the language with the new selection if the user selected yes.
     *
     * @param list     The list containing the available languages.
     * @param position The position inside the list of the selected language by the user.
     */
    private void showLanguageChangeDialog(final ArrayList<AppSupportedLanguages> list, final int position) {

        // A Locale built from the row's code lets getDisplayLanguage(locale) name the language in
        // that language itself, for example français for the code fr.
        Locale locale = new Locale(list.get(position).getLanguageCode());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(requireContext(),
                R.style.CustomDialog);

        alertDialog.setMessage(String.format(getResources().getString(R.string.alert_box_change_language_no_download_are_you_sure_text), locale.getDisplayLanguage(locale)));

        alertDialog.setTitle(R.string.alert_box_change_language_title);

        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Change the language.
                LanguageService.INSTANCE.setNewLanguage(requireContext(), list.get(position).getLanguageCode(), (MainActivity) requireActivity());

                // After the new language is handed to LanguageService with the MainActivity, the
                // popup is closed.
                listPopupWindow.dismiss();

                Log.d("changed language", list.get(position).getLanguageCode());
            }
        });

        // Declining only closes the popup and logs. The adapter keeps the tapped row selected
        // until the popup is opened again and the selection is reset to the current language.
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing changed.
                listPopupWindow.dismiss();

                Log.d("cancel change language", list.get(position).getLanguageCode());
            }
        });

        alertDialog.create().show();

    }

}
