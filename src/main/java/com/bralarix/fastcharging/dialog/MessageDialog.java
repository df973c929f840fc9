/*
 * Custom two-button message dialog. The constructor inflates its layout and caches the title,
 * message and button views, which the setters then update. setButtonListener wires both buttons so
 * that each click first dismisses the dialog and then calls the matching ButtonCallback method.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

public class MessageDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private Button leftButton;
    private Button rightButton;

    public MessageDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        // The views must be looked up here, since every setter dereferences them.
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_default_new_layout);

        titleView = findViewById(R.id.dialog_default_new_title);
        messageView = findViewById(R.id.dialog_default_new_message);
        leftButton = findViewById(R.id.dialog_default_new_bt_left);
        rightButton = findViewById(R.id.dialog_default_new_bt_right);
    }

    public void setRightButtonText(String s) {
        rightButton.setText(s);
    }

    public void setMessage(String s) {
        messageView.setText(s);
    }

    /**
     * The callback is captured but not checked, so a null callback throws only at click time,
     * after the dismiss.
     */
    public void setButtonListener(ButtonCallback callback) {
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
                callback.onLeftClick();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.this.dismiss();
                callback.onRightClick();
            }
        });
    }

    public interface ButtonCallback {
        void onLeftClick();

        void onRightClick();
    }

    public void setTitleVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden title takes no space in the layout.
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftButtonText(String text) {
        leftButton.setText(text);
    }
}
