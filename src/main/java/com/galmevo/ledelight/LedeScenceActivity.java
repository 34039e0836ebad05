/*
 * Shows a scrollable list of nine lighting scenes for a linked lamp and sends the tapped scene as
 * a mode id to the device. The row labels, gradient colours and icon tints sit in parallel arrays
 * built by initRes, and row i always maps to mode id i + 1. Device state is read back through
 * refreshDevInfo on resume and on each relevant callback event, which moves the highlight to the
 * lamp's current mode. ScenceListHolder builds each row's views, and ScenceItemDrawable paints the
 * row background, switching its look from the view's selected state.
 */
package com.galmevo.ledelight;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.GifMovieView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 联动通用灯之情景控制页面
 */
public class LedeScenceActivity extends BaseActivity
{

	private LedeLampInfo lampInfo;
	private DevInfo devInfo;
	private int handle;

	private GridView gridView;
	private ListView listView;
	private MyGridViewAdapter adapter;
	private LightScenceAdapter scenceAdapter;

	/**
	 * Holds nine image resources; the scene string array must have at least as many entries, since
	 * initRes reads desc[i] for each image.
	 */
	private int[] imgs;				// 图片资源
	private String[] desc;			// 情景描述
	/**
	 * Warm highlight colour used for the frame drawables of the grid cells.
	 */
	private int selectedColor;	
	private List<GridData> gridDatas;
	private int cornorSize;	

	/**
	 * One gradient colour set per scene row, indexed by list position; a pair of equal colours
	 * gives a flat fill.
	 */
	private int[][] barColors;
	/**
	 * Tint applied to each row's lamp icon, indexed by the same position as barColors.
	 */
	private int[] icColor;
	
	private SoundUtls soundUtls;
	private int listBGColor = 0xff191919;
	/**
	 * Index of the highlighted row, or -1 for none; set from the lamp's mode in refreshUI.
	 */
	private int curSelectedItem = -1;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		// The device handle from the launching intent; every lookup and control call in this class
		// goes through it.
		handle = bundle.getInt("handle", 0);
		// Resources must be loaded before any adapter is created, because both adapters index
		// these arrays.
		initRes();
		FrameLayout ff = new FrameLayout(this);
		ff.setBackgroundColor(0xff000000);
		listView = new ListView(this);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		// A selector in the list's own background colour keeps the list from drawing its own
		// highlight, so only ScenceItemDrawable shows pressed or selected looks.
		listView.setSelector(new ColorDrawable(listBGColor));
		listView.setBackgroundColor(listBGColor);
		
		// The list has no adapter yet; it is attached in initSubView.
		ff.addView(listView, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		// 内容区随沉浸区域高度变化
		setImmerseAdjustEnable(true);
		setTabImmerseStyle(true);
		setContentView(ff);
		// 状态错误全屏适应
		setStatusErrFullScreenEnabled(true);
		setTitle(getString(R.string.lede_panel_title));
		setTitleVisibility(bundle.getBoolean("ShowTitle", true));

		soundUtls = new SoundUtls();
		soundUtls.initEplugSoundPool(this);
		// Sound and vibration follow the app settings; onStart applies them again on each start,
		// not only here.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
		
	}
	
	private void initRes() {
		// LightScenceAdapter takes its row count from this array, so its length must not exceed
		// the nine entries of barColors and icColor.
		desc = this.getResources().getStringArray(R.array.lede_light_scence);
		imgs = new int[] {
				R.drawable.airplug_rf_light_sc_cool,
				R.drawable.airplug_rf_light_sc_hart,
				R.drawable.airplug_rf_light_sc_bright,
				R.drawable.airplug_rf_light_sc_read,
				R.drawable.airplug_rf_light_sc_cute,
				R.drawable.airplug_rf_light_sc_cold,
				R.drawable.airplug_rf_light_sc_bright,
				R.drawable.airplug_rf_light_sc_bright,
				R.drawable.airplug_rf_light_sc_warm 
		};
		gridDatas = new ArrayList<GridData>();
		for (int i = 0; i < imgs.length; i++)
		{
			// Each entry decodes its image as an animated Movie right away, so all nine resources
			// are opened during onCreate.
			GridData data = new GridData(imgs[i], desc[i], false);
			gridDatas.add(data);
		}
		selectedColor = getResources().getColor(R.color.warm_yellow);
		cornorSize = getResources().getDimensionPixelSize(R.dimen.space_main_mid);
		
		// The first row uses a six-colour horizontal gradient; the rest use two colours each.
		barColors = new int[][]{
				{0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff, 0xff0000ff, 0xffff00ff},
				{0xff000000, 0xffff00ff},
				{0xff000000, 0xff84c1ff},
				{0xff331400, 0xff331400},
				{0xfffe0000, 0xfffe0000},
				{0xff90ff9f, 0xff90ff9f},
				{0xff0000fe, 0xff0000fe},
				{0xffb0cfc9, 0xffb0cfc9},
				{0xffff7f00, 0xffff7f00}
		};
		
		icColor = new int[]{
				0xffff0000, 
				0xffff00ff, 
				0xff84c1ff,
				0xff331400,
				0xfffe0000,
				0xff90ff9f,
				0xff0000fe,
				0xffb0cfc9,
				0xffff7f00
		};

	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}
	

