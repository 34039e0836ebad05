package com.ixnezo.clib;

/** A pot's period timer: the cooking scene it starts. */
public class QianpaPanPeriodTimer extends PeriodTimer {
	public int cook_id;
}
