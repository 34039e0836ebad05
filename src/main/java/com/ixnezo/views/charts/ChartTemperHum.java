/*
 * Draws a two-curve chart of temperature and humidity on a shared 0 to 100 vertical scale, with
 * time labels along the bottom and temperature and percent labels up the sides. Callers size the
 * data store with setCurveCount, fill its slots with setData, and may replace the bottom labels
 * with setXMainDesps. Each onDraw first recomputes every size from the current view width and
 * height in setCanvas, which also saves and clips the canvas. It then draws the curves, the X axis
 * and the Y axis, and finally restores the canvas. Readings at or above POINT_ERR mark gaps that
 * break the curves.
 */
package com.ixnezo.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class ChartTemperHum extends View{

	/**
	 * Slot indexes in staticData: slot 0 is drawn as the straight-line temperature curve, and
	 * every other slot as the filled humidity curve.
	 */
	private static final int LINE_INDEX_TEMPER = 0;
	private static final int LINE_INDEX_HUM = 1;
	private Paint pLine;
	private Paint pXLine;
	private Paint pYLeftColor;
	private Paint pYRightColor;
	private Paint pBig;
	private Paint pSamll;
	private Paint pPointOut;
	private Paint pPointIn;
	private Paint pLinePoint;
	private Paint pMainColor;

	private float xSpace;  //x轴每个单位间隔
	private float ySpace;  //y轴每个单位间隔
	private float xPointR; //点的半径
	/**
	 * Index 0 colours the temperature curve, its dots and the left legend bar; index 1 colours the
	 * humidity curve, the top of its shadow gradient and the right legend bar.
	 */
	private int[] curveColor = {0xfffdff80, 0xff28edff};
	private int[] shadowColors = SHADOWS_COLORS_BLUE;

	/**
	 * The vertical scale spans 0 to yUnitCount units, so a reading v is drawn v * ySpace above the
	 * X axis line. xUnitCount splits the width into 12 equal columns, one per data point.
	 */
	private int yUnitCount = 100;
	private int xUnitCount = 12;
	private float xAxisSpace;

	String[] XMainAxisDesps = {"01:00", "03:00", "05:00", "07:00", "9:00", "11:00"};
	String[] XTempHumAxisDesps = {"32\u00b0 75%", "31\u00b0 25%", "30\u00b0 72%", "29\u00b0 75%", "28\u00b0 24%", "29\u00b0 32%"};
	/**
	 * Holds one row per curve, indexed by slot; it stays null until setCurveCount, and drawLines
	 * draws nothing while it has fewer than two rows.
	 */
	private float[][] staticData = null;  //temperature and humidity data;
	private float[] pointX = null;
	/**
	 * Readings whose integer part is at least this value are treated as absent, so segments
	 * touching them are skipped or reduced to a dot.
	 */
	private static final float POINT_ERR = 0x7f;
	private static final int[] SHADOWS_COLORS_BLUE = new int[] { 0x3317a7e2,
         0x1117a7e2, 0x0017a7e2 };
	private float fontBigSize;
	private float fontSmallSize;


	private int mainColor = 0xff28aae4;  //主画笔颜色

	private int mWidth;
	private int mHeight;
	private float topColorLineHeight;
	private float xDespHeight;
	private float xToDespSapce;
	private String language;
	
	public ChartTemperHum(Context context) {
		super(context);
		init();
	}

	public ChartTemperHum(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChartTemperHum(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {

		initPaints();

	}

	private void initPaints() {
		pXLine = new Paint();
		pXLine.setColor(0x44FFFFFF);

		pBig = new Paint();
		pBig.setColor(Color.WHITE);
		pBig.setAntiAlias(true);

		pSamll = new Paint();
		pSamll.setColor(Color.WHITE);
		pSamll.setAntiAlias(true);


		pPointOut = new Paint();
		pPointOut.setColor(0x44FFFFFF);
		pPointOut.setAntiAlias(true);
		pPointOut.setStrokeWidth(3f);
		pPointOut.setStyle(Paint.Style.STROKE);

		pPointIn = new Paint();
		pPointIn.setColor(0xff28edff);
		pPointIn.setAntiAlias(true);
		pPointIn.setStyle(Paint.Style.FILL);

		pYLeftColor = new Paint();
		pYLeftColor.setColor(curveColor[0]);
		pYLeftColor.setStyle(Paint.Style.FILL);
		pYLeftColor.setAntiAlias(true);

		pYRightColor = new Paint();
		pYRightColor.setColor(curveColor[1]);
		pYRightColor.setStyle(Paint.Style.FILL);
		pYRightColor.setAntiAlias(true);

		pLine = new Paint();
		pLine.setAntiAlias(true);
		pLine.setStrokeWidth(6);
		pLine.setStyle(Paint.Style.STROKE);
		pLine.setStrokeCap(Paint.Cap.ROUND);

		pMainColor = new Paint();
		pMainColor.setAntiAlias(true);
		pMainColor.setStrokeWidth((float) 10);
		pMainColor.setColor(mainColor);
		pMainColor.setStyle(Paint.Style.STROKE);
		pMainColor.setStrokeCap(Paint.Cap.ROUND);

		pLinePoint = new Paint();
		pLinePoint.setAntiAlias(true);
		pLinePoint.setColor(curveColor[0]);
		pLinePoint.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		setCanvas(canvas);
		drawLines(canvas);
		drawXAxisDesps(canvas);
		drawYAxisDesps(canvas);
		canvas.restore();
	}

	/**
	 * With xAxisSpace = 2 * xSpace, label i's dot sits at xSpace * (2i + 1) minus half a radius,
	 * and its text is centred in the two-column slot from xAxisSpace * i to xAxisSpace * (i + 1).
	 */
	private void drawXAxisDesps(Canvas canvas) {	
		//画X轴细线，在小点之下
		pXLine.setAlpha(100);
		canvas.drawLine(0, xDespHeight, mWidth, xDespHeight, pXLine);
		
		for (int i = 0; i < XMainAxisDesps.length; i++) {

			//画X轴小点
			canvas.drawCircle(xAxisSpace * i + xSpace - xPointR/2, xDespHeight, xPointR, pPointIn);
			//画X轴小点外一圈
			canvas.drawCircle(xAxisSpace * i + xSpace - xPointR/2, xDespHeight, xPointR, pPointOut);

			//设置X轴时间Text，并设置居中
			Rect boundt = new Rect();
			pBig.getTextBounds(XMainAxisDesps[i], 0, XMainAxisDesps[i].length(), boundt);
			int bigStrWidth = boundt.width();
			// For example, at width 1080 xAxisSpace is 180, so a label 100 px wide gets an offset
			// of 40 and slot 1's label starts at x 220.
			float bigOffset = (xAxisSpace  - bigStrWidth) /2;

			canvas.drawText(XMainAxisDesps[i], xAxisSpace * i + bigOffset, xDespHeight + xToDespSapce + fontBigSize, pBig);

		}
	}

	/**
	 * The two thick bars at y 0 act as a colour key for the left and right scales. Their stroke is
	 * centred on the top edge, so the clip keeps only the lower half.
	 */
	private void drawYAxisDesps(Canvas canvas) {
		canvas.drawLine(0, 0, fontSmallSize * 3, 0, pYLeftColor);
		canvas.drawLine(mWidth - fontSmallSize * 3, 0, mWidth, 0, pYRightColor);
		for (int i = 0; i <= yUnitCount; i++) {

			// Labels appear every 10 units from 10 to 100. Level i shows temperature i - 50 on the
			// left, so a stored 75 lines up with the 25 label. It shows i percent on the right,
			// right-aligned to the view edge by the text's measured width.
			if (i != 0 && i % 10 == 0) {
				String tempYDesp = MyUtils.getDisplayTemp(CLibApplication.getAppContext(), i - 50) + MyUtils.getTempUintString(CLibApplication.getAppContext());

				canvas.drawText(tempYDesp, fontSmallSize/2, xDespHeight - i * ySpace + fontSmallSize/2, pSamll);

				String yRightStr = i + "%";
				Rect boundt = new Rect();
				pSamll.getTextBounds(yRightStr, 0, yRightStr.length(), boundt);
				int strWidth = boundt.width();
				canvas.drawText(yRightStr, mWidth - strWidth, xDespHeight - i * ySpace + fontSmallSize/2, pSamll);
			}

		}
		
	}

	private void drawLines(Canvas canvas) {

		if (staticData == null || staticData.length < 2) return;

		float minY = mHeight;
		// Rows run from the last slot down to slot 0 so the temperature curve is painted over the
		// humidity fill.
		for (int k = (staticData.length-1); k >= 0; k--){

			float[] staticLineData = staticData[k];
			Point startp = new Point();
			Point endp = new Point();
			Path path = new Path();
			// An empty slot is skipped, so the lower-index curves, including temperature, are
			// still drawn.
			if (staticLineData == null) continue;

			path.reset();
			path.moveTo(0, mHeight);
			for (int i = 0; i < (staticLineData.length - 1); i++) {
				System.out.println("-sss--staticLineData[i]: " + staticLineData[i]);
				// Point i sits at column i, shifted left by half a dot radius, at height
				// xDespHeight - value * ySpace. For example, with xDespHeight 460 and ySpace 3.86,
				// a value of 50 lands at y 267.
				startp.x = (int)(i * xSpace - xPointR/2);
				startp.y = (int)(xDespHeight - (staticLineData[i] * ySpace));

				endp.x = (int)((i+1) * xSpace - xPointR/2);
				endp.y = (int)(xDespHeight - (staticLineData[i + 1] * ySpace));


				if (minY > startp.y) minY = startp.y;
				
				
				if (k == LINE_INDEX_TEMPER) { //temperature line, first line

					pLine.setColor(curveColor[0]);
					// A gap followed by a reading draws only the end dot, and a reading followed
					// by a gap draws only the start dot. The last branch is reached only when both
					// ends are readings, so it draws the line and both dots; two gaps draw
					// nothing.
					if (((int)staticLineData[i] >= POINT_ERR) && ((int)staticLineData[i + 1] < POINT_ERR)) {
						//画最后一个点
						canvas.drawCircle(endp.x, endp.y, xPointR, pLinePoint);

					} else if (((int)staticLineData[i + 1] >= POINT_ERR) && ((int)staticLineData[i] < POINT_ERR)){
						//画第一个点
						canvas.drawCircle(startp.x, startp.y, xPointR, pLinePoint);
					} else if (((int)staticLineData[i + 1] < POINT_ERR) || ((int)staticLineData[i] < POINT_ERR)){
						canvas.drawLine(startp.x, startp.y, endp.x, endp.y, pLine);

						//画两个点
						canvas.drawCircle(startp.x, startp.y, xPointR, pLinePoint);
						canvas.drawCircle(endp.x, endp.y, xPointR, pLinePoint);
					}
				} else {  //humidity line
					boolean isdrawShadow = true;

					pLine.setColor(curveColor[1]);

					if (((int)staticLineData[i] >= POINT_ERR) && ((int)staticLineData[i + 1] < POINT_ERR)) {
						//画最后一个点
						canvas.drawCircle(endp.x, endp.y, 2f, pLine);
						isdrawShadow = false;

					} else if (((int)staticLineData[i + 1] >= POINT_ERR) && ((int)staticLineData[i] < POINT_ERR)){
						isdrawShadow = false;
					} else if (((int)staticLineData[i + 1] >= POINT_ERR) && ((int)staticLineData[i] >= POINT_ERR)){
						isdrawShadow = false;
					} else {
						//绘制三次曲线
						pLine.setColor(curveColor[1]);
						// Both control points share the midpoint x and copy the start and end
						// heights, which gives a smooth S-bend that is flat at each data point.
						int wt = (startp.x + endp.x) / 2;
						Point p3 = new Point();
						Point p4 = new Point();
						p3.y = startp.y; 
						p3.x = wt;
						p4.y = endp.y;
						p4.x = wt;

						// Each curve segment starts its own contour in the row's shared path, so
						// contours from earlier segments of the same row remain in the path.
						path.moveTo(startp.x, startp.y);
						path.cubicTo(p3.x, p3.y, p4.x, p4.y, endp.x, endp.y);
						
					}

					// The segment is closed straight down to the bottom of the view to form the
					// area that drawShadow fills.
					if (isdrawShadow) {

						path.lineTo(endp.x, mHeight);
						path.lineTo(startp.x, mHeight);
						path.close();
						drawShadow(canvas, path, startp, endp, minY);
					}

				}
			}
		}
	}
	
	/**
	 * Fills the path with a vertical gradient that runs from the humidity colour at the top of the
	 * view to the main_color resource at the bottom, mirrored beyond those bounds. A new Paint and
	 * shader are built on every call.
	 */
	private void drawShadow(Canvas canvas, Path path, Point first, Point last, float minY) {

		Paint mPaint = new Paint();
		Shader mShader = new LinearGradient(0, 0, 0, mHeight, curveColor[1], CLibApplication.getAppContext().getResources().getColor(R.color.main_color), Shader.TileMode.MIRROR);
		mPaint.setShader(mShader);
		mPaint.setStyle(Paint.Style.FILL);

		canvas.drawPath(path, mPaint);
		mPaint.setShader(null);
	}

	public void setLanguage(String lang) {
		this.language = lang;
	}
	
	public void setCurveCount(int c) {
		staticData = new float[c][];
	}

	public void setData(int index, float[] data) {
		// Calls are ignored for null data, before setCurveCount, or for an index past the end.
		if (data == null || staticData == null || staticData.length <= index) return;
		// While slot 0 is empty, data goes there whatever index was asked for, so the first curve
		// supplied always becomes the temperature curve. For example, after setCurveCount(2),
		// setData(1, h) fills slot 0.
		if (staticData[0] == null) index = 0;
		staticData[index] = data;
	}

	public void setXMainDesps(String[] xDesps) {
		this.XMainAxisDesps = xDesps;
	}
	
	private void setCanvas(Canvas canvas) {
		// Sizes scale from the width, several through integer division. At 1080 x 600: fontBigSize
		// 40, fontSmallSize 30, xSpace 90, xPointR 11 and xToDespSapce 50, so the X axis sits at
		// 600 - (100 + 40) = 460, the top margin is 30 + 44 = 74, and ySpace = (460 - 74) / 100 =
		// 3.86.
		mHeight = getHeight();
		mWidth = getWidth();
		System.out.println("----cavas--xDespHeight: " + mHeight);
		fontBigSize = (mWidth) / 27;
		fontSmallSize = 0;
		
		fontSmallSize = (mWidth) /36  ;

		// Paired with the restore at the end of onDraw.
		canvas.save();
		canvas.translate(0, 0);
		canvas.clipRect(0, 0, mWidth, mHeight);

		pBig.setTextSize(fontBigSize);
		pSamll.setTextSize(fontSmallSize);
		xSpace = mWidth / xUnitCount;
		xAxisSpace = xSpace * 2;
		xPointR = mWidth /96;

		xToDespSapce = mWidth / 21.6f;

		pYLeftColor.setStrokeWidth(xPointR * 4);
		pYRightColor.setStrokeWidth(xPointR * 4);
		topColorLineHeight = fontSmallSize + xPointR * 4 ;
		xDespHeight = mHeight - (xToDespSapce * 2 + fontBigSize);
		ySpace = (xDespHeight - topColorLineHeight) / yUnitCount;

	}
}
