/*
 * Wraps a single private SharedPreferences file as a lazily created singleton for storing and
 * reading typed values by key. The context from the first getInstance call is used, and contexts
 * passed later are ignored. Every store method uses commit, which writes synchronously and returns
 * whether the write succeeded.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galmevo.airplug.CLibApplication;

import java.util.Set;

public class LocalInfoStoreUtils {
	
	
	private static String LOCAL_INFO_STORE_KEY = "com.utils.LocalInfoStoreUtils";
    private SharedPreferences sPreferences;
    private static LocalInfoStoreUtils instance;
    
	private LocalInfoStoreUtils(Context appContext) {
        super();
        sPreferences = appContext.getSharedPreferences(LOCAL_INFO_STORE_KEY, Context.MODE_PRIVATE);
    }
	
	public static LocalInfoStoreUtils getInstance(Context context) {
        if (instance == null) {
        	// Keeps the application context so that the singleton holds no Activity.
        	instance = new LocalInfoStoreUtils(context.getApplicationContext());
        }
        return instance;
    }
	public static LocalInfoStoreUtils getInstance() {
        return getInstance(CLibApplication.getAppContext());
    }
	
	
	public boolean storeString(String key, String values){
        return sPreferences.edit().putString(key, values).commit();
    }
	
    /**
     * The default is returned when the key is absent.
     */
    public String restoreString(String key, String def){
        return sPreferences.getString(key, def);
    }
    
    public boolean storeInt(String key, int values){
        return sPreferences.edit().putInt(key, values).commit();
    }
    
    public int restoreInt(String key, int def){
        return sPreferences.getInt(key, def);
    }
    
    
    
    public boolean storeBoolean(String key, boolean values){
        return sPreferences.edit().putBoolean(key, values).commit();
    }
    
    public boolean restoreBoolean(String key, boolean def){
        return sPreferences.getBoolean(key, def);
    }
    
    public boolean storeSet(String key, Set<String> values){
        return sPreferences.edit().putStringSet(key, values).commit();
    }
    
    public Set<String> restoreSet(String key, Set<String> def){
        return sPreferences.getStringSet(key, def);
    }

   

	
}
