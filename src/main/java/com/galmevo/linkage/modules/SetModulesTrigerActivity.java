/*
 * Builds the screen for choosing which devices trigger a linkage rule: it loads an empty or
 * existing rule into the static linkageRuleExport, lists each trigger as an expandable group of
 * candidate devices, and hands the rule on to SetModulesExecutiveActivity. onCreate loads the
 * rule, adds the header views and then the adapter, and refreshUI rebuilds three parallel lists
 * (groups, candidate devices, editable configs) that share one index per trigger. Device callbacks
 * and results from other screens refresh those lists. When no trigger has a usable device, a
 * footer explains this and the Next button is disabled.
 */
package com.galmevo.linkage.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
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
import java.util.Iterator;
import java.util.List;

public class SetModulesTrigerActivity  extends BaseActivity {
    /**
     * Number of trigger images per row in the header; setDevImgs wraps any extra images onto
     * further rows.
     */
    public static final int LINE_DEV_MAX = 5;
	private int ruleId;
	private int moduleId;
	private Bundle Extras;
	private AnimatedExpandableListView listDev;
	private ArrayList<GroupInfo> groupData;
	private ArrayList<ArrayList<DevChildInfo>> devChildeData;//支持联动的设备
	private ArrayList<ArrayList<UserConfigExport>> extraChildData;//修改的触发设备的配置
	private BitmapUtils bitmapUtil;
	private ListItemAdapter listAdapter;
	private ArrayList<DevInfo> devList; //所有设备
	private EditText txvModulesTitle;
	private ImageView imvDelModulesName;
	private String moduleDesc[];
	/**
	 * Public and static, so the rule is reachable from other classes while this screen is open;
	 * finish() sets it back to null.
	 */
	public static LinkageRuleExport linkageRuleExport;
	/**
	 * True when no intent extra says otherwise, so a missing "isCreate" extra leads to a new empty
	 * rule.
	 */
	private boolean isCreate = true;
	/**
	 * Set by setNoneDev; while true, the Next button's listener does nothing.
	 */
	private boolean isNoneDev = false;
	/**
	 * Holds the footer that is currently attached, so refreshUI can remove it before adding a new
	 * one.
	 */
	private View footerView = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		bitmapUtil = BitmapUtils.getInstance(this);
		groupData = new ArrayList<GroupInfo>();
		devChildeData = new ArrayList<ArrayList<DevChildInfo>>();
		extraChildData = new ArrayList<ArrayList<UserConfigExport>>();
		setContentView(R.layout.page_set_modules_dev_activity);
		setTitleVisibility(true);
		setTitle(getString(R.string.set_triger_condition));
		initView();
		// initView calls finish() when no rule could be loaded, and finish() nulls the rule, so
		// this return keeps refreshGroupData from reading a null rule.
		if (linkageRuleExport == null) {
			return;
		}
		initListView();
		refreshUI();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void finish() {
		super.finish();
		linkageRuleExport = null;
	}

	private void getIntentData(){
		Extras = getIntent().getExtras();
		if ( Extras != null ){
			moduleId = Extras.getInt("moduleId", 0);
			ruleId = Extras.getInt("ruleId", 0);
			isCreate = Extras.getBoolean("isCreate", true);
		}
	}
	
