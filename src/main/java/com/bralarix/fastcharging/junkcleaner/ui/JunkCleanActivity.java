/*
 * initData builds four JunkGroups keyed 0..3, and initView starts one JunkScanTask per key with a
 * GroupScanCallback bound to that key. Each callback stores its group's results, recomputes sizes
 * with onSizeChange and tells JunkScanAdapter; the last to finish enables the clean button. The
 * adapter can also call onSizeChange through its OnUpdateJunkChildStatus listener when checks
 * change. clean deletes files, closes checked apps, prunes the lists and recomputes the sizes.
 */
package com.bralarix.fastcharging.junkcleaner.ui;

import android.app.ActivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.base.BaseActivity;
import com.bralarix.fastcharging.junkcleaner.JunkScanTask;
import com.bralarix.fastcharging.junkcleaner.adapter.JunkScanAdapter;
import com.bralarix.fastcharging.junkcleaner.callback.IScanCallback;
import com.bralarix.fastcharging.junkcleaner.model.JunkGroup;
import com.bralarix.fastcharging.junkcleaner.model.JunkInfo;
import com.bralarix.fastcharging.junkcleaner.util.CleanUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Scans the four junk groups, one task each, shows them with their checked sizes, and cleans what
 * is checked. Opened from home once the storage permission is granted.
 */
public class JunkCleanActivity extends BaseActivity implements JunkScanAdapter.OnUpdateJunkChildStatus {
    /**
     * True once every group's scan is done; JunkScanAdapter then hides all group spinners.
     */
    public static boolean isFinishScan = false;

