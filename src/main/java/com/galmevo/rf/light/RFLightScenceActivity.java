/*
 * Shows a list of lighting scenes for an RF lamp and sends the chosen scene to it. onCreate reads
 * intent extras and resolves the lamp state through initDevInfo. It then builds a ListView whose
 * LightScenceAdapter rows each map to a lamp modeId. A tap fills lampInfo with mode, brightness,
 * RGB and control mode, and sendCmd routes it to a group, a remote-control key or the single lamp.
 * After a successful send, UI refreshes pause for five seconds, while onResume and device
 * callbacks re-read lampInfo and map modeId back to the highlighted row.
 */
package com.galmevo.rf.light;

import android.graphics.Movie;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.ledelight.LedeScenceActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RFLightScenceActivity extends BaseActivity {
    /**
     * Posts refreshRunnable; clickEvent and clearEvent cancel pending posts on this same handler.
     */
    private Handler refreshHandler = new Handler();
    private String[] desc;
    private int[] icColor;
    private int[][] barColors;
    private int[] imgs;;
    private List<GridData> gridDatas;
    private GridView gridView;
    private ListView listView;
    private MyGridViewAdapter adapter;
    
    private LightScenceAdapter scenceAdapter;
    
    private int imgPadding;
    private int selectedColor;
    private int cornorSize;
    
    private DevInfo devInfo;
    private RFLightState lampInfo;
    private Slave slave;
    private int handle;                 // 子设备句柄
    private int rmtId;                  // 遥控器id
    private int groupId;
    private byte keyId;                 // 遥控器的按键id
    private int lampType;               // 灯的类型
    /**
     * Chooses between the activity title bar and the tab title in refreshTitle.
     */
    private boolean showTitle;
    
    private int listBGColor = 0xff191919;   // 列表的背景色
    
    private SoundUtls soundUtls;
    /**
     * Row index to highlight in the scene list; -1 highlights none. Set by refreshUI from modeId
     * and by row taps.
     */
    private int curSelectedItem = -1;
    
    private boolean enableRefresh = true;   // 是否允许刷新UI
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first, because initDevInfo picks its branch from rmtId and groupId.
        getExtraData();
        // When no lamp state is found, initDevInfo has already called finish(), so no views are
        // built.
        if (initDevInfo()) {
            FrameLayout ff = new FrameLayout (this);
            ff.setBackgroundColor(0xff000000);
            listView = new ListView (this);
            listView.setDivider(null);
            listView.setDividerHeight(0);
            // The selector uses the list background color, so touched rows show no separate
            // highlight.
            listView.setSelector(new ColorDrawable(listBGColor));
            listView.setBackgroundColor(listBGColor);
            ff.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            initRes();
            
            setImmerseAdjustEnable(true);
            setTabImmerseStyle(true);
            setContentView(ff);
            setStatusErrFullScreenEnabled(true);
            setTitleVisibility(showTitle);
            soundUtls = new SoundUtls ();
            soundUtls.initEplugSoundPool(this);
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }
        
    }
    
    /**
     * Missing extras leave handle, rmtId, groupId and keyId at 0 and lampType at its field default
     * 0, so the screen treats it as a single light.
     */
    private void getExtraData () {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle", 0);
            rmtId = extras.getInt("remote_control_id");
            keyId = extras.getByte("key_id");
            // Defaults to 3 when the extra is absent; a lampType of 0 is later replaced by the
            // lamp's own type in initDevInfo.
            lampType = extras.getInt("lamp_type", 3);
            showTitle = extras.getBoolean("ShowTitle");
            groupId = extras.getInt("group_id", 0);
        } else {
            Log.Activity.e("error extras data!");
        }
    }
    
    /**
     * Neither a remote id nor a group id means one lamp is controlled directly; otherwise control
     * goes through a remote key or a group.
     */
    private boolean isSingleLight () {
        return rmtId == 0 && groupId == 0;
    }

    private void initRes() {
        // desc sizes the scene list; icColor and barColors are indexed by the same row, so each
        // needs at least desc.length entries.
        desc = getResources().getStringArray(R.array.air_plug_rf_light_scence);
        imgs = new int[] {R.drawable.airplug_rf_light_sc_bright, R.drawable.airplug_rf_light_sc_moon,
                R.drawable.airplug_rf_light_sc_read, R.drawable.airplug_rf_light_sc_cold,
                R.drawable.airplug_rf_light_sc_warm, R.drawable.airplug_rf_light_sc_cute,
                R.drawable.airplug_rf_light_sc_cool, R.drawable.airplug_rf_light_sc_hart,
                R.drawable.airplug_rf_light_sc_meet, R.drawable.airplug_rf_light_sc_colour,
                R.drawable.airplug_rf_light_sc_flow, R.drawable.airplug_rf_light_sc_neno,
        };
        gridDatas = new ArrayList<GridData>();
        // Each image is paired with desc[i], so desc must hold at least imgs.length strings.
        for (int i = 0; i < imgs.length; i++) {
            GridData data = new GridData(imgs[i], desc[i], false);
            gridDatas.add(data);
        }
        imgPadding = getResources().getDimensionPixelSize(R.dimen.padding_big);
        selectedColor = getResources().getColor(R.color.warm_yellow);
        cornorSize = getResources().getDimensionPixelSize(R.dimen.space_main_mid);
        // Gradient colors per list row; rows 7-12 correspond to the single-color modes 1-6 set in
        // packageLampState, e.g. row 8 and mode 2 both use 0x3949ab.
        barColors = new int[][]{
                                {0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffff00, 0xffff00ff, 0xff00ffff},
                                {0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff},
                                {0xffff0084, 0xffff0084},
                                {0xffff4081, 0xffaf40ff, 0xff40e9ff, 0xfffaa755, 0xffff4340},
                                {0xff00dbdc, 0xffff00ff},
                                {0xff9c171b, 0xff081ba9},
                               {0xffff4081, 0xff1f40ff, 0xff40e9ff, 0xfffaa755, 0xffff4340},
                               
                               {0xffffffff, 0xffffffff},
                               {0xff3949ab, 0xff3949ab},
                               {0xffffcd40, 0xffffcd40},
                               
                               {0xff1de9b6, 0xff1de9b6},
                               {0xfff29313, 0xfff29313},
                               
                               {0xfff06292, 0xfff06292},
        };
        // Icon color per row; each entry repeats the first color of the barColors row at the same
        // index.
        icColor = new int[] {0xffff0000, 0xffff0000, 0xffff0084, 0xffff4081, 0xff00dbdc, 0xff9c171b,
                0xffff4081, 0xffffffff, 0xff3949ab, 0xffffcd40,
                0xff1de9b6, 0xfff29313, 0xfff06292,};
        
    }
    
    /**
     * Resolves lampInfo and devInfo from the handle and returns whether lamp state is available;
     * on failure it shows an offline toast and finishes. It is called from onCreate,
     * refreshDevInfo and sendCom, so the state is re-read before each send.
     */
    private boolean initDevInfo () {
        if (!isSingleLight()) {     // 遥控器或分组控制
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
            // For remote or group control the lamp state is set up once, and later calls keep it:
            // RFLightControlActivity.globleLampInfo when set, else a fresh state of lampType, with
            // power on.
            if (lampInfo == null && devInfo != null) {
                lampInfo = RFLightControlActivity.globleLampInfo;
                if (lampInfo == null) {
                    lampInfo = new RFLightState(lampType);
                }
                lampInfo.power = true;
            }
        } else {
            // A single lamp takes its state straight from the slave's RF device data on every
            // call, but only for dev_type 1 or 20; any other object leaves lampInfo as it was.
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null) {
                devInfo = obj.dev_info;
                if (obj instanceof Slave) {
                    slave = (Slave) obj;
                    if (slave.rfdev != null && 
                       (slave.rfdev.dev_type == 1 || slave.rfdev.dev_type == 20)) {
                        lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
                    }
                }
            }
        }
        
        if (lampInfo == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("RF light status info is null!!");
            finish();
        } else if (lampType == 0) {
            lampType = lampInfo.lamp_type;
        }
        
        return lampInfo != null;
    }
    
    @Override
    protected void initSubView() {
        super.initSubView();
        setErrStausClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish ();
            }
        });
        
        scenceAdapter = new LightScenceAdapter ();
        listView.setAdapter(scenceAdapter);
    }

    
    
    @Override
    protected void onStart() {
        super.onStart();
        // Re-applies sound and vibration settings, which may have changed while stopped; soundUtls
        // is null if onCreate found no lamp.
        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }
    }

    /**
     * Routes lampInfo to the device: a nonzero groupId sends a group command, else the nonzero
     * rmtId sends it as key keyId of that remote, else the single lamp is set directly. A return
     * of 0 plays sound 1 and pauses refreshes via clickEvent; any other code is shown through
     * CLib.showRSErro.
     */
    private void sendCmd() {
        int ret;
        if (!isSingleLight()) {
            if (groupId != 0) {
                ret = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
            } else {
                ret = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
            }
        } else {
            ret = lampInfo.setLightState(handle);
        }
        if (ret != 0) {
            CLib.showRSErro(getBaseContext(), ret);
        } else {
            soundUtls.playSound(1);
            clickEvent ();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        refreshDevInfo ();
        // Passes event 0 here, as refreshRunnable does, whereas CallbackHandler passes the real
        // event number.
        checkStatus(0, handle, devInfo);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }
    }

    /**
     * On success redraws the list and, for lamps without RGB support, shows a notice in the top
     * bar.
     */
    private void refreshDevInfo() {
        if (initDevInfo()) {
            refreshUI ();
            // 如果不支持彩光，在状态条上显示提示信息
            if (lampInfo.isNotSupportRGBColor(lampType)) {
                showErrTopMessage(getString(R.string.rf_light_not_support_rgb));
            }
        } else {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
    }
    
    /**
     * Skipped while enableRefresh is false, so a state report arriving within five seconds of a
     * successful send leaves the tapped row highlighted.
     */
    private void refreshUI() {
        if (enableRefresh) {
            refreshTitle();
            // Maps modeId to a list row, the inverse of sendCom: modes 1-6 go to rows 7-12, 71 to
            // row 0, 65-70 to rows 1-6, anything else to -1. E.g. modeId 67 gives row 3.
            int mode = lampInfo.modeId;
            if (mode > 0 && mode < 7) {
                mode += 6;
            } else if (mode == 71) {
                mode = 0;
            } else if (mode < 71 && mode > 64) {
                mode -= 64;
            } else {
                mode = -1;
            }
            curSelectedItem = mode;
            if (scenceAdapter != null) {
                scenceAdapter.notifyDataSetChanged();
            }
        }
    }

    
    /**
     * Converts a list row into lampInfo.modeId: rows 7-12 become modes 1-6, row 0 becomes 71, rows
     * 1-6 become 65-70. E.g. row 8 gives mode 2, which packageLampState colors 0x3949ab, while
     * rows 0-6 fall to its default white.
     */
    private void sendCom(int position) {
        if (initDevInfo()) {
            if (position > 6) {
                position -= 6;
            } else if (position == 0) {
                position = 71;
            } else if (position <= 6 && position > 0) {
                position += 64;
            }
            lampInfo.modeId = position;
            lampInfo.power = true;
            // Brightness comes from the values shared by RFLightControlActivity, so the scene
            // keeps the current brightness.
            lampInfo.l = getLightValue();
            packageLampState (position);
            // 如果是阅读灯，只发送关于阅读灯的数据
            if (lampType == 1) {
                lampInfo.cold = 0;
                lampInfo.action = 0;
            } else if (lampInfo.isNotSupportRGBColor(lampType)) {       // 如果不支持彩光
                showErrTopMessage(getString(R.string.rf_light_not_support_rgb));
                // Returns before sendCmd, so nothing is transmitted for a lamp without RGB
                // support, though lampInfo already holds the new mode.
                return;
            }
            lampInfo.ctrl_mode = 11;       // 如果是情景模式，模式字为 11
            sendCmd();
        }
    }
    
    
    
    private int getLightValue() {
        return lampInfo.getLightValues(RFLightControlActivity.globleLightValues);
    }

    /**
     * Sets the RGB color for single-color modes 1-6; any other mode, such as 65-71 from rows 0-6,
     * keeps the 0xffffff default.
     */
    private void packageLampState(int action) {
        int color = 0xffffff;
        switch (action) {
        case 1:
            color = 0xffffff;
            break;
        case 2:
            color = 0x3949ab;
            break;
        case 3:
            color = 0xffcd40;
            break;
        case 4:
            color = 0x1de9b6;
            break;
        case 5:
            color = 0xf29311;
            break;
        case 6:
            color = 0xf06292;
            break;
        default:
            break;
        }
        lampInfo.setRGB(color);
    }
    
    /**
     * Grid adapter over gridDatas; each getView builds a cell through buildItem and binds a click
     * that sends that position through sendCom.
     */
    private class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gridDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return gridDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildItem (parent, position);
        }
        
        /**
         * Takes the holder from the parent's tag when one is there, otherwise creates one;
         * setHolderDada tags the cell view itself, not the parent.
         */
        private View buildItem (ViewGroup parent, int position) {
            GridHolder holder = null;
            if (parent != null) {
                holder = (GridHolder) parent.getTag();
            }
            if (holder == null) {
                holder = new GridHolder ();
            }
            GridData data = gridDatas.get(position);
            holder.setHolderDada (data);
            onItemClickListener (holder.bar, position);
            return holder.bar;
        }
        
        private void onItemClickListener(View v, final int p) {
            v.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    sendCom (p);
                }
            });
        }
    }
    
    /**
     * One grid cell's image resource, label and selection flag, with the resource decoded into a
     * Movie at construction.
     */
    private class GridData {
        public int imgRes;
        public String desc;
        public boolean selected;
        public Movie mMovie;
        
        public GridData(int res, String desc, boolean selected) {
            this.imgRes = res;
            this.desc = desc;
            this.selected = selected;
            // The raw stream is closed in finally even if decoding throws; a failed close is
            // ignored.
            InputStream is = getResources().openRawResource(res);
            try {
                mMovie = Movie.decodeStream(is);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Builds a vertical cell with a GIF view above a centered label; bar is the view handed to the
     * grid.
     */
    private class GridHolder {
        public GifMovieView gifMovieView;
        public TextView txtView;
        public ViewGroup bar;
        
        public GridHolder () {
            LinearLayout layout = new LinearLayout (RFLightScenceActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setGravity(Gravity.CENTER);
            gifMovieView = new GifMovieView (RFLightScenceActivity.this);
            txtView = new TextView (RFLightScenceActivity.this);
            txtView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            txtView.setGravity(Gravity.CENTER);
            layout.addView(gifMovieView);
            layout.addView(txtView);
            layout.setBackgroundDrawable(buildFameBg ());
            bar = layout;
        }
        
        /**
         * Selected cells get the stroked frame and others none, replacing the state-list frame set
         * in the constructor; the holder is stored as the cell's tag.
         */
        public void setHolderDada(GridData data) {
            gifMovieView.setMovie(data.mMovie);
            txtView.setText(data.desc);
            if (data.selected) {
                bar.setBackgroundDrawable(buildSelectedFameBg ());
            } else {
                bar.setBackgroundDrawable(null);
            }
            bar.setSelected(data.selected);
            bar.setTag(this);
        }
    }

    /**
     * State-list frame in which two identical stroked shapes fill the second and third state
     * slots, leaving the others empty.
     */
    private Drawable buildFameBg () {
        Drawable selected = ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize);
        Drawable pressed = ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize);
        return ViewUtils.buildStateListDrawable(null, selected, pressed, null);
    }
    
    private Drawable buildSelectedFameBg () {
        return ViewUtils.buildShapeStrokeDrawable(selectedColor, selectedColor, 1, cornorSize);
    }
    
    
    /**
     * Scene list adapter; the row count comes from desc, and each row draws from icColor,
     * barColors and desc at the same index.
     */
    private class LightScenceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return desc.length;
        }

        @Override
        public Object getItem(int position) {
            return desc[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every notifyDataSetChanged rebuilds each visible row,
            // which is how the curSelectedItem highlight gets applied.
            LedeScenceActivity.ScenceListHolder slh = new LedeScenceActivity.ScenceListHolder(RFLightScenceActivity.this);
            slh.initContent(icColor[position], barColors[position], desc[position]);
            slh.setSelected(curSelectedItem == position);
            slh.setItemClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The tapped row is highlighted right after sendCom whether or not a command
                    // went out; refreshUI may later move it to match modeId.
                    sendCom(position);
                    curSelectedItem = position;
                    scenceAdapter.notifyDataSetChanged();
                }
            });
            return slh.getRootView();
        }
    }
    
    /**
     * Disables refreshUI and restarts a five-second timer; removing the pending post first means
     * repeated taps extend the pause rather than stacking runs.
     */
    private void clickEvent () {
        enableRefresh = false;
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, 5000);
    }
    
    private void clearEvent () {
        refreshHandler.removeCallbacks(refreshRunnable);
    }
    
    /**
     * Ends the pause: re-enables refreshes and reloads the lamp state into the list.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            enableRefresh = true;
            refreshDevInfo ();
            checkStatus(0, handle, devInfo);
        }
    };
    
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending refresh post while the activity is paused.
        clearEvent ();
    }
    
    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // Only a single lamp with a nonzero handle reacts to device events; events 1, 2, 3, 11 and
        // 4 each reload the lamp state and re-check status with that event number, and others are
        // ignored.
        if (handle != 0 && isSingleLight()) {
            switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                refreshDevInfo();
                checkStatus(event, obj_handle, devInfo);
                break;
            case 4:
                refreshDevInfo();
                checkStatus(event, obj_handle, devInfo);
                break;
            default:
                break;
            }
        }
    }
    
    /**
     * Runs only when rmtId is 0: group screens use the gateway group name, single lamps the
     * slave's name; showTitle picks the activity title or the tab title.
     */
    private void refreshTitle() {
        if (rmtId == 0) {
            String title;
            if (groupId != 0) {
                title = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
            } else {
                title = RFLightTabActivity.getRFLightName(this, slave);
            }
            if (showTitle) {
                setTitle(title);
            } else {
                RFLightTabActivity.setLigthTabTitle(title);
            }
        }
    }
    
}
