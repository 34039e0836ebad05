/*
 * Holds an RF lamp's color, brightness, color temperature and mode, and sends that state to the
 * native library. The r, g, b, l and action fields are reused across modes: in layer modes r holds
 * the WC_LAYER_* value, b the layer color temperature and l the layer brightness. The setters fill
 * these fields, the getters map stored 0 brightness to 100, and setLightState sends the whole
 * object either through a remote-key group or to a single slave handle.
 */
package com.ixnezo.clib;

import android.graphics.Color;

import java.util.List;

public class RFLightState {
	public static final int LED_UI_WC_UPPER = 8;
	public static final int LED_UI_WC_LOWER = 9;
	public static final int LED_UI_WC_DOUBLE = 10;
	public static final int LED_UI_RGB = 11;
	public static final int LED_UI_SMART_SWITCH = 12;
	public static final int LED_UI_POWER_SWITCH = 13;

	public static final int LIGHT_TYPE_WC_AND_RGB = 3;
	public static final int LIGHT_TYPE_WC_LAYER = 4;
	public static final int LIGHT_TYPE_WC = 2;
	public static final int LIGHT_TYPE_WC_WITH_RGB = 1;
	public static final int LIGHT_TYPE_SMART_SWITCH = 5;
	
	public static final int WC_LAYER_UPPER = 1;
	public static final int WC_LAYER_LOWER = 2;
	public static final int WC_LAYER_DOUBLE = 3;
	
	/**
	 * One of the LIGHT_TYPE_* values; 0 counts as invalid data in isDataInvalid and getPageType.
	 */
	public int lamp_type;

	public int r;
	public int g;
	public int b;
	/**
	 * l is the RGB brightness, or the layer brightness in layer modes; getRGBLight reads 0 as 100.
	 */
	public int l;
	public int cold;
	/**
	 * Cold-light brightness, read by getColdLight and shown as cold_light in toString; night modes
	 * store a WC_LAYER_* value here instead.
	 */
	public int action;

	public boolean power;
	public int modeId;

	public int value;
	/** What the command sets: the page code LED_UI_* (8..13), or a test page's mode. */
	public int ctrl_mode;

	/**
	 * Key bindings scanned by isBigLight for the first advance key.
	 */
	public RFLampRmtCtrlInfo[] r_info; // advance

	// group
	public List<Long> advanceSns;
	public List<Integer>advanceHandles;

	/**
	 * isAdvLight is true only when both advanceGroup and advanceHandles are set, and then
	 * setLightState sends the command through gwHandle and advanceGroup instead of a slave handle.
	 */
	public RFLampRmtCtrlInfo advanceGroup;
	public int gwHandle;
    	public static final int RF_LIGHT_RGB_MODEID = 7;
	public static final int RF_LIGHT_NIGHT_MODEID = 8; //夜灯
	public static final int RF_LIGHT_ZHONGXING_MODEID = 9;
	public static final int RF_LIGHT_BRIGHT_MODEID = 10; // 高亮
	public static final int RF_LIGHT_WARM_MODEID = 11; // 暖光
	public static final int MIN_LIGHT_OFFSET = 1;//避免rgb变量无效值
	public static final int RF_LIGHT_INIT_VALUE = 100;
	public static final int RF_LIGHT_INIT_COLD_VALUE = 50;
	public final static int RF_LIGHT_COLOR_COLD = 0x1de9b6;
	public final static int RF_LIGHT_COLOR_MOONLIGHT = 0x3949ab;
	public final static int RF_LIGHT_COLOR_CUTE = 0xf06292;
	public final static int RF_LIGHT_COLOR_BRIGHT = 0xffffff;
	public final static int RF_LIGHT_COLOR_WARM = 0xf29311;
	public final static int RF_LIGHT_COLOR_READ = 0xffcd40;

	public final static int RF_LIGHT_COLD_WHITE = 100;
	public final static int RF_LIGHT_COLD_MODE_LIGHT = 100;
	public final static int RF_LIGHT_COLD_NEUTER = 50;//中性光
	public final static int RF_LIGHT_COLD_WARM = 0;
    
	public boolean is_support_rgb;
	public boolean is_support_color_temp;
	
	public RFLightState(int type) {
		lamp_type = type;
		resetValues();
	}

	/**
	 * Copies references, so both objects then share the same advanceSns and advanceHandles lists.
	 */
	public void setAdvance(RFLightState ls) {
		advanceGroup = ls.advanceGroup;
		advanceSns = ls.advanceSns;
		advanceHandles = ls.advanceHandles;
		gwHandle = ls.gwHandle;
	}

