/*
 * Lists installed apps that can be added to the ignore list, one row per package, each with a
 * toggle. The constructor takes the already-ignored list from the hosting IgnoreAppActivity's
 * setupToolbar and then builds the candidate list in loadApps, skipping system apps, ignored
 * packages and this app itself. getView looks up each package's label and icon at bind time. Both
 * the toggle and a tap on the whole row keep the IgnoredApp's selected flag and the activity's
 * getSelectedApps list in step.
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

import com.bralarix.fastcharging.ignorelist.IgnoreAppActivity;
import com.bralarix.fastcharging.model.IgnoredApp;

import java.util.ArrayList;
import java.util.List;

public class IgnoreAppAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<IgnoredApp> apps;
    private ArrayList<IgnoredApp> ignoredApps;
    private PackageManager packageManager;
    private IgnoreAppActivity activity;

    public IgnoreAppAdapter(Context context) {
        this.context = context;
        // The context must be an IgnoreAppActivity; any other context throws ClassCastException
        // here.
        activity = (IgnoreAppActivity) this.context;
        // ignoredApps has to be set before loadApps runs, because isIgnored iterates it during the
        // scan.
        ignoredApps = activity.setupToolbar();
        loadApps();
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the row's child views in the view's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView name;
        ImageView icon;
        ToggleButton toggle;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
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
        // If the package was uninstalled after loadApps, the lookup fails, and the row shows the
        // package name with the default icon instead of a recycled row's app.
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
            Drawable appIcon = packageManager.getApplicationIcon(applicationInfo);
            String label = packageManager.getApplicationLabel(applicationInfo).toString();
            viewHolder.name.setText(label);
            viewHolder.icon.setImageDrawable(appIcon);
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
            viewHolder.name.setText(app.getPackageName());
            viewHolder.icon.setImageDrawable(packageManager.getDefaultActivityIcon());
        }
        // The checked state comes from the IgnoredApp, not from the recycled view, so a reused row
        // shows this app's own selection.
        viewHolder.toggle.setChecked(app.isSelected());
        // A ToggleButton flips its own checked state before its click listener runs, so isChecked
        // here is already the new state.
        viewHolder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = viewHolder.toggle.isChecked();
                app.setSelected(isChecked);
                if (isChecked) {
                    activity.getSelectedApps().add(app);
                } else {
                    activity.getSelectedApps().remove(app);
                }
            }
        });

        // A tap elsewhere on the row does not flip the toggle, so this handler reads the old
        // state, inverts it and writes it to both the app and the toggle; an unchecked row becomes
        // checked and its app is added to the selection.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = viewHolder.toggle.isChecked();
                app.setSelected(!isChecked);
                viewHolder.toggle.setChecked(!isChecked);
                if (isChecked) {
                    activity.getSelectedApps().remove(app);
                } else {
                    activity.getSelectedApps().add(app);
                }
            }
        });
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.listview_in));
        return view;
    }

    public void loadApps() {
        apps = new ArrayList<>();
        // packageManager is assigned here, so getView relies on loadApps having run first, which
        // the constructor ensures.
        packageManager = context.getPackageManager();
        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : packages) {
            // Package names are compared case-insensitively, both against the ignored list and
            // against this app's own package.
            if (!isSystemApp(info) && !isIgnored(info.packageName) && !info.packageName.equalsIgnoreCase(context.getPackageName())) {
                apps.add(new IgnoredApp(info.packageName));
            }
        }
    }

    private boolean isSystemApp(ApplicationInfo info) {
        // Nonzero when the FLAG_SYSTEM bit is set in the flags bit field; such apps never appear
        // in the list.
        return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }


    private boolean isIgnored(String packageName) {
        // Linear case-insensitive scan; loadApps calls it once per installed package, so the cost
        // grows with both list sizes.
        for (IgnoredApp ignoredApp : ignoredApps) {
            if (packageName.equalsIgnoreCase(ignoredApp.getPackageName())) return true;
        }
        return false;
    }

}