	@Override
	protected void initSubView() {
		super.initSubView();
		listDev = (AnimatedExpandableListView) findViewById(R.id.list_dev);
		addTitleButton(getString(R.string.common_next),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isNoneDev)
                {
                    gotoNextActivity();
                }
            }
        });
	}

	private void initView(){
		try {
			getModulesData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Errors from getModulesData are only printed, so a failed load shows up here as a null
		// rule.
		if (linkageRuleExport == null){			
			Log.Activity.e("getModulesData   linkageRuleExport = "+linkageRuleExport);
			AlertToast.showAlert(SetModulesTrigerActivity.this, getString(R.string.link_data_null));
			finish();
		}else{
			if ( linkageRuleExport != null ){
				// The three headers are added here, before initListView sets the adapter; ListView
				// on older Android versions needs headers added before the adapter is set. The
				// name header also creates txvModulesTitle, which gotoNextActivity reads.
				listDev.addHeaderView(getHeaderView());
				listDev.addHeaderView(getModulesNameView());
				listDev.addHeaderView(getTrigerDescView());
			}
		}
	}

	private void refreshUI(){
		refreshGroupData();
		if(listAdapter != null)
		{
			listAdapter.notifyDataSetChanged();
			// Groups are expanded again after every rebuild, because the group-click listener
			// stops users from expanding or collapsing them.
			for (int i = 0; i < groupData.size() ; i++) {
				listDev.expandGroup(i);
			}
		}

		// The footer is rebuilt each time rather than reused, so its text and images match the
		// current triggers.
		if (isShowFooterView())
		{
			setNoneDev(true);
			if(footerView!=null)
			{
				listDev.removeFooterView(footerView);
			}
			footerView = getNoneDevView();
			listDev.addFooterView(footerView);
		}
		else
		{
			setNoneDev(false);
			if(footerView!=null)
			{
				listDev.removeFooterView(footerView);
				footerView = null;
			}
		}
	}

	private void initListView(){
		listAdapter = new ListItemAdapter(groupData, devChildeData, extraChildData);
		listDev.setAdapter(listAdapter);
		listDev.setDivider(null);
		listDev.setGroupIndicator(null);
		listDev.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		if ( listAdapter != null ){
			for (int i = 0; i < groupData.size() ; i++) {
				listDev.expandGroup(i);
			}
		}
	}

	/**
	 * Counts the chosen triggers and continues only when there is at least one. A "link_server"
	 * trigger counts as one, and every other trigger counts one per selected serial number. For
	 * example, a link_server trigger plus a trigger with two sns gives 3. Nothing happens if
	 * triggers or executives is null.
	 */
	private void gotoNextActivity(){
		int devSize = 0;
		if ( linkageRuleExport != null ){
			if ( linkageRuleExport.triggers != null ){
				if( linkageRuleExport.executives != null ){
					for ( LinkageTriggerExport triggers : linkageRuleExport.triggers ){
						if ( triggers != null && triggers.device != null && triggers.device.equals("link_server")){
							devSize += 1;
						}else{
							if ( triggers != null && triggers.sns  != null ){
								devSize += triggers.sns.size();
							}
						}
					}
					if ( devSize>0 ){
						// The typed name is written into the shared rule just before it is passed
						// on.
						linkageRuleExport.name = txvModulesTitle.getText().toString();
						Bundle b = new Bundle();
						b.putBoolean("isCreate", isCreate);
						UIHelper.showPage(this, SetModulesExecutiveActivity.class, b);
					}else{
						AlertToast.showAlert(this, getString(R.string.ple_select_if_dev));
					}
				}
			}
		}
	}
	
	private void refreshGroupData(){
		// The three lists are cleared together so that index i in each of them refers to the same
		// trigger.
		groupData.clear();
		devChildeData.clear();
		extraChildData.clear();
		getAllDevInfoVirtual();
		if ( linkageRuleExport.desc != null ){
			moduleDesc = linkageRuleExport.desc.split(getString(R.string.module_des_split));
		}
		if ( linkageRuleExport.triggers != null ){
			getDevAndConfigDate(linkageRuleExport.triggers);
		}
	}
	
	/**
	 * 
	 * @param triggers
	 */
	@SuppressWarnings("rawtypes")
	private void getDevAndConfigDate(ArrayList<LinkageTriggerExport> triggers){
		for (int i = 0 ; i < triggers.size() ; i++) {
			// Taken before this trigger's entries are added, so it equals i, because
			// refreshGroupData cleared the lists first.
			int groupPosition = extraChildData.size();
			GroupInfo groupInfo = new GroupInfo();
			groupInfo.linExport =  triggers.get(i);
			groupData.add(groupInfo);
			devChildeData.add(getSupportLinkDev(triggers.get(i), devList));
			extraChildData.add(new ArrayList<UserConfigExport>());
			if ( triggers.get(i).configs != null && triggers.get(i).configs.size() > 0 ){
				for ( Iterator iterator = triggers.get(i).configs.iterator() ; iterator.hasNext() ; ){
					BaseConfigExport configExport = (BaseConfigExport) iterator.next();
					// The config objects themselves are stored, not copies. Later edits through
					// extraChildData, such as in onActivityResult, change the trigger's own
					// configs.
					extraChildData.get(groupPosition).add((UserConfigExport)configExport);
				}
			}
			// Runs the device search a second time only to count the candidates. The selection
			// flags from this second list are not used.
			groupInfo.devNum = getSupportLinkDev(triggers.get(i), devList).size();
			//新建联动的时候，默认打勾第一个设备
			if(isCreate==true && i == groupPosition && devChildeData.get(groupPosition).size()>0
					&& (groupData.get(groupPosition).linExport.sns == null || groupData.get(groupPosition).linExport.sns.isEmpty()))
			{
				groupData.get(groupPosition).linExport.sns = new ArrayList<Long>();
				devChildeData.get(groupPosition).get(0).isSelect = true;
				groupData.get(groupPosition).linExport.sns.add(devChildeData.get(groupPosition).get(0).devInfo.sn);
			}

			//如果触发设备为空，创建空数组
			if(groupData.get(groupPosition).linExport.sns == null)
			{
				groupData.get(groupPosition).linExport.sns = new ArrayList<>();
			}

		}
	}
	/**
	 * 获取所有设备，包括子设备
	 */
	private void getAllDevInfoVirtual(){
		// The list keeps order: each master device comes first, followed by virtual devices built
		// from its first num_slave objs entries.
		devList = new ArrayList<DevInfo>();
		ArrayList<DevInfo> devs = UserManager.getAllDevInfo(false);
		if (devs != null) {
			for (DevInfo dev : devs) {
				devList.add(dev);
				for (int i = 0; i < dev.num_slave; i++) {
					Slave slave = (Slave) dev.objs[i];
					DevInfo slave_dev = dev.buildRFSlaveVirtualLkDev(slave);
					devList.add(slave_dev);
				}
			}
		}
	}
	
	/**
	 * 查询出支持联动的设备
	 * @param linExport
	 * @param devList
	 * @return
	 */
	private ArrayList<DevChildInfo> getSupportLinkDev(LinkageTriggerExport linExport,  List<DevInfo> devList ){
		// Non-slave devices are kept only if they are online and report linkage support, either
		// directly or through com_udp_info, with the matching flag packet received. Slave devices
		// are always kept; the obj_status filter in getAllDevByType has already removed some of
		// them.
		ArrayList<DevChildInfo> tDevs = new ArrayList<DevChildInfo>();
		ArrayList<DevChildInfo> allDevs = getAllDevByType(linExport, devList);
		for (DevChildInfo childInfo : allDevs){
			if ( childInfo.devInfo != null && !childInfo.devInfo.is_slave && childInfo.devInfo.is_online
					&& ( ( childInfo.devInfo.has_recv_flag_pkt && childInfo.devInfo.is_support_la )
					|| ( childInfo.devInfo.com_udp_info != null && childInfo.devInfo.com_udp_info.has_recv_flag_pkt && childInfo.devInfo.com_udp_info.is_support_la ) ) ){
				tDevs.add(childInfo);
			}else{
				if ( childInfo.devInfo != null && childInfo.devInfo.is_slave  ){
						tDevs.add(childInfo);
				}
			}

		}
		return tDevs;
	}
	
	/**
	 * 按小类型检索设备
	 * @param linExport
	 * @param devList
	 * @return
	 */
	private ArrayList<DevChildInfo> getAllDevByType(LinkageTriggerExport linExport,  List<DevInfo> devList  ){
		// A device matches when its sub_type equals the trigger's subType. If extType is
		// non-empty, its ext_type must also be one of those values. isSelect is set when the
		// device's sn appears in the trigger's sns.
		ArrayList<DevChildInfo> tDevs = new ArrayList<DevChildInfo>();
		for (DevInfo dev : devList){
			if ( linExport != null && dev.sub_type == linExport.subType ){
				if ( linExport.extType != null && linExport.extType.size() > 0  ){
					for (int e_type:linExport.extType) {
						if ( dev.ext_type == e_type ){
							// Slaves with obj_status 0 or 1 are skipped only in this extType
							// branch. The branch without extType keeps every slave.
							if ( dev.is_slave && ( dev.obj_status == 0 || dev.obj_status == 1 ) )
								continue;
							DevChildInfo childInfo = new DevChildInfo();
							childInfo.devInfo = dev;
							if ( linExport.sns != null && linExport.sns.size() > 0 ){
								for ( long sn:linExport.sns) {
									if ( sn == dev.sn ){
										childInfo.isSelect = true;
										break;
									}
								}
							}
							tDevs.add(childInfo);
						}
					}
				}else{
					DevChildInfo childInfo = new DevChildInfo();
					childInfo.devInfo = dev;
					if ( linExport.sns != null && linExport.sns.size() > 0 ){
						for ( long sn:linExport.sns) {
							if ( sn == dev.sn ){
								childInfo.isSelect = true;
								break;
							}
						}
					}
					tDevs.add(childInfo);
				}
			}
		}
		return tDevs;
	}
	
	/**
	 * 获取数据
	 */
	private void getModulesData(){
		// Only "isCreate" decides the source: an empty rule generated for moduleId, or the rule
		// fetched by ruleId.
		if ( isCreate ) {
			linkageRuleExport = LinkageManager.getInstance().generateEmptyRule(moduleId);
		}else{
			linkageRuleExport = LinkageManager.getInstance().getRuleCopy(ruleId);
		}
	}


	
	private View getHeaderView(){
		View convertView = LayoutInflater.from(this).inflate(R.layout.rule_header_view, listDev,false);
		LinearLayout lin_bar = (LinearLayout) convertView.findViewById(R.id.lin_bar);
		LinearLayout linTop1 = (LinearLayout) convertView.findViewById(R.id.linTop1);
		TextView txtDesp = (TextView) convertView.findViewById(R.id.centertxt_module_des);
		// Shows the first part of desc split on the separator string, or a fallback text.
		// String.split treats the separator as a regular expression.
		if ( linkageRuleExport != null ){
			lin_bar.setBackgroundColor(main_color);
			if ( linkageRuleExport.desc != null ){
				moduleDesc = linkageRuleExport.desc.split(getString(R.string.module_des_split));
			}
			if ( moduleDesc != null && moduleDesc.length > 0 ){
				txtDesp.setText(moduleDesc[0]);
			}else{
				txtDesp.setText(getString(R.string.module_des_if));
			}
			txtDesp.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			setImgShow(linTop1, linkageRuleExport);
		}
		return convertView;
	}
	
	private View getModulesNameView(){
		View view = LayoutInflater.from(this).inflate(R.layout.rule_name_layout, listDev,false);
		RelativeLayout bar = (RelativeLayout) view.findViewById(R.id.bar);
		bar.setBackgroundColor(main_color);
		txvModulesTitle = (EditText) view.findViewById(R.id.txv_title);
		imvDelModulesName = (ImageView) view.findViewById(R.id.imv_del);
		// A null name shows as an empty field, so gotoNextActivity then stores an empty name.
		if ( linkageRuleExport.name != null ){
			txvModulesTitle.setText(linkageRuleExport.name);
		}else{
			txvModulesTitle.setText("");
		}
		imvDelModulesName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txvModulesTitle.setText("");				
			}
		});

		return view;
	}

	private View getTrigerDescView(){
		View view = LayoutInflater.from(this).inflate(R.layout.rule_triger_desc_layout, listDev,false);
		return view;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without extras are ignored.
		if( data == null )
			return;
		if ( data.getExtras() == null )
			return;
		Bundle b = data.getExtras();
		// If positions are missing, Bundle.getInt returns 0, so the first group's first config is
		// edited.
		int groupPosition = b.getInt("groupPosition");
		int childPosition = b.getInt("childPosition");
		// Only the colour and time screens' result codes change data. Each writes into the config
		// object shared with the rule's trigger.
		if ( resultCode == SelectColorActivy.SELECTCOLOR_ACTIVITY_RESULT ){
			extraChildData.get(groupPosition).get(childPosition).value = b.getInt("value");
		}
		if ( resultCode == SetTimeActivity.SETTIME_ACTIVITY_RESULT ){
			extraChildData.get(groupPosition).get(childPosition).setTime = b.getInt("setTime");
			extraChildData.get(groupPosition).get(childPosition).startTime = b.getInt("startTime");
			extraChildData.get(groupPosition).get(childPosition).endTime = b.getInt("endTime");
			extraChildData.get(groupPosition).get(childPosition).week = b.getInt("week");
		}
		if ( listAdapter != null )
			listAdapter.notifyDataSetChanged();
	}

	private void setImgShow(LinearLayout linDevs, LinkageRuleExport module){
		// Images are sized to the staggered-item width, with a quarter of that width as padding on
		// each side.
		int ifImgWidth = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
		setDevImgs(linDevs, LINE_DEV_MAX, module.triggerImgPath, ifImgWidth, ifImgWidth / 4);
	}

	/**
	 * Fills full rows of maxLineCount images, then one shorter row for the rest. For example, 12
	 * paths with 5 per row give lines=2 and leave=2, so rows of 5, 5 and 2. A null list leaves the
	 * existing views untouched.
	 */
	private void setDevImgs(LinearLayout linDevs, int maxLineCount, ArrayList<String> devsTotalImgPaths, int imgw, int imgPadding){
		if(devsTotalImgPaths==null){
			return;
		}
		linDevs.removeAllViews();
		int totalSize = devsTotalImgPaths.size();
		int lines = totalSize /maxLineCount;
		int leave = totalSize % maxLineCount;

		for(int i = 0 ; i<lines;++i){
			LinearLayout lin = new LinearLayout(this);
			ModuleDevsImgs imgs = new ModuleDevsImgs();
			imgs.imgPaths = new ArrayList<String>();
			for(int j =0;j<maxLineCount;++j){
				String path = devsTotalImgPaths.get(i*maxLineCount+j);
				imgs.imgPaths.add(path);
				addDevImgs(lin, imgs.imgPaths.get(j), imgw, imgPadding);
			}
			linDevs.addView(lin);
		}

		if(leave>0){
			LinearLayout lin = new LinearLayout(this);
			ModuleDevsImgs imgsLeave = new ModuleDevsImgs();
			imgsLeave.imgPaths = new ArrayList<String>();
			for(int i = 0; i < leave ; i++ ){
				String path = devsTotalImgPaths.get(lines*maxLineCount+i);
				imgsLeave.imgPaths.add(path);
				addDevImgs(lin, imgsLeave.imgPaths.get(i), imgw, imgPadding);
			}
			linDevs.addView(lin);
		}
	}

	private void addDevImgs(LinearLayout lin,String imgPath, int imgW, int imgPadding){
		LinearLayout.LayoutParams para;
		para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each cell is imgW high and imgW plus twice the padding wide. For example, imgW 40 and
		// padding 10 give a cell 60 wide and 40 high.
		para.height = imgW;
		para.width = imgW + imgPadding * 2;
		para.gravity = Gravity.CENTER_HORIZONTAL;
		ImageView image=new ImageView(this);
		bitmapUtil.display(image, imgPath);
		image.setLayoutParams(para);
		image.setColorFilter(getResources().getColor(R.color.white));
		lin.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row is given AbsListView parameters, and it gets them again with every image added.
		lin.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		lin.addView(image);
	}

	/**
	 * The footer appears only when no trigger has subType 0 and every trigger has zero candidate
	 * devices. With no triggers at all, the result is true.
	 */
	private boolean isShowFooterView()
	{
		for(int i = 0;i<groupData.size();i++)
		{
			//subType为0的联动组不需要子设备
			if(groupData.get(i).linExport != null && groupData.get(i).linExport.subType == 0)
			{
				return false;
			}
		}
		for(int i=0;i<devChildeData.size();i++)
		{
			//如果有一个联动组中支持联动的设备个数不为0则返回false
			if(devChildeData.get(i).size()!=0)
			{
				return false;
			}
		}

		return true;
	}

	private void setNoneDev(boolean isNoneDev){
		this.isNoneDev = isNoneDev;

		int titleBtnTxtColor = getResources().getColor(R.color.white);
		// The dimmed colour marks the title button as disabled while no devices are available.
		if(isNoneDev)titleBtnTxtColor = getResources().getColor(R.color.white_60);

		textBtn2.setTextColor(titleBtnTxtColor);
	}

	private View getNoneDevView()
	{
		View convertView = LayoutInflater.from(this).inflate(R.layout.rule_none_dev_footer_view, listDev,false);
		LinearLayout mLinearLayout = (LinearLayout) convertView.findViewById(R.id.lin_none_dev);
		TextView mTextView = (TextView)convertView.findViewById(R.id.tv_none_dev_desp);
		if ( linkageRuleExport != null ){
			initNoneDevLayout(mLinearLayout, linkageRuleExport.triggerImgPath);

			if(linkageRuleExport.triggers != null && linkageRuleExport.triggers.size() != 0){
				mTextView.setText(getNoneDevsName(linkageRuleExport.triggers));
			}
		}
		return convertView;
	}

	/**
	 * Builds the "without" message with one entry per trigger, separated by "、". Spaces are added
	 * only when the language is not Chinese, for example "<without> A <device>、B <device>".
	 */
	private String getNoneDevsName(ArrayList<LinkageTriggerExport> triggers){
		StringBuffer mStringBuffer = new StringBuffer();
		mStringBuffer.append(getString(R.string.common_without));
		if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
		{
			mStringBuffer.append(" ");
		}
		for (int i = 0; i < triggers.size(); i++) {
			if(i>0)
			{
				mStringBuffer.append("、");
			}
			mStringBuffer.append(triggers.get(i).device);
			if(!ConfigUtils.languageManager.isLanguage(LanguageManager.LanguageId.LANG_ZH))
			{
				mStringBuffer.append(" ");
			}
			mStringBuffer.append(getString(R.string.device));
		}
		return mStringBuffer.toString();
	}

	private void initNoneDevLayout(LinearLayout mLinearLayout,ArrayList<String> ImgPath)
	{
		// Nothing is drawn when the container is missing or there are no image paths.
		if(mLinearLayout==null||ImgPath==null||ImgPath.size()==0)
		{
			return;
		}
		final int horizontalNum = 4;
		int imageNum = ImgPath.size();
		// Rows of four, rounded up. For example, 6 images give ceil(1.5)=2 rows, holding 4 and 2
		// images.
		int rowNum = (int) Math.ceil( (float)imageNum / horizontalNum);
		int imgBgSize = MyUtils.dip2px(getApplicationContext(),48);
		int imgSize = MyUtils.dip2px(getApplicationContext(),30);
		for (int rowId=0; rowId<rowNum; ++rowId){
			//每行线性布局
			LinearLayout rowContainer = new LinearLayout(this);
			rowContainer.setOrientation( LinearLayout.HORIZONTAL );
			rowContainer.setGravity(Gravity.CENTER_HORIZONTAL);
			LinearLayout.LayoutParams para1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			rowContainer.setLayoutParams(para1);

			// Stops at imageNum, so the last row may hold fewer than four images.
			for (int id=rowId*horizontalNum; id<(rowId+1)*horizontalNum && id<imageNum; ++id){
				LinearLayout imgBgLayout = new LinearLayout(this);
				imgBgLayout.setGravity(Gravity.CENTER);
				// Each icon is 30dp, centred in a grey 48dp circle with 12dp margins on the sides
				// and bottom.
				LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(imgBgSize,imgBgSize);
				int imgPadd = MyUtils.dip2px(getApplicationContext(),12);
				para2.setMargins(imgPadd, 0, imgPadd, imgPadd);
				imgBgLayout.setLayoutParams(para2);
				imgBgLayout.setBackgroundResource(R.drawable.shape_circle_full_grey_color);
				ImageView mImageView = new ImageView(this);
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				bitmapUtil.display(mImageView, ImgPath.get(id));
				mImageView.setColorFilter(Color.WHITE);
				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(imgSize,imgSize);
				mImageView.setLayoutParams(para);
				imgBgLayout.addView(mImageView);
				rowContainer.addView(imgBgLayout);
			}
			mLinearLayout.addView(rowContainer);
		}
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		System.out.println("-----xxxddd tester-obj_handle: "+Integer.toHexString(obj_handle)+", event: "+event);
		// The listed event codes cause the candidate devices and selections to be rebuilt from
		// current device state. Event 2133 shows an alert and closes the screen, which also clears
		// the shared rule.
		switch(event){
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
			AlertToast.showAlert(SetModulesTrigerActivity.this, getString(R.string.linage_scanqr_nolink_server));
			finish();
			break;
		}
	}

}
