package com.ixnezo.clib;

/**
 * 操作结果: the return code of a library call and the handle it gives out.
 */
public class OperResult {
	public int ret;
	public int int_out;
}
