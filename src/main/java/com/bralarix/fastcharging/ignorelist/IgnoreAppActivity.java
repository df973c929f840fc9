package com.bralarix.fastcharging.ignorelist;

import android.view.View;
import android.widget.ListView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.adapter.IgnoreAppAdapter;
import com.bralarix.fastcharging.base.BaseActivity;
import com.bralarix.fastcharging.dialog.IgnoreTipDialog;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.IgnoredApp;

import java.util.ArrayList;

/**
 * Lists the installed user apps not yet ignored. The add action stores the checked ones in the
 * ignore list and closes the screen.
 */
public class IgnoreAppActivity extends BaseActivity {
    private AppListLoader appListLoader;
    /**
     * Never changed here. getSelectedApps hands out this live list, and the add action stores
     * whatever it holds at that moment.
     */
    private final ArrayList<IgnoredApp> selectedApps = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_ignore_app;
    }

    @Override
    public int getTitleResId() {
        return R.string.ignore_app_title;
    }

    @Override
    public void initData() {
        appListLoader = new AppListLoader(this);
    }

    @Override
    public void initView() {
        ListView listView = findViewById(R.id.lv_ignore_apps);
        // The adapter calls setupToolbar, which binds the add action.
        listView.setAdapter(new IgnoreAppAdapter(this));
        // The tip dialog opens every time the screen is created, including after a recreate.
        new IgnoreTipDialog(this, android.R.style.Theme_Material_Light_Dialog_NoActionBar).show();
    }

    public ArrayList<IgnoredApp> getSelectedApps() {
        return selectedApps;
    }

    /**
     * Binds the add action and returns the apps already ignored, which the adapter leaves out.
     */
    public ArrayList<IgnoredApp> setupToolbar() {
        findViewById(R.id.btn_add_ignore_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appListLoader.addIgnoredApps(selectedApps);
                // IgnoredListActivity, which starts this screen, reloads its list in onRestart.
                finish();
            }
        });
        return appListLoader.getIgnoredApps();
    }
}
