/*
 * Feeds a two-level expandable list of scan results, where each group row shows a JunkGroup's
 * name, size, icon, expand arrow and either a loading spinner or a check toggle, and each child
 * row shows one JunkInfo. Groups are fetched from a map by their list position.
 * notifyChangeWhenFinishScan swaps in a new map once scanning ends. Tapping a check toggle writes
 * the new state into the model objects and passes it one level down, then calls the listener's
 * onSizeChange before redrawing the rows with notifyDataSetChanged. Group rows reuse recycled
 * views through a tagged holder, while child rows are inflated fresh on each call.
 */
package com.bralarix.fastcharging.junkcleaner.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import bestcharger.batterymaster.battery.bralarix.R;

import com.bralarix.fastcharging.junkcleaner.model.JunkGroup;
import com.bralarix.fastcharging.junkcleaner.model.JunkInfo;
import com.bralarix.fastcharging.junkcleaner.ui.JunkCleanActivity;
import com.bralarix.fastcharging.junkcleaner.util.CleanUtil;

import java.util.HashMap;

public class JunkScanAdapter extends BaseExpandableListAdapter {
    /**
     * Keyed by list position, so the keys must be exactly 0 to size-1. getGroupCount returns the
     * map size and every lookup passes a position straight to get, which returns null for a
     * missing key, and the call made on that result then throws.
     */
    private HashMap<Integer, JunkGroup> mJunkGroups = null;
    private Context mContext;
    private PackageManager mPackageManager;
    /**
     * Called after every check change so the owner can recompute the selected total; it is called
     * without a null test, so it must be set.
     */
    private OnUpdateJunkChildStatus mListener;

    public JunkScanAdapter(HashMap<Integer, JunkGroup> junkGroups, Context context, OnUpdateJunkChildStatus listener) {
        this.mJunkGroups = junkGroups;
        this.mContext = context;
        this.mPackageManager = this.mContext.getPackageManager();
        this.mListener = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.mJunkGroups.get(groupPosition).getChildren().get(childPosition);
    }

    /**
     * Ids carry no identity here: every child and group returns 0 and hasStableIds is false, so
     * the list tracks rows by position only.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View viewChild;
        final JunkInfo junkInfo;
        // A child position past the end of the list is logged, and the method returns null instead
        // of a row.
        try {
            junkInfo = mJunkGroups.get(groupPosition).getChildren().get(childPosition);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return null;
        }

        // Items flagged invisible get the empty placeholder layout; visible ones use the leaf
        // layout when isLastChild is set and the parent-item layout otherwise.
        if (junkInfo.isVisible()) {
            if (junkInfo.isLastChild()) {
                viewChild = LayoutInflater.from(mContext).inflate(R.layout.junk_level2_item_list, null);
            } else {
                viewChild = LayoutInflater.from(mContext).inflate(R.layout.junk_level1_item_list, null);
            }
            // A new holder is built on each call and is not stored as a tag, since this method
            // never reuses convertView.
            final ChildViewHolder holder = new ChildViewHolder(viewChild);
            holder.mCheck.setChecked(junkInfo.isCheck());
            holder.mJunkTypeTv.setText(junkInfo.getName());
            holder.mJunkSizeTv.setText(CleanUtil.formatShortFileSize(mContext, junkInfo.getSize()));
            // The icon is applied in up to three steps, and each step that succeeds overrides the
            // one before: the item's own resource id (0 means none), then the icon read from an
            // APK file on disk, then the icon of an installed package with the item's package
            // name.
            if (junkInfo.getDrawable() != 0) {
                holder.mJunkItemIcon.setImageResource(junkInfo.getDrawable());
            }
            if (junkInfo.isApkJunk) {
                String apkPath = junkInfo.getPath();
                PackageInfo pkg = mContext.getPackageManager().getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                if (pkg != null) {
                    final ApplicationInfo appInfo = pkg.applicationInfo;
                    // getPackageArchiveInfo leaves the source paths unset, and loadIcon reads
                    // resources from them, so both are pointed at the archive first.
                    appInfo.sourceDir = apkPath;
                    appInfo.publicSourceDir = apkPath;
                    Drawable icon = appInfo.loadIcon(mContext.getPackageManager());
                    try {
                        // Only bitmap icons are shown. Any other drawable type fails the cast and
                        // is logged, and the row keeps the icon set earlier.
                        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                        holder.mJunkItemIcon.setImageBitmap(bitmap);
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }

            // When no package with this name is installed, NameNotFoundException is logged and the
            // earlier icon stays.
            try {
                ApplicationInfo appInfo = mPackageManager.getApplicationInfo(junkInfo.getPackageName(), 0);
                Drawable icon = mPackageManager.getApplicationIcon(appInfo);
                holder.mJunkItemIcon.setImageDrawable(icon);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            holder.mCheck.setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // ToggleButton has already flipped its state before onClick runs, so
                            // isChecked gives the new value.
                            boolean check = holder.mCheck.isChecked();
                            junkInfo.setCheck(check);
                            // A parent item passes the new state to its own sub-items, while a
                            // leaf updates only itself; the enclosing group's flag is left
                            // unchanged in both cases.
                            if (!junkInfo.isLastChild()) {
                                if (junkInfo.getChildren() != null) {
                                    for (JunkInfo sub : junkInfo.getChildren()) {
                                        sub.setCheck(check);
                                    }
                                }
                            }
                            // The listener runs before the redraw, so any total it updates is
                            // current when the rows rebind.
                            mListener.onSizeChange();
                            notifyDataSetChanged();
                        }
                    }
            );
        } else {
            viewChild = LayoutInflater.from(mContext).inflate(R.layout.junk_item_null, null);
        }
        return viewChild;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children were set to null counts as having none.
        return this.mJunkGroups.get(groupPosition).getChildren() != null ? this.mJunkGroups.get(groupPosition).getChildren().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mJunkGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.mJunkGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View viewGroup;
        final JunkGroup junkGroup = this.mJunkGroups.get(groupPosition);
        // A recycled row keeps its holder in the tag, so every widget below is reset on each call
        // to avoid showing another group's state.
        if (convertView == null) {
            viewGroup = LayoutInflater.from(mContext).inflate(R.layout.junk_group_list, null);
            viewGroup.setTag(new GroupViewHolder(viewGroup));
        } else {
            viewGroup = convertView;
        }
        final GroupViewHolder holder = (GroupViewHolder) viewGroup.getTag();
        holder.mCheck.setChecked(junkGroup.isCheck());
        holder.mJunkGroupName.setText(junkGroup.getName());
        holder.mJunkGroupSize.setText(CleanUtil.formatShortFileSize(mContext, junkGroup.getSize()));
        holder.mJunkGroupIcon.setImageResource(junkGroup.getIcon());
        // Only groups with children show an arrow.
        if (junkGroup.getChildren() != null && junkGroup.getChildren().size() > 0) {
            // For a group with three items, isExpanded true gives the up arrow and false gives the
            // down arrow; the else branch clears the image so a recycled row keeps no stale arrow.
            if (isExpanded) {
                holder.mJunkGroupStatusIcon.setImageResource(R.drawable.junk_group_arrow_up);
            } else {
                holder.mJunkGroupStatusIcon.setImageResource(R.drawable.junk_group_arrow_down);
            }
        } else {
            holder.mJunkGroupStatusIcon.setImageDrawable(null);
        }
        // Either the group's own flag or the global scan-finished flag hides the spinner; until
        // then a reused row shows it again.
        if (junkGroup.isScanFinish || JunkCleanActivity.isFinishScan) {
            // The toggle and the spinner trade places, so the toggle is visible, and therefore
            // tappable, only once scanning is done for this group or overall.
            holder.mLoading.setVisibility(View.INVISIBLE);
            holder.mCheck.setVisibility(View.VISIBLE);
        } else {
            holder.mLoading.setVisibility(View.VISIBLE);
            holder.mCheck.setVisibility(View.INVISIBLE);
        }
        // A fresh listener replaces the one a recycled row carried, so it always acts on the group
        // bound in this call.
        holder.mCheck.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean check = holder.mCheck.isChecked();
                        junkGroup.setCheck(check);
                        // The group's state is copied to its direct children only; sub-items
                        // inside those children keep their own flags.
                        if (junkGroup.getChildren() != null) {
                            for (JunkInfo info : junkGroup.getChildren()) {
                                info.setCheck(check);
                            }
                        }
                        mListener.onSizeChange();
                        notifyDataSetChanged();
                    }
                }
        );
        return viewGroup;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the data map and redraws, and the new map must follow the same position-key rule as
     * the one given to the constructor.
     */
    public void notifyChangeWhenFinishScan(HashMap<Integer, JunkGroup> junkGroups) {
        this.mJunkGroups = junkGroups;
        this.notifyDataSetChanged();
    }

