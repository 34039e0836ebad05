/*
 * Per-group selection state: export target, all-selected flag, device count.
 */
package com.galmevo.linkage.modules;

import com.galmevo.linkage.data.LinkageTriggerExport;

public class GroupInfo  {
    public LinkageTriggerExport linExport;
    public boolean isAllSelect;
    public int devNum;
}
