/*
 * Groups a lock's current state with its history records, notice settings and user entries, and
 * lists the result codes for lock operations.
 */
package com.ixnezo.clib;

public class HtlLockInfo {
    
    public HtlLockStat          lock_stat;
    public HtlHistory[]         history;
    public HtlNoticeStat[]      info_notice;
    public HtlUserManageStat[]  user_manage;
    
    
    /**
     * Result codes come in pairs, success then failure, so each failure code is its success code
     * plus one, e.g. 1220 and 1221 for a name change.
     */
    public static final int SAE_HTLLOCK_ADMIN_LOGIN_OK                      = 1218;             //门锁 管理员登录成功
    public static final int SAE_HTLLOCK_ADMIN_LOGIN_FAIL                    = 1219;             //门锁 管理员登录失败
    
    public static final int SAE_HTLLOCK_SET_NAME_OK                         = 1220;             //门锁 修改名字成功
    public static final int SAE_HTLLOCK_SET_NAME_FAILED                     = 1221;             //门锁 修改名字失败
    
    public static final int SAE_HTLLOCK_SET_PIC_OK                          = 1222;             //门锁 修改图标成功
    public static final int SAE_HTLLOCK_SET_PIC_FAILED                      = 1223;             //门锁 修改图标失败

    public static final int SAE_HTLLOCK_SET_INFO_NOTICE_OK                  = 1228;             //门锁 修改信息提醒（门锁管理）成功
    public static final int SAE_HTLLOCK_SET_INFO_NOTICE_FAILED              = 1229;             //门锁 修改信息提醒（门锁管理）失败
    
    public static final int SAE_HTLLOCK_SET_REMINDER_ONOFF_OK               = 1230;             //门锁 修改是否轨迹记录提醒成功
    public static final int SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED           = 1231;             //门锁 修改是否轨迹记录提醒失败
    
}
