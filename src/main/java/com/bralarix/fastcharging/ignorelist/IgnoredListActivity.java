package com.bralarix.fastcharging.ignorelist;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.adapter.IgnoredListAdapter;
import com.bralarix.fastcharging.base.BaseActivity;
import com.bralarix.fastcharging.model.AppListLoader;
import com.bralarix.fastcharging.model.IgnoredApp;

import java.util.ArrayList;

/**
 * The apps the optimizer and the cooler never close. Checked apps are removed with the toolbar's
 * remove action, and IgnoreAppActivity adds more.
 */
public class IgnoredListActivity extends BaseActivity {
    private AppListLoader appListLoader;
    private IgnoredListAdapter adapter;
    /**
     * A live list, shared through getPendingRemovals. It must be cleared whenever the rows are
     * rebuilt.
     */
    private final ArrayList<IgnoredApp> pendingRemovals = new ArrayList<>();
    private TextView selectedText;
    private Button removeButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ignored_list;
    }

    @Override
    public int getTitleResId() {
        return R.string.ignore_list_title;
    }

    @Override
    public void initData() {
        appListLoader = new AppListLoader(this);
    }

    @Override
    public void initView() {
        selectedText = findViewById(R.id.tv_ignored_selected);
        removeButton = findViewById(R.id.btn_remove_ignored);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appListLoader.removeIgnoredApps(pendingRemovals);
                // Reloading after the removal makes the removed rows vanish and sets the count
                // back to 0.
                reloadApps();
            }
        });
        findViewById(R.id.btn_add_ignored).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IgnoredListActivity.this, IgnoreAppActivity.class));
            }
        });
        adapter = new IgnoredListAdapter(this, appListLoader.getIgnoredApps());
        ListView listView = findViewById(R.id.lv_ignored_apps);
        listView.setAdapter(adapter);
        // Must come after selectedText and removeButton are found, because setupToolbar uses both.
        setupToolbar();
    }

    /**
     * Back from IgnoreAppActivity, the stored list may have grown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart also runs when the screen returns from any stop, such as home and back, so
        // checked rows are cleared then too.
        reloadApps();
    }

    /**
     * The rows are rebuilt unchecked, so the pending removals start over.
     */
    private void reloadApps() {
        // Cleared before the new rows arrive, since those start unchecked.
        pendingRemovals.clear();
        adapter.setApps(appListLoader.getIgnoredApps());
        adapter.notifyDataSetChanged();
        setupToolbar();
    }

    public ArrayList<IgnoredApp> getPendingRemovals() {
        return pendingRemovals;
    }

    /**
     * Shows how many apps are checked; the remove action works only when there are some.
     */
    public void setupToolbar() {
        // Must be called again whenever pendingRemovals changes; nothing here watches the list.
        selectedText.setText(getString(R.string.ignore_list_selected, pendingRemovals.size()));
        removeButton.setEnabled(!pendingRemovals.isEmpty());
    }
}
