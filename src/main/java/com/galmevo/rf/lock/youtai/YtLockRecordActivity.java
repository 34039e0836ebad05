/*
 * Shows a door lock's history records in a list, with records reported by the device combined with
 * ones kept in local storage. The activity reads a handle from its intent extras and resolves it
 * to an Obj on each refresh, taking the history array from the slave's RF door lock private data.
 * onStart loads the locally saved list, onResume asks the library for history since the last
 * stored timestamp and refreshes, some library callback events refresh again, and onStop writes
 * the head of the list back to local storage. The static locallist is shared by every instance of
 * this activity.
 */
package com.galmevo.rf.lock.youtai;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorLockInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.Timer;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YtLockRecordActivity extends BaseActivity {
    /**
     * Read from the "handle" extra; stays 0 when the intent carries no extras.
     */
    private int handle;

    private Obj obj;
    private DevInfo devInfo;
    private ListView listview;
    private ParaItemAdapter hisAdapter;
    /**
     * Last array taken from the device data; it survives later lookups that find no history, so
     * the list can still be rebuilt from it.
     */
    private RFDoorHistoryInfo[] historyList;
    /**
     * Valid records in reversed device order; backs the adapter and is what onStop saves.
     */
    private List<RFDoorHistoryInfo> datalist;
    //存储本地保存的历史门锁开关数据List
    public static List<RFDoorHistoryInfo> locallist = new ArrayList<RFDoorHistoryInfo>();
    private ProgressBar pbRefresh;
    /**
     * Reset to 0 on resume and incremented for each callback-driven refresh.
     */
    private int refreshCnt = 0;
    private boolean isRefresh = true;
    private int colorRed;
    private int colorBlack;
    private YtLockHistoryLocalUtil lockHistory;//负责门锁历史记录
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getExtraData();
        // Created before initData so the later lifecycle steps find it; they still guard against
        // null.
        lockHistory = new YtLockHistoryLocalUtil(this);
        datalist = new ArrayList<RFDoorHistoryInfo>();
        setContentView(R.layout.ele_adjust_activity);
        setTitleVisibility(false);
        isRefresh = true;
        // Resolves obj here so onStart, which runs before onResume, can load the stored list for
        // obj.sn; the return value is not used.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a resolved object nothing is queried and the list is not rebuilt.
        if(obj == null){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }else{
            int lastTime = 0;
            if (lockHistory != null) {
                // lastTime stays 0 when lockHistory is missing; otherwise it is the timestamp
                // saved by refreshListItemData.
                lastTime = lockHistory.getDoorLastTime(obj.sn);
            }
            Log.Activity.e("DoorHistoryLocalUtil obj = "+lastTime);
            CLib.ClRFDevQueryHistory(handle,lastTime);
            refreshCnt = 0;
            // Fills the list at once from data already held, before any callback arrives.
            refreshListItemData();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (lockHistory != null && obj != null) {
          // Replaces the shared list with the records saved for this serial number, ready for
          // combineHistoryList during the refresh in onResume.
          locallist =  lockHistory.getHistoryJsonData(obj.sn);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        listview = (ListView) findViewById(R.id.listview_para);
        hisAdapter = new ParaItemAdapter();
        listview.setAdapter(hisAdapter);
        pbRefresh = (ProgressBar) findViewById(R.id.pb_refreshing);
        colorRed = getResources().getColor(R.color.red) ;
        colorBlack = getResources().getColor(R.color.black) ;
    }

    private void getExtraData() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            handle = b.getInt("handle");
        }
    }

    /**
     * Returns whether a history array is available; when the object or its dev_info is missing,
     * the answer depends only on an array kept from an earlier call.
     */
    private boolean initData(){
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj == null || obj.dev_info == null) {
            return historyList != null;
        }else{
            devInfo = obj.dev_info;
            if(obj instanceof Slave){
                Slave slave = (Slave)obj;
               if (slave!=null && slave.rfdev!=null && slave.rfdev.dev_priv_data!=null ) {
                   RFDoorLockInfo doorinfo = (RFDoorLockInfo) slave.rfdev.dev_priv_data;
                   if (doorinfo !=null && doorinfo.his !=null) {
                       // Overwritten only when the door info carries a non-null array, so a
                       // missing one keeps the previous data.
                       historyList = doorinfo.his;
                   }
               }
            }

            if(historyList != null){
                return true;
            }else{
                return false;
            }

        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // 保存数据到本地
        if (datalist !=null && lockHistory !=null&& obj!=null) {
            // Caps what is written at LOCK_LOCAL_HISTORY_NUM entries, taken from the front of
            // datalist; shorter lists are saved whole.
            if (datalist.size() >= YtLockHistoryLocalUtil.LOCK_LOCAL_HISTORY_NUM ) {
                lockHistory.saveHistoryToJSON(obj.sn,datalist.subList(0, YtLockHistoryLocalUtil.LOCK_LOCAL_HISTORY_NUM));
            }else {
                lockHistory.saveHistoryToJSON(obj.sn,datalist);
            }

        }
    }

    private class ParaItemAdapter extends BaseAdapter {


        public int getCount() {
          // Shows at most 30 rows: 45 records give 30 rows, 12 records give 12.
          return datalist.size() <= 30 ? datalist.size() : 30;
        }

        public Object getItem(int position) {
            return datalist.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ParaItemHodler hodler;
            if (convertView != null) {
                hodler = (ParaItemHodler) convertView.getTag();
            } else {
                hodler = new ParaItemHodler(parent);
                convertView = hodler.itemRoot;
                convertView.setTag(hodler);
            }

            // Reset on every bind because rows are recycled and would otherwise keep state from an
            // earlier position.
            hodler.iconTop.setVisibility(View.INVISIBLE);
            hodler.iconBottom.setVisibility(View.INVISIBLE);

            // Only the first row is drawn in red; the else branch restores black on recycled rows
            // that were once at position 0.
            if (position == 0) {
                hodler.tvItemDate.setTextColor(colorRed);
                hodler.tvItemTime.setTextColor(colorRed);
                hodler.tvItemDes.setTextColor(colorRed);
            }else{
                hodler.tvItemDate.setTextColor(colorBlack);
                hodler.tvItemTime.setTextColor(colorBlack);
                hodler.tvItemDes.setTextColor(colorBlack);
            }

            RFDoorHistoryInfo itemData = datalist.get(position);
            hodler.tvItemTitle.setText("");
            hodler.rlItemAlert.setVisibility(View.VISIBLE);
            hodler.rlItemAlert.setImageResource(R.drawable.more_menu_about);
            hodler.rlItemAlert.setColorFilter(colorRed);

            // Type 1 is the door message, type 0 picks open or close from value, 2 is the lock
            // message and 3 the power message.
            if (itemData.info_type == 1) {
                hodler.tvItemDes.setText(getString(R.string.youtai_history_door));
            }else if (itemData.info_type == 0) {
                if (itemData.value) {
                    hodler.tvItemDes.setText(getString(R.string.youtai_history_open));
                }else{
                    hodler.tvItemDes.setText(getString(R.string.youtai_history_close));
                }
            }else if (itemData.info_type == 2) {
                hodler.tvItemDes.setText(getString(R.string.youtai_history_lock));
            }else if (itemData.info_type == 3) {
                hodler.tvItemDes.setText(getString(R.string.youtai_history_power));
            }

            // The same timestamp is formatted twice, once as a date and once as a time of day.
            String date = Timer.getTime(itemData.time_stamp, "yyyy-MM-dd");
            String time = Timer.getTime(itemData.time_stamp, "HH:mm:ss");
            hodler.tvItemDate.setText(date);
            hodler.tvItemTime.setText(time);
            return convertView;
        }

    }
    private class ParaItemHodler {
        private View itemRoot;
        private View iconTop;
        private RelativeLayout rlIcon;
        private ImageView rlItemAlert;
        private TextView tvItemTitle;
        private View iconBottom;
        private TextView tvItemDate;
        private TextView tvItemTime;
        private TextView tvItemDes;

        public ParaItemHodler(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemRoot = inflater.inflate(R.layout.liststyle_gatelock_record_item_style, parent, false);
            iconTop = itemRoot.findViewById(R.id.item_icon_top);
            rlIcon = (RelativeLayout)itemRoot.findViewById(R.id.item_icon);
            rlItemAlert = (ImageView)itemRoot.findViewById(R.id.item_alert);
            tvItemTitle = (TextView)itemRoot.findViewById(R.id.item_title);
            iconBottom = itemRoot.findViewById(R.id.item_icon_bottom);
            tvItemDate = (TextView)itemRoot.findViewById(R.id.item_date);
            tvItemTime = (TextView)itemRoot.findViewById(R.id.item_time);
            tvItemDes = (TextView)itemRoot.findViewById(R.id.item_des);
        }
    }

    /**
     * Rebuilds datalist from the latest device array, records the newest timestamp, and combines
     * it with the stored records before redrawing.
     */
    private void refreshListItemData(){
        initData();
        if(obj != null){
            // Cleared first so repeated refreshes do not add the same records again.
            datalist.clear();
            if (historyList !=null) {
                for (RFDoorHistoryInfo his : historyList) {
                    // Drops entries that are not valid or have no timestamp.
                    if(his.is_valid && his.time_stamp > 0) {
                        datalist.add(his);
                    }
                }
            }

            if (datalist.size() > 0) {
                // Reverses the device order, so the array's last element comes first. Timestamps
                // [100, 200, 300] become [300, 200, 100], and 300 is saved as the last time for
                // the next query.
                Collections.reverse(datalist);
                if (lockHistory !=null) {
                    lockHistory.saveLastTimeToJSON(obj.sn,datalist.get(0).time_stamp);
                }
            }

            // Both lists are passed to the shared helper before the adapter is told to redraw.
            DoorHistoryLocalUtil.combineHistoryList(locallist,datalist);
            if(hisAdapter != null)
                hisAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Events 1 to 4 and 11 rebuild the list and run checkStatus. Event 1298 only shows a failure
     * toast, and all other events are passed to the base class only.
     */
    protected void CallbackHandler(int event, int obj_handle, int callback_handle){
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        switch(event){
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                refreshCnt ++;
                refreshListItemData();
                checkStatus(event, obj_handle, devInfo);
                break;

            case 1298:// 返回失败
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            default:
                break;
        }
    }
}
