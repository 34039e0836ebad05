/*
 * Shows the periodic timers of one device, picked by the int handle passed in the launching
 * intent, and lets the user add, edit, delete and switch them on or off. While the screen is
 * started, a background timer asks the native library to refresh the device's timers every five
 * seconds. Matching device events, onResume and activity results all call getAndRefreshDev, which
 * rereads the timer array from the device's TimerApi, sorts it and hands the same array to the
 * list adapter. Row taps open the editor, long presses send a delete, and the checkbox sends an
 * enable change. After a successful enable change the skipRefrsh flag drops exactly one reload.
 */
package com.galmevo.pot.qianpa;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.QianpaTeaInfo;
import com.ixnezo.clib.QianpaTeaSenceItem;
import com.ixnezo.devtype.PotQpDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.TeapotQpDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description:本地设置定时列表  
 */
public class QianpaPotTimerListActivity extends BaseActivity implements View.OnClickListener {
    public static final int ADD_TIMER_REQUEST_CODE = 255;
    /**
     * Default for maxTimerNum; the add button and several failure events compare the timer count
     * against it.
     */
    public static final int MAX_TIMER_COUNT = 20;

    /**
     * Device handle read from the extras (0 if absent); CallbackHandler ignores events whose
     * object handle differs from it.
     */
    private int handle;
    private DevInfo dev = null;

    /**
     * Last array read from timerObj; getTimerList sorts it in place and passes the same reference
     * to the adapter, so row positions follow the sorted order.
     */
    private DevTimer[] timers;
    private ListView lv_timer_list;

