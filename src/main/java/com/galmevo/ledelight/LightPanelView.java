package com.galmevo.ledelight;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsoluteLayout;

import com.ixnezo.utils.VibratorUtil;
import com.galmevo.airplug.R;

import java.util.Random;

/**
 * The view has two direct children: ctrlAreaLayout, an AbsoluteLayout holding the circle indicator
 * over the control region, and innerVerticalProgress; everything else is painted directly in
 * dispatchDraw, before the children.
 */
public class LightPanelView extends ViewGroup {
	private static final String TAG = "LightPanelView";
	/**
	 * _NA and PREESED are the only values of curTouchState. PREESED is set on ACTION_DOWN so
	 * drawAreaPanel can paint a highlight circle behind the pressed left or mode button, and it is
	 * cleared on up, cancel, or when a move leaves those buttons.
	 */
	private static int _NA = 0;
	private static int PREESED = 1;
	
	/********DEBUG FLAG*************/
	private static final boolean DEBUG = false;
	
	/********内部控制区域**************/
	private CircleProgressView circleProgressView;	//圆形进度条
	private AbsoluteLayout ctrlAreaLayout;	//内部布局
	
	////////////////////布局区域///////////////////////////////////////
	private final float LIGHT_SCALE_LIT= 0.2f;//小档调光比重
	/**
	 * With LIGHT_SCALE_LIT above, these are fractions of maxLightValue that getLightValueScale
	 * returns for tab flags 1, 2 and 4, and that setScaleExtraMode compares exactly. With a
	 * maximum of 100, a value of 50 gives 50 * 1f / 100 = 0.5f, which equals LIGHT_SCALE_MOD.
	 */
	private final float LIGHT_SCALE_MOD = 0.5f;//中档调光比重
	private final float LIGHT_SCALE_BIG = 1f;//大档调光比重
	private int width;
	private int height;
	private Rect rectTitle;	//标题栏
	private Rect rectTouchCtrl;	//主要操作区域
	private Rect rectTouchPanel;	//面板按钮操作
	private Rect rectPanelPower;	//power按钮操作区域
	private Rect rectPanelMode;		//面板切换按钮操作区域
	private Rect rectPanelLeft;	//侧面的卡片按钮操作区域
	private Rect rectPanelModeTouch;		//面板切换按钮区域
	private Rect rectPanelLeftTouch;	//侧面的卡片按钮区域
	private Rect rectTouchTab;		//操作模式标签区域
	private Rect rectModeAction1;	//模式1操作区域
	private Rect rectModeAction2;	//模式2操作区域
	private Rect rectModeAction3;	//模式3操作区域
	private Rect rectTab;	//标签
	/**
	 * These sizes are in dp until init multiplies each by the screen density and rounds, e.g. 90
	 * at density 2.0 becomes (int)(180 + 0.5) = 180 px.
	 */
	private int modeAreaWidth = 90;	//模式按钮宽度
	private int modeMarginTop = 16; //文字区域距离管理区域距离
	
	private int modeTxtSize = 12; //文字大小
	private int modePointMarginTop = 7; //点区域距离文字区域距离
	private int modePointRadius = 2; //点半径
	
	private int touchPanelHeight = 72;	//ctrlPanel按钮区域高度
	private int touchPanelPowerHeight = 44;	//power按钮区域高度
	private int touchPanelModeHeight = 26; //模式按钮区域高度
	private int touchPanelModeRightMargin = 36; //模式按钮距离右边margin
	private int rectPanelBtnOffset = 9; //区域偏离值
	private int touchModeHeight = 55; //操作模式区域高度
	private int mProgressViewWitdh = 26; //进度条宽度
    private int mProgressViewHeight = 200; //进度条高度
	
	//取色器
	private int colorPointX = 30;//指示区域x
	/**
	 * colorPointX above and colorPointY give the point inside the picker thumb drawable that
	 * should sit on the touch point; moveToCenterPoint subtracts them from the anchor to place
	 * colorPointRect. thumbOffset keeps that anchor this far inside the control region's top and
	 * bottom.
	 */
	private int colorPointY = 93;//指示区域y
	private int thumbOffset = 12;//指示高度偏离值
	private int displayPointX = 30; //使用色块x
	private int displayPointY =  30;//使用色块y
	private int displayRadius = 22;
	/**
	 * Top and bottom colours of the vertical gradient that fills the view in colour-temperature
	 * mode.
	 */
	private int linearShaderTopColor = 0xffffe487;//背景渐变颜色
	private int linearShaderBottomColor = 0xff3279fd;
	private Shader lightShader;
	/**
	 * Reference point for move deltas, set on ACTION_DOWN and moved only when
	 * handleLightValueMoveEvent applies a step, so in the colour modes moveSpaceX/Y measure the
	 * whole drag from the down point.
	 */
	private float lastRecordX;
	private float lastRecordY;
    /**
     * The indicator box is ringSize + 2 * shadowSize square, leaving room for the ring's shadow on
     * every side.
     */
    private int ringSize = 70;
    private int shadowSize = 2;
    /**
     * Layout params shared with circleProgressView; setCoordPosition edits x and y in place and
     * reapplies them. Coordinates are relative to ctrlAreaLayout, whose top sits at
     * rectTouchCtrl.top.
     */
    private AbsoluteLayout.LayoutParams cpvLayoutParem;
	private Paint centerPaint;
	private RectF rectFSelectColorArea;
    private Paint statusPaint;
    /**
     * Alpha of statusPaint, the translucent white circle drawn behind a pressed left or mode
     * button.
     */
    private int pressedAlpha = 133;
	private Drawable colorPointThumb;
	public boolean isFullScreen = false;
	private Rect colorPointRect;
	/**
	 * Alpha used for dimmed states: the power icon and mode icon when power is off, the left icon
	 * when selected, and unselected tab labels.
	 */
	private int selectedAlpha = 154;
	/**
	 * When the picker thumb's top would be above this y, drawCurrentColor rotates it 180 degrees
	 * around the touch point so it hangs below the finger instead.
	 */
	private int topPadding;
	//工作参数定义
	private Random random;
	/**
	 * Power defaults to on, so the control region reacts before any host sets a status.
	 */
	private int powerStatus = POWER_STATUS_ON;
	public static final int POWER_STATUS_NA = 0;
	public static final int POWER_STATUS_OFF = 1;
	public static final int POWER_STATUS_ON = 2;
	
	/**
	 * modeStatus picks the background, the drag handler and which brightness field is used.
	 */
	private int modeStatus = MODE_RGB_SELECT;
	public static final int MODE_NA_SELECT = 0;
	public static final int MODE_RGB_SELECT = 1;
	public static final int MODE_COLORT_SELECT = 2;
	public static final int MODE_CUSTOM_SELECT = 3;	//自定义模式
	/**
	 * MODE_COLD_LIGHT_SELECT and MODE_CUSTOM_SELECT share the value 3, so every check for either
	 * one matches both.
	 */
	public static final int MODE_COLD_LIGHT_SELECT = 3;
	/**
	 * Outer colour of the radial white gradient: opaque white at the control centre fading to
	 * fully transparent at whiteAreaRadius, which lets the hue sweep show at the edge.
	 */
	private static final int WHITE_COLOR_TRANSPARENT = 0x00ffffff;
	private int rgbValue= Color.WHITE;
	/**
	 * Upper bounds of colour temperature and brightness; the brightness setters ignore values
	 * outside 0..maxLightValue.
	 */
	private int maxColourTempValue = 100;
	private int maxLightValue = 100;
    /**
     * Fraction of maxLightValue applied per brightness drag step; with a maximum of 100, each step
     * changes brightness by round(100 * 0.02) = 2.
     */
    private float moveTrigProgressScale = 0.02f;
    /**
     * Lower floor for reported brightness: the getters return at least this value, while the
     * setters store 0 for anything below it.
     */
    private int minLightValueOffset = 0;
	private int lightValue;	//档位值
	private int rgbLightValue;	//RGB档位值
	private int coldLightValue;	//冷光档位值
	private int colourTempValue;	//表示当前模式CT值
	/**
	 * Bit mask of highlighted tab labels: bit 0 the first, bit 1 the second, bit 2 the third;
	 * drawAreaTab draws set bits at full alpha and the rest at selectedAlpha.
	 */
	private int colourTempValueSelected;	//btn选择值,对应小中大档
	private Drawable modeRGBBmp;
	private Drawable modeColortBmp;
	private Drawable modeLightBmp;
	private Drawable powerBmp;
	private Drawable modeLeftBmp;
	private Drawable modeRightBmp;
	////////////////////Shader定义///////////////////////////////
	private Shader rgbShader;	//RGB渐变色
	private Shader whiteAlphaShader;	//白色透明
	/**
	 * Radius, in px, at which a colour reaches full saturation; it is shared by the white radial
	 * gradient, coordToColor and refreshCenterPoint so that the drawn wheel and the value mapping
	 * agree.
	 */
	private int whiteAreaRadius;
	
	////////////////////Paint///////////////////////////////
	private Paint lightPaint;
	private Paint rgbPaint;
	private Paint whitePaint;
	private Paint areaPaint;	//调试色
	/**
	 * Bit flag of the region where the gesture started, from touchDownArea: 1, 2, 4 tab actions, 8
	 * power, 16 mode switch, 32 control region, 64 left button, 0 none.
	 */
	private int touchArea;		//触摸区域
	private boolean isMoveXAction;	//是否X轴移动
	private boolean isMoveYAction;	//是否Y轴移动
	private float moveSpaceX;
	private float moveSpaceY;
	private float touchDownX;
	private float touchDownY;
	/**
	 * moveActionTrigSpace is how far, in px, a finger must move on one axis before a drag counts;
	 * moveTrigProgressSpace is the unit that brightness steps are normalised to.
	 */
	private int moveActionTrigSpace = 4;	//移动触发滑动条
	private int moveTrigProgressSpace = 2;	//每次移动滑动量削减
	private TextPaint txtPaint;
////////////////////状态指示///////////////////////////////
	private int maxTaperAngle = 115;	//最大的角度
	private int minTaperAngle = 15;	//最小的角度
	private int coldLightColor = 0xff28aae5;
	/**
	 * Mode offered by the switch button; MODE_NA_SELECT hides the button and stops
	 * onClickSwitchPanel callbacks.
	 */
	public int supportExtraMode = MODE_NA_SELECT;	//支持的扩展模式，一次只能为一种
	public boolean isSupportPowerSet = true;		//支持power设置，默认都支持
	public boolean isPickColorOnly = false;	//只是单纯颜色选择器，默认总的颜色选择器
	public boolean isLeftNotAlwaysEnable = false;	//左侧按钮是否仅开机时可用
	public boolean isLeftSelected = false;	//左侧按钮是否选中
	////////////////////标志位///////////////////////////////
	private int curTouchState = _NA;
	/**
	 * Set when a long press consumed the gesture, so the following MOVE and UP events are ignored
	 * until the next ACTION_DOWN clears it.
	 */
	private boolean isUnusedEvent = false;
	////////////////////线程///////////////////////////////
	private Handler touchHandle = new Handler();
	
	/********内部容器变量 **************/
	private InnerVerticalProgress innerVerticalProgress;
	private String modeActionTxt1;
	private String modeActionTxt2;
	private String modeActionTxt3;
	private int action1TxtStartX;
	private int action2TxtStartX;
	private int action3TxtStartX;
	private int actionDrawTxtStartY;
	private int actionPointStartY;

	////////////////////长按事件///////////////////////////////
	private Runnable longTouch = new Runnable() {
		@Override
		public void run() {
			// The long press acts only if respLongTouchEvent allows it and the handler reports it
			// handled, using the stored down position.
			if (respLongTouchEvent() && handleLongTouchEvent(touchDownX, touchDownY)) {
				isUnusedEvent = true;
			}
		}
	};
	/**
	 * cachedColor1..5 hold the random fill colours that drawArea uses for the five regions; each
	 * stays 0 until its first use, and getColor never returns 0 because its result always carries
	 * alpha 0x50, so a colour stays fixed once chosen.
	 */
	private int cachedColor4;
	private int cachedColor5;

	private OnLightValueChangeListener lightValueChangeListener;
	private int cachedColor2;

	private int cachedColor1;
	/**
	 * Runs refreshView; postRefreshView queues it through circleProgressView so the refresh
	 * happens on that view's UI thread rather than the caller's.
	 */
	private Runnable postRefreshRunnable = new Runnable() {
		
		@Override
		public void run() {
			refreshView();
		}
	};
	private int cachedColor3;
	private OnClickSwitchPanelStyleListener switchPanelListener;
	private LightPanelClickListener panelClickListener;
	
	
	/**
	 * A view made in code has no attribute set, so it takes the same path as the XML constructor
	 * with null.
	 */
	public LightPanelView(Context context) {
		this(context, null);
	}
	
