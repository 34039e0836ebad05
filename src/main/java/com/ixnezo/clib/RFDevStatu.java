/*
 * Defines the numeric RF device type codes (D_T_*) and holds the per-device runtime status that
 * other classes read, such as the type-specific state kept in dev_priv_data. Two static tables
 * convert between the D_T_* codes and a second set of hex type codes. Each of the 22 types from
 * D_T_MIN to D_T_MAX maps one-to-one in both directions, so a round trip returns the starting
 * value. Values outside either table fall back to D_T_UNKNOWN or 0xFF.
 */
package com.ixnezo.clib;

public class RFDevStatu {
	public static final int D_T_UNKNOWN		= 0;//未知
	public static final int D_T_MIN			= 1;//射频设备类型最小值

	public static final int D_T_LAMP		= D_T_MIN;//灯
	public static final int D_T_DOOR_LOCK	= 2;//智能门锁

	public static final int D_T_DOOR_MAGNET = 3;//门磁
	public static final int D_T_DHX_SWITCH	= 4;//电源
	public static final int D_T_YT_DOOR_LOCK =5;//智能门锁
	public static final int D_T_HM_MAGNET	= 6;//门磁
	public static final int D_T_HM_BODY_DETECT = 7;//人体传感器
	public static final int D_T_HM_TEMP_HM	= 8;//温湿度

	public static final int D_T_KTCZ		= 9;//空调插座
	public static final int D_T_HEATING_VALVE = 10;//地暖阀
	public static final int D_T_GAS			= 11;//气感
	public static final int D_T_QSJC		= 12;	//暖气器
	public static final int D_T_HTLLOCK		= 13;	//门锁
	public static final int D_T_HMCO		= 14;	//一氧化碳传感器
	public static final int D_T_HMYW		= 15;	//烟雾
	public static final int D_T_DWYK		= 16;	//点位遥控器
	public static final int D_T_WK_AIR		= 17;	//新风
	public static final int D_T_DOOR_MAGNETV2 = 18; //门磁v2
	public static final int D_T_SCENE_CONTROOLER = 19; //新场景控制器
    public static final int D_T_DWHF        = 20;   //点位红外
    public static final int D_T_HMQJ        = 21;   //气浸
    public static final int D_T_ZHDJ        = 22;      //智能电机
	/**
	 * D_T_MIN and D_T_MAX bound the codes 1..22 that both conversion methods handle, so a new type
	 * above 22 lies outside this range unless D_T_MAX is raised.
	 */
	public static final int D_T_MAX			= 22;//D_T_ZHDJ

	public short work_list_cnt;
	public long ctrl_total;
	public int ctrl_ok;
	public int ctrl_fail;
	public int ctrl_max;
	public int ctrl_min;
	public int ctrl_msec;
	public byte work;
	public short linkretry;
	public byte is_ctrl;
	public RFDevWorkT[] work_list;
	/**
	 * Holds one of the D_T_* codes, so it is the value to pass to D_T_To_Exttype.
	 */
	public int dev_type;
	public int rfrx;
	public RfCommHistoryInfo chi;
	public RfCommAlarmInfo cai;
	
	/**
	 * Holds type-specific state; RFLightState.getRFLightStateBySlave returns it only when it is an
	 * RFLightState instance and null otherwise, so readers must check its class before casting.
	 */
	public Object dev_priv_data;
	
