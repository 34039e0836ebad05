/*
 * Moves door history kept in one old JSON file into the per-device store of CommLocHisHelper, one
 * serial number at a time. The single instance reads the file once, when it is created.
 * transformHisToNew converts the entries stored under the serial's key, marks the serial as done
 * in ConfigUtils and saves the new list. It then strips that device from the JSON and rewrites or
 * deletes the file. A serial already marked is skipped, so each device is converted only once.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryTransferHelper
{
	private static final String	HIS_OLD_FILE_NAME	= "local_door_history_json";
	
	private static HistoryTransferHelper INSTANCE	= null;
	
	private File mHisOldFile	= null;
	private JSONObject mHisOldJson	= null;
	private boolean mIsExistHisFile	= false;
	private Context mContext	= null;
	private CommLocHisHelper<RfCommHistoryItem> mNewHisHelper	= null;
	
	
	private HistoryTransferHelper(Context context)
	{
		mContext = context;
		FileUtils fileUtils = new FileUtils(mContext);
		mHisOldFile = new File(fileUtils.getFILESPATH() + "/" + HIS_OLD_FILE_NAME);
		if(null != mHisOldFile && mHisOldFile.exists())
		{
			mIsExistHisFile = true;
			readJsonFormLocalFile();
		}
	}
	
	public static HistoryTransferHelper getInstance(Context context)
	{
		// Double-checked creation; each later call still replaces the stored context with the
		// newest one, while the file path and parsed JSON stay from the first call.
		if( null == INSTANCE )
		{
			synchronized (HistoryTransferHelper.class)
			{
				if( null == INSTANCE )
				{
					INSTANCE = new HistoryTransferHelper(context);
				}
			}
		}
		INSTANCE.mContext	= context;
		return INSTANCE;
	}
	
	
	public void transformHisToNew(long sn)
	{
		try
		{
			if(!mIsExistHisFile)
			{
				return;
			}
			// 该设备已转换过则直接返回
			if(ConfigUtils.take(String.valueOf(sn), false))
			{
				return;
			}
			mNewHisHelper = new CommLocHisHelper<RfCommHistoryItem>(mContext, sn, RfCommHistoryItem.class);
			JSONArray hisTemps = mHisOldJson.getJSONArray("door_history_type_info");
			
			// A matching entry in the type-info array sets the new helper's last index to -1 and
			// is removed from the in-memory JSON, which deleteJsonToSaveFile later writes out.
			for (int i=0; null != hisTemps && i<hisTemps.size(); ++i)
			{
				JSONObject temp = hisTemps.getJSONObject(i);
				long opSn = temp.getLong("dev_sn");
				if( opSn == sn)
				{
					mNewHisHelper.setLastIndex(-1);
					hisTemps.remove(i);
					break;
				}
			}
			
			hisTemps = mHisOldJson.getJSONArray(String.valueOf(sn));
			
			List<RfCommHistoryItem> newHisList = new ArrayList<RfCommHistoryItem>();
			// With no entries the device is still marked as done and an empty history is saved, so
			// this lookup is not repeated.
			if(null == hisTemps || hisTemps.isEmpty())
			{
				ConfigUtils.save(String.valueOf(sn), true);
				mNewHisHelper.saveHistory(newHisList);
				deleteJsonToSaveFile(sn);
				return;
			}
			
			// Walks the old array from its end, so the new list holds the entries in reverse of
			// their stored order; the old boolean value becomes byte 1 or 0.
			for (int i=hisTemps.size()-1; i>=0; --i)
			{
				JSONObject temp = hisTemps.getJSONObject(i);
				RfCommHistoryItem item	= new RfCommHistoryItem();
				item.timestamp	= temp.getIntValue("last_time");
				item.type		= (byte)temp.getIntValue("info_type");
				item.value		= temp.getBoolean("value") ? (byte)0x01 : (byte)0x00;
				item.ex_type	= (byte)temp.getIntValue("extra_type");
				item.ex_value	= (byte)temp.getIntValue("extra_value");
				newHisList.add(item);
			}
			ConfigUtils.save(String.valueOf(sn), true);
			// 转换后直接保存到文件
			mNewHisHelper.saveHistory(newHisList);
			// 将已转化存档的json内该设备历史记录删除，一次原则
			deleteJsonToSaveFile(sn);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	
	//---------------------------------- private --------------------------------------//
	private void deleteJsonToSaveFile(long sn)
	{
		mHisOldJson.remove(String.valueOf(sn));
		JSONArray typeInfos = mHisOldJson.getJSONArray("door_history_type_info");
		// The type-info key is dropped once it is empty, so that an object holding nothing else
		// counts as empty and the file is deleted.
		if(null != typeInfos && typeInfos.isEmpty())
		{
			mHisOldJson.remove("door_history_type_info");
		}
		if(mHisOldJson.isEmpty())
		{
			mHisOldFile.delete();
		}
		else
		{
			FileOutputStream output	= null;
			try
			{
				output	= new FileOutputStream(mHisOldFile);
				output.write(mHisOldJson.toJSONString().getBytes());
				output.flush();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if( null != output)
				{
					try
					{
						output.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	
	private void readJsonFormLocalFile()
	{
		FileInputStream input	= null;
		ByteArrayOutputStream fileBytes	= new ByteArrayOutputStream();
		try
		{
			input	= new FileInputStream(mHisOldFile);
			byte[] buffer	= new byte[1024];
			int r	= 0;
			// Collects the whole file in 1024-byte chunks before parsing it as one string.
			while ((r = input.read(buffer)) != -1)
			{
				fileBytes.write(buffer, 0, r);
			}
			// A null parse result, or any read or parse error, leaves an empty object in place of
			// null.
			mHisOldJson	= JSON.parseObject(fileBytes.toString());
			if(null == mHisOldJson)
			{
				mHisOldJson	= new JSONObject();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mHisOldJson	= new JSONObject();
		}
		finally
		{
			if( null != input )
			{
				try
				{
					input.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
