/*
 * Shows the linkage templates held by LinkageManager as a staggered grid in which each cell shows
 * a description, a background tinted from the template colour, and rows of trigger and executive
 * device images. Intent extras are read before the layout is set, so hasHeader and isCreate are
 * known when the title bar and grid header are configured. onResume reloads the list into the
 * adapter that initSubView created, so initSubView must have run first. Tapping a cell opens
 * SetModulesTrigerActivity with the template id, and it also closes this screen when there is no
 * header. Linkage events from CallbackHandler trigger a reload and broadcasts.
 */
package com.galmevo.linkage.muduleslist;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.glaxywind.view.waterfall.StaggeredGridView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.data.LinkageManager;
import com.galmevo.linkage.data.LinkageModuleExport;
import com.galmevo.linkage.data.LinkageRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;

import java.util.ArrayList;

/**
 * 模板列表界面
 * */
public class ModulesListActivity extends BaseActivity {

	/**
	 * Grid adapter backed by a list that can be swapped; callers must call notifyDataSetChanged
	 * after setData.
	 */
	public class ModulesAdpter extends BaseAdapter {

		private final static int LINE_IFDEV_MAX = 3;// 每行显示设备最大数量
		private final static int LINE_THENDEV_MAX = 4;// 每行显示联动设备最大数量
		ArrayList<LinkageModuleExport> modulesList = new ArrayList<LinkageModuleExport>();
		Context context;

		public ModulesAdpter(ArrayList<LinkageModuleExport> list) {
			context = CLibApplication.getAppContext();
			modulesList = list;
		}

		public void setData(ArrayList<LinkageModuleExport> list) {
			modulesList = list;
		}

		@Override
		public int getCount() {
			// A null list shows an empty grid instead of throwing.
			return modulesList == null ? 0 : modulesList.size();
		}

		@Override
		public Object getItem(int position) {
			// With a null list this returns a boxed Integer 0, not a template.
			return modulesList == null ? 0 : modulesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh item layout without reusing convertView, so the
			// ViewHolder tag is set but never read back.
			ViewHolder vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.linkage_list_devstitle, null);
			vh.lin_bar = (LinearLayout) convertView.findViewById(R.id.lin_bar);
			vh.lin_main = (LinearLayout) convertView
					.findViewById(R.id.lin_main);
			vh.linTop1 = (LinearLayout) convertView.findViewById(R.id.linTop1);
			vh.linTop2 = (LinearLayout) convertView.findViewById(R.id.linTop2);
			vh.txt_add = (TextView) convertView.findViewById(R.id.txt_add);
			vh.txtDesp = (TextView) convertView.findViewById(R.id.centertxt_module_des);

