/*
 * Shows a tip from the dialog_tip_ignore_app layout with the given theme; tapping its close image
 * dismisses it. The constructor sets the content view first, because findViews looks the close
 * button up in that content.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import bestcharger.batterymaster.battery.bralarix.R;

public class IgnoreTipDialog extends Dialog {
    private ImageView closeButton;
    public IgnoreTipDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_tip_ignore_app);
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void findViews() {
        closeButton = findViewById(R.id.img_close_dialog);
    }
}
