/*
 * Drives an animated expandable list in which each group header holds a horizontal strip of
 * selectable devices and each group's children are config rows. Group info, per-group device lists
 * and per-group child rows are parallel lists indexed by group position. Selection lives in each
 * GroupInfo's linExport.sns and in each DevChildInfo.isSelect. The header's all-select button and
 * the per-device adapter both edit these and call notifyDataSetChanged, so getGroupView re-derives
 * isAllSelect, widths and counts on every bind.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageTriggerExport;
import com.galmevo.linkage.data.UserConfigExport;

import java.util.ArrayList;
import java.util.List;

public class ListItemAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

    private ArrayList<GroupInfo> groupData;
    private ArrayList<ArrayList<DevChildInfo>> devChildeData;
    private ArrayList<ArrayList<UserConfigExport>> extraChildData;
    /**
     * Points to this adapter so the anonymous click listener can refresh it.
     */
    private ListItemAdapter adapter;

    public ListItemAdapter(ArrayList<GroupInfo> groupData, ArrayList<ArrayList<DevChildInfo>> devChildeData, ArrayList<ArrayList<UserConfigExport>> extraChildData) {

        this.groupData = groupData;
        this.devChildeData = devChildeData;
        this.extraChildData = extraChildData;
        this.adapter = this;

    }

    @Override
    public int getGroupCount() {
        return groupData != null ? groupData.size() : 0;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // extraChildData must be non-null and have an entry for every group; a null entry means
        // the group has no children.
        List<UserConfigExport> child = extraChildData.get(groupPosition);
        return child != null ? child.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return (groupData == null || groupData.size() <= 0) ? null : groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<UserConfigExport> childs = extraChildData.get(groupPosition);
        return (childs == null || childs.size() <= 0) ? null : childs.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when the data changes, so they are not stable.
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        // groupInfo.linExport and its sns must be non-null, because they are read below without
        // checks.
        final GroupInfo groupInfo = groupData.get(groupPosition);

        GroupHolder groupHolder;
        if (convertView == null) {
            groupHolder = new GroupHolder(mInflater);
            convertView = groupHolder.itemRoot;
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }

        // All selected means the serial count equals the group's device count, e.g. 3 of 3; it is
        // recomputed on each bind so it tracks edits made through DevListAdapter.
        if (groupInfo.linExport.sns.size() == groupInfo.devNum) {
            groupInfo.isAllSelect = true;
        } else {
            groupInfo.isAllSelect = false;
        }

        // Single select or at most one device: hide all-select and size the strip to its content.
        if (groupInfo.linExport.selectType == LinkageTriggerExport.SELECT_SINGLE || groupInfo.devNum <= 1) {
            // 非全选
            groupHolder.rlAllSelect.setVisibility(View.GONE);
            // 设置横向列表宽度
            ViewGroup.LayoutParams headParams = groupHolder.mHorizontalListView.getLayoutParams();
            // Start from the layout's original width, since a recycled holder may still hold a
            // shrunk width.
            headParams.width = groupHolder.mListWidth;
            // The context must be an Activity for the cast below that reads the screen width.
            DisplayMetrics metric = new DisplayMetrics();
            ((Activity) parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = parent.getContext().getResources().getDimensionPixelSize(R.dimen.v3_welcome_toedage);
            // The strip shrinks to fit its items when they don't fill the screen: 3 devices with a
            // 60px item dimension on a 1080px screen give 180px. Otherwise the original width
            // stays.
            if (groupInfo.devNum * width < metric.widthPixels) {
                headParams.width = groupInfo.devNum * width;
            }
            groupHolder.mHorizontalListView.setLayoutParams(headParams);

            // With no devices the computed width is 0 and the whole container is hidden.
            if (groupInfo.devNum < 1) {
                // 如果设备的数量为0 的情况
                groupHolder.llContainer.setVisibility(View.GONE);
            } else {
                // 如果有设备的情况
                groupHolder.llContainer.setVisibility(View.VISIBLE);
            }

        } else {
            // 全选
            groupHolder.rlAllSelect.setVisibility(View.VISIBLE);
            groupHolder.llContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams headParams = groupHolder.mHorizontalListView.getLayoutParams();
            // Restore the full width, which the branch above may have shrunk on this recycled
            // holder.
            headParams.width = groupHolder.mListWidth;
            groupHolder.mHorizontalListView.setLayoutParams(headParams);
            if (groupInfo.isAllSelect) {
                groupHolder.imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
                groupHolder.txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_unselect));
            } else {
                groupHolder.imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
                groupHolder.txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_select));
            }

            int snSize = groupInfo.linExport.sns.size();
            // The plural label is used only above one; 0 and 1 use the singular string.
            if (snSize > 1) {
                groupHolder.txvDevNum.setText(snSize + parent.getContext().getString(R.string.pieces));
            } else {
                groupHolder.txvDevNum.setText(snSize + parent.getContext().getString(R.string.piece));
            }

        }

        // A new listener is attached on each bind so it captures this group's position and
        // GroupInfo.
        groupHolder.imvAllSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (groupInfo.isAllSelect) {
                    groupInfo.isAllSelect = false;
                    // Unselect all: empty sns and clear every child's flag.
                    groupInfo.linExport.sns.clear();
                    ArrayList<DevChildInfo> lstChild = devChildeData.get(groupPosition);
                    for (DevChildInfo devChildInfo : lstChild) {
                        devChildInfo.isSelect = false;
                    }
                } else {
                    groupInfo.isAllSelect = true;
                    // Select all: sns is rebuilt from scratch so no serial is added twice; each
                    // child's devInfo must be non-null.
                    groupInfo.linExport.sns.clear();
                    ArrayList<DevChildInfo> lstChild = devChildeData.get(groupPosition);
                    for (DevChildInfo devChildInfo : lstChild) {
                        devChildInfo.isSelect = true;
                        groupInfo.linExport.sns.add(devChildInfo.devInfo.sn);
                    }
                }
                // This is the field (this adapter), not the DevListAdapter local declared further
                // down.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // A fresh DevListAdapter on each bind shares the group's device list and GroupInfo, so its
        // edits write straight into the state read above.
        DevListAdapter adapter = new DevListAdapter(devChildeData.get(groupPosition), groupInfo, this);
        groupHolder.mHorizontalListView.setAdapter(adapter);
        return convertView;
    }

    @Override
    public int getRealChildType(int groupPosition, int childPosition) {
        // The superclass result is not used; the type comes from the child's uiId.
        super.getRealChildType(groupPosition, childPosition);
        // Any missing list, index or entry falls back to type 0.
        if (extraChildData == null || extraChildData.size() <= groupPosition) {
            return 0;
        }
        ArrayList<UserConfigExport> childInfos = extraChildData.get(groupPosition);
        if (childInfos == null || childInfos.size() <= childPosition) {
            return 0;
        }

        UserConfigExport msg = childInfos.get(childPosition);
        if (msg == null) {
            return 0;
        }
        // uiId is used as an index into ViewHolder.ViewType.values(), so it must be below
        // VIEW_MAX's ordinal.
        return msg.uiId;
    }

    @Override
    public int getRealChildTypeCount() {

        // VIEW_MAX's ordinal equals the number of ViewType entries before it, which makes it the
        // count of child types.
        return ViewHolder.ViewType.VIEW_MAX.ordinal();
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        UserConfigExport childInfo = null;

        // childInfo stays null when the position has no data, and it is still passed to
        // setViewHolder.
        if (!(extraChildData == null || extraChildData.size() <= groupPosition)) {

            ArrayList<UserConfigExport> childInfos = extraChildData.get(groupPosition);
            if (!(childInfos == null || childInfos.size() <= childPosition)) {
                childInfo = childInfos.get(childPosition);
            }

        }

        ViewHolder.ViewType type = ViewHolder.ViewType.values()[getRealChildType(groupPosition, childPosition)];

        CommViewHolder commHolder = ViewHolder.getViewHolder(convertView, mInflater, type);

        // The tag is set only on a new view, because a recycled view already carries its holder.
        if (convertView == null) {
            convertView = commHolder.itemRoot;
            convertView.setTag(commHolder);
        }
        commHolder.setViewHolder(childInfo, parent.getContext(), groupPosition, childPosition);
        // Only the first child of a group whose linExport subType is 0 has its down arrow hidden.
        if (childPosition == 0 && !isShowDownImg(groupPosition)) {
            // 第一项不显示下拉图标
            commHolder.imvDown.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

    class GroupHolder {
        private View itemRoot;
        private RelativeLayout rlAllSelect;
        private ImageView imvAllSelect;
        private TextView txvAllSelect;
        private TextView txvDevNum;

        private RelativeLayout llContainer;
        private HorizontalListView mHorizontalListView;
        private int mListWidth;

        public GroupHolder(LayoutInflater mInflater) {
            itemRoot = mInflater.inflate(R.layout.list_group_style_linkage, null);
            rlAllSelect = (RelativeLayout) itemRoot.findViewById(R.id.rl_all_select);
            imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
            txvAllSelect = (TextView) itemRoot.findViewById(R.id.txv_all_select);
            txvDevNum = (TextView) itemRoot.findViewById(R.id.txv_dev_num);

            llContainer = (RelativeLayout) itemRoot.findViewById(R.id.ll_edit_list_container);

            mHorizontalListView = (HorizontalListView) itemRoot.findViewById(R.id.horizontal_listView);
            // Saves the layout's declared width before getGroupView overwrites it, so later binds
            // can restore it.
            mListWidth = mHorizontalListView.getLayoutParams().width;

        }
    }

    /**
     * Returns false only for an existing group with a linExport whose subType is 0; missing data
     * keeps the arrow shown.
     */
    private boolean isShowDownImg(int pos) {
        if (groupData == null || groupData.size() == 0 || pos >= groupData.size() || groupData.get(pos).linExport == null) {
            return true;
        }

        if (groupData.get(pos).linExport.subType == 0) {
            return false;
        }

        return true;
    }
}
