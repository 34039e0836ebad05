package com.ixnezo.clib;

/**
 * The app's usage statistics pushed to the vendor's server; the library fills in what it knows.
 */
public class AppStatInfo {
}
