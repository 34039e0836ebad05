/*
 * A ViewGroup colour panel for a lamp. It splits its height into a title band, a central control
 * area, a strip for the power, mode-switch and left buttons, a quick-mode text row and a bottom
 * tab band. onMeasure rebuilds every rectangle and shader through initStaticData whenever the size
 * changes. dispatchDraw paints the current mode's gradient and the picker thumb inside the control
 * area, then lets the inner CircleProgressView draw the marker ring and brightness arc on top.
 * onTouchEvent tags the down point with a bit flag, turns drags into colour, colour-temperature or
 * brightness changes and taps into button actions, and reports them through
 * LightPanelClickListener and OnLightValueChangeListener. modeStatus, powerStatus, rgbValue and
 * the light values are shared by the drawing and touch paths.
 */
package com.galmevo.linkage.modules;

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
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * 调色面板
 */
public class ColorSelectPanelView extends ViewGroup {
		private static final String TAG = "LightPanelView";
		private static final boolean DEBUG = false;
		/**
		 * Panel modes 0 to 3. modeStatus holds the active one; supportExtraMode holds the one the
		 * switch button toggles to. MODE_NA_SELECT there turns switching off.
		 */
		public static final int MODE_NA_SELECT = 0;
		public static final int MODE_RGB_SELECT = MODE_NA_SELECT + 1;		// RGB模式
		public static final int MODE_COLORT_SELECT = MODE_RGB_SELECT + 1;	// 色温(暖光)
		public static final int MODE_COLD_LIGHT_SELECT = MODE_COLORT_SELECT + 1;	// 冷光模式
		
		// 电源状态
		public static final int POWER_STATUS_NA = 0; 	// 未获取到设备状态
		/**
		 * Power values 0 to 2. Only POWER_STATUS_ON lets drags and control-area taps change
		 * values; NA is treated as neither on nor off when drawing.
		 */
		public static final int POWER_STATUS_OFF = POWER_STATUS_NA + 1; 	// 电源已关闭
		public static final int POWER_STATUS_ON = POWER_STATUS_OFF + 1; 	// 电源已开启

		// 抬起状态，此状态时移动面板，不响应调色提示圆
		private static int _NA = 0;
		// 按下状态
		private static int PREESED = 1;
		/**
		 * Brightness fractions for the three quick modes. setScaleExtraMode compares against them
		 * with exact float equality, so only values that divide to exactly these floats select a
		 * mode bit.
		 */
		private final float LIGHT_SCALE_LIT = 0.2F;
		private final float LIGHT_SCALE_MOD = 0.5F;
		private final float LIGHT_SCALE_BIG = 1.0F;
		
		
		/**
		 * These dp sizes are turned into pixels once in init as (int)(dp * density + 0.5f), which
		 * rounds to nearest; 90 dp at density 2.75 gives 247.5 + 0.5 = 248 px.
		 */
		private int modeAreaWidth = 90;					// dp 模式区宽度
		private int modeMarginTop = 16;					// dp 模式区文字顶部边距
		private int modeTxtSize = 12;						// dp 模式区文字大小
		private int modePointMarginTop = 7;			// dp 模式区原点顶部边距
		private int modePointRadius = 2;					// dp 模式区原点半径
		private int touchPanelHeight = 0;					// dp 面板按钮触摸区高度
		private int touchPanelPowerHeight = 44;	// dp 电源按钮高度
		private int touchPanelModeHeight = 26;		// dp 模式按钮高度
		private int touchPanelModeRightMargin = 36;	// dp 模式按钮右边距
		private int rectPanelBtnOffset = 9;				// dp 模式按钮偏移
		
		// 触摸区域
		private int touchModeHeight = 0;				// dp 模式切换区域高度
		// 颜色提示点相对坐标
		private int colorPointX = 30;
		private int colorPointY = 93;
		// 选择圆滑
		private int thumbOffset = 12;
		
		private int displayPointX = 30;
		private int displayPointY = 30;
		private int displayRadius = 22;
		
		/**
		 * End colours of the vertical LinearGradient used as the colour-temperature background,
		 * from the title's bottom to the tab's top.
		 */
		private int linearShaderTopColor = 0xFFFFE487;	//顶部颜色
		private int linearShaderBottomColor = 0xFF3279FD;	//底部颜色
		/**
		 * Outer diameter of the progress ring. It also sets the size of the square
		 * CircleProgressView box, which adds shadowSize on every side.
		 */
		private int ringSize = 70;			// dp 环面板尺寸
		private int shadowSize = 2;			// dp 文字与边缘阴影范围
		/**
		 * Alpha 154 marks dimmed or unselected icons and labels; pressedAlpha 85 is the
		 * translucent white of the pressed halo.
		 */
		private int selectedAlpha = 154;	// 选中透明度
		private int pressedAlpha = 85;		// 按下透明度
		/**
		 * Current RGB pick. It must be opaque (setRgbValue enforces this) because dispatchDraw
		 * fills the whole view with it before anything else.
		 */
		private int rgbValue = 0xffffffff;

		// 电源状态
		private int powerStatus = POWER_STATUS_ON;
		// 调色模式
		private int modeStatus = MODE_RGB_SELECT;

		// 手势滑动触发长度
		private int moveActionTrigSpace = 4;
		/**
		 * Converted to px in init. Each brightness step is ±moveTrigProgressSpace, and
		 * handleLightValueMoveEvent divides it back out, so one step is always
		 * moveTrigProgressScale (2%) of maxLightValue.
		 */
		private int moveTrigProgressSpace = 2;
		private float moveTrigProgressScale = 0.02F;
		// 色温显示数值
		private int maxColourTempValue = 100;
		/**
		 * Shared maximum for the three brightness values and for the ring angle (value / max *
		 * 360).
		 */
		private int maxLightValue = 100;
		
		/**
		 * Floor applied by the light getters. The setters store anything below it as 0 while the
		 * getters report the floor instead.
		 */
		private int minLightValueOffset = 0;
		/**
		 * Half-width range, in degrees, of the pale wedge in cold-light mode. getLightAngle maps
		 * brightness 0..max linearly onto 15..115.
		 */
		private int maxTaperAngle = 115;
		private int minTaperAngle = 15;
		private int coldLightColor = 0xFF28AAE5;

		/**
		 * Mode reached from RGB by the switch button; MODE_NA_SELECT hides that button's icon and
		 * blocks its callback.
		 */
		public int supportExtraMode = 0;
		public boolean isSupportPowerSet = true;
		public boolean isPickColorOnly = false;
		public boolean isFullScreen = false;
		/**
		 * When true the left button acts and is drawn at the power icon's alpha only while power
		 * is on; otherwise it needs only isPowerLeftValid.
		 */
		public boolean isLeftNotAlwaysEnable = false;
		public boolean isLeftSelected = false;
		
		/**
		 * Handler built on the constructing thread's Looper; it runs the 600 ms long-press check.
		 */
		private Handler touchHandle = new Handler();
		/**
		 * Long-press action. It rechecks the condition, because modeStatus may have changed during
		 * the delay, then flags the rest of the gesture as consumed so the move and up handlers
		 * ignore it.
		 */
		private Runnable longTouch = new Runnable() {
			@Override
			public void run() {
				if (!respLongTouchEvent())
					return;
				if (handleLongTouchEvent(touchDownX, touchDownY))
					isUnusedEvent = true;
			}
		};
		
		/**
		 * 刷新界面
		 */
		private Runnable postRefreshRunnable = new Runnable() {
			@Override
			public void run() {
				refreshView();
			}
		};
		
