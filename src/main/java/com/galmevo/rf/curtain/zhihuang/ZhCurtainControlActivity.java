package com.galmevo.rf.curtain.zhihuang;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.CurtainView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

/*
 * 
 *  智皇窗帘的控制、设置界面
 *  
 */


public class ZhCurtainControlActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        CurtainView.OnCurtainChangeListener {

    /**
     * Interval in milliseconds (10 s) handed to mCmdHandler.setRefreshDelayMs in onCreate.
     */
    private static final int DEF_REFRESH_DELAY = 10000;

    /**
     * 当前设备handle与设备百分比发送之间的偏移
     */
    public static final int PERCENT_KEY_OFFSET = 1;

    /**
     * Handle of the device named by the Intent's "handle" extra, taken from the resolved Obj in
     * refreshData; positive keys equal to it mean state commands.
     */
    private int mCurDevHandle;

    /**
     * refreshData assigns this only when a bound Slave is found, so otherwise it keeps its earlier
     * value, which is 0 before any assignment.
     */
    private int mBindDevHandle;

    /**
     * 当前操作对象的智皇Slave-Sub
     */
    private Slave mCurDevSlv;

    /**
     * Stays null until refreshData first finds motor info; refreshCurDev hides the current-device
     * rows while it is null.
     */
    private DevInfo mCurDev;

    /**
     * 绑定对象的智皇Slave-Sub
     */
    private Slave mBindDevSlv;

    /**
     * Reset to null when no bound device is found, and refreshBindDev then hides the bound rows
     * and dividers.
     */
    private DevInfo mBindDev;

    // curtain view----------------------------------------------------------
    private CurtainView mCvCurtain;

    /**
     * Row holding mTvCurtainProgress, made visible only when some motor has index 0.
     */
    private LinearLayout mLlCurtainProgress;

    /**
     * Row holding mTvScreenProgress, made visible only when some motor has index 1.
     */
    private LinearLayout mLlScreenProgress;

    // control view-----------------------------------------------------------

    private RelativeLayout mRlCurDevCtrl;
    private RelativeLayout mRlCurDevSeek;
    private RelativeLayout mRlBindDevCtrl;
    private RelativeLayout mRlBindDevSeek;

    // button
    // close open pause cur
    private ImageButton mBtnCurDevOpen;
    private ImageButton mBtnCurDevClose;
    private ImageButton mBtnCurDevPause;

    // close open pause bind
    private ImageButton mBtnBindDevOpen;
    private ImageButton mBtnBindDevClose;
    private ImageButton mBtnBindPause;

    // show percent value
    private TextView mTvCurtainProgress;
    private TextView mTvScreenProgress;

    // current device textview name~open~close
    private TextView mTvCurDevName;
    private TextView mTvCurDevOpen;
    private TextView mTvCurDevClose;

    // bind device textview name~open~close
    private TextView mTvBindDevName;
    private TextView mTvBindDevOpen;
    private TextView mTvBindDevClose;

    // control seekbar progress
    private SeekBar mCurDevBar;
    private SeekBar mBindDevBar;

    // motor info
    private ZhMotorInfo mCurMotor;
    /**
     * In every handler below, a motor's index field picks the layer it drives: 0 for the curtain
     * and 1 for the screen. Either field may be null.
     */
    private ZhMotorInfo mBindMotor;

    // 0: left-right curtain, 1: up-down curtain
    private int mType = 0;
    /**
     * Starts at -1 while mType is always 0 or 1, so the first refreshUI always applies the curtain
     * type and sends the broadcast.
     */
    private int mLastType = -1;

