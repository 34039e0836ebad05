package com.ixnezo.clib;

/**
 * 智能锁状态结构体
 */
public class HtlLockStat {
	/** onoff:0/1 操作历史中开关锁事件记录 */
	public boolean onoff;
	/** 前指令正确应答 设置音量 : 0x64 */
	public static final byte ACK_SET_VOL = 0x64;
	/** 取值 VALUE_VOL_HIGH 高VALUE_VOL_MIDDLE 中VALUE_VOL_LOW 低VALUE_VOL_MUTE 静音 */
	public byte vol;
	/** 取值 VALUE_LANG_CHINESE 中文VALUE_LANG_ENGLISH 英文 */
	public byte lang;
	/** 前指令正确应答 设置语言 : 0x65 */
	public static final byte ACK_SET_LANG = 0x65;
	/** 设置音量 */
	public static final int VALUE_VOL_HIGH = 0x01;
	/** 设置音量 */
	public static final int VALUE_VOL_MIDDLE = 0x02;
	/** 设置音量 */
	public static final int VALUE_VOL_LOW = 0x03;
	/** 设置音量 */
	public static final int VALUE_VOL_MUTE = 0x04;

	/** 设置语言 */
	public static final int VALUE_LANG_CHINESE = 0x01;
	/** 设置语言 */
	public static final int VALUE_LANG_ENGLISH = 0x02;
}
