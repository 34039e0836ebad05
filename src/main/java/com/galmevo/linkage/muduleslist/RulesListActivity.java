/*
 * Lists the linkage rules held by LinkageManager in a swipe list, and refreshes them on resume and
 * when linkage callback events arrive. Each row shows the rule's name, description, last run time,
 * a column of trigger images and a grid of executive images. Intent extras pick the mode. Normal
 * mode runs a rule when its row is tapped and offers edit and delete panels on swipe.
 * Scene-control mode loads the rules already bound to a panel key, lets rows be toggled in
 * mListKeyRulesId, and passes the chosen IDs to the naming page.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnezo.clib.ScenePanel;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.data.LinkageModuleExport;
import com.galmevo.linkage.data.LinkageRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.rf.scenecontrol.SceneNameActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RulesListActivity extends BaseActivity {
	/** 如果是场景控制页面，界面需要相关处理。则使用这个静态对象保存 this，便于结束 **/
	public static Activity rulesList = null;
	
	/**
	 * Launching intent's extras, reused and changed as the bundle for every page opened from here.
	 * It can be null, so callers create it on demand; in scene mode it is never null, because
	 * isSceneCtrl can only become true when extras exist.
	 */
	private Bundle Extras;
	private BitmapUtils bitmapUtil;
	private SwipeList swipListModules;
	private SoundUtls soundUtls;
	private ModulesListAdpter modulesListAdpter;
	/**
	 * Total width in pixels of the edit and delete panels, computed in initSubView and applied to
	 * each row in normal mode.
	 */
	private int slideWidth = 0;
	private Resources res;
	private int colorGray;
	private int colorWhite;
	/**
	 * Replaced as a whole by getTotalRules and read directly by the adapter; while it is null the
	 * adapter reports zero rows.
	 */
	ArrayList<LinkageRuleExport> TotalRules = new ArrayList<LinkageRuleExport>();
	
	/** 场景控制的相关变量 **/
	private boolean isSceneCtrl = false;
	/**
	 * keyId, masterSn and slaveSn default to -1 when absent and are only used to query and save
	 * scene panel key bindings.
	 */
	private int keyId;
	private long masterSn; //场景控制主机SN
	private long slaveSn;  //场景控制从机SN
	/** 从场景面板记录的按键键值中获取对应的联动绑定规则ID **/
	private List<Integer> mListKeyRulesId = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_linkage_modules);
		
		bitmapUtil = BitmapUtils.getInstance(this);
		// Must run before the isSceneCtrl check below, since that flag is only set from the
		// extras.
		initExtras();
		initRes();
		initSound();
		
		if (isSceneCtrl) {
			rulesList = this;
			setTitleVisibility(true);
			setTitle(getString(R.string.rf_hm_scenectrl_linkage_list));
			addSenceTitleBtn();
		} else {
			setBackButtonVisibility(false);
			setTitleVisibility(false);
			addTitleBtn();
		}
	}

	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		// Applies the user's sound and vibration settings to the press sound played by the row
		// buttons.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
	}

	private void initRes() {
		res = this.getResources();
		colorGray = res.getColor(R.color.gray);
		colorWhite = res.getColor(R.color.white);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes edits, deletions or new rules made in pages opened from this list
		// show up when the user returns.
		getTotalRules();
	}

	protected void addTitleBtn() {
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Extras == null) {
					Extras = new Bundle();
				}
				// Stored in the shared Extras bundle, so the flag also travels to later pages
				// opened with it, such as the share page.
				Extras.putBoolean("hasHeader", false);
				ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
				UIHelper.showPage(RulesListActivity.this, ModulesListActivity.class, Extras);
			}
		});
		addTitleButton(R.drawable.air_share, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIHelper.showPage(RulesListActivity.this, LinkageShareGroupActivity.class, Extras);
			}
		});
	}

	protected void addSenceTitleBtn() {
		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next needs at least one selected rule; with none, it shows a reminder toast and
				// stays on this page.
				if (mListKeyRulesId.size() > 0) {
					gotoNameActicity();
				} else {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_edit_edit_remind));
				}
			}
		});
	}

	/**
	 * When the manager returns null, TotalRules becomes null and the method returns without
	 * notifying the adapter.
	 */
	private void getTotalRules() {
		TotalRules = LinkageManager.getInstance().getRules();
		if (TotalRules == null) {
			return;
		}
		if (TotalRules != null) {
			System.out.println("---TotalRules.size:" + TotalRules.size());
		}
		for (int i = 0; i < TotalRules.size(); i++) {
			System.out.println("---executiveImgPath.size(): " + TotalRules.get(i).executiveImgPath.size() + ", chufa: " + TotalRules.get(i).triggerImgPath.size() );
		}
		// In scene mode no slide width is set, and the selection is reloaded from the scene panel;
		// each reload replaces mListKeyRulesId, so toggles not yet passed on are dropped.
		if (!isSceneCtrl) {
			for (int i = 0; i < TotalRules.size(); i++) {
				swipListModules.setSlideWidth(i, slideWidth);
			}
		} else {
			/**
			 * 如果是场景控制过来的，需要从规则中根据键值获得对应键对应的规则
			 */
			getKeyRulesId();
		}
		// 检测广播通知是否有规则
		checkBroadcastRules();
		swipListModules.setUnScrollPos(TotalRules.size() + 1);
		modulesListAdpter.notifyDataSetChanged();
	}

	private void initExtras() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			isSceneCtrl = Extras.getBoolean("isSceneCtrl", false);
			keyId = Extras.getInt("keyId", -1);
			masterSn = Extras.getLong("masterSn", -1);
			slaveSn = Extras.getLong("slaveSn", -1);
		}
	}

	/**
	 * Builds the adapter and the slide width as the sum of the two panel dimensions, which match
	 * the edit and delete containers in each row.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();
		swipListModules = (SwipeList) findViewById(R.id.swipe_list);
		modulesListAdpter = new ModulesListAdpter();

		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
		swipListModules.setAdapter(modulesListAdpter);
		swipListModules.setDividerHeight(LinkageViewByScreenUtils.getRulesItemDespTotopW());
	}

	/**
	 * Reads the activity's TotalRules and selection list on each call. thenImgView is a scratch
	 * list cleared and refilled for every row.
	 */
	class ModulesListAdpter extends BaseAdapter {
		private ArrayList<ImageView> thenImgView = new ArrayList<ImageView>();
		Context context = CLibApplication.getAppContext();

		@Override
		public int getCount() {
			return TotalRules == null ? 0 : TotalRules.size();
		}

		@Override
		public Object getItem(int position) {
			return TotalRules == null ? null : TotalRules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row layout replaces convertView on every call, so each row's tables, images
			// and listeners are built anew.
			final ChildViewHolder holder = new ChildViewHolder();
			convertView = getLayout(R.layout.liststyle_linkage_swiplist);
			holder.initHolderView(convertView);

			// No null check is needed here, because getCount returns zero while TotalRules is
			// null, so no row is requested.
			final LinkageRuleExport ruleItem = TotalRules.get(position);

			if (ruleItem != null) {
				// This plain colour is then replaced by setShowBar, which sets a state drawable
				// built from the same colour.
				holder.rel_module_left.setBackgroundColor(ruleItem.bgColor);
				holder.txt_title.setText(String.valueOf(ruleItem.name));
				holder.txt_desp.setText(String.valueOf(ruleItem.desc));
				setLastTimeShow(holder.txt_last_time, ruleItem);
				setStateShow(holder.txt_diy, ruleItem);
				setShowBar(holder.rel_module_left, ruleItem);
				addIfDevsToTable(holder, ruleItem);
				addThenDevsToTable(holder, ruleItem);
				dealSceneCtrl(holder, ruleItem);
				setClickListener(holder, ruleItem, position);
			}

			return convertView;
		}

		/**
		 * 显示上次执行时间
		 */
		private void setLastTimeShow(TextView last_time, LinkageRuleExport ruleItem) {
			// Hidden first so rules that never ran (a time of zero or less) show no line.
			last_time.setVisibility(View.GONE);
			if (null == ruleItem || ruleItem.last_exec_time <=0) {
				return;
			}
			String lastTime = RulesListActivity.this.getString(R.string.linkage_rule_last_exe_time);
			String time;
			// Date-first format when either the app language field or the device locale is
			// Chinese; otherwise time first.
			if ("zh".equals(RulesListActivity.this.language)  || "zh".equals(Locale.getDefault().getLanguage())) {
				time = TimeUtils.getDateBySec(ruleItem.last_exec_time, "yyyy.MM.dd HH:mm");
			} else {
				time = TimeUtils.getDateBySec(ruleItem.last_exec_time, "HH:mm, MMM dd, yyyy");
			}
			// The string resource holds a placeholder that receives the formatted time; Locale.US
			// keeps the formatting independent of the device locale.
			String str = String.format(Locale.US, lastTime, time);
			last_time.setText(str);
			last_time.setVisibility(View.VISIBLE);
		}

		/**
		 * Pressed colour is the rule colour with its alpha halved, e.g. 0xFF3366CC gives alpha
		 * 255/2 = 127, so 0x7F3366CC. The & 0xFF after >> 24 undoes sign extension, which a signed
		 * shift adds for alphas of 0x80 or more.
		 */
		public void setShowBar(View rel_module_left, LinkageRuleExport ruleItem) {
			int bgColor = ruleItem.bgColor;
			
			int pressAlpha = bgColor & 0xFF000000;
			pressAlpha = (pressAlpha >> 24) & 0xFF;
			pressAlpha = pressAlpha/2;
			pressAlpha = pressAlpha << 24;
			bgColor = bgColor & 0x00FFFFFF;
			int pressClr = bgColor | pressAlpha;
			
			Drawable bgd = buildViewBg(ruleItem.bgColor, ruleItem.bgColor, pressClr, pressClr, 0);
			
			rel_module_left.setBackgroundDrawable(bgd);
		}

		/**
		 * Label drawable with a white 1 dp frame and a transparent fill, turning gray when
		 * pressed, with a 99 dp corner radius; the text is set to white.
		 */
		public void setStateShow(TextView txt_state, LinkageRuleExport ruleItem) {
			
			int radius = MyUtils.dip2px(RulesListActivity.this, 99);
			Drawable bgd = buildViewBg(colorWhite, 0, colorWhite, colorGray, radius);
			
			txt_state.setTextColor(colorWhite);
			txt_state.setBackgroundDrawable(bgd);
		}

		/**
		 * Adds one single-cell row per trigger image, so triggers stack vertically, each tinted
		 * with the main blue.
		 */
		private void addIfDevsToTable(ChildViewHolder holder, LinkageRuleExport ruleItem) {
			holder.table_if.removeAllViews();
			if (ruleItem.triggerImgPath != null) {
				for (int i = 0; i < ruleItem.triggerImgPath.size(); i++) {
					TableRow tableRow = new TableRow(context);
					ImageView img = addToTable(LinkageModuleExport.DEV_IFDEV);
					bitmapUtil.display(img, ruleItem.triggerImgPath.get(i));
					img.setColorFilter(RulesListActivity.this.getResources().getColor(R.color.main_blue));

					tableRow.addView(img);
					holder.table_if.addView(tableRow);
				}
			}
		}

		/**
		 * Cell width is image size plus twice LRSpace, and height is image size plus topSpace,
		 * split as top and bottom padding. Trigger cells use double the margin, e.g. image 40,
		 * margin 5 gives trigger width 60 and executive width 50. Executive cells are tinted gray.
		 */
		private ImageView addToTable(int devType) {
			ImageView img = new ImageView(context);
			int LRSpace = 0;
			int imgBig = LinkageViewByScreenUtils.getModulesItemDevImgWidith();
			int topSpace = LinkageViewByScreenUtils.getModulesItemDevImgTopBMarginWidith();
			if (devType == LinkageModuleExport.DEV_IFDEV) {
				LRSpace = LinkageViewByScreenUtils.getModulesItemThenDevImgLRMarginWidith() * 2;
			} else if (devType == LinkageModuleExport.DEV_THENDEV) {
				LRSpace = LinkageViewByScreenUtils.getModulesItemThenDevImgLRMarginWidith();
				img.setColorFilter(RulesListActivity.this.getResources().getColor(R.color.link_then_gray));
			}

			TableRow.LayoutParams para = new TableRow.LayoutParams(LRSpace * 2 + imgBig, imgBig + topSpace);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setLayoutParams(para);
			img.setPadding(LRSpace, topSpace / 2, LRSpace, topSpace / 2);
			return img;
		}

		// 纵向排列，从右往左
		// 9,6,3,0
		// 10,7,4,1
		// 11,8,5,2
		private void addThenDevsToTable(ChildViewHolder holder, LinkageModuleExport ruleItem) {
			thenImgView.clear();
			holder.table_then.removeAllViews();
			if (ruleItem.executiveImgPath == null || ruleItem.triggerImgPath == null) {
				return;
			}

			int mThenDevsNum = ruleItem.executiveImgPath.size();
			int mIfDevsNum = ruleItem.triggerImgPath.size();
			if (mThenDevsNum == 0 || mIfDevsNum == 0) {
				return;
			}

			int row = mIfDevsNum;
			int col;
			if (mThenDevsNum <= mIfDevsNum) {
				row = mIfDevsNum;
			} else {
				row = mIfDevsNum + 1;
			}
			if (mThenDevsNum % row == 0) {
				col = mThenDevsNum / row;
			} else {
				col = (mThenDevsNum / row) + 1;
			}

			// add table row first
			for (int i = 0; i < row; i++) {
				TableRow tableRow = new TableRow(context);

				for (int j = 0; j < col; j++) {
					ImageView img = addToTable(LinkageModuleExport.DEV_THENDEV);

					tableRow.addView(img);
					thenImgView.add(img);
				}
				holder.table_then.addView(tableRow);
			}

			// 动态修改真实位置
			ArrayList<Integer> thenImgIndex = new ArrayList<Integer>();
			for (int i = 0; i < thenImgView.size(); i++) {
				// Cell i lies at row i/col and column i%col; pos counts down each column starting
				// at the rightmost. E.g. rows 3, cols 4: i=0 gives 3*3+0=9, and i=3 gives 0.
				int pos = (col - 1 - (i % col)) * row + (i / col);
				thenImgIndex.add(pos);
			}

			/** 设置执行设备的图片，多出的格子显示空白 */
			for (int i = 0; i < thenImgView.size(); i++) {
				int pos = thenImgIndex.get(i);
				// Cells whose index is past the last executive image get a blank image, e.g.
				// indices 5–7 in the 5-of-8 case.
				if (mThenDevsNum > pos) {
					bitmapUtil.display(thenImgView.get(i), ruleItem.executiveImgPath.get(pos));
				} else {
					thenImgView.get(i).setImageResource(R.drawable.com_bank_bg);
				}

				thenImgView.get(i).setBackgroundResource(R.drawable.link_ver_line_gray);
			}

		}

		/**
		 * Writes ruleId and isCreate=false into the shared Extras, so these keys stay in the
		 * bundle for pages opened later.
		 */
		private void gotoRuleEdit(int ruleId) {
			if (Extras == null) {
				Extras = new Bundle();
			}
			Extras.putInt("ruleId", ruleId);
			Extras.putBoolean("isCreate", false);

			UIHelper.showPage(RulesListActivity.this, SetModulesTrigerActivity.class, Extras);
		}

		/**
		 * The txt_diy button runs the rule in both modes, but dealSceneCtrl hides it in scene
		 * mode. Results come back through CallbackHandler, not from these calls.
		 */
		private void setClickListener(final ChildViewHolder holder, final LinkageRuleExport ruleItem, int pos) {
			holder.txt_diy.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					soundUtls.playSound(SoundUtls.NORMAL_PRESS);
					LinkageManager.getInstance().communityRuleExec(ruleItem.ruleId);
				}
			});

			holder.lin_swip_module.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/** 如果是从场景更新过来的，规则列表界面的操作不一样 **/
					if (isSceneCtrl) {
						// Toggle: a rule is added only when not already selected, so the list
						// holds no duplicates. The image is updated directly, without a list
						// refresh.
						if (isSelected(ruleItem.ruleId)) {
							holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_unselect);
							removeBtnRule(ruleItem.ruleId);
						} else {
							holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_select);
							mListKeyRulesId.add(ruleItem.ruleId);
						}	
					} else {
						soundUtls.playSound(SoundUtls.NORMAL_PRESS);
						LinkageManager.getInstance().communityRuleExec(ruleItem.ruleId);
					}
				}
			});

			holder.rightContainerEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoRuleEdit(ruleItem.ruleId);
					// Closes the revealed swipe panel so it is not left open when the user
					// returns.
					swipListModules.cancelSwipe();
				}
			});

			holder.rightContainerDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					soundUtls.playSound(SoundUtls.NORMAL_PRESS);
					// The row is not removed here; the list is rebuilt when a later callback event
					// calls getTotalRules.
					LinkageManager.getInstance().communityRuleDel(ruleItem.ruleId);
					swipListModules.cancelSwipe();
				}
			});
		}

	}

	/**
	 * Created per row and not kept as a view tag, because getView builds a new layout each time.
	 */
	class ChildViewHolder {
		private View rel_module_left;
		private TextView txt_title;
		private TextView txt_desp;
		private TextView txt_diy;
		private TextView txt_last_time;
		private RelativeLayout rightContainerEdit;
		private RelativeLayout rightContainerDel;
		private TableLayout table_if;
		private TableLayout table_then;
		private LinearLayout lin_swip_module;
		private ImageView img_select;

		/**
		 * rl_slide_container1 is bound as the edit panel and rl_slide_container2 as the delete
		 * panel; fonts are then sized to the screen.
		 */
		public void initHolderView(View convertView) {
			lin_swip_module = (LinearLayout) convertView.findViewById(R.id.lin_swip_module);
			rel_module_left = convertView.findViewById(R.id.rel_module_left);
			txt_title = (TextView) convertView.findViewById(R.id.txt_title);
			txt_desp = (TextView) convertView.findViewById(R.id.txt_desp);
			txt_diy = (TextView) convertView.findViewById(R.id.txt_diy);
			txt_last_time = (TextView) convertView.findViewById(R.id.txt_last_time);
			rightContainerEdit = (RelativeLayout) convertView.findViewById(R.id.rl_slide_container1);
			rightContainerDel = (RelativeLayout) convertView.findViewById(R.id.rl_slide_container2);
			table_if = (TableLayout) convertView.findViewById(R.id.table_if);
			table_then = (TableLayout) convertView.findViewById(R.id.table_then);
			img_select = (ImageView) convertView.findViewById(R.id.scene_rules_select);

			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesItemTitleFont(), txt_title);
			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesItemDespFont(), txt_desp,
					txt_last_time, txt_diy);
		}
	}
	
	/**
	 * 创建自定义桉样式的Drawable
	 * @param frameClr 边框色
	 * @param bkgClr 背景色
	 * @param pressFrameClr 按下后的边框色
	 * @param pressBkgClr 按下后的背景色
	 * @param radius 圆角半径， 0：直角
	 * @return
	 */
	private Drawable buildViewBg(int frameClr, int bkgClr, int pressFrameClr, int pressBkgClr, int radius) {
		
		// Both states use a 1 dp stroke and the same radius; they differ only in colours.
		Drawable bgd = ViewUtils.buildShapeStrokeDrawable(frameClr, bkgClr, MyUtils.dip2px(this, 1), radius);
		Drawable pressBgd = ViewUtils.buildShapeStrokeDrawable(pressFrameClr, pressBkgClr, MyUtils.dip2px(this, 1), radius);
		
		return ViewUtils.buildStateListDrawable(null, pressBgd, pressBgd, bgd);
	}

	/**
	 * 获取与当前按键对应的规则
	 */
	private void getKeyRulesId() {
		// A null result is replaced by an empty list, so later size() calls and loops need no null
		// checks.
		mListKeyRulesId = ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
		if (mListKeyRulesId == null) {
			mListKeyRulesId = new ArrayList<Integer>();
		}
	}
	
	/**
	 * 切换到对情景命名的页面
	 */
	private void gotoNameActicity() {
		//把规则ID用字符串传递给命名界面
		String[] ruleIds = new String[mListKeyRulesId.size()];
		// Rule IDs are sent to the naming page as a String array, in selection order.
		for (int i = 0; i < ruleIds.length; i ++) {
			ruleIds[i] = mListKeyRulesId.get(i).toString();
		}
		
		Intent mIntent = new Intent();
		mIntent.setClass(getApplicationContext(), SceneNameActivity.class);
		// Adds keyId and ruleIds to the launching bundle, so the naming page also receives the
		// original scene extras.
		Extras.putInt("keyId", keyId);
		Extras.putSerializable("ruleIds", ruleIds);
		mIntent.putExtras(Extras);
		startActivity(mIntent);
	}
	
	/**
	 * 场景控制处理
	 * @param holder
	 * @param ruleItem
	 */
	private void dealSceneCtrl(ChildViewHolder holder, LinkageRuleExport ruleItem) {
		// In scene mode the selection mark is shown and the run button and last-run time are
		// hidden. The mark is only set while some rule is selected; otherwise the layout's default
		// image remains.
		if (isSceneCtrl) {
			holder.img_select.setVisibility(View.VISIBLE);
			holder.txt_diy.setVisibility(View.GONE);
			holder.txt_last_time.setVisibility(View.GONE);
			if (mListKeyRulesId.size() > 0) {
				if (isSelected(ruleItem.ruleId)) {
					holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_select);
				} else {
					holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_unselect);
				}
			}
		}
	}
	
	/**
	 * 是否已经选择了对应的
	 * @param ruleId
	 * @return
	 */
	private boolean isSelected(int ruleId) {
		// Comparing int with Integer unboxes the element, so this compares values, not references.
		for (Integer ruleid : mListKeyRulesId) {
			if (ruleId == ruleid) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 从数据结构里移除对应的联动规则ID
	 * @param ruleId
	 */
	private void removeBtnRule(int ruleId) {
		Log.Activity.d("ScenePanel --> removeBtnRule mListKeysRuleId.size() = " + mListKeyRulesId.size() + ", ruleId = " + ruleId);
		// remove(i) removes by index, not by value. The break stops after the first match, which
		// also avoids reading shifted indices.
		for (int i = 0; i < mListKeyRulesId.size(); i ++) {
			if (ruleId == mListKeyRulesId.get(i)) {
				mListKeyRulesId.remove(i);
				break;
			}
		}
	}
	
	
	/**
	 * 监听联动执行的回掉，以及 对callabck的updateUI更新
	 */
	@Override
	protected void CallbackHandler(int what, int MsgCateg, int Param) {
		// 2101, 2102 and 2105 check for an empty list, then fall through to the 2107 reload.
		// getTotalRules checks again, so these events check twice. 2115 reloads and shows a
		// success toast; 2133 only shows a toast.
		super.CallbackHandler(what, MsgCateg, Param);
		
		System.out.println("-----event: " + what);
		switch (what) {
		case 2101:
		case 2102:
		case 2105:
			checkBroadcastRules();
			// 继续执行下面的刷新
		case 2107:
			getTotalRules();
			break;
		case 2115:
			getTotalRules();
			AlertToast.showAlert(this, getString(R.string.linkage_rule_exe_suceess));
			break;
		case 2133:
			AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 如果当前没有规则，发一个广播给上层。上层可能需要进行处理
	 */
	private void checkBroadcastRules() {
		// This local shadows the field and reads fresh from the manager. The broadcast goes out
		// only for a non-null, empty list; a null result sends nothing.
		ArrayList<LinkageRuleExport> TotalRules = LinkageManager.getInstance().getRules();
		if (TotalRules !=null && TotalRules.size() == 0) {
			Intent intent = new Intent("broadcast_whether_has_rule");
			intent.putExtra("hasRule", false);
			sendBroadcast(intent);
		}
	}
	
}
