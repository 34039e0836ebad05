package com.ixnezo.clib;

/** One step of a blender scene: data_type 1 heats (h_info), 2 mixes (m_info). */
public class QianpaPbjAction {
	public int data_type;
	public QianpaPbjHotInfo h_info;
	public QianpaPbjMixInfo m_info;
}