    /**
     * Every user command goes through onHappened(key, value), and the doFirst and doLast callbacks
     * both hand the pair to doSendCmd unchanged.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doLast(int key, Object obj) {
            doSendCmd(key, obj);
        }

        @Override
        public void doFirst(int key, Object obj) {
            doSendCmd(key, obj);
        }

        @Override
        public void doRefresh() {
            // Redraw only when refreshData reports at least one known device; otherwise the views
            // keep their current state.
            if (refreshData()) {
                refreshUI();
            }
        }
    };

    /**
     * key is the device handle for a state command,
     * or the negated sum of the device handle and PERCENT_KEY_OFFSET for a location command
     */
    private void doSendCmd(int key, Object obj) {
        // A key of 0 sends nothing. With current handle 5 and bound handle 8, key 5 sets the state
        // and key -6 (-(5+1)) sets the location of the current motor, and key -9 sets the location
        // of the bound motor. The offset keeps the location key for handle 0 at -1 rather than 0.
        // Branches are tested in order, so if both handles are equal the current device wins.
        if (key != 0) {
            int ret = -1;
            if (key == mCurDevHandle) {
                // The boxed value is unboxed as a Byte; the click handler passes 0 for open, 1 for
                // close and 3 for pause.
                ret = CLib.ClZhMotorSetState(mCurDevHandle, (Byte) obj);
            } else if (key == mBindDevHandle) {
                ret = CLib.ClZhMotorSetState(mBindDevHandle, (Byte) obj);
            } else if (key == -(mCurDevHandle + PERCENT_KEY_OFFSET)) {
                ret = CLib.ClZhMotorSetLocation(mCurDevHandle, (Byte) obj);
            } else if (key == -(mBindDevHandle + PERCENT_KEY_OFFSET)) {
                ret = CLib.ClZhMotorSetLocation(mBindDevHandle, (Byte) obj);
            }
            // ret stays -1 when the key matched none of the four forms, for example a key built
            // from a handle that refreshData has since replaced.
            Log.Activity.d("control mCurDevHandle:" + mCurDevHandle);
            Log.Activity.d("control mBindDevHandle:" + mBindDevHandle);
            Log.Activity.d("control key:" + key);
            Log.Activity.d("control ret:" + ret);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curtain_control);
        // 隐藏顶部导航条
        setTitleVisibility(false);
        // 设置刷新界面的延时，由mCmdHandler调用refreshData，从而刷新界面
        mCmdHandler.setRefreshDelayMs(DEF_REFRESH_DELAY);
        // 延时发送窗帘拉动命令
        mCmdHandler.setCmdDelayMs(600);
    }

