/*
 * Runs a remote-control panel screen for RF lights behind one gateway. It shows six panel buttons
 * (groups A to D, all groups, and a master power toggle) and a swipeable list of the gateway's
 * slave lights that are bound to the chosen remote id. refreshListData rebuilds the list's single
 * group from the gateway's slave objects. While doing so, buildListData ORs each light's lamp type
 * into per-group style bits, and the group buttons later pass those bits to the light page. The
 * master toggle flips localPower and sends it for group ALL; through isPowerClicked and
 * needNotRefreshSns, unmarked rows show that state until the next status query runs. A handler
 * queries the lights listed in visibleSlaves every five seconds, and the list's scroll listener
 * fills that list; polling runs from onStart/onResume until onPause.
 */
package com.galmevo.rf.dianwei;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.drawable.DottedLineDrawable;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.RFLightUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * RF遥控面板页面
 */
public class LightRemoteControl extends BaseActivity{
	
	/**
	 * Group ids. A to D (0 to 3) also index rmtCtrlInfo.key, and each id is passed as the group
	 * argument of the light page and of the remote command.
	 */
	public static final byte SF_REMOTE_GRO_A = 0x00;
	public static final byte SF_REMOTE_GRO_B = 0x01;
	public static final byte SF_REMOTE_GRO_C = 0x02;
	public static final byte SF_REMOTE_GRO_D = 0x03;
	/**
	 * Group id covering all groups at once. The master power button and the ALL button use it; it
	 * never indexes rmtCtrlInfo.key, and setEachPage ignores it.
	 */
	public static final byte SF_REMOTE_GRO_ALL = 0x07;
	
	/**
	 * Gates only the logs wrapped in if (DEBUG); error logs outside such a check are always
	 * written.
	 */
	private static boolean DEBUG = true;

	/**
	 * Default row height in dp, used only when the extras carry no "list_item_height"; it is
	 * converted to pixels before being stored.
	 */
	private static int LIST_ITEM_DP = 72;
	
	/**
	 * Looked up again by handle on every rebuild. Its slave objects feed the list, and its device
	 * info holds the remote descriptions.
	 */
	private DevInfo gwDev;
	private int handle;
	
	private ImageView vCtrlA;
	private ImageView vCtrlB;
	private ImageView vCtrlC;
	private ImageView vCtrlD;
	private ImageView vCtrlALL;
	private ImageView vCtrlPower;

	//不可用或关闭时的透明度
	private int alpha = 102;
	
	/**
	 * The list holds one group whose children are the lights. Slide widths are registered per flat
	 * position, where the group header counts as one row.
	 */
	private SwipeListView expList;

	/**
	 * groupData holds at most one placeholder entry and childData the matching list of rows; they
	 * are cleared and filled together, so their sizes stay equal.
	 */
	private List<String> groupData = new ArrayList<String>();
	private List<List<ListData>> childData = new ArrayList<List<ListData>>();
	private ExpandAdapter adapter;
	
	//A B C D 各路页面样式位
	private int aPageStyle;
	private int bPageStyle;
	private int cPageStyle;
	private int dPageStyle;
	

	/**
	 * Created in onCreate, its sound and vibration switches are refreshed in onStart, and it is
	 * released in onDestroy.
	 */
	private SoundUtls soundUtls;
	
    private int strokeWidth; // 分割线宽度
    private int lineColor; // 分割线颜色
    private int normalPressedColor;	//按下的颜色
    
    /**
     * Row height in pixels; every size set in ChildViewHolder.setLayout is a fraction of it.
     */
    private int listItemHeight; //列表体高度
    
    /**
     * Keyed by slave handle, value 1 when present. Marked lights keep their own reported power
     * when the list is rebuilt during a master-power override. onPowerClick and onItemClick add
     * entries, and a master power click clears the map.
     */
    private SparseIntArray needNotRefreshSns = new SparseIntArray(); //不需要刷新开关状态的设备
    /**
     * Power state last sent by the master button. It starts true, so the first press sends power
     * off; it also drives the button's opacity.
     */
    private boolean localPower = true; //开关状态
    /**
     * Set by the master power button and cleared when queryRunnable sends the next query; while it
     * is true, rebuilds copy localPower into each unmarked light's state.
     */
    private boolean isPowerClicked = false; //总开关是否被点击
    /**
     * Set true here and not reassigned in this class, so setLayout takes its slide-button branch.
     */
    private boolean isReplaceIswujia = true; //列表使用无甲UI

	/**
	 * Description of the remote this page controls, found by r_id in initPanelConfirmBtn; its key
	 * array gives each group's light count and lamp type.
	 */
	private RFRmtCtrlInfo rmtCtrlInfo; //面板信息
	
	/**
	 * Remote id from the extras. When it is 0, CallbackHandler ignores every event. It also forms
	 * the local key for the page title.
	 */
	private int rmtCtrlId; // 本页面控制的遥控面板id
	