		// DOWN_ACTION 对应位置
		private int curTouchState = _NA;
		/**
		 * Set once a long press has toggled the ring. Later MOVE events return true without
		 * acting, and UP skips both click and drag-end handling.
		 */
		private boolean isUnusedEvent = false;
		public ColorSelectPanelView(Context context) {
				this(context, null);
		}
		public ColorSelectPanelView(Context context, AttributeSet attrs) {
				super(context, attrs);
				init(context, attrs);
		}
		/**
		 * Builds the child tree (this -> AbsoluteLayout -> CircleProgressView), allocates the
		 * layout rectangles, scales every dp field to px and loads the drawables. Rectangle
		 * positions stay empty until the first measure.
		 */
		private void init(Context context, AttributeSet attrs) {
				// The AbsoluteLayout lets setCoordPosition move the ring freely by x/y layout
				// params; onLayout forces it onto rectTouchCtrl whatever size it is added with.
				ctrlAreaLayout = new AbsoluteLayout(context);		
				circleProgressView = new CircleProgressView(context);
				addView(ctrlAreaLayout, -1, -1);
				ctrlAreaLayout.addView(circleProgressView);
				
				rectTitle = new Rect();
				rectTouchCtrl = new Rect();
				rectTouchPanel = new Rect();
				rectPanelPower = new Rect();
				rectPanelMode = new Rect();
				rectPanelLeft= new Rect();
				rectPanelModeTouch= new Rect();
				rectPanelLeftTouch = new Rect();
				rectTouchTab = new Rect();
				
				rectModeAction1 = new Rect();
				rectModeAction2 = new Rect();
				rectModeAction3 = new Rect();
				rectTab = new Rect();
				
				// All dp-to-px conversions below rely on this one density read. They run once, so
				// re-entering init would scale the values twice.
				float scale = getResources().getDisplayMetrics().density;
				moveTrigProgressSpace = (int)(moveTrigProgressSpace * scale + 0.5f);
				moveActionTrigSpace = (int)(moveActionTrigSpace * scale + 0.5f);
				
				modeAreaWidth = (int)(modeAreaWidth * scale + 0.5f);
				modeMarginTop = (int)(modeMarginTop * scale + 0.5f);
				modeTxtSize = (int)(modeTxtSize * scale + 0.5f);
				modePointMarginTop = (int)(modePointMarginTop * scale + 0.5f);
				modePointRadius = (int)(modePointRadius * scale + 0.5f);
				touchPanelHeight = (int)(touchPanelHeight * scale + 0.5f);
				touchPanelPowerHeight = (int)(touchPanelPowerHeight * scale + 0.5f);
				touchPanelModeHeight = (int)(touchPanelModeHeight * scale + 0.5f);
				touchModeHeight = (int)(touchModeHeight * scale + 0.5f);
				touchPanelModeRightMargin = (int)(touchPanelModeRightMargin * scale + 0.5f);
				rectPanelBtnOffset = (int) (rectPanelBtnOffset * scale + 0.5f);
				ringSize = (int)(ringSize * scale + 0.5f);
				shadowSize = (int)(shadowSize * scale + 0.5f);
				
				Resources rs = getResources();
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
				
				colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
				colorPointRect = new Rect();
				
				colorPointX = (int)(colorPointX * scale + 0.5f);
				colorPointY = (int)(colorPointY * scale + 0.5f);
				
				displayPointX = (int)(displayPointX * scale + 0.5f);
				displayPointY = (int)(displayPointY * scale + 0.5f);
				displayRadius = (int)(displayRadius * scale + 0.5f);
				
				thumbOffset = (int) (thumbOffset * scale + 0.5f);
				
				// Thumb box of 60 x 105 dp. moveToCenterPoint later pins its (colorPointX,
				// colorPointY) anchor, 30 x 93 dp, onto the touch point.
				final int view_bottom = (int)(105 * scale + 0.5f);
				final int view_right = (int)(60 * scale + 0.5f);
				
				// 调色指示图区域
				colorPointRect.set(0, 0, view_right, view_bottom);
		}
		/**
		 * Every child is measured EXACTLY to rectTouchCtrl and laid out there, so child
		 * coordinates are relative to the control area's top-left, which is why the ring's y
		 * subtracts rectTitle.bottom.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
				final int count = getChildCount();
				for (int i = 0; i < count; ++i) {
						View child = getChildAt(i);
						child.measure(
										MeasureSpec.makeMeasureSpec(rectTouchCtrl.width(), MeasureSpec.EXACTLY),
										MeasureSpec.makeMeasureSpec(rectTouchCtrl.height(), MeasureSpec.EXACTLY));
						child.layout(rectTouchCtrl.left, rectTouchCtrl.top, rectTouchCtrl.right, rectTouchCtrl.bottom);
				}
		}

		/**
		 * 初始化获取控件信息
		 */
		private void initStaticData() {
				// Sizes are 0 before the first measure; skipping then leaves the shaders null, and
				// refreshView treats a null lightShader as not ready.
				if (width == 0 || height == 0) {
						Log.d(TAG, "error view size, width="+width+",height="+height);
						return;
				}
				// 取得圆形进度显示界面的坐标信息
				circleProgressView.initData();
				// Title and tab bands each take a sixth of the height; height 1200 gives 200 px
				// each, or a 0 px tab when isFullScreen is set.
				int titleHeight = height / 6;
				getResources().getDimensionPixelSize(R.dimen.custom_title_size);
				int tabHeight;
				tabHeight = height / 6;
				if (isFullScreen) {
						tabHeight = 0;
				}
				
				rectTitle.set(0, 0, width, titleHeight);
				// Button strip just above the tab band. With touchModeHeight and touchPanelHeight
				// at 0 it collapses to a line; for height 1200 that is y = 1000, so the buttons
				// are centred on that line.
				rectTouchPanel.set(0, height - tabHeight - touchModeHeight - touchPanelHeight, width, height - tabHeight - touchModeHeight);
				
				// Control area spans from the title's bottom to the strip's top, 200..1000 in the
				// example. Its top also becomes topPadding, below which the thumb is drawn
				// unrotated.
				rectTouchCtrl.set(0, titleHeight, width, rectTouchPanel.top);
				setPickerTopPadding(rectTouchCtrl.top);
				rectTouchTab.set(0, rectTouchPanel.bottom, width, height - tabHeight);
				rectTab.set(0, rectTouchTab.bottom, width, height);
				
				// Square power button of touchPanelPowerHeight centred on the strip's centre
				// point.
				int halfPowerSize = touchPanelPowerHeight / 2;
				rectPanelPower.set(
						rectTouchPanel.centerX() - halfPowerSize,
						rectTouchPanel.centerY() - halfPowerSize,
						rectTouchPanel.centerX() + halfPowerSize,
						rectTouchPanel.centerY() + halfPowerSize);
				int halfModeSize = touchPanelModeHeight / 2;
				// Mode button sits touchPanelModeRightMargin in from the right edge; rectPanelLeft
				// mirrors it from the left edge on the same vertical band.
				rectPanelMode.set(
						rectTouchPanel.right - touchPanelModeHeight - touchPanelModeRightMargin,
						rectTouchPanel.centerY() - halfModeSize,
						rectTouchPanel.right - touchPanelModeRightMargin,
						rectTouchPanel.centerY() + halfModeSize
						);
				rectPanelLeft.set(
						rectTouchPanel.left + touchPanelModeRightMargin,
						rectPanelMode.top,
						rectTouchPanel.left + touchPanelModeRightMargin + touchPanelModeHeight,
						rectPanelMode.bottom
						);
				// Touch rectangles pad the visible buttons by rectPanelBtnOffset on each side; the
				// pressed halo is drawn with half their width as radius.
				rectPanelModeTouch.set(
						rectPanelMode.left - rectPanelBtnOffset,
						rectPanelMode.top - rectPanelBtnOffset,
						rectPanelMode.right + rectPanelBtnOffset,
						rectPanelMode.bottom + rectPanelBtnOffset
						);
				rectPanelLeftTouch.set(
						rectPanelLeft.left - rectPanelBtnOffset,
						rectPanelLeft.top - rectPanelBtnOffset,
						rectPanelLeft.right + rectPanelBtnOffset,
						rectPanelLeft.bottom + rectPanelBtnOffset
						);
				// Three quick-mode hit bands, modeAreaWidth wide, at the left edge, centre and
				// right edge of the quick-mode row.
				rectModeAction1.set(0, rectTouchTab.top, modeAreaWidth, rectTouchTab.bottom);
				rectModeAction2.set(rectTouchTab.centerX() - modeAreaWidth / 2, rectTouchTab.top, rectTouchTab.centerX() + modeAreaWidth / 2, rectTouchTab.bottom);
				rectModeAction3.set(rectTouchTab.right - modeAreaWidth, rectTouchTab.top, rectTouchTab.right, rectTouchTab.bottom);

				// *** 取得环形调色触摸区域 ***
				float halfRingSize = ringSize / 2;
				// halfRingSize comes from integer division before widening to float, so an odd
				// ringSize loses half a pixel; 140 px gives a box from centre - 70 to centre + 70.
				rectFSelectColorArea = new RectF(
						rectTouchCtrl.centerX() - halfRingSize,
						rectTouchCtrl.centerY() - halfRingSize,
						rectTouchCtrl.centerX() + halfRingSize, 
						rectTouchCtrl.centerY() + halfRingSize);

				// 获取周围渐变效果
				lightShader = new LinearGradient(0, titleHeight, 0, height - tabHeight,
								linearShaderTopColor, linearShaderBottomColor, Shader.TileMode.CLAMP);

				// 获取中央渐变效果
				rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
								buildHueColorArray(), null);
				