    private TimerListAdapter myTimerAdapter;
    /**
     * Length of the last non-null timer array; it is not reset when a later read returns null, and
     * onClick checks the add limit against it.
     */
    private int timerCount = 0;
    /**
     * Blocks a second add screen from opening before this screen resumes; onResume clears it.
     */
    private boolean addClicked = false;
    /**
     * Always true here, so the full-screen branch in onCreate is not taken.
     */
    private boolean showTitle = true;
    private TimerApi timerObj;
    private RelativeLayout rlNoContent;
    private TextView tvNoContent;
    private int maxTimerNum = MAX_TIMER_COUNT;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_timer_list);
        setTitle(getString(R.string.air_timer));

        Bundle receiveBundle = getIntent().getExtras();
        if (receiveBundle != null) {
            System.out.println("-----我是锅的QianpaPotTimerListActivity ");
            // Everything after this point, including the click listener on the empty panel, is set
            // up only when extras were passed.
            handle = receiveBundle.getInt("handle", 0);
            
            setTitleVisibility(false);
            if (!showTitle) {
                setStatusErrFullScreenEnabled(true);
            }

            initClick();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Polling timer owned by this screen: created in refreTimers and cancelled and cleared in
     * onStop.
     */
    private Timer mTimer;

    /**
     * The null check stops repeated onResume calls from adding extra tasks. The task first runs
     * after 200 ms and then every 5000 ms on the Timer's own thread, not the UI thread.
     */
    private void refreTimers() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            CLib.ClCommUdpRefreshTimer(handle);
                        }

                    }, 200, 5000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 返回本界面后允许再次添加
        addClicked = false;
        refreTimers();
        getAndRefreshDev();
        // 刷一次状态,并更新界面
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling and clearing the timer stops polling while hidden and lets the next onResume
        // create a fresh one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
        rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
        tvNoContent = (TextView) findViewById(R.id.txt_no_content);
        topPad = findViewById(R.id.top_pad);
        topPad.setVisibility(View.GONE);
    }
    
    private void initClick() {
        rlNoContent.setOnClickListener(this);
    }

    /**
     * 获取设备
     */
    private void getAndRefreshDev() {
        // Nothing changes when the device cannot be found. timerObj is replaced only when a device
        // type class is found; otherwise the previous TimerApi is kept.
        dev = PotQpDev.getDevInfo(isPhoneUser, handle);
        if (dev != null) {
            WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (null != wuDev) {
                timerObj = wuDev.getTimerApi(dev);
            }
            // The skip is used once: the flag is cleared and this call returns before rereading
            // timers, so the enable value just changed locally stays on screen.
            if (timerObj == null || skipRefrsh) {// 定时对象为空或需跳过本次刷新时直接返回
                skipRefrsh = false;
                return;
            }
            timers = timerObj.getTimers();
            if (timers != null) {
                timerCount = timers.length;
            }
            // 根据定时列表更新列表
            if (timers != null && timers.length > 0) {
                rlNoContent.setVisibility(android.view.View.GONE);
                lv_timer_list.setVisibility(android.view.View.VISIBLE);
                getTimerList();
            } else {
                if (dev.is_online) {
                    lv_timer_list.setVisibility(android.view.View.GONE);
                    rlNoContent.setVisibility(android.view.View.VISIBLE);
                    tvNoContent.setText(getString(R.string.air_timer_no_content));
                } else {
                    lv_timer_list.setVisibility(android.view.View.GONE);
                    rlNoContent.setVisibility(android.view.View.VISIBLE);
                    tvNoContent.setText(getString(R.string.sys_dev_offline));
                }
            }
        }
    }

    // 定时列表的获取和显示
    protected void getTimerList() {
        // 创建这个列表的适配器
        if (myTimerAdapter == null) {
            // The adapter is built only on the first non-empty load and reused afterwards.
            myTimerAdapter = new TimerListAdapter(this);
            myTimerAdapter.setData(timers);
            lv_timer_list.setAdapter(myTimerAdapter);
        }

        if (timers != null) {
            // Arrays.sort on objects needs DevTimer to be Comparable; the order comes from its
            // compareTo.
            Arrays.sort(timers);
        }

        // 更新适配器数据.并刷新
        myTimerAdapter.setData(timers);
        myTimerAdapter.notifyDataSetChanged();
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        super.CallbackHandler(event, obj_handle, callback_handle);
        // checkStatus runs for every matching event once a device is loaded, before the
        // event-specific handling below.
        if( handle == obj_handle ){// handle符合才能更新
            System.out.println("-Timelist--event: " + event);
            if (dev != null) {
                checkStatus(event, dev.handle, dev);
            }
            switch (event) {
                case 4:
                case 1297:
                    // 收到多个就多更新几次
                    getAndRefreshDev();
                    break;
                case 62:
                    AlertToast.showAlert(this, "已达自定义最大个数！");
                    break;
                case 1250:
                    // Events 1250, 1298 and 1804 pick their message from the loaded count. For
                    // example, with maxTimerNum 20 and 20 timers loaded, the max-timer text is
                    // shown with 20 filled in; with 5 timers the generic modify-failed text is
                    // shown.
                    if (timers != null && timers.length >= maxTimerNum) {
                        AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
                    } else {
                        AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
                    }
                    break;
                case 1255:
                    // 删除定时器失败
                    AlertToast.showAlert(this, getString(R.string.v3_board_del_timer_failed));
                    break;
                case 1298:
                    if (timers != null && timers.length >= maxTimerNum) {
                        AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
                    } else {
                        AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
                    }
                    break;
                case 1804:
                    if (timers != null && timers.length >= maxTimerNum) {
                        AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
                    } else {
                        AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
                    }
                    break;
                // 其余的情况不处理
                default:
                    break;
            }
        }
    }

    // 点击空白提示时添加定时器
    @Override
    public void onClick(View v) {
        // Opens the editor with only the handle, for adding. The limit check uses timerCount: at
        // 20 or more an alert is shown and addClicked stays false, so a later tap checks again.
        if(!addClicked && DevInfo.checkLoginType(handle, this,getBaseContext()) ){
            if (timerCount >= maxTimerNum) {
                AlertToast.showAlert(QianpaPotTimerListActivity.this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
                return;
            }
            addClicked = true;
            Intent i1 = new Intent(QianpaPotTimerListActivity.this, QianpaPotTimerActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("handle", handle);
            i1.putExtras(bundle);
            QianpaPotTimerListActivity.this.startActivity(i1);
        }
    }

    /**
     * Holds its own timers field, which shadows the activity's. The listeners below read it when
     * the click happens, not when the row is built.
     */
    private class TimerListAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final Context mContext;
        private DevTimer[] timers;

        private TimerListAdapter(Context mContext) {
            this.mContext = mContext;
            mInflater = LayoutInflater.from(this.mContext);
        }

        /**
         * @Description: 更新数据
         */
        public void setData(DevTimer[] timers) {
            this.timers = timers;
        }

        @Override
        public int getCount() {
            // A null array gives an empty list rather than an exception.
            return null == timers ? 0 : timers.length;
        }

        @Override
        public Object getItem(int position) {
            return timers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the inflated row and its ViewHolder from the view tag when Android passes a
            // recycled view.
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_main, null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            QianpaTeaSenceItem senceItem = null;
            DevTimer curTimer = timers[position];
            if (curTimer != null) {
                // The cast assumes every entry is a PeriodTimer whenever timerObj reports periodic
                // timers.
                if (timerObj.isPeriodTimer()) {// 周定时器
                    PeriodTimer periodTimer = (PeriodTimer) curTimer;
                    // A recycled row still shows the previous timer's image and texts, so they are
                    // cleared before filling. With scene_id 0 they stay blank and only the
                    // checkbox is set.
                    holder.img.setImageDrawable(null);
                    holder.txt_desp_line1.setText("");
                    holder.txt_desp_line2.setText("");
                    holder.txt_desp_line3.setText("");
                    if (periodTimer != null && periodTimer.scene_id != 0) {
                        holder.txt_desp_line1.setVisibility(View.VISIBLE);
                        holder.txt_desp_line2.setVisibility(View.VISIBLE);
                        holder.txt_desp_line3.setVisibility(View.VISIBLE);
                        holder.enable.setVisibility(View.VISIBLE);
                        // Tries the cached bitmap for the scene image first and falls back to
                        // loading the resource id directly.
                        Bitmap bitimg = bitmapUtils.resBitmapCacheManager(TeapotQpDev.getSceneimgIdById(periodTimer.scene_id), null);
                        if (bitimg != null) {
                            holder.img.setImageBitmap(bitimg);
                        } else {
                            holder.img.setImageResource(TeapotQpDev.getSceneimgIdById(periodTimer.scene_id));
                        }
                        // The scene item found here is passed on to addClickListener, so the
                        // checkbox sends this scene's com_param.
                        senceItem = TeapotQpDev.getSceneById(periodTimer.scene_id, isPhoneUser, handle);
                        String scene_name = TeapotQpDev.getSceneNameById(periodTimer.scene_id, senceItem);
                        holder.txt_desp_line1.setText(periodTimer.getOnTimeDesc() + "   " + scene_name);
                        holder.txt_desp_line2.setText(TeapotQpDev.getSceneDesp(senceItem));
                        String week_desp = curTimer.getRepeatDesc(QianpaPotTimerListActivity.this);
                        // An empty repeat description hides the third line instead of leaving a
                        // blank row.
                        if (week_desp.equals("")) {
                            holder.txt_desp_line3.setVisibility(View.GONE);
                        } else {
                            holder.txt_desp_line3.setText(week_desp);
                            holder.txt_desp_line3.setVisibility(View.VISIBLE);
                        }
                    } 
                    holder.enable.setChecked(periodTimer.enable);
                }
            }

            // Listeners are set again on every getView, so a recycled row acts on its current
            // position and scene.
            addClickListener(holder, position, senceItem);
            return convertView;
        }

        private void addClickListener(final ViewHolder holder, final int position, final QianpaTeaSenceItem senceItem) {
            holder.bar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (DevInfo.checkLoginType(handle, QianpaPotTimerListActivity.this, getBaseContext())) {
                        // The bounds check uses the array present at tap time, since setData may
                        // have replaced it with a shorter one.
                        if (null != timers && position < timers.length) {
                            DevTimer dTimer = timers[position];
                            if (null != dTimer && dTimer instanceof PeriodTimer) {
                                PeriodTimer periodTimer = (PeriodTimer) dTimer;
                                Intent i1 = new Intent(QianpaPotTimerListActivity.this, QianpaPotTimerActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("handle", handle);
                                bundle.putInt("id", periodTimer.id);
                                bundle.putInt("scene_id", periodTimer.scene_id);
                                i1.putExtras(bundle);
                                startActivity(i1);
                            }
                        }
                    }
                }
            });

            holder.bar.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // 弹出对话框，提示是否删除
                    if (null != timers && position < timers.length) {
                        // The id is taken when the long press happens, so the delete targets that
                        // timer even if the array changes while the dialog is open.
                        final int timerId = timers[position].id;
                        CustomSlidDialog dialog = new CustomSlidDialog(QianpaPotTimerListActivity.this);
                        dialog.setDialogBackgound(getResources().getDrawable(android.R.color.white));
                        dialog.setImageFilterColor(getResources().getColor(R.color.dialog_text_grayer));
                        dialog.setItemTextColor(getResources().getColor(R.color.dialog_text_grayer));
                        dialog.setCancelable(true);
                        String[] labels = { getString(R.string.common_del_dev) };
                        int[] icons = { R.drawable.air_plug_list_del_dev };
                        dialog.setIconItems(labels, icons, new CustomSlidDialog.CustomSlidDialogItemOnClickListener() {
                            @Override
                            public void onItemClick(final CustomSlidDialog dialog, String item, final int witch) {
                                if (item.equals(getString(R.string.common_del_dev))) {
                                    if (null != timers && position < timers.length) {
                                        // Only a delete request is sent; the row stays until a
                                        // later reload no longer returns it.
                                        CLib.ClCommUdpPeriodTimerDel(handle, timerId);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                    // Returning true consumes the long press, so the tap listener does not also
                    // open the editor.
                    return true;
                }
            });

            // 启用开关
            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 调用接口,发送本地的列表修改
                    if (DevInfo.checkLoginType(handle, QianpaPotTimerListActivity.this, getBaseContext())) {
                        if (null != timers && position < timers.length) {
                            DevTimer curTimer = timers[position];
                            // The new checkbox state is written into the shared timer object
                            // before sending, so the request carries it.
                            curTimer.enable = holder.enable.isChecked();
                            if (curTimer instanceof PeriodTimer) {// 周定时器
                                int ret;
                                // Sends the scene's own parameters when its com_param is present,
                                // otherwise the defaults from TeapotQpDev.
                                if (senceItem != null && senceItem.com_param != null) {
                                    ret = QianpaTeaInfo.CommUdpExtPeriodTimerSet(handle, (PeriodTimer) curTimer, senceItem.com_param);
                                } else {// 赋默认值
                                    ret = QianpaTeaInfo.CommUdpExtPeriodTimerSet(handle, (PeriodTimer) curTimer, TeapotQpDev.setSceneDefualtParams());
                                }
                                // A non-zero result undoes the change in both the model and the
                                // checkbox. For example, checking a box when the send returns
                                // non-zero sets enable back to false and unchecks it.
                                if (ret != 0) {
                                    curTimer.enable = !curTimer.enable;
                                    holder.enable.setChecked(curTimer.enable);
                                    AlertToast.showAlert(QianpaPotTimerListActivity.this, getString(R.string.common_fail));
                                } else {
                                    // Success makes the next getAndRefreshDev return early,
                                    // keeping the local value shown.
                                    skipRefrsh = true;// 跳过下一次从设备获取定时列表的刷新
                                }
                            } 
                        }
                    }
                }
            });

        }
    }

    /**
     * Caches the six row views, looked up once per inflated row and kept as the row's tag.
     */
    public class ViewHolder {
        View bar;
        ImageView img;
        TextView txt_desp_line1;
        TextView txt_desp_line2;
        TextView txt_desp_line3;
        CheckBox enable;

        // 绑定子View
        public void initSubView(View view) {
            bar = view.findViewById(R.id.rel_list_defualt);
            img = (ImageView) view.findViewById(R.id.img_list_defualt);
            txt_desp_line1 = (TextView) view.findViewById(R.id.txt_list_defualt_desp1);
            txt_desp_line2 = (TextView) view.findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) view.findViewById(R.id.txt_list_defualt_desp3);
            enable = (CheckBox) view.findViewById(R.id.checkbox_switch);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the timer list whenever a launched activity returns, whatever the request or
        // result code.
        getAndRefreshDev();
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private View topPad;
    /**
     * One-shot flag: set after a successful enable change and cleared by the next
     * getAndRefreshDev.
     */
    private boolean skipRefrsh = false;
}