    /**
     * initView starts scans for keys 0 to size minus 1, so a new group needs the next free key for
     * its scan to run.
     */
    private HashMap<Integer, JunkGroup> mJunkGroups;
    private JunkScanAdapter mAdapter;
    private TextView mTotalText;
    private TextView mScanningText;
    private Button mCleanButton;
    /**
     * Kept so onDestroy can cancel every scan still running.
     */
    private ArrayList<JunkScanTask> mScanTasks = new ArrayList<>();
    /**
     * Counts onFinish calls; reaching the group count marks the whole scan done.
     */
    private int mFinishedGroups = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_junk_clean;
    }

    @Override
    public int getTitleResId() {
        return R.string.junk_clean_title;
    }

    /**
     * The group keys are JunkGroup's constants 0..3, as the adapter looks groups up by position.
     */
    @Override
    public void initData() {
        // Static, so a value left by an earlier screen is cleared before the adapter reads it.
        isFinishScan = false;
        mJunkGroups = new HashMap<>();
        mJunkGroups.put(JunkGroup.GROUP_PROCESS, new JunkGroup(getString(R.string.junk_group_process), R.drawable.junk_icon_process));
        mJunkGroups.put(JunkGroup.GROUP_CACHE, new JunkGroup(getString(R.string.junk_group_cache), R.drawable.junk_icon_cache));
        mJunkGroups.put(JunkGroup.GROUP_APK, new JunkGroup(getString(R.string.junk_group_apk), R.drawable.junk_icon_apk));
        mJunkGroups.put(JunkGroup.GROUP_MORE, new JunkGroup(getString(R.string.junk_group_more), R.drawable.junk_icon_more));
    }

    @Override
    public void initView() {
        mTotalText = (TextView) findViewById(R.id.tv_junk_total);
        mScanningText = (TextView) findViewById(R.id.tv_junk_scanning);
        mAdapter = new JunkScanAdapter(mJunkGroups, this, this);
        ((ExpandableListView) findViewById(R.id.junk_list)).setAdapter(mAdapter);
        mCleanButton = (Button) findViewById(R.id.btn_junk_clean);
        mCleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clean();
            }
        });
        // Fills the total text before any scan result arrives.
        onSizeChange();
        // AsyncTask.execute runs tasks in turn on one shared serial executor, so the four scans
        // run one after another in key order, not at once.
        for (int key = 0; key < mJunkGroups.size(); key++) {
            JunkScanTask task = new JunkScanTask(this, key, new GroupScanCallback(key));
            mScanTasks.add(task);
            task.execute();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (JunkScanTask task : mScanTasks) {
            // cancel(true) also interrupts the worker, and a cancelled task gets onCancelled
            // instead of onPostExecute, so no onFinish reaches the destroyed views.
            task.cancel(true);
        }
    }

    /**
     * A group's size is the sum of its checked items; the total is shown above the list.
     */
    @Override
    public void onSizeChange() {
        // Example: a checked cache folder with files of 100 and 50 bytes, only the first checked,
        // plus a checked 30-byte apk gives 100 + 30 = 130 in total.
        long total = 0;
        for (JunkGroup group : mJunkGroups.values()) {
            long size = 0;
            for (JunkInfo junkInfo : group.getChildren()) {
                size += checkedSize(junkInfo);
            }
            // Stored on the group, then added to the total shown.
            group.setSize(size);
            total += size;
        }
        mTotalText.setText(getString(R.string.junk_selected, CleanUtil.formatShortFileSize(this, total)));
    }

    /**
     * A folder counts only while checked itself, and then only its checked files: a group toggle
     * reaches the folder but not its files.
     */
    private long checkedSize(JunkInfo junkInfo) {
        if (!junkInfo.isCheck()) {
            return 0;
        }
        // A leaf counts its own size; process entries have size 0, so they add nothing.
        if (junkInfo.getChildren() == null || junkInfo.getChildren().isEmpty()) {
            return junkInfo.getSize();
        }
        long size = 0;
        for (JunkInfo sub : junkInfo.getChildren()) {
            if (sub.isCheck()) {
                size += sub.getSize();
            }
        }
        return size;
    }

    /**
     * Deletes what checkedSize counts and closes the checked apps. Cleaned items leave the list; a
     * file that cannot be deleted stays. Then shows what was freed and what remains.
     */
    private void clean() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        long freed = 0;
        long remaining = 0;
        for (JunkGroup group : mJunkGroups.values()) {
            // Iterator removal lets items leave the group list while it is walked, which a
            // for-each loop would refuse with a ConcurrentModificationException.
            Iterator<JunkInfo> items = group.getChildren().iterator();
            while (items.hasNext()) {
                JunkInfo junkInfo = items.next();
                if (junkInfo.isCheck()) {
                    if (junkInfo.getChildren() != null && !junkInfo.getChildren().isEmpty()) {
                        Iterator<JunkInfo> subs = junkInfo.getChildren().iterator();
                        while (subs.hasNext()) {
                            JunkInfo sub = subs.next();
                            // A file counts as freed only when delete returns true; its size comes
                            // off the folder, so a folder of 150 bytes that loses 100 keeps 50 as
                            // remaining.
                            if (sub.isCheck() && new File(sub.getPath()).delete()) {
                                freed += sub.getSize();
                                junkInfo.setSize(junkInfo.getSize() - sub.getSize());
                                subs.remove();
                            }
                        }
                        // A folder emptied this way leaves the list; otherwise it falls through
                        // and its reduced size counts as remaining.
                        if (junkInfo.getChildren().isEmpty()) {
                            items.remove();
                            continue;
                        }
                    } else if (junkInfo.getPath() == null) {
                        // A process entry is closed, not deleted, and adds nothing to freed, since
                        // its size is 0.
                        activityManager.killBackgroundProcesses(junkInfo.getPackageName());
                        items.remove();
                        continue;
                    } else if (new File(junkInfo.getPath()).delete()) {
                        freed += junkInfo.getSize();
                        items.remove();
                        continue;
                    }
                }
                // Reached by unchecked items, folders with files left and leaves whose delete
                // failed; an unchecked folder counts its full size.
                remaining += junkInfo.getSize();
            }
        }
        // Recomputes the group sizes from what is left before the adapter redraws.
        onSizeChange();
        mAdapter.notifyDataSetChanged();
        // Replaces the total that onSizeChange just wrote with the freed and remaining figures, so
        // this call must come last.
        mTotalText.setText(getString(R.string.junk_cleaned, CleanUtil.formatShortFileSize(this, freed),
                CleanUtil.formatShortFileSize(this, remaining)));
    }

    /**
     * Fills one group when its scan ends; the clean button works once all groups are in.
     */
    private class GroupScanCallback implements IScanCallback {
        /**
         * The group this callback fills; each task has its own instance, so results land only in
         * their own group.
         */
        private final int mGroupKey;

        GroupScanCallback(int groupKey) {
            this.mGroupKey = groupKey;
        }

        @Override
        public void onBegin() {
            mScanningText.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgress(JunkInfo junkInfo) {
            // Runs on the main thread for each item published and shows the latest name, whichever
            // task sent it.
            mScanningText.setText(getString(R.string.junk_scanning, junkInfo.getName()));
        }

        @Override
        public void onFinish(ArrayList<JunkInfo> junkInfos) {
            JunkGroup group = mJunkGroups.get(mGroupKey);
            // Replaces the group's children with the sorted list the task returned.
            group.setChildren(junkInfos);
            group.isScanFinish = true;
            // Runs on the main thread for every task, so the count cannot race between them.
            mFinishedGroups++;
            // Only the last group to finish hides the scanning text and enables clean; earlier
            // finishes leave the text showing.
            if (mFinishedGroups == mJunkGroups.size()) {
                isFinishScan = true;
                mScanningText.setVisibility(View.GONE);
                mCleanButton.setEnabled(true);
            }
            onSizeChange();
            // Called after the sizes are recomputed, so the adapter works with current sizes.
            mAdapter.notifyChangeWhenFinishScan(mJunkGroups);
        }
    }
}
