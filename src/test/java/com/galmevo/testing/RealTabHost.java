package com.galmevo.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the real TabHost run (Robolectric's own shadow never shows a tab's content). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