    /**
     * Holds the widgets of one child row. Both child layouts must define all four ids, because a
     * lookup that finds nothing leaves the field null.
     */
    public static class ChildViewHolder {
        public TextView mJunkTypeTv;
        public TextView mJunkSizeTv;
        public ImageView mJunkItemIcon;
        public ToggleButton mCheck;

        public ChildViewHolder(View view) {
            mJunkTypeTv = (TextView) view.findViewById(R.id.junk_type);
            mJunkSizeTv = (TextView) view.findViewById(R.id.junk_size);
            mJunkItemIcon = (ImageView) view.findViewById(R.id.junk_item_icon);
            mCheck = (ToggleButton) view.findViewById(R.id.tg_check);
        }
    }

    /**
     * Looks up the same four ids as ChildViewHolder.
     */
    public static class ChildViewLevelTwoHolder {
        public TextView mJunkTypeTv;
        public TextView mJunkSizeTv;
        public ImageView mJunkItemIcon;
        public ToggleButton mCheck;

        public ChildViewLevelTwoHolder(View view) {
            mJunkTypeTv = (TextView) view.findViewById(R.id.junk_type);
            mJunkSizeTv = (TextView) view.findViewById(R.id.junk_size);
            mJunkItemIcon = (ImageView) view.findViewById(R.id.junk_item_icon);
            mCheck = (ToggleButton) view.findViewById(R.id.tg_check);
        }
    }

    /**
     * Caches the widgets of a group row as the view's tag, so a recycled row needs no new lookups.
     */
    public static class GroupViewHolder {
        public ImageView mJunkGroupStatusIcon, mJunkGroupIcon;
        public TextView mJunkGroupName;
        public TextView mJunkGroupSize;
        public ProgressBar mLoading;


        public ToggleButton mCheck;

        public GroupViewHolder(View view) {
            mJunkGroupStatusIcon = (ImageView) view.findViewById(R.id.junk_group_icon_status);
            mJunkGroupName = (TextView) view.findViewById(R.id.junk_group_name);
            mJunkGroupSize = (TextView) view.findViewById(R.id.junk_group_size);
            mLoading = (ProgressBar) view.findViewById(R.id.group_loading);
            mCheck = (ToggleButton) view.findViewById(R.id.tg_check);
            mJunkGroupIcon = (ImageView) view.findViewById(R.id.junk_group_icon);

        }
    }

    /**
     * Its single method is called after any check toggle changes the model state.
     */
    public interface OnUpdateJunkChildStatus {
        void onSizeChange();
    }

}
