/*
 * A wuneng device type whose only change is reporting 6 as its real device type.
 */
package com.ixnezo.devtype;

import java.util.ArrayList;

public class FoxconnPlugDev extends WunengDev {

	
	public FoxconnPlugDev(int[] subType, int[][] extType, ArrayList<String> snId){
		super(subType, extType, snId);
	}

	@Override
	public int getRealDeviceType() {
		return 6;
	}

}
