package com.galmevo.airplug;

/**
 * Matching one remote of the air plug ("handle", "rc_id", "panel_type"): the remote counts as
 * matched once one of its keys is learnt, so this page shows its keys to learn.
 */
public class AirPlugRcMatchActivity extends AirPlugRcEditActivity {
}
