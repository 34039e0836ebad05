/*
 * Shows a lock's history entries in a list and narrows them with a text constraint of the form
 * date#category#name. The constructor hands a copy of the entries to the base adapter, whose
 * mDataSource drives getView, while mAllDataSource keeps the full set. HistoryFilter scans
 * mAllDataSource on each run, and publishResults replaces the displayed list with the matches.
 * setAllData refreshes only the full set, so the shown rows change on the next filter run.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 专用于显示历史记录的适配器
 * <p>重写了Filterable.getFilter. 实现自定义过滤</p>
 *
 */
public class HutlonHistoryAdapter extends BaseListAdapter<HutlonHistory>
    implements Filterable {

    /**
     * Lock serial number, passed to HtlHelper.getUserPortrait so that each row's portrait is
     * looked up for this lock.
     */
    private long mSn = 0;

    /**
     * Unfiltered copy of the entries that filtering reads from, so widening the constraint again
     * can bring back rows that an earlier filter removed from the displayed list.
     */
    private List<HutlonHistory> mAllDataSource = null;
    /**
     * Created lazily and then reused for every later getFilter call.
     */
    private HistoryFilter mHistoryFilter = null;

    /**
     * 历史记录专用局配器
     * <p>在构造时将参数ds,克隆一份到自管的数据源内. 并将ds的内容复制到全数据源</p>
     *
     * @param context 本地句柄
     * @param sn 锁设备的序列号
     * @param ds 历史记录数据源
     */
    public HutlonHistoryAdapter(Context context, long sn, List<HutlonHistory> ds) {
        super(context, new ArrayList<HutlonHistory>(ds));
        // 构造方法里对成员再次赋值.
        // 这时super的mDataSource和mAllDataSource指向不同字址,都包含全部数据
        // 但super的mDataSource返回给UI,所以会显示全部
        // 而mAllDataSource 是为过滤提供的全源.
        mSn = sn;
        // Must exist before setAllData runs, because that method clears and refills the list
        // rather than replacing it.
        mAllDataSource = new ArrayList<HutlonHistory>();
        setAllData(ds);
    }

    @Override
    public Filter getFilter() {
        if (mHistoryFilter == null) {
            mHistoryFilter = new HistoryFilter();
        }
        return mHistoryFilter;
    }

    /**
     * 更新数据的同时,重设定为全数据源
     * @param list 新数据
     */
    public void setAllData(List<HutlonHistory> list) {
        mAllDataSource.clear();
        mAllDataSource.addAll(list);
    }

    /**
     * 历史记录自定义过滤器
     */
    class HistoryFilter extends Filter {

        // 过滤条件格式为: yyyy-mm-dd#类别#姓名
        // yyyy-mm-dd: 日期, 不是该格式时不按日期过滤, 否则查询当日
        // 类别: "0" 表示全部
        // 姓名: 可省略, 按包含关系搜索

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // int[] 对应时间秒，一个表示起始，二个尾部
            // 默认值为整个时间
            int [] dateDex = new int[2];
            dateDex[1] = Integer.MAX_VALUE;

            // Without a "#" the split yields one part, so the category falls back to "0", the name
            // to "" and the time range to the default, and the entries are not narrowed by
            // category or name.
            String tmpStr = constraint.toString();
            String [] splits = tmpStr.split("#");
            if (splits != null) {
                try {
                    if (splits.length >= 2 && TextUtils.isEmpty(splits[0]) == false) {
                        // Month and day may each have one or two digits; any other first part
                        // leaves the default time range.
                        if (splits[0].matches("\\d{4}-\\d{1,2}-\\d{1,2}")) {
                            Calendar calendar = Calendar.getInstance();
                            String [] ymd = splits[0].split("-");
                            // Calendar months are zero-based, so a month part of "3" is passed as
                            // 2. Hours, minutes and seconds are zero in the default time zone,
                            // which gives local midnight.
                            calendar.set(Integer.valueOf(ymd[0]), Integer.valueOf(ymd[1])-1, Integer.valueOf(ymd[2]), 0, 0, 0);
                            dateDex[0] = (int) (calendar.getTimeInMillis() / 1000);
                            // The upper bound is the next local midnight and is exclusive in
                            // isValid, so the range covers a single day. Adding a calendar day
                            // follows that day even when it is not 86400 seconds long.
                            calendar.add(Calendar.DATE, 1);
                            dateDex[1] = (int) (calendar.getTimeInMillis() / 1000);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // On a parse failure the range goes back to all time rather than keeping a
                    // half-set bound.
                    dateDex[0] = 0;
                    dateDex[1] = Integer.MAX_VALUE;
                }
            }

            // split drops trailing empty strings, so "date#cat#" yields two parts and an empty
            // name. With four or more parts the name is ignored, since only exactly three parts
            // set it.
            String catagory = splits.length >= 2 ? splits[1] : "0";
            String name = splits.length == 3 ? splits[2] : "";

            // 进行判断
            List<HutlonHistory> results = new ArrayList<HutlonHistory>();
            for (HutlonHistory his : mAllDataSource) {
                if (isValid(his, dateDex, catagory, name)) {
                    results.add(his);
                }
            }

            // 反回结果
            filterResults.values = results;
            filterResults.count = results.size();

            return filterResults;
        }

        /**
         * 判断历史记录条目是否满足过滤条件
         * @param his HutlonHistory历史记录的条目
         * @param date 日期范围,t0 <= entry.date < t1
         * @param cat 需要过滤的类别.等于"0"表示不过滤
         * @param name 需要过滤的名字部分内容.不包含该内容则过滤掉
         * @return boolean 都满足条件时返回true, 否则返回false
         */
        private boolean isValid(HutlonHistory his, int[] date, String cat, String name) {
            // The lower time bound is inclusive and the upper exclusive; category "0" matches all, other categories compare
            // ignoring case, and the name match is case-sensitive.
            return his != null
                    && date != null && date.length == 2
                    && his.date >= date[0] && his.date < date[1]
                    && ("0".equals(cat) || cat.equalsIgnoreCase(his.category))
                    && (TextUtils.isEmpty(name) || his.name.contains(name));
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // performFiltering always stores a list, so the displayed rows are replaced on every
            // run, including by an empty list.
            if (results != null && results.values != null) {
                mDataSource.clear();
                mDataSource.addAll((List<HutlonHistory>) results.values);
            }
            // An empty result invalidates the list instead of reporting a data change.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        public ImageView IvIcon;
        public TextView TxtName;
        public TextView TxtDate;
        public ImageView IvCategory;
        public View mLine;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        Object portrait = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_list_opendoor, null);
            holder.IvIcon = (ImageView) convertView.findViewById(R.id.opendoor_icon);
            holder.TxtName = (TextView) convertView.findViewById(R.id.opendoor_name);
            holder.TxtDate = (TextView) convertView.findViewById(R.id.opendoor_date);
            holder.IvCategory = (ImageView) convertView.findViewById(R.id.opendoor_category);
            holder.mLine = convertView.findViewById(R.id.history_item_buttom_line);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reads the displayed, filtered list rather than mAllDataSource, so positions match what
        // the filter published.
        HutlonHistory entry = mDataSource.get(position);

        // 显示用户名
        holder.TxtName.setText(entry.name);
        holder.TxtDate.setText(HtlHelper.getHutlonDate(mContext, entry.date));

        // 显示头像
        portrait = HtlHelper.getUserPortrait(mContext, mSn, entry.icon);
        // 如果有ICON, 则取
        // 没有则显示默认头像
        if (portrait == null) {
            // The portrait is either a Bitmap or an Integer resource id, as the branch below
            // expects. When no portrait is found, the first entry of HtlHelper.icons is used.
            portrait = HtlHelper.icons[0];
        }

        // Anything that is not a Bitmap is cast to Integer, so both the portrait lookup and the
        // icons table must give one of these two types.
        if (portrait instanceof Bitmap) {
            holder.IvIcon.setImageBitmap((Bitmap) portrait);
        } else {
            holder.IvIcon.setImageResource((Integer) portrait);
        }
        // 设置类型
        holder.IvCategory.setImageResource(HtlHelper.getHistoryCatagory(entry.category));

        // 设置线
        if (position == getCount() - 1) {
            // 不显示
            holder.mLine.setVisibility(View.INVISIBLE);
        } else {
            // Recycled rows need their visibility reset, because a view that was last may be
            // reused in the middle. INVISIBLE on the last row keeps the row's height.
            holder.mLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

}
