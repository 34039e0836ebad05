/*
 * Holds a motorized curtain or screen's type, status, movement direction, open percentage and
 * magic value, using the byte codes defined below; the status codes are 0, 1 and 3.
 */
package com.ixnezo.clib;

/**
 * 智慧电机的java描述
 * 
 */
public class ZhMotorInfo 
{
    /*
     * 设备类型
     */
	public static final byte DEV_CURTAIN=  0;
	public static final byte DEV_SCREEN =  1;
	
    /*
     * 状态定义
     */
	public static final byte STAT_OPEN= 0;
	public static final byte STAT_CLOSE=1;
	public static final byte STAT_STOP= 3;
	
    /*
     * 动作方向
     */
	public static final byte CURTAIN_LEFT_RIGHT = 0;
	public static final byte CURTAIN_UP_DOWN = 1;
	
    public byte type;
    public byte index;
    public byte status;
    public byte percent;
    public int        magic;
}
