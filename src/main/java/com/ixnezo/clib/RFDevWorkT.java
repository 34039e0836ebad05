package com.ixnezo.clib;

/**
 * One entry of an RF sub-device's work list (RFDevStatu.work_list).
 */
public class RFDevWorkT {
}