    /**
     * Looks up every view and registers this activity as the listener for both seek bars and the
     * curtain view; the ids given to setSubViewOnClickListener are the ones handled in
     * baseViewOnClickListerCallBack.
     */
    @Override
    protected void initSubView() {
        mCvCurtain = (CurtainView) findViewById(R.id.cv_curtain);
        mLlCurtainProgress = (LinearLayout) findViewById(R.id.ll_curtain_progress);
        mLlScreenProgress = (LinearLayout) findViewById(R.id.ll_window_screen_progress);

        mRlCurDevCtrl = (RelativeLayout) findViewById(R.id.rl_cur_dev_ctrl);
        mRlCurDevSeek = (RelativeLayout) findViewById(R.id.rl_cur_dev_seek);
        mRlBindDevCtrl = (RelativeLayout) findViewById(R.id.rl_bind_dev_ctrl);
        mRlBindDevSeek = (RelativeLayout) findViewById(R.id.rl_bind_dev_seek);

        mBtnCurDevOpen = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_open);
        mBtnCurDevClose = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_close);
        mBtnCurDevPause = (ImageButton) findViewById(R.id.curtain_ctrl_cur_dev_pause);

        mBtnBindDevOpen = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_open);
        mBtnBindDevClose = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_close);
        mBtnBindPause = (ImageButton) findViewById(R.id.curtain_ctrl_bind_dev_pause);

        mTvCurtainProgress = (TextView) findViewById(R.id.tv_curtain_progress);

        mTvCurDevName = (TextView) findViewById(R.id.curtain_cur_dev_name);
        mTvCurDevOpen = (TextView) findViewById(R.id.tv_cur_dev_ctrl_open);
        mTvCurDevClose = (TextView) findViewById(R.id.tv_cur_dev_ctrl_close);

        mTvScreenProgress = (TextView) findViewById(R.id.tv_window_screen_progress);


        mTvBindDevName = (TextView) findViewById(R.id.curtain_ctrl_bind_dev_name);
        mTvBindDevOpen = (TextView) findViewById(R.id.tv_curtain_ctr_bind_dev_open);
        mTvBindDevClose = (TextView) findViewById(R.id.tv_curtain_ctrl_bind_dev_close);

        mCurDevBar = (SeekBar) findViewById(R.id.pb_cur_dev_progress);
        mBindDevBar = (SeekBar) findViewById(R.id.pb_curtain_bind_dev_progress);
        // One listener serves both bars, and the handlers tell them apart by id, treating any bar
        // other than pb_cur_dev_progress as the bound one.
        mCurDevBar.setOnSeekBarChangeListener(this);
        mBindDevBar.setOnSeekBarChangeListener(this);
        mCvCurtain.setOnCurtainChangeListener(this);
        
        setSubViewOnClickListener(mBtnCurDevOpen);
        setSubViewOnClickListener(mBtnCurDevClose);
        setSubViewOnClickListener(mBtnCurDevPause);
        setSubViewOnClickListener(mBtnBindDevOpen);
        setSubViewOnClickListener(mBtnBindDevClose);
        setSubViewOnClickListener(mBtnBindPause);
        setSubViewOnClickListener(mTvCurDevOpen);
        setSubViewOnClickListener(mTvCurDevClose);
        setSubViewOnClickListener(mTvBindDevOpen);
        setSubViewOnClickListener(mTvBindDevClose);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks mCmdHandler for an immediate refresh each time the activity resumes.
        mCmdHandler.doRefreshNow();
    }

    /**
     * Resolves the current device, its motor and a bound partner into fields that refreshUI and
     * the input handlers share.
     */
    private boolean refreshData() {
        // The current device is re-resolved from the "handle" extra on every call; Bundle.getInt
        // yields 0 when the extra is absent.
        Bundle bundle = getIntent().getExtras();
        int handle = bundle.getInt("handle");
        Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
        ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(handle);
        // When no motor info exists, every field keeps its previous value, and the method still
        // returns true if an earlier call had found a device.
        if (null != motor) {
            Log.Activity.d("sn:" + obj.sn);
            Log.Activity.d("motor.index:" + motor.index);
            Log.Activity.d("motor.type:" + motor.type);
            Log.Activity.d("motor.status" + motor.status);
            Log.Activity.d("motor.magic:" + motor.magic);
            Log.Activity.d("motor.percent:" + motor.percent);

            Log.Activity.d("percent:" + motor.percent);

            // set current motor info
            mCurMotor = motor;
            // set current slave-sub
            mCurDevSlv = (Slave) obj;
            // set current devinfo
            mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(mCurDevSlv.handle, ((Slave) obj).dev_info);
            // set current device handle
            mCurDevHandle = obj.handle;
            // set bind device the same magic
            mBindDevSlv = ZhCurtainDevUtils.findBindDev(mCurDevHandle, motor.magic, motor.type);
            // set bind devinfo
            if (null != mBindDevSlv) {
                // The bound Slave comes from findBindDev, given the current handle, magic and
                // type. Its DevInfo, handle and motor info are then built the same way as for the
                // current device, and mBindMotor may still come back null.
                mBindDev = DevInfo.buildRFSlaveVirtualDevInfo(mBindDevSlv.handle, mBindDevSlv.dev_info);
                // set bind device handle
                mBindDevHandle = mBindDev.handle;
                // set bind motor info
                mBindMotor = ZhCurtainDevUtils.getMotorInfo(mBindDevHandle);
            } else {
                // Clearing both makes refreshBindDev hide the bound rows on the next redraw.
                mBindDev = null;
                mBindMotor = null;
            }

            // Any nonzero motor type is treated as up-down (1), and only the current motor's type
            // decides mType.
            if (motor.type == 0) {
                mType = 0;
            } else {
                mType = 1;
            }
        }

        // True when either device is known, which is the condition doRefresh checks before calling
        // refreshUI.
        return (null != mCurDev || null != mBindDev);
    }

    /**
     * The curtain type changes and the broadcast goes out only when mType differs from mLastType,
     * while the button images are reset on every call.
     */
    private void refreshUI() {

        // when type diff from last
        if (mLastType != mType) {

            // change the curtain type
            if (mType == 1) {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.UP_DOWN);
            } else {
                mCvCurtain.setCurtainType(CurtainView.CurtainType.LEFT_RIGHT);
            }

            // set the current type to last one
            mLastType = mType;

            // send the broadcast to record current type
            Intent intent = new Intent("ACTOIN_CHANGE_CURTAIN_TYPE");
            // The new type (0 or 1) is broadcast under the CurrentType extra on each change,
            // including the first draw.
            intent.putExtra("CurrentType", mType);
            sendBroadcast(intent);

        }

        // change button image resourece
        if (mType == 1) {
            mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
            mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_down);
            mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_up);
            mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_down);
        } else {
            mBtnCurDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
            mBtnCurDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
            mBtnBindDevOpen.setImageResource(R.drawable.curtain_ctrl_left_right_open);
            mBtnBindDevClose.setImageResource(R.drawable.curtain_ctrl_left_right_close);
        }

        // update curtain view
        mCvCurtain.setScreenVisible(false);
        // Both layers and both progress rows are hidden first and then re-shown by refreshCurDev
        // and refreshBindDev according to each motor's index, so a layer with no motor left stays
        // hidden.
        mCvCurtain.setCurtainVisible(false);
        mLlCurtainProgress.setVisibility(View.GONE);
        mLlScreenProgress.setVisibility(View.GONE);

        // The bound device is drawn second, so when both motors share an index, its percent
        // overwrites the current device's in mCvCurtain and in the shared progress text.
        refreshCurDev();
        refreshBindDev();
    }

    /**
     * refresh the bind device layout
     */
    private void refreshBindDev() {

        // Only the bound rows and their two dividers are hidden; the curtain view layers are left
        // as refreshUI set them.
        if (mBindDev == null) {
            mRlBindDevCtrl.setVisibility(View.GONE);
            mRlBindDevSeek.setVisibility(View.GONE);
            findViewById(R.id.view__bind_dev_div).setVisibility(View.GONE);
            findViewById(R.id.view_bind_dev_progress_div).setVisibility(View.GONE);
        } else {

            // mBindDev can be set while mBindMotor is null, when getMotorInfo found nothing; the
            // rows and name then show, but no layer, percent or bar is updated.
            if (mBindMotor != null && mBindMotor.index == 0) {
                mCvCurtain.setCurtainVisible(true);
                mLlCurtainProgress.setVisibility(View.VISIBLE);
            }

            if (mBindMotor != null && mBindMotor.index == 1) {
                mCvCurtain.setScreenVisible(true);
                mLlScreenProgress.setVisibility(View.VISIBLE);
            }

            mRlBindDevCtrl.setVisibility(View.VISIBLE);
            mRlBindDevSeek.setVisibility(View.VISIBLE);
            findViewById(R.id.view__bind_dev_div).setVisibility(View.VISIBLE);
            findViewById(R.id.view_bind_dev_progress_div).setVisibility(View.VISIBLE);

            mTvBindDevName.setText(ZhCurtainDevUtils.getShowNameByType(mBindDevSlv).toString());

            if (mBindMotor != null) {
                if (mBindMotor.index == 0) {
                    mCvCurtain.setCurtain(mBindMotor.percent, false);
                    mTvCurtainProgress.setText(mBindMotor.percent + "%");
                }

                if (mBindMotor.index == 1) {
                    mCvCurtain.setScreen(mBindMotor.percent, false);
                    mTvScreenProgress.setText(mBindMotor.percent + "%");
                }

                // The bar follows the motor percent whatever the index, and because this
                // setProgress is not from the user, onProgressChanged ignores it.
                mBindDevBar.setProgress(mBindMotor.percent);
            }
        }

    }

    /**
     * refresh the current control device layout
     */
    private void refreshCurDev() {

        // Mirrors refreshBindDev for the current side, with its own divider views.
        if (mCurDev == null) {
            mRlCurDevCtrl.setVisibility(View.GONE);
            mRlCurDevSeek.setVisibility(View.GONE);
            findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.GONE);
            findViewById(R.id.view_cur_dev_progress_div).setVisibility(View.GONE);
        } else {
            if (mCurMotor != null && mCurMotor.index == 0) {
                mCvCurtain.setCurtainVisible(true);
                mLlCurtainProgress.setVisibility(View.VISIBLE);
            }

            if (mCurMotor != null && mCurMotor.index == 1) {
                mCvCurtain.setScreenVisible(true);
                mLlScreenProgress.setVisibility(View.VISIBLE);
            }

            mRlCurDevCtrl.setVisibility(View.VISIBLE);
            mRlCurDevSeek.setVisibility(View.VISIBLE);
            findViewById(R.id.view_curtain_ctrl_cur_dev_div).setVisibility(View.VISIBLE);
            findViewById(R.id.view_cur_dev_progress_div).setVisibility(View.VISIBLE);

            mTvCurDevName.setText(ZhCurtainDevUtils.getShowNameByType(mCurDevSlv).toString());

            if (mCurMotor != null) {
                if (mCurMotor.index == 0) {
                    mCvCurtain.setCurtain(mCurMotor.percent, false);
                    mTvCurtainProgress.setText(mCurMotor.percent + "%");
                }

                if (mCurMotor.index == 1) {
                    mCvCurtain.setScreen(mCurMotor.percent, false);
                    mTvScreenProgress.setText(mCurMotor.percent + "%");
                }

                mCurDevBar.setProgress(mCurMotor.percent);
            }
        }
    }


    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // Each button animates the layer its motor drives and then queues a state byte keyed by
        // the positive device handle: 0 for open, 1 for close and 3 for pause. Open and close also
        // respond to their text labels, but pause responds only to its button.
        int resid = v.getId();
        if (resid == R.id.curtain_ctrl_cur_dev_open || resid == R.id.tv_cur_dev_ctrl_open) {
            if (mCurMotor != null && mCurMotor.index == 0) {
                mCvCurtain.openCurtain();
            }
            if (mCurMotor != null && mCurMotor.index == 1) {
                mCvCurtain.openScreen();
            }
            // The command is queued even when mCurMotor is null, using whatever value
            // mCurDevHandle holds at that moment.
            mCmdHandler.onHappened(mCurDevHandle, (byte) 0);
        } else if (resid == R.id.curtain_ctrl_cur_dev_close || resid == R.id.tv_cur_dev_ctrl_close) {
            if (mCurMotor != null && mCurMotor.index == 0) {
                mCvCurtain.closeCurtain();
            }
            if (mCurMotor != null && mCurMotor.index == 1) {
                mCvCurtain.closeScreen();
            }
            mCmdHandler.onHappened(mCurDevHandle, (byte) 1);
        } else if (resid == R.id.curtain_ctrl_cur_dev_pause) {
            if (mCurMotor != null && mCurMotor.index == 0) {
                mCvCurtain.pauseCurtain();
            }
            if (mCurMotor != null && mCurMotor.index == 1) {
                mCvCurtain.pauseScreen();
            }
            mCmdHandler.onHappened(mCurDevHandle, (byte) 3);
        } else if (resid == R.id.curtain_ctrl_bind_dev_open || resid == R.id.tv_curtain_ctr_bind_dev_open) {
            if (mBindMotor != null && mBindMotor.index == 0) {
                mCvCurtain.openCurtain();
            }
            if (mBindMotor != null && mBindMotor.index == 1) {
                mCvCurtain.openScreen();
            }
            mCmdHandler.onHappened(mBindDevHandle, (byte) 0);
        } else if (resid == R.id.curtain_ctrl_bind_dev_close || resid == R.id.tv_curtain_ctrl_bind_dev_close) {
            if (mBindMotor != null && mBindMotor.index == 0) {
                mCvCurtain.closeCurtain();
            }
            if (mBindMotor != null && mBindMotor.index == 1) {
                mCvCurtain.closeScreen();
            }
            mCmdHandler.onHappened(mBindDevHandle, (byte) 1);
        } else if (resid == R.id.curtain_ctrl_bind_dev_pause) {
            if (mBindMotor != null && mBindMotor.index == 0) {
                mCvCurtain.pauseCurtain();
            }
            if (mBindMotor != null && mBindMotor.index == 1) {
                mCvCurtain.pauseScreen();
            }
            mCmdHandler.onHappened(mBindDevHandle, (byte) 3);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While dragging, only the percent text follows the thumb; the layer and the command
        // change in onStopTrackingTouch. Calls to setProgress made in code pass fromUser as false
        // and are skipped here.
        if (fromUser) {
            if (seekBar.getId() == R.id.pb_cur_dev_progress) {
                if (mCurMotor != null && mCurMotor.index == 0) {
                    mTvCurtainProgress.setText(progress + "%");
                }
                if (mCurMotor != null && mCurMotor.index == 1) {
                    mTvScreenProgress.setText(progress + "%");
                }
            } else {
                if (mBindMotor != null && mBindMotor.index == 0) {
                    mTvCurtainProgress.setText(progress + "%");
                }
                if (mBindMotor != null && mBindMotor.index == 1) {
                    mTvScreenProgress.setText(progress + "%");
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // no use
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release, the matching layer moves to the bar's value and a location command is
        // queued. Example: with current handle 5 and the bar at 40, key -6 with byte 40 is queued,
        // and doSendCmd turns it into ClZhMotorSetLocation(5, 40).
        int progress = seekBar.getProgress();
        if (seekBar.getId() == R.id.pb_cur_dev_progress) {
            if (mCurMotor != null && mCurMotor.index == 0) {
                mCvCurtain.setCurtain(progress, false);
                mTvCurtainProgress.setText(progress + "%");
            }
            if (mCurMotor != null && mCurMotor.index == 1) {
                mCvCurtain.setScreen(progress, false);
                mTvScreenProgress.setText(progress + "%");
            }
            mCmdHandler.onHappened(-(mCurDevHandle + PERCENT_KEY_OFFSET), (byte) (progress));
        } else {
            if (mBindMotor != null && mBindMotor.index == 0) {
                mCvCurtain.setCurtain(progress, false);
                mTvCurtainProgress.setText(progress + "%");
            }
            if (mBindMotor != null && mBindMotor.index == 1) {
                mCvCurtain.setScreen(progress, false);
                mTvScreenProgress.setText(progress + "%");
            }
            mCmdHandler.onHappened(-(mBindDevHandle + PERCENT_KEY_OFFSET), (byte) (progress));
        }
    }


    @Override
    public void onCurtainChange(int progress) {
        // no use
    }

    @Override
    public void onCurtainStop(int progress) {
        // Runs when the curtain layer of the view stops. It updates the curtain text and syncs
        // every bar whose motor has index 0; no command is queued here.
        mTvCurtainProgress.setText(progress + "%");
        if (mCurMotor != null && mCurMotor.index == 0) {
            mCurDevBar.setProgress(progress);
        }
        if (mBindMotor != null && mBindMotor.index == 0) {
            mBindDevBar.setProgress(progress);
        }
    }

    @Override
    public void onScreenChange(int progress) {
        // no use
    }

    @Override
    public void onScreenStop(int progress) {
        // Screen-layer counterpart of onCurtainStop, syncing the bars whose motor has index 1.
        mTvScreenProgress.setText(progress + "%");
        if (mCurMotor != null && mCurMotor.index == 1) {
            mCurDevBar.setProgress(progress);
        }
        if (mBindMotor != null && mBindMotor.index == 1) {
            mBindDevBar.setProgress(progress);
        }
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);

        // Events 1, 2, 3 and 11 re-read the motor data, hand the event to checkStatus with
        // mCurDev, and then fall through to event 4. Event 4 only asks mCmdHandler for a refresh
        // through doCmdRefresh, and refreshData's result is not checked on this path.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                refreshData();
                checkStatus(event, obj_handle, mCurDev);
                // fall through
            case 4:
                // 刷新一下界面
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }


}
