/*
 * Builds and shows a centered dialog from the dialog_donate layout, with an animation view, a
 * content text and one button. Builder setters store optional text and a click listener. create
 * inflates the layout, applies only the values that were set and limits the content height to 80%
 * of the screen. show calls create and makes the dialog cancelable by the back button or by a
 * touch outside it.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.airbnb.lottie.LottieAnimationView;

public class DonateDialog extends Dialog {

    public DonateDialog(Context context) {
        super(context, R.style.rating_dialog_style);
    }

    public static class Builder {
        private Context context;
        /**
         * Set by create and read by the button handler to dismiss the dialog.
         */
        private DonateDialog dialog;
        // -999 means no animation was set
        private int animationRes = -999;
        private LottieAnimationView animationView;
        private TextView contentView;
        private Button button;
        private CharSequence content;
        private CharSequence buttonText;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(CharSequence showString) {
            this.content = showString;
            return this;
        }

        public DonateDialog show() {
            // Each call builds a new dialog through create, so calling show twice gives two
            // separate dialogs.
            dialog = create();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            return dialog;
        }

        public Builder setButton(CharSequence txt, DialogInterface.OnClickListener onClickListener) {
            this.buttonText = txt;
            this.listener = onClickListener;
            return this;
        }

        public DonateDialog create() {
            View customerView = LayoutInflater.from(this.context).inflate(R.layout.dialog_donate, null);
            dialog = new DonateDialog(this.context);
            animationView = customerView.findViewById(R.id.dialog_donate_upgrade_image);
            button = customerView.findViewById(R.id.dialog_donate_upgrade_button);
            contentView = customerView.findViewById(R.id.dialog_donate_upgrade_content);
            if (animationRes != -999) {
                animationView.setAnimation(animationRes);
            }
            if (content != null) {
                contentView.setText(content);
            }
            if (buttonText != null) {
                button.setText(buttonText);
            }
            // The listener, if one was set, gets the dialog and BUTTON_NEUTRAL as the button id;
            // the dialog is dismissed in either case.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                }
                dialog.dismiss();
            });

            // Cap the dialog height at 80% of the screen height
            customerView.measure(View.MeasureSpec.makeMeasureSpec(this.context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // The view was measured with its width fixed to the screen width and no height limit,
            // which gives the content's natural height.
            int customerMeasureHeight = customerView.getMeasuredHeight();
            int customerMeasureRHeight = (int) (this.context.getResources().getDisplayMetrics().heightPixels * 0.8);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Example: a 2000 px tall screen gives a cap of 1600 px; content measuring 1700 px
            // gets height 1600, while 1200 px content keeps WRAP_CONTENT.
            if (customerMeasureHeight >= customerMeasureRHeight){
                layoutParams.height = customerMeasureRHeight;
            }
            dialog.setContentView(customerView, layoutParams);

            Window window = dialog.getWindow();
            // getWindow can return null, so the window size and gravity are set only when there is
            // a window; its width then fills the screen.
            if (window != null) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            return dialog;
        }
    }


}
