/*
 * Builds and shows the family-linkage message dialogs and one toast. Each dialog method creates a
 * CustomSlidDialog from CustomSlidDialog.msgDialog, styles it, fills it with one centered TextView
 * inside a vertical LinearLayout with the same margins and height, wires its buttons, and calls
 * show() last. Confirm actions go back to the caller through OnPositiveClickListener. Cancel only
 * closes the dialog, except in the kicked dialog, which may open PhoneLoginActivity, and in the
 * version-too-low dialog, where both buttons end in AppExit. No state is kept between calls apart
 * from the fixed download address.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.PhoneLoginActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageCommunityExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.Locale;

/**
 * Dialog工具
 */

public class FamilyDialogHelper {
    /**
     * Fixed address that gotoDownloadPage parses into a Uri for an ACTION_VIEW intent; no method
     * changes or overrides it.
     */
    private static final String DEF_DOWNLOAD_URL = "https://download.vendor.example/app.apk";
    /**
     * Callback for the confirming button; every dialog that takes one checks it for null, so
     * callers may pass null to get a dialog that only closes.
     */
    public interface OnPositiveClickListener {
        void onPositiveClick();
    }

    /**
     * Confirms a removal from a family. isDelSelf picks the creator title and tip filled with
     * familyName; otherwise it picks the member title and tip filled with memDesc. OK dismisses
     * the dialog and then calls positiveListener; Cancel only dismisses.
     */
    public static void showSuperUserDelDialog(final Activity mContext, boolean isDelSelf, String familyName, String memDesc,
                                              final OnPositiveClickListener positiveListener) {

        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        // The title line gets the same white as the dialog background, while the title text is
        // black.
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        String msg;
        if(isDelSelf) {
            customSlidDialog.setTitle(R.string.linkage_del_family);
            String format = mContext.getString(R.string.linkage_del_family_creator_tip);
            // Locale.US fixes the formatting locale, so locale-sensitive conversions in the
            // resource do not follow the device setting; familyName is the only argument.
            msg = String.format(Locale.US, format, familyName);
        } else {
            customSlidDialog.setTitle(R.string.linkage_del_family_member);
            String format = mContext.getString(R.string.linkage_del_family_member_tip);
            // memDesc is passed as both format arguments; if the resource has only one specifier,
            // Java's Formatter ignores the extra argument rather than failing.
            msg = String.format(Locale.US, format, memDesc, memDesc);
        }

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setGravity(Gravity.CENTER);
        // setLineSpacing(24, 1.0f) adds 24 px of extra space to every line and keeps the normal
        // line height multiplier of 1.0.
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        // The size is given in scaled pixels, so it follows the user's font-size setting.
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(msg);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        // The side margins pass 38+30 = 68 to getDesiredWidth, the top 54 and the bottom 80; even
        // the vertical margins go through getDesiredWidth. They shrink the MATCH_PARENT text area
        // inside msgView.
        tvParams.leftMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.rightMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);

        customSlidDialog.setContentView(msgView);

