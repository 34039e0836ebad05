package com.ixnezo.clib;

/**
 * 一次性开关定时 of a device that keeps simple on/off timers (the LED lamp's timers build on it).
 */
public class AirplugTimer extends DevTimer {
}
