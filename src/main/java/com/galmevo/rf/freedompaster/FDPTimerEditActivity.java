/*
 * Empty class with no members and no base class.
 */
package com.galmevo.rf.freedompaster;

public class FDPTimerEditActivity {
}