	/**
	 * The hex codes are not in the same order as the D_T_* values: 0x2A gives D_T_DWHF (20), not
	 * the next type after 0x29. 0x37 and every code not listed return 0, which is D_T_UNKNOWN.
	 */
	public static int exttype_To_D_T(int ext_type){
		int dt = 0;
		switch (ext_type) {
		case 0x22:
			dt = RFDevStatu.D_T_LAMP;
			break;
		case 0x23:
			dt = RFDevStatu.D_T_DOOR_LOCK;
			break;
		case 0x24:
			dt = RFDevStatu.D_T_DOOR_MAGNET;
			break;
		case 0x25: 
			dt = RFDevStatu.D_T_DHX_SWITCH;
			break;
		case 0x26:
			dt = RFDevStatu.D_T_YT_DOOR_LOCK;
			break;
		case 0x27:
			dt = RFDevStatu.D_T_HM_MAGNET;
			break;
		case 0x28:
			dt = RFDevStatu.D_T_HM_BODY_DETECT;
			break;
		case 0x29:
			dt = RFDevStatu.D_T_HM_TEMP_HM;
			break;
		case 0x2A:
		    dt = RFDevStatu.D_T_DWHF;
		    break;
		case 0x2B:
            dt = RFDevStatu.D_T_DOOR_MAGNETV2;
            break;
		case 0x30:
			dt = RFDevStatu.D_T_KTCZ;
			break;
		case 0x31:
			dt = RFDevStatu.D_T_HTLLOCK;
			break;
		case 0x32:
			dt = RFDevStatu.D_T_GAS;
			break;
		case 0x33:
			dt = RFDevStatu.D_T_QSJC;
			break;
		case 0x34:
			dt = RFDevStatu.D_T_DWYK;
			break;
		case 0x35:
			dt = RFDevStatu.D_T_HEATING_VALVE;
			break;
		case 0x36:
			dt = RFDevStatu.D_T_HMCO;
			break;
		case 0x38:
			dt = RFDevStatu.D_T_HMYW;
			break;
		case 0x39:
			dt = RFDevStatu.D_T_HMQJ;
            break;
		case 0x41:
			dt = RFDevStatu.D_T_WK_AIR;
			break;
	    case 0x42:
                dt = RFDevStatu.D_T_ZHDJ;
                break;		    
		case 0x40:
			dt = RFDevStatu.D_T_SCENE_CONTROOLER;
			break;
		default:
			break;
		}
		return dt;
	}
	
	/**
	 * This is the inverse of exttype_To_D_T. For example, D_T_DWHF (20) gives 0x2a, and
	 * exttype_To_D_T(0x2a) gives 20 again. D_T_UNKNOWN and any code outside 1..22 give 0xFF, so
	 * callers must test for 0xFF rather than 0.
	 */
	public static int D_T_To_Exttype(int type) {
		int et = 0xFF;
		switch (type) {
		case D_T_LAMP:
			et = 0x22;
			break;
		case D_T_DOOR_LOCK:
			et = 0x23;
			break;
		case D_T_DOOR_MAGNET:
			et = 0x24;
			break;
		case D_T_DHX_SWITCH:
			et = 0x25;
			break;
		case D_T_YT_DOOR_LOCK:
			et = 0x26;
			break;
		case D_T_HM_MAGNET:
			et = 0x27;
			break;
		case D_T_HM_BODY_DETECT:
			et = 0x28;
			break;
		case D_T_HM_TEMP_HM:
			et = 0x29;
			break;
		case D_T_DWHF:
		    et = 0x2a;
		    break;
		case D_T_DOOR_MAGNETV2:
            et = 0x2b;
            break;
		case D_T_KTCZ:
			et = 0x30;
			break;
		case RFDevStatu.D_T_HTLLOCK:
			et = 0x31;
			break;
		case RFDevStatu.D_T_GAS:
			et = 0x32;
			break;
		case RFDevStatu.D_T_QSJC:
			et = 0x33;
			break;
		case RFDevStatu.D_T_DWYK:
			et = 0x34;
			break;
		case RFDevStatu.D_T_HEATING_VALVE:
			et = 0x35;
			break;
		case RFDevStatu.D_T_HMCO:
			et = 0x36;
			break;
		case RFDevStatu.D_T_HMYW:
			et = 0x38;
			break;
		case RFDevStatu.D_T_HMQJ:
		    et = 0x39;
		    break;
		case RFDevStatu.D_T_WK_AIR:
			et = 0x41;
			break;
        case RFDevStatu.D_T_ZHDJ:
                et = 0x42;
                break;		    
		case RFDevStatu.D_T_SCENE_CONTROOLER:
			et = 0x40;
			break;
		default:
			et = 0xFF;
			break;
		}
		return et;
	}
	
}