				// Radius of full saturation in the RGB wheel: 40% of the smaller side, so 432 px
				// for a 1080 x 1920 view. coordToColor and refreshCenterPoint both scale
				// saturation against it.
				whiteAreaRadius = (int) Math.min(width * 0.4f, height * 0.4f);
				// Opaque white at the centre fading to transparent white at whiteAreaRadius. Drawn
				// over the hue sweep, it makes the centre white to match saturation 0.
				whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
								whiteAreaRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);

				lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				lightPaint.setShader(lightShader);

				rgbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				rgbPaint.setShader(rgbShader);
				
				whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				whitePaint.setShader(whiteAlphaShader);
				
				txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
				txtPaint.setTextSize(modeTxtSize);
				// Quick-mode text baseline sits modeMarginTop below the row's top; the indicator
				// dot goes a text height plus margin plus radius below it.
				actionDrawTxtStartY = rectTouchTab.top + modeMarginTop;
				
				initTxtRect();
				actionPointStartY = actionDrawTxtStartY + modeTxtSize + modePointMarginTop + modePointRadius;
				
				
				// 得到圆形进度显示动态布局配置信息
				cpvLayoutParem = new AbsoluteLayout.LayoutParams(ringSize + shadowSize * 2, ringSize + shadowSize * 2, (int)rectFSelectColorArea.left - shadowSize, (int)rectFSelectColorArea.top - shadowSize - rectTouchCtrl.top);
				// Places the ring box over rectFSelectColorArea, grown by shadowSize on each side.
				// y is taken relative to rectTouchCtrl.top because the box lives inside the
				// control-area layout.
				circleProgressView.setLayoutParams(cpvLayoutParem);
				
				// Pick-colour-only layouts stretch the control area down to the view's bottom and
				// rebuild the centred sweep and radial shaders around the new centre.
				// rectFSelectColorArea and lightShader keep the earlier geometry.
				if (isPickColorOnly) {
					rectTouchCtrl.bottom = rectTab.bottom;
					rgbShader = new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
									buildHueColorArray(), null);
					whiteAlphaShader = new RadialGradient(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(),
									whiteAreaRadius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
					whitePaint.setShader(whiteAlphaShader);
				}
		}
		/**
		 * 初始化控制文字矩形区域
		 */
		private void initTxtRect() {
				// Centres each label on its action band by subtracting half its measured width. An
				// empty label counts as width 0 and is not drawn later.
				if (width == 0 || height == 0) {
						return;
				}
				int action1TxtWidth = TextUtils.isEmpty(modeActionTxt1) ? 0 : (int)txtPaint.measureText(modeActionTxt1);
				int action2TxtWidth = TextUtils.isEmpty(modeActionTxt2) ? 0 : (int)txtPaint.measureText(modeActionTxt2);
				int action3TxtWidth = TextUtils.isEmpty(modeActionTxt3) ? 0 : (int)txtPaint.measureText(modeActionTxt3);
				action1TxtStartX = rectModeAction1.centerX() - action1TxtWidth / 2;
				action2TxtStartX = rectModeAction2.centerX() - action2TxtWidth / 2;
				action3TxtStartX = rectModeAction3.centerX() - action3TxtWidth / 2;
		}
		/**
		 * Builds 361 stops with hue descending from 360 to 0 (red at both ends) for the sweep
		 * gradient. After drawBackgroud's -90° rotation this puts hue 0 at 12 o'clock with hue
		 * falling clockwise, matching coordToColor.
		 */
		private int[] buildHueColorArray() {
				int[] hue = new int[361];
				int count = 0;
				for (int i = hue.length - 1; i >= 0; --i, ++count) {
						hue[count] = Color.HSVToColor(new float[] { i, 1f, 1f });
				}
				return hue;
		}
		/**
		 * 生成冷光或者三基色圆锥渐变效果 
		 * @param beginAngle : 渐变角度
		 * @param powerOnColor : 电源开启时可控亮度最大值时的颜色
		 * @return 圆形渐变
		 */
		private Shader buildTaperColorShader(int beginAngle, int powerOnColor) {
			// Stops for a SweepGradient: saturation ramps from 0 to the colour's saturation over
			// the first beginAngle + 1 entries, stays at full colour in the middle, and the last
			// beginAngle entries mirror the ramp. For beginAngle 15: 0..15 ramp, 16..345 solid,
			// 346..360 copy 14..0.
			int[] hue = new int[361];
			float[] hsv = new float[3];
			int adColor;
			Color.colorToHSV(powerOnColor, hsv);
			adColor = Color.HSVToColor(hsv);
			int i = 0;
			for (; i < beginAngle + 1; i++) {
				float s = hsv[1] * i / beginAngle;
				hue[i] = Color.HSVToColor(new float[] {hsv[0], s, hsv[2]});
			}
			for (i = beginAngle + 1; i < 361 - beginAngle; i++)
				hue[i] = adColor;
			for (i = 361 - beginAngle; i < 361; i++)
				hue[i] = hue[360 - i];
			
			// Centred at the bottom middle of the control area. With the -90° canvas rotation in
			// drawBackgroud, index 0 and 360 point straight up, so the pale ramp forms a wedge
			// beginAngle degrees either side of vertical.
			return new SweepGradient(rectTouchCtrl.centerX(), rectTouchCtrl.bottom,
					hue, null);
		}
		/**
		 * 面板移动位置 
		 */
		private Rect colorPointRect;
		/**
		 * Last clamped marker point; drawCurrentColor rotates the thumb 180° about it when the
		 * thumb would rise above topPadding.
		 */
		private float lastPointX, lastPointY;
		/**
		 * 绘制流程
		 */
		@Override
		protected void dispatchDraw(Canvas canvas) {
				// The whole view, including bands outside the control area, is flooded with the
				// current RGB pick first.
				canvas.drawColor(rgbValue);
				
				canvas.save();
				// Background gradients use drawPaint, so the clip is what confines them to
				// rectTouchCtrl.
				canvas.clipRect(rectTouchCtrl);
				drawPanelView(canvas);
				canvas.restore();
				
				// Children draw last, so the ring and arc of CircleProgressView sit on top of the
				// gradient and thumb.
				super.dispatchDraw(canvas);
		}
		/**
		 * Cached spec sizes, not measured sizes; initStaticData reads them and reruns only when
		 * either one changes.
		 */
		private int width;
		private int height;
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				int tempWidth = MeasureSpec.getSize(widthMeasureSpec);
				int tempHeight = MeasureSpec.getSize(heightMeasureSpec);
				// 避免重复定位
				if (tempWidth != width || tempHeight != height) {
						width = tempWidth;
						height = tempHeight;
						initStaticData();
				}
		}
		private float touchDownX;
		private float touchDownY;		
		private float moveSpaceX;
		private float moveSpaceY;
		private boolean isMoveXAction;
		private boolean isMoveYAction;
		private float lastRecordX;
		private float lastRecordY;
		/**
		 * Bit flag of the down area from touchDownArea: bits 0-2 quick modes, 3 power, 4 mode
		 * switch, 5 control area, 6 left button, 0 for none.
		 */
		private int touchArea;
		/**
		 * 清除按下触摸临时数据
		 */
		private void clearTouchTempData() {
				// Resets per-gesture state at DOWN and UP; clearing touchArea to 0 also disables
				// the pressed-halo tests in drawAreaPanel.
				touchDownX = 0;
				touchDownY = 0;
				
				moveSpaceX = 0;
				moveSpaceY = 0;
				isMoveXAction = false;
				isMoveYAction = false;
				lastRecordX = 0;
				lastRecordY = 0;
				isUnusedEvent = false;
				
				touchArea = 0;
		}
		private boolean respLongTouchEvent() {
				// Long press applies only to a down in the control area and never in cold-light
				// mode, where the ring is kept visible by refreshCenterPoint.
				return (modeStatus != MODE_COLD_LIGHT_SELECT) && (touchArea >> 5 & 1) == 1;
		}
		private int printAction = 0;
		private float printX;
		private float printY;
		@Override
		@SuppressLint("ClickableViewAccessibility")
		public boolean onTouchEvent(MotionEvent event) {
				// Returns true only on DOWN inside a tagged area or during control-area drags. A
				// false DOWN normally stops the rest of the gesture from reaching this view.
				boolean isHandledEvent = false;
				ViewParent viewParent = getParent();
				// Without a parent there is no one to ask for touch interception, so the event is
				// left unhandled.
				if (viewParent == null)
			            return isHandledEvent;

				float x = event.getX();
				float y = event.getY();
				final int action = event.getAction();
				printX = x;
				printY = y;
				printAction = action;
				switch (action) {
				    case MotionEvent.ACTION_DOWN: {
						clearTouchTempData();
				        touchDownX = x;
				        touchDownY = y;
				        lastRecordX = x;
				        lastRecordY = y;
						// Classifies the down point once; every later decision in the gesture
						// reads this flag rather than the current position.
						touchArea = touchDownArea((int)x, (int)y);
						
						curTouchState = PREESED;
						// 长按切换亮度进度条显示
						if (respLongTouchEvent()) {
							touchHandle.removeCallbacks(longTouch);
							// Any earlier pending long press is removed before scheduling, so only
							// one can fire per gesture.
							touchHandle.postDelayed(longTouch, 600);
						}
						// Claiming the gesture stops the parent from intercepting it, for example
						// to scroll; a down outside every area lets the parent intercept.
						if (touchArea != 0) {
							viewParent.requestDisallowInterceptTouchEvent(true);
							isHandledEvent = true;
						} else {
							viewParent.requestDisallowInterceptTouchEvent(false);
				        }
				        break;
				    }
				    case MotionEvent.ACTION_UP: {
				    		// A down-area tag survives the gesture, so a drag that began in the
				    		// control area is reported as a drag end even if the finger lifts
				    		// outside it.
				    		if (!isUnusedEvent) {
				    			final int ta = touchDownArea((int)x, (int)y);
				    			if ((isMoveXAction || isMoveYAction) && (touchArea >> 5 & 1) == 1) {
				    				isHandledEvent = handleOutCtrlAreaUpEvent();
				    			} else if (ta != 0 && ta == touchArea) {
									// A click needs the up point in the same tagged area as the
									// down point; sliding off a button cancels it.
									isHandledEvent = handleClickEvent(x, y);
				    			}
				    		}
						// State is cleared after the handlers run because they read isMoveXAction,
						// isMoveYAction and touchArea.
						clearTouchTempData();
						curTouchState = _NA;
						touchHandle.removeCallbacks(longTouch);
						viewParent.requestDisallowInterceptTouchEvent(true);
				        break;
				    }
				    case MotionEvent.ACTION_MOVE: {
				    		// After a long press the rest of the gesture is swallowed: true is
				    		// returned without invalidating.
				    		if (isUnusedEvent) {
				    				return isUnusedEvent;
				    		}
				    		// 非调色区域按下时不处理滑动
				    		if ((touchArea >> 5 & 1) != 1) {
				    			// For button presses the pressed halo is dropped as soon as the
				    			// finger leaves both the left and mode touch rectangles.
				    			if (curTouchState == PREESED && !moveCanTouchArea((int) x, (int) y)) {
									curTouchState = _NA;
									invalidate();
								}
				    			return isUnusedEvent;
				    		}
							isHandledEvent = true;
							// Delta is taken from the last recorded point, which only
							// handleLightValueMoveEvent advances, so small movements add up until
							// they reach a step.
							moveSpaceX = x - lastRecordX;
							moveSpaceY = y - lastRecordY;
							// Each axis flag latches once its delta reaches moveActionTrigSpace; a
							// 4 dp threshold at density 2 means 8 px.
							isMoveXAction = isMoveXAction ? isMoveXAction : (Math.abs(moveSpaceX) >= moveActionTrigSpace);
							isMoveYAction = isMoveYAction ? isMoveYAction : (Math.abs(moveSpaceY) >= moveActionTrigSpace);
							// Only y is clamped into the control area, so colour-temperature and
							// brightness values stay in range; x may leave the area.
							if (!rectTouchCtrl.contains((int)x, (int)y)) {
									if (y < rectTouchCtrl.top) {
											y = rectTouchCtrl.top * 1.0f;
									} else if (y > rectTouchCtrl.bottom){
											y = rectTouchCtrl.bottom;
									}
							}
							// The first real drag cancels the pending long press.
							if (isMoveXAction || isMoveYAction) {
									touchHandle.removeCallbacks(longTouch);
									handleMoveEvent(x, y, false);
							}
				    		break;
				    }
				    case MotionEvent.ACTION_CANCEL:
				    		// CANCEL drops the pressed state and long press but leaves the tag
				    		// data for the next DOWN to clear.
				    		curTouchState = _NA;
						touchHandle.removeCallbacks(longTouch);
						viewParent.requestDisallowInterceptTouchEvent(true);
				    		break;
				}
				invalidate();
				return isHandledEvent;
		}
		/**
		 * True while the point is inside the padded left or mode button touch areas, the only
		 * buttons with a pressed halo.
		 */
		private boolean moveCanTouchArea(int x, int y) {
			if (rectPanelLeftTouch.contains(x, y)) {
				return true;
			}
			if (rectPanelModeTouch.contains(x, y)) {
				return true;
			}
			return false;
		}
		/**
		 * 长触事件
		 * @param {@link MotionEvent#ACTION_DOWN}
		 */
		private boolean handleLongTouchEvent(float x, float y) {
				// Toggles the brightness ring; showing it also restarts the ring's 8-second
				// auto-hide timer.
				circleProgressView.setProgressVisibleImm(!circleProgressView.isStrokeVisible());
				// Pattern {0, 30, 60, 30}: no delay, 30 ms on, 60 ms off, 30 ms on, not repeated.
				Vibrate(getContext(), new long[] {0,30,60,30}, false);
				return true;
		}
		private boolean handleOutCtrlAreaUpEvent() {
			// Sends the final value with isActionUp true after a control-area drag: brightness if
			// the ring is up, otherwise the colour temperature or RGB pick. It reports nothing
			// unless power is on and a panel listener is set.
			if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON &&
					panelClickListener != null) {
				if (circleProgressView.isStrokeVisible()) {
						lightValueChangeCallBack(true);
				} else if (modeStatus == MODE_COLORT_SELECT) {
						panelClickListener.onChangeCtrlColdValue(this, colourTempValue, true);
				} else if (modeStatus == MODE_RGB_SELECT) {
						panelClickListener.onCtrlRGBColor(this, rgbValue, true);
				}
			}
			return true;
		}
		/**
		 * 滑动事件
		 * @param {@link MotionEvent#ACTION_MOVE}
		 */
		private boolean handleMoveEvent(float x, float y, boolean isActionUp) {
				// Routes a drag by what is shown: ring visible means brightness, otherwise the
				// mode picks colour temperature or RGB. Nothing changes when power is not on, and
				// cold-light mode only changes brightness.
				boolean isHandledEvent = true;
				if ((isMoveXAction || isMoveYAction) && powerStatus == POWER_STATUS_ON) {
						if (circleProgressView.isStrokeVisible()) {
								isHandledEvent = handleLightValueMoveEvent(x, y, isActionUp);
						} else if (modeStatus == MODE_COLORT_SELECT) {
								isHandledEvent = handleColdValueMoveEvent(x, y, isActionUp);
						} else if (modeStatus == MODE_RGB_SELECT) {
								isHandledEvent = handleRGBValueMoveEvent(x, y, isActionUp);
						}
				}
				return isHandledEvent;
		}
		private boolean handleColdValueMoveEvent(float x, float y, boolean isActionUp) {
				// The value comes from the vertical position alone, and the ring marker follows
				// the finger.
				colourTempValue = coordToColdValue(x, y);
				circleProgressView.setCoordPosition((int)x, (int)y, false);
				if (panelClickListener != null) {
						panelClickListener.onChangeCtrlColdValue(this, colourTempValue, isActionUp);
				}
				return true;
		}
		private boolean handleRGBValueMoveEvent(float x, float y, boolean isActionUp) {
				// Hue comes from the angle and saturation from the distance about the control
				// area's centre; see coordToColor.
				rgbValue = coordToColor(x, y);
				circleProgressView.setCoordPosition((int)x, (int)y, false);
				if (panelClickListener != null) {
						panelClickListener.onCtrlRGBColor(this, rgbValue, isActionUp);
				}
				return true;
		}
		private boolean handleLightValueMoveEvent(float x, float y, boolean isActionUp) {
				// Turns a drag into whole brightness steps. Each axis contributes
				// ±moveTrigProgressSpace once its delta reaches moveActionTrigSpace, y is negated
				// so dragging up brightens, and the larger axis wins, with y winning ties.
				float countX = 0;
				float countY = 0;
				// 坐标系中的滑动距离，主要为了判断滑动屏幕那个方向是有效值
				float mx = Math.abs(moveSpaceX);
				float my = Math.abs(moveSpaceY);
				// Dividing by mx and my yields only the sign; on the isActionUp path a zero delta
				// on an axis would give NaN.
				if (isActionUp) {
					countX = moveTrigProgressSpace * moveSpaceX / mx;
					countY = moveTrigProgressSpace * moveSpaceY / my;
				} else {
					countX = mx >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceX / mx : 0;
					countY = my >= moveActionTrigSpace ? moveTrigProgressSpace * moveSpaceY / my : 0;
				}
				// 滑动方向取反，滑动方向与坐标系变换方向相反
				countY = -countY;
				// If both axes contribute the same magnitude, the vertical count is used.
				float count = 0;
				if (Math.abs(countX) > Math.abs(countY)) {
					count = countX;
				} else {
					count = countY;
				}				
				// The reference point moves only after a step, so the next delta is measured from
				// where the last step happened.
				if (count != 0 || isActionUp) {
						lastRecordX = x;
						lastRecordY = y;
						// 本次拨动百分比
						float scale = moveTrigProgressScale * count / moveTrigProgressSpace;
						// 当前亮度值
						final int curLv = getCurLightValue();
						// With count = ±space the scale is ±0.02, so max 100 changes brightness by
						// ±2 per step, then it is clamped to 0..max.
						int tempValue = Math.round(maxLightValue * scale) + curLv;
						
						if (tempValue < 0) {
								tempValue = 0;
						}
						if (tempValue > maxLightValue) {
								tempValue = maxLightValue;
						}
						// A clamped value equal to the current one triggers no update or callback
						// during the drag.
						if (tempValue != curLv || isActionUp) {
								setCurLightValue(tempValue);
								float lightScale = (float)tempValue / maxLightValue;
								setScaleExtraMode(lightScale);
								//　进度条动画角度
								int progressAngle = (int)(360 * lightScale);
								// Ring angle is 360 * value / max, so 50 of 100 draws a 180° arc.
								lightValueChangeCallBack(isActionUp);
								circleProgressView.setProgressAngle(progressAngle, true);
						}
				}
				return true;
		}
		private void lightValueChangeCallBack(boolean isActionUp) {
				// With a light listener set, colour-temperature and RGB modes report their own
				// brightness values. Cold-light mode, or no light listener, falls back to the
				// panel listener's generic value, and only if that listener is set.
				if (lightValueChangeListener != null) {
						if (modeStatus == MODE_COLORT_SELECT) {
								lightValueChangeListener.onColdLightValueChange(this, getColdLightValue(), isActionUp);
						} else if (modeStatus == MODE_RGB_SELECT) {
								lightValueChangeListener.onRGBLightValueChange(this, getRGBLightValue(), isActionUp);
						} else if (panelClickListener != null) {
							panelClickListener.onLightValueChange(this, getLightValue(), isActionUp);
						}
				} else  if (panelClickListener != null) {
						panelClickListener.onLightValueChange(this, getLightValue(), isActionUp);
				}
		}
		/**
		 * 处理点击事件
		 * @param {@link MotionEvent#ACTION_UP}
		 */
		private boolean handleClickEvent(float x, float y) {
				// Ignored if the gesture moved or there is no panel listener. canRespUpAction
				// needs power on, or a power or left button tap, and rejects control-area taps in
				// cold-light mode.
				if (!isMoveXAction && !isMoveYAction && panelClickListener != null) {
						// 电源打开时有效触点，以及电源与左边按钮等有效触点；冷光模式下调色区域不响应点击
						final boolean canRespUpAction = (powerStatus == POWER_STATUS_ON
										|| (touchArea >> 3 & 1) == 1 || (touchArea >> 6 & 1) == 1)
										&& ((touchArea >> 5 & 1) != 1 || modeStatus != MODE_COLD_LIGHT_SELECT);
						if (canRespUpAction) {
								// 隐藏进度条
								if (circleProgressView.isStrokeVisible()
										&& (modeStatus == MODE_RGB_SELECT || modeStatus == MODE_COLORT_SELECT)
										&& (touchArea >> 5 & 1) == 1) {
									// While the ring is up in RGB or colour-temperature mode, a
									// control-area tap only hides it and does not pick a colour.
									circleProgressView.setProgressVisibleImm(false);
								} else if ((touchArea & 1) == 1 || (touchArea >> 1 & 1) == 1 || (touchArea >> 2 & 1) == 1){
									if (modeStatus != MODE_RGB_SELECT)
										panelClickListener.onClickLightMode(this, touchArea);
								// 电源开关
								} else if ((touchArea >> 3 & 1) == 1) {
									// Only the requested next state is reported; powerStatus
									// changes when the owner calls setPowerStatus. From
									// POWER_STATUS_NA the request stays NA.
									int tempPower = powerStatus;
									if (tempPower == POWER_STATUS_OFF) {
										tempPower = POWER_STATUS_ON;
									} else if (tempPower == POWER_STATUS_ON) {
										tempPower = POWER_STATUS_OFF;
									}
									if (isSupportPowerSet)
										panelClickListener.onClickPower(this, tempPower);
								} else if ((touchArea >> 4 & 1) == 1) { 
									// Toggles between RGB and supportExtraMode; from any non-RGB
									// mode it asks for RGB. Nothing is sent when no extra mode is
									// supported.
									int tempModeStatus = modeStatus;
									if (tempModeStatus == MODE_RGB_SELECT)
										tempModeStatus = supportExtraMode;
									else
										tempModeStatus = MODE_RGB_SELECT;
									if (supportExtraMode != MODE_NA_SELECT)
										panelClickListener.onClickSwitchPanel(this, tempModeStatus);
								} else if ((touchArea >> 5 & 1) == 1) {
									// A plain tap in the control area applies the value under the
									// finger as a final (isActionUp) pick.
									touchCtrlPanelUp(x, y);
								} else if ((touchArea >> 6 & 1) == 1) {
									// The left button needs a left drawable and colour-temperature
									// mode; with isLeftNotAlwaysEnable it also needs power on.
									if (isLeftNotAlwaysEnable) {
										if (powerStatus == POWER_STATUS_ON && isPowerLeftValid())
											panelClickListener.onClickPowerLeft(this);
									} else {
										if (isPowerLeftValid())
											panelClickListener.onClickPowerLeft(this);
									}
								}
						}
				}
				return true;
		}
		private boolean touchCtrlPanelUp(float x, float y) {
				// Applies a tapped control-area point as a final value; the direct
				// panelClickListener call relies on handleClickEvent having checked it for null.
				boolean isHandledEvent = true;
				// 关闭状态不响应
				if (powerStatus != POWER_STATUS_ON) {
					return isHandledEvent;
				}
				if (modeStatus == MODE_COLORT_SELECT) {
						handleColdValueMoveEvent(x, y, true);
				} else if (modeStatus == MODE_RGB_SELECT) {
						rgbValue = coordToColor(x, y);
						circleProgressView.setCoordPosition((int)x, (int)y, false);
						panelClickListener.onCtrlRGBColor(this, rgbValue, true);
				} else if (modeStatus ==  MODE_COLD_LIGHT_SELECT){
						handleColdValueMoveEvent(x, y, true);
				} else {
					Log.e(TAG, "error panel, modeStatus is "+modeStatus);
					isHandledEvent = false;
				}
				return isHandledEvent;
		}
		private int coordToColor(float x, float y) {
				// Offsets are measured from the control area's centre, the same centre as the hue
				// sweep and white radial shaders.
				float dx = x - rectTouchCtrl.centerX();
				float dy = y - rectTouchCtrl.centerY();
				// getAngle gives counter-clockwise screen degrees; subtracting 90 (with wrap) puts
				// hue 0 straight up, 90 at the left, 180 at the bottom and 270 at the right,
				// matching the rotated sweep.
				float degAngle = (float) Math.toDegrees(getAngle(Math.atan2(dy, dx)));
				if (degAngle < 90f) {
						degAngle += 270f;
				} else {
						degAngle -= 90f;
				}
				// Saturation is distance over whiteAreaRadius, capped at 1; 216 px from the centre
				// with a 432 px radius gives saturation 0.5 at value 1.
				final int refeRadius = whiteAreaRadius;
				double ra = Math.sqrt(dx * dx + dy * dy);
				if (ra > refeRadius) {
						ra = refeRadius;
				}
				return Color.HSVToColor(new float[]{
								degAngle, (float) (ra / refeRadius), 1f });
		}
		private int coordToColdValue(float x, float y) {
				// Maps the vertical position to 0..maxColourTempValue from top to bottom; with the
				// area at 200..1000, y = 600 gives round(100 * 400 / 800) = 50.
				float pointHeight = y - rectTouchCtrl.top;
				final int coldValue;
				// Above the area the previous value is kept; below it nothing clamps here, so drag
				// callers clamp y first.
				if (pointHeight < 0) {
						coldValue = colourTempValue;
				} else {
						final float rectCtrlHeight = rectTouchCtrl.height();
						final float scale = pointHeight/ rectCtrlHeight;
						coldValue = Math.round(maxColourTempValue * scale);
				}
				return coldValue;
		}
		private double getAngle(double angle) {
				// Folds atan2's -π..π result into 0..2π and takes it from 2π, turning the
				// clockwise screen angle (y grows downward) into a counter-clockwise one; straight
				// up, atan2 = -π/2, becomes π/2.
				return (Math.PI * 2) - (angle < 0d ? ((float) ((Math.PI * 2) + angle)) : angle);
		}
		private int touchDownArea(int x, int y) {
				// Tests run in priority order so overlapping rectangles resolve to the first
				// match: the left button beats the control area, which beats power, then the mode
				// switch, then the three quick-mode bands. Title, tab and unmatched points give 0.
				int touchAction = 0;
				if (rectPanelLeftTouch.contains(x, y)) {
						touchAction = 1 << 6;
				} else if (rectTouchCtrl.contains(x, y)) {
						touchAction = 1 << 5;
				} else if (rectPanelPower.contains(x, y)) {
						touchAction = 1 << 3;
				} else if (rectPanelModeTouch.contains(x, y)) {
						touchAction = 1 << 4;
				} else if (rectModeAction1.contains(x, y)) {
						touchAction = 1 << 0;
				} else if (rectModeAction2.contains(x, y)) {
						touchAction = 1 << 1;
				} else if (rectModeAction3.contains(x, y)) {
						touchAction = 1 << 2;
				} else if (rectTitle.contains(x, y) || rectTab.contains(x, y)) {
						touchAction = 0;
				}
				return touchAction;
		}		
		/** 电源Bitmap */
		private Drawable powerBmp;
		/** 调色光模式 */
		private Drawable modeColortBmp;
		/**
		 * Left-button icon, null until setLeftModeDrawable; while null, isPowerLeftValid is false
		 * and the left button neither draws nor responds.
		 */
		private Drawable modeLeftBmp;
		/** 调色模式 */
		private Drawable modeRGBBmp;
		private Drawable modeLightBmp;
		private void drawPanelView(Canvas canvas) {
				// Background first, then the thumb; both draw under the control-area clip set in
				// dispatchDraw.
				drawBackgroud(canvas, modeStatus);
				drawCurrentColor(canvas);
		}
		private void moveToCenterPoint(int x, int y) {
				// Keeps the anchor at least thumbOffset inside the control area's top and bottom,
				// then moves the thumb box so its anchor, not its corner, sits on the point.
				if (y < rectTouchCtrl.top + thumbOffset) {
						y = rectTouchCtrl.top + thumbOffset;
				} else if (y > rectTouchCtrl.bottom - thumbOffset) {
						y = rectTouchCtrl.bottom - thumbOffset;
				}
				lastPointX = x;
				lastPointY = y;
				final int newTop = y - colorPointY;
				final int newLeft = x - colorPointX;
				colorPointRect.offsetTo(newLeft, newTop);
		}
		private void drawArea(Canvas canvas) {
				// Tints the five layout bands with cached random translucent colours; a cached 0
				// means not chosen yet.
				if (areaPaint == null)
						areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				areaPaint.setColor(c1 == 0 ? (c1 = getColor()) : c1);
				canvas.drawRect(rectTitle, areaPaint);
				areaPaint.setColor(c2 == 0 ? (c2 = getColor()) : c2);
				canvas.drawRect(rectTouchCtrl, areaPaint);
				areaPaint.setColor(c3 == 0 ? (c3 = getColor()) : c3);
				canvas.drawRect(rectTouchPanel, areaPaint);
				areaPaint.setColor(c4 == 0 ? (c4 = getColor()) : c4);
				canvas.drawRect(rectTouchTab, areaPaint);
				areaPaint.setColor(c5 == 0 ? (c5 = getColor()) : c5);
				canvas.drawRect(rectTab, areaPaint);
		}
		/**
		 * 绘制当前调色位置
		 */
		private void drawCurrentColor(Canvas canvas) { 
				// The thumb shows only in RGB mode with power on and the ring hidden, so the
				// picker thumb and the ring marker never draw together.
				if (colorPointThumb != null) {
						if (powerStatus == POWER_STATUS_ON && !circleProgressView.isStrokeVisible()) {
								if (modeStatus == MODE_RGB_SELECT) {
										colorPointThumb.setBounds(colorPointRect);
										// 点的位置低于上内边距，需要旋转180度，进行合理调色
										canvas.save();
										// Near the top, an upright thumb would be clipped, so it
										// is flipped about the touch point to hang below it; the
										// colour dot turns with it.
										if (colorPointRect.top < topPadding) {
												canvas.rotate(180, lastPointX, lastPointY);
										}
										colorPointThumb.draw(canvas);
										// 填充显示
										centerPaint.setStyle(Paint.Style.FILL);
										centerPaint.setColor(rgbValue);
										// Preview disc centred displayPoint px from the thumb
										// box's top-left, filled with the current pick.
										canvas.drawCircle(colorPointRect.left + displayPointX, colorPointRect.top + displayPointY, displayRadius, centerPaint);
										canvas.restore();
								}
						}
				}
		}
		private void drawAreaPanel(Canvas canvas, int powerStatus, int curStatus) {
				// Power icon alpha is dimmed when off and full when on. That alpha is reused for
				// the mode icon and, with isLeftNotAlwaysEnable, the left icon; it stays 0xFF when
				// power setting is not supported.
				if (powerBmp != null) {
						int alpha = 0xFF;
						if (isSupportPowerSet) {
							if (powerStatus == POWER_STATUS_OFF) {
								powerBmp.setAlpha(alpha = selectedAlpha);
							} else if (powerStatus == POWER_STATUS_ON) {
								powerBmp.setAlpha(alpha = 0xFF);
							}
							powerBmp.setBounds(rectPanelPower);
							powerBmp.draw(canvas);
						}
						// The pressed halo appears only while the gesture that began on this
						// button is still pressed.
						if (isPowerLeftValid()) {
							if (curTouchState == PREESED && (touchArea >> 6 & 1) == 1)
								canvas.drawCircle(rectPanelLeftTouch.centerX(), rectPanelLeftTouch.centerY(), rectPanelLeftTouch.width() / 2, statusPaint);
							if (isLeftSelected) 
								modeLeftBmp.setAlpha(selectedAlpha);
							else if (isLeftNotAlwaysEnable) {
								modeLeftBmp.setAlpha(alpha);
							}
							modeLeftBmp.setBounds(rectPanelLeft);
							modeLeftBmp.draw(canvas);
						}
						if (supportExtraMode != MODE_NA_SELECT) {
								Drawable extra = null;
								// A custom right drawable overrides the defaults. Otherwise RGB
								// mode shows the icon of the mode it would switch to, and any
								// other mode shows the RGB icon.
								if (modeRightBmp != null) {
										extra = modeRightBmp;
								} else if (curStatus == MODE_RGB_SELECT) {
										if (supportExtraMode == MODE_COLORT_SELECT) {
												extra = modeColortBmp;
										} else if (supportExtraMode == MODE_COLD_LIGHT_SELECT) {
												extra = modeLightBmp;
										}
								} else {
										extra = modeRGBBmp;
								}
								if (extra != null) {
									if (curTouchState == PREESED && (touchArea >> 4 & 1) == 1)
										canvas.drawCircle(rectPanelModeTouch.centerX(), rectPanelModeTouch.centerY(), rectPanelModeTouch.width() / 2, statusPaint);
									extra.setAlpha(alpha);
									extra.setBounds(rectPanelMode);
									extra.draw(canvas);
								}
							}
				}
		}
		/** 快捷模式选中位 */
		private int colourTempValueSelected;
		private int actionDrawTxtStartY;
		private int actionPointStartY;
		private int action1TxtStartX;
		private int action2TxtStartX;
		private int action3TxtStartX;
		private String modeActionTxt1;
		private String modeActionTxt2;
		private String modeActionTxt3;
		/** 绘制画笔 */
		private TextPaint txtPaint;
		private void drawAreaTab(Canvas canvas, int curStatus) { 
				// Quick-mode labels appear only with power on and outside RGB and NA modes. Each
				// label and dot is full opacity when its bit in colourTempValueSelected is set and
				// dimmed otherwise.
				if (powerStatus != POWER_STATUS_ON) {
						return;
				}
				if (curStatus != MODE_RGB_SELECT && curStatus != MODE_NA_SELECT) {
						txtPaint.setColor(Color.WHITE);
						txtPaint.setStyle(Paint.Style.FILL_AND_STROKE);
						if (!TextUtils.isEmpty(modeActionTxt1)) {
								// Bits 0, 1 and 2 of colourTempValueSelected belong to labels 1, 2
								// and 3, the same values setScaleExtraMode and getColdValuesToMode
								// produce.
								if ((colourTempValueSelected & 1) == 1) {
										txtPaint.setAlpha(0xFF);
								} else {
										txtPaint.setAlpha(selectedAlpha);
								}
								canvas.drawText(
												modeActionTxt1,
												action1TxtStartX,
												actionDrawTxtStartY,
												txtPaint);
								canvas.drawCircle(rectModeAction1.centerX(), actionPointStartY, modePointRadius, txtPaint);
						}
						if (!TextUtils.isEmpty(modeActionTxt2)) {
								if ((colourTempValueSelected >> 1 & 1) == 1) {
										txtPaint.setAlpha(0xFF);
								} else {
										txtPaint.setAlpha(selectedAlpha);
								}
								canvas.drawText(
												modeActionTxt2,
												action2TxtStartX,
												actionDrawTxtStartY,
												txtPaint);
								canvas.drawCircle(rectModeAction2.centerX(), actionPointStartY, modePointRadius, txtPaint);
						}
						if (!TextUtils.isEmpty(modeActionTxt3)) {
								if ((colourTempValueSelected >> 2 & 1) == 1) {
										txtPaint.setAlpha(0xFF);
								} else {
										txtPaint.setAlpha(selectedAlpha);
								}
								canvas.drawText(
												modeActionTxt3,
												action3TxtStartX,
												actionDrawTxtStartY,
												txtPaint);
								canvas.drawCircle(rectModeAction3.centerX(), actionPointStartY, modePointRadius, txtPaint);
						}
				}
		}
		/**
		 * The left button exists only with a drawable set and only in colour-temperature mode.
		 */
		private boolean isPowerLeftValid() {
			return modeLeftBmp != null && modeStatus == MODE_COLORT_SELECT;
		}
		/** 背景渐变 */
		private Shader lightShader;
		private Shader rgbShader;
		private Shader whiteAlphaShader;
		/** 调色画笔 */
		private Paint lightPaint;
		private Paint rgbPaint;
		private Paint whitePaint;
		private Paint areaPaint;
		/**
		 * Cached band colours for drawArea; 0 means unset, so a colour is picked once and then
		 * reused.
		 */
		private int c1,c2,c3,c4,c5;
		private Paint centerPaint, statusPaint;
		
		private void drawBackgroud(Canvas canvas, int curStatus) {
			// Paints the mode's background over the clipped control area.
			if (curStatus == MODE_RGB_SELECT) {
	      canvas.save();
	      // Rotating -90° about the centre puts the sweep's first stop, hue 0, at 12 o'clock.
	      canvas.rotate(-90f, rectTouchCtrl.centerX(), rectTouchCtrl.centerY());
	      // The shader is re-applied each time because cold-light mode replaces or clears
	      // rgbPaint's shader.
	      rgbPaint.setShader(rgbShader);
	      canvas.drawPaint(rgbPaint);
	      canvas.restore();
	      // The white radial overlay is drawn without the rotation; it is symmetric about the same
	      // centre.
	      canvas.drawPaint(whitePaint);
			} else if (curStatus == MODE_COLD_LIGHT_SELECT) {
				canvas.save();
				// 以调色区域底部中心为原点旋转，便于绘制渐变
				canvas.rotate(-90f, rectTouchCtrl.centerX(), rectTouchCtrl.bottom);
				// Power off shows flat cold-light colour; power on shows the brightness-dependent
				// wedge; any other status fills black.
				if (powerStatus == POWER_STATUS_OFF) {
					rgbPaint.setColor(coldLightColor);
					rgbPaint.setShader(null);
				} else if (powerStatus == POWER_STATUS_ON) {
					// A new shader is built on every draw, since the wedge width follows the
					// current brightness.
					rgbPaint.setShader(buildTaperColorShader(getLightAngle(), coldLightColor));
				} else {
					rgbPaint.setColor(Color.BLACK);
			    rgbPaint.setShader(null);
				}
				canvas.drawPaint(rgbPaint);
	      canvas.restore();
			} else if (curStatus == MODE_COLORT_SELECT) {
	      // Colour-temperature mode layers the white radial fade over the vertical top-to-bottom
	      // gradient.
	      canvas.drawPaint(lightPaint);
	      canvas.drawPaint(whitePaint);
	    } else {
	    	Log.e(TAG, "drawBackgroud(), error curStatus =" + curStatus);
			}
		}
		
		/**
		 * Linear map from brightness to wedge half-angle: 50 of 100 gives (115 - 15) * 0.5 + 15 =
		 * 65 degrees.
		 */
		private int getLightAngle() {
			final int value = getCurLightValue();
			float scale = (float) value / maxLightValue;
			return (int)((maxTaperAngle - minTaperAngle) * scale + minTaperAngle);
		}
		
		/** 调色Thumb */
		private Drawable colorPointThumb;
		/** 圆形进度显示 */
		private CircleProgressView circleProgressView;
		/** 圆形进度显示所在的绝对布局 */
		private AbsoluteLayout ctrlAreaLayout;
		/** 圆形进度显示布局参数 */
		private AbsoluteLayout.LayoutParams cpvLayoutParem;
		/** 调色指示顶部距离，低于此值时旋转绘制 */
		private int topPadding;
		/** 顶部空间 */
		private Rect rectTitle;
		/** 触摸控制调色与滑动控制亮度的区域 */
		private Rect rectTouchCtrl;
		/** 电源、调色模式切换区域 */
		private Rect rectTouchPanel;
		/** 电源按钮 */
		private Rect rectPanelPower;
		/** 模式切换按钮 */
		private Rect rectPanelMode;
		/** 电源左边按钮 */
		private Rect rectPanelLeft;
		/** 模式切换按钮触摸区域 */
		private Rect rectPanelModeTouch;
		/** 电源左边按钮触摸区域 */
		private Rect rectPanelLeftTouch;
		/**电源与提示区域分割界线 */
		private Rect rectTouchTab;
		/**模式 1 */
		private Rect rectModeAction1;
		/**模式 2 */
		private Rect rectModeAction2;
		/**模式 3 */
		private Rect rectModeAction3;
		/** 底部Tab区域 */
		private Rect rectTab;
		private RectF rectFSelectColorArea;
		/**
		 * Radius at which the RGB wheel reaches full saturation, set in initStaticData.
		 */
		private int whiteAreaRadius;
		
		private Random random;
		private int rgbLightValue;
		private int coldLightValue;
		private int lightValue;
		private int colourTempValue;
		private OnLightValueChangeListener lightValueChangeListener;
		private LightPanelClickListener panelClickListener;
		/**
		 * Brightness is kept per mode only when a light listener is set: colour-temperature and
		 * RGB modes then use their own fields and cold-light uses lightValue. Without a listener
		 * every mode shares lightValue.
		 */
		private int getCurLightValue() {
			int value = lightValue;
			if (lightValueChangeListener != null) {
				if (modeStatus == MODE_COLORT_SELECT) {
					value = coldLightValue;
				} else if (modeStatus == MODE_RGB_SELECT) {
					value = rgbLightValue;
				}
			}
			return value;
		}
		/**
		 * Must stay in step with getCurLightValue so a brightness step reads and writes the same
		 * field.
		 */
		private void setCurLightValue(int value) {
			if (lightValueChangeListener != null) {
				if (modeStatus == MODE_COLORT_SELECT) {
					coldLightValue = value;
				} else if (modeStatus == MODE_RGB_SELECT) {
					rgbLightValue = value;
				} else {
					lightValue = value;
				}
			} else {
				lightValue = value;
			}
		}
		/**
		 * Random hue and saturation at full value.
		 */
		private int getColor() {
				if (random == null)
						random = new Random();
				final float[] hsv = new float[]{random.nextInt(360), random.nextFloat(), 1f};
				// The mask leaves alpha at 0x50 since HSVToColor returns opaque colours, making
				// each band about 31% opaque.
				return Color.HSVToColor(hsv) & 0x50FFFFFF;
		}
		private void setScaleExtraMode(float scale) {
			// In cold-light mode only, the brightness fraction selects the quick-mode bit: 20 of
			// 100 gives 0.2 and bit 1, 50 gives 2, 100 gives 4, anything else clears the
			// selection.
			if (modeStatus == MODE_COLD_LIGHT_SELECT) {
				if (scale == LIGHT_SCALE_LIT) {
					colourTempValueSelected = 1;
				} else if (scale == LIGHT_SCALE_MOD) {
					colourTempValueSelected = 2;
				} else if (scale == LIGHT_SCALE_BIG) {
					colourTempValueSelected = 1 << 2;
				} else {
					colourTempValueSelected = 0;
				}
			}
		}
		private void refreshCenterPoint() {
				// Moves the ring to where the current value would be picked, the inverse of
				// coordToColdValue and coordToColor.
				if (modeStatus == MODE_COLORT_SELECT) { 
						float scale = (float)colourTempValue / maxColourTempValue;
						float rectCtrlHeight = rectTouchCtrl.height();
						float xCoord = rectTouchCtrl.centerX();
						float yCoord = scale * rectCtrlHeight;
						// rectTitle.bottom equals rectTouchCtrl.top, so this adds back the area's
						// top; 50 of 100 over an 800 px area lands at 200 + 400.
						circleProgressView.setCoordPosition((int)xCoord, (int)yCoord + rectTitle.bottom, false);
				} else if (modeStatus == MODE_RGB_SELECT){
						final float[] hsv = new float[]{0,0,0};
						Color.colorToHSV(rgbValue, hsv);
						float ra = hsv[1] * whiteAreaRadius;
						// Inverse of coordToColor: the screen angle is 270 - hue, so hue 0 gives
						// 270° (straight up) and hue 300 gives 330° (upper right).
						float angle = (270f - hsv[0]);
						if (angle < 0) {
								angle += 360f;
						}
						final double radiansAngle = Math.toRadians(angle);
						float cX = rectTouchCtrl.centerX() + (float) Math.cos(radiansAngle) * ra;
						float cY = rectTouchCtrl.centerY() + (float) Math.sin(radiansAngle) * ra;
						circleProgressView.setCoordPosition((int)cX, (int)cY, false);
				} else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
					circleProgressView.setCoordPosition(rectTouchCtrl.centerX(), rectTouchCtrl.centerY(), false);
				}
				// Cold-light mode keeps the ring up without a timer; other modes let it auto-hide
				// after 8 seconds.
				circleProgressView.setAutoDismiss(modeStatus != MODE_COLD_LIGHT_SELECT);
				if (modeStatus == MODE_COLD_LIGHT_SELECT)
					circleProgressView.setProgressStrokeVisible(true);
		}
		/**
		 * Post 刷新控件
		 */
		public void postRefreshView() {
				// Posted through the child so refreshView runs on the UI thread; View.post holds
				// the task until the child is attached.
				circleProgressView.post(postRefreshRunnable);
		}
		 /**
		 * 刷新中心点位置与亮度进度
		 **/
		public void refreshView() {
				// lightShader is null until a valid measure, so refreshes before layout do
				// nothing.
				if (lightShader == null)
						return;
				refreshCenterPoint();
				// Re-applies the active mode's stored brightness so the ring's arc matches the
				// mode being shown.
				if (lightValueChangeListener != null) {
					if (modeStatus == MODE_COLORT_SELECT) {
						setColdLightValue(coldLightValue);
					} else if (modeStatus == MODE_RGB_SELECT) {
						setRGBLightValue(rgbLightValue);
					}
				}
				invalidate();
		}
		public OnLightValueChangeListener getLightValueChangeListener() {
				return lightValueChangeListener;
		}
		public void setOnLightValueChangeListener(
						OnLightValueChangeListener lightValueChangeListener) {
				this.lightValueChangeListener = lightValueChangeListener;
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
		public void setColourTempValueSelected(int colourTempValueSelected) {
				this.colourTempValueSelected = colourTempValueSelected;
				invalidate();
		}

		public int getColourTempValue() {
				return colourTempValue;
		}
		public void setColourTempValue(int colourTempValue) {
				this.colourTempValue = colourTempValue;
				invalidate();
		}

		public void setMinLightValueOffset(int minLightValueOffset) {
			this.minLightValueOffset = minLightValueOffset;
		}
		/**
		 * Values below minLightValueOffset read back as the offset; with offset 5, stored 0 or 3
		 * both return 5.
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
		 * 通用调色面板，无法指定颜色值
		 * @param 光值
		 */
		public void setLightValue(int lightValue) {
				// Values outside 0..max are ignored. The ring angle uses the raw value while the
				// stored value drops to 0 below the offset; 3 of 100 gives angle (int)10.8 = 10.
				final float scale = (float)lightValue / maxLightValue;
				if (scale >= 0 && scale <= 1.0f) {
						setScaleExtraMode(scale);
						this.lightValue = lightValue < minLightValueOffset ? 0 : lightValue;
						int progressAngle = (int)(360 * scale);
						circleProgressView.setProgressAngle(progressAngle, false);
				}
		}
		public void setRGBLightValue(int lightValue) {
			final float scale = (float) lightValue / maxLightValue;
			if (scale >= 0 && scale <= 1.0f) {
				this.rgbLightValue = lightValue < minLightValueOffset ? 0 : lightValue;
				int progressAngle = (int)(360 * scale);
				circleProgressView.setProgressAngle(progressAngle, false);
			}
		}
		public void setColdLightValue(int lightValue) {
			final float scale = (float) lightValue / maxLightValue;
			if (scale >= 0 && scale <= 1.0f) {
				this.coldLightValue = lightValue < minLightValueOffset ? 0 : lightValue;
				int progressAngle = (int)(360 * scale);
				circleProgressView.setProgressAngle(progressAngle, false);
			}
		}
		public int getLightValueScale(int coldLightMode) {
			float scale = -1;
			// Turns quick-mode bits into a brightness: bit 1 only gives 20% of max, bit 2 50%, bit
			// 4 100%. No bit gives -max. A value like 3 is not 0x01, so bit 2 decides it.
			if (coldLightMode == 0x01) {
				scale = LIGHT_SCALE_LIT;
			} else if ((coldLightMode >> 1 & 1) == 1) {
				scale = LIGHT_SCALE_MOD;
			} else if ((coldLightMode >> 2 & 1) == 1) {
				scale = LIGHT_SCALE_BIG;
			}
			return (int)(scale * maxLightValue);
		}
		public int getColdValuesToMode(int coldValues) {
			// Inverse for the values 0, 50 and 100 only, giving bits 1, 2 and 4; any other value
			// gives 0.
			return coldValues == 0 ? 1 : (coldValues == 50 ? 2 : (coldValues == 100 ? 4 : 0));
		}
		public int getColdValueScale(int coldLightMode) {
			// Like getLightValueScale, but the first mode maps to 0 and the scale is
			// maxColourTempValue; with max 100: 1 gives 0, 2 gives 50, 4 gives 100.
			float scale = -1;
			if (coldLightMode == 0x01) {
				scale = 0;
			} else if ((coldLightMode >> 1 & 1) == 1) {
				scale = LIGHT_SCALE_MOD;
			} else if ((coldLightMode >> 2 & 1) == 1) {
				scale = LIGHT_SCALE_BIG;
			}
			return (int)(scale * maxColourTempValue);
		}
		public int getRgbValue() {
				return rgbValue;
		}
		
		public void setRgbValue(int rgbValue) {
				// Non-opaque colours are rejected outright and black becomes white, since both
				// would break the full-view fill and the zero-value point on the wheel.
				if (Color.alpha(rgbValue) < 255) { 
						Log.e(TAG, "error alpha value!");
		                return; 
		        } 
		        if (rgbValue == Color.BLACK) {
		              Log.e(TAG, "not support black color!");
		              rgbValue = Color.WHITE;
		        }
		        this.rgbValue = rgbValue;
		        refreshView();
		}
		public int getPowerStatus() {
				return powerStatus;
		}
		public boolean getOnoffStatus() {
				return powerStatus == POWER_STATUS_ON;
		}
		public void setPowerStatus(int powerStatus) {
				// Any change refreshes. Turning power on from off or NA also shows the ring and
				// starts its hide timer.
				if (this.powerStatus != powerStatus) {
						if (this.powerStatus != POWER_STATUS_ON && powerStatus == POWER_STATUS_ON)
								circleProgressView.setProgressStrokeVisible(true);
						this.powerStatus = powerStatus;
						refreshView();
				}
		}
		public void setPowerStatus(boolean onoff) {
				setPowerStatus(onoff ? POWER_STATUS_ON : POWER_STATUS_OFF);
		}
		public int getModeStatus() {
				return modeStatus;
		}
		public void setModeStatus(int modeStatus) {
				// Changing mode only invalidates; callers need refreshView to move the ring and
				// reset auto-dismiss for the new mode.
				if (this.modeStatus != modeStatus) {
						this.modeStatus = modeStatus;
						invalidate();
				}
		}
		public int getMaxColourTempValue() {
				return maxColourTempValue;
		}
		public void setMaxColourTempValue(int maxColourTempValue) {
				this.maxColourTempValue = maxColourTempValue;
		}
		public int getMaxLightValue() {
				return maxLightValue;
		}
		public void setMaxLightValue(int maxLightValue) {
				this.maxLightValue = maxLightValue;
		}
		public void setQuickCtrlDesc(String action1, String action2, String action3) {
				// Label positions depend on measured widths, so they are recomputed here; before
				// the first measure initTxtRect returns early and initStaticData does it later.
				modeActionTxt1 = action1;
				modeActionTxt2 = action2;
				modeActionTxt3 = action3;
				initTxtRect();
				invalidate();
		}
		public void setPickColorOnly(boolean isPickColorOnly) {
		}
		public void setPickerTopPadding(int padding) {
				this.topPadding = padding;
		}
		public void setFullScreenEnable(boolean isFullScreen) {
				this.isFullScreen = isFullScreen;
		}
		/**
		 * 释放控件内部资源，如Bitmap
		 */
		private void releaseResource() {
				// Recycles bitmaps behind the bitmap drawables and nulls the fields. The draw
				// paths check these for null, and a null left drawable also disables the left
				// button.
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
		private void releaseDrawable(Drawable drawable) {
				// Only BitmapDrawables hold a bitmap to recycle; other drawables are left as they
				// are.
				if (drawable != null && drawable instanceof BitmapDrawable) {
						Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
						if (bmp != null) {
								bmp.recycle();
						}
				}
		}
		/** 替换右边提示 */
		private Drawable modeRightBmp;
		public void setLeftModeDrawable(Drawable leftDrawable) {
			modeLeftBmp = leftDrawable;
		}
		public void setRightModeDrawable(Drawable RightDrawable) {
				modeRightBmp = RightDrawable;
		}
		public Drawable getRightModeDrawable() {
				return modeRightBmp;
		}
		public Drawable getLeftModeDrawable() {
			return modeLeftBmp;
		}
		public interface OnLightValueChangeListener {
				/**
				 * 调节冷光值回调
				 * @param view
				 * @param lightValue
				 */
				public void onColdLightValueChange(ColorSelectPanelView view, int lightValue, boolean isActionUp);
				/**
				 * 调节RGB光回调
				 * @param view
				 * @param lightValue
				 */
				public void onRGBLightValueChange(ColorSelectPanelView view, int lightValue, boolean isActionUp);
		}
		public interface LightPanelClickListener {
				/**
				 * 打开、关闭电源
				 * @param view
				 */
				public void onClickPower(ColorSelectPanelView view, int currentPowerStatus);
				/**
				 * 右边功能区
				 * @param view
				 */
				public void onClickSwitchPanel(ColorSelectPanelView view, int currentPanelStatus);
				/**
				 * 选择调色模式
				 * @param lightMode
				 */
				public void onClickLightMode(ColorSelectPanelView view, int lightMode);
				/**
				 * 温度回调
				 * @param view
				 * @param colourTempValue 色温
				 */
				public void onChangeCtrlColdValue(ColorSelectPanelView view, int colourTempValue, boolean isActionUp);
				/**
				 * 选择RGB调色
				 * @param view
				 * @param rgbValue RGB调色光
				 */
				public void onCtrlRGBColor(ColorSelectPanelView view, int rgbValue, boolean isActionUp);
				/**
				 * 亮度回调
				 * @param view
				 * @param colorLightValue 亮度
				 */
				public void onLightValueChange(ColorSelectPanelView view, int colorLightValue, boolean isActionUp);
				/**
				 * 左边区域回调
				 * @param view
				 */
				public void onClickPowerLeft(ColorSelectPanelView view);
		}
		/**
		 * 圆形亮度进度条，尺寸变化后需调用 {@link #initData()}。 
		 */
		private class CircleProgressView extends View {
				/**
				 * The ring view drawn over the control area. It paints a marker disc at the picked
				 * point and a brightness arc that auto-hides, and it reads the outer panel's mode,
				 * power and sizes directly.
				 */
				private static final int MAX_RPOGRESS_ANGLE = 360;
				// 进度环宽度
				private int ringStrokeSize = 8;		
				// 阴影、抗锯齿范围
				private int centerShadowSize = 1;		
				// 内圈中心线
				private int centerRingStrokeSize = 8;	
				// 中圈白色园半径
				private float centerRingRadius = 9.5f;
				// 外圈半径
				private int ringRadius = 36;
				// 进圈背景色
				private int ringStrokeBackgroudColor = 0x66000000;
				// 阴影色
				private int shadowColor = 0x33000000;
				// 进度条颜色
				private int ringStrokeColor = 0xFFFFFFFF;
				// 记录是否隐藏即时进度条
				private boolean hideStroke = true;
				// 是否自动隐藏进度条
				private boolean autoDismiss = true;
				// 当前绘制的进度条参数
				private int currentArc = 0;
				/**
				 * Handler on the creating thread that schedules hideStrokeRun delayTimeRun ms
				 * after the ring is last shown.
				 */
				private Handler postHandler;
				// 默认执行延时任务时间
				private int delayTimeRun = 8000;
				private Runnable hideStrokeRun;
				private Paint colorAreaPaint;
				private RectF circleRect;
				private Path arcPath;
				public CircleProgressView(Context context) {
						super(context);
						init(context);
				}
				/**
				 * 设置坐标位置
				 * @param x
				 * @param y
				 * @param needShowStroke 是否显示进度条
				 */
				public void setCoordPosition(int x, int y, boolean needShowStroke) {
						// Moves the thumb as well, then centres this view's box on (x, y) in
						// control-area coordinates, subtracting rectTitle.bottom because the
						// parent layout starts at the control area's top.
						moveToCenterPoint(x, y);
						cpvLayoutParem.x = x - cpvLayoutParem.width / 2;
						cpvLayoutParem.y = y - cpvLayoutParem.height / 2 - rectTitle.bottom;
						setLayoutParams(cpvLayoutParem);
						setProgressStrokeVisible(needShowStroke);
				}
				/**
				 * 重新绘制360度角度
				 * @param angel 进度条角度
				 */
				public void setProgressAngle(int angel, boolean needShowStroke) {
						// Clamps the arc to 0..360 degrees.
						if (angel < 0) {
								angel = 0;
						}
						currentArc = angel > MAX_RPOGRESS_ANGLE ? MAX_RPOGRESS_ANGLE : angel;
						setProgressStrokeVisible(needShowStroke);
				}
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				private void init(Context context) {
						// Software rendering is requested so the shadow layers set on
						// colorAreaPaint for circles and paths are drawn.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
								setLayerType(View.LAYER_TYPE_SOFTWARE, null);
						colorAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
						colorAreaPaint.setColor(Color.WHITE);
						colorAreaPaint.setDither(true);
						colorAreaPaint.setStrokeJoin(Paint.Join.ROUND);
						colorAreaPaint.setStrokeCap(Paint.Cap.ROUND);
						postHandler = new Handler();
						// Hides the ring only when auto-dismiss is on; cold-light mode turns it
						// off so the ring stays.
						hideStrokeRun = new Runnable() {
			          @Override
			          public void run() {
			          	// 定时隐藏进度条，不隐藏调色面板
			          	if (autoDismiss) {
			          		hideStroke = true;
							setProgressStrokeVisible(false);
			          	}
			          }
			    };
						arcPath = new Path();
				
						float scale = getResources().getDisplayMetrics().density;
						ringStrokeSize = (int)(ringStrokeSize * scale + 0.5f);
						centerShadowSize = (int)(centerShadowSize * scale + 0.5f);
						centerRingStrokeSize = (int)(centerRingStrokeSize * scale + 0.5f);
						centerRingRadius *= scale;
						ringRadius = (int)(ringRadius * scale + 0.5f);
				}
				public void initData() {
						// Rectangle for the arc, inset by the stroke width. drawAngleProgress
						// shifts it by shadowSize + stroke/2, so a 140 px ring with 16 px stroke
						// and 4 px shadow spans 4..144 inside the 148 px box.
						circleRect = new RectF(0, 0, ringSize - ringStrokeSize, ringSize - ringStrokeSize);
				}
				public boolean isStrokeVisible() {
						return !hideStroke;
				}
				public int getProgressAngle() {
						return currentArc;
				}
				public void setProgressVisibleImm(boolean visibility) {
						// Sets hideStroke directly, because setProgressStrokeVisible(false) alone
						// does not hide the ring.
						hideStroke = !visibility;
						setProgressStrokeVisible(visibility);
				}
				/**
				 * 是否允许定时自动隐藏进度条
				 */
				public void setAutoDismiss(boolean dismiss) {
						autoDismiss = dismiss;
				}
				public void setProgressStrokeVisible(boolean visibility) {
						// Showing restarts the hide timer; false only triggers a redraw of both
						// views and leaves hideStroke as it is.
						if (visibility) {
								hideStroke = false;
								postHandler.removeCallbacks(hideStrokeRun);
								postHandler.postDelayed(hideStrokeRun, delayTimeRun);
						}
				ColorSelectPanelView.this.invalidate();
				invalidate();
				}
				@Override
				protected void onDraw(Canvas canvas) {
					super.onDraw(canvas);
					// In RGB mode the marker disc shows only with the ring; in other modes it
					// always shows.
					if (isStrokeVisible() || modeStatus != MODE_RGB_SELECT)
						drawCenterRing(canvas);
					drawAngleProgress(canvas);
				}
				/**
				 * 画中心圆环
				 * @param canvas
				 */
				private void drawCenterRing(Canvas canvas) {
					// With power on the marker is a white stroked ring with a drop shadow around a
					// disc filled with the RGB pick, or white in other modes. With power off only
					// cold-light mode shows a plain white disc.
					if (powerStatus == POWER_STATUS_ON) {
						//画圆形
						colorAreaPaint.setStyle(Paint.Style.STROKE);
						canvas.save();
						canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
						colorAreaPaint.setColor(ringStrokeColor);
						// 设置下方阴影
						colorAreaPaint.setShadowLayer(centerShadowSize, 1, centerShadowSize, shadowColor);
						colorAreaPaint.setStrokeWidth(centerRingStrokeSize);
						canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
						
						int centerColor = Color.BLACK;
						if (modeStatus == MODE_RGB_SELECT) {
							centerColor = rgbValue;
							colorAreaPaint.setShadowLayer(centerShadowSize, -1, -1, shadowColor);
						} else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
							centerColor = Color.WHITE;
							colorAreaPaint.clearShadowLayer();
						}
						// Black fills become white, so the disc never turns black in
						// colour-temperature mode or for a black pick.
						if (centerColor == Color.BLACK) {
							centerColor = Color.WHITE;
						}
						colorAreaPaint.setColor(centerColor);
						colorAreaPaint.setStyle(Paint.Style.FILL);
						// The inner fill's radius is a quarter stroke inside the ring's centre
						// line, so it overlaps the ring's inner half.
						canvas.drawCircle(0, 0, centerRingRadius - centerRingStrokeSize / 4, colorAreaPaint);
						canvas.restore();
					} else if (modeStatus == MODE_COLD_LIGHT_SELECT) {
						canvas.save();
						canvas.translate(cpvLayoutParem.width / 2, cpvLayoutParem.height / 2);
						colorAreaPaint.setColor(Color.WHITE);
						colorAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
						canvas.drawCircle(0, 0, centerRingRadius, colorAreaPaint);
						canvas.restore();
					}
				}
				/**
			   * 画进度条
			   */
			  private void drawAngleProgress(Canvas canvas) {
			  	// The arc draws only while visible with power on: a translucent full-circle track,
			  	// then the value arc in white.
			  	if (!hideStroke && powerStatus == POWER_STATUS_ON) {
			  		canvas.save();
			  		canvas.translate(shadowSize + ringStrokeSize / 2,
			  				shadowSize + ringStrokeSize / 2);
							colorAreaPaint.setStyle(Paint.Style.STROKE);
							colorAreaPaint.setStrokeWidth(ringStrokeSize);
							colorAreaPaint.setShadowLayer(shadowSize, 0, 0, shadowColor);
							colorAreaPaint.setColor(ringStrokeBackgroudColor);
							arcPath.reset();
							// Start angle -90 places 0° at 12 o'clock.
							arcPath.addArc(circleRect, -90, MAX_RPOGRESS_ANGLE);
							canvas.drawPath(arcPath, colorAreaPaint);
	
							colorAreaPaint.clearShadowLayer();
							colorAreaPaint.setColor(ringStrokeColor);
							//角度值需要取反
							arcPath.reset();
							// A negative sweep draws the arc counter-clockwise; 180 covers the
							// left half.
							arcPath.addArc(circleRect, -90, -currentArc);
							canvas.drawPath(arcPath, colorAreaPaint);
							// 复原
							colorAreaPaint.setPathEffect(null); 
							canvas.restore();
			  	}
			  }
		}
		/**
		 * Draws one of several drawables in a draw rectangle, with a pressed halo from the touch
		 * rectangle when its status equals state_pressed; the rectangles and index must be set
		 * before draw.
		 */
		private class DrawClickArea {
				private ArrayList<Drawable> mDrawables;
				private Rect mRectDrawArea;
				private Rect mRectTouchArea;
				
				private int mStatus;
				private int mCurenWhich;
				public void draw(Canvas canvas) {
						if (mDrawables != null) {
								if (mStatus == android.R.attr.state_pressed) {
										canvas.drawCircle(mRectTouchArea.centerX(), mRectDrawArea.centerY(), mRectTouchArea.width() / 2, statusPaint);
								}
								Drawable d = mDrawables.get(mCurenWhich);
								d.setBounds(mRectDrawArea);
								d.draw(canvas);
						}
				}
				
				public void setDrawWhich(int w) {
						mCurenWhich = w;
				}
				
				public void setStatus(int sta) {
						mStatus = sta;
				}
				
				public void addDrawable(Drawable d) {
						if (mDrawables == null) {
								mDrawables = new ArrayList<Drawable>(3);
						}
						mDrawables.add(d);
				}
		}
		/**
		 * 震动
		 * @param context
		 * @param pattern
		 * @param isRepeat
		 */
		private static void Vibrate(final Context context, final long[] pattern, boolean isRepeat) {
				// vibrate(pattern, repeat) uses -1 for a single run and 1 to repeat from the
				// pattern's second entry.
				Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				vib.vibrate(pattern, isRepeat ? 1 : -1);
		}
}
