/*
 * Lets the user pick another curtain motor to bind to the current one, then sends the bind to both
 * motors. The "handle" extra identifies the current slave. refreshData runs on every resume and on
 * certain device callbacks; it rebuilds mBindableDev from ZhCurtainDevUtils and reloads the
 * existing binding into mBindSlave. BindDevAdapter shows that shared list, marks the row matching
 * mBindSlave, and lets rows toggle the selection or send a test move. The complete button compares
 * the choice with the existing binding and, if it differs, issues two CLib.ClZhMotorBind calls,
 * finishing with RESULT_OK only when both return 0.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.ZhMotorInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 窗帘电机绑定设备页面
 */
public class ZhCurtainBindDevActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private int mHandle;
    private ListView mLvDevs;
    private BindDevAdapter mAdapter;
    /**
     * Backing list shared with BindDevAdapter; refreshData clears and refills this same instance,
     * so notifyDataSetChanged shows the new contents.
     */
    private List<Slave> mBindableDev = new ArrayList<Slave>();
    /* 当前选择的绑定设备 */
    private Slave mBindSlave;
    private DevInfo mCurDev;
    private Slave mCurSlave;
    /**
     * Row last toggled through doSelect; it is -1 until the first tap, so the first tap always
     * selects.
     */
    private int mLastIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtras();
        setContentView(R.layout.activity_curtain_bind_dev);
    }

    private void getExtras() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mHandle = extras.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.curtain_page_bind_dev);
        mLvDevs = (ListView) findViewById(R.id.lv_curtain_bind_dev);
        mLvDevs.setOnItemClickListener(this);
    }

    private void addTittleBtn() {
        // Existing title buttons are removed first so repeated refreshes do not add a second
        // complete button.
        cleranTitleButton();
        addTitleButton(getString(R.string.common_complete),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mBindSlave == null) {
                            AlertToast.showShortAlert(
                                    ZhCurtainBindDevActivity.this,
                                    getString(R.string.curtain_sel_bind_dev_tip));
                        } else {
                            ZhMotorInfo curDev = ZhCurtainDevUtils
                                    .getMotorInfo(mCurSlave.handle);
                            Slave mOldBindSlave = ZhCurtainDevUtils
                                    .findBindDev(mCurSlave.handle, curDev.magic,
                                            curDev.type);
                            // Picking the motor that is already bound is rejected with a
                            // three-second tip, and no bind is sent.
                            if (mOldBindSlave != null
                                    && mOldBindSlave.handle == mBindSlave.handle) {
                                // 重复绑定同一个电机
                                AlertToast.showCenterTips(
                                        ZhCurtainBindDevActivity.this,
                                        getString(R.string.curtain_bind_dev_repeat),
                                        3000);
                            } else {
                                // 发送绑定指令
                                byte type = curDev.type;
                                // Both bind calls use the same magic number, derived from the
                                // current slave's serial number.
                                int magic = ZhCurtainDevUtils
                                        .getMagicNumber(mCurSlave.sn);
                                /* 选择的设备绑定当前设备 */
                                byte bindType = 0 == curDev.index ? (byte) 1
                                        : (byte) 0;
                                int ret = CLib.ClZhMotorBind(
                                        mBindSlave.handle, magic, bindType,
                                        type);
                                /* 当前设备绑定选择的设备 */
                                int retBind = CLib.ClZhMotorBind(
                                        mCurSlave.handle, magic, curDev.index,
                                        type);
                                // Both results must be 0; if either is not, the page stays open
                                // and shows a failure alert.
                                if (ret == 0 && retBind == 0) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    AlertToast
                                            .showAlert(
                                                    ZhCurtainBindDevActivity.this,
                                                    getString(R.string.common_fail));
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any centered tip still showing, such as the no-device or repeat-binding tips.
        AlertToast.cancelTips();
    }

    private void refreshData() {
        // Cleared first so that a missing object or an empty result leaves the list empty rather
        // than stale.
        mBindableDev.clear();
        Obj curObj = UserManager.getObjByHandle(mHandle, isPhoneUser);
        if (curObj == null) {
            showNoDevTips();
        } else {
            // The object for this handle is cast to Slave; its handle, not mHandle, is used for
            // all motor queries.
            mCurSlave = (Slave) curObj;
            mCurDev = DevInfo.buildRFSlaveVirtualDevInfo(mHandle,
                    curObj.dev_info);
            // 获取当前设备支持绑定的设备
            ZhMotorInfo motor = ZhCurtainDevUtils
                    .getMotorInfo(mCurSlave.handle);
            List<Slave> bindableDev = ZhCurtainDevUtils.findAllBindableDev(
                    mCurSlave.handle, motor.type);
            // 已经绑定的设备
            mBindSlave = ZhCurtainDevUtils.findBindDev(mCurSlave.handle,
                    motor.magic, motor.type);
            mBindableDev.addAll(bindableDev);
            // With nothing to bind, the list is hidden and the complete button is removed, so no
            // bind can be sent.
            if (mBindableDev.isEmpty()) {
                showNoDevTips();
                cleranTitleButton();
            } else {
                mLvDevs.setVisibility(View.VISIBLE);
                addTittleBtn();
                // The adapter is created once; later refreshes only notify it because it already
                // holds mBindableDev.
                if (mAdapter == null) {
                    mAdapter = new BindDevAdapter(this, mBindableDev);
                    mLvDevs.setAdapter(mAdapter);
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Selects the tapped row without the toggle logic of doSelect and without redrawing the
        // checkmarks.
        mBindSlave = mBindableDev.get(position);
    }

    private class BindDevAdapter extends ArrayAdapter<Slave> {

        private Context mContext;

        public BindDevAdapter(Context context, List<Slave> objects) {
            super(context, R.layout.layout_curtain_bind_dev_item, objects);
            mContext = context;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder item;
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_curtain_bind_dev_item, parent, false);
                item = new ViewHolder();
                item.mTvName = (TextView) convertView
                        .findViewById(R.id.tv_curtain_bind_dev_name);
                item.mTvTry = (TextView) convertView
                        .findViewById(R.id.tv_curtain_bind_dev_try);
                item.mTvNoType = (TextView) convertView
                        .findViewById(R.id.tv_curtain_bind_no_select_type);
                item.mIvFlag = (ImageView) convertView
                        .findViewById(R.id.iv_curtain_bind_selected_flag);
                item.mBar = convertView
                        .findViewById(R.id.rl_curtain_bind_item_container);
                convertView.setTag(item);
            } else {
                item = (ViewHolder) convertView.getTag();
            }
            final Slave slave = getItem(position);
            ZhMotorInfo motor = ZhCurtainDevUtils.getMotorInfo(slave.handle);
            item.mTvName.setText(ZhCurtainDevUtils.getShowNameByType(slave));
            // Rows are compared by handle rather than by object, so the checkmark follows the
            // device across refreshes.
            if (null != mBindSlave && slave.handle == mBindSlave.handle) {
                item.mIvFlag.setImageResource(R.drawable.img_group_dev_select);
            } else {
                item.mIvFlag
                        .setImageResource(R.drawable.img_group_dev_unselect);
            }
            // 未设置类型的电机显示提示
            if (motor.type != 0
                    && motor.type != 1) {
                item.mTvNoType.setVisibility(View.VISIBLE);
            } else {
                item.mTvNoType.setVisibility(View.GONE);
            }
            item.mTvTry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.Activity.d("点击试一试  position:" + position);
                    ZhMotorInfo motor = ZhCurtainDevUtils
                            .getMotorInfo(slave.handle);
                    if (null != motor) {
                        // The motor state is read at tap time: a nonzero percent sends state 1,
                        // and a percent of 0 sends state 0.
                        if (0 != motor.percent) {
                            CLib.ClZhMotorSetState(slave.handle,
                                    (byte) 1);
                        } else {
                            CLib.ClZhMotorSetState(slave.handle,
                                    (byte) 0);
                        }
                    }
                }
            });
            item.mBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(position);
                }
            });
            return convertView;
        }

        private void doSelect(int position) {
            // Tapping the selected row again clears the choice. For example, a tap on row 2
            // selects it, a second tap clears it, and a third selects it again because mBindSlave
            // is then null.
            if (null != mBindSlave && mLastIndex == position) {
                mBindSlave = null;
            } else {
                mBindSlave = mBindableDev.get(position);
            }
            mLastIndex = position;
            // Redraws all rows so the old checkmark disappears and the new one shows.
            mAdapter.notifyDataSetChanged();
        }

        private class ViewHolder {
            public TextView mTvName;
            public TextView mTvTry;
            public TextView mTvNoType;
            public ImageView mIvFlag;
            public View mBar;
        }
    }

    private void showNoDevTips() {
        mLvDevs.setVisibility(View.GONE);
        AlertToast.showCenterTips(this,
                getString(R.string.curtain_no_bindable_dev_tip));
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d("curtain event:" + event);
        // Event codes 1, 2, 3 and 11 rebuild the list and then pass the current device to
        // checkStatus; other events are ignored here.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 11:
                refreshData();
                checkStatus(event, obj_handle, mCurDev);
                break;
            default:
                break;
        }
    }

}
