package com.galmevo.linkage.common;

import java.util.ArrayList;

/**
 * The image paths of one side ("if" or "then") of a linkage template, in the order they are shown.
 */
public class ModuleDevsImgs {
	public ArrayList<String> imgPaths;
}
