/*
 * One device entry in a group, plus whether the user has selected it.
 */
package com.galmevo.linkage.modules;

import com.ixnezo.clib.DevInfo;

public class DevChildInfo {
    
    public DevInfo devInfo;
    public boolean isSelect = false;
}