	@Override
	protected void onResume()
	{
		super.onResume();
		refreshDevInfo();
		// Event 0 is passed so the status check runs against freshly looked-up device info when
		// the page comes back to the front.
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (soundUtls != null) {
			// Frees the sound pool made in onCreate.
			soundUtls.release();
		}
	}

	/**
	 * 刷新设备信息
	 */
	private void refreshDevInfo()
	{
		// Phone users look the device up directly by handle; other users go through the user
		// object and take its master device.
		if (isPhoneUser)
		{
			devInfo = CLib.DevLookup(handle);
		}
		else
		{
			UserInfo uInfo = UserManager.sharedUserManager().findUserByHandle(
					handle);
			if (uInfo != null)
			{
				devInfo = uInfo.getMasterDeviceInfo();
			}
		}
		// lampInfo and the UI only change when the device carries lamp info; otherwise the
		// previous lampInfo and highlight stay as they were.
		if (devInfo != null && devInfo.com_udp_info != null
				&& devInfo.com_udp_info.device_info != null
				&& devInfo.com_udp_info.device_info instanceof LedeLampInfo)
		{
			lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
			refreshUI();
		}
	}

	/**
	 * 刷新UI
	 */
	private void refreshUI()
	{	
		int mode = -1;
		if (lampInfo != null) {
			// The lamp's mode ids start at 1, while list positions start at 0; for example modeId
			// 3 highlights row 2.
			mode = lampInfo.modeId - 1;
			// Mode id 0 with the reading scene flag set maps to row 5, the row whose tap sends
			// mode id 6 and sets that flag in sendCom; mode 0 without the flag leaves no row
			// highlighted.
			if (mode == -1 && lampInfo.isReadScence()) {
				mode = 5;
			}
		}
		curSelectedItem = mode;
		
		if (scenceAdapter != null) {
			// Rebuilds the rows so each getView compares its position with the new
			// curSelectedItem.
			scenceAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		setErrStausClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Tapping the error status bar closes the page.
					finish();
				}
			});

		gridView = (GridView) this.findViewById(R.id.gv_rf_scence);
		scenceAdapter = new LightScenceAdapter();
		listView.setAdapter(scenceAdapter);
	}

	/**
	 * 发送模式
	 * @param modeId 模式类型
	 */
	private void sendCom(int modeId) {
		// Offline or unknown devices get a toast and no command is sent.
		if (lampInfo == null || devInfo == null
				|| !devInfo.is_online)
		{
			AlertToast
					.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
			return;
		}
		// The scene is written into the cached lampInfo and the lamp is switched on before the
		// whole state is sent in one LEDECtrState call.
		lampInfo.modeId = modeId;
		lampInfo.onoff = true;
		if (modeId == 6) {
			lampInfo.setReadScence();
		}
		int ret = lampInfo.LEDECtrState(handle);
		// A non-zero result is shown as an error; zero plays sound 1 as feedback.
		if (ret != 0)
		{
			CLib.showRSErro(getBaseContext(), ret);
		} else {
			soundUtls.playSound(1);
		}
	}
	
	private Drawable buildFameBg() {
		Drawable yellowBg = ViewUtils.buildShapeStrokeDrawable(selectedColor,
				selectedColor, 1, cornorSize);
		
		
		Drawable pressBg = ViewUtils.buildShapeStrokeDrawable(selectedColor,
				selectedColor, 1, cornorSize);
		// Both non-null state drawables are the same stroked shape in selectedColor, so either
		// state gets the same yellow frame.
		return ViewUtils.buildStateListDrawable(null, yellowBg,
				pressBg, null);
	}
	
	private Drawable buildSelectedFameBg() {
		Drawable yellowBg = ViewUtils.buildShapeStrokeDrawable(selectedColor,
				selectedColor, 1, cornorSize);
		
		return yellowBg;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		// Events 1, 2, 3, 4 and 11 all reload device info and re-check status; every other event
		// is ignored here.
		switch (event)
		{
		case 1:
		case 2:
		case 3:
		case 11:
			refreshDevInfo();
			checkStatus(event, obj_handle, devInfo);
			break;
		case 4: {
			refreshDevInfo();
			checkStatus(event, obj_handle, devInfo);
			break;
		}
		default:
			break;
		}

	}

	private class GridData
	{
		public int imgRes;
		public String desc;
		public boolean selected;
		public Movie mMovie;

		public GridData(int res, String desc, boolean selected)
		{
			this.imgRes = res;
			this.desc = desc;
			this.selected = selected;
			// The stream is closed in finally whether or not decoding works; a failure on close is
			// swallowed.
			InputStream is = getResources().openRawResource(res);
			try {
				this.mMovie = Movie.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private class GridHolder
	{
		public ViewGroup bar;
		public GifMovieView gifMovieView;
		public TextView txtView;

		public GridHolder()
		{
			LinearLayout layout = new LinearLayout(LedeScenceActivity.this);
			layout.setOrientation(LinearLayout.VERTICAL);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(lp);
			layout.setGravity(Gravity.CENTER);
			gifMovieView = new GifMovieView(LedeScenceActivity.this);
			txtView = new TextView(LedeScenceActivity.this);
			txtView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			txtView.setGravity(Gravity.CENTER);

			layout.addView(gifMovieView);
			layout.addView(txtView);
			// Gives the cell the stateful frame; setHolderDada later swaps it for a fixed frame or
			// none, depending on the data.
			layout.setBackgroundDrawable(buildFameBg());
			bar = layout;
		}

		public void setHolderDada(GridData data)
		{
			gifMovieView.setMovie(data.mMovie);
			txtView.setText(data.desc);
			// Selected cells get a plain yellow frame; others have no background at all.
			if (data.selected) {
				bar.setBackgroundDrawable(buildSelectedFameBg());
			} else {
				bar.setBackgroundDrawable(null);
			}
			
			bar.setSelected(data.selected);
			// Stores the holder on its own root view.
			bar.setTag(this);
		}
	}

	private class MyGridViewAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return gridDatas.size();
		}

		@Override
		public Object getItem(int position)
		{
			return gridDatas.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return buildItem(parent, position);
		}

		private View buildItem(ViewGroup parent, final int p)
		{
			GridHolder holder = null;
			// A holder is reused only when the parent view carries one as its tag; otherwise a new
			// cell is built.
			if (parent != null)
			{
				holder = (GridHolder) parent.getTag();
			}
			if (holder == null)
			{
				holder = new GridHolder();
			}
			GridData data = gridDatas.get(p);
			holder.setHolderDada(data);
			onItemClickListener(holder.bar, p);
			return holder.bar;
		}

		private void onItemClickListener(View v, final int p)
		{
			v.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Positions start at 0 and mode ids at 1, so cell p sends mode p + 1.
					sendCom(p + 1);
				}
			});
		}
	}

	private class LightScenceAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return desc.length;
		}

		@Override
		public Object getItem(int position)
		{
			return desc[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Each call builds a fresh row and does not use convertView.
			ScenceListHolder slh = new ScenceListHolder(LedeScenceActivity.this);
			slh.initContent(icColor[position], barColors[position], desc[position]);
			// Only the row matching the lamp's current mode is marked selected, which
			// ScenceItemDrawable draws as a light halo.
			slh.setSelected(curSelectedItem == position);
			
			slh.setItemClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Row position plus one is the mode id; row 5 therefore sends 6, the
						// reading scene.
						sendCom(position + 1);
					}
				});
			return slh.getRootView();
		}

	}

	public static class ScenceListHolder
	{
		/**
		 * Sizes are in dp and become pixels in the constructor; 7 top padding + 82 content + 2
		 * bottom padding add up to the 91 item height.
		 */
		private int itemHeight = 91;
		private int contentHeight = 82;
		private int innerHeight = 64;
		private int padding = 13;
		private int paddingTop = 7;
		private int paddingBottom = 2;
		private int innerPaddingLeft = 23;
		private int innerPaddingRight = 18;
		private int innerPaddingTop = 3;
		/**
		 * Not scaled by density, since setTextSize is given the DIP unit.
		 */
		private int txtSize = 18;
		private int imgSize = 30;
		private int listBGColor = 0xff191919;
		private TextView txtTitle;
		private ImageView imgView;
		private View rootView;
		private View clickBar;
		private Context context;

		public ScenceListHolder(Activity activity)
		{
			this.context = activity;
			float d = context.getResources().getDisplayMetrics().density;
			// For example at density 2.0 the item height becomes 182 px and the icon 60 px.
			itemHeight = Math.round(itemHeight * d);
			contentHeight = Math.round(contentHeight * d);
			innerHeight = Math.round(innerHeight * d);
			padding = Math.round(padding * d);
			paddingTop = Math.round(paddingTop * d);
			paddingBottom = Math.round(paddingBottom * d);
			innerPaddingLeft = Math.round(innerPaddingLeft * d);
			innerPaddingRight = Math.round(innerPaddingRight * d);
			innerPaddingTop = Math.round(innerPaddingTop * d);
			imgSize = Math.round(imgSize * d);

			FrameLayout fLayout = new FrameLayout(activity);
			fLayout.setBackgroundColor(listBGColor);
			AbsListView.LayoutParams absLp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, itemHeight);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, contentHeight);
			RelativeLayout relLayout = new RelativeLayout(activity);
			relLayout.setGravity(Gravity.CENTER_VERTICAL);
			// The bottom padding is contentHeight minus innerHeight, 18 dp, which leaves room
			// below the text and icon inside the coloured bar.
			relLayout.setPadding(innerPaddingLeft, innerPaddingTop, innerPaddingRight,
					contentHeight - innerHeight);
			RelativeLayout.LayoutParams relLpText = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			relLpText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			RelativeLayout.LayoutParams relLpImg = new RelativeLayout.LayoutParams(imgSize,
					imgSize);
			relLpImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			txtTitle = new TextView(activity);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, txtSize);
			imgView = new ImageView(activity);
			imgView.setBackgroundResource(R.drawable.lede_sc_lamp_shadow);
			imgView.setImageResource(R.drawable.lede_sc_lamp);

			fLayout.addView(relLayout, flp);
			fLayout.setPadding(padding, paddingTop, padding, paddingBottom);
			fLayout.setLayoutParams(absLp);

			relLayout.addView(txtTitle, relLpText);
			relLayout.addView(imgView, relLpImg);

			// The inner layout carries the click listener, the selected state and the painted
			// background; the outer frame only adds the list-coloured margin.
			clickBar = relLayout;
			rootView = fLayout;
		}

		public void initContent(int colorFilter, int[] colors, String txt)
		{
			// A new drawable is made for each row and becomes the background of the click bar.
			ScenceItemDrawable sid = new ScenceItemDrawable(colors);
			sid.attachView(clickBar);
			imgView.setColorFilter(colorFilter);
			// A pure white tint hides the lamp icon entirely; none of the tints in icColor here is
			// white.
			if (colorFilter == 0xffffffff) {
				imgView.setAlpha(0);
			}
			
			txtTitle.setText(txt);
		}

		public void setItemClickListener(View.OnClickListener listener)
		{
			clickBar.setOnClickListener(listener);

		}
		
		public void setSelected(boolean isSelected) {
			// The view's selected state reaches ScenceItemDrawable through setState, which
			// switches on the halo.
			clickBar.setSelected(isSelected);
		}

		public View getRootView()
		{
			return rootView;
		}

	}

	public static class ScenceItemDrawable extends Drawable
	{
		private int colors[];
		private int height;
		private int width;
		/**
		 * Both values are in dp until attachView scales them by density, so attachView must run
		 * only once per instance.
		 */
		private int shadowOffset = 1;
		private int strokeWidth = 3;

		private Paint mPaint;
		private RectF rectF;
		private RectF rectTop;
		private RectF rectBottom;
		private RectF rectTemp;
		
		/**
		 * These hold attribute ids, not colours; curState stores one of them, or 0 for neither.
		 */
		private int pressed = android.R.attr.state_pressed, selected=android.R.attr.state_selected;
		private int curState = 0;

		public ScenceItemDrawable(int[] colors)
		{
			this.colors = colors;
			mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);

			rectF = new RectF();
			rectTop = new RectF();
			rectBottom = new RectF();
			rectTemp = new RectF();
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void attachView(View v)
		{
			if (Build.VERSION.SDK_INT >= 11)
			{
				// Software layers are needed because shadow layers on shapes are not drawn under
				// hardware acceleration.
				v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			float density = v.getContext().getResources().getDisplayMetrics().density;

			shadowOffset = Math.round(shadowOffset * density);
			strokeWidth = Math.round(strokeWidth * density);
			v.setBackgroundDrawable(this);
		}

		@Override
		public void draw(Canvas canvas)
		{
			// Size is taken from the canvas on the first draw and kept; the inner rectangle is
			// inset by strokeWidth on each side, leaving room for the halo.
			if (width == 0 || height == 0) {
				width = canvas.getWidth();
				height = canvas.getHeight();
				rectF.set(0, 0, width, height);
				rectTemp.set(strokeWidth, strokeWidth, width - strokeWidth, height - strokeWidth);
			}
						
			// Only the selected state changes the look: a translucent white rounded rectangle over
			// the full bounds shows as a border around the inset bar; pressed draws nothing extra.
			if (curState == selected) {
				mPaint.setAlpha(255);
				float r = rectF.height() * 0.2f;
				int bg_color = 0x55ffffff;
				mPaint.setColor(bg_color);
				canvas.drawRoundRect(rectF, r, r, mPaint);
			}
			
			drawItem(canvas, rectTemp, colors);
		}

		private void drawItem(Canvas canvas, RectF itemRectF, int[] colors)
		{
			// Corner radius is 20% of the height; for a 100 px bar r is 20, the top gloss area
			// ends at 100 − 24 = 76, and the bottom band covers 76 to 100.
			float r = itemRectF.height() * 0.2f;
			rectTop.set(itemRectF.left, itemRectF.top, itemRectF.right, itemRectF.bottom - 1.2f * r);
			rectBottom.set(rectTop.left, rectTop.bottom, rectTop.right, itemRectF.bottom);

			mPaint.setAlpha(255);
			mPaint.setShader(buildShader(colors));
			// First pass fills the whole rounded bar with the gradient.
			canvas.drawRoundRect(itemRectF, r, r, mPaint);

			canvas.save();
			// Second pass repeats the shape in translucent white clipped to the top area,
			// lightening everything above the band.
			canvas.clipRect(rectTop);
			mPaint.setShader(null);
			mPaint.setColor(0xbbffffff);
			canvas.drawRoundRect(itemRectF, r, r, mPaint);
			canvas.restore();

			canvas.save();
			canvas.clipRect(rectBottom);
			// Third pass draws the top rectangle clipped to the bottom band, so only its downward
			// shadow shows, a soft line under the gloss.
			mPaint.setShadowLayer(1, 0, shadowOffset, 0x26000000);
			canvas.drawRect(rectTop, mPaint);
			mPaint.clearShadowLayer();
			canvas.restore();
		}

		private Shader buildShader(int[] colors)
		{
			// Horizontal gradient across the full bounds; passing null positions spreads the
			// colours evenly, so two equal colours give a flat fill.
			return new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.top, colors, null,
					Shader.TileMode.CLAMP);
		}

		@Override
		public void setAlpha(int alpha)
		{
		}

		@Override
		public void setColorFilter(ColorFilter cf)
		{
		}

		@Override
		public int getOpacity()
		{
			// 0 is PixelFormat.UNKNOWN.
			return 0;
		}

		@Override
		public boolean isStateful()
		{
			// Must be true for the view to pass its state changes to setState.
			return true;
		}
		
		@Override
		protected boolean onStateChange(int[] state) {
			if (state != null) {
				// Only the first entry matters, since setState always passes a one-element array.
				curState = state[0];
				invalidateSelf();
				return true;
			}
			return false;
		}
		
	    @Override
	    public boolean setState(int[] stateSet) {
	       // Collapses the view's state set into one value, 0 when neither state matches.
	       int[] changeState = new int[] {0};
	    	
	       if (stateSet != null) {
		    	 for (int i = 0; i < stateSet.length; i++) {
	    			// Selected is checked before pressed, so a row both selected and pressed is
	    			// treated as selected; the first match ends the loop.
	    			if (StateSet.stateSetMatches(new int[] { selected }, stateSet)) {
		    	    	changeState[0] = selected;
		    	    	break;
		    	    	
		    	    }
	    			if (StateSet.stateSetMatches(new int[] { pressed }, stateSet)) {
			           	changeState[0] = pressed;
			        	break;
			                
			        }
		         }
	       }

	       // Always goes through onStateChange with a non-null array, so every call repaints the
	       // drawable and reports a change.
	       return onStateChange(changeState);

	    }
	}
}