	public static final int RF_NIGHT_MODE_VALUE = 1;
	/**
	 * Defaults after this call: l=100, action=100, r=g=b=255 (white), cold=50, modeId=9 and power
	 * on. lamp_type, ctrl_mode and the advance fields are left unchanged.
	 */
	public void resetValues() {
		int light = RF_LIGHT_INIT_VALUE;
		int rgb_color = 0xffffff;
		int rgb_light = light;
		action = light;
		int cold = RF_LIGHT_INIT_COLD_VALUE;
		int modeId = RF_LIGHT_ZHONGXING_MODEID;
		
		l = rgb_light;
		r = Color.red(rgb_color);
		g = Color.green(rgb_color);
		b = Color.blue(rgb_color);
		this.cold = cold;
		power = true;
		this.modeId = modeId;
	}
	
	public void setValues(int rgb, int rgb_light, int cold, int wc_l) {
		setValues(rgb, rgb_light, cold, RF_LIGHT_RGB_MODEID, wc_l);
	}
	
	/**
	 * Color and brightness are kept only for a LIGHT_TYPE_WC_AND_RGB lamp with isSigleLight true.
	 * For example, a LIGHT_TYPE_WC lamp ends with r=g=b=0 and l=0, cold=50 and
	 * action=WC_LAYER_UPPER (1).
	 */
	public void setNightMode(int rgb, int rgb_light, boolean isSigleLight){
			if (lamp_type != LIGHT_TYPE_WC_AND_RGB || isSigleLight == false) {
				rgb = 0;
				rgb_light = 0;
			}
			setValues(rgb, rgb_light, RF_LIGHT_COLD_NEUTER, RF_LIGHT_NIGHT_MODEID, WC_LAYER_UPPER);
			power = true;
	}
	
	/**
	 * Results by layer: for UPPER, b=l=0, cold=50 and action=1; for LOWER, b=50, l=1 and
	 * cold=action=0; for any other value, including DOUBLE, b=cold=50 and l=action=1.
	 */
	public void setLayerNightMode(int layer){
		r = layer;
		modeId = RF_LIGHT_NIGHT_MODEID;
		power = true;
		if(layer == WC_LAYER_UPPER){
			b = l = RF_LIGHT_COLD_WARM;
			cold = RF_LIGHT_COLD_NEUTER;
			action = WC_LAYER_UPPER;
		}else if(layer == WC_LAYER_LOWER){
			b = RF_LIGHT_COLD_NEUTER;
			l = WC_LAYER_UPPER;
			cold = action = RF_LIGHT_COLD_WARM;
		}else{
			b = cold = RF_LIGHT_COLD_NEUTER;
			l = action = WC_LAYER_UPPER;
		}
	}

	/**
	 * Maps light_cold to action, layer_cold to b and layer_light to l, following the layer-mode
	 * use of these fields; power and modeId are not touched.
	 */
	public void setLayerValues(int layer,int cold,int light_cold,int layer_cold,int layer_light){
		r = layer;
		this.cold = cold;
		action = light_cold;
		b = layer_cold;
		l = layer_light;
	}
	
	/**
	 * power is left unchanged, so callers that need the lamp on must set it themselves, as
	 * setNightMode does.
	 */
	public void setValues(int rgb, int rgb_light, int cold, int modeId, int wc_l) {
		setRGB(rgb);
		l = rgb_light;
		this.cold = cold;
		this.modeId = modeId;
		action = wc_l;
        
	}
	
	/**
	 * Returns the native call's result. The advance path ignores slave_hd and passes only the low
	 * two bits of key_id (the A-D index); advanceGroup is non-null there because isAdvLight
	 * checked it.
	 */
	public int setLightState(int slave_hd) {
		return isAdvLight() ? CLib.ClRFLampRmtCtrl(gwHandle, advanceGroup.remote_id,
				(byte) (advanceGroup.key_id & 0x3), this) : CLib.ClRFLightState(slave_hd, this);
	}

	/**
	 * Splits the color into 8-bit channels and drops alpha. For example, 0xf29311 gives r=242,
	 * g=147 and b=17.
	 */
	public void setRGB(int rgb) {
		r = Color.red(rgb);
		g = Color.green(rgb);
		b = Color.blue(rgb);
	}

	/**
	 * Color.rgb adds a full alpha byte, so after setRGB(0xf29311) this returns 0xFFF29311 rather
	 * than the value that was set.
	 */
	public int getRGB() {
		return Color.rgb(r, g, b);
	}

	public int getCold(){
        return cold;
	}
	public int getRGBLight(){
		return l == 0 ? 100 : l;
	}

	public int getColdLight(){
		return action == 0 ? 100 : action;
	}

	public int getLayerCold(){
		return b;
	}

	/**
	 * Layer brightness is stored in l, so this shares getRGBLight's rule that 0 reads as 100.
	 */
	public int getLayerColdLight(){
		return getRGBLight();
	}

