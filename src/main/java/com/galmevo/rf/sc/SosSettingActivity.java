/*
 * Settings screen for the RF detector reached through the "handle" extra. It lets the user pick
 * whether alarm pushes repeat or fire once, set the repeat period, and choose the alarm ring and
 * its volume. onCreate reads the extras, loads the detector state through initDevInfo and loads
 * the ring item stored for the device serial. Taps update commStat and the views first, then hand
 * the change to cmdHandler.onHappened, which reaches sendCmd and sends CLib.ClRFDevComCtrl. Device
 * events in CallbackHandler call doCmdRefresh, and the handler's doRefresh runs refreshUI, which
 * re-reads commStat and alarm_time from the slave object.
 */
package com.galmevo.rf.sc;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.CommDetectorStat;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.StripDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;
import com.galmevo.common.CommRingHelper;
import com.galmevo.common.RingItem;

import java.util.List;

public class SosSettingActivity extends BaseActivity {

    private int handle;
    private long devSn;
    private CommDetectorStat commStat;
    private CommDetectorAlarmTime alarm_time;
    private DevInfo dev;
    private Bundle Extras;
    /**
     * Request code passed to the ring chooser and matched again in onActivityResult, so only
     * results from that chooser update the ring name.
     */
    private final int REQEUST_CODE_CHOOSE_RING = 9527;

    /**
     * These action bytes serve two roles: they are the cmd ids passed to cmdHandler.onHappened,
     * and they are the action byte sent unchanged to the device in sendCmd.
     */
    private final byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2;
    private final byte ACT_COM_DETECTOR_CTRL_ALARM_TYPE = 3;
    /**
     * Mode byte sent with ACT_COM_DETECTOR_CTRL_ALARM_TYPE: 1 when the alarm is pushed once, 0
     * when it is pushed every period.
     */
    private final byte ALARM_TYPE_ALWAYS = 0;
    private final byte ALARM_TYPE_ONCE = 1;


    private Obj obj;

    private SeekBar ringVolSet;

    private CommRingHelper mRingHelper = null;
    private RingItem mRingItem = null;

    private RelativeLayout mRlAlarmPush = null;
    private RelativeLayout mRlAlarmPushAlways = null;
    private RelativeLayout mRlAlarmPushOnce = null;
    private RelativeLayout mRlAlarmPushPeriod = null;
    private RelativeLayout mRlMagnetRingSet = null;

    private View mRlAlarmPushAlwaysLine = null;
    private View mRlAlarmPushOnceLine = null;

    private ImageView mIvAlarmPushRight = null;
    private ImageView mIvAlarmPushAlwaysRight = null;
    private ImageView mIvAlarmPushOnceRight = null;
    private ImageView mIvAlarmPushPeriodRight = null;
    private ImageView mIvAlarmVolRight = null;

    private TextView mTvAlarmPeriod = null;
    private TextView mTvAlarmPushDesp = null;
    private TextView ringName;
    private LinearLayout mLlSosSet = null;
    private int devType = 0;

    /**
     * Funnels UI changes to the device: doFirst and doLast both send the same command through
     * sendCmd, and doRefresh redraws from freshly read state; the delays it uses are set in
     * onCreate.
     */
    private CommCmdHandler cmdHandler = new CommCmdHandler() {

        @Override
        public void doRefresh() {
            refreshUI();
        }

        @Override
        public void doLast(int cmd, Object obj) {
            sendCmd(cmd, obj);
        }

        @Override
        public void doFirst(int cmd, Object obj) {
            sendCmd(cmd, obj);
        }
    };

