/*
 * Displays one member of a family community for editing. The screen has a swipeable head-picture
 * pager whose page index is the role id, a name field, the join date and a delete button. The ids
 * come from the launching intent, or from the current community and the user's own entry when
 * opened from the left menu. The OK button and the delete dialogs send a LinkageManager request
 * and store its kind in mOperateType. The outcome arrives later in CallbackHandler, which uses
 * that stored kind to pick a finish method that builds the result intent for the caller and closes
 * the screen.
 */
package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageCommunityExport;
import com.galmevo.linkage.data.LinkageCommunityMemberExport;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditSingleMemberActivity extends BaseActivity {
    private Activity mContext;
    private TextView mTvJoinTime;
    private Button mBtnDel;
    private ViewPager mHeadPager;
    private ClearableLinedEditText mEtName;
    private LinearLayout mPagerContainer;
    /**
     * Stays 0 when the intent lacks the extra; getExtras replaces it with the user's own member id
     * when launched from the menu.
     */
    private int mMemberId;
    private int mCommunityId;
    private LinkageCommunityExport mCommunity;
    private LinkageCommunityMemberExport mMemberInfo;
    /**
     * Set in initData when the user's own id is the first entry of the community's member list.
     */
    private boolean isSuperUser = false;
    private boolean isMyself = false;
    /**
     * Written just before each LinkageManager request, so the asynchronous event that follows is
     * routed by CallbackHandler to the matching finish method.
     */
    private int mOperateType = FamilyMemberListActivity.OP_TYPE_NULL;
    /**
     * Seeded from the member's description in initData and replaced on every text change; the OK
     * button checks and sends this value, not the EditText contents.
     */
    private String mInputName;
    /**
     * Holds the pager's selected page index, which is sent as the role id, so head index and role
     * id must share one numbering.
     */
    private int mSelectedRoleId;

    private boolean mIsFromMenu;

    /**
     * getExtras must run before initData, because initData looks up the community and member by
     * the ids it sets.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_edit_single_member);
        mContext = this;
        getExtras();
        addTitleBtn();
        initData();
    }

    /**
     * Menu launches ignore the intent ids and use the current community and the user's own record
     * there; with no such record the caller gets IsNoMyInfo and the screen is finished.
     */
    private void getExtras() {
        Intent intent = getIntent();
        mCommunityId = intent.getIntExtra("CommunityId", 0);
        mMemberId = intent.getIntExtra("MemberId", 0);
        mIsFromMenu = getIntent().getBooleanExtra("IsFromLinkageLeftMenu", false);
        if (mIsFromMenu){
            mCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
            LinkageCommunityMemberExport memberExport = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
            if (memberExport == null){
                Intent data = new Intent();
                data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_EDIT_MEM);
                data.putExtra("EditMemSuccess", false);
                data.putExtra("IsNoMyInfo", true);
                setResult(RESULT_OK, data);
                finish();
            } else {
                mMemberId = memberExport.id;
                // Own profile opened from the menu never offers deletion; initData also checks
                // mIsFromMenu before showing the button.
                mBtnDel.setVisibility(View.GONE);
            }
        }


    }

    /**
     * The edit request's return code is only logged; success or failure is handled when the
     * manager's event reaches CallbackHandler.
     */
    protected void addTitleBtn() {
        addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name is refused with a centered toast, and no request is sent.
                if(mInputName.isEmpty()) {
                    String tip = getString(R.string.linkage_family_mem_name_empty);
                    AlertToast.showAlertCenter(EditSingleMemberActivity.this, tip);
                } else {
                    mOperateType = FamilyMemberListActivity.OP_TYPE_EDIT_MEM;
                    // The role id is narrowed to a byte; values above 127 wrap, for example 200
                    // becomes -56.
                    int ret = LinkageManager.getInstance().communityShareEdit(mCommunity.handle, mMemberInfo.id, (byte)mSelectedRoleId, mInputName);
                    Log.Activity.d("communityShareEdit ret :" + ret);
                }
            }
        });
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        setTitle(R.string.linkage_page_title_edit_family_mem);
        mTvJoinTime = (TextView) findViewById(R.id.tv_linkage_edit_family_mem_join_time);
        mBtnDel = (Button) findViewById(R.id.btn_linkage_edit_family_mem_del);
        mPagerContainer = (LinearLayout) findViewById(R.id.ll_edit_list_container);
        mHeadPager = (ViewPager) findViewById(R.id.vp_edit_list_item_heads);
        mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_text_edit_list_item_name);
        // Hidden until initData decides the user may delete this entry.
        mEtName.setAlwaysShowLenAndClear(true);

        mBtnDel.setVisibility(View.GONE);
        mHeadPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setSubViewOnClickListener(mBtnDel);
        // Touches anywhere in the wider container are forwarded to the pager, so head pages drawn
        // outside the pager's own bounds can be swiped too.
        mPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mHeadPager.dispatchTouchEvent(event);
            }
        });
        mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
            @Override
            public void onTextChange(String textStr, boolean isOnTextChanged) {
                // Only reacts when the listener reports a real text change; the first user edit
                // darkens the text from the 40% to the 85% colour set below.
                if(isOnTextChanged) {
                    EditText editText = mEtName.getEditText();
                    editText.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
                    mInputName = textStr;

                }
            }
        });
        mHeadPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mSelectedRoleId = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                    // Redraws the container once a swipe settles, so the scaled side pages drawn
                    // in it repaint.
                    case ViewPager.SCROLL_STATE_IDLE:
                        Log.Activity.d("invalidate");
                        mPagerContainer.invalidate();
                }
            }
        });

        ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
        LinearLayout.LayoutParams viewPagerParams = (LinearLayout.LayoutParams) mHeadPager.getLayoutParams();
        // Sizes are given in design units and scaled by ViewSizeUtils; both width and height use
        // getDesiredWidth, which keeps the pager square.
        viewPagerParams.topMargin = sizeUtils.getDesiredHeight(180);
        viewPagerParams.width = sizeUtils.getDesiredWidth(360);
        viewPagerParams.height = sizeUtils.getDesiredWidth(360);
        mHeadPager.setLayoutParams(viewPagerParams);

        final EditText etInput = mEtName.getEditText();
        RelativeLayout.LayoutParams editTextParams = (RelativeLayout.LayoutParams) etInput.getLayoutParams();
        editTextParams.topMargin = sizeUtils.getDesiredHeight(108);
        etInput.setLayoutParams(editTextParams);
        etInput.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
        etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        popInputMethod(etInput);

        ImageView clearImgView = mEtName.getClearImageView();
        RelativeLayout.LayoutParams clearViewParams = (RelativeLayout.LayoutParams) clearImgView.getLayoutParams();
        clearViewParams.width = sizeUtils.getDesiredWidth(96);
        clearViewParams.height = sizeUtils.getDesiredWidth(96);
        clearImgView.setLayoutParams(clearViewParams);

        View UnderLine = mEtName.getUnderLineView();
        RelativeLayout.LayoutParams UnderLineParams = (RelativeLayout.LayoutParams) UnderLine.getLayoutParams();
        UnderLineParams.topMargin = sizeUtils.getDesiredHeight(64);
        // A fixed 2 pixels, not scaled like the other sizes.
        UnderLineParams.height = 2;
        UnderLine.setLayoutParams(UnderLineParams);
        UnderLine.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));
    }

    /**
     * Shows the soft keyboard for the name field 500 ms later, posted through a Handler bound to
     * the calling thread's looper.
     */
    private void popInputMethod(final EditText etInput){
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etInput,0);
            }
        }, 500);
    }

    @SuppressLint("NewApi")
    private void initData() {
        // Builds one page per head resource, each starting at 70% scale; the
        // ZoomOutPageTransformer set below then scales pages while swiping.
        List<View> mListViews = new ArrayList<View>();
        int[] allHeadIds = LinkageCommunityUtils.getAllHeadResId();
        for(int i =0; i < allHeadIds.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_linkage_family_mem_head, null);
            CircleImageView civHead = (CircleImageView)view.findViewById(R.id.civ_linkage_family_mem_head);
            civHead.setImageResource(allHeadIds[i]);
            view.setScaleX(0.7f);
            view.setScaleY(0.7f);
            mListViews.add(view);
        }
        FamilyEditListAdapter.FamilyMemHeadPagerAdapter adapter =
                new FamilyEditListAdapter.FamilyMemHeadPagerAdapter(mListViews);

        mHeadPager.setAdapter(adapter);
        // The offscreen limit equals the page count, so every head page stays attached rather than
        // being recreated while swiping.
        mHeadPager.setOffscreenPageLimit(mListViews.size());
        mHeadPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.space_main_mid));

        mHeadPager.setPageTransformer(true, new ZoomOutPageTransformer());

        int i;

        // Linear search by id; with no match mCommunity stays null.
        List<LinkageCommunityExport> comList = LinkageManager.getInstance().getCommunitys();
        for(LinkageCommunityExport com : comList) {
            if(com.id == mCommunityId) {
                mCommunity = com;
                break;
            }
        }

        // The role, join time, name and delete-button setup below runs only when the user's own
        // member info is known.
        LinkageCommunityMemberExport myInfo = LinkageCommunityUtils.getMyMemberInfo();
        if(myInfo != null) {
            for(i = 0; i < mCommunity.members.size(); i++) {
                LinkageCommunityMemberExport exp = mCommunity.members.get(i);
                // Only the first list position can make the user a super user.
                if(i == 0 && exp.id == myInfo.id) {
                    isSuperUser = true;
                }
                if(exp.id == mMemberId) {
                    mMemberInfo = exp;
                    // isMyself is true when the edited member is the user's own entry.
                    if(myInfo.id == mMemberId) {
                        isMyself = true;
                    }
                }
            }

            // Delete is offered to a super user for any member and to anyone for their own entry,
            // but never on a menu launch.
            if((isSuperUser || isMyself) && !mIsFromMenu) {
                mBtnDel.setVisibility(View.VISIBLE);
            }

            String timeFormat = getString(R.string.linkage_family_mem_join_time);
            String joinTime;
            // The Chinese year-month-day pattern is used when either the app setting or the device
            // locale is Chinese; otherwise an abbreviated month, day and year are shown.
            if ("zh".equals(ConfigUtils.getLanguage()) || "zh".equals(Locale.getDefault().getLanguage())) {
                joinTime = TimeUtils.getDateBySec(mMemberInfo.joinTime, "yyyy年MM月dd日");
            }  else {
                joinTime = TimeUtils.getDateBySec(mMemberInfo.joinTime, "MMM dd, yyyy");
            }

            mTvJoinTime.setText(String.format(timeFormat, joinTime));
            mEtName.setText(mMemberInfo.desc);
            // Selecting the page may fire onPageSelected, but mSelectedRoleId is assigned directly
            // two lines later anyway.
            mHeadPager.setCurrentItem(mMemberInfo.roleId, true);
            mInputName = new String(mMemberInfo.desc);
            mSelectedRoleId = mMemberInfo.roleId;
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        // A super user deleting their own entry deletes the whole community, and deleting someone
        // else removes that member. Anyone else can only reach this button for their own entry, so
        // their branch removes them, recorded as an exit.
        if(v == mBtnDel) {
            if(isSuperUser) {
                FamilyDialogHelper.showSuperUserDelDialog(mContext, isMyself, mCommunity.name, mMemberInfo.desc, new FamilyDialogHelper.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if(isMyself) {
                            mOperateType = FamilyMemberListActivity.OP_TYPE_DEL_FAMILY;
                            // Unlike the other requests, this one is addressed by community id
                            // rather than the community handle.
                            int ret = LinkageManager.getInstance().communityDel(mCommunityId);
                            Log.Activity.d("communityDel ret:" + ret);

                            // 5: this family cannot be deleted
                            if (ret == 5){
                                String tipString = getString(R.string.linkage_del_def_family_failed);
                                AlertToast.showCenterTips(EditSingleMemberActivity.this, tipString, 3000);
                            }
                        } else {
                            mOperateType = FamilyMemberListActivity.OP_TYPE_DEL_MEM;
                            int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMemberInfo.id);
                            Log.Activity.d("communityShareDel ret:" + ret);
                        }
                    }
                });
            } else {
                FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name, new FamilyDialogHelper.OnPositiveClickListener() {
                    @Override
                    public void onPositiveClick() {
                        mOperateType = FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY;
                        int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMemberInfo.id);
                        Log.Activity.d("communityShareDel ret:" + ret);
                    }
                });

            }
        }
    }

    /**
     * Event codes are grouped into success and failure of whatever operation mOperateType records;
     * the remaining handled code reports a deleted community whose id is in param2. Other codes
     * are only logged.
     */
    @Override
    protected void CallbackHandler(int what, int param1, int param2) {
        super.CallbackHandler(what, param1, param2);
        Log.Activity.d("family event:" + what);
        switch (what) {
            case 2101:
            case 2102:
            case 2105:
                handleChange(mOperateType, true);
                break;
            case 2103:
            case 2108:
            case 2109:
                handleChange(mOperateType, false);
                break;
            case 2118:
                handleDeleted(param2);
                break;
            default:
                break;
        }
    }

    // opType: 1 delete member, 2 delete family, 3 exit family, 4 edit member
    private void handleChange(int opType, boolean result) {
        switch (opType) {
            case FamilyMemberListActivity.OP_TYPE_DEL_FAMILY:
                delFamilyFinish(result);
                break;
            case FamilyMemberListActivity.OP_TYPE_DEL_MEM:
                delMemberFinish(result);
                break;
            case FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY:
                exitFamilyFinish(result);
                break;
            case FamilyMemberListActivity.OP_TYPE_EDIT_MEM:
                editMemberFinish(result);
                return;
        }
    }

    /**
     * Closes whatever the result; the caller reads DelFamilySuccess.
     */
    private void delFamilyFinish(boolean result) {
        // FamilyName is returned so the caller can name the family in its own message.
        Intent data = new Intent();
        data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_DEL_FAMILY);
        data.putExtra("DelFamilySuccess", result);
        data.putExtra("FamilyName", mCommunity.name);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * On failure the screen stays open with a tip, so the user can try again; only success returns
     * a result.
     */
    private void delMemberFinish(boolean result) {
        if(result) {
            Intent data = new Intent();
            data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_DEL_MEM);
            data.putExtra("DelMemberSuccess", result);
            data.putExtra("FamilyName", mCommunity.name);
            setResult(RESULT_OK, data);
            finish();
        } else {
            String tipString = getString(R.string.linkage_del_family_member_failed);
            AlertToast.showCenterTips(mContext, tipString);
        }
    }

    /**
     * A failed exit still returns a result and closes, with ExitFamilySuccess false.
     */
    private void exitFamilyFinish(boolean result) {
        Log.Activity.d("exitFamilyFinish success: " + result);
        if(result) {
            LinkageManager manager = LinkageManager.getInstance();
            int curId = manager.getCurrentCommunityId();
            // When the community just left was the current one, the first community in the
            // manager's list becomes current, or id 0 when the list is empty.
            if(mCommunityId == curId) {
                ArrayList<LinkageCommunityExport> list = manager.getCommunitys();
                if(list.size() > 0) {
                    manager.setCurrentCommunity(list.get(0).id);
                } else {
                    manager.setCurrentCommunity(0);
                }
            }
        }
        Intent data = new Intent();
        data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY);
        data.putExtra("ExitFamilySuccess", result);
        data.putExtra("FamilyName", mCommunity.name);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Success and failure both close the screen; the caller reads EditMemSuccess.
     */
    private void editMemberFinish(boolean result) {
        Intent data = new Intent();
        data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_EDIT_MEM);
        data.putExtra("EditMemSuccess", result);
        data.putExtra("FamilyName", mCommunity.name);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Reacts to a community being removed. If it is the current one and the user was exiting it,
     * this counts as a successful exit. Otherwise the caller receives IsDelByCreator with the id,
     * and the screen closes. A removed community that is not current only shows a dialog and keeps
     * the screen open.
     */
    private void handleDeleted(int comId) {
        int curComId = LinkageManager.getInstance().getCurrentCommunityId();
        if(curComId == comId) {
            if(mOperateType == FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY) { // 退出家圈
                exitFamilyFinish(true);
            } else {
                Intent data = new Intent();
                data.putExtra("IsDelByCreator", true);
                data.putExtra("DelComId", comId);
                setResult(RESULT_OK, data);
                finish();
            }

        } else {
            FamilyDialogHelper.showDeletedTip(mContext, comId);
        }
    }
}