	/**
	 * Only the value 255 switches to the stored brightness: with 255, l=0 gives 100, l=40 gives 40
	 * and l=-5 gives 1. Any other argument, such as 40, is returned unchanged.
	 */
	public int getLightValues(int colorTemperature){
		return colorTemperature == 255 ? (l == 0?100:(l > 0?l:1)):colorTemperature ;
	}

	/**
	 * A layer outside 1..3 falls back to WC_LAYER_UPPER. For example, r=255 (white RGB) returns 1.
	 */
	public int getLayerMode(){
		return (r > 3 || r < 1)?1:r;
	}

	/**
	 * cold, modeId and power keep their values.
	 */
	public void cleanLightStatus(){
		r = g = b = l = action = 0;
	}

	/**
	 * Only lamp_type 0 is invalid; LIGHT_TYPE_SMART_SWITCH and every other nonzero type count as
	 * valid.
	 */
	public boolean isDataInvalid(){
		return lamp_type == LIGHT_TYPE_SMART_SWITCH ? false : lamp_type == 0 ? true : false;
	}
	
	/**
	 * Tests its argument, not lamp_type, and returns true for types 2, 4 and 5.
	 */
	public boolean isNotSupportRGBColor(int dev_type){
		if(dev_type == LIGHT_TYPE_WC || dev_type == LIGHT_TYPE_WC_LAYER ||  dev_type == LIGHT_TYPE_SMART_SWITCH){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Modes 0 and 8-11 are not RGB; 7 and any other value, such as 1-6, count as RGB.
	 */
	public boolean isRGBMode(){
		if(modeId == RF_LIGHT_NIGHT_MODEID || modeId == RF_LIGHT_ZHONGXING_MODEID||
		   modeId == RF_LIGHT_BRIGHT_MODEID ||modeId == RF_LIGHT_WARM_MODEID||modeId == 0){
			    return false;
		}else
		    return true;
	}

	public boolean isStaticRGBMode(){
		// Modes 1-6 and 7 count as static; any other RGB mode does not.
		return isRGBMode() && ((modeId >= 1 && modeId <= 6) || modeId == RF_LIGHT_RGB_MODEID);
	}

	public boolean isRGBType(){
		return lamp_type == LIGHT_TYPE_WC_AND_RGB || lamp_type == LIGHT_TYPE_WC_WITH_RGB;
	}
	
	@Override
	public String toString() {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("r=").append(r).append(",g=").append(g).append(",b=")
				.append(b).append(",rgb_light=").append(l)
				.append(",cold=").append(cold).append(",cold_light=")
				.append(action).append(",mode_id=").append(modeId)
				.append(",lamp_type=").append(lamp_type);
		return sBuffer.toString();
	}
	
	public RFLampRmtCtrlInfo isBigLight() {
		if (r_info != null && r_info.length > 0) {
			for (RFLampRmtCtrlInfo rci : r_info) {
				if (rci.isAdvanceKey()) {
					return rci;
				}
			}
		}
		
		return null;
	}
	
	public boolean isAdvLight() {
		if (advanceGroup != null && advanceHandles != null) {
			return true;
		}
		return false;
	}
	
	public int[] getAdvHandles() {
		if(advanceHandles == null) {
			return null;
		}else{
			int[] hs = new int[advanceHandles.size()];
			for (int i = 0; i < hs.length; i++) {
				hs[i] = advanceHandles.get(i);
			}
			return hs;
		}
	}
	
	/**
	 * Invalid data (lamp_type 0) is handled as type 3 and returns 1. A smart switch returns 16,
	 * types 1 and 3 return 1, and the rest return 2; for example, type 4 gives 2.
	 */
	public int getPageType()
	{
		int type = isDataInvalid()? 3:lamp_type;
		if(type == LIGHT_TYPE_SMART_SWITCH)
			return 16;

		return type == LIGHT_TYPE_WC_AND_RGB || type == LIGHT_TYPE_WC_WITH_RGB ? 1 : 2;
	}
	
	/**
	 * True for every modeId outside 7-11, including 0.
	 */
	public boolean isScenceModeId(){
		return modeId == RF_LIGHT_RGB_MODEID || modeId == RF_LIGHT_NIGHT_MODEID ||
			   modeId == RF_LIGHT_ZHONGXING_MODEID ||modeId == RF_LIGHT_BRIGHT_MODEID || 
			   modeId == RF_LIGHT_WARM_MODEID ? false:true;
	}

	/**
	 * Returns null when dev is null or when dev.rfdev.dev_priv_data is not an RFLightState.
	 */
	public static RFLightState getRFLightStateBySlave(Slave dev){
		RFLightState rfLightState = null;
		if (dev != null) {
			if (dev.rfdev.dev_priv_data != null && dev.rfdev.dev_priv_data instanceof RFLightState) {
				rfLightState = (RFLightState) dev.rfdev.dev_priv_data;
			}
		}
		return rfLightState;
	}
}
