package com.ixnezo.clib;

/** One point of a temperature/humidity sensor's curve; 127 is no reading. */
public class HmHistory {
	public byte temp;
	public byte hum;
}