    /**
     * Maps a handler cmd id and its payload to one device control call; unknown ids do nothing.
     * The return codes are only logged.
     */
    private void sendCmd(int cmd, Object obj) {
        Log.Activity.d("obj = "+obj);
        switch (cmd) {
            case ACT_COM_DETECTOR_CTRL_REPORT_FREQ :
                // The payload is the Integer seconds passed from the period dialog.
                int sec = (Integer)obj;
                // The period is sent as seconds divided by five, truncated and narrowed to a byte:
                // 30 becomes 6, 12 becomes 2, 60 becomes 12.
                byte second = (byte) (sec /5);
                int ret = CLib.ClRFDevComCtrl (handle, (byte)0, (byte)0, ACT_COM_DETECTOR_CTRL_REPORT_FREQ,second);
                Log.Activity.d("DEBUG sec = "+sec+", ret = "+ret);
                break;
            case ACT_COM_DETECTOR_CTRL_ALARM_TYPE :
                // The payload is commStat.is_alarm_once after the tap has already flipped it, so
                // true sends ALARM_TYPE_ONCE (1) and false sends ALARM_TYPE_ALWAYS (0).
                boolean isOnce = (Boolean) obj;
                int i = isOnce ? ALARM_TYPE_ONCE : ALARM_TYPE_ALWAYS;
                int res = CLib.ClRFDevComCtrl (handle, (byte)0, (byte)0, ACT_COM_DETECTOR_CTRL_ALARM_TYPE, (byte)i);
                Log.Activity.d("DEBUG isOnce = "+isOnce+", res = "+res);
                break;
            default:break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The extras must be read before initDevInfo, because the slave lookup uses the handle.
        getExtraData();
        initDevInfo();
        setContentView(R.layout.page_sos_set_activity);
        setTitleVisibility(false);
        mRingHelper = CommRingHelper.getHelper(this);
        // The ring item is stored per device serial; its uri and name decide what the ring row
        // shows and what the volume preview plays.
        mRingItem = mRingHelper.getRingItemBySn(devSn);
        // initRingName writes to ringName, so it relies on initSubView having bound that view by
        // this point.
        initRingName();
        // The refresh delay is 10000 ms and the command delay is 1000 ms.
        cmdHandler.setRefreshDelayMs(10000);
        cmdHandler.setCmdDelayMs(1000);
    }

    /**
     * 初始化铃声名称.
     */
    private void initRingName() {
        // An empty uri means no ring was chosen, so the label shows the system default name
        // instead of the item name.
        if (TextUtils.isEmpty(mRingItem.uri)) {
            ringName.setText(getResources().getString(R.string.magnet_system_default));
        } else {
            ringName.setText(mRingItem.name);
        }
        // Saves the current music-stream volume so the volume preview can put it back when
        // playback completes.
        volM = mRingHelper.getVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 初始化音量拖动条.
     */
    private void initRingVolSet() {
        // The seek bar range and position follow the notification stream; the music stream is
        // scaled from it when the user lets go.
        ringVolSet.setMax(mRingHelper.getMaxVolume(AudioManager.STREAM_NOTIFICATION));
        ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
        ringVolSet
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Applies the change only when the drag ends. The notification stream gets
                        // the raw progress, and the music stream gets that progress scaled to its
                        // own maximum. Example: progress 4 on a bar of max 7 with a music max of
                        // 15 gives 4*15/7 = 8, using integer division.
                        mRingHelper.setVolume(AudioManager.STREAM_NOTIFICATION, seekBar.getProgress());
                        int maxM = mRingHelper.getMaxVolume(AudioManager.STREAM_MUSIC);
                        int value = seekBar.getProgress() * maxM / seekBar.getMax();
                        mRingHelper.setVolume(AudioManager.STREAM_MUSIC, value);
                        // Plays a preview of the default ring when no uri is stored, otherwise the
                        // chosen uri. On completion the music volume is reset to volM, the value
                        // saved when the screen was set up.
                        if (TextUtils.isEmpty(mRingItem.uri)) {
                            mRingHelper.playDefaultRings(mRingHelper.getDefaultUri(), new MediaPlayer.OnCompletionListener() {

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
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                    }
                });
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Tells the shared history helper that the history page was left, when that helper exists.
        if (null!=SensorTab.sharedHistoryQueryHelper) {
            SensorTab.sharedHistoryQueryHelper.setLeaveHistoryPage(true);
        }
        // Both run on every resume, so device state and volumes changed elsewhere are shown again
        // when the user returns.
        refreshUI();
        initRingVolSet();
    }

    @Override
    protected void onPause() {

        super.onPause();
        // Releases the preview player when the screen leaves the foreground, so a ring preview
        // does not keep playing.
        mRingHelper.releaseMediaPlay();
    }

    /**
     * 获取上个Activity传递的数据.
     */
    private void getExtraData() {

        // Without extras, handle, devSn and devType keep their default of 0.
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
            devSn = Extras.getLong("sn");
            devType  = Extras.getInt("devType");
        }
    }

    /**
     * 根据上个Activity传递的handle来获取从设备的信息.
     *
     * @return true 表示获取成功 ，false 表示获取失败.
     */
    private boolean initDevInfo() {
        // Looks up the slave by handle; the flag isPhoneUser comes from BaseActivity.
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (obj != null && obj.dev_info != null) {
            dev = obj.dev_info;
            Slave s = (Slave) obj;
            // commStat and alarm_time are taken from the detector's private data only for this
            // device type, one of the listed ext_type values, and non-null private data.
            if (s.dev_type == 30
                    && (s.ext_type == 54 ||
                            s.ext_type == 56 ||
                            s.ext_type == 50 ||
                            s.ext_type == 51 ||
                            s.ext_type == 57) &&
                    s.rfdev.dev_priv_data != null) {
                commStat = ((CommDetector) s.rfdev.dev_priv_data).stat;
                alarm_time = ((CommDetector)s.rfdev.dev_priv_data).alarm_time;
            }
        } else {
            commStat = null;
        }

        // The result is true only when commStat is set; refreshUI draws nothing without it.
        return commStat != null ? true : false;
    }
    /**
     * 刷新UI.
     *
     */
    private void refreshUI()  {
        if(initDevInfo()) {
            Log.Activity.d("DEBUG commStat.is_alarm_once =="+commStat.is_alarm_once);
            // Once mode marks the once row, shows the short once text and hides the period row.
            // Always mode marks the always row and shows the period row, since the period applies
            // only to repeated pushes.
            if (commStat.is_alarm_once) {
                mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_once_short));
                mIvAlarmPushOnceRight.setVisibility(View.VISIBLE);
                mIvAlarmPushAlwaysRight.setVisibility(View.INVISIBLE);
                mRlAlarmPushPeriod.setVisibility(View.GONE);
            } else {
                mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_always_short));
                mIvAlarmPushOnceRight.setVisibility(View.INVISIBLE);
                mIvAlarmPushAlwaysRight.setVisibility(View.VISIBLE);
                mRlAlarmPushPeriod.setVisibility(View.VISIBLE);
            }
            // The third entry of alarm_time.time holds the period in seconds. Values outside
            // 10..60 are shown as 10: 0 shows 10, 75 shows 10, and 45 stays 45.
            if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
                int time = alarm_time.time[2];
                if (time < 10 || time > 60) {
                    time = 10;
                }
                mTvAlarmPeriod.setText(new StringBuilder().append(time)
                        .append(getString(R.string.ele_units_second)).toString());
            }
        }
    }

    @Override
    protected void initSubView() {

        super.initSubView();
        mRlAlarmPush = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push);
        mRlAlarmPushAlways = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_always);
        mRlAlarmPushOnce = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_once);
        mRlAlarmPushPeriod = (RelativeLayout) subFindViewById(R.id.rl_sos_alarm_push_period);
        mRlMagnetRingSet = (RelativeLayout) subFindViewById(R.id.magnet_ring_set);

        mRlAlarmPushAlwaysLine = subFindViewById(R.id.rl_sos_alarm_push_always_line);
        mRlAlarmPushOnceLine = subFindViewById(R.id.rl_sos_alarm_push_once_line);

        mIvAlarmPushRight = (ImageView) subFindViewById(R.id.sos_alarm_push_right);
        // The arrow icons are tinted gray; the push arrow is tinted again in the click handler
        // each time its image changes.
        mIvAlarmPushRight.setColorFilter(getResources().getColor(R.color.gray));
        mIvAlarmPushAlwaysRight = (ImageView) subFindViewById(R.id.sos_alarm_push_always_right);
        mIvAlarmPushOnceRight = (ImageView) subFindViewById(R.id.sos_alarm_push_once_right);

        mIvAlarmPushPeriodRight = (ImageView) subFindViewById(R.id.sos_alarm_push_period_right);
        mIvAlarmPushPeriodRight.setColorFilter(getResources().getColor(R.color.gray));
        mIvAlarmVolRight = (ImageView) subFindViewById(R.id.magnet_set_ring_right);
        mIvAlarmVolRight.setColorFilter(getResources().getColor(R.color.gray));

        mTvAlarmPeriod = (TextView) subFindViewById(R.id.sos_alarm_push_period_time);
        mTvAlarmPushDesp = (TextView) subFindViewById(R.id.sos_alarm_push_desp);
        ringVolSet = (SeekBar) subFindViewById(R.id.magnet_ring_set_vol);
        ringName = (TextView) subFindViewById(R.id.magnet_ring_name);

        mLlSosSet = (LinearLayout) subFindViewById(R.id.ll_sos_set);
        // The SOS settings block is visible only when the passed devType is 21.
        if (devType == 21) {
            mLlSosSet.setVisibility(View.VISIBLE);
        } else {
            mLlSosSet.setVisibility(View.GONE);
        }
        // Each row routes taps to baseViewOnClickListerCallBack.
        setSubViewOnClickListener(mRlAlarmPush);
        setSubViewOnClickListener(mRlAlarmPushAlways);
        setSubViewOnClickListener(mRlAlarmPushOnce);
        setSubViewOnClickListener(mRlAlarmPushPeriod);
        setSubViewOnClickListener(mRlMagnetRingSet);

        // The always/once choices start collapsed under the alarm push row.
        setAlarmPushUiVisi(View.GONE);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        final int viewId = view.getId();
        if (viewId == R.id.rl_sos_alarm_push) {
            // Expansion state is read from the always row's divider visibility. A right arrow
            // marks the collapsed state and a down arrow marks the expanded state.
            if (mRlAlarmPushAlwaysLine.getVisibility() == View.VISIBLE) {
                setAlarmPushUiVisi(View.GONE);
                mIvAlarmPushRight.setImageResource(R.drawable.com_right_arrow);
            } else {
                setAlarmPushUiVisi(View.VISIBLE);
                mIvAlarmPushRight.setImageResource(R.drawable.com_down_arrow);
            }
            // Setting a new image resource needs the gray tint applied again.
            mIvAlarmPushRight.setColorFilter(getResources().getColor(R.color.gray));
        } else if (viewId == R.id.rl_sos_alarm_push_always) {
            // Acts only when the mode really changes. It flips commStat locally, updates the
            // marks, the description and the period row, collapses the choices, then queues the
            // command. Tapping the already selected mode sends nothing.
            if (commStat != null && commStat.is_alarm_once) {
                commStat.is_alarm_once = false;
                mIvAlarmPushOnceRight.setVisibility(View.INVISIBLE);
                mIvAlarmPushAlwaysRight.setVisibility(View.VISIBLE);
                mRlAlarmPushPeriod.setVisibility(View.VISIBLE);
                mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_always_short));
                setAlarmPushUiVisi(View.GONE);
                cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE,commStat.is_alarm_once);
            }
        } else if (viewId == R.id.rl_sos_alarm_push_once) {
            if (commStat != null && !commStat.is_alarm_once) {
                commStat.is_alarm_once = true;
                mIvAlarmPushOnceRight.setVisibility(View.VISIBLE);
                mIvAlarmPushAlwaysRight.setVisibility(View.INVISIBLE);
                mRlAlarmPushPeriod.setVisibility(View.GONE);
                mTvAlarmPushDesp.setText(getString(R.string.sos_alarm_push_once_short));
                setAlarmPushUiVisi(View.GONE);
                cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_ALARM_TYPE,commStat.is_alarm_once);
            }
        } else if (viewId == R.id.rl_sos_alarm_push_period) {

            // Starts at 1 so a missing time array falls to the same default of 10 after the clamp
            // below, matching refreshUI.
            int time = 1;
            if (alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3) {
                time = alarm_time.time[2];
            }
            if (time < 10 || time > 60) {
                time =10;
            }
            // The dialog opens on the current clamped period. A chosen value is queued as a
            // command and shown at once, without waiting for the device to report it.
            UIHelper.showSosAlertTimerSelectDialog(this, time, new UIHelper.OnTimeSelectedListener() {
                @Override
                public void onTimeSelected(int sec) {
                    cmdHandler.onHappened(ACT_COM_DETECTOR_CTRL_REPORT_FREQ, sec);
                    mTvAlarmPeriod.setText(new StringBuilder().append(sec)
                            .append(getString(R.string.ele_units_second)).toString());
                }
            });
        } else if (viewId == R.id.magnet_ring_set) {
            showSetRingDialog();
        }
    }

    private void setAlarmPushUiVisi(int state) {
        mRlAlarmPushAlwaysLine.setVisibility(state);
        mRlAlarmPushOnceLine.setVisibility(state);

        mRlAlarmPushAlways.setVisibility(state);
        mRlAlarmPushOnce.setVisibility(state);
    }

    /**
     * 显示选择铃声对话框, 无系统铃声时只显示默认铃声.
     */
    private void showSetRingDialog() {
        StripDialog dialog = new StripDialog(this);
        List<RingItem> sysRings = mRingHelper.getSystemRings();
        String[] titles = null;
        // With no system rings, only the default-ring entry is offered.
        if (sysRings == null || sysRings.size() == 0) {
            titles = new String[] {getString(R.string.magnet_default_ring)};
        } else {
            titles = new String[] {getString(R.string.magnet_local_ring),
                    getString(R.string.magnet_default_ring)};
        }
        dialog.setItems(titles);
        StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dialog, String item, int witch) {
                dialog.dismiss();
                // 根据不同按钮进入不同铃声选择页
                // 1.默认铃声；2.本地铃声
                int type = 1;
                // The tapped entry is matched by its text. Only the local-ring entry selects type
                // 2; every other entry selects type 1.
                if (getString(R.string.magnet_local_ring).equals(item)) {
                    type = 2;
                } else {
                    type = 1;
                }
                // Passes the current ring name, or an empty string when none is stored, to the
                // chooser.
                String s = TextUtils.isEmpty(mRingItem.name) ? "" : mRingItem.name;
                // The result comes back through onActivityResult with REQEUST_CODE_CHOOSE_RING.
                mRingHelper.gotoRingChooseAct(SosSettingActivity.this, type, s, devSn,
                        REQEUST_CODE_CHOOSE_RING);
            }
        };
        dialog.setOnClickListener(listener);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here and move both the notification and music streams one step,
        // then sync the seek bar to the notification volume. All other keys go to the base class.
        boolean processed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                mRingHelper.addVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.addVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                mRingHelper.subVolume(AudioManager.STREAM_NOTIFICATION, 1);
                mRingHelper.subVolume(AudioManager.STREAM_MUSIC, 1);
                ringVolSet.setProgress(mRingHelper.getVolume(AudioManager.STREAM_NOTIFICATION));
                break;
            default:
                processed = super.onKeyDown(keyCode, event);
                break;
        }
        return processed;
    }

    /**
     * Music-stream volume saved in initRingName and restored after every ring preview.
     */
    private int volM;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.Activity.d("recv chose rings requestCode = " + requestCode + ",resultCode = "
                + resultCode);
        // Only a successful result from the ring chooser is used. An empty ring name leaves the
        // label and ring item unchanged.
        if (requestCode == REQEUST_CODE_CHOOSE_RING && resultCode == RESULT_OK) {

            String ringNameStr = data.getStringExtra("ringName");
            if (!TextUtils.isEmpty(ringNameStr)) {
                ringName.setText(ringNameStr);
                // The ring item is re-read by serial, so later previews and chooser launches use
                // the new selection.
                mRingItem = mRingHelper.getRingItemBySn(devSn);
            }
        }
    }

    @Override
    protected void CallbackHandler(int event, int lParam, int rParam) {
        // The base class handles the event first.
        super.CallbackHandler(event, lParam, rParam);

        // For event codes 1, 2, 3, 4 and 11, the screen asks cmdHandler to refresh and passes the
        // event to checkStatus with the cached DevInfo. Other codes are ignored here.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                cmdHandler.doCmdRefresh();
                checkStatus(event, lParam, dev);
                break;
            default:
                break;
        }
    }
}
