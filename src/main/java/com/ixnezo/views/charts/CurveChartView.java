/*
 * Keeps one list of values per curve, filled one set at a time by appendData and capped at maxX -
 * minX + 1 values. Once a list is full, a scrolling curve drops its oldest value and a static
 * curve ignores new ones. onDraw maps each value's index across the width and its clamped value up
 * the height. It draws unit labels, y labels, grid lines, a filled area and the curve line,
 * switching one shared Paint between fill and stroke. shifted lets the x labels advance with
 * scrolled data when dynamic labels are on.
 */
package com.ixnezo.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A live curve chart: appendData adds one value per curve; the x axis holds the last
 * (x max - x min + 1) values and scrolls unless the curve is static, the y axis spans the data
 * scope with calibration labels.
 */
public class CurveChartView extends View {
	private float minY = 0, maxY = 100;
	/**
	 * The default x range 0 to 60 holds 61 values per curve.
	 */
	private int minX = 0, maxX = 60;
	private String xUnit = "", yUnit = "";
	private boolean dynamicXDesp;
	private boolean curveStatic = true;
	private int curveCount = 1;
	private boolean calibrationLeft = true;
	private int maxHorizonLines = 5;
	private int curveColor = Color.BLUE;
	private int filledColor = Color.TRANSPARENT;
	private int gridColor = Color.GRAY;
	private boolean showHGrid = true, showVGrid = true;
	/** Values appended so far, one list per curve. */
	private final ArrayList<ArrayList<Float>> curves = new ArrayList<ArrayList<Float>>();
	/** How many values were dropped off the left edge, so the x labels can follow. */
	private int shifted;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CurveChartView(Context context) {
		super(context);
	}

	public CurveChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDataScope(float min, float max) {
		minY = min;
		maxY = max;
		invalidate();
	}

	public void setXAxisDataScope(int min, int max) {
		minX = min;
		maxX = max;
		invalidate();
	}

	public void setXAxisUnit(String unit) {
		xUnit = unit;
	}

	public void setYAxisUnit(String unit) {
		yUnit = unit;
	}

	/** The x labels count on as values scroll off. */
	public void setDynamicXAxisDesp(boolean dynamic) {
		dynamicXDesp = dynamic;
	}

	/** A static curve stops at the right edge instead of scrolling. */
	public void setCurveStatic(boolean isStatic) {
		curveStatic = isStatic;
	}

	public void setCurveCount(int count) {
		curveCount = count;
		// Drops every value appended so far; the lists are rebuilt on the next appendData.
		curves.clear();
	}

	public void setCalibrationLeft(boolean left) {
		calibrationLeft = left;
	}

	public void setMaxHarizonLineCount(int count) {
		maxHorizonLines = count;
	}

	public void setCurveColor(int color) {
		curveColor = color;
	}

	public void setFilledColor(int color) {
		filledColor = color;
	}

	public void setGridColor(int color) {
		gridColor = color;
	}

	public void setShowHorizontalGridLine(boolean show) {
		showHGrid = show;
	}

	public void setShowVerticalGridLine(boolean show) {
		showVGrid = show;
	}

	/** One new value for each curve. */
	public void appendData(float[] data) {
		// The window is inclusive, so x from 0 to 60 keeps up to 61 values per curve.
		int window = maxX - minX + 1;
		// Lists are created here, so a chart drawn before the first append shows no curves.
		while (curves.size() < curveCount)
			curves.add(new ArrayList<Float>());
		// Entries beyond curveCount are ignored, and a short array leaves the remaining curves
		// unchanged this round.
		for (int i = 0; i < curveCount && i < data.length; i++) {
			ArrayList<Float> values = curves.get(i);
			if (values.size() >= window) {
				if (curveStatic)
					continue;
				values.remove(0);
				// Only curve 0 counts, so shifted grows by one per append rather than once per
				// curve.
				if (i == 0)
					shifted++;
			}
			values.add(data[i]);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text is a fourteenth of the height but at least 10 px. The plot margins are measured in
		// text sizes.
		float textSize = Math.max(getHeight() / 14f, 10f);
		paint.setTextSize(textSize);
		// The side holding the y labels gets three text sizes of room, and the other side gets
		// one.
		float left = calibrationLeft ? textSize * 3 : textSize;
		float right = getWidth() - (calibrationLeft ? textSize : textSize * 3);
		float top = textSize * 1.5f;
		float bottom = getHeight() - textSize * 1.5f;
		// This is one less than the number of values kept, so index 0 sits at left and the last
		// index of a full list sits at right. At least 1 avoids dividing by zero, and range falls
		// back to 1 for the same reason when maxY <= minY.
		int window = Math.max(maxX - minX, 1);
		float range = maxY > minY ? maxY - minY : 1;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(gridColor);
		canvas.drawText(yUnit, calibrationLeft ? 0 : right + 2, textSize, paint);
		canvas.drawText(xUnit, right - paint.measureText(xUnit), getHeight() - 2, paint);
		for (int i = 0; i <= maxHorizonLines; i++) {
			// Line i sits i/maxHorizonLines of the way up. With y from 0 to 100 and 5 lines, the
			// labels read 0, 20, 40, 60, 80 and 100.
			float y = bottom - (bottom - top) * i / maxHorizonLines;
			String label = String.valueOf(Math.round(minY + range * i / maxHorizonLines));
			canvas.drawText(label, calibrationLeft ? 0 : right + 2, y, paint);
			// The bottom line (i == 0) is drawn as the x axis even with the grid off.
			if (showHGrid || i == 0)
				canvas.drawLine(left, y, right, y, paint);
		}
		// With dynamic labels, after 5 values have scrolled off a 0 to 60 window, the labels read
		// 5 and 65.
		int xStart = minX + (dynamicXDesp ? shifted : 0);
		canvas.drawText(String.valueOf(xStart), left, getHeight() - 2, paint);
		canvas.drawText(String.valueOf(xStart + window), right - paint.measureText(xUnit) - textSize * 2, getHeight() - 2, paint);
		canvas.drawLine(calibrationLeft ? left : right, top, calibrationLeft ? left : right, bottom, paint);
		if (showVGrid) {
			// Five lines split the plot into six equal columns, whatever the x range.
			for (int i = 1; i < 6; i++) {
				float x = left + (right - left) * i / 6;
				canvas.drawLine(x, top, x, bottom, paint);
			}
		}

		for (ArrayList<Float> values : curves) {
			if (values.isEmpty())
				continue;
			Path line = new Path();
			for (int i = 0; i < values.size(); i++) {
				// Values are clamped to the y scope, so the curve never leaves the plot.
				float v = Math.max(minY, Math.min(maxY, values.get(i)));
				float x = left + (right - left) * i / window;
				float y = bottom - (bottom - top) * (v - minY) / range;
				if (i == 0)
					line.moveTo(x, y);
				else
					line.lineTo(x, y);
			}
			// The fill copies the line, drops to the bottom edge under the last point and returns
			// to left, covering the area under the curve. Its colour is transparent until
			// setFilledColor is called.
			Path fill = new Path(line);
			fill.lineTo(left + (right - left) * (values.size() - 1) / window, bottom);
			fill.lineTo(left, bottom);
			fill.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(filledColor);
			canvas.drawPath(fill, paint);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			paint.setColor(curveColor);
			canvas.drawPath(line, paint);
		}
	}
}
