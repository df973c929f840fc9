/*
 * Shows a single-choice language list in an AlertDialog. Picking a row saves that entry's text to
 * preferences, dismisses the dialog and forwards the click to the listener given through
 * setSelectListener. onCreateDialog loads the entries and the preferences that onClick later uses,
 * so clicks depend on it having run first.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import bestcharger.batterymaster.battery.bralarix.R;
import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;

public class LanguageDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private CharSequence[] languageEntries;
    private DialogInterface.OnClickListener selectListener;
    private Context activity;
    private AppPreferences preferences;

    public void setSelectListener(DialogInterface.OnClickListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // With no listener set, a tap does nothing and the dialog stays open.
        if (selectListener != null) {
            // Store the chosen language before handing the selection on
            CharSequence language = this.languageEntries[which];
            // which is the row position in the same array passed to setSingleChoiceItems, so it
            // indexes languageEntries directly; for example, tapping the third row saves
            // languageEntries[2].
            PrefHelper.putString(preferences, "language_local_value", language.toString());
            dialogInterface.dismiss();
            selectListener.onClick(dialogInterface, which);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        preferences = AppHelper.getPreferences(activity);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity, R.style.DefaultAlertDialogTheme);
        builder.setTitle(getString(R.string.dialog_choose_language_title));
        builder.setNegativeButton(android.R.string.cancel, new DismissClickListener());
        // The preselected row is the stored int position, falling back to 0, the first entry, when
        // none is saved.
        int savedValue = PrefHelper.getInt(preferences, "language_local_position", 0);
        this.languageEntries = this.getResources().getStringArray(R.array.language_entries);
        builder.setSingleChoiceItems(this.languageEntries, savedValue, this);
        return builder.create();
    }

    public class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            dialogInterface.dismiss();
        }
    }
}
