/*
 * Lets the user pick which devices carry out the actions of a linkage rule, then saves the rule.
 * The rule is read from a static field on SetModulesTrigerActivity, and its executives become the
 * groups of an always-expanded list, each group holding the devices whose type matches. Device
 * rows and user configs live in parallel lists indexed by group position, and they are rebuilt
 * from the rule on creation and on matching device events. A header shows the rule's description
 * and action images. When no group has any device, a footer replaces the list and the complete
 * button is dimmed and ignored. Completing submits the rule, clears the static field and closes
 * both screens.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.data.BaseConfigExport;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.data.LinkageRuleExport;
import com.galmevo.linkage.data.LinkageTriggerExport;
import com.galmevo.linkage.data.UserConfigExport;

import java.util.ArrayList;
import java.util.List;

/*******************************************************************************
 * 页面名称：SetModulesExecutiveActivity
 * 页面作用：点击模组设置执行条件
 ********************************************************************************/
public class SetModulesExecutiveActivity extends BaseActivity {
	/**
	 * Shared with SetModulesTrigerActivity; selections are written into its executives' sns lists
	 * in place, so the submitted rule carries them.
	 */
	private LinkageRuleExport linkageRuleExport;
	private ArrayList<GroupInfo> groupData;
	/**
	 * Parallel to groupData and extraChildData: index i of each list describes the same executive
	 * trigger.
	 */
	private ArrayList<ArrayList<DevChildInfo> > devChildeData;
	private ListItemAdapter listAdapter;
	/**
	 * Per-group configs; onActivityResult edits them in place using the group and child positions
	 * it gets back.
	 */
	private ArrayList<ArrayList<UserConfigExport>> extraChildData;
	private AnimatedExpandableListView listDev;
	private ArrayList<DevInfo> devList;
	private BitmapUtils bitmapUtil;
	private Bundle Extras ; 
	/**
	 * When true (the default if the intent omits it), groups with no selected device get their
	 * first matching device preselected.
	 */
	private boolean isCreate=true;
	private String moduleDesc[]=null;
	/**
	 * Set by setNoneDev; while true the complete button does nothing.
	 */
	private boolean isNoneDev=false;
	private View  footerView=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		bitmapUtil= BitmapUtils.getInstance(this);
		groupData = new ArrayList<GroupInfo>();
		devChildeData = new ArrayList<ArrayList<DevChildInfo>>();
		extraChildData = new ArrayList<ArrayList<UserConfigExport>>();
		setContentView(R.layout.page_set_modules_dev_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.set_executive_condition));
		// Both initView and initListView use listDev, which initSubView assigns.
		initView();
		initListView();
		refreshUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		listDev = (AnimatedExpandableListView)findViewById(R.id.list_dev);
        addTitleButton(getString(R.string.common_complete), new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing is blocked while the none-device footer is shown.
                if(!isNoneDev){
                    finishSetModules();
                }
            }
        });
	}
	private void getIntentData(){
		Extras = getIntent().getExtras(); 
		if(Extras != null) {
			isCreate=Extras.getBoolean("isCreate", true);
		}
	}

	private void initView()
	{ 
		// Without a rule there is nothing to edit, so the screen reports it and closes; a header
		// is added only when the rule exists.
		linkageRuleExport=SetModulesTrigerActivity.linkageRuleExport;
		if(linkageRuleExport==null)
		{
			Log.Activity.e("getModulesData   linkageRuleExport = "+linkageRuleExport);
			AlertToast.showAlert(this, getString(R.string.link_data_null));
			this.finish();
		}else{
		    if(linkageRuleExport!=null){
		        listDev.addHeaderView(getHeaderView()); 
		    }
		}
	}

	private void refreshUI()
	{
		// The adapter holds the same list objects that refreshGroupData clears and refills, so
		// notifying it is enough to show the new data.
		refreshGroupData();
		if(null != listAdapter){
			listAdapter.notifyDataSetChanged();
			// Groups are kept expanded; initListView also makes group clicks do nothing, so they
			// can't be collapsed.
			for (int i =0; i <groupData.size() ; i++) {
				listDev.expandGroup(i);
			}
		}
		if(isShowFooterView()){
		    setNoneDev(true);
		    // The old footer is removed before a new one is added, so repeated refreshes never
		    // stack footers.
		    if(null!=footerView){
                listDev.removeFooterView(footerView);
            }
		     footerView = getNoneDevView();  
	         listDev.addFooterView(footerView);
		}else{
		    setNoneDev(false);
		    if(null!=footerView){
		        listDev.removeFooterView(footerView);
		        footerView=null;
		    }
		}
	}

	private void initListView()
	{
		listAdapter = new ListItemAdapter(groupData, devChildeData, extraChildData);
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);
		listDev.setGroupIndicator(null);
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				return true;
			}
		});
		if(listAdapter!=null){
			for (int i =0; i <groupData.size() ; i++) {
				listDev.expandGroup(i);
			}
		}
	}

	private void finishSetModules(){
	    // Adds up the selected serials across all executives; with none selected, it shows an
	    // alert and saves nothing.
	    if(linkageRuleExport==null||linkageRuleExport.triggers==null||linkageRuleExport.executives==null){
	        return;
	    }
		int devSize=0;
		for(LinkageTriggerExport executives:linkageRuleExport.executives) {
		    if(executives==null||executives.sns==null){
		        continue;
		    }
			devSize=devSize+executives.sns.size();
		}
		if(devSize<=0) {
			AlertToast.showAlert(this, getString(R.string.ple_select_then_dev));
			return;
		}
		LinkageManager.getInstance().communityRuleSet(linkageRuleExport);
		// Clearing the shared rule before finishing stops a later screen from reusing it.
		SetModulesTrigerActivity.linkageRuleExport=null;
		this.finish();
		ActivityManagement.getInstance().finishActivity(SetModulesTrigerActivity.class);
	}

	private void refreshGroupData() {
		groupData.clear();
		devChildeData.clear();
		extraChildData.clear();
		// The device list is reloaded on every refresh so that group children reflect the current
		// devices.
		getAllDevInfoVirtual();
		if(linkageRuleExport==null) {
		    return;
		}
		if(linkageRuleExport.desc!=null) {
		    moduleDesc=linkageRuleExport.desc.split(getString(R.string.module_des_split));
		}
		if(linkageRuleExport.executives!=null) {
		    getDevAndConfigDate(linkageRuleExport.executives);
		}
	}

	private void getDevAndConfigDate(ArrayList<LinkageTriggerExport> triggers){
		// Each trigger becomes one group at the same index in all three parallel lists; its
		// configs are cast to UserConfigExport.
		for(int i=0;i<triggers.size();i++){
			GroupInfo groupInfo=new GroupInfo();
			groupInfo.linExport=triggers.get(i);
			int groupPosition=extraChildData.size();
			groupData.add(groupInfo);
			devChildeData.add(getAllDevByType(triggers.get(i),devList));
			extraChildData.add(new ArrayList<UserConfigExport>());
			if(triggers.get(i).configs!=null&&triggers.get(i).configs.size()>0){
				for(BaseConfigExport configExport : triggers.get(i).configs ){
					extraChildData.get(groupPosition).add((UserConfigExport)configExport);
				}
			}
			// devNum comes from a second, separate match; it is not the same list object as the
			// group's children.
			groupInfo.devNum=getAllDevByType(triggers.get(i),devList).size();
			// While isCreate is set, a group that has at least one matching device and no
			// selected sn gets the first device's sn, and that child is marked selected.
			// The i==groupPosition test always holds here because extraChildData
			// is cleared before this loop and grows by one entry per trigger.
			if(isCreate&&i==groupPosition&&devChildeData.get(groupPosition).size()>0
					&&(groupData.get(groupPosition).linExport.sns==null||groupData.get(groupPosition).linExport.sns.isEmpty())) {
				groupData.get(groupPosition).linExport.sns=new ArrayList<Long>();
				devChildeData.get(groupPosition).get(0).isSelect=true;
				groupData.get(groupPosition).linExport.sns.add(devChildeData.get(groupPosition).get(0).devInfo.sn);
			}
			// Guarantees every group has a non-null sns list for later selection changes and for
			// the count in finishSetModules.
			if(groupData.get(groupPosition).linExport.sns==null) {
				groupData.get(groupPosition).linExport.sns=new ArrayList<Long>();
			}
		}
	}

	private void getAllDevInfoVirtual() {
		devList = new ArrayList<DevInfo>();
		// Each device is followed by one virtual entry per slave, built from the first num_slave
		// entries of objs.
		ArrayList<DevInfo> devs = UserManager.getAllDevInfo(false);
		if (devs != null) {
			for (DevInfo dev : devs) {
				devList.add(dev);
				for (int i = 0; i < dev.num_slave; ++i) {
				    Slave slave = (Slave)dev.objs[i];
                    devList.add(dev.buildRFSlaveVirtualLkDev(slave));
				}
			}
		}
	}

	/**
	 * Matches devices on sub_type and, if extType is non-empty, on ext_type; with a null trigger
	 * nothing matches and the list is empty.
	 */
	private ArrayList<DevChildInfo> getAllDevByType(LinkageTriggerExport linExport,List<DevInfo> devList) {
		ArrayList<DevChildInfo> tDevs = new ArrayList<DevChildInfo>();
		for (DevInfo dev : devList) {
		    if(linExport==null||dev.sub_type!=linExport.subType){
		        continue;
		    }
		    if(linExport.extType!=null&&linExport.extType.size()>0){
				// A device is added once for each extType entry equal to its ext_type.
				for (int e_type : linExport.extType) {
				    if (dev.ext_type == e_type) {
    					// Slave devices whose obj_status is 0 or 1 are left out.
    					if (dev.is_slave) {
    						if (dev.obj_status==0||dev.obj_status==1)
    							continue;
    					}
    					DevChildInfo childInfo=new  DevChildInfo();
    					childInfo.devInfo=dev;
    					// A child is marked selected when its sn appears in the trigger's sns
    					// list.
    					if (linExport.sns!=null&&linExport.sns.size()>0) {
    						for (long sn : linExport.sns) {
    							if (sn==dev.sn) {
    								childInfo.isSelect=true;
    								break;
    							}	
    						}
    					}
    					tDevs.add(childInfo);
    				}
				}
			}else{
			    // An empty or null extType list accepts every device of the matching sub_type.
			    DevChildInfo childInfo=new  DevChildInfo();
                childInfo.devInfo=dev;
                if (linExport.sns!=null&&linExport.sns.size()>0) {
                    for (long sn : linExport.sns) {
                        if (sn==dev.sn) {
                            childInfo.isSelect=true;
                            break;
                        }
                    }
                }
                tDevs.add(childInfo);
			}
		}
		return tDevs;
	}

	private View getHeaderView()
	{   
		View convertView = LayoutInflater.from(this).inflate(R.layout.rule_header_view, listDev,false);
		LinearLayout lin_bar = (LinearLayout)convertView.findViewById(R.id.lin_bar);
		LinearLayout linTop1=(LinearLayout)convertView.findViewById(R.id.linTop1);
		TextView txtDesp= (TextView)convertView.findViewById(R.id.centertxt_module_des);
		if(linkageRuleExport!=null)
		{
			lin_bar.setBackgroundColor(main_color);
			if(linkageRuleExport.desc!=null)
			{
				txtDesp.setText(linkageRuleExport.desc);
				// The description is split on a localized separator; the second part is shown, or
				// a default text if there is no second part.
				moduleDesc=linkageRuleExport.desc.split(getString(R.string.module_des_split));
			}
			else
			{
				txtDesp.setText("");
			}
			if(moduleDesc!=null&&moduleDesc.length>1) {
				txtDesp.setText(moduleDesc[1]);
			}else {
				txtDesp.setText(getString(R.string.module_des_then));
			}
			// The text set earlier is always replaced by the branch above, so only the split or
			// default text shows.
			txtDesp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			setImgShow(linTop1,linkageRuleExport);
		}
		return convertView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getExtras()!=null) {
			Bundle b = data.getExtras();
			// The child screen returns the group and child positions it was opened with, which
			// index straight into extraChildData.
			int groupPosition =b.getInt("groupPosition");
			int childPosition =b.getInt("childPosition");
			if(resultCode==SelectColorActivy.SELECTCOLOR_ACTIVITY_RESULT){
				extraChildData.get(groupPosition).get(childPosition).value=b.getInt("value");
			}
			if(resultCode==SetTimeActivity.SETTIME_ACTIVITY_RESULT){
				extraChildData.get(groupPosition).get(childPosition).setTime=b.getInt("setTime");
				extraChildData.get(groupPosition).get(childPosition).startTime=b.getInt("startTime");
				extraChildData.get(groupPosition).get(childPosition).endTime=b.getInt("endTime");
				extraChildData.get(groupPosition).get(childPosition).week=b.getInt("week");
			}
			if(listAdapter!=null){
				listAdapter.notifyDataSetChanged();
			}
		}
	}

	private void setImgShow(LinearLayout linDevs,LinkageRuleExport module) {
	    int thenImgWidth=LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
		// The header shows up to five images per row; each image is thenImgWidth wide with a
		// quarter of that as padding on each side.
		setDevImgs(linDevs,5,module.executiveImgPath,thenImgWidth,thenImgWidth/4);
	}

	/**
	 * Splits the paths into full rows of maxLineCount plus one partial row; for 12 paths and 5 per
	 * row, lines=2 and leave=2, giving rows of 5, 5 and 2.
	 */
	private void setDevImgs (LinearLayout linDevs,int maxLineCount,ArrayList<String> devsTotalImgPaths,int imgw,int imgPadding) {
		if(devsTotalImgPaths==null){
		    return;
		}
		linDevs.removeAllViews();
		int totalSize=devsTotalImgPaths.size();
		int lines=totalSize/maxLineCount;
		int leave=totalSize%maxLineCount;
		for (int i = 0; i < lines; i++) {
			LinearLayout lin = new LinearLayout(this);
			ModuleDevsImgs imgs=new ModuleDevsImgs();
			imgs.imgPaths=new ArrayList<String>();
			for (int j = 0 ; j < maxLineCount; j ++) {
				String path=devsTotalImgPaths.get(i*maxLineCount+j);
				imgs.imgPaths.add(path);
				addDevImgs(lin,imgs.imgPaths.get(j),imgw,imgPadding);
			}
			linDevs.addView(lin);
		}
		if (leave>0) {
		    LinearLayout lin = new LinearLayout(this);
			ModuleDevsImgs imgs=new ModuleDevsImgs();
			imgs.imgPaths=new ArrayList<String>();
			for (int j = 0; j < leave; j ++) {
				String path=devsTotalImgPaths.get(lines*maxLineCount+j);
				imgs.imgPaths.add(path);
				addDevImgs(lin,imgs.imgPaths.get(j),imgw,imgPadding);
			}
			linDevs.addView(lin);

		}
	}

	private void addDevImgs(LinearLayout lin,String imgPath,int  imgW,int imgPadding) {
	    LinearLayout.LayoutParams para =new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// For imgW=40 and imgPadding=10, each image slot is 40 high and 60 wide, and the image is
		// centered in it.
		para.height=imgW;
		para.width=imgPadding*2+imgW;
		para.gravity=Gravity.CENTER_HORIZONTAL;
		ImageView image = new ImageView(this);
		bitmapUtil.display(image, imgPath);
		image.setLayoutParams(para);
		image.setColorFilter(getResources().getColor(R.color.white));
		lin.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row's params are set again for every image added; the values are the same each time.
		lin.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		lin.addView(image);
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		System.out.println("-----xxxddd tester"+"-obj_handle: "+Integer.toHexString(obj_handle)+", event: "+event);
		// These event codes rebuild the list and footer; 2133 shows an alert and closes the
		// screen.
		switch (event) {
		case 1:
		case 2:
		case 4:
		case 11:
		case 901:
		case 2102:
		case 2105:
		case 2118:
			refreshUI();
			break;
		case 2133:
			AlertToast.showAlert(this,getString(R.string.linage_scanqr_nolink_server));
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * True when every group has no children, and also when there are no groups at all.
	 */
	private boolean isShowFooterView(){
		for (int i = 0; i < devChildeData.size(); i++) {
			if (devChildeData.get(i).size() != 0) {
				return false;
			}
		}
		return true;
	}

	private void setNoneDev(boolean isNoneDev) {
	    this.isNoneDev=isNoneDev;
		int titleBtnTxtColor = getResources().getColor(R.color.white);
		if(isNoneDev){
			titleBtnTxtColor = getResources().getColor(R.color.white_60);
		}
		// The title's text button is shown at 60% white while there are no devices, otherwise at
		// full white.
		super.textBtn2.setTextColor(titleBtnTxtColor);
	}

	private View getNoneDevView()
    {   
        View convertView = LayoutInflater.from(this).inflate(R.layout.rule_none_dev_footer_view, listDev,false);
        LinearLayout mLinearLayout=(LinearLayout)convertView.findViewById(R.id.lin_none_dev);
        TextView mTextView=(TextView)convertView.findViewById(R.id.tv_none_dev_desp);
        if(linkageRuleExport!=null)
        {
            initNoneDevLayout(mLinearLayout,linkageRuleExport.executiveImgPath); 
            if(linkageRuleExport.executives!=null&&linkageRuleExport.executives.size()!=0){
                // The description is set only when the rule has executives; otherwise the layout's
                // own text stays.
                mTextView.setText(getNoneDevsName(linkageRuleExport.executives));
            }
        }
        return convertView;
    }

	/**
	 * Builds text like "without A device、B device" in non-Chinese languages; Chinese gets no
	 * spaces between the words. Each name is followed by the localized device word.
	 */
	private String getNoneDevsName(ArrayList<LinkageTriggerExport> triggers){
	    StringBuffer mStringBuffer=new StringBuffer();
	    mStringBuffer.append(getString(R.string.common_without));
        if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
            mStringBuffer.append(" ");
        }
	    for(int i=0;i<triggers.size();i++){
	        if(i>0){
                mStringBuffer.append("、");
            }
	        mStringBuffer.append(triggers.get(i).device);
	        if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH)){
                mStringBuffer.append(" ");
            }
	        mStringBuffer.append(getString(R.string.device));
	    }
	    return mStringBuffer.toString();
	}
 
    private void initNoneDevLayout(LinearLayout mLinearLayout, ArrayList<String> ImgPath) {
        if (null != mLinearLayout && null != ImgPath && ImgPath.size() != 0) {
            int row_id = 0;
            int horizontalNum = 4;
            int imageNum = ImgPath.size();
            // Images go four per row; 6 images give ceil(6/4)=2 rows holding 4 and 2.
            int rowNum = (int) Math.ceil((float) imageNum / horizontalNum);
            int imgBgSize=MyUtils.dip2px(getApplicationContext(), 48f);
            int imgSize=MyUtils.dip2px(getApplicationContext(), 38f);
            for (row_id = 0; row_id < rowNum; row_id++) {
                LinearLayout rowContainer = new LinearLayout(this);
                rowContainer.setOrientation(LinearLayout.HORIZONTAL);
                rowContainer.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowContainer.setLayoutParams(para1);      
               int nextRow = (row_id+1)*horizontalNum;      
                for(int id = row_id*horizontalNum; id < imageNum && id< nextRow ; id++)
                {
                    LinearLayout imgBgLayout = new LinearLayout(this);
                    imgBgLayout.setGravity(Gravity.CENTER);
                    // Each icon is a 38dp image centered on a 48dp grey circle, with 12dp margins
                    // on the left, right and bottom.
                    LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(imgBgSize,imgBgSize);
                    int imgPadd=MyUtils.dip2px(getApplicationContext(), 12f);
                    para2.setMargins(imgPadd, 0, imgPadd, imgPadd);
                    imgBgLayout.setLayoutParams(para2);
                    imgBgLayout.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
                    ImageView mImageView = new ImageView(this);
                    mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    bitmapUtil.display(mImageView, ImgPath.get(id));
                    mImageView.setColorFilter(Color.WHITE);
                    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(imgSize, imgSize);
                    mImageView.setLayoutParams(para);
                    imgBgLayout.addView(mImageView);
                    rowContainer.addView(imgBgLayout);
                }
                mLinearLayout.addView(rowContainer);
            }
        }
    }
}
