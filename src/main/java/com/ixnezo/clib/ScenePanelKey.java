package com.ixnezo.clib;

/**
 * One key of a scene remote: whether it is set, and its name.
 */
public class ScenePanelKey {
	public boolean valid;
	public String name;
}
