/*
 * Asks the user for a star rating. With a rating of at least 4, the review button opens the app's
 * store page through a market URI and records a preference flag; a lower rating swaps the content
 * to a feedback layout instead. Every button that dismisses also finishes the host activity when
 * the caller has set mode to MODE_BACK.
 */
package com.bralarix.fastcharging.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.dpreference.AppPreferences;
import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.util.PrefHelper;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

public class RatingDialog extends Dialog {
    private Button reviewButton, quitButton;
    private Context context;
    private SimpleRatingBar ratingBar;
    /**
     * Set by the caller after construction; while it is null, no button finishes the activity.
     */
    public ExitMode mode;
    private AppPreferences preferences;

    public RatingDialog(Context context) {
        super(context, R.style.Theme_Dialog);
        this.context = context;
        setContentView(R.layout.dialog_review);
        initViews();
    }

    private void initViews() {
        preferences = AppHelper.getPreferences(context);
        ratingBar = findViewById(R.id.dialog_review_img_rate);
        reviewButton = findViewById(R.id.dialog_review_bt_review);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Example: 4.0 or 4.5 stars opens the store, while 3.5 shows the feedback view.
                if (RatingDialog.this.ratingBar.getRating() >= 4.0f) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse("market://details?id=" + "bestcharger.batterymaster.battery.bralarix"));
                    // startActivity throws when no app handles the market URI; the exception is
                    // caught, so the dialog still closes and the flag is still saved.
                    try {
                        RatingDialog.this.context.startActivity(intent);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    RatingDialog.this.dismiss();
                    PrefHelper.putBoolean(preferences, "is_user_review_with_five_stars", true);
                } else {
                    RatingDialog.this.showFeedbackView();
                }
            }
        });
        quitButton = findViewById(R.id.dialog_review_bt_quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RatingDialog.this.dismiss();
                // In MODE_BACK the context must be an Activity, since it is cast before finish is
                // called.
                if (RatingDialog.this.mode == ExitMode.MODE_BACK) {
                    ((Activity) RatingDialog.this.context).finish();
                }
            }
        });
    }

    private void showFeedbackView() {
        // Replacing the content drops the old buttons, so both fields are reassigned to the new
        // layout's views and given new listeners; the two feedback buttons behave the same.
        setContentView(R.layout.dialog_give_feedback);
        reviewButton = findViewById(R.id.dialog_give_feedback_bt_review);
        quitButton = findViewById(R.id.dialog_give_feedback_bt_quit);
        reviewButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RatingDialog.this.dismiss();
                if (RatingDialog.this.mode == ExitMode.MODE_BACK) {
                    ((Activity) RatingDialog.this.context).finish();
                }
            }
        });
        quitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RatingDialog.this.dismiss();
                if (RatingDialog.this.mode == ExitMode.MODE_BACK) {
                    ((Activity) RatingDialog.this.context).finish();
                }
            }
        });
    }

    public enum ExitMode {
        MODE_BACK, MODE_NAVIGATION_MENU;
    }
}
