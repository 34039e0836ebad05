package com.ixnezo.clib;

/**
 * 情景: a scene the device keeps.
 */
public class Scene {
	public int scene_id;
	public String scene_name;
}
