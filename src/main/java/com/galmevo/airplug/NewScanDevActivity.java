/*
 * Lists newly found gateway devices for the handle passed in the launching intent, and lets the
 * user bind one or go on to code pairing. Each onResume reloads the list from
 * DevUtils.getNewS3GwDevs(). A null or empty result skips the list and opens the smart-config page
 * instead. The private adapter sizes every row from the screen height so that about five rows fit,
 * capped at 72dp, and derives padding and text sizes from that row height. Tapping a row's bind
 * area first checks whether the device already belongs to another community, then opens
 * PhoneAddDeviceActivity with the handle and the formatted serial.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;

import java.util.ArrayList;
import java.util.List;

public class NewScanDevActivity extends BaseActivity {	
	private Button mBtnContinue;
	private ListView mLvDevList;
	private ArrayList<DevInfo> mListData = new ArrayList<DevInfo>();
	private ScanDevListAdapter mAdapter;
	/**
	 * Handle read from the intent extra "handle", left at 0 when the extras are missing; it is
	 * passed unchanged to the smart-config page and to PhoneAddDeviceActivity.
	 */
	private int mHandle = 0;
	/**
	 * Rows wanted per screen height, and the largest allowed row height in dp; getItemHeight
	 * combines the two.
	 */
	private static int LIST_ITEM_SHOW_NUM = 5;
	private static int LIST_ITEM_DP = 72;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getIntentData();
		setContentView(R.layout.activity_new_scan_dev);
	}
	
	private void getIntentData() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			mHandle = b.getInt("handle");
		}
	}
	
	@Override
	protected void initSubView() {
		setTitle(R.string.add_new_air);
		mLvDevList = (ListView) findViewById(R.id.lv_new_scan_dev_list);
		mBtnContinue = (Button) findViewById(R.id.btn_new_scan_dev_continue);
		setSubViewOnClickListener(mBtnContinue);
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v.getId() == R.id.btn_new_scan_dev_continue) {
			// 继续对码
			UIHelper.showSmartConfigPage(this, mHandle);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate means that coming back from pairing or adding
		// shows the current set of new devices.
		refreshData();
	}

	private void refreshData() {
		ArrayList<DevInfo> newDevs = DevUtils.getNewS3GwDevs();
		// With no new devices there is nothing to choose from, so the activity forwards straight
		// to smart config and closes itself.
		if (newDevs == null || newDevs.isEmpty()) {
			UIHelper.showSmartConfigPage(this, mHandle);
			finish();
		} else {
			mListData.clear();
			mListData.addAll(newDevs);
			// The adapter is created once and bound to mListData; later refreshes change that same
			// list in place and only notify, so the ListView keeps its adapter.
			if (mAdapter == null) {
				mAdapter = new ScanDevListAdapter(this, mListData);
				mLvDevList.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 获取列表位置，Y坐标
	 */
	public int getListPostion() {
		// 首先默认一个长宽等高的Banner
		int bannerHeight = getResources().getDimensionPixelSize(R.dimen.control_width_env);
		int activityTitleHeight = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		// Pixel offset of the list's top, made of the banner plus the title bar; getItemHeight
		// subtracts it from the screen height.
		return bannerHeight + activityTitleHeight;
	}

	/**
	 * 获取ListItem高度
	 */
	public float getItemHeight() {
		// Splits the space below the banner and title into LIST_ITEM_SHOW_NUM rows, using the
		// height value that the adapter constructor has getActivitySize() set first. Example: a
		// height of 1920px and a list position of 400px give 304px; at density 3 that is about
		// 101dp, which is above 72, so the row falls back to 72dp, or 216px.
		float itemHeight = (height - getListPostion()) / (float) LIST_ITEM_SHOW_NUM;
		int vDp = ScreenUtil.px2dp(this, itemHeight);
		if (vDp > LIST_ITEM_DP) {
			itemHeight = ScreenUtil.dp2px(this, LIST_ITEM_DP);
		}
		return itemHeight;
	}
	/**
	 * 微网关绑定 添加设备
	 */
	private void addScanDev(DevInfo scanDev) {
		// A device that has joined another community cannot be paired from here, so only a toast
		// is shown and the activity stays open.
		if(scanDev.isJoinedOtherCommunity()) {
			// 当前设备已经被别人加入到家庭，无法获取配对码
			AlertToast.showAlert(this, getString(R.string.linage_dev_in_other_community));
		} else {
			Intent intent = new Intent();
			Bundle mBar = new Bundle();
			mBar.putInt("handle", mHandle);
			// The serial passes through MyUtils.FormatSn before it is handed to
			// PhoneAddDeviceActivity under the key "scansn".
			mBar.putString("scansn", MyUtils.FormatSn(scanDev.sn));

			intent.setClass(this, PhoneAddDeviceActivity.class);
			intent.putExtras(mBar);
			startActivity(intent);
			finish();
		}
	}
	/**
	 * All sizes are computed once in the constructor and applied only when a row is first
	 * inflated; recycled rows keep them and reach their views through the ViewHolder tag.
	 */
	private class ScanDevListAdapter extends ArrayAdapter<DevInfo> {
		private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
		private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
		private static final float IMG_RATE = 0.65f;

		private static final float TOP_PADDING_RATE = 0.25f;
		private static final float BOTTOM_PADDING_RATE = 0.25f;
		
		private static final float BIND_BTN_W_RATE = 0.146f;
		private static final float BIND_BTN_H_RATE = 0.388f;
		private static final float BIND_BTN_MARGIN_RATE = 0.049f;
		
		private static final float TITLE_TEXT_RATE = 0.233f;
		private static final float DESC_TEXT_RATE = 0.183f;
		
		private float itemHeight = 0f;
		private float titlePaddingTop = 0f;
		private float descPaddingBottom = 0f;
		private float titlePx = 0f;
		private float descPx = 0f;
		private float titleSp = 0f;
		private float descSP = 0f;
		
		public ScanDevListAdapter(Context context,
				List<DevInfo> objects) {
			super(context, R.layout.layout_scan_new_dev_list_item, objects);
			
			// getActivitySize() runs before getItemHeight() so the screen dimensions are set when
			// they are read. With a 216px row, the title gets about a 41px top margin and 63px
			// text, and the description about a 44px bottom margin and 49px text; both text sizes
			// are converted to sp for setTextSize.
			getActivitySize();
			itemHeight = getItemHeight();
			titlePaddingTop = itemHeight * 0.19175f;
			descPaddingBottom = itemHeight * 0.20425001f;
			titlePx = itemHeight * 0.29125f;
			descPx = itemHeight * 0.22874999f;
			titleSp = ScreenUtil.getTextSp((int)titlePx);
			descSP = ScreenUtil.getTextSp((int)descPx);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder item;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.layout_scan_new_dev_list_item, parent, false);
				
				item = new ViewHolder();
				
				item.img = (BaseButton) convertView.findViewById(R.id.img_scan_new_dev_item_defualt);
				item.mTvTitle = (TextView) convertView.findViewById(
						R.id.tv_scan_new_dev_item_desp1);
				item.mTvDesc = (TextView) convertView.findViewById(
						R.id.tv_scan_new_dev_item_desp2);
				item.mBtnBind = (LinearLayout) convertView.findViewById(
						R.id.ll_scan_new_dev_item_bind);
				

				AbsListView.LayoutParams itemLayoutParam = (AbsListView.LayoutParams) convertView
						.getLayoutParams();
				// A freshly inflated row may carry no AbsListView params, in which case new ones
				// are made; otherwise the existing ones are resized to the computed row height.
				if (itemLayoutParam == null) {
					itemLayoutParam = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, (int) itemHeight);
				} else {
					itemLayoutParam.height = (int) itemHeight;
					itemLayoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				convertView.setLayoutParams(itemLayoutParam);
				
				RelativeLayout.LayoutParams viewLparam = (RelativeLayout.LayoutParams) item.img
						.getLayoutParams();
				// The icon is square at 65% of the row height, with left and right margins of
				// 16.7% each; a 216px row gives a 140px icon and 36px margins.
				viewLparam.height = (int) (itemHeight * IMG_RATE);
				viewLparam.width = viewLparam.height;
				viewLparam.leftMargin = (int) (itemHeight * IMG_LEFT_MARGIN_RATE);
				viewLparam.rightMargin = (int) (itemHeight * IMG_RIGHT_MARGIN_RATE);
				viewLparam.addRule(RelativeLayout.CENTER_VERTICAL);
				item.img.setLayoutParams(viewLparam);
				item.img.setShape(3);
				item.img.setStyle(2);
				item.img.setClickable(false);
				
				RelativeLayout.LayoutParams viewLparam1 = (RelativeLayout.LayoutParams) item.mTvTitle
						.getLayoutParams();
				// 标题位于图标右侧
				viewLparam1.addRule(RelativeLayout.RIGHT_OF, R.id.img_scan_new_dev_item_defualt);
				viewLparam1.topMargin = (int) titlePaddingTop;
				item.mTvTitle.setLayoutParams(viewLparam1);
				item.mTvTitle.setTextSize(titleSp);

				// 描述文字的位置
				RelativeLayout.LayoutParams viewLparam2 = (RelativeLayout.LayoutParams) item.mTvDesc
						.getLayoutParams();
				// 底部对齐，左边与标题对齐
				viewLparam2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				viewLparam2.addRule(RelativeLayout.ALIGN_LEFT, R.id.tv_scan_new_dev_item_desp1);
				viewLparam2.bottomMargin = (int) descPaddingBottom;
				item.mTvDesc.setLayoutParams(viewLparam2);
				item.mTvDesc.setTextSize(descSP);
				
				// 绑定按钮的大小
				RelativeLayout.LayoutParams viewLparam3 = (RelativeLayout.LayoutParams) item.mBtnBind
						.getLayoutParams();
				// The bind area's width and right margin scale with the screen width, while its
				// height scales with the row at 38.8% of it.
				viewLparam3.width = (int) (width * BIND_BTN_W_RATE);
				viewLparam3.height = (int) (itemHeight * BIND_BTN_H_RATE);
				viewLparam3.rightMargin = (int) (width * BIND_BTN_MARGIN_RATE);
				item.mBtnBind.setLayoutParams(viewLparam3);

				convertView.setTag(item);
			} else {
				item = (ViewHolder) convertView.getTag();
			}

			final DevInfo dev = getItem(position);
			// When no WuDev matches, the icon is hidden and the title is cleared.
			WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
			if (wuDev != null) {
				item.img.setVisibility(View.VISIBLE);
				item.img.setImageRid(wuDev.getDevIconRid());
				item.mTvTitle.setText(wuDev.getDevListItemTitle(
						NewScanDevActivity.this, dev));
			} else {
				item.img.setVisibility(View.INVISIBLE);
				item.mTvTitle.setText("");
			}
			// A new listener is attached on every call, so a recycled row always acts on the
			// device at its current position.
			item.mBtnBind.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					addScanDev(dev);
					finish();
				}
			});
			return convertView;
		}

		private class ViewHolder {
			BaseButton img;
			TextView mTvTitle;
			TextView mTvDesc;
			LinearLayout mBtnBind;
		}
	}
}
