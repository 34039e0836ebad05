/*
 * Builds the version-check request and parses its JSON reply for AppUpgradeHelper. makeSendBuffer
 * copies six Bundle values into params and picks the endpoint from the "app_upgrade_url"
 * preference, falling back to Constant.GET_APP_UPGRADE_URL. processResult turns the reply into the
 * Bundle keys GetNewAppDataHandler reads, through the params, url, context and data members from
 * HttpPacket.
 */
package com.ixnezo.http;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.utils.Constant;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取新版本软件
 *
 */
public class GetNewAppData extends HttpPacket
{
    String str_img_name;
    String down_url;

    @Override
    public int makeSendBuffer(Bundle data)
    {
        try
        {
            String app_version = data.getString("app_version");
            String app_name = data.getString("app_name");
            String sys_type = data.getString("sys_type");
            String vendor_id = data.getString("vendor_id");
            String language = data.getString("language");
            String app_martket = data.getString("app_martket");

            params.add("app_version", app_version);
            params.add("app_name", app_name);
            params.add("sys_type", sys_type);
            params.add("vendor_id", vendor_id);
            params.add("language", language);
            params.add("app_martket", app_martket);

            // Reads the same "i+Home" preference file as AppUpgradeHelper, so a stored URL
            // overrides the built-in constant.
            url = context.getSharedPreferences("i+Home", Context.MODE_PRIVATE).getString("app_upgrade_url", Constant.GET_APP_UPGRADE_URL);
            
            System.out.println("---url:" + url + ",app_version=" + app_version + ",app_name=" + app_name
            		+ ",sys_type=" + sys_type + ",vendor_id=" + vendor_id + ",language=" + language);
          
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    protected void processResult(String response) throws IOException, DsProtocolException, JSONException 
    {
        // The JSONObject constructor throws JSONException when the response is not a JSON object.
        JSONObject jsonObj = new JSONObject(response);
        String msg = "";
        String desc = "";
        String downpath = "";
    	String version = "";
    	String language = "";
    	String uptime = "";
    	String pkt_length = "";
    	
    	System.out.println("---response: " + response);

        // msg is read before the result check so the thrown exception carries the server's text,
        // or an empty string.
        if (jsonObj.has("msg"))
        {
            msg = jsonObj.getString("msg");
        }
        if (jsonObj.has("result"))
        {
            // A non-zero result aborts parsing; a missing result key counts as success.
            int r = jsonObj.getInt("result");
            if (r != 0)
            {
                throw new DsProtocolException(msg);
            }
        }
        if(jsonObj.has("desc"))
        {
            desc = jsonObj.getString("desc");
        }
        if(jsonObj.has("downpath"))
        {
            downpath = jsonObj.getString("downpath");
        }
        if(jsonObj.has("version"))
        {
            version = jsonObj.getString("version");
        }
        if(jsonObj.has("language"))
        {
            language = jsonObj.getString("language");
        }
        if(jsonObj.has("uptime"))
        {
        	uptime = jsonObj.getString("uptime");
        }
        if(jsonObj.has("pkt_length"))
        {
        	pkt_length = jsonObj.getString("pkt_length");
        }
        
        // Every key is written, with an empty string for any field the reply lacked:
        // {"result":0,"version":"2.1"} yields version "2.1" and downpath "".
        data.putString("msg", msg);
        data.putString("desc", desc);
        data.putString("downpath", downpath);
        data.putString("version", version);
        data.putString("language", language);
        data.putString("uptime", uptime);
        data.putString("pkt_length", pkt_length);
    }

}
