package com.ixnezo.typeapis;

import android.app.Activity;
import android.content.Context;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.PeriodTimer;

/**
 * 定时器接口: what a device's timer pages read and call, whatever timer kind the device has.
 */
public interface TimerApi {
	// 支持的定时器样式 (0 开关定时, 1 周期定时 ...)
	public int[] getSupportTimerSytle();

	public DevTimer[] getTimers();

	public PeriodTimer[] getPeriodTimers();

	public boolean isPeriodTimer();

	public boolean isLedTimer();

	// 打开定时器编辑页, 结果以请求码255返回
	public void gotoTimerEditPage(Activity curActivity, int handle, int id, int pageStyle);

	public DevTimer generateTimer();

	public PeriodTimer generatePeriodTimer();

	// 下一次定时动作的描述
	public String getTimerNextAction(Context ctx, DevInfo dev);

	public int refreshTimer(int handle);
}
