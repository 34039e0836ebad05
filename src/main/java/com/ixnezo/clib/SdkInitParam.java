/*
 * A plain data holder that groups version, identity, directory, server and timezone settings, with
 * no behavior.
 */
package com.ixnezo.clib;

public class SdkInitParam {
    public byte[] app_ver;
    public byte[] uuid;
    public int app_type;
    public String phone_desc;
    public int vvid;
    public String dir;
    public String priv_dir;
    public String server_ip;
    public int timezone;
}
