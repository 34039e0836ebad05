/*
 * Displays and controls a switch device with up to three channels, found through the integer
 * "handle" passed in the launching intent. refreshData looks up the Slave, takes its RFSwitchStat
 * and copies each channel's on/off state into path1..path3. refreshUI then draws those flags onto
 * the channel buttons, circle images, center text and slide control. Taps and slides update the
 * flags locally, send a control command and pause device-driven refreshes for ten seconds through
 * mRefreshUiRunner. When not paused, a type 4 callback re-reads the status and redraws.
 */
package com.galmevo.rf.sfswitch;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFSwitchStat;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.magnetic.AnimSwitchView;

import java.util.ArrayList;
import java.util.List;

public class SFSwitchCtrlPanelActivity extends BaseActivity {

    private TextView tvSwitch1;
    private TextView tvSwitch2;
    private TextView tvSwitch3;

    private ImageView imgvCenter;
    private ImageView imgvCircle1;
    private ImageView imgvCircle2;
    private ImageView imgvCircle3;
    private TextView txtvCenter;

    private View viewContenerSwitch1;
    private View viewContenerSwitch2;
    private View viewContenerSwitch3;

    private AnimSwitchView asvSwitch;

    /**
     * Length of the pause in milliseconds after a command before device status may overwrite the
     * screen again: 10*1000 = 10000 ms.
     */
    private static final int SF_REFRESH_EFECT_TIME = 10*1000;
    /**
     * Packed ARGB color with alpha 0x40 and zero RGB. It is used as a color filter to dim images
     * on API levels below 11, where setAlpha(float) is not used.
     */
    private static final int SF_VIEW_ALPHA = 0x40000000;
    private static final float SF_VIEW_FLOAT_ALPHA = 0.4f;
    private static final float SF_VIEW_FLOAT_NO_ALPHA = 1f;

    private int handle;
    private DevInfo dev;
    private Slave slave;
    private RFSwitchStat rfSwitchStat;

    /**
     * Diameter of the center circle in dp, converted once to pixels in getExtraData. For example,
     * at density 2.0 it becomes 600 px.
     */
    private int mDefCenterCircleSize = 300;
    /**
     * Center-circle scale factors picked by group_num in initSubView as the code stands: 1 uses
     * mTwoPathScale (0.848), 2 uses mOnePathScale (1.0) and anything else uses mThreePathScale
     * (0.732). For example, at 600 px and three groups the circle is (int)(600*0.732) = 439 px.
     */
    private float mThreePathScale = 0.732f;
    private float mTwoPathScale = 0.848f;
    private float mOnePathScale = 1.0f;
    private int mStrokeSize = 1;
    private int main_color = 0xFF28AAE4;

    /**
     * Local copy of each channel's state. Clicks change these flags before the device confirms, so
     * they can briefly differ from rfSwitchStat.
     */
    private boolean path1;
    private boolean path2;
    private boolean path3;

    /**
     * When false, type 4 callbacks leave path1..path3 as they are. clickSendCmdEvent clears it,
     * and mRefreshUiRunner or onResume sets it again.
     */
    private boolean mRefreshSign;
    private SoundUtls soundUtls;

    /**
     * Center text sizes in dip. The smaller size is used only for the English all-on or all-off
     * label on a multi-channel switch.
     */
    private int normalTxtSize = 48;
    private int allCtrlEnTxtSize = 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        soundUtls = new SoundUtls();
        soundUtls.initNormalSoundPool(this);
        soundUtls.setSoundAndViabrate(true, false);
        // Must run before refreshData, because the handle used for the lookup is read here.
        getExtraData();

        // rfSwitchStat is used without null checks across the screen, so without a status the
        // activity shows an offline toast and closes before setting its layout.
        if(!refreshData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        setContentView(R.layout.activity_rf_sf_switch_panel);
        // 标题
        if (null != slave) {
            setTitle(slave.getObjName());
        } else {
            setTitle(getString(R.string.rf_dhx_page_title));
        }

        // 更多菜单
        initMoreMenu();
    }

    /**
     * <p>getExtraData</p>
     * 获取获取Extra数据
     */
    private void getExtraData() {
        handle = getIntent().getIntExtra("handle", 0);
        // Converts the dp defaults to pixels in place. This is correct only because getExtraData
        // runs once per activity.
        mDefCenterCircleSize = Math.round(mDefCenterCircleSize * getResources().getDisplayMetrics().density);
        mStrokeSize = Math.round(mStrokeSize * getResources().getDisplayMetrics().density);
    }

