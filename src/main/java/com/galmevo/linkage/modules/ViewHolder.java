/*
 * Picks and reuses the row holder objects that list and expandable-list adapters use to fill their
 * rows. getViewHolder serves child rows and getGroupViewHolder serves group rows, and the two work
 * the same way. When the adapter passes no recycled view, a new holder subclass is built from the
 * inflater, and that holder inflates its own layout. When a recycled view is passed, its tag is
 * cast back to the subclass that matches the requested type. Because the tag is never set in this
 * class, the view's tag must already hold a holder of the matching class.
 */
package com.galmevo.linkage.modules;

import android.view.LayoutInflater;
import android.view.View;

public class ViewHolder {

    /**
     * Child row kinds; each kind maps to one holder subclass in getViewHolder, and VIEW_MAX has no
     * case, so requesting it returns null.
     */
    public enum ViewType{
        VIEW_TYPE_DEV,          // 设备的ExpandListView
        VIEW_TYPE_GALLERY,      // 画廊的ExpandListView
        VIEW_TYPE_SEEKBAR,      // 滚动条的ListView
        VIEW_TYPE_CHECKBOX,     // 选择框的ListView
        VIEW_TYPE_MODESELECT,   // 模式选择的ExpandListView
        VIEW_TYPE_TIMER,        // 时间选择的ListView
        VIEW_TYPE_TIMER_PERIOD,        // 时间选择的ListView
        VIEW_TYPE_TIMER_LAST,        // 时间选择的ListView
        VIEW_TYPE_TEMPECURVE,        // 温控和恒湿ExpandListView内，也带有序外部的曲线图
        VIEW_TYPE_SCENCE,        // 情景模式ExpandListView
        VIEW_TYPE_COLORPICK,
        VIEW_MAX
    }

    /**
     * Group header kinds for getGroupViewHolder; GROUP_MAX has no case and returns null.
     */
    public static enum GroupType{		// ExpandableListView GroupView type
        GROUP_TYPE_DESC,        // 纯描述
        GROUP_TYPE_DEV,         // 设备
        GROUP_TYPE_COMPLETE,
        GROUP_MAX
    }

    /**
     * Returns null when uiType has no case, or when a recycled view carries a null tag, so callers
     * must not assume a holder.
     */
    public static CommViewHolder getViewHolder(View convertView, LayoutInflater mInflater, ViewType uiType){
        CommViewHolder commHolder = null;
        if(convertView == null)
        {
            switch (uiType) {
                case VIEW_TYPE_DEV:
                    commHolder = new ViewHolderDevDecs(mInflater);
                    break;
                case VIEW_TYPE_GALLERY:
                    commHolder = new ViewHolderGallery(mInflater);
                    break;
                case VIEW_TYPE_SEEKBAR:
                    commHolder = new ViewHolderSeekBar(mInflater);
                    break;
                case VIEW_TYPE_CHECKBOX:
                    commHolder = new ViewHolderCheckbox(mInflater);
                    break;
                case VIEW_TYPE_MODESELECT:
                    commHolder = new ViewHolderSelect(mInflater);
                    break;
                // All three timer kinds share ViewHolderTimer, so a row recycled from one timer
                // kind can be reused for another.
                case VIEW_TYPE_TIMER:
                case VIEW_TYPE_TIMER_PERIOD:
                case VIEW_TYPE_TIMER_LAST:
                    commHolder = new ViewHolderTimer(mInflater);
                    break;
                case VIEW_TYPE_TEMPECURVE:
                    commHolder = new ViewHolderTempecurve(mInflater);
                    break;
                case VIEW_TYPE_SCENCE:
                    commHolder = new ViewHolderScence(mInflater);
                    break;
                case VIEW_TYPE_COLORPICK:
                    commHolder = new ViewHolderColorPick(mInflater);
                    break;
                default:
                    break;
            }
        }
        else
        {
            // The cast throws ClassCastException if the recycled view's tag holds a different
            // holder class, for example a seek bar row reused as a checkbox row; adapters must
            // only recycle views of the same kind.
            switch (uiType) {
                case VIEW_TYPE_DEV:
                    commHolder = (ViewHolderDevDecs) convertView.getTag();
                    break;
                case VIEW_TYPE_GALLERY:
                    commHolder = (ViewHolderGallery) convertView.getTag();
                    break;
                case VIEW_TYPE_SEEKBAR:
                    commHolder = (ViewHolderSeekBar) convertView.getTag();
                    break;
                case VIEW_TYPE_CHECKBOX:
                    commHolder = (ViewHolderCheckbox) convertView.getTag();
                    break;
                case VIEW_TYPE_MODESELECT:
                    commHolder = (ViewHolderSelect) convertView.getTag();
                    break;
                case VIEW_TYPE_TIMER:
                case VIEW_TYPE_TIMER_PERIOD:
                case VIEW_TYPE_TIMER_LAST:
                    commHolder = (ViewHolderTimer) convertView.getTag();
                    break;
                case VIEW_TYPE_TEMPECURVE:
                    commHolder = (ViewHolderTempecurve) convertView.getTag();
                    break;
                case VIEW_TYPE_SCENCE:
                    commHolder = (ViewHolderScence) convertView.getTag();
                    break;
                case VIEW_TYPE_COLORPICK:
                    commHolder = (ViewHolderColorPick) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        return commHolder;
    }

    /**
     * Mirrors getViewHolder for group headers: it builds on a null convertView and otherwise
     * recasts the tag, with the same null and cast rules.
     */
    public static CommViewHolder getGroupViewHolder(View convertView, LayoutInflater mInflater, GroupType uiType){
        CommViewHolder commHolder = null;
        if(convertView == null){
            switch (uiType) {
                case GROUP_TYPE_DESC:
                    commHolder = new GroupViewHolderDesc(mInflater);
                    break;
                case GROUP_TYPE_DEV:
                    commHolder = new GroupViewHolderDev(mInflater);
                    break;
                case GROUP_TYPE_COMPLETE:
                    commHolder = new GroupViewHolderComplete(mInflater);
                    break;
                default:
                    break;
            }
        }
        else {
            switch (uiType) {
                case GROUP_TYPE_DESC:
                    commHolder = (GroupViewHolderDesc) convertView.getTag();
                    break;
                case GROUP_TYPE_DEV:
                    commHolder = (GroupViewHolderDev) convertView.getTag();
                    break;
                case GROUP_TYPE_COMPLETE:
                    commHolder = (GroupViewHolderComplete) convertView.getTag();
                    break;
                default:
                    break;
            }
        }

        return commHolder;
    }
}