	/**
	 * init builds both children and converts all dp sizes; region rectangles stay empty until
	 * onMeasure calls initStaticData.
	 */
	public LightPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * Children are added in this order, so the vertical slider is drawn above the control layout
	 * and its indicator.
	 */
	private void init(Context context, AttributeSet attrs) {
		ctrlAreaLayout = new AbsoluteLayout(context);
		circleProgressView = new CircleProgressView(context);
		innerVerticalProgress = new InnerVerticalProgress(context);
		// Slider changes go to panelClickListener first and only then into lightValue, so a
		// listener calling getLightValue during the callback still reads the previous value.
		innerVerticalProgress.setProgressChangeListener(new OnProgressChangeListener() {
		
			@Override
			public void progressChangeListener(int newProgress, boolean finish) {
				if (panelClickListener != null) {
					panelClickListener.onLightValueChange(LightPanelView.this, newProgress, finish);
				}
				lightValue = newProgress;
				// RGB mode skips the redraw here.
				if (modeStatus != MODE_RGB_SELECT) {
					invalidate();
				}
			}
		});
		// The indicator lives inside ctrlAreaLayout so it can be moved by changing its absolute
		// layout params.
		addView(ctrlAreaLayout);
		addView(innerVerticalProgress);
		//圆点设置
		ctrlAreaLayout.addView(circleProgressView);
		rectTitle = new Rect();
		rectTouchCtrl = new Rect();
		rectTouchPanel = new Rect();
		rectPanelPower = new Rect();
		rectPanelMode = new Rect();
		rectPanelLeft = new Rect();
		rectPanelModeTouch = new Rect();
		rectPanelLeftTouch = new Rect();
		rectTouchTab = new Rect();
		rectModeAction1 = new Rect();
		rectModeAction2 = new Rect();
		rectModeAction3 = new Rect();
		rectTab = new Rect();
		
		// Every converted size rounds to the nearest pixel: (int)(dp * density + 0.5f), e.g. 4 dp
		// at density 1.5 gives (int)6.5 = 6.
		float density = getResources().getDisplayMetrics().density;
		//dp转px
		moveTrigProgressSpace = (int) (moveTrigProgressSpace * density + 0.5f);
		moveActionTrigSpace = (int) (moveActionTrigSpace * density + 0.5f);
		modeAreaWidth = (int) (modeAreaWidth * density + 0.5f);
		modeMarginTop = (int) (modeMarginTop * density + 0.5f);
		modeTxtSize = (int) (modeTxtSize * density + 0.5f);
		modePointMarginTop = (int) (modePointMarginTop * density + 0.5f);
		modePointRadius = (int) (modePointRadius * density + 0.5f);
		touchPanelHeight = (int) (touchPanelHeight * density + 0.5f);
		touchPanelPowerHeight = (int) (touchPanelPowerHeight * density + 0.5f);
		touchPanelModeHeight = (int) (touchPanelModeHeight * density + 0.5f);
		touchModeHeight = (int) (touchModeHeight * density + 0.5f);
		touchPanelModeRightMargin = (int) (touchPanelModeRightMargin * density + 0.5f);
		rectPanelBtnOffset = (int) (rectPanelBtnOffset * density + 0.5f);
		ringSize = (int) (ringSize * density + 0.5f);
		shadowSize = (int) (shadowSize * density + 0.5f);
		mProgressViewWitdh = (int) (mProgressViewWitdh * density + 0.5f);
		mProgressViewHeight = (int) (mProgressViewHeight * density + 0.5f);
		
		//加载图片
		Resources rs = getResources();
		// Built-in icons for the power button and the three mode-switch targets; the left icon and
		// an override right icon come from setters.
		powerBmp = rs.getDrawable(R.drawable.lede_power_switch_on);
		modeColortBmp = rs.getDrawable(R.drawable.lede_colort_mode);
		modeRGBBmp = rs.getDrawable(R.drawable.lede_rgb_mode);
		modeLightBmp = rs.getDrawable(R.drawable.lede_light_mode);
		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(Color.WHITE);
		centerPaint.setStyle(Paint.Style.FILL);
		statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		statusPaint.setColor(Color.WHITE);
		statusPaint.setAlpha(pressedAlpha);
		statusPaint.setStyle(Paint.Style.FILL);
		// The picker thumb that marks the chosen colour in RGB mode.
		colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
		colorPointRect = new Rect();
		colorPointX = (int) (colorPointX*density + 0.5f);
		colorPointY = (int) (colorPointY*density + 0.5f);
		displayPointX = (int) (displayPointX*density + 0.5f);
		displayPointY = (int) (displayPointY*density + 0.5f);
		displayRadius = (int) (displayRadius*density + 0.5f);
		thumbOffset = (int) (thumbOffset*density + 0.5f);
		// colorPointRect has a fixed 60 x 105 dp size; moveToCenterPoint only moves it with
		// offsetTo, so at density 2 it stays 120 x 210 px.
		int bottom =(int) (105f*density + 0.5f);
		int right =(int) (60f*density + 0.5f);
		colorPointRect.set(0, 0, right, bottom);
	}

	/**
	 * Children are measured here rather than in onMeasure, using rectangles that initStaticData
	 * built during onMeasure, which runs before layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int childCount = getChildCount();

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
            // The slider gets twice mProgressViewWitdh, centred on the left button's x and
            // bottom-aligned with the control region; InnerVerticalProgress.onDraw then centres
            // its narrower content in that width.
            if(child instanceof InnerVerticalProgress){
                child.measure(MeasureSpec.makeMeasureSpec(mProgressViewWitdh*2,MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(mProgressViewHeight,MeasureSpec.EXACTLY));
				child.layout(rectPanelLeft.centerX() - mProgressViewWitdh , rectTouchCtrl.bottom - mProgressViewHeight,
						rectPanelLeft.centerX() + mProgressViewWitdh, rectTouchCtrl.bottom);
            }else{
            	// Any other child, the control layout, exactly covers rectTouchCtrl so indicator
            	// coordinates can be offset from its top.
            	child.measure(MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY),MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY));
    			child.layout(rectTouchCtrl.left, rectTouchCtrl.top, rectTouchCtrl.right, rectTouchCtrl.bottom);
            }
		}
	}
	
	/**
	 * Lays out the regions as a vertical stack: title, control region, button row, label row, and
	 * a bottom tab strip of tabHeight. Example with height 1000, title 100, tab 0 (full screen),
	 * label row 110 and button row 144: buttons span 746..890, control 100..746, labels 890..1000.
	 */
	private void initStaticData() {
		// Without a size no region can be placed, so everything stays empty until a non-zero
		// measure.
		if (width == 0 || height == 0) {
			Log.d(TAG, "error view size, width="+width + ",height=" + height);
			return;
		}
		//初始化各个区域的位置
		circleProgressView.initData();

		// circleProgressView.initData, just above, sizes the ring oval from ringSize before the
		// indicator params are built below.
		int titleHeight = getResources().getDimensionPixelSize(R.dimen.custom_title_size);
		int tabHeight = getResources().getDimensionPixelSize(R.dimen.custom_tab_size);
		// Full screen drops the bottom tab strip, so the label row reaches the view's bottom.
		if (isFullScreen) {
			tabHeight = 0;
		}
		//设置标题栏区域
		rectTitle.set(0, 0, width, titleHeight);
		
		//必须在rectTouchCtrl之前设置
		rectTouchPanel.set(0, height - tabHeight - touchModeHeight - touchPanelHeight, width, height - tabHeight - touchModeHeight);
		// The control region fills the gap from the title's bottom to the button row's top.
		rectTouchCtrl.set(0, titleHeight, width, rectTouchPanel.top);
		// The label row starts where the button row ends and stops above the tab strip.
		rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabHeight);
		//底部标签区域
	    rectTab.set(0, rectTouchTab.bottom, width, height);
		
