/*
 * Shows the apps currently on the ignore list so the user can mark some for removal. Each row
 * shows the package's label and icon, or the package name and the default icon when the lookup
 * fails. Marking a row, through its toggle or a tap on the row, flips the IgnoredApp's selected
 * flag and adds it to or removes it from the hosting IgnoredListActivity's getPendingRemovals
 * list. The activity's setupToolbar is then called after every change.
 */
package com.bralarix.fastcharging.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.util.AppHelper;
import com.bralarix.fastcharging.ignorelist.IgnoredListActivity;
import com.bralarix.fastcharging.model.IgnoredApp;

import java.util.ArrayList;

public class IgnoredListAdapter extends BaseAdapter {
    private ArrayList<IgnoredApp> apps;
    private PackageManager packageManager;
    private Context context;
    private IgnoredListActivity activity;

    public IgnoredListAdapter(Context context, ArrayList<IgnoredApp> apps) {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        // The context must be an IgnoredListActivity; the cast fails otherwise.
        this.activity = (IgnoredListActivity) this.context;
        // The passed list is stored by reference, so changes the caller makes to it show up in
        // getCount and getView.
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return this.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return this.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private class ViewHolder {
        TextView name;
        ImageView icon;
        ToggleButton toggle;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder  viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_ignore_app, viewGroup, false);
            viewHolder.name = view.findViewById(R.id.tv_app_name);
            viewHolder.icon = view.findViewById(R.id.img_icon_app);
            viewHolder.toggle = view.findViewById(R.id.tg_add_app);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final IgnoredApp app = apps.get(position);
        // If the package is no longer installed, the row shows its package name and the default
        // icon.
        try {
            ApplicationInfo applicationInfo = this.packageManager.getApplicationInfo(app.getPackageName(), 0);
            Drawable appIcon = this.packageManager.getApplicationIcon(applicationInfo);
            String label = this.packageManager.getApplicationLabel(applicationInfo).toString();
            viewHolder.name.setText(label);
            viewHolder.icon.setImageDrawable(appIcon);

        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
            viewHolder.name.setText(app.getPackageName());
            viewHolder.icon.setImageDrawable(this.packageManager.getDefaultActivityIcon());
        }
        // Restores the checked state from the model, since the row view may have been recycled
        // from another app.
        viewHolder.toggle.setChecked(app.isSelected());
        viewHolder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the ToggleButton has already switched, so this is the
                // state the user just chose.
                boolean isChecked = viewHolder.toggle.isChecked();
                AppHelper.log("isChecked : "+isChecked);
                app.setSelected(isChecked);
                if (isChecked)
                    activity.getPendingRemovals().add(app);
                else
                    activity.getPendingRemovals().remove(app);
                // Called after every change, from both this listener and the row tap below.
                activity.setupToolbar();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row taps do not change the toggle by themselves, so the current state is read
                // and inverted by hand; a checked row becomes unchecked and its app leaves the
                // pending removals.
                boolean isChecked = viewHolder.toggle.isChecked();
                app.setSelected(!isChecked);
                viewHolder.toggle.setChecked(!isChecked);
                if (isChecked)
                    activity.getPendingRemovals().remove(app);
                else
                    activity.getPendingRemovals().add(app);
                activity.setupToolbar();
            }
        });

        view.startAnimation(AnimationUtils.loadAnimation(this.context, R.anim.listview_in));
        return view;
    }

    /**
     * Only swaps the list reference; the ListView redraws with it once notifyDataSetChanged is
     * called.
     */
    public void setApps(ArrayList<IgnoredApp> apps) {
        this.apps = apps;
    }
}
