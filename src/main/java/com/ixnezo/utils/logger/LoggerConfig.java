/*
 * Holds fixed on/off logging switches, one per topic plus one for writing to a file. Being static
 * final boolean constants, they are inlined at compile time into every class that reads them, so a
 * change takes effect only after those classes are recompiled.
 */
package com.ixnezo.utils.logger;

public class LoggerConfig
{
    /**
     * The only switch set off here; each topic flag below is set on.
     */
    public static final boolean WRITEFILE = false;
    public static final boolean DEBUG_CLIB = true;
    public static final boolean DEBUG_COMM = true;
    public static final boolean DEBUG_AREA = true;
    public static final boolean DEBUG_DEVICE = true;
    public static final boolean DEBUG_PHONE = true;
    public static final boolean DEBUG_ALARM = true;
    public static final boolean DEBUG_BIND_PHONE = true;
    public static final boolean DEBUG_SCENE = true;
    public static final boolean DEBUG_USER = true;
    public static final boolean DEBUG_ANNOTATION = true;
    public static final boolean DEBUG_BITMAP = true;
    public static final boolean DEBUG_FILE = true;
    public static final boolean DEBUG_SKIN = true;
    public static final boolean DEBUG_VIDEO = true;
    public static final boolean DEBUG_EQUIPMENT = true;
    public static final boolean DEBUG_ACTIVITY = true;
    public static final boolean DEBUG_HTTP = true;
    public static final boolean DEBUG_LEARN = true;

}
