/*
 * Draws a round control panel: a solid fill, a translucent disc with a drawable over it, an
 * optional rotating gradient ring with a dot at its head, and then two children, a color view and
 * an inflated content layout, each placed as the same centered square. onMeasure (or
 * setViewLayoutSize) fixes the panel size, and initViewSizeParam turns the height into pixel
 * radii, the child square's side and the text and icon sizes, which setElementsSize pushes into
 * the content views. The ring turns through a self-posting Runnable that advances mRoundAngle,
 * which dispatchDraw reads. The public content setters choose a slot in the content layout by the
 * SF_CONTENT_POSTION codes.
 */
package com.galmevo.common.tcm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class CirclePanel extends ViewGroup {

	/**
	 * Slot codes for the content setters; each setter ignores codes it has no case for, so
	 * setContentIconRes acts only on 1 to 4, and getContentView gives null for TEMP and TEMP_UNIT,
	 * which makes visibility and alpha calls on those two do nothing.
	 */
	public static final int SF_CONTENT_POSTION_TOP_LEFT      = 1;
	public static final int SF_CONTENT_POSTION_TOP_RIGHT     = 2;
	public static final int SF_CONTENT_POSTION_BOTTOM_LEFT   = 3;
	public static final int SF_CONTENT_POSTION_BOTTOM_RIGHT  = 4;
	public static final int SF_CONTENT_POSTION_TEMP          = 5;
	public static final int SF_CONTENT_POSTION_TEMP_UNIT     = 6;
	public static final int SF_CONTENT_POSTION_MODE          = 7; 


	/**
	 * Milliseconds between ring frames; POST_REFRESH_STOP_SPACE is the pause after a full turn
	 * before the next turn starts.
	 */
	private final int POST_REFRESH_DELAY = 10;
	private final int POST_REFRESH_STOP_SPACE = 3000;

	/**
	 * Degrees added per frame: 720 frames of 0.5 reach exactly 360, so a turn takes at least 7.2 s
	 * at 10 ms a frame.
	 */
	private final float ROTATE_ANGLE_SPACE = 0.5f;

	private Paint mBgPaint;
	private Paint mAnimPaint;
	private Paint mAnimHeaderPaint;
	private Matrix mShaderMatrix;
	private Interpolator mInterpolator;

	private int mBackgroudColor = 0xFF28AAE5;
	private int mAlphaColor = 0x1A000000;
	private int mAnimShaderColor = 0xFFFF0000;

	private boolean mShowAnim = true;

	private int mWidth = 0;
	private int mHeight = 0;
	/**
	 * The first three of these ratios, and mAnimRadiusScale, multiply mHeight; all the others
	 * multiply mDrawChildAreaDia. At a height of 1000 px the child square is 892 px.
	 */
	private float mDrawChildAreaScale = 0.8921f;
	private float mAlphaBackgroudRadiusScale = 0.424f;
	private float mDrawableAlphaRadiusScale  = 0.4793f;
	private int mAlphaBackgroudRadius;

	private int mDrawChildAreaDia;

	private float mAnimRadiusScale = 0.495f;
	private float mPanelModeTxtMarginTopScale = 0.06f;
	private int mAnimRaius;

	/**
	 * These are given in dp and turned into pixels once in init; the constructor runs init before
	 * any size is computed.
	 */
	private int mAnimStrokeWidth = 2;
	private int mAnimStrokeHeaderRadius = 2;

	private float mContentWidthScale = 0.195f;
	private float mPanelTopTextScale = 0.056f;
	private float mPanelIcScale = 0.065f;
	private float mPanelTxtMarginImg = 0.012f;
	private float mPanelBottomIcScale = 0.07f;
	private float mTempTextScaleAdjust = 0.305f;
	/**
	 * setElementsSize resets the temperature text to this size on every resize, so a shrink chosen
	 * by setContentText lasts only until the next size change.
	 */
	private float mTempTextScale = 0.325f;
	private float mTempTextUnitScale = 0.139f;
	private float mModeTextScale = 0.056f;
	private float mModeTextLinesSpaceScale = 0.9f;





	private ViewGroup vgPanelDisplay;
	private TextView txtvMode;

	private View viewHum;
	private ImageView imgvHumPercent;
	private TextView txtvHumPercent;
	private View viewRTemp;
	private ImageView imgvRTemp;
	private TextView txtvRTemp;
	private View viewTimerOn;
	private ImageView imgvTimerOn;
	private TextView txtvTimerOn;
	private View viewTimerOff;
	private ImageView imgvTimerOff;
	private TextView txtvTimerOff;

	private TextView txtvTemp;
	private TextView txtvTempUnit;

	private CirclePanelCourlorView circlePanelCourlorView;

	public CirclePanel(Context context) {
		this(context, null);
	}

	public CirclePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);

	}



	/**
	 * Stores the color for dispatchDraw's full-canvas fill rather than handing it to View's
	 * background.
	 */
	@Override
	public void setBackgroundColor(int backColor) {
		mBackgroudColor = backColor;
		invalidate();
	}

	/**
	 * Sizes are recomputed at once, but the next onMeasure replaces them whenever they differ from
	 * the measure spec sizes.
	 */
	public void setViewLayoutSize(int width, int height) {
		mWidth = width;
		mHeight = height;

		requestLayout();
		initViewSizeParam();
	}

	/**
	 * Each toggle recolors the ring with the color view's current top color, so the ring matches
	 * that view.
	 */
	public void setShowAnim(boolean showAnim) {
		mShowAnim = showAnim;

		int animColor = circlePanelCourlorView.getTopColor();

		setAnimColor(animColor);

		invalidate();
	}

	public void setCourlorColors(int[][] colors) {
		circlePanelCourlorView.setColors(colors);
	}

	public void startTransAnim(int to) {
		circlePanelCourlorView.startTrans(to);
	}

	public void startTransAnim(int to, int smallIndex) {
		circlePanelCourlorView.startTrans(to, smallIndex);
	}

	public void setMaxOffset(int maxOffest) {
		circlePanelCourlorView.setMaxOffset(maxOffest);
	}

	public void setCurOffset(int curOffest) {
		circlePanelCourlorView.setCurOffset(curOffest);
	}

	public void setTransColor(int top, int bottom) {
		circlePanelCourlorView.setTransColor(top, bottom);
	}



	/**
	 * Ignores the given bounds and uses mWidth and mHeight; every child is measured exactly and
	 * placed centered, e.g. 1000x1000 with a side of 892 gives bounds 54 to 946 on both axes.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		final int count = getChildCount();
		final int width = mWidth;
		final int height = mHeight;

		final int centerx = width / 2;
		final int centery = height / 2;
		final int dia = mDrawChildAreaDia / 2;
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(mDrawChildAreaDia, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mDrawChildAreaDia, MeasureSpec.EXACTLY));
			child.layout(centerx - dia, centery - dia, centerx + dia, centery + dia);
		}


	}

	/**
	 * Children are drawn last through super, so they paint over the fill, the disc and the ring.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		canvas.drawColor(mBackgroudColor);

		drawBackgroud(canvas);


		if (mShowAnim) {
			drawRoundAnim(canvas);
		}




		

		super.dispatchDraw(canvas);
	}

	/**
	 * Height is capped at width: a 800x1200 spec gives 800x800, a 1200x800 spec keeps 1200x800,
	 * and all radii follow the 800 height. Sizes are recomputed only when a stored size differs
	 * from the spec; with a taller spec the stored height never equals it, so they are recomputed
	 * on each pass.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (mWidth == 0 || mHeight == 0 || mWidth != width || mHeight != height) {

			mWidth = width;
			if (height > width) {
				mHeight = width;
			} else {
				mHeight = height;
			}

			initViewSizeParam();

		}

		setMeasuredDimension(mWidth, mHeight);
	}

	/**
	 * Paints are built before the children are added; addView with -1 gives MATCH_PARENT params.
	 * The layout is inflated with a null root, so those params replace its own, and initSubView
	 * must follow because it searches the inflated tree.
	 */
	@SuppressLint("InflateParams")
	private void init(Context context) {

		mBackgroudColor = context.getResources().getColor(R.color.main_blue);

		mInterpolator = new AccelerateDecelerateInterpolator();

		mShaderMatrix = new Matrix();
		
		mPanelAlpha = getResources().getDrawable(R.drawable.tcm_circle_panel_alpha);


		mAnimPaint = new Paint();
		mAnimPaint.setAntiAlias(true);
		mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
		mAnimPaint.setStyle(Paint.Style.STROKE);
		mAnimHeaderPaint = new Paint();
		mAnimHeaderPaint.setAntiAlias(true);
		mAnimHeaderPaint.setStyle(Paint.Style.FILL);
		mAnimHeaderPaint.setColor(mAnimShaderColor);
		mBgPaint = new Paint();
		mBgPaint.setAntiAlias(true);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;






		// dp to px, e.g. 2 dp at density 3 becomes 6 px.
		mAnimStrokeWidth = Math.round(mAnimStrokeWidth * density);
		mAnimStrokeHeaderRadius = Math.round(mAnimStrokeHeaderRadius * density);

		mAnimPaint.setStrokeWidth(mAnimStrokeWidth);


		circlePanelCourlorView = new CirclePanelCourlorView(context);
		vgPanelDisplay = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.circle_view_contents, null);
		
		addView(circlePanelCourlorView, -1, -1);
		addView(vgPanelDisplay, -1, -1);

		initSubView();


	}

	/**
	 * Nothing changes until both sizes are non-zero. At a height of 1000 px the disc radius is
	 * 424, the drawable half-size 479, and the ring radius 495 minus half the stroke, e.g. 495 - 2
	 * = 493 for a 4 px stroke, so the stroke's outer edge stays at 495.
	 */
	private void initViewSizeParam() {
		if (mWidth == 0 || mHeight == 0) {
			return;
		}

		mDrawChildAreaDia = Math.round(mDrawChildAreaScale * mHeight);



		mAnimRaius = (int) (mAnimRadiusScale * mHeight) - mAnimStrokeWidth / 2;

		mAlphaBackgroudRadius = (int) (mAlphaBackgroudRadiusScale * mHeight);
		
		mDrawableAlphaRaius  = (int) (mDrawableAlphaRadiusScale * mHeight);



		setElementsSize();
	}

	/**
	 * Works in coordinates centered on the panel, with save and restore undoing the translate; the
	 * disc is drawn first and the drawable over it in a square of side 2 * mDrawableAlphaRaius.
	 */
	private void drawBackgroud(Canvas canvas) {
		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);
		mBgPaint.setColor(mAlphaColor);
		mPanelAlpha.setBounds(-mDrawableAlphaRaius, -mDrawableAlphaRaius, mDrawableAlphaRaius, mDrawableAlphaRaius);
		canvas.drawCircle(0, 0, mAlphaBackgroudRadius, mBgPaint);
		mPanelAlpha.draw(canvas);
		canvas.restore();

	}



	/**
	 * The angle from 0 to 360 is scaled to 0 to 1 and eased, so the ring starts slow, speeds up
	 * mid-turn and slows at the end, e.g. 90 gives 0.25, eased to about 0.146, or about 53
	 * degrees. The dot sits at the top of the circle, and positive canvas rotation moves it
	 * clockwise.
	 */
	private void drawRoundAnim(Canvas canvas) {
		float rotate = mRoundAngle;
		float fac = mInterpolator.getInterpolation(rotate / 360);
		rotate = 360 * fac;
		canvas.save();
		canvas.translate(mWidth / 2, mHeight / 2);
		canvas.rotate(rotate);
		canvas.drawCircle(0, 0, mAnimRaius, mAnimPaint);
		canvas.drawCircle(0, -mAnimRaius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);
		canvas.restore();
	}


	/**
	 * The head dot gets the plain color and the ring gets a rebuilt gradient.
	 */
	public void setAnimColor(int color) {
		mAnimShaderColor = color;
		mAnimHeaderPaint.setColor(color);
		mAnimPaint.setShader(buildAnimShader(color));
		invalidate();
	}




	/**
	 * Pending runs are removed first so repeated starts never queue two runnables, which would
	 * double the speed.
	 */
	public void startRotateAnim() {
		stopRotateAnim();
		postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
	}

	public void stopRotateAnim() {
		removeCallbacks(mRoundAnimRunnable);
	}
	
	/**
	 * Only resets the angle; the change shows at the next draw.
	 */
	public void resetRotateAnim() {
		mRoundAngle = 0;
	}

	private float mRoundAngle = 0;
	/**
	 * Each run advances the angle, invalidates and posts itself again. Drawing happens after run
	 * returns, so the frame at the end of a turn already sees 0, and the ring rests at its start
	 * during the 3000 ms pause.
	 */
	private Runnable mRoundAnimRunnable = new Runnable() {

		@Override
		public void run() {
			mRoundAngle += ROTATE_ANGLE_SPACE;
			invalidate();

			if (mRoundAngle >= 360) {
				postDelayed(this, POST_REFRESH_STOP_SPACE);
				mRoundAngle = 0;
			} else {
				postDelayed(this, POST_REFRESH_DELAY);
			}
		}
	};

	/**
	 * The gradient is centered at the origin to match the translated canvas, and the -90 rotation
	 * moves its start from 3 o'clock to 12 o'clock, where the dot is drawn. With null positions
	 * the four colors are spread evenly. The first two have zero alpha, so half the ring is clear.
	 * The third keeps the color's RGB with alpha masked by 0x88, which is 0x88 for an opaque
	 * color. The full color ends at 12 o'clock, just behind the clockwise-moving dot.
	 */
	private Shader buildAnimShader(int color) {

		mShaderMatrix.reset();
		mShaderMatrix.setRotate(-90);

		int [] intervals = { 0xffffff, 0xffffff, 0x88ffffff & color, color };
		SweepGradient sGradient = new SweepGradient(0, 0, intervals, null);
		sGradient.setLocalMatrix(mShaderMatrix);
		return sGradient;
	}



	
	/**
	 * Hides or restores only the top-left slot, and skips the call when it is already in that
	 * state.
	 */
	public void setOnlyOneTopLayout(){
		if (viewHum.getVisibility() != View.GONE) {
			setContentVisibility(false, SF_CONTENT_POSTION_TOP_LEFT);
		}
	}
	
	public void setRestoreTopLayout(){
		if (viewHum.getVisibility() != View.VISIBLE) {
			setContentVisibility(true, SF_CONTENT_POSTION_TOP_LEFT);
		}
	}
	
	/**
	 * A disabled slot is shown at mUnableStatusAlpha, 0.3.
	 */
	public void setContentStatusEnable(boolean enabled, int postion) {

		float enabledCoefficient = enabled ? 1f : mUnableStatusAlpha;

		setContentStatusEnable(enabledCoefficient, postion);
	}

	/**
	 * Alpha is applied only from API 11. A bottom slot asked for full opacity gets mBottomImgAlpha
	 * instead, so enabled bottom slots show at 0.6 and disabled ones at 0.3.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setContentStatusEnable(float alphaCoefficient, int postion) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if ((postion == SF_CONTENT_POSTION_BOTTOM_LEFT ||
					postion == SF_CONTENT_POSTION_BOTTOM_RIGHT)
					&& alphaCoefficient == 1f) {
				alphaCoefficient = mBottomImgAlpha;
			}
			View vc = getContentView(postion);
			if (vc != null) {
				vc.setAlpha(alphaCoefficient);
			}
		}
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden slot gives up its space in the content layout.
	 */
	public void setContentVisibility(boolean visibility, int postion) {

		int vis = visibility ? View.VISIBLE : View.GONE;

		View vc = getContentView(postion);
		if (vc!= null) {
			vc.setVisibility(vis);
		}

	}

	public void setContentIconRes(int resId, int postion) {
		switch (postion) {
		case SF_CONTENT_POSTION_TOP_LEFT:
			imgvHumPercent.setImageResource(resId);
			break;
		case SF_CONTENT_POSTION_TOP_RIGHT:
			imgvRTemp.setImageResource(resId);
			break;
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			imgvTimerOn.setImageResource(resId);
			break;
		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			imgvTimerOff.setImageResource(resId);
			break;
		default:
			;
		}
	}

	/**
	 * For MODE, text with a newline drops the top padding, while one line gets 0.06 of the side,
	 * e.g. 53 px at 892. The choice is kept in isClearModePadding so that setElementsSize repeats
	 * it after a resize.
	 */
	public void setContentText(@NonNull String text, int postion) {
		switch (postion) {
		case SF_CONTENT_POSTION_TOP_LEFT:
			txtvHumPercent.setText(text);
			break;
		case SF_CONTENT_POSTION_TOP_RIGHT:
			txtvRTemp.setText(text);
			break;
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			txtvTimerOn.setText(text);
			break;
		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			txtvTimerOff.setText(text);
			break;
		case SF_CONTENT_POSTION_TEMP:
			// Text of three or more characters shrinks to 0.305 of the diameter. Shorter text
			// uses the normal size of 0.325 of the diameter.
			if (3 <= text.length()) {
				txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScaleAdjust * mDrawChildAreaDia);
			} else {
				txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia);
			}
			txtvTemp.setText(text);
			break;
		case SF_CONTENT_POSTION_TEMP_UNIT:
			txtvTempUnit.setText(text);
			break;
		case SF_CONTENT_POSTION_MODE:
			if (text.contains("\n")) {
				isClearModePadding = true;
				txtvMode.setPadding(0, 0, 0, 0);
			} else {
				isClearModePadding = false;
				txtvMode.setPadding(0, (int) (mPanelModeTxtMarginTopScale * mDrawChildAreaDia) , 0, 0);
			}
			txtvMode.setText(text);
			break;
		default:
			;
		}
	}
	
	/**
	 * True shows the unit and mode texts, false removes both; the temperature text is left as it
	 * is.
	 */
	public void setShowCenterTxtOnly(boolean showCenterOnly) {
		int vis = showCenterOnly ? View.VISIBLE : View.GONE;
		txtvTempUnit.setVisibility(vis);
		txtvMode.setVisibility(vis);
	}
	
	private boolean isClearModePadding ;

	/**
	 * The bottom slots map to their containers and MODE maps to the text view itself; any other
	 * code returns null, and callers check for it.
	 */
	private View getContentView(int postion) {
		View vc = null;
		switch (postion) {
		case SF_CONTENT_POSTION_TOP_LEFT:
			vc = viewHum;
			break;
		case SF_CONTENT_POSTION_TOP_RIGHT:
			vc = viewRTemp;
			break;
		case SF_CONTENT_POSTION_BOTTOM_LEFT:
			vc = viewTimerOn;
			break;
		case SF_CONTENT_POSTION_BOTTOM_RIGHT:
			vc = viewTimerOff;
			break;
		case SF_CONTENT_POSTION_MODE:
			vc = txtvMode;
			break;
		default:

		}
		return vc;
	}

	/**
	 * Needs these ids in circle_view_contents; any that are absent leave null fields, which the
	 * setters and setElementsSize then dereference.
	 */
	private void initSubView() {
		viewHum = vgPanelDisplay.findViewById(R.id.lil_cp_percent);
		imgvHumPercent = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_percent);
		txtvHumPercent = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_percent);
		viewRTemp = vgPanelDisplay.findViewById(R.id.lil_cp_rtemp);
		imgvRTemp = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_rtemp);
		txtvRTemp = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_rtemp);
		txtvTemp = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_temp);
		txtvTempUnit = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_unit);
		txtvMode = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_mode);
		viewTimerOn = vgPanelDisplay.findViewById(R.id.lil_cp_timer_on);
		imgvTimerOn = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_timer_on);
		txtvTimerOn = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_timer_on);
		viewTimerOff = vgPanelDisplay.findViewById(R.id.lil_cp_timer_off);
		imgvTimerOff = (ImageView) vgPanelDisplay.findViewById(R.id.imgv_cp_timer_off);
		txtvTimerOff = (TextView) vgPanelDisplay.findViewById(R.id.txtv_cp_timer_off);
	}

	private Drawable mPanelAlpha;
	private int mDrawableAlphaRaius;
	private float mUnableStatusAlpha = 0.3f;
	private float mBottomImgAlpha = 0.6f;
	
	/**
	 * Called only from initViewSizeParam after mDrawChildAreaDia is set. At 892 the content width
	 * is 173, the top icon 57, the text margin 10, the top text 49.95 px and the bottom icon 62.
	 */
	private void setElementsSize() {

		int contentWidthSize = (int) (mContentWidthScale * (mDrawChildAreaDia));
		int topIcSize = (int) (mPanelIcScale * mDrawChildAreaDia);
		int txtMarginTop = (int) (mPanelTxtMarginImg * mDrawChildAreaDia);
		float txtTopSize = mPanelTopTextScale * mDrawChildAreaDia;
		int bottomIcSize = (int) (mPanelBottomIcScale * mDrawChildAreaDia);

		setContentViewSize(viewHum, contentWidthSize, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentViewSize(viewRTemp, contentWidthSize, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentViewSize(imgvHumPercent, topIcSize, topIcSize);
		setContentViewSize(imgvRTemp, topIcSize, topIcSize);
		setContentViewSize(imgvTimerOn, bottomIcSize, bottomIcSize);
		setContentViewSize(imgvTimerOff, bottomIcSize, bottomIcSize);
		txtvHumPercent.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTopSize);
		txtvRTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTopSize);
		txtvTimerOn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTopSize);
		txtvTimerOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtTopSize);
		txtvTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextScale * mDrawChildAreaDia);
		txtvTempUnit.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTempTextUnitScale * mDrawChildAreaDia);
		txtvMode.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModeTextScale * mDrawChildAreaDia);
		
		if (isClearModePadding) {
			txtvMode.setPadding(0, 0, 0, 0);
		} else {
			txtvMode.setPadding(0, (int) (mPanelModeTxtMarginTopScale * mDrawChildAreaDia) , 0, 0);
		}
		txtvMode.setLineSpacing(0, mModeTextLinesSpaceScale);
		
		setContentViewMarginTop(txtvHumPercent, txtMarginTop);
		setContentViewMarginTop(txtvRTemp, txtMarginTop);
		// The cast needs the timer text's parent to be a LinearLayout; the top margin value of the
		// top texts is reused as its left margin.
		LinearLayout.LayoutParams lpTimer = (LinearLayout.LayoutParams) txtvTimerOn.getLayoutParams();
		lpTimer.leftMargin = txtMarginTop;
		txtvTimerOn.setLayoutParams(lpTimer);
		// On each resize the bottom-left slot gets a black icon tint, 0.6 alpha and
		// mBottomViewColor text; the bottom-right slot is not restyled here.
		imgvTimerOn.setColorFilter(Color.BLACK);
		setContentStatusEnable(mBottomImgAlpha, SF_CONTENT_POSTION_BOTTOM_LEFT);
		txtvTimerOn.setTextColor(mBottomViewColor);
		vgPanelDisplay.requestLayout();
	}
	
	private int mBottomViewColor = 0x99000000;

	/**
	 * Both helpers change the view's existing params and set them back so the view lays out again;
	 * this one also casts, so it needs a LinearLayout parent.
	 */
	private void setContentViewMarginTop(View v, int marginTop) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
		lp.topMargin = marginTop;
		v.setLayoutParams(lp);
	}

	private void setContentViewSize(View v, int width, int height) {
		ViewGroup.LayoutParams lp =  v.getLayoutParams();
		lp.width = width;
		lp.height = height;
		v.setLayoutParams(lp);
	}





}