        // The dialog height is four button heights: the value dp2px returns for 40+16 = 56, times
        // 4. For example, a result of 112 gives setDialogRealHeight(448).
        int btnHeight = ScreenUtil.dp2px(mContext, 40+16);
        customSlidDialog.setDialogRealHeight(btnHeight *4);
        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));
        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        // The dialog is dismissed before the callback runs, so whatever the listener starts begins
        // with this dialog already closed.
        customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                if(positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        // Cancel closes the dialog without calling positiveListener, so the removal is never
        // confirmed on this path.
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle), new OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
            }
        });

        // show() is called only after the content, the height and both buttons are set on the
        // dialog.
        customSlidDialog.show();
    }

    /**
     * Confirms that the current user leaves the community named comName. The title is fixed and
     * the single tip is filled with comName alone; the layout, the sizes and the button behaviour
     * match showSuperUserDelDialog.
     */
    public static void showMemberDelDialog(final Activity mContext, String comName,
                                              final OnPositiveClickListener positiveListener) {

        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.linkage_del_family_member_self);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        String format = res.getString(R.string.linkage_exit_family_tip);
        // comName is the only format argument, formatted under Locale.US like the other confirm
        // tips.
        String msg = String.format(Locale.US, format, comName);

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(msg);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.rightMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);

        customSlidDialog.setContentView(msgView);

        int btnHeight = ScreenUtil.dp2px(mContext, 40+16);
        customSlidDialog.setDialogRealHeight(btnHeight *4);
        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));
        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        customSlidDialog.setPositiveButton(res.getString(R.string.common_ok), new OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                if(positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle), new OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
            }
        });

        customSlidDialog.show();
    }

    /**
     * Shows a centered toast naming the community whose id is delComId. The name comes from
     * LinkageCommunityUtils.getCommunityById. Unlike the dialogs, this method needs only a Context
     * and formats with the default locale.
     */
    public static void showDeletedTip(Context context, int delComId) {
        String format = context.getString(R.string.linkage_family_mem_deleted_tip);
        String tip = "";
        // If no community matches delComId the lookup returns null, tip stays "", and nothing is
        // shown.
        LinkageCommunityExport delCom = LinkageCommunityUtils.getCommunityById(delComId);
        if (delCom != null) {
            tip = String.format(format, delCom.name);
        }
        // This test also holds back the toast when the formatted text itself comes out empty.
        if (!tip.isEmpty()) {
            AlertToast.showAlertCenter(context, tip);
        }
    }

    /**
     * Shows the linage_kicked_by_other_tip message with no format arguments. The positive button,
     * labelled by linage_kicked_relogin, dismisses the dialog and hands control to
     * positiveListener. Cancel may instead open the login screen.
     */
    public static void showKickedDialog(final Activity mContext,
                                           final OnPositiveClickListener positiveListener) {

        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.linage_kicked_by_other_tip_title);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        String msg = res.getString(R.string.linage_kicked_by_other_tip);

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(msg);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.rightMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);

        customSlidDialog.setContentView(msgView);

        int btnHeight = ScreenUtil.dp2px(mContext, 40+16);
        customSlidDialog.setDialogRealHeight(btnHeight *4);
        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));
        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        customSlidDialog.setPositiveButton(res.getString(R.string.linage_kicked_relogin), new OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                if(positiveListener != null) {
                    positiveListener.onPositiveClick();
                }
            }
        });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        customSlidDialog.setNegativeButton(res.getString(R.string.common_cancle), new OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                // The last activity's name is compared with the fully qualified class name of
                // PhoneLoginActivity. The login screen is started only when the two differ.
                String lastActivity = ActivityManagement.getInstance().getLastActivityName();
                if(!PhoneLoginActivity.class.getName().equals(lastActivity)) {
                    // 如果不是在登录界面
                    Intent iToLogin = new Intent();
                    // The extra is keyed by a plain string, so the receiving activity must use
                    // exactly the same spelling to read the flag.
                    iToLogin.putExtra("IsKickedReloginFail", true);
                    iToLogin.setClass(mContext, PhoneLoginActivity.class);
                    // mContext is an Activity, so startActivity needs no FLAG_ACTIVITY_NEW_TASK
                    // here.
                    mContext.startActivity(iToLogin);
                }
            }
        });

        customSlidDialog.show();
    }

    /**
     * Shows a message as given, with no formatting, under the generic linage_msg_title. Its only
     * button acknowledges the message, and nothing is reported back to the caller.
     */
    public static void showServerPushMsg(final Activity mContext, String message) {
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.linage_msg_title);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // setText receives message unchanged, so any text the caller passes is displayed exactly
        // as it is.
        msgTv.setText(message);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.rightMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);

        customSlidDialog.setContentView(msgView);

        int btnHeight = ScreenUtil.dp2px(mContext, 40+16);
        customSlidDialog.setDialogRealHeight(btnHeight *4);
        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));
        // No negative button is set, and the lone positive button uses a different background
        // drawable from the right-hand one in the two-button dialogs.
        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_bottom_corner_press_gray);
        customSlidDialog.setPositiveButton(res.getString(R.string.linage_msg_dialog_i_know),
                new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button only dismisses; this dialog takes no listener, so the caller cannot
                // tell when it closes.
                customSlidDialog.dismiss();

            }
        });
        customSlidDialog.show();
    }

    /**
     * Blocking notice with two ways out, downloading the new version or exiting. Either choice
     * ends with the app exiting.
     */
    public static void showAppVersionLowDialog(final Activity mContext, String message) {
        final CustomSlidDialog customSlidDialog = CustomSlidDialog.msgDialog(mContext);
        // Taps outside the dialog and the back key cannot close it, so the user must pick one of
        // the two buttons.
        customSlidDialog.setCanceledOnTouchOutside(false);
        customSlidDialog.setCancelable(false);

        Resources res = mContext.getResources();
        customSlidDialog.setDialogBackgound(res.getDrawable(R.drawable.shape_corner_white));
        customSlidDialog.setTitle(R.string.linage_msg_title);
        customSlidDialog.setTitleTextColor(res.getColor(R.color.black));
        customSlidDialog.setTitleLineColor(res.getColor(R.color.white));

        LinearLayout msgView = new LinearLayout(mContext);
        msgView.setOrientation(LinearLayout.VERTICAL);

        TextView msgTv = new TextView(mContext);
        msgTv.setLineSpacing(24, 1.0f);
        msgTv.setGravity(Gravity.CENTER);
        msgTv.setTextColor(res.getColor(R.color.linkage_black_transparent_85));
        msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        msgTv.setText(message);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        tvParams.leftMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.rightMargin = sizeUtils.getDesiredWidth(38+30);
        tvParams.topMargin = sizeUtils.getDesiredWidth(54);
        tvParams.bottomMargin = sizeUtils.getDesiredWidth(80);
        msgView.addView(msgTv, tvParams);

        customSlidDialog.setContentView(msgView);

        int btnHeight = ScreenUtil.dp2px(mContext, 40+16);
        customSlidDialog.setDialogRealHeight(btnHeight *4);
        customSlidDialog.setButtonTextColor(res.getColorStateList(R.drawable.selector_text_blue_press_white));
        customSlidDialog.setPositiveButtonBg(R.drawable.selector_custom_dialog_right_btn_press_gray);
        customSlidDialog.setPositiveButton(res.getString(R.string.linage_msg_dialog_download_new_version),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customSlidDialog.dismiss();
                        // The dialog is dismissed first; gotoDownloadPage then opens the download
                        // address and calls AppExit itself.
                        gotoDownloadPage(mContext);
                    }
                });
        customSlidDialog.setNegativeButtonBg(R.drawable.selector_custom_dialog_left_btn_press_gray);
        customSlidDialog.setNegativeButton(res.getString(R.string.linkage_menu_exit), new OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
                // AppExit(false) is the same call gotoDownloadPage makes, so both buttons leave
                // the app in the same way.
                ActivityManagement.getInstance().AppExit(false);
            }
        });

        customSlidDialog.show();
    }

    /**
     * Opens DEF_DOWNLOAD_URL with an ACTION_VIEW intent, leaving it to whichever app handles the
     * Uri, such as a browser.
     */
    private static void gotoDownloadPage(Activity mContext) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri downloadUrl = Uri.parse(DEF_DOWNLOAD_URL);
            intent.setData(downloadUrl);

            // startActivity throws ActivityNotFoundException when no installed app handles the
            // Uri; the catch below receives it.
            mContext.startActivity(intent);
        } catch (Exception e) {
            // Any exception from building or starting the intent is printed and shown as a
            // linage_open_download_err toast.
            e.printStackTrace();
            AlertToast.showAlert(mContext, mContext.getString(R.string.linage_open_download_err));
        } finally {
            // finally runs on both paths, so AppExit(false) follows either the started intent or
            // the error toast.
            ActivityManagement.getInstance().AppExit(false);
        }
    }
}
