/*
 * Timer that opens to a given position percentage, built with type 1 and zero duration.
 */
package com.ixnezo.clib;

/**
 *   定时打开到指定位置
 */
public class CommTimerExtZhMotor extends CommTimer {

    public byte  location;          // 位置百分比

    public CommTimerExtZhMotor( byte location ) {
        super( 1 );
        type = 1;
        this.location = location;
        duration = 0;
    }
}