	/**
	 * Reads the extras and builds the list before setContentView. finish() does not return, so
	 * when extras are missing the later steps still run with the default handle and ids.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getExtraData();
		getResourceData();
		refreshListData();
		setContentView(R.layout.activity_light_rmt_ctrl_panel);
		setTitleStr();
		
		soundUtls = new SoundUtls();//按键声音
		soundUtls.initEplugSoundPool(this);
		// Applies the stored sound and vibration switches; onStart applies them again so that
		// changes made elsewhere take effect on return.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	
	private void setTitleStr() {
		LocalInfoStoreUtils storeUtils = LocalInfoStoreUtils.getInstance(this);
		// The title is stored per remote under a key built from its id; for example, id 5 reads
		// "rf_rmt_id_5". An empty or absent value falls back to the generic remote-control string.
		String title = storeUtils.restoreString("rf_rmt_id_" + String.valueOf(rmtCtrlId), "");
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.remote_control);
		}
		setTitle(title);
	}
	
	private void getResourceData() {
		// ARGB values: the pressed overlay is white at alpha 0x50 (80 of 255), and the divider
		// color is opaque. The stroke is half a dp converted to pixels.
		this.normalPressedColor = 0x50FFFFFF;
		this.lineColor = 0xFF7ECCEF;
		this.strokeWidth = ScreenUtil.dp2px(this, 0.5f);
	}
	
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Missing keys fall back to 0 for the handle and the remote id, and to 72 dp in pixels
			// for the row height.
			this.handle = bundle.getInt("handle", 0);
			this.listItemHeight = bundle.getInt("list_item_height", ScreenUtil.dp2px(this, LIST_ITEM_DP));
			this.rmtCtrlId = bundle.getInt("remote_control_id", 0);
			if (DEBUG)
				Log.Activity.d("handle=" + handle + ",listItemHeight=" + listItemHeight + ",rmtCtrlId=" + rmtCtrlId);
			// With extras present the method ends here; only a missing bundle reaches the error
			// log and finish().
			return;
		}
		Log.Activity.e("page extra data is null");
		finish();
	}

	private void showAllDev() {
		// Rebuilds the data first, then expands each group. The group header is an empty view, and
		// its children, the lights, are shown only when expanded.
		refreshListData();
		int j = this.adapter.getGroupCount();
		for (int i = 0; i < j; i++) {
			this.expList.expandGroup(i);
		}
		this.adapter.notifyDataSetChanged();
	}
	
	
	private void refreshListData() {
			// Runs on every rebuild, so a gateway that disappears or stops being an RF gateway
			// closes the page at the next event.
			gwDev = MyUtils.getDevByHandle(handle, isPhoneUser);
			if (gwDev == null || !gwDev.isRFGwDev()) {
				if (DEBUG)
					Log.Activity.e("error param or devinfo is null, handle=" + handle);
				finish();
				return;
			}
			
			// The page styles are reset along with the lists because setPageStyle only ORs bits
			// in. Without clearPageStyle, a lamp type that left a group would keep its style bits.
			groupData.clear();
			childData.clear();
			clearPageStyle(); 
			
			if (gwDev.num_slave > 0) {
				ArrayList<Slave> slaveInfo = new ArrayList<Slave>(gwDev.num_slave);
				Slave slave;
				// Walks num_slave entries of objs starting at idx_slave and skips entries that are
				// not Slave objects.
				for (int i = gwDev.idx_slave; i < gwDev.idx_slave + gwDev.num_slave; i++) {
					if (!(gwDev.objs[i] instanceof Slave)) {
						continue;
					}
					slave = (Slave) gwDev.objs[i];
					
					// isSupportSlave returns true for every slave and only logs unexpected types,
					// so each Slave entry is kept here.
					if (isSupportSlave(slave)) {
						slaveInfo.add(slave);
					}
				}
				
				if (slaveInfo.size() > 0) {
					// buildListData returns null for a slave that is not online (status other than
					// 2), has no RFLightState or r_info, or has no binding to this remote. cList
					// can therefore be smaller than slaveInfo, or empty.
					ArrayList<ListData> cList = new ArrayList<ListData>(slaveInfo.size());
					for (Slave s : slaveInfo) {
						ListData listData = buildListData(s);
						if (listData != null) {
							cList.add(listData);
						}
					}
					// A single placeholder group is added. Its text is never shown, because
					// getGroupView inflates an empty layout.
					this.groupData.add("NonNull");
					this.childData.add(cList);
				}
				
				// Closes the page with a notice when no slave produced a row, whether because no
				// entry was a Slave or because buildListData rejected each one.
				if (this.childData.size() == 0 || this.childData.get(0).size() == 0) {
					AlertToast.showAlertCenter(this, getString(R.string.rf_rmt_nolight));
					this.finish();
				}
			} else {
			    // With num_slave 0 only a log is written; the lists stay cleared and the page
			    // stays open.
			    Log.Activity.e("gateway has no slave!");
			}
	}

	/** 判断子设备是否支持，不支持时只打印日志 */
	private boolean isSupportSlave(@NonNull Slave slave) {
        // Any slave other than dev_type 30 with ext_type 34 or 42 is logged; the method returns
        // true in both cases.
        if (slave.dev_type != 30 || (slave.ext_type != 34 && slave.ext_type != 42)) {
            if (DEBUG)
                Log.Activity.d("one not support slave, slave sn=" + slave.sn);
        }
        return true;
		
	}

	/**
	 * Binds the six panel buttons and the list, then reads the remote's keys. initPanelConfirmBtn
	 * reads gwDev, so refreshListData must have run before it.
	 */
	protected void initSubView() {
		super.initSubView();
		
		vCtrlA = (ImageView)findViewById(R.id.lede_rmt_ctrl_a);
		vCtrlB = (ImageView)findViewById(R.id.lede_rmt_ctrl_b);	
		vCtrlC = (ImageView)findViewById(R.id.lede_rmt_ctrl_c);	
		vCtrlD = (ImageView)findViewById(R.id.lede_rmt_ctrl_d);	
		vCtrlALL = (ImageView)findViewById(R.id.lede_rmt_ctrl_all);	
		vCtrlPower = (ImageView)findViewById(R.id.lede_rmt_ctrl_power);
		expList = (SwipeListView)findViewById(R.id.ExpandableListView_page_equipment_list);
		
		// The four flags pick the edges (left, top, right, bottom) that get a divider line. Every
		// button gets a bottom line and none gets a left line.
		initPanelBackgroud(vCtrlA, false, true, true, true);
		initPanelBackgroud(vCtrlB, false, true, true, true);
		initPanelBackgroud(vCtrlALL, false, true, false, true);
		initPanelBackgroud(vCtrlC, false, false, true, true);
		initPanelBackgroud(vCtrlD, false, false, true, true);
		initPanelBackgroud(vCtrlPower, false, false, false, true);
		
		setSubViewOnClickListener(vCtrlA);
		setSubViewOnClickListener(vCtrlB);
		setSubViewOnClickListener(vCtrlC);
		setSubViewOnClickListener(vCtrlD);
		setSubViewOnClickListener(vCtrlALL);
		setSubViewOnClickListener(vCtrlPower);

		
		adapter = new ExpandAdapter();
		expList.setAdapter(adapter);
		expList.setUnScrollPos(Integer.MAX_VALUE);
		
		initPanelConfirmBtn();
		
		
	    // Tracks which lights are on screen so that the poller queries only those. The set is
	    // rebuilt only while the scroll state is idle.
	    expList.setOnScrollListener(new AbsListView.OnScrollListener() {  
				
				private int firV = 0;
				private int visC = 0;
				private int state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
			
	            @Override  
	            public void onScrollStateChanged(AbsListView view, int scrollState) {  
	            		state = scrollState;
	            		if(state == SCROLL_STATE_IDLE)
	            			storeHandles();
	            }    
	            @Override  
	            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {  
	                   // Positions from onScroll are recorded during a fling, but they are used
	                   // only once onScrollStateChanged reports the idle state.
	                   firV = firstVisibleItem;
	                   visC = visibleItemCount;
	                   if(state == SCROLL_STATE_IDLE)
	            			storeHandles();
	            }  
	            
	            private void storeHandles() {
	            		// Converts flat list positions to child indexes, since flat position 0 is
	            		// the group header. Example: first visible 3 with 5 visible rows gives
	            		// children 2 to 6. First visible 0 with 5 rows means the header is on
	            		// screen, so the children are 0 to 3.
	            		int fv = firV;
                		int tv = visC;
                		// Cleared first, so with one or no visible rows the list stays empty and
                		// the next queryRunnable run stops polling.
                		visibleSlaves.clear();
                		if(tv <= 1)
                			return;
	    				if(fv > 0) {
	    					fv--;
	    				}else {
	    					tv--;
	    				}
	    				if(childData.size()>0) {
	    					List<ListData> ld = childData.get(0);
	    					int len = tv + fv;
	    					for(int i=fv; i < len; i++) {
	    						Slave s = ld.get(i).slave;
	    						if(s != null)
	    							visibleSlaves.add(s.handle);
	    					}
	    				}
	            }
	     });
	}
	
