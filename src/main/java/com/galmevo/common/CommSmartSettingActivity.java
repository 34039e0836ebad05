/*
 * Drives a per-device settings screen: the alert ring and its volume for every device, plus, when
 * devType is 7, a detection-time value read from and sent to the device. Intent extras supply the
 * serial, type and handle. The serial picks the ring record in CommRingHelper, and the handle
 * finds the device object through UserManager and addresses the control call in CLib. onResume
 * sets up the volume bar and refreshes the device value, library callbacks trigger the same
 * refresh or a status check, and onPause releases any preview player.
 */
package com.galmevo.common;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorTab;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CommSmartSettingActivity extends BaseActivity {

    /**
     * Request code passed to the ring chooser and matched again in onActivityResult.
     */
    public static final int     REQEUST_CODE_CHOOSE_RING = 9999;

    private RelativeLayout      mRlRingSet               = null;
    private SeekBar             mSkRingVolSet            = null;
    private TextView            mTxtRingName             = null;
    /**
     * Shared helper that owns ring lookup, stream volumes and the preview player; obtained once in
     * onCreate.
     */
    private CommRingHelper      mRingHelper              = null;
    /**
     * Ring record for devSn; its uri decides between default and custom preview, and it is
     * reloaded after a new ring is chosen.
     */
    private RingItem            mRingItem                = null;

    private LinearLayout        mLlSetItem               = null;
    private RelativeLayout      mRlInductionSet          = null;
    private TextView            mTxtInductionTime        = null;
    /**
     * Set by initDevInfo from the device's private data; its time[2] entry is the value shown as
     * the induction time.
     */
    private CommDetectorAlarmTime alarm_time = null;
    /**
     * Pads numbers to at least two digits, so 5 formats as "05", matching the wheel labels.
     */
    private DecimalFormat decimalFormat=new DecimalFormat("00");
    private DevInfo devInfo = null;
    private Obj obj = null;

    private long                devSn                    = 0L;
    private int                 devType                  = 0;
    private int                 handle                   = 0;
    /**
     * Music stream volume captured when the screen is created; each preview puts the music volume
     * back to this value when it finishes.
     */
    private int volM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first because devSn is needed for the ring lookup a few lines below.
        getExtraData();
        setContentView(R.layout.activity_smart_setting);
        setTitleVisibility(false);
        mRingHelper = CommRingHelper.getHelper(this);
        mRingItem = mRingHelper.getRingItemBySn(devSn);
        initRingName();

    }

    private void getExtraData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            devSn  = extras.getLong("sn");
            devType = extras.getInt("devType");
            handle = extras.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mRlRingSet = (RelativeLayout) subFindViewById(R.id.comm_ring_set_rl);
        mSkRingVolSet = (SeekBar) subFindViewById(R.id.comm_ring_set_vol_sk);
        mTxtRingName = (TextView) subFindViewById(R.id.comm_ring_name);
        mLlSetItem = (LinearLayout) subFindViewById(R.id.comm_set_item_ll);
        setSubViewOnClickListener(mRlRingSet);

        // body sensor devices also offer the induction time setting
        if (devType == 7) {
            mLlSetItem.setVisibility(View.VISIBLE);
            mRlInductionSet = (RelativeLayout) subFindViewById(R.id.rl_induction_set);
            mTxtInductionTime = (TextView) subFindViewById(R.id.txt_induction_time);
            mRlInductionSet.setVisibility(View.VISIBLE);
            setSubViewOnClickListener(mRlInductionSet);
        } else {
            mLlSetItem.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the device by handle and caches obj, devInfo and, for type 7, alarm_time. It
     * returns true only for a Slave with private data where type 7 has a non-null alarm_time or
     * type 12 has non-null data. The fields are assigned even when it returns false, and a failed
     * lookup leaves devInfo at its previous value.
     */
    private boolean initDevInfo() {

        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj == null || obj.dev_info == null) {
            return false;
        }
        devInfo = obj.dev_info;

        if (obj instanceof Slave) {
            Slave slave = (Slave) obj;
            if (slave != null && slave.rfdev != null && slave.rfdev.dev_priv_data != null) {
                if (devType == 7) {
                    // The cast takes the private data type to follow devType, HmBodyInfo here and
                    // CommDetector for 12.
                    HmBodyInfo bodyInfo = (HmBodyInfo) slave.rfdev.dev_priv_data;
                    if (bodyInfo != null) {
                        alarm_time = bodyInfo.alarm_time;
                        if (alarm_time != null) {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else if (devType == 12) {
                    CommDetector commDetector = (CommDetector)slave.rfdev.dev_priv_data;
                    if (commDetector != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int vId = v.getId();
        if (vId == R.id.comm_ring_set_rl) {
            showSetRingDialog();
        } else if (vId == R.id.rl_induction_set) {
            showHMBodyDetectTimeDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initRingVolSeekBar();
        refreshUI();
    }

    /**
     * For type 12 it only flags the shared water-sensor history helper, if one exists. For type 7
     * it re-reads the device and rewrites the label, but only when initDevInfo succeeds, so
     * mTxtInductionTime is only touched for that type.
     */
    private void refreshUI() {
        if (devType == 12 && WaterSensorTab.sharedHistoryQueryHelper != null) {
            WaterSensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        } else if (devType == 7) {
            if(initDevInfo() == true) {
                mTxtInductionTime.setText(getHMBodyDetectTimeDesp());
            }
        }
    }
    /**
     * Splits seconds into minutes and seconds and drops any zero part. For example, 90 gives "01"
     * plus the minute unit plus "30" plus the second unit, 120 gives "02" minutes, 45 gives "45"
     * seconds, and 0 gives an empty string.
     */
    private String getHmBodyShowTime(int time) {
        int minute = time/60;
        int secord = time%60;
        String minUint = getString(R.string.timeformat_mins_full);
        String secUnit = getString(R.string.timeformat_seconds_full);
        String alarm_time_desc = "";
        if (minute == 0 && secord == 0) {
            alarm_time_desc = "";
        } else if(minute == 0 && secord != 0) {
            alarm_time_desc = decimalFormat.format(secord) + secUnit;
        } else if(minute != 0 && secord == 0) {
            alarm_time_desc = decimalFormat .format( minute)+ minUint;
        } else {
            alarm_time_desc = decimalFormat.format( minute)+ minUint
                    +  decimalFormat.format( secord)+secUnit;
        }
        return alarm_time_desc;
    }
    /**
     * A stored value of 0, or a missing or short time array, falls back to a fixed 15-second
     * label. Any other value is formatted by getHmBodyShowTime.
     */
    private String getHMBodyDetectTimeDesp() {
        String strTime = 15 + getString(R.string.timeformat_seconds_full);
        if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
            int time = alarm_time.time[2];
            if (time == 0) {
                return strTime;
            } else  {
                return getHmBodyShowTime(time);
            }
        }
        return strTime;
    }
    @Override
    protected void onPause() {
        super.onPause();
        mRingHelper.releaseMediaPlay();
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
                event, obj_handle, err_no));
        super.CallbackHandler(event, obj_handle, err_no);

        // Events 1, 2, 3 and 11 re-read the device and pass the latest devInfo to the base class
        // status check, and event 4 redraws the device value. The return value of initDevInfo is
        // ignored here.
        switch (event)
        {
            case 1:
            case 2:
            case 3:
            case 11:
                initDevInfo();
                checkStatus(event, obj_handle, devInfo);
                break;
            case 4:
                refreshUI();
                break;
        }

    }
    /**
     * Offers ten fixed durations on one wheel. The second wheel and centre view are hidden, and
     * the current label text is looked up in the list to preselect the wheel.
     */
    private void showHMBodyDetectTimeDialog() {
        ArrayList<String> strs = new ArrayList<String>();
        strs.add("05" + getString(R.string.timeformat_seconds_full));
        strs.add("10" + getString(R.string.timeformat_seconds_full));
        strs.add("30" + getString(R.string.timeformat_seconds_full));
        strs.add("45" + getString(R.string.timeformat_seconds_full));
        strs.add("01" + getString(R.string.timeformat_mins_full));
        strs.add("02" + getString(R.string.timeformat_mins_full));
        strs.add("03" + getString(R.string.timeformat_mins_full));
        strs.add("05" + getString(R.string.timeformat_mins_full));
        strs.add("10" + getString(R.string.timeformat_mins_full));
        strs.add("15" + getString(R.string.timeformat_mins_full));
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
                this, null);

        wheelDialogAttach.centerView.setVisibility(View.GONE);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setLabel("");
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(strs, 1));
        wheelDialogAttach.wheel2.setVisibility(View.GONE);
        int index = strs.indexOf(mTxtInductionTime.getText().toString().trim());
        wheelDialogAttach.wheel1.setCurrentItem(index);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel position maps by index to seconds in the same order as the labels, so
                // position 5 gives 120, displayed as "02" minutes. Any index outside 0 to 9 keeps
                // the initial 5 seconds.
                int time = 5;
                int index = wheelDialogAttach.wheel1.getCurrentItems();
                switch (index) {
                    case 0:
                        time = 5;
                        break;
                    case 1:
                        time = 10;
                        break;
                    case 2:
                        time = 30;
                        break;
                    case 3:
                        time = 45;
                        break;
                    case 4:
                        time = 60;
                        break;
                    case 5:
                        time = 120;
                        break;
                    case 6:
                        time = 180;
                        break;
                    case 7:
                        time = 300;
                        break;
                    case 8:
                        time = 600;
                        break;
                    case 9:
                        time = 900;
                        break;
                }
                // The label is updated before the control call and is not changed by its result.
                // The byte cast keeps only the low eight bits, so 15 minutes gives 180, which
                // prints as -76.
                mTxtInductionTime.setText(getHmBodyShowTime(time));
                // the device takes the induction time in units of 5 seconds
                int ret = CLib.ClRFDevComCtrl(handle,(byte)0,(byte)0,(byte)2,(byte)(time / 5));
                System.out.println("----set (byte) (time / 5): "+(byte) (time / 5)+", ret: " + ret);
            }
        };
        UIHelper.showDefualtDialog(this, wheelDialogAttach, listener, getString(R.string.rf_induction_settime_set));
    }
    /**
     * Volume keys step the notification and music streams together by one, then sync the bar to
     * the notification level. Returning true consumes the key, while other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION,1);
                mRingHelper.subVolume(AudioManager.STREAM_MUSIC,1);
                mSkRingVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION,1);
                mRingHelper.addVolume(AudioManager.STREAM_MUSIC,1);
                mSkRingVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = " + resultCode);
        if (requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == Activity.RESULT_OK) {
            // Only a non-empty ring name updates the label. The ring record is then fetched again
            // by serial so later previews use the newly stored uri.
            String ringNameStr = data.getStringExtra("ringName");
            if (!TextUtils.isEmpty(ringNameStr)) {
                mTxtRingName.setText(ringNameStr);
                mRingItem = mRingHelper.getRingItemBySn(devSn);
            }

        }
    }

    /**
     * The local-ring entry is listed only when the helper reports system rings, and the default
     * entry is always present.
     */
    private void showSetRingDialog(){
        StripDialog dialog = new StripDialog(this);
        List<RingItem> sysRings = mRingHelper.getSystemRings();
        String[] titles;
        if (sysRings == null || sysRings.size() == 0) {
            titles = new String[]{getString(R.string.magnet_default_ring)};
        } else {
            titles = new String[]{getString(R.string.magnet_local_ring),
                    getString(R.string.magnet_default_ring)};
        }
        dialog.setItems(titles);
        StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {
            @Override
            public void onItemClick(StripDialog dlg, String title, int witch) {
                dlg.dismiss();
                // The title text decides the chooser type: 2 for local rings and 1 for anything
                // else. The current ring name, or "" if it has none, is passed so the chooser can
                // mark it.
                int type = 1;
                if (getString(R.string.magnet_local_ring).equals(title)) {
                    type = 2;
                }
                String s = TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name;
                mRingHelper.gotoRingChooseAct(CommSmartSettingActivity.this, type,
                        s, devSn, REQEUST_CODE_CHOOSE_RING);

            }

        };
        dialog.setOnClickListener(listener);
        dialog.show();
    }

    /**
     * An empty uri means no custom ring is stored, so the system-default label is shown instead of
     * a name.
     */
    private void initRingName(){
        if (TextUtils.isEmpty(mRingItem.uri)) {
            mTxtRingName.setText(getResources().getString(R.string.magnet_system_default));
        } else {
            mTxtRingName.setText(mRingItem.name);
        }

        volM=mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
    }
    /**
     * The bar's range and position follow the notification stream. The listener acts only when a
     * drag ends, not on each progress change.
     */
    private void initRingVolSeekBar(){
        mSkRingVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
        mSkRingVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
        mSkRingVolSet.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress());
                int maxM = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC);
                // Scales notification progress to the music range with integer division. For
                // example, with progress 5, a notification maximum of 7 and a music maximum of 15,
                // 5*15/7 gives 10.
                int value = seekBar.getProgress()*maxM/seekBar.getMax();
                mRingHelper.setVolume(AudioManager.STREAM_MUSIC, value);


                // play a preview, then restore the original music volume
                if (TextUtils.isEmpty(mRingItem.uri)) {
                    mRingHelper
                            .playDefaultRings(mRingHelper.getDefaultRings().get(0).uri, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                                }
                            });
                } else {
                    mRingHelper.playNormalRings(mRingItem.uri, new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mRingHelper.setVolume(AudioManager.STREAM_MUSIC, volM);
                        }

                    });
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });

    }
}
