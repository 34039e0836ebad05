package com.galmevo.linkage.menu;

import com.ixnezo.utils.MyUtils;

public class ViewSizeUtils {
	private float mScreenW;
	private float mScreenH;
	
	private final static float DESIGN_SCREEEN_W = 1440.0f;
	private final static float DESIGN_SCREEEN_H = 2560.0f;
	
	/**
	 * Lazy singleton, so the screen size is read once and kept for the process.
	 */
	private static ViewSizeUtils mInstance;
	
	private ViewSizeUtils() {
		mScreenW = MyUtils.getGuideScreenWidth();
		mScreenH = MyUtils.getGuideScreenHeight();
	}
	
	public static ViewSizeUtils getInstance() {
		if(mInstance == null) {
			mInstance = new ViewSizeUtils();
		}
		return mInstance;
	}
	
	/**
	 * 获取当前设备屏幕的高
	 * @return			高
	 */
	public float getScreenH() {
		return mScreenH;
	}
	
	/**
	 * 获取宽
	 * @return			宽
	 */
	public float getScreenW() {
		return mScreenW;
	}
	
	/**
	 * 新的UI是基于 1440.0f (WIDTH)*2560.0f(HEIGHT) 设计
	 * 用于获取适合目前屏幕的实际尺寸
	 * @param designSize			在此屏幕上设计的尺寸
	 * @param realScreenSize		设备的实际屏幕尺寸
	 * @param designScreenSize		设计屏幕的尺寸
	 * @return						设备屏幕上的实际尺寸
	 */
	private int getDesiredSize(int designSize, float realScreenSize, final float designScreenSize) {
		// Scales by realScreen/designScreen and truncates. For example, width 900 on a 1080-wide
		// screen gives 1080/(1440/900)=675. A designSize of 0 divides to Infinity and returns 0.
		float t = realScreenSize / (designScreenSize / designSize);
		return (int) t;
	}
	
	/**
	 * 新的UI是基于 1440*2560 设计的
	 * 用于获取适合目前屏幕的真实宽度
	 * @param designWidth		在此屏幕上设计的宽度
	 * @return					设备实际屏幕上的宽度
	 */
	public int getDesiredWidth(int designWidth) {
		return getDesiredSize(designWidth, mScreenW, DESIGN_SCREEEN_W);
	}

	/**
	 * 新的UI是基于1440*2560 设计的
	 * 用于获取适合目前屏幕的真实高度
	 * @param designHeight			在此屏幕上设计的高度
	 * @return						设备实际屏幕上的高度
	 */
	public int getDesiredHeight(int designHeight) {
		return getDesiredSize(designHeight, mScreenH, DESIGN_SCREEEN_H);
	}
	
	
}
