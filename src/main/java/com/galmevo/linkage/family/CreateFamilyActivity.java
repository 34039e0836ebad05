/*
 * An activity that lets the user create a community or rename one through a single
 * ClearableLinedEditText, with the mode taken from the OperationType extra. onCreate reads the
 * extras, adds the OK title button and fills the field. initSubView must have run before initData,
 * because it finds and sizes the field and opens the keyboard. OK sends a create or rename request
 * to LinkageManager and blocks further clicks. The outcome arrives later through CallbackHandler,
 * which returns a result Intent and finishes. mName holds the trimmed field text and is what each
 * request sends.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.data.LinkageCommunityExport;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;

/**
 * 简介: 目录创建或者编辑界面.
 * <p>
 * <ul>
 * <li>可创建目录，可以编辑目录</li>
 * <li>输入框可删除输入的文字</li>
 * </ul>
 *
 */
public class CreateFamilyActivity extends BaseActivity {
    /** 操作类型：空 */
    public static final int OP_TYPE_NULL = 0 ;
    /** 操作类型：创建 */
    public static final int OP_TYPE_CREATE = 1 ;
    /** 操作类型：编辑 */
    public static final int OP_TYPE_EDIT = 2 ;

    /** 输入框 */
    private ClearableLinedEditText mEtName ;

    /** 当前操作类型 */
    private int mOpType = OP_TYPE_CREATE;
    /** 输入内容 */
    private String mName = "" ;
    /** 当前操作的目录 handle */
    private int mCommunityHandle ;
    /** 操作前的目录名字 */
    private String mCommunityName ;

    /**
     * Community count taken in initData; handleChange compares against it to tell whether a new
     * community appeared.
     */
    private int mBeforeCreateCnt = 0 ;

