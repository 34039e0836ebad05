package com.galmevo.airplug;

/**
 * The device list of a phone user: the same screen as WujiaListActivity, whose static
 * showUpgradeHandler receives the firmware download result.
 */
public class PhoneSlaveListActivity extends WujiaListActivity {
}