    /**
     * Returns true only when a switch status is available. For a single switch, channel 0's state
     * is copied into the other two flags, so the all-on/all-off branches of refreshCenterText
     * apply. For example, channel 0 on gives path1 = path2 = path3 = true.
     */
    private boolean refreshData() {
        slave = (Slave) UserManager.getObjByHandle(handle, isPhoneUser);

        if (null != slave) {
            dev = slave.dev_info;
            // dev_priv_data is cast to RFSwitchStat only when rfdev exists and its dev_type equals
            // 4. Otherwise rfSwitchStat keeps its previous value.
            if(null != slave.rfdev && slave.rfdev.dev_type == 4) {
                rfSwitchStat = (RFSwitchStat) slave.rfdev.dev_priv_data;
            }
        }
        if (null != rfSwitchStat) {
            path1 = rfSwitchStat.getSwitchStat(0);
            path2 = rfSwitchStat.getSwitchStat(1);
            path3 = rfSwitchStat.getSwitchStat(2);

            if(rfSwitchStat.isSingleSwitch()) {
                path2 = path1;
                path3 = path1;
            }
        }

        return null != rfSwitchStat;
    }

    /**
     * Binds the views, styles the three channel buttons and wires the slide control. It then hides
     * channel containers and sizes the center circle according to group_num.
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        viewContenerSwitch1 = this.findViewById(R.id.rel_sf_content1);
        viewContenerSwitch2 = this.findViewById(R.id.rel_sf_content2);
        viewContenerSwitch3 = this.findViewById(R.id.rel_sf_content3);

        tvSwitch1 = (TextView)findViewById(R.id.txtv_sf_switch1);
        tvSwitch2 = (TextView)findViewById(R.id.txtv_sf_switch2);
        tvSwitch3 = (TextView)findViewById(R.id.txtv_sf_switch3);

        imgvCircle1 = (ImageView) findViewById(R.id.imgv_switch_circle1);
        imgvCircle2 = (ImageView) findViewById(R.id.imgv_switch_circle2);
        imgvCircle3 = (ImageView) findViewById(R.id.imgv_switch_circle3);

        imgvCenter = (ImageView) findViewById(R.id.imgv_switch_center);
        txtvCenter = (TextView) findViewById(R.id.txtv_switch_center);

        asvSwitch = (AnimSwitchView) findViewById(R.id.asv_sf_switch);

        setSwitchSelector(tvSwitch1);
        setSwitchSelector(tvSwitch2);
        setSwitchSelector(tvSwitch3);

        setSubViewOnClickListener(tvSwitch1);
        setSubViewOnClickListener(tvSwitch2);
        setSubViewOnClickListener(tvSwitch3);

        asvSwitch.setmLeftIc(getResources().getDrawable(R.drawable.rf_sf_switch_off));
        asvSwitch.setmRightIc(getResources().getDrawable(R.drawable.rf_sf_switch_on));
        asvSwitch.setmCenterDesc(getString(R.string.rf_dhx_switch_slide_on),
                getString(R.string.rf_dhx_switch_slide_off));
        asvSwitch.setSwitchStatusChangeListener(new AnimSwitchView.SwitchStatusChange() {
            @Override
            public void onSwitchStatusChangeListener(AnimSwitchView asv, boolean isStopRight) {
                // A completed slide sets every channel to the slide's end side and sends one
                // all-channel command. It then starts the refresh pause and redraws from the local
                // flags.
                path1 = path2 = path3 = isStopRight;

                rfSwitchStat.sendAllCtrlCmd(handle, isStopRight);
                clickSendCmdEvent();
                refreshUI();
            }
        });
        float cirSize = mThreePathScale;
        // With one group, all three channel containers are hidden and only the first circle image
        // is set. With two groups, only the third container is hidden.
        if(rfSwitchStat.group_num == 1) {
            cirSize = mTwoPathScale;
            viewContenerSwitch3.setVisibility(View.GONE);
            viewContenerSwitch2.setVisibility(View.GONE);
            viewContenerSwitch1.setVisibility(View.GONE);

            imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
        } else if(rfSwitchStat.group_num == 2) {
            cirSize = mOnePathScale;

            viewContenerSwitch3.setVisibility(View.GONE);
            imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
            imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
        } else {
            imgvCircle1.setImageResource(R.drawable.rf_sf_panel_circle1);
            imgvCircle2.setImageResource(R.drawable.rf_sf_panel_circle2);
            imgvCircle3.setImageResource(R.drawable.rf_sf_panel_circle3);
        }

        setCenterImgLayout(imgvCenter, cirSize);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // onClickView runs only when AppTimerManager.clickInTime(300) returns false.
        if (false == AppTimerManager.clickInTime(300)) {
            onClickView(v);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables device refreshes on return, cancelling the effect of any earlier pause, and
        // redraws if the status is found.
        mRefreshSign = true;
        if(refreshData()) {
            refreshUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != soundUtls) {
            soundUtls.release();
        }
    }

    @Override
    protected void CallbackHandler(int type, int para, int err_no) {
        super.CallbackHandler(type, para, err_no);

        switch (type){
            case 4:
                // Only type 4 is handled. The redraw is skipped while a command's pause is active,
                // but checkStatus is called for every type 4 callback.
                if (mRefreshSign && refreshData()) {
                    refreshUI();
                }
                checkStatus(type, para, dev);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles one channel flag and sends a command for it with a 0-based group index. Any view
     * other than tvSwitch1 or tvSwitch2 is treated as the third channel.
     */
    private void onClickView(View v) {
        boolean isOn = path1;
        int gindex = 0;
        if (v == tvSwitch1) {
            isOn = path1 = !path1;
            gindex = 0;
        } else if(v == tvSwitch2) {
            isOn = path2 = !path2;
            gindex = 1;
        } else {
            isOn = path3 = !path3;
            gindex = 2;
        }

        // Clearing mRefreshSign here keeps status callbacks in the next ten seconds from reverting
        // the flag just toggled.
        clickSendCmdEvent();
        rfSwitchStat.sendCtrlCmd(handle, gindex, isOn);
        refreshUI();
    }

