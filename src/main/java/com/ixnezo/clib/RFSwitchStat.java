/*
 * Tracks on/off bits for a multi-channel RF switch and sends them to the native library. Channel i
 * is bit i of on_off_stat, and each send method updates that bit mask locally before passing it as
 * one byte.
 */
package com.ixnezo.clib;

public class RFSwitchStat {
	public byte group_num;
	public int on_off_stat;
	
	public static final int SF_SWITCH_PATH1=0;
	public static final int SF_SWITCH_PATH2=1;
	public static final int SF_SWITCH_PATH3=2;
	public static final int ret=-2;
	
	public boolean isSingleSwitch() {
		// A group_num of 0 or less also counts as single.
		return group_num <= 1 ? true : false;
	}
	
	/**
	 * 获取单个通道的状态
	 * 
	 * @param index 通道索引值 
	 */
	public boolean getSwitchStat(int index) {
		// Channels at or above group_num always read as off, whatever bits are set.
		if (index < group_num) {
		    return ((on_off_stat>>index)&1)  == 1 ? true : false;
		} else {
		    return false;
		}
	}
	
	public int sendAllCtrlCmd(int handle, boolean isOn) {
		byte stat = 0;
		if(isOn) {
			// ~0 is -1, so on_off_stat gets every bit set, and getSwitchStat then reports each
			// channel below group_num as on.
			stat= ~0;
		}else{
			stat= 0;
		}
		
		on_off_stat = stat;
		
        return CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 0, stat);
	}
	
	public int sendCtrlCmd(int handle, int which, boolean isOn){
		byte stat = 0;
		if(isOn) {
            stat = (byte)(0x01<<which);
            // Only the low 8 bits survive the byte cast. For example, on_off_stat=0b001 with
            // which=2 gives 0b101 (5).
            stat = (byte) (on_off_stat | stat);
		}else{
            // 清除第 which 位，保留其余各位
            stat = (byte)((0x7FFFFFFF>>(31-which)) | (0xFFFFFFFE << which));
            // For example, which=1 builds a mask of 0x1 | 0xFFFFFFFC = ...FFFD, so on_off_stat
            // 0b111 becomes 0b101.
            stat = (byte) (on_off_stat &stat);
		}
		
		on_off_stat = stat;
		
		return CLib.ClRFDevComCtrl(handle, (byte) 0, (byte) 0, (byte) 0, stat);
	}
}
