/*
 * Feeds an ExpandableListView with a two-level menu. Group rows come from a list of MenuItem, and
 * child rows come from a parallel list of lists of MenuItemChild that is indexed by the same group
 * position. Each row view is inflated once, sized through ViewSizeUtils against a 1440x2560 design
 * and cached in a holder stored in the view tag. Later calls only rebind the text, icon, colours
 * and arrow. Child rows are built only under SMART_HOME_LIST and HOME_MANAGE groups. The adapter
 * holds the caller's lists directly, so the caller must keep one inner child list for each group.
 */
package com.galmevo.linkage.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.galmevo.airplug.R;

import java.util.List;

/**
 * 可展开的菜单列表Adapter
 *
 */
public class ExpMenuListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<MenuItem> mGroupData;
    /**
     * The outer index matches the group position in mGroupData; getChildrenCount and getChild call
     * get(groupPosition) without a bounds check.
     */
    private List<List<MenuItemChild>> mChildData;

    public ExpMenuListAdapter(Context context, List<MenuItem> groupData,
                              List<List<MenuItemChild>> childData) {
        this.mContext = context;
        this.mGroupData = groupData;
        this.mChildData = childData;
    }

    @Override
    public int getGroupCount() {
        // A null group list shows an empty menu rather than failing.
        return mGroupData == null ? 0 : mGroupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // If either list is null, every group has zero children; otherwise the inner list at this
        // position must exist.
        if (mGroupData == null || mChildData == null) {
            return 0;
        } else {
            return mChildData.get(groupPosition).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData == null ? null : mGroupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mGroupData == null || mChildData == null ? null : mChildData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, and hasStableIds returns false, so the list does not
        // depend on ids to follow rows across data changes.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, including the trailing create-family entry that
        // getSmartHomeChild appends.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder;
        // Inflation and sizing run only when no recycled view is offered, because a recycled view
        // already carries its GroupHolder and adjusted sizes.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.layout_linkage_menu_item, parent, false);
            holder = new GroupHolder();
            holder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_linkage_menu_item_icon);
            holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_linkage_menu_item_title);
            holder.mIvMore = (ImageView) convertView.findViewById(R.id.iv_linkage_menu_item_more);

            // 设置按压效果
            AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);

            ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
            // 调整整体大小
            AbsListView.LayoutParams cvParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // The cast holds because inflating with the list as parent and attachToRoot false
            // gives the root AbsListView.LayoutParams.
            cvParams.height = sizeUtils.getDesiredHeight(224);
            cvParams.width = sizeUtils.getDesiredWidth(900);
            convertView.setLayoutParams(cvParams);

            // 调整图标的大小
            RelativeLayout.LayoutParams icParams = (RelativeLayout.LayoutParams) holder.mIvIcon.getLayoutParams();
            // Sizes scale by the screen-to-design ratio; for example, on a screen ViewSizeUtils
            // reports as 1080 wide, getDesiredWidth(120) gives 1080 / (1440 / 120) = 90.
            icParams.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(120);
            icParams.height = sizeUtils.getDesiredHeight(120);
            icParams.width = sizeUtils.getDesiredWidth(120);
            holder.mIvIcon.setLayoutParams(icParams);

            // 调整标题大小
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) holder.mTvTitle.getLayoutParams();
            titleParams.leftMargin = ViewSizeUtils.getInstance().getDesiredWidth(68);
            holder.mTvTitle.setLayoutParams(titleParams);

            RelativeLayout.LayoutParams moreParams = (RelativeLayout.LayoutParams) holder.mIvMore.getLayoutParams();
            // For example, on a screen 1920 high, getDesiredHeight(64) gives 1920 / (2560 / 64) =
            // 48.
            moreParams.height = sizeUtils.getDesiredHeight(64);
            moreParams.width = sizeUtils.getDesiredWidth(64);
            holder.mIvMore.setLayoutParams(moreParams);

            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // This binding runs for fresh and recycled views alike, so arrow visibility and title
        // colour are set in every branch and a reused row does not keep another group's state.
        MenuItem menu = mGroupData.get(groupPosition);
        holder.mIvIcon.setImageResource(menu.iconResId);
        holder.mIvIcon.setColorFilter(mContext.getResources().getColor(R.color.main_color));
        holder.mTvTitle.setText(menu.title);
        holder.mIvMore.setColorFilter(mContext.getResources().getColor(R.color.main_color));

        if (menu.showArrow) {
            holder.mIvMore.setVisibility(View.VISIBLE);
        } else {
            holder.mIvMore.setVisibility(View.GONE);
        }

        // The smart-home group ignores showArrow: its arrow is always shown, its image follows the
        // expanded state, and an expanded title gets the solid main colour instead of the
        // selector.
        if (menu.type == MenuItem.Type.SMART_HOME_LIST) { // "智慧空间"单独设置
            holder.mIvMore.setVisibility(View.VISIBLE);
            if (isExpanded) {
                holder.mIvMore.setImageResource(R.drawable.linkage_more_menu_more_unfold);
                holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.main_color));
            } else {
                holder.mIvMore.setImageResource(R.drawable.linkage_more_menu_more_fold);
                holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.drawable.selector_linkage_menu_text));
            }
        } else {
            holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.drawable.selector_linkage_menu_text));
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // lastView stays null for groups of any other type, so those groups return a null child
        // view.
        View lastView = null;
        MenuItem menu = mGroupData.get(groupPosition);
        if (menu.type == MenuItem.Type.SMART_HOME_LIST ||
                menu.type == MenuItem.Type.HOME_MANAGE) {// 只有智慧空间和家庭管理下才显示Child
            ChildHolder holder;
            // Child rows are recycled the same way as group rows: they are inflated, sized and
            // tagged once.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_menu_item_child, parent, false);
                holder = new ChildHolder();
                holder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_menu_item_child_title);
                holder.mTvTitle.setMaxEms(16);
                View topDiv = convertView.findViewById(R.id.view_menu_item_child_top_div);

                ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
                // 调整整体大小
                AbsListView.LayoutParams cvParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                cvParams.height = sizeUtils.getDesiredHeight(192);
                cvParams.width = sizeUtils.getDesiredWidth(900);
                convertView.setLayoutParams(cvParams);

                // 调整线条的位置
                LinearLayout.LayoutParams divParams = (LinearLayout.LayoutParams) topDiv.getLayoutParams();
                // The divider and the title share the same 308-unit design margin, so they stay
                // left-aligned at any screen width.
                divParams.leftMargin = sizeUtils.getDesiredWidth(308);
                topDiv.setLayoutParams(divParams);

                LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) holder.mTvTitle.getLayoutParams();
                titleParams.leftMargin = sizeUtils.getDesiredWidth(308);
                holder.mTvTitle.setLayoutParams(titleParams);

                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // The click style is applied on every bind, not only at inflation, and before the
            // selected-row background set below.
            AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);
            MenuItemChild child = mChildData.get(groupPosition).get(childPosition);
            // A null child title is shown as empty text.
            String curName = child.title == null ? "" : child.title;
            if (menu.type == MenuItem.Type.SMART_HOME_LIST) {
                holder.mTvTitle.setText(curName);
                // The selected community gets white text on the main colour. The last child is
                // excluded because getSmartHomeChild always fills that slot with the create-family
                // entry.
                if (child.isSelected && !isLastChild) {
                    holder.mTvTitle.setTextColor(mContext.getResources().getColor(R.color.white));
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.main_color));
                } else {
                    holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.drawable.selector_linkage_menu_child_text));
                }
            } else if (menu.type == MenuItem.Type.HOME_MANAGE){
                holder.mTvTitle.setText(curName);
                holder.mTvTitle.setTextColor(mContext.getResources().getColorStateList(R.drawable.selector_linkage_menu_child_text));
            }

            lastView = convertView;
        }
        return lastView;
    }

    /**
     * Caches the row's subviews in the view tag so that rebinding a recycled row skips
     * findViewById.
     */
    private class GroupHolder {
        ImageView mIvIcon;
        TextView mTvTitle;
        ImageView mIvMore;
    }

    private class ChildHolder {
        TextView mTvTitle;
    }

}