			int itemMargin = LinkageViewByScreenUtils.getModulesStaggItemMargin();
			int itemPadding = LinkageViewByScreenUtils.getModulesStaggItemPadding();
			LinearLayout.LayoutParams lp_item = (LinearLayout.LayoutParams) vh.lin_main .getLayoutParams();
			// The bottom margin stays 0, so only the top and side spacing depend on screen size.
			lp_item.setMargins(itemMargin, itemMargin, itemMargin, 0);
			vh.lin_main.setPadding(0, itemPadding, 0, 0);
			
			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggItemDespFont(),vh.txtDesp);
			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggItemAddFont(),vh.txt_add);
			LinkageViewByScreenUtils.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinkageViewByScreenUtils.getModulesStaggItemAddH(), vh.txt_add);
			
			convertView.setTag(vh);
			if (modulesList != null) {
				LinkageModuleExport module = modulesList.get(position);
				if (module != null) {
					setViewBg(vh.lin_main, module);
					// Appending "" turns a null desc into the text "null" instead of throwing.
					vh.txtDesp.setText(module.desc + "");
					setImgShow(vh.linTop1, LinkageModuleExport.DEV_IFDEV, module);
					setImgShow(vh.linTop2, LinkageModuleExport.DEV_THENDEV, module);
					setClickListener(vh,module);
				}
			}
			return convertView;
		}
		public void setViewBg(View v,LinkageModuleExport module){
			// The normal state uses bgColor for both stroke and fill, and the pressed state uses
			// the same RGB at half alpha. Example: 0xFF3366CC gives alpha 255, halved to 127
			// (0x7F), so darkerColor is 0x7F3366CC.
			int color = module.bgColor & 0xff000000;
			// The shift sign-extends for opaque colours, so the mask brings the value back to
			// 0..255.
			int alpha = (color >> 24) & 0xff;
			alpha = alpha / 2;
			int darkerColor = alpha << 24 | module.bgColor & 0x00ffffff;
			Drawable bgDrawable = buildViewBg(module.bgColor,module.bgColor,darkerColor,darkerColor,0);
			v.setBackgroundDrawable(bgDrawable);
		}
		private void setClickListener(ViewHolder vh,final LinkageModuleExport module) {
			vh.lin_bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Extras is normally the launching intent's bundle, so keys written here stay
					// across clicks and also go to LinkageShareGroupActivity from the title
					// button.
					if (Extras == null) {
						Extras = new Bundle();
					}
					Extras.putInt("moduleId", module.id);// 模板ID
					Extras.putBoolean("isCreate", isCreate);
					UIHelper.showPage(ModulesListActivity.this,
							SetModulesTrigerActivity.class, Extras);
					// Without a header, this screen closes after it opens the editor; with a
					// header, it stays on the back stack.
					if (!hasHeader) {
						finish();
					}
				}
			});

		}

		private void setImgShow(LinearLayout linDevs, int devType,
				LinkageModuleExport module) {
			// Trigger images are laid out at most 3 per row and executive images at most 4 per
			// row, each at its own screen-dependent width.
			int w;
			if (devType == LinkageModuleExport.DEV_IFDEV) {
				w = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();				
				this.setDevImgs(linDevs, LinkageModuleExport.DEV_IFDEV, LINE_IFDEV_MAX,
						module.triggerImgPath, w);
			} else if (devType == LinkageModuleExport.DEV_THENDEV) {
				w = LinkageViewByScreenUtils.getModulesStaggItemThenImgWidith();
				this.setDevImgs(linDevs, LinkageModuleExport.DEV_THENDEV, LINE_THENDEV_MAX,
						module.executiveImgPath, w);
			}
		}

		private void setDevImgs(LinearLayout linDevs, int type,
				int maxLineCount, ArrayList<String> devsTotalImgPaths, int imgw) {
			// A null path list leaves linDevs unchanged; any other list clears it and rebuilds it.
			if (devsTotalImgPaths != null) {
				LinearLayout lin = null;// 每行
				linDevs.removeAllViews();// 先清空 再设置
				int total = devsTotalImgPaths.size();
				int lines = total / maxLineCount;// 完整行数量
				int leave = total % maxLineCount;// 最后一行未填满的个数
				ModuleDevsImgs pathDev = null;
				for (int i = 0; i < lines; i++) {
					lin = new LinearLayout(context);
					// pathDev only gathers the paths of the current row, and each path is read
					// straight back by index for addDevImgs.
					pathDev = new ModuleDevsImgs();
					pathDev.imgPaths = new ArrayList<String>();
					for (int j = 0; j < maxLineCount; j++) {
						String path = devsTotalImgPaths.get(i * maxLineCount
								+ j);// 每一个path
						pathDev.imgPaths.add(path);
						addDevImgs(lin, pathDev.imgPaths.get(j), imgw);
					}
					// A 10 px top gap between rows, not scaled by screen.
					lin.setPadding(0, 10, 0, 0);
					linDevs.addView(lin);
				}
				if (leave > 0) {
					lin = new LinearLayout(context);
					pathDev = new ModuleDevsImgs();
					pathDev.imgPaths = new ArrayList<String>();
					for (int i = 0; i < leave; i++) {
						String path = devsTotalImgPaths.get(lines * maxLineCount
								+ i);// 每一个path
						pathDev.imgPaths.add(path);
						addDevImgs(lin, pathDev.imgPaths.get(i), imgw);
					}
					lin.setPadding(0, 10, 0, 0);
					linDevs.addView(lin);
				}
			}
		}

	}

	/**
	 * Replaced by LinkageManager's result on each reload; if that result is null, this becomes
	 * null while the adapter keeps its previous list.
	 */
	ArrayList<LinkageModuleExport> TotalModules = new ArrayList<LinkageModuleExport>();
	/**
	 * From the "hasHeader" extra, defaulting to true. It decides the grid header, the title bar,
	 * rule broadcasts and whether a tap closes the screen.
	 */
	private boolean hasHeader = true;
	private View header;
	/**
	 * Shared bundle that carries navigation extras; it is created on the first tap when the intent
	 * had none.
	 */
	private Bundle Extras;
	private BitmapUtils bitmapUtil;
	private StaggeredGridView staggeredList;
	private ModulesAdpter staggeredAdpter;
	/**
	 * From the "isCreate" extra, defaulting to true, and forwarded unchanged to the template
	 * editor.
	 */
	private boolean isCreate = true;
	private LinearLayout lin_modules_header;
	private TextView txt_header_left_big;
	private TextView txt_header_left_desp;
	private TextView txt_header_right_big;
	private TextView txt_header_right_desp;
	private ImageView img_header_left;
	private ImageView img_header_right1;
	private ImageView img_header_right2;
	private TextView txt_add_desp;
	private TextView txt_add_desp_small;
	private ImageView img_tangle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any cell can be built, because addDevImgs depends on it to load images.
		bitmapUtil = BitmapUtils.getInstance(ModulesListActivity.this);
		initExtras();
		setContentView(R.layout.page_linkage_modulelist);
		setTitleViewsVisibility();
		setTitle(getString(R.string.linage_newlink_title));
	}

	private void setTitleViewsVisibility() {
		// The title bar and back button show only when the grid header is absent, so one of the
		// two always offers navigation.
		if (!hasHeader) {
			super.setTitleVisibility(true);
			setBackButtonVisibility(true);
		} else {
			super.setTitleVisibility(false);
			setBackButtonVisibility(false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up templates changed on other screens.
		getTotalModles();
	}

	protected void addTitleBtn() {
		addTitleButton(R.drawable.air_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showPage(ModulesListActivity.this,
						LinkageShareGroupActivity.class, Extras);
				finish();
			}
		});
	}

	private void getTotalModles() {
		// getModuels may return null, in which case the adapter is not touched.
		TotalModules = LinkageManager.getInstance().getModuels();
		if (TotalModules != null) {
			// 判断是否有规则
			checkBroadcastRules();
			System.out.println("--Grid-TotalModules: " + TotalModules.size());
			// 设置新的数据
			staggeredAdpter.setData(TotalModules);
			staggeredAdpter.notifyDataSetChanged();
		}
	}

	private void initExtras() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Both default to true when the key is absent or there are no extras.
			hasHeader = Extras.getBoolean("hasHeader", true);
			isCreate = Extras.getBoolean("isCreate", true);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void initSubView() {
		super.initSubView();
		staggeredList = (StaggeredGridView) findViewById(R.id.grid_view);// 获取对象
		header = getLayoutInflater().inflate(R.layout.linkage_modules_title,
				null);
		if (hasHeader) {
			staggeredList.addHeaderView(header);
		} else {
			staggeredList.removeHeaderView(header);
		}
		// Starts with the field's initial empty list; onResume supplies the real data.
		staggeredAdpter = new ModulesAdpter(TotalModules);
		// On API 11 and lower the grid's SDK8 adapter entry point is used; newer versions use
		// setAdapter.
		if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
			staggeredList.setAdapterSDK8(staggeredAdpter);
		} else {
			staggeredList.setAdapter(staggeredAdpter);
		}
		lin_modules_header = (LinearLayout) header
				.findViewById(R.id.lin_modules_header);
		txt_header_left_big = (TextView) header
				.findViewById(R.id.txt_header_left_big);
		txt_header_left_desp = (TextView) header
				.findViewById(R.id.txt_header_left_desp);
		txt_header_right_big = (TextView) header
				.findViewById(R.id.txt_header_right_big);
		txt_header_right_desp = (TextView) header
				.findViewById(R.id.txt_header_right_desp);
		img_header_left = (ImageView) header.findViewById(R.id.img_header_left);
		img_header_right1 = (ImageView) header
				.findViewById(R.id.img_header_right1);
		img_header_right2 = (ImageView) header
				.findViewById(R.id.img_header_right2);
		txt_add_desp = (TextView) header.findViewById(R.id.txt_add_desp);
		txt_add_desp_small = (TextView) header
				.findViewById(R.id.txt_add_desp_small);
		img_tangle = (ImageView) header.findViewById(R.id.img_tangle);
		setViewsByScreen();
	}

	/**
	 * Sizes the header's row height, text sizes and image squares from screen-dependent values; it
	 * needs the header views found in initSubView.
	 */
	private void setViewsByScreen() {
		LinkageViewByScreenUtils.setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				LinkageViewByScreenUtils.getModulesStaggHeaderDevHeight(),
				lin_modules_header);
		LinkageViewByScreenUtils.setTextSize(
				LinkageViewByScreenUtils.getModulesStaggHeaderBigFont(),
				txt_header_left_big, txt_header_right_big);
		LinkageViewByScreenUtils.setTextSize(
				LinkageViewByScreenUtils.getModulesStaggHeaderDespFont(),
				txt_header_left_desp, txt_header_right_desp);
		LinkageViewByScreenUtils.setLayoutParams(
				LinkageViewByScreenUtils.getModulesStaggHeaderImgWidith(),
				LinkageViewByScreenUtils.getModulesStaggHeaderImgWidith(),
				img_header_left, img_header_right1, img_header_right2);
		LinkageViewByScreenUtils.setTextSize(
				LinkageViewByScreenUtils.getModulesStaggHeaderAddFont(),
				txt_add_desp);
		LinkageViewByScreenUtils.setTextSize(
				LinkageViewByScreenUtils.getModulesStaggHeaderAddSamllFont(),
				txt_add_desp_small);
		LinkageViewByScreenUtils.setLayoutParams(
				LinkageViewByScreenUtils.getModulesStaggHeaderTangleWidth(),
				LinkageViewByScreenUtils.getModulesStaggHeaderTangleWidth(),
				img_tangle);
	}

	/**
	 * 设置设备显示方式
	 * */
	private void addDevImgs(LinearLayout lin, String imgPath, int imgW) {
		// Images are square at imgW, and weight 1 spreads them evenly across the row.
		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		para.height = imgW;
		para.width = imgW;
		para.gravity = Gravity.CENTER_HORIZONTAL;
		para.weight = 1.0f;

		ImageView image = new ImageView(this);
		bitmapUtil.display(image, imgPath);
		image.setLayoutParams(para);
		// Tints every device image white so it stands out against the coloured cell.
		image.setColorFilter(getResources().getColor(R.color.white));
		lin.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row's parameters are reset with each image added, to full width and content height.
		lin.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lin.addView(image);
	}

	/**
	 * Holds one cell's views; it is attached as the view tag.
	 */
	class ViewHolder {
		public TextView txtDesp;
		public LinearLayout lin_bar;
		public LinearLayout lin_main;
		public LinearLayout linTop1;
		public LinearLayout linTop2;
		public TextView txt_add;
	}

	/*
	 * 动态设置背景drawable
	 */
	private Drawable buildViewBg(int strokeColor, int backgroundColor,
			int pressStrokeColor, int pressBackgroundColor, int radio) {
		// Both states use a 1 dp stroke converted to pixels, and radio is passed through
		// unchanged.
		Drawable normal = ViewUtils.buildShapeStrokeDrawable(strokeColor,
				backgroundColor, MyUtils.dip2px(this, 1f), radio);
		Drawable pressed = ViewUtils.buildShapeStrokeDrawable(pressStrokeColor,
				pressBackgroundColor, MyUtils.dip2px(this, 1f), radio);
		// The pressed drawable is passed for two states and the normal drawable comes last.
		return ViewUtils.buildStateListDrawable(null, pressed, pressed, normal);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d("xxxddd linkage mode event = " + event);

		// The cases fall through: 2101, 2102 and 2105 check rules, reload and broadcast; 2107
		// reloads and broadcasts; 2118 only broadcasts.
		switch (event) {
		case 2101:// 模板设备更新
		case 2102:
		case 2105:
			checkBroadcastRules();
		case 2107:
			getTotalModles();
		case 2118://更新家庭广播
			sendUpdateFamilyBroadcast(event, err_no);
			break;
		// Only this case shows a toast; it does not reload anything.
		case 2133:
			AlertToast.showAlert(this,	getString(R.string.linage_scanqr_nolink_server));
			break;
		default:
			break;
		}
	}
	/** 判断当前家庭是否有规则发送广播广播以刷新规则页面显示*/
	private void checkBroadcastRules() {
		ArrayList<LinkageRuleExport> rules = LinkageManager.getInstance().getRules();
		// Only a positive result is sent; nothing is broadcast when rules are missing or empty.
		if (rules!=null && rules.size() > 0) {
			// Only the headed variant of this screen announces rules.
			if (hasHeader) {
				Intent intent = new Intent("broadcast_whether_has_rule");
				intent.putExtra("hasRule", true);
				sendBroadcast(intent);
			}
		}
	}
	/** 发送更新家庭广播 */
	private void sendUpdateFamilyBroadcast(int event, int err_no) {
		// Forwards the raw event id and error number so receivers can tell which update happened.
		Intent intent = new Intent("broadcast_intent_action_update_family");
		intent.putExtra("EventId", event);
		intent.putExtra("ErrNo", err_no);
		this.sendBroadcast(intent);
	}
}