    /**
     * Runs when the pause ends. It re-enables refreshes and, if the page is visible, calls
     * CallbackHandler with type 4 as if the device had reported, forcing a re-read and redraw.
     */
    private Runnable mRefreshUiRunner = new Runnable() {

        @Override
        public void run() {
            mRefreshSign = true;
            if(isPageVisible) {
                CallbackHandler(4, handle, 0);
            }
        }
    };

    /**
     * Created when the activity is constructed, so posted runnables run on that thread's looper,
     * normally the main thread.
     */
    private Handler mEffectRefreshHandler = new Handler();

    private void refreshUI() {
        refreshCenterText();

        tvSwitch1.setSelected(path1);
        tvSwitch2.setSelected(path2);
        tvSwitch3.setSelected(path3);

        setImageViewStatus(path1, imgvCircle1);
        setImageViewStatus(path2, imgvCircle2);
        setImageViewStatus(path3, imgvCircle3);
    }

    /**
     * Chooses the center label and text size and syncs the slide control. With two groups only
     * path1 and path2 count, and a mixed state shows the one channel that is on. Otherwise the
     * label lists every channel that is on, joined by " | "; for example, path1 and path3 on gives
     * "1 | 3". When all channels are on or all are off, the slide is moved without animation and
     * shown at full opacity. In mixed states it is dimmed to 0.4.
     */
    private void refreshCenterText() {
        String centerTxt = null;
        int txtSize = normalTxtSize;
        if(rfSwitchStat.group_num == 2) {
            if(path1 && path2) {
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
                centerTxt = getString(R.string.rf_dhx_switch_all_on);
                if(ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
                    txtSize = allCtrlEnTxtSize;
                }

                asvSwitch.immeSwitch(true);
            } else if(!path1 && !path2) {
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
                centerTxt = getString(R.string.rf_dhx_switch_all_off);
                if(ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN) && !rfSwitchStat.isSingleSwitch()) {
                    txtSize = allCtrlEnTxtSize;
                }

                asvSwitch.immeSwitch(false);
            } else {
                // In this branch exactly one of path1 and path2 is true, so centerTxt is always
                // set.
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
                if(path1) {
                    centerTxt = "1";
                }
                if(path2) {
                    centerTxt = "2";
                }
            }
        } else {
            if(path1 && path2 && path3) {
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
                // A single-switch device shows a plain on/off title instead of the all-channels
                // wording, and keeps the normal text size.
                if(rfSwitchStat.isSingleSwitch()) {
                    centerTxt = getString(R.string.guard_title_on);
                } else {
                    centerTxt = getString(R.string.rf_dhx_switch_all_on);
                    if(ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)
                            && !rfSwitchStat.isSingleSwitch()) {
                        txtSize = allCtrlEnTxtSize;
                    }
                }

                asvSwitch.immeSwitch(true);
            } else if(!path1 && !path2 && !path3) {
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_NO_ALPHA);
                if(rfSwitchStat.isSingleSwitch()) {
                    centerTxt = getString(R.string.guard_title_off);
                } else {
                    centerTxt = getString(R.string.rf_dhx_switch_all_off);
                    if(ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_EN)
                            && !rfSwitchStat.isSingleSwitch()) {
                        txtSize = allCtrlEnTxtSize;
                    }
                }

                asvSwitch.immeSwitch(false);
            } else {
                // At least one channel is on here, so centerTxt ends up non-null before
                // setCenterTextColor dereferences it.
                setViewAlpha(asvSwitch, SF_VIEW_FLOAT_ALPHA);
                if(path1) {
                    centerTxt = "1";
                }
                if(path2) {
                    if(null == centerTxt) {
                        centerTxt = "2";
                    } else {
                        centerTxt += " | 2";
                    }
                }
                if(path3) {
                    if(null == centerTxt) {
                        centerTxt = "3";
                    } else {
                        centerTxt += " | 3";
                    }
                }
            }
        }

        txtvCenter.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
        setCenterTextColor(txtvCenter, centerTxt);
    }

    @SuppressLint("NewApi")
    private void setViewAlpha(View v, float alpha) {
        // setAlpha(float) exists only from API 11, so older systems skip it and the view keeps its
        // current opacity.
        if(Build.VERSION.SDK_INT >= 11) {
            v.setAlpha(alpha);
        }
    }

    private void setCenterImgLayout(ImageView imgCenter, float size) {
        // Truncates the pixel diameter and applies it to both width and height to keep the center
        // image square.
        int pixelSize = (int) (mDefCenterCircleSize * size);
        ViewGroup.LayoutParams layoutParams = imgCenter.getLayoutParams();
        layoutParams.width = pixelSize;
        layoutParams.height = pixelSize;
        imgCenter.setLayoutParams(layoutParams);
    }

    /**
     * Builds four circle-outline drawables with the stroke width from getExtraData and passes them
     * to ViewUtils in a fixed order. Only the last has a fully transparent fill.
     */
    private void setSwitchSelector(TextView txtv) {
        Drawable FBD = ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize);
        Drawable selected = ViewUtils.buildShapeStrokeCircleDrawable(0xFFFFFFFF, 0xFFFFFFFF, mStrokeSize);
        Drawable preesed = ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x80FFFFFF, mStrokeSize);
        Drawable normal = ViewUtils.buildShapeStrokeCircleDrawable(0x80FFFFFF, 0x00000000, mStrokeSize);

        txtv.setBackgroundDrawable(ViewUtils.buildStateListDrawable(FBD,
                selected, preesed, normal));

        // Text colors are passed in the same fixed order, with main_color as the second entry.
        txtv.setTextColor(ViewUtils.buildColorStateListDrawable(0x80FFFFFF,
                main_color, 0x50000000, 0x80FFFFFF));
    }

    private void setCenterTextColor(TextView txtv, String srcStr) {
        String delStr = "|";
        // Only the first "|" is tinted. For "1 | 2", indexOf gives 2 and the span covers [2, 3);
        // in "1 | 2 | 3" the second separator keeps the default color.
        if(srcStr.contains(delStr)) {
            SpannableString spNStr = new SpannableString(srcStr);
            int index = srcStr.indexOf(delStr);
            spNStr.setSpan(new ForegroundColorSpan(0x80FFFFFF), index, index + delStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txtv.setText(spNStr);
        } else {
            txtv.setText(srcStr);
        }
    }

    @SuppressLint("NewApi")
    private void setImageViewStatus(boolean selected, ImageView img) {
        // Below API 11 a color filter dims unselected images; from API 11 on, opacity switches
        // between 1.0 and 0.4.
        if (selected) {
            if (Build.VERSION.SDK_INT < 11) {
                img.clearColorFilter();
            } else {
                img.setAlpha(SF_VIEW_FLOAT_NO_ALPHA);
            }
        } else {
            if (Build.VERSION.SDK_INT < 11) {
                img.setColorFilter(SF_VIEW_ALPHA);
            } else {
                img.setAlpha(SF_VIEW_FLOAT_ALPHA);
            }
        }
    }

    protected void clickSendCmdEvent() {
        mRefreshSign = false;
        // Removing the pending runner first makes repeated commands restart the pause instead of
        // stacking. For example, clicks at 0 s and 4 s let refreshes resume at 14 s.
        mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
        mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);
    }

    /**
     * <p> initMoreMenu </p>
     * 设置更多的菜单
     */
    private void initMoreMenu() {
        // Builds a single-entry menu. Clicks are matched by title text, and the device info page
        // opens only when a slave was found.
        List<MoreMenuData> list = new ArrayList<MoreMenuData>();
        MoreMenuData devInfos = new MoreMenuData(R.drawable.rf_sf_switch_ic,
                getString(R.string.dev_info_title));

        list.add(devInfos);

        // 设置更多按钮点击菜单内容
        setMoreMenu(true, list, new CustomDialogInterface.OnClickListener() {

            @Override
            public void onClick(CustomDialogInterface ad, int postion,
                                CharSequence title) {
                // 点击跳转设备信息页面
                if (title.equals(getString(R.string.dev_info_title)) && null != slave) {
                    UIHelper.showSlaveInfoPage(SFSwitchCtrlPanelActivity.this, slave);
                }
            }

        });
    }
}