	/**
	 * Events 1, 2, 3, 4 and 11 rebuild and re-expand the list, then pass the event to checkStatus;
	 * other events are ignored here. A page opened without a handle or remote id ignores every
	 * event.
	 */
	protected void CallbackHandler(int before, int handle, int rserr) {
		super.CallbackHandler(before, handle, rserr);
		if (this.handle == 0 || rmtCtrlId == 0)
			return;
		switch (before) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 11:
			showAllDev();
			checkStatus(before, handle, gwDev);
			break;
		default:
			break;
		}
	}
	
	private void initPanelConfirmBtn() {
		// Returns early, leaving rmtCtrlInfo null, when the gateway has no RF gateway info.
		if (this.gwDev == null || this.gwDev.com_udp_info == null || this.gwDev.com_udp_info.device_info == null
				|| !(this.gwDev.com_udp_info.device_info instanceof RFDevGwInfo))
			return;

		RFDevGwInfo gwInfo = (RFDevGwInfo) this.gwDev.com_udp_info.device_info;
		if (gwInfo.rmtCtrlInfos == null)
			return;

		// Takes the first remote whose r_id equals the id from the extras.
		for (RFRmtCtrlInfo rmt : gwInfo.rmtCtrlInfos) {
			if (rmt.r_id == rmtCtrlId) {
				rmtCtrlInfo = rmt;
				break;
			}
		}
		if (rmtCtrlInfo == null) {
			// No matching remote closes the page. The log line still runs, because finish() only
			// schedules the close.
			finish();
			Log.Activity.e("can not find remote ctrl, rmt_id=" + rmtCtrlId);
			return;
		}
		
		// A group key with real_count 0 has no lights, so its button is disabled and dimmed to 102
		// of 255 opacity. Keys 0 to 3 match groups A to D; the ALL and power buttons are not
		// disabled here.
		if(rmtCtrlInfo.key[0].real_count == 0) {
			vCtrlA.setEnabled(false);
			vCtrlA.setAlpha(alpha);
		}
		if(rmtCtrlInfo.key[1].real_count == 0) {
			vCtrlB.setEnabled(false);
			vCtrlB.setAlpha(alpha);
		}
				
		if(rmtCtrlInfo.key[2].real_count == 0) {
			vCtrlC.setEnabled(false);
			vCtrlC.setAlpha(alpha);
		}
		if(rmtCtrlInfo.key[3].real_count == 0) {
			vCtrlD.setEnabled(false);
			vCtrlD.setAlpha(alpha);
		}
	}

	/**
	 * Configures a DottedLineDrawable with the pressed color, the flagged edges, strokeWidth and
	 * lineColor, then hands it the view through setTargetViewDrawable. The view is made clickable
	 * so that it can enter the pressed state.
	 */
	private void initPanelBackgroud(View view, boolean l, boolean t, boolean r, boolean b) {
		DottedLineDrawable dld = new DottedLineDrawable(this);
        dld.setDottedLineEnable(false);
        dld.setStatePressed(true, normalPressedColor);
        dld.setDrawDottedLine(l, t, r, b);
        dld.setStrokeWidth(strokeWidth);
        dld.setLineColor(lineColor);
        dld.setTargetViewDrawable(view);
        view.setClickable(true);
	}
	
	/** 清空面板样式 , 每次刷新数据前调用*/
	private void clearPageStyle() {
		this.aPageStyle = 0;
		this.bPageStyle = 0;
		this.cPageStyle = 0;
		this.dPageStyle = 0;
	}
	
	/** 统计每个开关的页面样式*/
	private void setPageStyle(int lightType, byte group) {
		// Maps a lamp type to style bits: types 1 and 3 give 0x03, type 2 gives 0x02, type 4 gives
		// 0x0C, type 5 gives 0x10, and any other type gives 0. Example: a group with one type 2
		// light and one type 5 light ends at 0x12.
		int ps = 0;
		switch(lightType) {
		case 1:
		case 3:
			ps |= 0x01;
			ps |= 0x02;
			break;
		case 2:
			ps |= 0x02;
			break;
		case 4:
			ps |= 0x04;
			ps |= 0x08;
			break;
		case 5:
			ps |= 0x10;
			break;
		}
		
		setEachPage(ps, group);
	}

	private void setEachPage(int type, byte group) {
		// Group ids outside A to D, including ALL, fall through the switch and change no style.
		switch(group) {
		case SF_REMOTE_GRO_A:
			aPageStyle |= type;
			break;
		case SF_REMOTE_GRO_B:
			bPageStyle |= type;
			break;
		case SF_REMOTE_GRO_C:
			cPageStyle |= type;
			break;
		case SF_REMOTE_GRO_D:
			dPageStyle |= type;
			break;
		}
	}
	
	/**
	 * Union of the four groups' bits, used by the ALL button; for example, A at 0x02 and C at 0x10
	 * give 0x12.
	 */
	private int getAllPageStyle() {
		return this.aPageStyle | this.bPageStyle | this.cPageStyle | this.dPageStyle;
	}
	
	/**
	 * Rebuilds on every return to the page and starts polling. Polling stops in onPause and
	 * restarts here and in onResume.
	 */
	protected void onStart() {
		super.onStart();
		showAllDev();
		if(soundUtls!=null)
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(),
					ConfigUtils.getViabrateEnable());
		
		// startQuery removes any pending run first, so calling it from both onStart and onResume
		// leaves one scheduled query.
		startQuery();
	}
	
	protected void onResume() {
		super.onResume();
		startQuery();
	}
	
	protected void onPause() {
		super.onPause();
		// Removing the callback also ends the loop in which queryRunnable reschedules itself.
		stopQuery();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if(soundUtls!=null)
			soundUtls.release();
	}
	
	
	/**
	 * With no group, meaning no listed lights, any click only shows the offline notice. Otherwise,
	 * A to D use their group's style bits and ALL uses the union of all groups' bits. The title
	 * gets a group suffix such as "-A" before the light page opens.
	 */
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		if(groupData.size() == 0) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline)); //没有设备,点击也不能跳转
		}else {
			int type = -1; // 面板类型
			int ps = 0; //全页显示样式
			int keyId = v.getId();
			byte groupId = -1;
			String title = getTitleString();
			
			if(keyId == R.id.lede_rmt_ctrl_a) {
				type = rmtCtrlInfo.key[SF_REMOTE_GRO_A].lamp_type;
				ps = aPageStyle;
				groupId = SF_REMOTE_GRO_A;
				title += "-A";
			}else if(keyId == R.id.lede_rmt_ctrl_b) {
				type = rmtCtrlInfo.key[SF_REMOTE_GRO_B].lamp_type;
				ps = bPageStyle;
				groupId = SF_REMOTE_GRO_B;
				title += "-B";
			}else if(keyId == R.id.lede_rmt_ctrl_c) {
				type = rmtCtrlInfo.key[SF_REMOTE_GRO_C].lamp_type;
				ps = cPageStyle;
				groupId = SF_REMOTE_GRO_C;
				title += "-C";
			}else if(keyId == R.id.lede_rmt_ctrl_d) {
				type = rmtCtrlInfo.key[SF_REMOTE_GRO_D].lamp_type;
				ps = dPageStyle;
				groupId = SF_REMOTE_GRO_D;
				title += "-D";
			}else if(keyId == R.id.lede_rmt_ctrl_all) {
				type = rmtCtrlInfo.lamp_type;
				ps = getAllPageStyle();
				groupId = SF_REMOTE_GRO_ALL;
				title += "-" + getString(R.string.rf_light_all);
			}else if(keyId == R.id.lede_rmt_ctrl_power) {
				soundUtls.playSound(1);
				isPowerClicked = true;
				needNotRefreshSns.clear();
				sendCmd(SF_REMOTE_GRO_ALL);
			}
			
			if(groupId != -1) {
				// Picks the page layout from the style bits. Exactly 0x10 (only type 5 lights)
				// gives 5; otherwise 3 when bit 0x01 is set and 2 when it is not. Examples: 0x12
				// gives 2, 0x13 gives 3, and 0 (a group with no lights) gives 2.
				int lampStyle;
				if(ps == 0x10)
					lampStyle = 5;
				else if((ps & 0x01) != 0x01)
					lampStyle = 2;
				else
					lampStyle = 3;
				
				UIHelper.showRFLightPage(LightRemoteControl.this, handle, rmtCtrlId, groupId, lampStyle, title, ps);
			}
		}
	}
	
	/**
	 * Flips localPower and refreshes the screen before the command goes out, so the button opacity
	 * and the rows show the requested state whatever the call returns; the return code is only
	 * logged.
	 */
	private void sendCmd(byte groupId) {
		RFLightState lightState = new RFLightState(3);
		localPower = !localPower;
		lightState.power = localPower;
		lightState.ctrl_mode = 13;
		refreshPowerStatus();
		// Sends the state to this remote's given group through the gateway handle; the master
		// button passes SF_REMOTE_GRO_ALL.
		int ret = CLib.ClRFLampRmtCtrl(handle, rmtCtrlId, groupId, lightState);
		Log.Activity.d("all ctrl ret="+ret);
	}
	
	private void refreshPowerStatus() {
		// Full opacity (255) while localPower is on, and the dimmed 102 while it is off. The
		// rebuild that follows lets the rows pick up localPower.
		if(localPower == true) 
			vCtrlPower.setAlpha(255);
		else
			vCtrlPower.setAlpha(alpha);
		
		showAllDev();
	}

	private int getItemHeight() {
		return listItemHeight; 
	}
	
	private Handler queryHandler = new Handler();
	/**
	 * Queries the gateway for the visible lights and reschedules itself five seconds later. When
	 * no light is visible it returns without rescheduling, so polling stays stopped until
	 * startQuery runs again from onStart or onResume. Each query also ends the master-power
	 * override by clearing isPowerClicked.
	 */
	private Runnable queryRunnable = new Runnable() {
		@Override
		public void run() {
				if(visibleSlaves.size()>0) {
					// Copies the boxed handles into the int array that ClRFGWDevWorkQuery takes.
					int[] handles = new int[visibleSlaves.size()];
					for(int i=0; i < visibleSlaves.size(); i++) {
						handles[i] = visibleSlaves.get(i);
					}
					isPowerClicked = false;
					CLib.ClRFGWDevWorkQuery(handle,handles);
					queryHandler.postDelayed(this, 5*1000);
				}else {
					return; //停止
				}
		}
	};
	
	/**
	 * Handles of the lights currently on screen. The scroll listener rewrites it and queryRunnable
	 * reads it, both on the main thread's Handler and UI callbacks.
	 */
	private ArrayList<Integer> visibleSlaves = new ArrayList<>();
	/**
	 * The first query runs five seconds after start, not at once.
	 */
	private void startQuery() {
		queryHandler.removeCallbacks(queryRunnable);
		queryHandler.postDelayed(queryRunnable, 5*1000);
	}
	
	private void stopQuery() {
		queryHandler.removeCallbacks(queryRunnable);
	}


	/**
	 * Returns a row only for an online slave (status 2) whose private data is an RFLightState with
	 * an r_info entry for this remote; the first matching entry wins. A matching light also adds
	 * its lamp type to the style of that entry's group.
	 */
	private ListData buildListData(@NonNull Slave s) {
		ListData data = null;
		if (s.status == 2) {
			if (s.rfdev.dev_priv_data != null && (s.rfdev.dev_priv_data instanceof RFLightState)) {
				RFLightState rfState = (RFLightState) s.rfdev.dev_priv_data;
				if (rfState.r_info != null) {
					for (int i = 0; i < rfState.r_info.length; i++) {
						if (rfState.r_info[i].remote_id == rmtCtrlId) {
							// During a master-power override, lights not marked in
							// needNotRefreshSns take localPower. This writes into the slave's own
							// RFLightState object, not a copy.
							if(needNotRefreshSns.get(s.handle, 0)==0) {
								if(isPowerClicked) 	
									rfState.power = localPower;
							}
								
							setPageStyle(rfState.lamp_type, rfState.r_info[i].getABCDKeyId());
							
							data = new ListData(s, rfState, rfState.r_info[i].getABCDKeyId());//获取数据
							break;
						} else {
							if (DEBUG)
								Log.Activity.e("remote_id is not correct,sn=" + s.sn + ",rmt_id=" + rfState.r_info[i].remote_id);
							continue;
						}
					}
				} else {
					if (DEBUG)
						Log.Activity.e("Slave RFLightState r_info is null");
				}
			} else {
				if (DEBUG)
					Log.Activity.e("Slave rfdev.dev_priv_data is null!");
			}
		}
		return data;
	}
	
	
	
	
	/**
	 * Serves the placeholder group and its light rows from groupData and childData. Ids are plain
	 * positions, so hasStableIds returns false.
	 */
	public class ExpandAdapter extends BaseExpandableListAdapter {

		public int getGroupCount() {
			return groupData.size();
		}

		public int getChildrenCount(int paramInt) {
			return childData.get(paramInt).size();
		}

		public Object getGroup(int paramInt) {
			return groupData.get(paramInt);
		}

		public Object getChild(int paramInt1, int paramInt2) {
			return childData.get(paramInt1).get(paramInt2);
		}

		public long getGroupId(int paramInt) {
			return paramInt;
		}

		public long getChildId(int paramInt1, int paramInt2) {
			return paramInt2;
		}

		public boolean hasStableIds() {
			return false;
		}

		/**
		 * The group header is an empty layout, inflated once and then reused.
		 */
		public View getGroupView(int paramInt, boolean paramBoolean, View paramView, ViewGroup paramViewGroup) {
			if (paramView == null) {
				paramView = getLayout(R.layout.list_empty);
			}
			return paramView;
		}

		/**
		 * Reuses a row's ChildViewHolder through the view tag. Every visible part and listener is
		 * set again on each bind, since a recycled view may still carry another light's text,
		 * visibility and listeners.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean paramBoolean, View paramView, ViewGroup paramViewGroup) {
			ChildViewHolder vHolder;
			if (paramView == null) {
				vHolder = new ChildViewHolder();
				paramView = getLayout(R.layout.dev_list_item);
				vHolder.initHolderView(paramView);
				paramView.setTag(vHolder);
			} else {
				vHolder = (ChildViewHolder) paramView.getTag();
			}
			//列表项点击样式
			AppStyleManager.setListItemClickSelectorStyle(LightRemoteControl.this, vHolder.bar);
			
			vHolder.setData(groupPosition, childPosition);
			final ListData listData = childData.get(groupPosition).get(childPosition);
			
			//列表初始化，需要初始化所有显示，滑动是初始化需要排除干扰
			vHolder.txt_desp_line2.setVisibility(View.GONE);
			vHolder.txt_desp_line3.setVisibility(View.VISIBLE);
			
			//滑动
			vHolder.setSlideImges(listData);
			vHolder.btn_long_click.setVisibility(View.VISIBLE);
			vHolder.btn_long_click_area.setVisibility(View.VISIBLE);
			Drawable drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
			drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
			vHolder.btn_long_click.setBackgroundDrawable(drawable);
			vHolder.setArrowSlideClick();//滑动区域点击事件
			
			vHolder.upgradeTab.setVisibility(View.GONE);
			vHolder.upgradeClicker.setVisibility(View.GONE);
			vHolder.upgradeClicker.setClickable(false);
			
			// false makes the third description line the one laid out along the bottom of the row.
			vHolder.setLayout(paramView, false);

			vHolder.image.setImageRid(listData.icon);
			vHolder.image.setColors(listData.ic_color, listData.ic_color);
			vHolder.title.setText(listData.title);
			vHolder.txt_desp_line3.setText(listData.desc);
			vHolder.setBarClickNormal();
			
			// The view id encodes the position as group*100+child; for example, group 0 child 7
			// gives 7. Ids stay distinct only while a group has fewer than 100 children.
			paramView.setId(groupPosition * 100 + childPosition);
			
			return paramView;
		}

		public boolean isChildSelectable(int paramInt1, int paramInt2) {
			return true;
		}

	}
	
	/**
	 * Holds one row's views and its position. Every size it sets is a fixed fraction of the row
	 * height (the *_RATE constants), so rows scale with listItemHeight.
	 */
	private class ChildViewHolder {
		private static final float BOTTOM_PADDING_RATE = 0.25f;
		private static final float SLIDE_IMG_TOP_MARIN_RATE = 0.15f;
		private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
		private static final float SLIDE_TEXT_SIZE = 0.14f;
		private static final float TOP_PADDING_RATE = 0.25f;
		private static final float IMG_RATE = 0.65f;
		private static final float TAB_IMG_HEIGHT_RATE = 0.2f;
		private static final float TAB_IMG_HW_RATE = 102f / 150f;

		private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
		private static final float DEL_WIDTH_RATE = 1.2f;
		private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
		private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
		private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;
		private static final float TITLE_TEXT_RATE = 0.233f;
		private static final float DESC_TEXT_RATE = 0.183f;
		private static final float BUTTON_ARROW_RATE = 0.25f;
		private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
		private static final float BUTTON_RATE = 0.4f;
		
		public View bar;
		public View divider; // 分割线
		public View bottomDivider; // 底部分割线
		public BaseButton image; // 物体图片
		public ImageView upgradeTab; // 升级标签
		public ImageView upgradeClicker; // 点击区域

		private int groupIndex;
		private int childIndex;
		private float itemHeight;

		public TextView title;
		public TextView txt_desp_line2; // 第二行描述
		public TextView txt_desp_line3; // 第三行描述
		
		public ImageButton btn_long_click; //箭头按钮
		public Button btn_long_click_area; //点击区域

		//滑动时 按钮
		public RelativeLayout rightImgContainer1;
		public RelativeLayout rightImgContainer2;
		public RelativeLayout rightImgContainer3;

		public ImageView rightImg1;
		public ImageView rightImg2;
		public ImageView rightImg3;		
		
		public TextView rightText1;
		public TextView rightText2;
		public TextView rightText3;

		/**
		 * Flat list position of this row, counting one header row per group: each earlier group
		 * adds its children plus one, then childIndex+1 is added. Example: group 0, child 2 gives
		 * 3. The list keys each row's slide width by this value.
		 */
		private int getListPos() {
			int ret=0;
			for(int i=0; i< groupIndex;i++) {
				ret += childData.get(i).size()+1;
			}
			ret += (childIndex + 1);
			return ret;
		}
		
		private ListData getListData() {
			return childData.get(groupIndex).get(childIndex);
		}
		
		/**
		 * A tap on the row closes an open swipe instead of opening the light, so a single tap
		 * never does both.
		 */
		public void setBarClickNormal() {
			bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(expList.isSwiped()) { //如果已经画开 再次点击收起
						expList.cancelSwipe();
					}else {
						getListData().onItemClick(); //进入列表
					}
				}
			});
		}
		
		/**
		 * Tapping the arrow area opens this row's slide buttons, or closes the swipe when a row is
		 * already swiped open.
		 */
		public void setArrowSlideClick() {
			btn_long_click_area.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(expList.isSwiped()) { //如果已经画开 再次点击收起
						expList.cancelSwipe();
					}else {
						expList.showRight(); //画开
					}
				}
			});
		}

		public void initHolderView(View parent) {
			this.image = (BaseButton) parent.findViewById(R.id.img_list_defualt);

			this.title = (TextView) parent.findViewById(R.id.txt_list_defualt_desp1);
			this.upgradeTab = (ImageView) parent.findViewById(R.id.tab);
			this.upgradeClicker = (ImageView) parent.findViewById(R.id.tab_clicker);
			this.txt_desp_line2 = (TextView) parent.findViewById(R.id.txt_list_defualt_desp2);
			this.txt_desp_line3 = (TextView) parent.findViewById(R.id.txt_list_defualt_desp3);
			this.btn_long_click = (ImageButton) parent.findViewById(R.id.ib_air_plug_list_item_lc);
			this.btn_long_click_area = (Button)parent.findViewById(R.id.right_arrow_click_area);
			this.divider = parent.findViewById(R.id.top_divider);
			this.bottomDivider = parent.findViewById(R.id.bottom_divider);
			
			this.rightImgContainer1 = (RelativeLayout) parent.findViewById(R.id.slide_img1_container);
			this.rightImgContainer2 = (RelativeLayout) parent.findViewById(R.id.slide_img2_container);
			this.rightImgContainer3 = (RelativeLayout) parent.findViewById(R.id.slide_img3_container);
			
			this.rightImg1 = (ImageView) parent.findViewById(R.id.slide_img1);
			this.rightImg2 = (ImageView) parent.findViewById(R.id.slide_img2);
			this.rightImg3 = (ImageView) parent.findViewById(R.id.slide_img3);
			
			this.rightText1 = (TextView)parent.findViewById(R.id.slide_text1);
			this.rightText2 = (TextView)parent.findViewById(R.id.slide_text2);
			this.rightText3 = (TextView)parent.findViewById(R.id.slide_text3);
			
			this.bar = parent.findViewById(R.id.rel_list_defualt);
		}

		/**
		 * Must run before setLayout, which reads these indexes through getListData and getListPos;
		 * the row's click listeners read them when tapped.
		 */
		public void setData(int gidx, int cidx) {
			this.groupIndex = gidx;
			this.childIndex = cidx;
		}

		/**
		 * True only for the last child of the last group, the one row that shows a bottom divider.
		 */
		public boolean isBottomItem() {
			return groupIndex == groupData.size() - 1 && childIndex == childData.get(groupIndex).size() - 1;
		}

		/**
		 * IMG1 IMG2 IMG3 是dev_list_item滑动是的三个ImageView
		 * 
		 * */
		public void setLayout(View listChildView, boolean scan) {
			getActivitySize();
			ScreenUtil.initTextSizeTable(LightRemoteControl.this);
			
			// Worked example for a 216 px row: title font 62 px, description font 49 px, top
			// margin 41 px, bottom margin 44 px, and a 140 px square icon with 36 px side margins.
			// The font sizes are then converted by getTextSp.
			this.itemHeight = getItemHeight();
			float TitleFontSize = itemHeight * 0.29125f;
			float DescFontSize = itemHeight * 0.22874999f;
			float titleSize = ScreenUtil.getTextSp((int) TitleFontSize);
			float descSize = ScreenUtil.getTextSp((int) DescFontSize);
			
			
			int marginBottom = (int)(itemHeight * 0.20425001f);//是text离下面线的距离
			int marginTop = (int)(itemHeight * 0.19175f);	
			
			// An existing row keeps its params object with the new height; a new one is created
			// only when the view has none.
			AbsListView.LayoutParams listViewItemLp = (AbsListView.LayoutParams) listChildView.getLayoutParams();
			if(listViewItemLp == null) {
				listViewItemLp = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int)itemHeight);
			}else {
				listViewItemLp.height = (int)itemHeight;
				listViewItemLp.width = LayoutParams.WRAP_CONTENT;
			}
			listChildView.setLayoutParams(listViewItemLp); //设置整个列表体高度
			
			//设置滑动布局
			LinearLayout.LayoutParams linearLp = (LinearLayout.LayoutParams) bar.getLayoutParams();
			linearLp.height = LayoutParams.MATCH_PARENT;
			linearLp.width = width; //屏幕宽
			bar.setLayoutParams(linearLp);//设置滑动内容布局
			
			// 设置图标布局
			LayoutParams viewLparam = null;
			viewLparam = (LayoutParams) this.image.getLayoutParams();
			viewLparam.height = (int)(itemHeight * IMG_RATE); // 和外围高度相关
			viewLparam.width = viewLparam.height;
			viewLparam.leftMargin = (int)(itemHeight * IMG_LEFT_MARGIN_RATE);
			viewLparam.rightMargin = (int)(itemHeight * IMG_RIGHT_MARGIN_RATE); 
			viewLparam.addRule(RelativeLayout.CENTER_VERTICAL);
			this.image.setLayoutParams(viewLparam);
			
			this.divider.setVisibility(View.VISIBLE);
			if (isBottomItem()) {
				this.bottomDivider.setVisibility(View.VISIBLE);
			}

			this.image.setShape(BaseButton.SHAPE_OVAL);
			this.image.setStyle(BaseButton.STYLE_FILL);
			this.image.setClickable(false);

			viewLparam = (LayoutParams) this.title.getLayoutParams();
			viewLparam.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
			viewLparam.topMargin = marginTop; //距离顶部的位置
			this.title.setLayoutParams(viewLparam);
			this.title.setTextSize(titleSize);

			//角标
			viewLparam = (LayoutParams) this.upgradeTab.getLayoutParams();
			// The corner tab is sized only while its width is still MATCH_PARENT. Once resized its
			// width is a pixel count, so a recycled view is not resized again. Example: a 216 px
			// row gives a tab 43 px tall and 63 px wide.
			if (viewLparam.width == LayoutParams.MATCH_PARENT) {
				viewLparam.height = (int)(itemHeight * TAB_IMG_HEIGHT_RATE);
				viewLparam.width = (int)(viewLparam.height / TAB_IMG_HW_RATE); // 图片本身比率
				viewLparam.leftMargin = (int)(viewLparam.height * 0.2f);
				viewLparam.bottomMargin = (int)(TitleFontSize * 0.2f); // 和标题底边对其
				this.upgradeTab.setLayoutParams(viewLparam);
				this.upgradeTab.setImageResource(R.drawable.update_tab);
			}
			//设置点击角标区域
			viewLparam = (LayoutParams) this.upgradeClicker.getLayoutParams();
			// The tab's tap area is recomputed on every bind at twice the tab height, and its
			// width doubles the height-derived width; for a 216 px row that is 86 px by 252 px.
			viewLparam.height = (int)(itemHeight * TAB_IMG_HEIGHT_RATE * 2);
			viewLparam.width = (int)(viewLparam.height / TAB_IMG_HW_RATE * 2);
			viewLparam.leftMargin = (int)(viewLparam.height * 0.2f);
			viewLparam.bottomMargin = (int)(TitleFontSize * 0.2f);
			this.upgradeClicker.setLayoutParams(viewLparam);

			if (scan) {
				viewLparam = (LayoutParams) this.txt_desp_line2.getLayoutParams();
				viewLparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				viewLparam.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
				viewLparam.bottomMargin = marginBottom;//距离下面线的距离
				this.txt_desp_line2.setLayoutParams(viewLparam);
				this.txt_desp_line2.setTextSize(descSize);
			} else {
				viewLparam = (LayoutParams) this.txt_desp_line3.getLayoutParams();
				viewLparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				viewLparam.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
	
				viewLparam.bottomMargin = marginBottom;//距离下面线的距离
				
				this.txt_desp_line3.setLayoutParams(viewLparam);
				this.txt_desp_line3.setTextSize(descSize);
			}

			//原来控件是长按箭头
			if(isReplaceIswujia == false) {
				int margin = (int)(itemHeight * BUTTON_RIGHT_MARGIN_RATE);
					viewLparam = (LayoutParams) this.btn_long_click.getLayoutParams();
					viewLparam.height = (int)(itemHeight);
					viewLparam.width = (int)(itemHeight * BUTTON_RATE)+ 2*margin;
					this.btn_long_click.setLayoutParams(viewLparam);
					this.btn_long_click.setPadding(margin, 0, margin, 0);
					
					expList.setSlideWidth(getListPos(), 0);
			}else {
				// 修改长按箭头
				viewLparam = (LayoutParams) this.btn_long_click.getLayoutParams();
				// The arrow is a square a quarter of the row height, and its tap area spans the
				// full row height by 0.575 of it. For a 216 px row that is 54 px, and 216 by 124
				// px.
				viewLparam.height = (int)(itemHeight * BUTTON_ARROW_RATE);
				viewLparam.width = viewLparam.height;
				viewLparam.rightMargin = (int)(itemHeight * BUTTON_RIGHT_MARGIN_RATE);
				this.btn_long_click.setLayoutParams(viewLparam);
				//修改长按箭头区域以及点击
				viewLparam = (LayoutParams) this.btn_long_click_area.getLayoutParams();
				viewLparam.height = (int)(itemHeight);
				viewLparam.width = (int)(viewLparam.height * BUTTON_ARROW_AREA_RATE);
				this.btn_long_click_area.setLayoutParams(viewLparam);
				
				//设置滑动按钮布局
				{
					// Each of the three slide slots is 1.2 row heights wide (259 px for a 216 px
					// row) and holds a square icon half the row height. The label size converts 14
					// percent of the row height from px to sp.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
					lp.width = (int)(itemHeight * DEL_WIDTH_RATE);
					rightImgContainer1.setLayoutParams(lp);
					viewLparam = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
					viewLparam.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
					viewLparam.height = viewLparam.width;
					viewLparam.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
					viewLparam.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
					rightImg1.setLayoutParams(viewLparam);
					
					int slideTextSize = ScreenUtil.px2sp(LightRemoteControl.this, itemHeight * SLIDE_TEXT_SIZE);
					this.rightText1.setTextSize(slideTextSize);
				}
				
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
					lp.width = (int)(itemHeight * DEL_WIDTH_RATE);
					rightImgContainer2.setLayoutParams(lp);
					viewLparam = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
					viewLparam.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
					viewLparam.height = viewLparam.width;
					viewLparam.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
					viewLparam.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
					rightImg2.setLayoutParams(viewLparam);
					
					int slideTextSize = ScreenUtil.px2sp(LightRemoteControl.this, itemHeight * SLIDE_TEXT_SIZE);
					this.rightText2.setTextSize(slideTextSize);
				}
				
				{
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
					lp.width = (int)(itemHeight * DEL_WIDTH_RATE);
					rightImgContainer3.setLayoutParams(lp);
					viewLparam = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
					viewLparam.width = (int)(itemHeight * SLIDE_IMG_WIDTH_RATE);
					viewLparam.height = viewLparam.width;
					viewLparam.topMargin = (int)(itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
					viewLparam.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
					rightImg3.setLayoutParams(viewLparam);
					
					int slideTextSize = ScreenUtil.px2sp(LightRemoteControl.this, itemHeight * SLIDE_TEXT_SIZE);
					this.rightText3.setTextSize(slideTextSize);
				}
				
				//处理滑动宽度
				final ListData listData = getListData();
				BitSet set = listData.editSet;
				if(set != null) {
					expList.setSlideWidth(getListPos(), (int) (itemHeight * DEL_WIDTH_RATE) * set.cardinality());
				}else {
					expList.setSlideWidth(getListPos(), 0);
				}
			}
		}

		/**
		 * Fills up to three slide slots from editSet, where the bit index is the action: 0
		 * upgrade, 1 edit, 2 power, 3 rename, 4 password, 5 delete. Higher actions take earlier
		 * slots, and slot 0 uses the third container. For example, bits {1,2} put power in
		 * container 3 and edit in container 2, and leave container 1 hidden.
		 */
		public void setSlideImges(ListData listData) {
			BitSet set = listData.editSet;
			int[] movies = new int[] {
					R.drawable.list_slide_upgrade,
					R.drawable.list_slide_edit,
					R.drawable.list_slide_power,
					R.drawable.air_plug_phone_set_name,
					R.drawable.air_plug_phone_set_pwd,
					R.drawable.air_plug_list_del_dev
 			};
			int item_count = set.cardinality();
			int[] slide_movies = new int[item_count];
			int[] index_map = new int[item_count];
			int c = 0;
			for(int i = movies.length -1; i >= 0; i--) {
				if(set.get(i)) {
					slide_movies[c] = movies[i];
					index_map[c] = i;
					c++;
				}
			}
			// All three containers are hidden first, so slots this light does not use stay hidden
			// on a recycled row.
			rightImgContainer1.setVisibility(View.GONE);
			rightImgContainer2.setVisibility(View.GONE);
			rightImgContainer3.setVisibility(View.GONE);
			for(int i = 0; i< index_map.length; i++) {
				ImageView img = null;
				RelativeLayout container = null;
				TextView text = null;
				if(i == 0) {
					img = rightImg3;
					text = rightText3;
					container = rightImgContainer3;
				}else if(i == 1) {
					img = rightImg2;
					text = rightText2;
					container = rightImgContainer2;
				}else if(i == 2) {
					img = rightImg1;
					text = rightText1;
					container = rightImgContainer1;
				}
				
				// Background and tint are reset before the action's styling, since a recycled
				// image may still carry another action's color filter.
				img.setBackgroundColor(getResources().getColor(R.color.transparent));
				img.clearColorFilter();
				
				container.setVisibility(View.VISIBLE);
				img.setImageResource(slide_movies[i]);
				if(index_map[i] == 1) {
					container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
					img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
					text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
					text.setText(getString(R.string.common_edit));
				}else if(index_map[i] == 2) {
					text.setTextColor(getResources().getColor(R.color.white));
					// getPowerStatus gives 0 when the light is on, so a light that is on shows the
					// power-off label and color, and a light that is off shows the power-on ones.
					int ps = listData.getPowerStatus();
					if(ps == 0) {
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
						text.setText(getString(R.string.timer_poweroff));
					}else if(ps == 1){
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
						text.setText(getString(R.string.timer_poweron));
					}else {
						container.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
						text.setText(getString(R.string.timer_power));
					}
				}else if(index_map[i] == 0) {
					container.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
					img.setColorFilter(getResources().getColor(R.color.list_slide_upgrade));
					text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));
					text.setText(getString(R.string.common_upgrade));
				} 	
				
				// Each bind replaces the container's click listener with one for this row's action
				// and ListData.
				setSlideCallback(container, index_map[i], listData);
			}
		}

		/**
		 * Actions 1, 2 and 3 open the edit strip, toggle power or open the rename dialog; each of
		 * the five listeners set here closes the swipe first.
		 */
		private void setSlideCallback(View iv, int action, ListData listData) {
			switch (action) {
			case 0:// 升级
				break;
			case 1:// 编辑
				setEditCallback(iv, listData);
				break;
			case 2:// 开关
				setPowerback(iv, listData);
				break;
			case 3:// 修改名字
				setRenameCallback(iv, listData);
				break;
			case 4:// 修改密码
				setModPwdCallback(iv, listData);
				break;
			case 5:// 删除
				setDelCallback(iv, listData);
				break;
			default:
				iv.setClickable(false);
				break;
			}
		}
		
		private void setEditCallback(@NonNull View iv, final ListData listData) {
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					expList.cancelSwipe(); //关闭滑动栏
					LightRemoteControl.this.onClickEditImg(listData);
				}});
		}

		private void setPowerback(@NonNull View iv, final ListData listData) {
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					expList.cancelSwipe();
					listData.onPowerClick();
				}
			});
		}
		
		private void setRenameCallback(@NonNull View iv, final ListData listData) {
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					expList.cancelSwipe();
					LightRemoteControl.this.modName(listData);
				}
			});
		}
		
		private void setModPwdCallback(@NonNull View iv, ListData listData) {
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					expList.cancelSwipe();
				}
			});
		}
		
		private void setDelCallback(@NonNull View iv, ListData listData) {
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					expList.cancelSwipe();
				}
			});
		}

	}
	
	/**
	 * Data for one row, built by buildListData on each rebuild. lightState starts as the slave's
	 * own object, and onPowerClick may replace it in this ListData.
	 */
	private class ListData {
		public SpannableStringBuilder title;
		public SpannableStringBuilder desc;
		public int icon;
		public int ic_color;
		public Slave slave;
		public RFLightState lightState;
		public BitSet editSet;

		public ListData(Slave s, RFLightState lightState, byte  key_id) {
			this.lightState = lightState;
			this.slave = s;
			
			// Type 5 lights get the switch icon. Other lights get a per-group icon for A to D, in
			// the RGB or the plain set, and a key id outside 0 to 3 falls back to group A's icon.
			if(lightState.lamp_type == 5) {
				this.icon = R.drawable.img_rf_light_sw;
			}else {
				if (lightState.isRGBType()) {
					this.icon = getRGBIcByKeyId(key_id);
				}else {
					this.icon = getIcByKeyId(key_id);
				}
			}
			
			ic_color = getResources().getColor(R.color.orange_warm);

			this.title = getTitleTxt(s, lightState);
			this.desc = getDevDescTextAndColor(lightState);
			// Every row offers exactly two slide actions: edit (bit 1) and power (bit 2).
			this.editSet = new BitSet();
			editSet.set(1);
			editSet.set(2);
			
			// Invalid state triggers a status request to the gateway; otherwise RFLightUtils
			// caches the state under the slave's serial number.
			if(lightState.isDataInvalid()) {
				RFSlaveDev.querySlaveStatus(s, gwDev.handle, gwDev.sn);//更新状态
			}else {
				RFLightUtils.getInstance().setRFLight(slave.sn, lightState); //更新状态				
			}
		}
		
		/** 获取ic小图标*/
		private int getRGBIcByKeyId(int key_id) {
			int rs = R.drawable.lede_rmt_ctrl_group_rgb_a;
			switch(key_id) {
			case 0: 
				rs = R.drawable.lede_rmt_ctrl_group_rgb_a;
				break;
			case 1: 
				rs = R.drawable.lede_rmt_ctrl_group_rgb_b;
				break;
			case 2:
				rs = R.drawable.lede_rmt_ctrl_group_rgb_c;
				break;
			case 3: 
				rs = R.drawable.lede_rmt_ctrl_group_rgb_d;
				break;
			}
			return rs;
		}
		
		private int getIcByKeyId(int key_id) {
			int rs = R.drawable.lede_rmt_ctrl_group_a;
			switch(key_id) {
			case 0: 
				rs = R.drawable.lede_rmt_ctrl_group_a;
				break;
			case 1: 
				rs = R.drawable.lede_rmt_ctrl_group_b;
				break;
			case 2:
				rs = R.drawable.lede_rmt_ctrl_group_c;
				break;
			case 3: 
				rs = R.drawable.lede_rmt_ctrl_group_d;
				break;
			}
			return rs;
		}
		
		/**设置设备状态以及色彩*/
		private SpannableStringBuilder getDevDescTextAndColor(@NonNull RFLightState lightState) {
			// The text is the power string resource that RFLightDev picks for this state, colored
			// green over its whole length.
			String str = getString(RFLightDev.getRFLightPowerStringRes(lightState));
			int color1 = getResources().getColor(R.color.green);
			
			int end = str.length();
			SpannableStringBuilder style = new SpannableStringBuilder(str);
			style.setSpan(new ForegroundColorSpan(color1), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			return style;
		}

		/** 获取title文字*/
		@NonNull
		private SpannableStringBuilder getTitleTxt(@NonNull Slave slave, @NonNull RFLightState lightState) {
			SpannableStringBuilder style;
			// A slave whose name is still its formatted serial gets a generated title: the type
			// name plus " [last4]", with the bracketed part gray at 10 dp. The spans start at
			// start+1 to skip the leading space. Other slaves show slave.name.
			if (slave.getObjName().equals(MyUtils.FormatSn(slave.sn))) {
				StringBuffer sBuffer = new StringBuffer();
				int color1 = getResources().getColor(R.color.gray);
				
				sBuffer.append(getTypeName(lightState));
				int start = sBuffer.length();
				String last4Str = " [" + MyUtils.formatSnLast4Show(slave.sn) + "]";
				sBuffer.append(last4Str);
				int end = sBuffer.length();
				
				style = new SpannableStringBuilder(sBuffer);
				style.setSpan(new ForegroundColorSpan(color1), start +1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				style.setSpan(new AbsoluteSizeSpan(MyUtils.dip2px(getBaseContext(), 10f)), start +1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else {				
				style = new SpannableStringBuilder(slave.name);
			}

			return style;
		}

		/** 获取 开关 或者 LED 类型名*/
		private String getTypeName(@NonNull RFLightState lightState) {
			String typeName;
			if (lightState.lamp_type == 5) {
				typeName = getString(R.string.rfgw_type_dianwei_switch);
			} else {
				typeName = getString(R.string.rfgw_type_led);
			}
			return typeName;
		}

		
		/** 0 : 当前为开     1: 当前为关*/
		public int getPowerStatus() {
			return lightState.power ? 0:1;
		}
		
		/** 点击开关*/
		public void onPowerClick() {
			// Invalid state is replaced by a new RFLightState(3) in this ListData only; the slave
			// keeps its previous object.
			if(lightState.isDataInvalid()) {
				lightState = new RFLightState(3);
			}
			
			// A state that reports a scene mode has modeId set to 9 before the power command is
			// sent.
			if(lightState.isScenceModeId()) {
				lightState.modeId = 9;
			}
			lightState.ctrl_mode = 13;
			lightState.power = !lightState.power;
			int ret = lightState.setLightState(slave.handle);
			// On success the light is marked in needNotRefreshSns, so master-power rebuilds keep
			// this light's own power until the next master press clears the mark. On failure the
			// error is shown and no mark is made.
			if(ret == 0) {
				needNotRefreshSns.put(slave.handle,1);//需要单独处理
				soundUtls.playSound(1);
			}else {
				CLib.showRSErro(getBaseContext(), ret);
			}
		}
		
		/** 点击布局跳转到面板*/
		public void onItemClick() {
			// Marked the same way as a successful power toggle, so master-power rebuilds leave
			// this light's reported power in place.
			needNotRefreshSns.put(slave.handle,1);//需要单独处理
			UIHelper.showRFLightPage(LightRemoteControl.this, slave.handle);
		}
	}
	

	/** 点击图片旁边的编辑按钮，设置名字 */
	private void onClickEditImg(final ListData listData) {
		// Shows a strip titled with the slave's serial number and a single rename entry. The
		// choice is matched by comparing its text with the same string resource, and a match opens
		// the rename dialog.
		StripDialog stripDialog = new StripDialog(this);
		stripDialog.setStripTitle(String.valueOf(listData.slave.sn));
		String[] items = new String[] {
				getString(R.string.v3_list_long_rename2) };
		int[] colors = new int[] {
				this.getResources().getColor(R.color.strip_text) };
		stripDialog.setItems(items, colors);

		StripDialog.ItemOnClickListener listener = new StripDialog.ItemOnClickListener() {
			@Override
			public void onItemClick(StripDialog dialog, String text, int which) {
				dialog.dismiss();
				// 点击修改名称
				if (text.equals(getString(R.string.v3_list_long_rename2))) {
					modName(listData);
				}
			}
		};
		stripDialog.setOnClickListener(listener);
		stripDialog.show();
	}
	
	/**
	 * 修改名字
	 * 
	 * @param listData
	 */
	protected void modName(final ListData listData) {
		// Opens an edit dialog prefilled with the slave's current name. The length-limit watcher
		// is added only when CLib info with limits is available.
		int dialogColor = getResources().getColor(R.color.dialog_text_gray);
		int dialogButtonColor = getResources().getColor(R.color.dialog_text_gray);

		final CustomSlidDialog dialog = CustomSlidDialog.editDialog(LightRemoteControl.this);

		// setting edit text title and hint text
		dialog.setEditText(listData.slave.getObjName());
		dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
		if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
			dialog.addEditTextWatcher(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_user_name_len));
		}

		dialog.setTitleTextColor(dialogColor);
		dialog.setButtonTextColor(dialogButtonColor);
		dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);// set type here
		dialog.setEditTextColor(dialogColor);
		dialog.initEditInputType();// finish setting type here
		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.slave_input_name));
		dialog.setLineColor(dialogColor);
		float size = this.getResources().getDimensionPixelSize(R.dimen.text_size_big);
		dialog.setTitleSize(ScreenUtil.px2sp(this, size), 2);
		dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
		dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			public void onClick(View v) {
				String dev_name = dialog.getTypeString();
				// An empty entry shows a prompt and leaves the dialog open. A non-empty name is
				// passed to RFGWDevModeName, and the dialog then closes without checking a result.
				if (dev_name == null || dev_name.length() <= 0) {
					AlertToast.showAlert(LightRemoteControl.this, getString(R.string.slave_input_name));
					return;
				}
				RFDevGwInfo.RFGWDevModeName(listData.slave, dev_name);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