	    //picker按钮区域位置设置
		int offset = touchPanelPowerHeight / 2;
		// The power button is a touchPanelPowerHeight square centred in the button row.
		rectPanelPower.set(rectTouchPanel.centerX() - offset, rectTouchPanel.centerY() - offset, 
				rectTouchPanel.centerX() + offset, rectTouchPanel.centerY() + offset);
		offset = touchPanelModeHeight / 2;
		// The mode button is a touchPanelModeHeight square inset from the right edge by
		// touchPanelModeRightMargin and vertically centred like the power button.
		rectPanelMode.set(rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin, 
				rectTouchPanel.centerY() - offset, rectTouchPanel.right - touchPanelModeRightMargin, rectTouchPanel.centerY() + offset);
		// The left button mirrors the mode button: same size and row, inset by the same margin
		// from the left edge.
		rectPanelLeft.set(rectTouchPanel.left + touchPanelModeRightMargin, rectPanelMode.top
				, rectTouchPanel.left  + touchPanelModeRightMargin + touchPanelModeHeight, rectPanelMode.bottom);
		// The touch rectangles for the mode and left buttons grow the drawn icons by
		// rectPanelBtnOffset on every side so small icons are easier to hit; the pressed highlight
		// circle uses this larger size.
		rectPanelModeTouch.set(rectPanelMode.left - rectPanelBtnOffset, rectPanelMode.top - rectPanelBtnOffset, 
				rectPanelMode.right + rectPanelBtnOffset, rectPanelMode.bottom + rectPanelBtnOffset);
		rectPanelLeftTouch.set(rectPanelLeft.left - rectPanelBtnOffset, rectPanelLeft.top - rectPanelBtnOffset, 
				rectPanelLeft.right + rectPanelBtnOffset, rectPanelLeft.bottom + rectPanelBtnOffset);
		//tab区域设置，左中右三块
		rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
		// The three tab action rectangles are each modeAreaWidth wide, over the full label row:
		// the first flush left, this one centred, the third flush right.
		rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top, rectTouchTab.centerX() + modeAreaWidth / 2, rectTouchTab.bottom);
		rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);
		
		//初始化颜色选择区域坐标
		float halfRingSize = ringSize / 2;
		// halfRingSize comes from integer division of ringSize, so an odd size loses half a pixel;
		// this ring-sized square centred on the control region only sets the indicator's first
		// position.
		rectFSelectColorArea = new RectF(rectTouchCtrl.centerX() - halfRingSize, rectTouchCtrl.centerY() - halfRingSize
				, rectTouchCtrl.centerX() + halfRingSize, rectTouchCtrl.centerY() + halfRingSize);
		
		//背景Shader区域COLORT MODE
		lightShader = new LinearGradient(0, titleHeight, 0, height - tabHeight, linearShaderTopColor, linearShaderBottomColor, Shader.TileMode.CLAMP);
		//RGB 扇形
		rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), buildHueColorArray(), null);
		// Takes 40% of the smaller side, e.g. 1080 x 1920 gives 432 px.
		whiteAreaRadius = (int) Math.min(width * 0.4f, height *0.4f);
		// Clamp tiling keeps everything beyond the radius transparent, so only the hue sweep shows
		// there.
		whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), whiteAreaRadius, 0xffffffff, WHITE_COLOR_TRANSPARENT, Shader.TileMode.CLAMP);
		
		// Each paint keeps its shader; drawBackgroud reinstalls rgbShader on rgbPaint because mode
		// 3 swaps that paint's shader.
		lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		lightPaint.setShader(lightShader);
		rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rgbPaint.setShader(rgbShader);
		whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		whitePaint.setShader(whiteAlphaShader);
		
		// Label size comes from modeTxtSize, already in px.
		txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		txtPaint.setTextSize(modeTxtSize);
		// Text baseline y, modeMarginTop below the label row's top.
		actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
		// initTxtRect measures with txtPaint, so it must run after txtPaint is created here.
		initTxtRect();
		// The indicator dot's centre y: below the baseline by the text size, the dot margin and
		// its radius.
		actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;
		
		//AbsoluteLayout 跟踪点设置
		cpvLayoutParem = new  AbsoluteLayout.LayoutParams(ringSize + shadowSize * 2
				, ringSize + shadowSize * 2,(int) rectFSelectColorArea.left - shadowSize
				, (int) rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top);
		// Places the indicator box with its centre on the control region's centre; y is shifted by
		// rectTouchCtrl.top because ctrlAreaLayout begins there.
		circleProgressView.setLayoutParams(cpvLayoutParem);
		// In pick-colour-only use, the control region is stretched to the bottom after the
		// indicator is placed, so taps on the button and label rows fall into it, except the left
		// button, which touchDownArea tests first.
		if (isPickColorOnly) {
			rectTouchCtrl.bottom = rectTab.bottom;
		}
	}
	
	/**
	 * Centres each label horizontally in its action rectangle; an empty label counts as 0 px wide.
	 * Before the first measure txtPaint is not yet created, so this returns early and
	 * initStaticData repeats it later.
	 */
	private void initTxtRect() {
		if (width == 0 || height == 0) {
			return;
		}
		int action1TxtWidth = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int) txtPaint.measureText(modeActionTxt1);
		int action2TxtWidth = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int) txtPaint.measureText(modeActionTxt2);
		int action3TxtWidth = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int) txtPaint.measureText(modeActionTxt3);
		action1TxtStartX = rectModeAction1.centerX() - action1TxtWidth / 2;
		action2TxtStartX = rectModeAction2.centerX() - action2TxtWidth / 2;
		action3TxtStartX = rectModeAction3.centerX() - action3TxtWidth / 2;
	}

	/**
	 * Fills 361 colours from hue 360 down to 0 at full saturation and value; both ends are red, so
	 * the sweep closes without a seam. Index k holds hue 360 - k.
	 */
	private int[] buildHueColorArray() {
		int[] hue = new int[361];

	    // count walks forward while i walks back from 360, reversing the hue order.
	    int count = 0;
	    for (int i = hue.length -1 ; i >= 0; i--, count++) {
	        hue[count] = Color.HSVToColor(new float[] { i, 1f, 1f });
	    }
	    return hue;
	}
	
	/**
	 * Builds a symmetric sweep around the bottom centre of the control region: saturation ramps
	 * from 0 up to the colour's own over the first angle degrees, the middle is the full colour,
	 * and the last angle degrees mirror the ramp. With angle 15, entries 0..15 ramp, 16..345 are
	 * full, and entry 346 copies entry 14 down to entry 360 copying entry 0.
	 */
	private Shader buildTaperColorShader(int angle, int color) {
		int[] hue = new int[361];
		float[] hsv = new float[3];
		// The colour is split into HSV so only saturation varies along the ramp; hue and value
		// stay fixed.
		Color.colorToHSV(color, hsv);
		// Rebuilding from HSV gives an opaque version of the colour for the middle stretch.
		int adColor = Color.HSVToColor(hsv);
	    int i;
	    //计算色值 范围0-angle
	    for (i = 0; i < angle + 1; i++) {
	    	// Saturation rises linearly: at i = angle it reaches the colour's full saturation.
	    	float sat = hsv[1] * i / angle;
	    	hue[i] = Color.HSVToColor(new float[] { hsv[0], sat, hsv[2] });
		}
	    
	    //计算中间值
	    for (i = angle + 1; i < 361 - angle; i++) {
	        // Everything between the two ramps is the plain colour.
	        hue[i] = adColor;
		}
	    
	    //对称填充剩余部分
	    for (i = 361 - angle; i < 361; i++) {
	        // Mirroring index i from 360 - i makes the pale edge at 0 degrees symmetric on both
	        // sides of the sweep start.
	        hue[i] = hue[360 - i];
		}
	    
	    // Centred on the bottom middle of the control region, matching the pivot drawBackgroud
	    // rotates around.
	    return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom, hue, null);
	}
	
	/**
	 * The panel is painted first so the indicator and slider children draw on top of it.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Draws background, buttons, labels and the picker thumb, in that order.
		drawPanelView(canvas);
		super.dispatchDraw(canvas);
	}
	
	/**
	 * Lets callers on any thread request a refresh; the work runs later on the view's UI thread.
	 */
	public void postRefreshView() {
		circleProgressView.post(postRefreshRunnable);
	}
	/**
	 * Repositions the indicator for the current mode and value, then, when per-mode brightness is
	 * in use, reapplies that value to reset the ring angle. It does nothing until lightShader
	 * exists, i.e. before the first measure.
	 */
	public void refreshView() {
		if (lightShader != null) {
			refreshCenterPoint();
			// Reapplying the stored per-mode brightness sets the ring angle to it, e.g.
			// rgbLightValue 25 of 100 gives 90 degrees.
			if (lightValueChangeListener != null) {
				if (modeStatus ==  MODE_COLORT_SELECT) {
					setColdLightValue(coldLightValue);
				}else if (modeStatus == MODE_RGB_SELECT){
					setRGBLightValue(rgbLightValue);
				}
			}
			invalidate();
		}
	}

	/**
	 * The spec sizes are used whatever the measure mode, and the regions are rebuilt only when the
	 * size changes.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int tempwidth = MeasureSpec.getSize(widthMeasureSpec);
		int tempheight = MeasureSpec.getSize(heightMeasureSpec);
		// A repeated measure with the same size keeps the current rectangles and shaders.
		if (tempwidth != width || tempheight != height) {
			width = tempwidth;
			height = tempheight;
			initStaticData();
		}
	}

	/**
	 * Resets per-gesture state so nothing from the previous gesture leaks into the next one.
	 */
	private void clearTouchTempData() {
		touchDownX = touchDownY = 0;
		moveSpaceX = moveSpaceY = 0;
		isMoveXAction = isMoveYAction = false;
		lastRecordX = lastRecordY = 0;
		isUnusedEvent = false;
		touchArea = 0;
	}

	/**
	 * Gate for long-press handling, both when posting on ACTION_DOWN and when the runnable runs.
	 */
	private boolean respLongTouchEvent() {
		return false;
	}
	
	
	/**
	 * The return value on ACTION_DOWN decides whether this view gets the rest of the gesture: true
	 * only when the down landed in a known region. requestDisallowInterceptTouchEvent keeps a
	 * scrolling parent from taking over a drag that started in a region.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		ViewParent viewParent = getParent();
		boolean isHandledEvent = false;
		// A detached view ignores touches.
		if (viewParent == null) {
			return isHandledEvent;
		}
		// eventY is not final because MOVE clamps it into the control region.
		final float eventX = event.getX();
		float eventY = event.getY();
		final int action = event.getAction();
		printX = eventX;
		printY = eventY;
		printAction = action;
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			// Clears state left by any earlier gesture before recording the new down point as both
			// origin and move reference.
			clearTouchTempData();
			touchDownX = eventX;
			touchDownY = eventY;
			lastRecordX = eventX;
			lastRecordY = eventY;
			// The region is fixed at down time; UP compares it with the region under the finger to
			// decide on a click.
			touchArea = touchDownArea((int) eventX, (int) eventY);
			curTouchState = PREESED;
			// Cancels a pending long press first so a quick second tap cannot fire an earlier one.
			if (respLongTouchEvent()) {
				touchHandle.removeCallbacks(longTouch);
				touchHandle.postDelayed(longTouch, 3 * 200);
			}
			// Downs in the title, the tab strip or gaps are not claimed, so the parent may
			// intercept them.
			if (touchArea != 0) {
				viewParent.requestDisallowInterceptTouchEvent(true);
				isHandledEvent = true;
			}else{
				viewParent.requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			// A cancelled gesture clears the pressed state and any pending long press.
			curTouchState = _NA;
			touchHandle.removeCallbacks(longTouch);
			viewParent.requestDisallowInterceptTouchEvent(true);
			break;
		}
		case MotionEvent.ACTION_UP: {
			// A gesture already consumed by a long press sends neither an end value nor a click.
			if (!isUnusedEvent) {
				// Region under the finger at release, compared with the region at the down.
				final int ta = touchDownArea((int) eventX, (int) eventY);
				// A drag that began in the control region ends by sending the final value with the
				// end flag; a down and up in the same non-zero region counts as a click. Pressing
				// power and releasing over the mode button does neither.
				if ((isMoveXAction || isMoveYAction) && ((touchArea >> 5) & 1) == 1) {
					isHandledEvent = handleOutCtrlAreaUpEvent();
				}else if (ta != 0 && ta == touchArea) {
					// handleClickEvent returns at once if any axis ever passed the move threshold.
					isHandledEvent = handleClickEvent(eventX, eventY);
				}
			}
			// Temp data is cleared only after the click handler has used touchArea and the move
			// flags.
			clearTouchTempData();
			curTouchState = _NA;
			touchHandle.removeCallbacks(longTouch);
			viewParent.requestDisallowInterceptTouchEvent(true);
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			// Moves outside the control region only manage the pressed highlight and return false.
			if (isUnusedEvent) {	//事件已被长按消费，丢弃后续操作
				return isUnusedEvent;
			}else if (((touchArea >> 5) & 1) != 1) {
				//如果触摸的区域不在操作区域，且移动后的位置也不在按钮区域，则需要取消按下状态
				if (curTouchState == PREESED && !moveCanTouchArea((int) eventX, (int) eventY)) {
					// Leaving the enlarged left or mode button cancels the highlight so a release
					// elsewhere shows no press.
					curTouchState = _NA;
					invalidate();
				}
				return isUnusedEvent;
			}
			
			// A drag from the control region is always claimed, even before it passes the
			// threshold.
			isHandledEvent = true;
			// Deltas are from lastRecordX/Y, which only brightness steps move.
			moveSpaceX = eventX - lastRecordX;
			moveSpaceY = eventY - lastRecordY;
			// Each axis flag latches once its delta reaches moveActionTrigSpace and stays set for
			// the rest of the gesture.
			isMoveXAction = isMoveXAction ? isMoveXAction :(Math.abs(moveSpaceX) >= moveActionTrigSpace);
			isMoveYAction = isMoveYAction ? isMoveYAction :(Math.abs(moveSpaceY) >= moveActionTrigSpace);
			//超出操作区域时将Y坐标限制在区域内
			if (!rectTouchCtrl.contains((int)eventX,(int) eventY)) {
				// Only y is clamped; coordToColor caps the distance from the centre, and
				// coordToColdValue ignores x.
				if (eventY < rectTouchCtrl.top) {
					eventY = rectTouchCtrl.top * 1f;
				}else if (eventY > rectTouchCtrl.bottom) {
					eventY = rectTouchCtrl.bottom;
				}
			}
			// A real drag also cancels any pending long press.
			if (isMoveXAction || isMoveYAction) {
				touchHandle.removeCallbacks(longTouch);
				handleMoveEvent(eventX, eventY, false);
			}
			break;
		}
		
		default:
			break;
		}
		// Always redraws so the pressed highlight and thumb follow every event.
		invalidate();
		return isHandledEvent;
	}

	
	/**
	 * True when a point is inside the enlarged left or mode button rectangles.
	 */
	private boolean moveCanTouchArea(int x, int y) {
		return rectPanelLeftTouch.contains(x, y) || rectPanelModeTouch.contains(x, y);
	}

	//长按切换外圈进度显示，并振动提示
	private boolean handleLongTouchEvent(float ax, float ay) {
		// Toggles the indicator ring immediately and passes a 0/30/60/30 ms pattern to
		// VibratorUtil.
		circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
		VibratorUtil.Vibrate(getContext(), new long[]{0,30,60,30}, false);
		return true;
	}
	
	/**
	 * Called from ACTION_UP for any drag that began in the control region; it resends the last
	 * value with the end flag. For RGB this is the colour from the last move, not the release
	 * point. It always returns true.
	 */
	private boolean handleOutCtrlAreaUpEvent() {
		// Nothing is sent with the power off or no panel listener.
		if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON && panelClickListener != null) {
			if (circleProgressView.isStrokeVisible()) {
				lightValueChangeCallBack(true);
			}else if (modeStatus == MODE_COLORT_SELECT) {
				panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
			}else if (modeStatus == MODE_RGB_SELECT){
				panelClickListener.onCtrlRGBColor(this, rgbValue, true);
			}
		}
		return true;
	}

	/**
	 * Chooses the drag handler: brightness when the ring is visible, else by mode; in mode 3
	 * without the ring no value changes. Nothing happens with the power off.
	 */
	private boolean handleMoveEvent(float ax, float ay, boolean isClickEvent) {
		boolean isHandler = true;
		// The move flags are checked again because this method is private and can be reached from
		// other paths.
		if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON) {
			if (circleProgressView.isStrokeVisible()) {
				isHandler = handleLightValueMoveEvent(ax, ay, isClickEvent);
			}else if (modeStatus == MODE_COLORT_SELECT) {
				isHandler = handleColdValueMoveEvent(ax, ay, isClickEvent);
			}else if (modeStatus == MODE_RGB_SELECT){
				isHandler = handleRGBValueMoveEvent(ax, ay, isClickEvent);
			}
		}
		return isHandler;
	}

	/**
	 * Converts the finger's y into a colour-temperature value, moves the indicator there and
	 * reports it; oprType is passed through as the end flag.
	 */
	private boolean handleColdValueMoveEvent(float ax, float ay, boolean oprType) {
		// The new value is stored before the callback so the listener can read it with
		// getColourTempValue.
		colourTempValue = coordToColdValue(ax, ay);
		circleProgressView.setCoordPosition((int) ax, (int) ay, false);
		if (panelClickListener != null) {
			panelClickListener.onChangeCtrlColdValue(this, colourTempValue, oprType);
		}
		return true;
	}
	
	/**
	 * Same flow as the colour-temperature handler, with the position turned into a colour by
	 * coordToColor.
	 */
	private boolean handleRGBValueMoveEvent(float ax, float ay, boolean oprType) {	//颜色触摸事件
		rgbValue = coordToColor(ax, ay);
		circleProgressView.setCoordPosition((int) ax, (int) ay, false);
		if (panelClickListener != null) {
			panelClickListener.onCtrlRGBColor(this, rgbValue, oprType);
		}
		return true;
	}
	
	/**
	 * Turns a drag into a brightness step of fixed size. Each axis contributes plus or minus
	 * moveTrigProgressSpace by its sign, e.g. a 10 px move with a 4 px unit gives 4 * 10 / 10 = 4.
	 * The larger axis wins, and addFactor = 0.02 * 4 / 4 = 0.02 adds round(100 * 0.02) = 2 levels
	 * at a maximum of 100.
	 */
	private boolean handleLightValueMoveEvent(float ax, float ay, boolean oprType) {//档位滑动事件
		float moveX = 0, moveY = 0;
		float absSpaceX = Math.abs(moveSpaceX);
		float absSpaceY = Math.abs(moveSpaceY);
		// An end event always takes a step on both axes, whatever their size.
		if (oprType) {
			moveX = (moveTrigProgressSpace *moveSpaceX)/ absSpaceX;
			moveY = (moveTrigProgressSpace *moveSpaceY)/ absSpaceY;
		}else{
			// During a drag an axis counts only once it has moved at least moveActionTrigSpace
			// since the last applied step.
			if (absSpaceX >= moveActionTrigSpace) {
				moveX = (moveTrigProgressSpace *moveSpaceX)/ absSpaceX;
			}
			if (absSpaceY >= moveActionTrigSpace) {
				moveY = (moveTrigProgressSpace *moveSpaceY)/ absSpaceY;
			}
		}
		// Screen y grows downward, so negating makes an upward drag raise brightness.
		moveY = -moveY;
		// On a tie the y direction is used.
		float count = Math.abs(moveX) > Math.abs(moveY) ? moveX : moveY;	//取变化量较大的方向
		
		//无变化量且不是结束事件时不处理
		if (count == 0 && !oprType) {
			return true;
		}
		// Moving the reference point means the next step needs another full threshold of movement.
		lastRecordX = ax;
		lastRecordY = ay;
		// Normalised back to one step's fraction of the maximum.
		float addFactor = moveTrigProgressScale * count / moveTrigProgressSpace;//偏移量因子
		float angle = circleProgressView.getProgressAngle();
		int oldLightValue = getCurLightValue();
		//刷新位置
		float changeLight= Math.round(maxLightValue * addFactor) + oldLightValue;
		// The result is clamped to 0..maxLightValue before use.
		int colorAlpha = (int) changeLight;
		if (colorAlpha < 0) {
			colorAlpha = 0;
		}
		if (colorAlpha > maxLightValue) {
			colorAlpha = maxLightValue;
		}
		//修改角度并回调
		if (colorAlpha != oldLightValue || oprType) {
			// Reached on a real change, and always for an end event, so listeners get a final
			// callback even at a limit.
			oldLightValue = colorAlpha;
			setCurLightValue(oldLightValue);
			// The factor is rebuilt from the clamped value so the tab highlight and the ring angle
			// match what was stored.
			addFactor = oldLightValue * 1f / maxLightValue;
			setScaleExtraMode(addFactor);
			// A full range maps to a full circle, e.g. 50 of 100 gives 180 degrees.
			angle = (int)(360f * addFactor);
			lightValueChangeCallBack(oprType);
			circleProgressView.setProgressAngle((int) angle, true);
		}
		return true;
	}
	
	/**
	 * With an OnLightValueChangeListener, modes 2 and 1 report their own stored values to it,
	 * while other modes fall back to panelClickListener with the shared value. Without it,
	 * panelClickListener always gets the shared value.
	 */
	private void lightValueChangeCallBack(boolean oprType) {
		if (lightValueChangeListener != null) {
			// The getters apply the minLightValueOffset floor before reporting.
			if (modeStatus == MODE_COLORT_SELECT) {
				lightValueChangeListener.onColdLightValueChange(this, getColdLightValue(), oprType);
			}else if (modeStatus == MODE_RGB_SELECT){
				lightValueChangeListener.onRGBLightValueChange(this, getRGBLightValue(), oprType);
			}else if (panelClickListener != null){
				panelClickListener.onLightValueChange(this, getLightValue(), oprType);
			}
		}else if(panelClickListener != null){
			// Without per-mode brightness the shared value is reported.
			panelClickListener.onLightValueChange(this, getLightValue(), oprType);
		}
	}

	/**
	 * Dispatches a tap by the flag recorded at ACTION_DOWN and always returns true.
	 */
	private boolean handleClickEvent(float eventX, float eventY) {
		// A gesture that moved is not a click.
		if (isMoveXAction || isMoveYAction) {
			return true;
		}
		// A tap needs a panel listener and either power on or a tap on power (8) or the left
		// button (64), so those two still work while off. Control-region taps in mode 3 are
		// dropped.
		if (panelClickListener != null && (powerStatus == POWER_STATUS_ON || ((touchArea >> 3) & 1 ) == 1 
				|| ((touchArea >> 6) & 1 ) == 1) && (!(((touchArea >> 5) & 1 ) == 1 && modeStatus == MODE_CUSTOM_SELECT ))) {
			// Tab taps report the raw flag 1, 2 or 4; getLightValueScale and getColdValueScale
			// turn it into a value. Nothing is sent in RGB mode.
			if ((touchArea & 1) == 1 || ((touchArea >> 1) & 1 ) == 1 || ((touchArea >> 2) & 1 ) == 1) {
				if (!DEBUG && (modeStatus != MODE_RGB_SELECT)) {
					panelClickListener.onClickLightMode(this, touchArea);
				}
			}else if (((touchArea >> 3) & 1 ) == 1) {	//power处理
				// The request flips on and off; a NA status is sent unchanged. The view's own
				// status changes only when the host calls setPowerStatus.
				int notifyPowerStatus = powerStatus;
				if (powerStatus == POWER_STATUS_OFF) {
					notifyPowerStatus = POWER_STATUS_ON;
				}else if (powerStatus == POWER_STATUS_ON) {
					notifyPowerStatus = POWER_STATUS_OFF;
				}
				if (isSupportPowerSet) {
					panelClickListener.onClickPower(this, notifyPowerStatus);
				}
			}else if (((touchArea >> 4) & 1 ) == 1 ) {
				// From RGB the switch asks for the extra mode; from any other mode it asks for
				// RGB.
				int notifyMode = modeStatus == MODE_RGB_SELECT ? supportExtraMode : MODE_RGB_SELECT;
				if (supportExtraMode != MODE_NA_SELECT) {
					panelClickListener.onClickSwitchPanel(this, notifyMode);
				}
				// The style listener is told regardless of extra-mode support, with the mode
				// button's top-left corner in panel coordinates.
				if (switchPanelListener != null) {
					switchPanelListener.OnClickSwitchPanelStyle(rectPanelMode.left, rectPanelMode.top);
				}
			}else if (((touchArea >> 5) & 1 ) == 1 ){	//控制区域点击
				touchCtrlPanelUp(eventX, eventY);
			}else if (((touchArea >> 6) & 1 ) == 1 ){	//左侧操作按钮
				// The left button needs a drawable and, if it is only enabled while powered, the
				// power on.
				if (isPowerLeftValid() && (!isLeftNotAlwaysEnable || powerStatus == POWER_STATUS_ON)) {
					panelClickListener.onClickPowerLeft(this);
				}
			}
				
		}
		return true;
	}
	//控制区域up事件
	private boolean touchCtrlPanelUp(float ax, float ay) {
		// A tap in the control region sets the value at the tap point with the end flag;
		// panelClickListener is non-null here because handleClickEvent checks it first.
		if (powerStatus == POWER_STATUS_ON) {
			if (modeStatus == MODE_COLORT_SELECT) {
				handleColdValueMoveEvent(ax, ay, true);
			}else if (modeStatus == MODE_RGB_SELECT){
				// The RGB branch repeats handleRGBValueMoveEvent inline with the end flag set.
				rgbValue = coordToColor(ax, ay);
				circleProgressView.setCoordPosition((int) ax, (int) ay, false);
				panelClickListener.onCtrlRGBColor(this, rgbValue, true);
			}else if (modeStatus == MODE_CUSTOM_SELECT) {
				handleColdValueMoveEvent(ax, ay, true);
			}else{
				Log.e(TAG, "error panel, modeStatus is " + modeStatus);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Maps a point to a colour: its angle around the control centre gives the hue and its
	 * distance, capped at whiteAreaRadius, gives the saturation, with value fixed at 1. Straight
	 * above the centre gives hue 0 (red); straight right gives hue 270; half the radius out gives
	 * saturation 0.5.
	 */
	private int coordToColor(float ax, float ay) {
		float dx = ax - rectTouchCtrl.centerX();
		float dy = ay - rectTouchCtrl.centerY();
		// Screen y points down, so atan2 gives angles that grow clockwise on screen.
		double angle = Math.atan2(dy, dx);
		float calAngle = (float) Math.toDegrees(getAngle(angle));
		// The same radius as the white gradient, so full saturation lies where the white overlay
		// has faded out.
		int refeRadius = whiteAreaRadius;
		double ra = Math.sqrt(dx*dx + dy * dy);
		if (ra > refeRadius) {
			ra = refeRadius;
		}
		float shift = 0;
		// Rotates by 270 degrees modulo 360 so that up (90 after getAngle) becomes hue 0, matching
		// the background rotated in drawBackgroud.
		if (calAngle < 90) {	//得到角度,需要旋转所有角度+270度
			shift = calAngle + 270;
		}else{
			shift = calAngle - 90;
		}
		float[] hsv = null;
		// The centre itself gives saturation 0, i.e. white, whatever the angle.
		hsv = new float[]{shift,(float) (ra / refeRadius),1f};
		int color = Color.HSVToColor(hsv);
		return color;
	}
	
	/**
	 * Maps y linearly from the control region's top (0) to its bottom (maxColourTempValue); e.g.
	 * 150 px down in a 600 px region gives round(100 * 0.25) = 25. A point above the top keeps the
	 * current value.
	 */
	private int coordToColdValue(float ax, float ay) {
		ay = ay - rectTouchCtrl.top;
		int value;
		// Only the top needs a guard here: MOVE clamps y to the bottom, and an up that reaches
		// this path lies inside the region.
		if (ay < 0) {
			value = colourTempValue;
		}else{
			float height = rectTouchCtrl.height();
			// Float division so the scale is fractional before rounding.
			float scale = ay / height;
			value = Math.round(maxColourTempValue * scale);
		}
		return value;
	}
	
	//将atan2弧度转换为0-2π范围并反向
	private double getAngle(double angle){
		// Maps atan2's -π..π onto 0..2π, then subtracts from 2π so angles grow counter-clockwise
		// on screen, e.g. -π/2 (straight up) becomes 3π/2 and then π/2.
		angle = angle <0 ? (float) (angle + 2 * Math.PI):angle;
		return  2 * Math.PI - angle;
	}
	
	/**
	 * Returns the bit flag of the first region containing the point, 0 if none.
	 */
	private int touchDownArea(int eventX, int eventY) {
		int touchAction = 0;
		// The left button is tested before the control region, so it still wins when
		// pick-colour-only mode stretches the control region over it.
		if (rectPanelLeftTouch.contains(eventX, eventY)) {	//左侧按钮
			touchAction = 64;
		}else if (rectTouchCtrl.contains(eventX, eventY)) {//主要操作区域
			touchAction = 32;
		}else if (rectPanelPower.contains(eventX, eventY)) {	//power按钮
			touchAction = 8;
		}else if (rectPanelModeTouch.contains(eventX, eventY)) {	//模式切换按钮
			touchAction = 16;
		}else if (rectModeAction1.contains(eventX, eventY)) {
			touchAction = 1;
		}else if (rectModeAction2.contains(eventX, eventY)) {
			touchAction = 2;
		}else if (rectModeAction3.contains(eventX, eventY)) {
			touchAction = 4;
		}else if (rectTitle.contains(eventX, eventY)) {
			// Title and tab-strip hits give 0, the same as a miss, so they are never tappable.
			touchAction = 0;
		}else if (rectTab.contains(eventX, eventY)) {
			touchAction = 0;
		}
		return touchAction;
	}
	private float printX;
	private float printY;
	private int printAction;
	
	/**
	 * Order matters: the background is drawn first, and the thumb last so it sits above the
	 * labels.
	 */
	private void drawPanelView(Canvas canvas) {
		drawBackgroud(canvas, modeStatus);
		drawAreaPanel(canvas, powerStatus, modeStatus);	//绘制底部按钮和左右两侧按钮
		drawAreaTab(canvas, modeStatus);	//绘制底部提示文字
		drawCurrentColor(canvas);
	}
	
	/**
	 * Places the picker thumb so its tip lands on (ax, ay), with y pulled at least thumbOffset
	 * inside the control region. With density 2, an anchor of (500, 400) gives a thumb rectangle
	 * whose left is 500 - 60 = 440 and top is 400 - 186 = 214.
	 */
	private void moveToCenterPoint(int ax, int ay) {
		// Clamping keeps the thumb from being drawn over the title or the button row.
		if (ay < rectTouchCtrl.top + thumbOffset) {
			ay = rectTouchCtrl.top + thumbOffset;
		}else if (ay > rectTouchCtrl.bottom - thumbOffset) {
			ay = rectTouchCtrl.bottom - thumbOffset;
		}
		// The clamped anchor is kept as the pivot for the 180 degree flip in drawCurrentColor.
		lastPointX = ax;
		lastPointY = ay;
		// Subtracting the tip offset turns the anchor into the rectangle's top-left corner.
		int top = ay - colorPointY;
		int left = ax - colorPointX;
		colorPointRect.offsetTo(left, top);
	}
	
	/**
	 * Pivot for rotating the picker thumb, set by moveToCenterPoint.
	 */
	private float lastPointX;
	private float lastPointY;
	/**
	 * Fills the five layout regions with translucent random colours so their bounds can be seen.
	 */
	private void drawArea(Canvas canvas) {
		if (areaPaint == null) {
			areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		}
		// A colour is chosen on first use and then reused, keeping each region's colour fixed
		// across frames.
		areaPaint.setColor(cachedColor1 != 0 ? cachedColor1 : (cachedColor1 = getColor()));
		canvas.drawRect(rectTitle, areaPaint);
		areaPaint.setColor(cachedColor2 != 0 ? cachedColor2 : (cachedColor2 = getColor()));
		canvas.drawRect(rectTouchCtrl, areaPaint);
		areaPaint.setColor(cachedColor3 != 0 ? cachedColor3 : (cachedColor3 = getColor()));
		canvas.drawRect(rectTouchPanel, areaPaint);
		areaPaint.setColor(cachedColor4 != 0 ? cachedColor4 : (cachedColor4 = getColor()));
		canvas.drawRect(rectTouchTab, areaPaint);
		areaPaint.setColor(cachedColor5 != 0 ? cachedColor5 : (cachedColor5 = getColor()));
		canvas.drawRect(rectTab, areaPaint);
	}
	
	/**
	 * The picker thumb shows only in RGB mode with the power on and the ring hidden; it carries a
	 * dot of the current colour.
	 */
	private void drawCurrentColor(Canvas canvas) {
		// A thumb released by releaseResource is null, which also disables this drawing.
		if (colorPointThumb == null 
				|| powerStatus != POWER_STATUS_ON 
				|| circleProgressView.isStrokeVisible() 
				|| modeStatus != MODE_RGB_SELECT) {
			return;
		}
		colorPointThumb.setBounds(colorPointRect);
		canvas.save();
		// Flipped around the touch point when the thumb would rise above topPadding.
		if (colorPointRect.top < topPadding) {
			canvas.rotate(180, lastPointX, lastPointY);
		}
		colorPointThumb.draw(canvas);
		centerPaint.setStyle(Paint.Style.FILL);
		centerPaint.setColor(rgbValue);
		// The colour dot sits at (displayPointX, displayPointY) inside the thumb, so it turns
		// along with the thumb when flipped.
		canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, centerPaint);
		canvas.restore();
	}
	
	/**
	 * Draws the power, left and mode-switch buttons; it returns without drawing any of them once
	 * powerBmp is null.
	 */
	private void drawAreaPanel(Canvas canvas, int powerStatus, int curStatus) {
		if (powerBmp == null) {
			return;
		}
		// alpha drops to selectedAlpha only when power setting is supported and power is off; the
		// left and mode icons reuse it so they dim with the power icon.
		int alpha = 255;
		if (isSupportPowerSet) {
			if (powerStatus == POWER_STATUS_OFF) {
				alpha = selectedAlpha;
				powerBmp.setAlpha(alpha);
			}else if (powerStatus == POWER_STATUS_ON) {
				powerBmp.setAlpha(255);
			}
			powerBmp.setBounds(rectPanelPower);
			powerBmp.draw(canvas);
		}
		// The left button exists only when a drawable has been supplied.
		if (isPowerLeftValid()) {
			if (curTouchState == PREESED && ((touchArea >> 6) & 1) == 1) {
				canvas.drawCircle(rectPanelLeftTouch.centerX(), rectPanelLeftTouch.centerY(), rectPanelLeftTouch.width() / 2, statusPaint);
			}
			// A selected left icon is dimmed; otherwise it follows the power dimming only when
			// enabled just while on. In other cases it keeps whatever alpha it was last given.
			if (isLeftSelected) {
				modeLeftBmp.setAlpha(selectedAlpha);
			}else if (isLeftNotAlwaysEnable) {
				modeLeftBmp.setAlpha(alpha);
			}
			modeLeftBmp.setBounds(rectPanelLeft);
			modeLeftBmp.draw(canvas);
		}
		// The switch icon shows the mode the button leads to: an override icon if set, else the
		// extra mode's icon in RGB and the RGB icon elsewhere.
		if (supportExtraMode != MODE_NA_SELECT) {	//是否支持扩展按钮
			Drawable nextModeBmp = null;
			// An override icon is shown in every mode.
			if (modeRightBmp != null) {
				nextModeBmp = modeRightBmp;
			}else if (curStatus == MODE_RGB_SELECT) {
				if (supportExtraMode == MODE_COLORT_SELECT) {
					nextModeBmp = modeColortBmp;
				}else if (supportExtraMode == MODE_COLD_LIGHT_SELECT) {
					// Because MODE_COLD_LIGHT_SELECT and MODE_CUSTOM_SELECT are both 3, an extra
					// mode of 3 shows modeLightBmp.
					nextModeBmp = modeLightBmp;
				}
			}else{
				// From mode 2 or 3 the button leads back to RGB.
				nextModeBmp = modeRGBBmp;
			}
			if (nextModeBmp != null) {
				if (curTouchState == PREESED && ((touchArea >> 4) & 1) == 1) {
					canvas.drawCircle(rectPanelModeTouch.centerX(), rectPanelModeTouch.centerY(), rectPanelModeTouch.width() / 2, statusPaint);
				}
				// Alpha is set before drawing because a drawable keeps its last alpha.
				nextModeBmp.setAlpha(alpha);
				nextModeBmp.setBounds(rectPanelMode);
				nextModeBmp.draw(canvas);
			}
				
		}
	}
	
	/**
	 * Labels and their dots show only with the power on in mode 2 or 3; each label is drawn only
	 * if non-empty.
	 */
	private void drawAreaTab(Canvas canvas, int curStatus) {
		if (powerStatus != POWER_STATUS_ON || curStatus == MODE_RGB_SELECT 
				|| curStatus == MODE_NA_SELECT) {
			return;
		}
			
		txtPaint.setColor(0xffffffff);
		txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		if (!TextUtils.isEmpty(modeActionTxt1)) {
			// The bit for each label picks full alpha or the dimmed selectedAlpha, applied to both
			// text and dot.
			if (((colourTempValueSelected >> 0) & 1) == 1) {
				txtPaint.setAlpha(255);
			}else{
				txtPaint.setAlpha(selectedAlpha);
			}
			canvas.drawText(modeActionTxt1, action1TxtStartX, actionDrawTxtStartY, txtPaint);
			canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}
		if (!TextUtils.isEmpty(modeActionTxt2)) {
			if (((colourTempValueSelected >> 1) & 1) == 1) {
				txtPaint.setAlpha(255);
			}else{
				txtPaint.setAlpha(selectedAlpha);
			}
			canvas.drawText(modeActionTxt2, action2TxtStartX, actionDrawTxtStartY, txtPaint);
			canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}
		if (!TextUtils.isEmpty(modeActionTxt3)) {
			if (((colourTempValueSelected >> 2) & 1) == 1) {
				txtPaint.setAlpha(255);
			}else{
				txtPaint.setAlpha(selectedAlpha);
			}
			canvas.drawText(modeActionTxt3, action3TxtStartX, actionDrawTxtStartY, txtPaint);
			canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
		}
	}
	
	/**
	 * The left button is enabled purely by having a drawable.
	 */
	private boolean isPowerLeftValid() {
		return modeLeftBmp != null;
	}
	
	/**
	 * Paints the whole view with the mode's background; the shaders are positioned in view
	 * coordinates, so no clipping is needed.
	 */
	private void drawBackgroud(Canvas canvas, int curStatus) {
		if (curStatus == MODE_RGB_SELECT) {
			canvas.save();
			// Rotating by -90 degrees about the control centre moves the sweep's start from 3
			// o'clock to 12 o'clock, so red sits straight up, matching coordToColor.
			canvas.rotate(270 - 360, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
			// The shader is reset each frame because mode 3 clears or replaces it on the same
			// paint.
			rgbPaint.setShader(rgbShader);
			canvas.drawPaint(rgbPaint);
			canvas.restore();
			// The white radial gradient is drawn unrotated on top to fade the centre to white.
			canvas.drawPaint(whitePaint);
		}else if (curStatus == MODE_CUSTOM_SELECT) {
			canvas.save();
			// Here the pivot is the bottom centre, so the taper's pale wedge points straight up
			// from the middle of the button row's top edge.
			canvas.rotate(270 - 360, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
			if (powerStatus == POWER_STATUS_OFF) {
				rgbPaint.setColor(coldLightColor);
				rgbPaint.setShader(null);
			}else if (powerStatus == POWER_STATUS_ON) {
				// The shader is rebuilt every frame because its angle follows current brightness.
				rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
			}else{
				rgbPaint.setColor(Color.BLACK);
				rgbPaint.setShader(null);
			}
			canvas.drawPaint(rgbPaint);
			canvas.restore();
		}else if (curStatus == MODE_COLORT_SELECT) {
			// Colour-temperature mode is the vertical gradient, washed white at the centre by the
			// same radial overlay.
			canvas.drawPaint(lightPaint);
			canvas.drawPaint(whitePaint);
		}else{
			Log.e(TAG, "drawBackgroud(), error curStatus =" + curStatus);
		}
	}
	
	/**
	 * Converts brightness into a wedge half-angle between minTaperAngle and maxTaperAngle,
	 * truncating to whole degrees.
	 */
	private int getLightAngle() {
		int value = getCurLightValue();
		float valueFactor = value * 1.0f / maxLightValue;
		int gapAngle = maxTaperAngle - minTaperAngle;
		return (int) (gapAngle * valueFactor + minTaperAngle);
	}
	//有亮度回调时，CT模式和RGB模式使用各自的档位值
	private int getCurLightValue() {
		// Other modes, or no per-mode listener, use the shared lightValue.
		int v = lightValue;
		if (lightValueChangeListener != null) {
			if (modeStatus == MODE_COLORT_SELECT) {
				v = coldLightValue;
			}else if (modeStatus == MODE_RGB_SELECT) {
				v = rgbLightValue;
			}
		}
		return v;
	}
	
	/**
	 * Writes the same field getCurLightValue reads, so a step applied in one mode never changes
	 * another mode's brightness.
	 */
	private void setCurLightValue(int value) {
		if (lightValueChangeListener != null) {
			if (modeStatus == MODE_COLORT_SELECT) {
				coldLightValue = value;
			}else if (modeStatus == MODE_RGB_SELECT) {
				rgbLightValue = value;
			}else{
				lightValue = value;
			}
		}else{
			lightValue = value;
		}
	}
	
	/**
	 * Random hue and saturation at full value; the mask forces alpha to 0x50 so region fills stay
	 * translucent.
	 */
	private int getColor() {
		if (random == null) {
			random = new Random();
		}
		int hue = random.nextInt(360);
		float[] hsv = new float[] { hue, random.nextFloat(), 1};
		// The & keeps only the low alpha bits, 0x50 of 0xff.
		return Color.HSVToColor(hsv) & 0x50ffffff;
	}
	
	/**
	 * In mode 3 only, marks the tab that matches a brightness fraction exactly: 0.2 gives bit 1,
	 * 0.5 bit 2, 1.0 bit 4. Any other value clears the highlight.
	 */
	private void setScaleExtraMode(float factor) {
		if (modeStatus == MODE_COLD_LIGHT_SELECT) {
			// Exact float equality works because both sides come from the same float division,
			// e.g. 20 * 1f / 100 gives the same float as the literal 0.2f.
			if (factor == LIGHT_SCALE_LIT) {
				colourTempValueSelected = 1;
			}else if (factor == LIGHT_SCALE_MOD) {
				colourTempValueSelected = 2;
			}else if (factor == LIGHT_SCALE_BIG) {
				colourTempValueSelected = 4;
			}else{
				colourTempValueSelected = 0;
			}
		}
	}
	
	/**
	 * Inverse of the touch mapping: places the indicator at the point that would produce the
	 * stored value. In mode 3 it goes to the control centre.
	 */
	private void refreshCenterPoint(){
		if (modeStatus == MODE_COLORT_SELECT) {
			float factor = colourTempValue * 1f / maxColourTempValue;
			float height = rectTouchCtrl.height();
			float eventX = rectTouchCtrl.centerX() * 1f;
			// y grows with the value from the control region's top, e.g. 25 of 100 in a 600 px
			// region is 150 px down.
			float eventY = height * factor ;
			// rectTitle.bottom equals rectTouchCtrl.top, so this converts back to view
			// coordinates.
			circleProgressView.setCoordPosition((int) eventX, (int) eventY + rectTitle.bottom, false);
		}else if (modeStatus ==  MODE_RGB_SELECT) {
			float[] tempRgbColor = new float[]{0,0,0};
			Color.colorToHSV(rgbValue, tempRgbColor);
			float ra = tempRgbColor[1] * whiteAreaRadius;
			// Inverts coordToColor's rotation: hue 0 gives 270 degrees, which is straight up on
			// screen since sin(270°) = -1.
			float shift = 270 - tempRgbColor[0];
			if (shift < 0) { //得到角度,需要旋转所有角度+270度
				shift += 360;
			}
			double radiansAngle = Math.toRadians(shift);
			// Saturation times whiteAreaRadius gives the distance from the centre; white
			// (saturation 0) sits exactly on the centre.
			float cx = (float) Math.cos(radiansAngle) * ra + rectTouchCtrl.centerX();
			float cy = (float) Math.sin(radiansAngle) * ra + rectTouchCtrl.centerY();
			circleProgressView.setCoordPosition((int)cx, (int)cy, (false));
		}else if (modeStatus == MODE_CUSTOM_SELECT) {	//自定义选择，默认会出现进度块
			circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
		}
		// In mode 3 the ring never auto-hides and is shown right away.
		circleProgressView.setAutoDismiss(modeStatus != MODE_CUSTOM_SELECT);
		if (modeStatus ==  MODE_CUSTOM_SELECT) {
			circleProgressView.setProgressStrokeVisible(true);
		}
	}
	
	public OnLightValueChangeListener getLightValueChangeListener() {
		return lightValueChangeListener;
	}
	
	/**
	 * Setting this listener switches brightness storage to separate RGB and colour-temperature
	 * values.
	 */
	public void setOnLightValueChangeListener(OnLightValueChangeListener lightValueChangeListener) {
		this.lightValueChangeListener = lightValueChangeListener;
	}
	public void setSwitchPanelListener(OnClickSwitchPanelStyleListener listener) {
		this.switchPanelListener = listener;
	}
	
	public LightPanelClickListener getPanelClickListener() {
		return panelClickListener;
	}
	
	public void setPanelClickListener(LightPanelClickListener panelClickListener) {
		this.panelClickListener = panelClickListener;
	}
	
	public int getColourTempValueSelected() {
		return colourTempValueSelected;
	}
	/**
	 * Replaces the whole highlight mask; pass 1, 2 or 4 (or a mix) to light the first, second or
	 * third label.
	 */
	public void setColourTempValueSelected(int colourTempValueSelected) {
		this.colourTempValueSelected = colourTempValueSelected;
		invalidate();
	}
	
	public int getColourTempValue() {
		return colourTempValue;
	}
	
	/**
	 * Only stores and redraws; the indicator moves to the new value on the next refreshView.
	 */
	public void setColourTempValue(int colourTempValue) {
		this.colourTempValue = colourTempValue;
		invalidate();
	}
	
	/**
	 * The floor only changes what getters report and what setters store; it does not adjust stored
	 * values.
	 */
	public void setMinLightValueOffset(int offset) {
		minLightValueOffset = offset;
	}

	/**
	 * A stored value below the floor reads as the floor, e.g. with offset 5 a stored 0 reads as 5.
	 */
	public int getLightValue() {
		return lightValue < minLightValueOffset ? minLightValueOffset : lightValue;
	}
	public int getRGBLightValue() {
		return rgbLightValue < minLightValueOffset ? minLightValueOffset : rgbLightValue;
		
	}
	public int getColdLightValue() {
		return coldLightValue < minLightValueOffset ? minLightValueOffset : coldLightValue;
	}
	
	/**
	 * Values outside 0..maxLightValue are ignored entirely; otherwise the tab highlight, stored
	 * value, slider and ring angle are all updated.
	 */
	public void setLightValue(int lightValue) {
		float factor = lightValue * 1f / maxLightValue;
		if (factor >= 0 && factor <= 1) {
			setScaleExtraMode(factor);
			// Values below the floor are stored as 0, which the getter then reports as the floor.
			this.lightValue = lightValue < minLightValueOffset ? 0 :lightValue;
			// The slider gets the raw value and ignores it while being touched or below its own
			// minimum of 1.
			innerVerticalProgress.setProgress(lightValue);
			circleProgressView.setProgressAngle((int) (360 * factor), false);
		}
	}
	/**
	 * The same range check and floor as setLightValue, without the slider and tab updates.
	 */
	public void setRGBLightValue(int lightValue) {
		float factor = lightValue * 1f / maxLightValue;
		if (factor >= 0 && factor <= 1) {
			this.rgbLightValue = lightValue < minLightValueOffset ? 0 :lightValue;
			circleProgressView.setProgressAngle((int) (360 * factor), false);
		}
	}
	public void setColdLightValue(int lightValue) {
		float factor = lightValue * 1f / maxLightValue;
		if (factor >= 0 && factor <= 1) {
			this.coldLightValue = lightValue < minLightValueOffset ? 0 :lightValue;
			circleProgressView.setProgressAngle((int) (360 * factor), false);
		}
	}
	//获取档位值，对应按钮点击
	public int getLightValueScale(int hintBtnTouchValue) {
		// Flag 1 selects the small fraction only when exact; other values are tested by bit, so 3
		// selects the medium one. With no match, -1 is returned scaled, e.g. -100.
		float value = -1;
		if (hintBtnTouchValue == 1) {
			value = LIGHT_SCALE_LIT;
		}else if (((hintBtnTouchValue >> 1) & 1 ) == 1) {
			value = LIGHT_SCALE_MOD;
		}else if (((hintBtnTouchValue >> 2) & 1 ) == 1) {
			value = LIGHT_SCALE_BIG;
		}
		// Truncates toward zero, e.g. 0.2 * 100 gives 20.
		return (int) (maxLightValue * value);
	}
	//将冷光值 0/50/100 转换为按键对应的模式值 1/2/4，其他返回0
	public int getColdValuesToMode(int coldlightValue) {
		if (coldlightValue == 0) {
			return 1;
		}else if (coldlightValue == 50) {
			return 2;
		}else if (coldlightValue == 100) {
			return 4;
		}
		return 0;
	}
	//获取彩光值
	public int getColdValueScale(int hintBtnTouchValue) {
		// Maps tab flags to 0, half or the full colour temperature, e.g. flag 2 with maximum 100
		// gives 50; with no match it gives -maxColourTempValue.
		float value = -1;
		if (hintBtnTouchValue == 1) {
			value = 0;
		}else if (((hintBtnTouchValue >> 1) & 1 ) == 1) {
			value = 0.5f;
		}else if (((hintBtnTouchValue >> 2) & 1 ) == 1) {
			value = 1;
		}
		return (int) (maxColourTempValue * value);
	}

	public int getRgbValue() {
		return rgbValue;
	}
	/**
	 * Accepts only opaque colours and replaces black with white, since the picker only produces
	 * colours with HSV value 1; an accepted colour moves the indicator via refreshView.
	 */
	public void setRgbValue(int rgbValue) {
		// A translucent colour is only logged and the current colour is kept.
		if (Color.alpha(rgbValue) < 255) {
			Log.e(TAG, "error alpha value!");
		}else{
			if (rgbValue == Color.BLACK) {
				Log.e(TAG, "not support black color!");
				rgbValue = Color.WHITE;
			}
			this.rgbValue = rgbValue;
			refreshView();
		}
	}

	public int getPowerStatus() {
		return powerStatus;
	}
	public boolean getOnoffStatus() {
		return powerStatus == POWER_STATUS_ON;
	}
	/**
	 * Acts only on a real change. Turning on from off or NA shows the ring and the slider; turning
	 * off hides the slider; changing to NA leaves the slider as it is.
	 */
	public void setPowerStatus(int powerStatus) {
		if (this.powerStatus != powerStatus) {
			// Showing the slider also restarts its auto-hide timer.
			if (this.powerStatus != POWER_STATUS_ON && powerStatus == POWER_STATUS_ON) {	//如果之前不是开，那么切换为开启，则需要展示圆圈
				circleProgressView.setProgressStrokeVisible(true);
				innerVerticalProgress.setProgressVisible(true);
			}else if(powerStatus == POWER_STATUS_OFF){
				innerVerticalProgress.setProgressVisible(false);
			}
			this.powerStatus = powerStatus;
			refreshView();
		}
	}
	/**
	 * A boolean can only select on or off, never NA.
	 */
	public void setPowerStatus(boolean isOn) {
		setPowerStatus(isOn ? POWER_STATUS_ON :POWER_STATUS_OFF );
	}

	public int getModeStatus() {
		return modeStatus;
	}
	/**
	 * Only redraws; the indicator and ring keep their old positions until refreshView runs.
	 */
	public void setModeStatus(int modeStatus) {
		if (this.modeStatus != modeStatus) {
			this.modeStatus = modeStatus;
			invalidate();
		}
	}

	public int getMaxColourTempValue() {
		return maxColourTempValue;
	}
	/**
	 * Existing positions and values are not rescaled to the new maximum.
	 */
	public void setMaxColourTempValue(int maxColourTempValue) {
		this.maxColourTempValue = maxColourTempValue;
	}
	public int getMaxLightValue() {
		return maxLightValue;
	}
	/**
	 * Already stored brightness values and the ring angle are not rescaled.
	 */
	public void setMaxLightValue(int maxLightValue) {
		this.maxLightValue = maxLightValue;
	}
	/**
	 * Label widths are re-measured right away if the view has a size, otherwise when
	 * initStaticData runs.
	 */
	public void setQuickCtrlDesc(String desc1, String desc2, String desc3) {
		modeActionTxt1 = desc1;
		modeActionTxt2 = desc2;
		modeActionTxt3 = desc3;
		initTxtRect();
		invalidate();
	}

	public void setPickColorOnly(boolean isPickColorOnly) {
	}

	/**
	 * In view pixels; compared with the thumb rectangle's top in drawCurrentColor.
	 */
	public void setPickerTopPadding(int padding) {
		topPadding = padding;
	}

    public void setFullScreenEnable(boolean isfull) {
        this.isFullScreen = isfull;
    }

	/**
	 * Recycles the bitmaps behind the built-in icons and nulls each field; afterwards
	 * drawAreaPanel and drawCurrentColor return early, and the left button stops responding
	 * because isPowerLeftValid becomes false.
	 */
	private void releaseResource() {
		releaseDrawable(powerBmp);
		powerBmp = null;
		releaseDrawable(modeColortBmp);
		modeColortBmp = null;
		releaseDrawable(modeLeftBmp);
		modeLeftBmp = null;
		releaseDrawable(modeRGBBmp);
		modeRGBBmp = null;
		releaseDrawable(modeLightBmp);
		modeLightBmp = null;
		releaseDrawable(colorPointThumb);
		colorPointThumb = null;
	}

	/**
	 * Only bitmap-backed drawables are recycled; other drawable types are left alone.
	 */
	private void releaseDrawable(Drawable drawable) {
		if (drawable != null && drawable instanceof BitmapDrawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			if (bmp != null) {
				bmp.recycle();
			}
		}
	}

	/**
	 * A non-null drawable enables the left button for drawing and taps; there is no redraw until
	 * the next invalidate.
	 */
	public void setLeftModeDrawable(Drawable drawable) {
		modeLeftBmp = drawable;
	}

	public void setInnerProgressVisible(boolean visible) {
		innerVerticalProgress.setProgressVisible(visible);
	}

	//切换内部进度条的显示状态
	public void setInnerProgressOpposed() {
		// Shows the slider if it is GONE and hides it otherwise.
		setInnerProgressVisible(innerVerticalProgress.getVisibility() == GONE);
	}

	public void setRightModeDrawable(Drawable drawable) {
		modeRightBmp = drawable;
	}

	public Drawable getRightModeDrawable() {
		return modeRightBmp;
	}

	public Drawable getLeftModeDrawable() {
		return modeLeftBmp;
	}

	/**
	 * 回调接口
	 */
	public static interface LightPanelClickListener{
		//点击放下按钮仅返回按钮类型就行了
		void onClickLightMode(LightPanelView view, int actionType);
		
		void onClickPowerLeft(LightPanelView view);
		/**
		 * notifyPowerStatus is the requested new status; the view keeps its own status until the
		 * host calls setPowerStatus.
		 */
		void onClickPower(LightPanelView view, int notifyPowerStatus);
		/**
		 * 切换交互panel回调，切换到另外的模式
		 * @param view
		 * @param notifyPanelStatus
		 */
		void onClickSwitchPanel(LightPanelView view, int notifyPanelStatus);
		/**
		 * 色温调节回调
		 * @param view
		 * @param notifyLightValue
		 * @param isEnd 是否为操作结束时的回调
		 */
		void onChangeCtrlColdValue(LightPanelView view, int notifyLightValue, boolean isEnd);
		/**
		 * 颜色拾取回调
		 * @param view
		 * @param rgbValue
		 */
		void onCtrlRGBColor(LightPanelView view, int rgbValue, boolean isEnd);
		/**
		 * 亮度变更
		 * @param panel
		 * @param newProgress
		 * @param finish
		 */
		void onLightValueChange(LightPanelView panel, int newProgress, boolean finish);
	}

    /**
     * Receives brightness per mode once set; in other modes brightness still goes to
     * LightPanelClickListener.onLightValueChange.
     */
    public static interface OnLightValueChangeListener{
        void onRGBLightValueChange(LightPanelView panel, int rgbLightValue, boolean finish);
        void onColdLightValueChange(LightPanelView panel, int coldLightValue, boolean finish);
    }

	
	//控制区域中的圆形指示器
	private class CircleProgressView extends View {
		/**
		 * The ring indicator child. It draws a centre ring and an optional progress arc around it,
		 * and setCoordPosition moves it by rewriting the outer view's cpvLayoutParem. Sizes here
		 * are dp until init converts them.
		 */
		private int centerShadowSize = 1;
		private int centerRingStrokeSize = 8;
		private float centerRingRadius = 9.5f;
		private int ringRadius = 36;//内部尺寸设置
		private int ringStrokeSize = 8;
		
		private int ringStrokeBackgroudColor = 0x66000000;
		private int shadowColor = 0x33000000;
		private int ringStrokeColor = 0xffffffff;
		private static final int PROGRESS_STROKE_COLOR = 0xffffffff;
		private static final int MAX_RPOGRESS_ANGLE = 360;
		
		/**
		 * hideStroke true hides the progress arc; autoDismiss lets the delayed runnable set it
		 * back to hidden.
		 */
		private boolean hideStroke = true;
		/**
		 * The panel turns this off in mode 3 so the ring stays up there.
		 */
		private boolean autoDismiss = true;
		/****************************/
		private Paint colorAreaPaint;	//底部点区域
		private RectF oval;
		/**
		 * Current arc sweep in degrees, kept within 0..360 by setProgressAngle.
		 */
		private int currentArc;
		/*****************************/
		private Handler postHandler;
		private Path arcPath;
		/**
		 * Posted with an 8000 ms delay by setProgressStrokeVisible; it hides the arc only when
		 * autoDismiss is still true when it runs.
		 */
		private Runnable hideStrokeRun;// 消失runnable
		/*****************************/
		private int delayTimeRun = 8000;

		/**
		 * Centres the indicator box on (x, y), given in panel coordinates, and moves the picker
		 * thumb there too.
		 */
		public void setCoordPosition(int x, int y, boolean isAutoDismiss) {	//设置外部当前位置
			// The thumb uses the same point but clamps it within the control region by itself.
			LightPanelView.this.moveToCenterPoint(x, y);
			cpvLayoutParem.x = x - cpvLayoutParem.width / 2;
			// Subtracting rectTitle.bottom converts to ctrlAreaLayout coordinates, since that
			// layout starts at the title's bottom.
			cpvLayoutParem.y = y - cpvLayoutParem.height / 2 - rectTitle.bottom;
			setLayoutParams(cpvLayoutParem);
			// false only redraws; true would also restart the auto-hide timer.
			setProgressStrokeVisible(isAutoDismiss);
		}
		
		/**
		 * Negative angles become 0 and anything over 360 becomes 360.
		 */
		public void setProgressAngle(int angle, boolean isAutoDismiss) {
			if (angle < 0) {
				angle = 0;
			}
			currentArc = angle > MAX_RPOGRESS_ANGLE ? MAX_RPOGRESS_ANGLE :angle;
			setProgressStrokeVisible(isAutoDismiss);
		}
		
		public CircleProgressView(Context context) {
			super(context);
			init(context);
		}
		
		/**
		 * Software rendering is turned on from API 11 so that setShadowLayer shadows on the
		 * circles and arcs are drawn.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void init(Context context) {
			// Below API 11 the view is already software-drawn.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setLayerType(LAYER_TYPE_SOFTWARE, null);
			}
			colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			colorAreaPaint.setColor(PROGRESS_STROKE_COLOR);
			colorAreaPaint.setDither(true);
			colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
			colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);
			postHandler = new Handler();
			hideStrokeRun = new Runnable() {
				@Override
				public void run() {
					// The ring stays visible if auto-dismiss was switched off while the runnable
					// was pending.
					if(autoDismiss){
						hideStroke = true;
						setProgressStrokeVisible(false);
					}
				}
			};
			arcPath = new Path();
			float density = getResources().getDisplayMetrics().density;
			ringStrokeSize = (int) (ringStrokeSize * density + 0.5f);
			centerShadowSize = (int) (centerShadowSize * density + 0.5f);
			centerRingStrokeSize = (int) (centerRingStrokeSize * density + 0.5f);
			centerRingRadius = centerRingRadius * density;
			ringRadius = (int) (ringRadius * density + 0.5f);
		}
		
		public void initData() {
			// The oval is shrunk by one stroke width so the stroked arc, after drawAngleProgress
			// translates by half a stroke, fits inside ringSize.
			this.oval = new RectF(0, 0, ringSize - ringStrokeSize, ringSize - ringStrokeSize);
		}

		/**
		 * With DEBUG false this returns false whatever hideStroke holds, so callers take their
		 * non-ring branches.
		 */
		public boolean isStrokeVisible() {
			return DEBUG && !hideStroke;
		}
		
		public int getProgressAngle() {
			return currentArc;
		}

		/**
		 * Sets visibility directly; showing also starts the auto-hide timer.
		 */
		public void setProgressVisibleImm(boolean isVisibleImm) {
			hideStroke = !isVisibleImm;
			setProgressStrokeVisible(isVisibleImm);
		}
		
		public void setAutoDismiss(boolean autoDismiss) {
			this.autoDismiss = autoDismiss;
		}
		
		/**
		 * The parameter decides whether to show the arc and restart the auto-hide timer; both
		 * views are redrawn in every case.
		 */
		public void setProgressStrokeVisible(boolean autoDismiss) {
			if (DEBUG && autoDismiss) {	//延迟自动隐藏
				hideStroke = false;
				postHandler.removeCallbacks(hideStrokeRun);
				postHandler.postDelayed(hideStrokeRun, delayTimeRun);
			}
			// The panel is redrawn too because it paints the picker thumb, which moves with this
			// view.
			LightPanelView.this.invalidate();
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// In RGB mode the centre ring is hidden unless the arc shows, because the picker thumb
			// marks the colour there.
			if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT) {	//默认在RGB模式隐藏
				drawCenterRing(canvas);	//绘制中心区域控制
			}
			drawAngleProgress(canvas);
		}

		/**
		 * With the power on: a white stroked ring with a soft shadow, filled with the current
		 * colour in RGB mode and white otherwise. With the power off in mode 3: a plain white dot.
		 * Otherwise nothing is drawn.
		 */
		private void drawCenterRing(Canvas canvas) {
			if (powerStatus == POWER_STATUS_ON) {
				colorAreaPaint.setStyle(Paint.Style.STROKE);
				canvas.save();
				// Translating to the box centre lets the circles be drawn at (0, 0).
				canvas.translate(cpvLayoutParem.width  / 2, cpvLayoutParem.height / 2);
				colorAreaPaint.setColor(ringStrokeColor);
				colorAreaPaint.setShadowLayer(centerShadowSize, 1 , centerShadowSize, shadowColor);
				colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
				canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
				int centerCircleColor =Color.BLACK;
				if (modeStatus ==  MODE_RGB_SELECT) {
					centerCircleColor = rgbValue;
					colorAreaPaint.setShadowLayer(centerShadowSize, - 1 , - 1, shadowColor);
				}else if (modeStatus == MODE_CUSTOM_SELECT) {
					centerCircleColor = Color.WHITE;
					colorAreaPaint.clearShadowLayer();
				}
				// Colour-temperature mode falls through with black, which is replaced here, so its
				// fill is white as well.
				if (centerCircleColor == Color.BLACK) {
					centerCircleColor = Color.WHITE;
				}
				colorAreaPaint.setColor(centerCircleColor);
				colorAreaPaint.setStyle(Paint.Style.FILL);
				// The fill radius reaches past the stroke's inner edge at radius - stroke/2, so no
				// gap shows between ring and fill.
				canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);
				canvas.restore();
			}else if (modeStatus == MODE_CUSTOM_SELECT) {	//支持显示白色圆点
				
				// With the power off in mode 3 a simple filled white dot replaces the ring.
				colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				canvas.save();
				canvas.translate(cpvLayoutParem.width  / 2, cpvLayoutParem.height / 2);
				colorAreaPaint.setColor(Color.WHITE);
				canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
				canvas.restore();
			}
		}

		/**
		 * Draws a dark full-circle track and then a white arc of currentArc degrees, starting at
		 * 12 o'clock and running counter-clockwise; nothing is drawn when hidden or with the power
		 * off.
		 */
		private void drawAngleProgress(Canvas canvas) {
			if (hideStroke || powerStatus != POWER_STATUS_ON) {
				return;
			}
			canvas.save();
			// Offsetting by shadow plus half a stroke makes the stroked oval of size ringSize -
			// stroke fill exactly ringSize + 2 * shadowSize with its shadow.
			canvas.translate(shadowSize + ringStrokeSize / 2, shadowSize + ringStrokeSize / 2);
			colorAreaPaint.setStyle(Paint.Style.STROKE);
			colorAreaPaint.setStrokeWidth(ringStrokeSize);
			colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
			colorAreaPaint.setColor(ringStrokeBackgroudColor);
			arcPath.reset();
			// Start -90 puts 0 degrees at 12 o'clock.
			arcPath.addArc(oval, -90, 360);
			canvas.drawPath(arcPath, colorAreaPaint);
			colorAreaPaint.clearShadowLayer();
			colorAreaPaint.setColor(ringStrokeColor);
			arcPath.reset();
			// A negative sweep draws counter-clockwise, e.g. 90 ends at 9 o'clock.
			arcPath.addArc(oval, -90, -currentArc);
			canvas.drawPath(arcPath, colorAreaPaint);
            colorAreaPaint.setPathEffect(null);
			canvas.restore();
		}
	}
	/**
	 * Receives the mode button's top-left corner in panel coordinates when it is tapped.
	 */
	public static interface OnClickSwitchPanelStyleListener{
		void OnClickSwitchPanelStyle(int left, int top);
	}

	//Progress params and define
	public static class InnerVerticalProgress extends View {
		/**
		 * Vertical slider. mThumbCoorY is the thumb's distance in px up from the track's bottom,
		 * mapped linearly onto mMinProgress..mMaxProgress; drawing rotates the canvas so this
		 * distance grows upward.
		 */
		private OnProgressChangeListener listener;

		/**
		 * Always returns true so the slider keeps the whole gesture once touched.
		 */
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			final int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					mDownY = event.getY();
					mMoveAction = false;
					isTouchOn = true;
					// Enlarging the thumb and cancelling pending shrink and hide runnables keeps
					// the slider large and visible while held.
					animtorThumbSize(true);
					removeCallbacks(canFocusAnim);
					removeCallbacks(autoInvisible);
					invalidate();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					mMoveAction = false;
					isTouchOn = false;
					// Release or cancel always reports the current progress with the finish flag,
					// even if it did not change.
					calculatCoorToProgress(true, true);
					// The thumb shrinks back after 3 s and the auto-hide check runs after 5 s.
					postDelayed(canFocusAnim,mThumbAnimCancelSpace);
					postDelayed(autoInvisible,mAutoInVisibleSpace);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					final float currentY = event.getY();
					// A drag starts only after the touch slop; after that, each move of at least
					// mTrigSpace moves the thumb by half the finger delta, upward raising it, e.g.
					// 20 px up moves it 10 px.
					if (mMoveAction) {
						float subY = currentY - mDownY;
						if (Math.abs(subY) >= mTrigSpace) {
							// Subtracting turns an upward finger move (negative subY) into a
							// higher thumb.
							mThumbCoorY = (int) (mThumbCoorY - mTrigFac * subY);
							if (mThumbCoorY < 0) {
								mThumbCoorY = 0;
							}else if (mThumbCoorY > mRectProgressAra.height()) {
								mThumbCoorY = mRectProgressAra.height();
							}else{
								// mDownY advances only while the thumb stays inside the track; at
								// a limit it keeps the old reference.
								mDownY = currentY;
								invalidate();
							}
							calculatCoorToProgress(false, true);
						}
					}else if (Math.abs(currentY - mDownY) >= mTouchSlop) {
						// Resetting the reference keeps the slop distance from counting as thumb
						// movement.
						mMoveAction = true;
						mDownY = currentY;
					}
					break;

				default:
					break;
			}
			return true;
		}

		/**
		 * Animates the thumb scale from its current value to 1.6 (pressed) or 1.0 over 200 ms;
		 * before API 12 it jumps straight to the target.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        final void animtorThumbSize(boolean isOpen) {
		    // Starting from the current scale lets a cancelled run continue smoothly from where it
		    // stopped.
		    float startScale = mThumScale;
		    float endScale = isOpen ? mMaxThumScale : 1f;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                if (animThumbSize == null) {
                    animThumbSize = new ValueAnimator();
                    animThumbSize.setDuration(200);
                    animThumbSize.setInterpolator(new DecelerateInterpolator());
                    animThumbSize.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mThumScale = (Float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                }else{
                    // One animator is reused; cancelling it first lets the new range take effect.
                    animThumbSize.cancel();
                }
                animThumbSize.setFloatValues(startScale, endScale);
                animThumbSize.start();
            }else{
                // Without ValueAnimator the scale is set at once.
                mThumScale = endScale;
            }
        }

        //设置新的进度; 参数无效则不变更
        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        public void setProgress(int newProgress){
            // Ignored while the finger is on the slider, so outside updates cannot fight a drag,
            // and ignored for out-of-range values.
            if (isTouchOn || newProgress > mMaxProgress || newProgress < mMinProgress) {
                return;
            }
            // Jumps are animated only while the slider is visible.
            boolean canShow = getVisibility() == VISIBLE;
            // Converts progress to a thumb height: (p - min) * trackHeight / (max - min), e.g. 50
            // with range 1..100 and a 300 px track gives 49 * 300 / 99 ≈ 148.5.
            final float curCoorY = getAbsProgress(newProgress) * mRectProgressAra.height() * 1.0f / getTotalSteps();
            //如果变更跨度超过触发距离，且在显示状态，则需要动画变更
            if (Math.abs(curCoorY - mThumbCoorY) > mTrigSpace && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && canShow) {
                // Changes bigger than mTrigSpace animate over 400 ms; smaller ones, or when
                // hidden, jump.
                if (animSetProgress == null) {
                    animSetProgress = new ValueAnimator();
                    animSetProgress.setDuration(400);
                    animSetProgress.setInterpolator(new DecelerateInterpolator());
                    animSetProgress.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            mThumbCoorY = (Float) animation.getAnimatedValue();
                            invalidate();
                        }
                    });
                }else {
                    animSetProgress.cancel();
                }
                animSetProgress.setFloatValues(mThumbCoorY, curCoorY);
                animSetProgress.start();
                // The stored progress changes at once even though the thumb is still animating.
                mProgress = newProgress;
            }else{
                mThumbCoorY = curCoorY;
                mProgress = newProgress;
                invalidate();
            }
        }

		public int getProgress() {
			return mProgress;
		}

        public void setMinProgress(int minProgress) {
            this.mMinProgress = minProgress;
        }

        /**
         * Number of steps across the track, 99 for the default 1..100.
         */
        private int getTotalSteps() {
			return mMaxProgress - mMinProgress;
		}

        /**
         * Adds the minimum back to a step count from the track bottom.
         */
        private int getRelatProgress(int absProgress) {
            return mMinProgress + absProgress;
        }

		public int getAbsProgress(int relProgress) {
			return relProgress - mMinProgress;
		}
		
		/**
		 * Inverse of setProgress's mapping, truncating: 148.5 px on a 300 px track gives (int)(99
		 * * 148.5 / 300) = 49, plus 1 = 50. The listener hears only of changes, or any finish.
		 */
		final void calculatCoorToProgress(boolean isFinish, boolean callBackListener) {
			// Integer truncation means the top value is reached only when the thumb is at the very
			// top.
			int newProgress = (int) (1.0f * getTotalSteps() * mThumbCoorY /  mRectProgressAra.height());
			newProgress = getRelatProgress(newProgress);
			// A finish is always reported so the listener gets a final value even without a
			// change.
			if (newProgress != mProgress || isFinish) {
				mProgress = newProgress;
				if (callBackListener && listener != null) {
					listener.progressChangeListener(mProgress, isFinish);
				}
			}
		}
		
        public void setProgressChangeListener(OnProgressChangeListener listener) {
            this.listener = listener;
        }

        private Paint mBgPaint = new Paint();
        private TextPaint mProTextPaint = new TextPaint();// 进度文本paint
        private Paint mPaint = new Paint();
        /**
         * The progress range defaults to 1..100, so setProgress ignores 0.
         */
        private int mMaxProgress = 100;
        private int mMinProgress = 1;
        private int mProHeight;//进度高度
        private int mProWidth;//进度宽度
        private int mTextBaseling;
        private int mThumbAnimCancelSpace = 3000;
        private int mAutoInVisibleSpace = 5000;
        /**
         * Starting thumb height in px before any progress is set.
         */
        float mThumbCoorY = 50f;
		private boolean mMoveAction;
        /**
         * mTrigSpace is scaled by density in setProgressRect; mTrigFac halves finger movement when
         * moving the thumb.
         */
        private int mTrigSpace = 2;
        private float mTrigFac = 0.5f;
        private float mDownY;
        private int mTouchSlop;
        private boolean isTouchOn;
        /**
         * Scale of the pressed thumb; the thumb's drawn radius is 6 dp times the current scale.
         */
        private final float mMaxThumScale = 1.6f;
        float mThumScale = 1.0f;//滑块缩放

        public InnerVerticalProgress(Context context) {
            super(context);
            init(context);
        }

        public InnerVerticalProgress(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        private ValueAnimator animThumbSize;// 滑块缩放动画
        private ValueAnimator animSetProgress;// 进度条进度动画


        /**
         * Shrinks the thumb back after a release.
         */
        private Runnable canFocusAnim = new Runnable() {// 滑块恢复缩放效果runnable
            @Override
            public void run() {
                animtorThumbSize(false);
            }
        };

        /**
         * Hides the slider only when isSupportAutoInvisible is set, which defaults to false.
         */
        private Runnable autoInvisible = new Runnable() {// 自动隐藏
            @Override
            public void run() {
                if (isSupportAutoInvisible) {
                    setVisibility(GONE);
                }
            }
        };

        boolean isSupportAutoInvisible = false;


        /**
         * Geometry must be set before the background stroke width is applied.
         */
        private void init(Context context) {
            setProgressRect(context);
            ViewConfiguration conf = ViewConfiguration.get(context);
            // The platform's touch slop decides when a press turns into a drag.
            mTouchSlop = conf.getScaledTouchSlop();

            mBgPaint.setAntiAlias(true);
            mBgPaint.setStrokeWidth(mProBgStroke);
        }

        private Rect mRectProText = new Rect();
        private RectF mRectProgressBg = new RectF();

        private Rect mRectProgressAra = new Rect(), mRectThumb = new Rect();
        private int mProBgStroke = 1;

        /**
         * Lays out in dp: a 12 dp text strip at the top, a rounded background from 24 dp to 200
         * dp, and a 1 dp by 150 dp track centred in it, so at density 1 the track starts at 12 +
         * 12 + (176 - 150) / 2 = 37. These values are truncated, not rounded.
         */
        private void setProgressRect(Context context) {
            final float density = context.getResources().getDisplayMetrics().density;
            mProWidth = (int) (26 * density);
            mProHeight = (int) (200 * density);

            int mTxtSize = (int) (12 * density);
            int mTxtMargingBottom = (int) (12 * density);
            int mProgressBgHeight = (int) (176 * density);
            //滑道高度
            int mProgressAraHeight = (int) (150 * density);
            //滑道宽度
            int mProgressAraWidth = (int) (1 * density);
            //滑块半径
            int mThumbRadius = (int) (6 * density);
            //父布局左边距
            int paLeft = (mProWidth / 2) - (mProgressAraWidth / 2);
            //父布局上边距
            int paTop =  mTxtSize + mTxtMargingBottom + (mProgressBgHeight - mProgressAraHeight) / 2;
            // Converted here, so the threshold is in px from now on.
            mTrigSpace = (int) (mTrigSpace * density);

            mRectProText.set(0, 0, mProWidth, mTxtSize);//进度文本区域
            mRectProgressBg.set(0, mTxtSize + mTxtMargingBottom, mProWidth, mProHeight);//进度背景区域
            // The track rectangle holds the thumb's travel: its height is the full range of
            // mThumbCoorY.
            mRectProgressAra.set(paLeft, paTop, paLeft + mProgressAraWidth, paTop + mProgressAraHeight);//进度区域
            mRectThumb.set(0, 0, mThumbRadius, mThumbRadius);//滑块

            mPaint.setAntiAlias(true);
            mPaint.setColor(Color.WHITE);

            mProTextPaint.setAntiAlias(true);
            mProTextPaint.setTextSize(mTxtSize);
            mProTextPaint.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetricsInt metricsInt = mProTextPaint.getFontMetricsInt();
            // Adding the rectangle's top and bottom and subtracting the font ascent and descent,
            // then halving, gives a baseline that centres the text vertically.
            mTextBaseling = (mRectProText.top + mRectProText.bottom - metricsInt.bottom - metricsInt.top) / 2;
        }

        private int mWitdh;
        private int mHeight;

        /**
         * Caches the measured size once; a later resize is not picked up.
         */
        private void initViewSize() {
            if (mWitdh == 0 || mHeight == 0) {
                mWitdh = getMeasuredWidth();
                mHeight = getMeasuredHeight();
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            initViewSize();
            // Centres the 26 dp content in a wider view, such as the doubled width the panel gives
            // it.
            int shift = (mWitdh - mProWidth) / 2;
            if (shift > 0) {
                canvas.save();
                canvas.translate(shift, 0);
            }
            final String percentStr = getPercentProgress();
            drawText(canvas,percentStr);
            drawProgress(canvas);
            if (shift > 0) {
                canvas.restore();
            }
        }

        /**
         * Moves the origin to the track's bottom-right and turns the canvas 180 degrees, so y
         * grows upward; the white fill covers from the bottom up to the thumb, with the thumb
         * circle at its top.
         */
        private void drawProgress(Canvas canvas) {
            final int rectRight = mRectProgressAra.width();
            final int rectTop = (int) mThumbCoorY;
            canvas.save();
            // The origin is at the track's bottom-right corner so the rotated drawing lands back
            // on the track.
            canvas.translate(mRectProgressAra.right, mRectProgressAra.bottom);
            canvas.rotate(180);
            mRectThumb.offsetTo(0, rectTop);
            mPaint.setColor(0x33000000);
            // A translucent dark strip for the whole track first, then the white filled part over
            // it.
            canvas.drawRect(0, 0, rectRight, mRectProgressAra.height(), mPaint);//背景
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, rectRight, rectTop, mPaint);//选中
            // The thumb is centred on the track, with a radius of 6 dp times the current press
            // scale.
            canvas.drawCircle(mRectProgressAra.width() / 2, mRectThumb.top ,mRectThumb.width() * mThumScale , mPaint);
            canvas.restore();
        }

        /**
         * Clipping out the track keeps the rounded background from tinting it; it is filled first
         * and then outlined in a darker tone.
         */
        private void drawBackgroud(Canvas canvas) {
            canvas.save();
            // DIFFERENCE excludes the track rectangle from the drawing area.
            canvas.clipRect(mRectProgressAra, Region.Op.DIFFERENCE);
            mBgPaint.setStyle(Paint.Style.FILL);
            mBgPaint.setColor(0x33000000);
            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
            mBgPaint.setStyle(Paint.Style.STROKE);
            mBgPaint.setColor(0x66000000);
            canvas.drawRoundRect(mRectProgressBg, mProWidth / 2, mProWidth / 2, mBgPaint);
            canvas.restore();
        }

        private void drawText(Canvas canvas, String text) {
            mProTextPaint.setColor(0x88000000);
            canvas.drawText(text, mRectProText.centerX(), mTextBaseling , mProTextPaint);
        }

        /**
         * Shows the raw progress value followed by a percent sign, whatever the range.
         */
        private String getPercentProgress() {
            return String.valueOf(mProgress) + "%";
        }


        //设置是否可见
        public void setProgressVisible(boolean isShow){
            // Showing restarts the auto-hide countdown; hiding leaves any pending countdown in
            // place.
            setVisibility(isShow ? VISIBLE:GONE);
            if(isShow){
                //显示后倒计时切换不可见
                removeCallbacks(autoInvisible);
                postDelayed(autoInvisible, mAutoInVisibleSpace);
            }
        }
        /**
         * Last progress set by setProgress, by dragging or by calculatCoorToProgress.
         */
        private int mProgress;
    }

    /**
     * Called with the new progress and whether the touch has ended.
     */
    public static interface OnProgressChangeListener{
        void progressChangeListener(int newProgress, boolean finish);
    }
}