    /**
     * Set when a request is sent so further OK clicks do nothing; only the failure events reset
     * it.
     */
    private boolean mClickedOk = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linkage_create_family);
        // 获取传递参数
        getExtras();
        // 添加按钮事件
        addTitleBtn();
        // initData calls setText on mEtName, so initSubView must already have assigned the field
        // at this point.
        initData();
    }

    /**
     * 获取传递过来的参数
     */
     private void getExtras() {
         // Missing extras default to create mode, handle 0 and a null name. In edit mode a null
         // name leaves the field unchanged, since setText ignores null.
         mOpType = this.getIntent().getIntExtra("OperationType", OP_TYPE_CREATE);
         mCommunityHandle = this.getIntent().getIntExtra("CommunityHandle", 0);
         mCommunityName = this.getIntent().getStringExtra("CommunityName") ;
     }

     @Override
     protected void initSubView() {
         setTitle(R.string.linkage_page_title_create_family);
         mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_create_family_name);
         mEtName.setAlwaysShowLenAndClear(true);
         mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
             @Override
             public void onTextChange(String text, boolean fromInput) {
                 // Typed text switches from the linkage_black_transparent_60 colour set below to
                 // the _85 one, so a prefilled name keeps the other colour until the user edits
                 // it.
                 if(fromInput){
                     EditText etInput = mEtName.getEditText() ;
                     etInput.setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
                 }

                 // Every change, typed or set, updates mName, including the setText from initData,
                 // so OK without edits submits the prefilled name.
                 mName = text ;
             }
         });

         // 适配
         ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance() ;
         ImageView icClear = mEtName.getClearImageView();
         RelativeLayout.LayoutParams clrParams = (RelativeLayout.LayoutParams) icClear.getLayoutParams();
         // Margins and sizes go through ViewSizeUtils getDesiredWidth/getDesiredHeight rather than
         // raw pixels; the underline height further down is the one raw pixel value.
         clrParams.rightMargin = sizeUtils.getDesiredWidth(48);
         clrParams.height = sizeUtils.getDesiredHeight(96) ;
         clrParams.width = sizeUtils.getDesiredWidth(96) ;
         icClear.setLayoutParams(clrParams);
         TextView tvLen = mEtName.getLenTextView();
         tvLen.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
         tvLen.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
         RelativeLayout.LayoutParams lenParams = (RelativeLayout.LayoutParams) tvLen.getLayoutParams();
         lenParams.rightMargin = sizeUtils.getDesiredWidth(24);
         tvLen.setLayoutParams(lenParams) ;

        LinearLayout.LayoutParams etParams = (LinearLayout.LayoutParams) mEtName.getLayoutParams();
        etParams.topMargin = sizeUtils.getDesiredHeight(232) ;
        mEtName.setLayoutParams(etParams);

         EditText etInput = mEtName.getEditText() ;
         tvLen.setLayoutParams(lenParams) ;
         etInput.setTextColor(getResources().getColor(R.color.linkage_black_transparent_60));
         etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24) ;

         View line = mEtName.getUnderLineView();
         RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) line.getLayoutParams();
         lineParams.topMargin = sizeUtils.getDesiredWidth(48) ;
         lineParams.height = 2 ;
         line.setLayoutParams(lineParams);
         line.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));

         popInputMethod(etInput);
     }

     protected void addTitleBtn()
     {
         this.addTitleButton(getString(R.string.common_ok),new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 if(!mClickedOk) {
                     // Empty input, including spaces only since the listener trims, shows a tip
                     // and leaves mClickedOk false so the user can try again.
                     if (null == mName || mName.isEmpty()) {
                         AlertToast.showAlert(CreateFamilyActivity.this, getString(R.string.linkage_family_name_empty_tip));
                         return;
                     }

                     mClickedOk = true ;

                     // With OP_TYPE_NULL or any other type, mClickedOk is still set but no request
                     // goes out.
                     if (OP_TYPE_CREATE == mOpType) {    // 创建时
                         createFamily();
                     } else if (OP_TYPE_EDIT == mOpType) {  // 编辑时
                         editFamilyName();
                     }
                 }
             }
         });
     }

     private void initData(){
        String showName = "";

        if (OP_TYPE_CREATE == mOpType) {
            // A create starts from the last name stored by createFamily, or the default name when
            // none is stored. createFamily stores the name before the request, whatever its
            // result.
            showName = ConfigUtils.getLastInputCommunityName();
            if (showName.isEmpty()) {
                showName = getString(R.string.linkage_create_family_def_name);
            }
        } else if (OP_TYPE_EDIT == mOpType) {
            showName = mCommunityName;
            setTitle(R.string.linkage_edit_family_name);
        }
        mEtName.setText(showName);

         // 保存创建前的目录数目
         mBeforeCreateCnt = LinkageManager.getInstance().getCommunitys().size();
    }

    /**
     * 进入创建目录界面之后默认弹出键盘
     * @param etInput  输入框对象
     */
    private void popInputMethod(final EditText etInput) {
        // new Handler() binds to the calling thread's looper, and the keyboard request runs 500 ms
        // later on it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) etInput.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(etInput, 0);
            }

        }, 500);
    }

    /**
     * 创建目录
     */
    private void createFamily(){
        // 保存输入的名字
        ConfigUtils.setLastInputCommunityName(mName);
        // 发送创建命令
        int ret = LinkageManager.getInstance().communityCreate(mName);
        // ret is only logged; success or failure is acted on when CallbackHandler receives the
        // matching event.
        Log.Activity.d("create family ret:" + ret);
    }

    /**
     * 编辑目录名字
     */
    private void editFamilyName(){
        LinkageManager linkageManager = LinkageManager.getInstance() ;
        // Renames the community whose handle came from the intent extras; as in createFamily, ret
        // is only logged.
        int ret = linkageManager.communityNameEdit(mCommunityHandle , mName);
        Log.Activity.d("communityNameEdit ret:" + ret) ;
    }

    @Override
    protected void CallbackHandler(int event,int obj_handle,int err_no)
    {
        // The base class handles the event first; this switch then acts only on the five codes
        // below and ignores the rest.
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d("family event:" + event);

        switch(event){
            case 2101:    // 操作成功
            case 2102:
                handleChange(true) ;
                break;

            case 2110:    // 操作失败
            case 2116:
                // Failure re-enables OK before handleChange, although handleChange finishes the
                // activity in either case.
                mClickedOk = false ;
                handleChange(false) ;
                break;

            case 2118:    // 被删除时
                handleDeleted(err_no) ;
                break;
        }
    }

    /**
     * 处理编辑结果
     * @param success 编辑是否成功
     */
    private void handleChange(boolean success) {
        Intent intent = new Intent();
        if (OP_TYPE_CREATE == mOpType) {    // 创建时
            intent.putExtra("NewCreateFamily", mName);
            if (success) {
                intent.putExtra("CreateFamilySuccess", true);
                ArrayList<LinkageCommunityExport> allCommunitys = LinkageManager.getInstance().getCommunitys();
                // Provided the count grew since initData, the last entry of the list is taken as
                // the new community and made current; otherwise nothing is selected.
                if (allCommunitys.size() > mBeforeCreateCnt) {
                    // 选择新增的目录
                    int curComId = allCommunitys.get(allCommunitys.size() - 1).id;
                    LinkageManager.getInstance().setCurrentCommunity(curComId);
                }
            } else {
                intent.putExtra("CreateFamilySuccess", false);
            }
        } else if (OP_TYPE_EDIT == mOpType) {   // 编辑时
            intent.putExtra("EditSuccess", success);
        }

        // Success and failure both return RESULT_OK. Callers read CreateFamilySuccess or
        // EditSuccess from the Intent to tell them apart, and in create mode NewCreateFamily
        // carries the name.
        setResult(RESULT_OK, intent) ;
        finish() ;
    }

    /**
     * 处理目录被删除事件
     * 编辑时若当前目录被删除则返回结果并关闭界面，否则提示被删除的目录
     */
    private void handleDeleted(int delComId) {
        // err_no from the deletion event is used as the deleted community's id and compared with
        // the current community.
        int curComId = LinkageManager.getInstance().getCurrentCommunityId() ;

        // In create mode the event is ignored entirely. The edit branch compares against the
        // current community, not against mCommunityHandle.
        if (OP_TYPE_EDIT == mOpType) {      //  编辑时
            if (delComId == curComId) {
                Intent intent = new Intent();
                intent.putExtra("IsDelByCreator", true      );  // 是创建者删除的
                intent.putExtra("DelComId", delComId);

                setResult(RESULT_OK, intent);
                finish();
            } else {
                FamilyDialogHelper.showDeletedTip(CreateFamilyActivity.this, delComId);
            }
        }
    }
}
