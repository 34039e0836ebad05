/*
 * Registers one FrenchPlugDev, built from main type 21 with sub types 7 and 9, in the helper's
 * wuDevs list.
 */
package com.galmevo.oem.frenchplug;

import com.ixnezo.devtype.DevTypeHelper;

public class FrenchPlugTypeHelper extends DevTypeHelper {
	public FrenchPlugTypeHelper() {
		int[] mainType = {21};
		int[][] subType = {{7,9}};
		
		FrenchPlugDev evceDev = new FrenchPlugDev(mainType, subType, null);

		wuDevs.add(evceDev);
	}

	@Override
	public void setConfig() {
	}
}
