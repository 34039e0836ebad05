package com.ixnezo.http;

/** A server's answer that reports a failure (its "msg"). */
public class DsProtocolException extends Exception {
	public DsProtocolException(String msg) {
		super(msg);
	}
}
