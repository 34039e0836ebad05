package com.galmevo.airplug;

/**
 * The device list of a local (device) user: the same screen as WujiaListActivity, whose static
 * showUpgradeHandler receives the firmware download result.
 */
public class AirPlugListActivty extends WujiaListActivity {
}
