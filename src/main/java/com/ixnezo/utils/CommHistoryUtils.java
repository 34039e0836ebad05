/*
 * Keeps two kinds of per-device records in one JSON file: the last time history was fetched for
 * each device serial, and a capped list of history entries per device. Every public method first
 * re-reads and parses the whole file. It then changes one top-level key in the parsed object and
 * rewrites the whole file, so the other keys survive. Last-time records live in one array under a
 * fixed key, while each device's history is an array stored under its serial number written in
 * decimal.
 */
package com.ixnezo.utils;

import android.content.Context;

import com.ixnezo.clib.CommDetectorHistory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommHistoryUtils {

	private static final String COMMHISTORY_TYPE_JSON = "comm_history_type_info";
	private static final String COMMLOCAL_SN = "dev_sn";           
	private static final String COMMLOCAL_LAST_TIME = "last_time";  
	private static final String COMMLOCAL_INFO_TYPE = "info_type";
	private static final String COMMLOCAL_VALUE = "value";
   /**存储数据的文件名
    * */
	private static final String COMMHISTORY_JSON_DATA_FILE_NAME = "local_comm_history_json";  
	/**每个设备保存的历史记录最大条数*/
	public static int COMMLOCAL_INFO_NUM = 100;				    
	/**
	 * Both objects hold the whole file as last parsed. The last-time and history methods then each
	 * replace only their own key before writing the object back.
	 */
	private JSONObject getData,getHistoryData;							/*jsonobject 的变量：包含所有数据*/
	private JSONArray getArr,getHistoryArr;								/*jsonarray 的变量：包含json的主体部分*/
	/**
	 * The lists devSnList and times are filled together in file order, so index i in each refers
	 * to element i of getArr.
	 */
	private List<Long> devSnList = new ArrayList<Long>();								/*存储devSn的数组*/
	private List<Integer> times = new ArrayList<Integer>();							    /*存储lastTime的数组*/
	/**
	 * This one list instance is cleared and refilled on each parse and handed back to callers, so
	 * later calls change what an earlier caller holds.
	 */
	private List<CommHistory> historyList = new ArrayList<CommHistory>();               /*暂时用于存放获取的历史列表*/
	private File jsonFile;
	
	
	public CommHistoryUtils(Context mContext)				
	{	
		FileUtils mfile =new FileUtils(mContext);
	     // Both record kinds share this single file.
	     jsonFile = new File(mfile.getFILESPATH()+"/"+
				COMMHISTORY_JSON_DATA_FILE_NAME);
	}
	
	/**从文件中读取各设备上次获取历史数据的时间
	 * 注意：因为此处读和写的文件名固定。
	 * 则每次读取该文件最后都要将其关闭
	 * */
	private void getAllJsonData()
	{
		
		if(jsonFile != null && jsonFile.exists()){
			StringBuffer sb = new StringBuffer();
			InputStream fis = null;;
			try {
				fis = new FileInputStream(jsonFile);
	            byte[] b = new byte[1024];
	            int len;
	            // Chunks are decoded on their own, so a multi-byte UTF-8 character split across a
	            // 1024-byte boundary would decode wrongly.
	            while((len = fis.read(b)) > 0) {
	                sb.append(new String(b, 0, len, "UTF-8"));
	            }
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
	        try
			{
				getData = new JSONObject(sb.toString()); 
				
				getArr = getData.getJSONArray(COMMHISTORY_TYPE_JSON);
				int len = getArr.length();
				devSnList.clear();
				times.clear();
				for(int i = 0; i < len; ++i)
				{
					// Each element is expected to carry a long serial and an int time; a missing
					// field ends the loop through the JSONException catch, leaving the lists
					// partly filled.
					JSONObject itemJson=(JSONObject)getArr.get(i);
					devSnList.add(itemJson.getLong(COMMLOCAL_SN));
					times.add(itemJson.getInt(COMMLOCAL_LAST_TIME));
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}else{
			getData = new JSONObject();
			getArr = new JSONArray();
		}
	}
	
	/**通过设备的Sn获取其上次获取历史数据的时间
	 * */
	public int getHistoryLastTime(long dev_sn)
	{
		// Re-reads the file on every call, so values written by another instance are seen. A
		// serial with no record yields 0.
		getAllJsonData();
		if( devSnList.contains(Long.valueOf(dev_sn)) )
			return times.get(devSnList.indexOf(Long.valueOf(dev_sn)));
		else
			return 0;	
	}
	/**将上次获取历史数据的时间存储到json文件中
	 * */
	public boolean saveLastTimeToJSON(long dev_sn,int last_time)
	{
		getAllJsonData();
		JSONObject temp = new JSONObject();
		try {
			
			/**存储新的数据*/
			temp.put(COMMLOCAL_SN, dev_sn);
			temp.put(COMMLOCAL_LAST_TIME, last_time);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		/**如果getArr是空的，则实例化一个JSONArray对象来装新的数据*/
		if(null == getArr)
		{
			getArr = new JSONArray();
		}
		/**判断新的数据是否存在 存在则替换 否则添加*/
		if(devSnList.contains(dev_sn))
		{ 
			try {
				// Replacing by index overwrites the existing entry in place; this works because
				// devSnList has the same order as getArr.
				getArr.put(devSnList.indexOf(dev_sn),temp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else
		{
			getArr.put(temp);
		}
		
		PrintStream out = null;
		/**将存储数据的json字符串重新写入到文件中*/
		try
		{
			
			if(null == getData)
			{
				getData = new JSONObject();
			}
			// Only the last-time key is swapped. Device history keys in getData are written back
			// unchanged.
			getData.remove(COMMHISTORY_TYPE_JSON);
			getData.put(COMMHISTORY_TYPE_JSON, getArr);
			
			out =new PrintStream(new FileOutputStream(jsonFile));
			out.print(getData.toString());
			return true;
		}catch(JSONException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			if(null != out){
				out.close();
			}
		} 

		return false;
		
	}
	
	/**将获取的历史数据json字符串解析成CommHistory的一个列表
	 * **/
	public List<CommHistory> getHistoryJsonData(long dev_sn)
	{
		if(jsonFile != null && jsonFile.exists()){
			StringBuffer sb = new StringBuffer();
			InputStream fis = null;;
			try {
				fis = new FileInputStream(jsonFile);
	            byte[] b = new byte[1024];
	            int len;
	            while((len = fis.read(b)) > 0) {
	                sb.append(new String(b, 0, len, "UTF-8"));
	            }
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(null != fis) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		   try
			{
				getHistoryData = new JSONObject(sb.toString()); 
				
				getHistoryArr = getHistoryData.getJSONArray(Long.toString(dev_sn));
				int len = getHistoryArr.length();
				historyList.clear();
				for(int i = 0; i < len; ++i)
				{					
					CommHistory datum = new CommHistory();
					JSONObject itemJson=(JSONObject)getHistoryArr.get(i);
					// The value is narrowed to a byte, so only the low 8 bits of the stored int
					// are kept.
					datum.value = (byte) itemJson.getInt(COMMLOCAL_VALUE);
					try {
						// info_type may have been stored as a number or as a boolean; the fallback
						// maps true to 1 and false to 0.
						datum.info_type = (byte)itemJson.getInt(COMMLOCAL_INFO_TYPE);
					} catch (JSONException e) {
						if(itemJson.getBoolean(COMMLOCAL_INFO_TYPE)==true)
						{
							datum.info_type = 1;
						}
						else {
							datum.info_type = 0;
						}
					}	
					
					datum.time_stamp = itemJson.getInt(COMMLOCAL_LAST_TIME);
					historyList.add(datum);
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}else{
			getHistoryData = new JSONObject();
			getHistoryArr = new JSONArray();
		}
		
		return historyList;
		
	}
	
	/**保存获取的历史数据到json文件中
	 * */
	public boolean saveHistoryToJSON(long dev_sn,List<CommHistory> list)
	{
		
		getHistoryJsonData(dev_sn);
		//将新的历史数据存入json字符串内

		getHistoryArr = new JSONArray();
		
		int flag;
		int t ;
		// Merging: when the new list holds fewer than COMMLOCAL_INFO_NUM entries, old entries
		// whose time_stamp is not already present are appended to the caller's list until it
		// reaches the cap. Example with cap 100: the new list has 98 entries and the old history
		// has 5, one with a matching timestamp. The first two non-matching old entries are added,
		// the size reaches 100 and the loop stops. A new list already at the cap or above is saved
		// as it is, and old entries are dropped.
		if(list.size() < COMMLOCAL_INFO_NUM)
		{
			for(CommHistory temp : historyList)
			{
				flag = 1;
				t = temp.time_stamp;
				/*新历史数据时间和json中时间不同可以补上*/
				for(int i = 0; i < list.size(); ++i)
				{
					if(t == list.get(i).time_stamp){flag = 0; break;}
				}
				if(1 == flag)
				{
					list.add(temp);
				}
				if(list.size() >= COMMLOCAL_INFO_NUM) 
				{break;}
			}
		}
		
		/*list 中存储了新历史数据和补上的json中的历史数据*/		
		for ( CommHistory item : list) 
		{
			JSONObject temp = new JSONObject();
			try {
				// is_valid is not written, so entries read back later always have it false.
				temp.put(COMMLOCAL_VALUE, item.value);
				temp.put(COMMLOCAL_INFO_TYPE, item.info_type);
				temp.put(COMMLOCAL_LAST_TIME, item.time_stamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getHistoryArr.put(temp);
		}
		
		PrintStream out = null;
		/**将存储数据的json字符串重新写入到文件中*/
		try
		{
			
			if(null == getHistoryData)
			{
				getHistoryData = new JSONObject();
			}
			getHistoryData.remove(Long.toString(dev_sn));
			getHistoryData.put(Long.toString(dev_sn), getHistoryArr);
			
			out =new PrintStream(new FileOutputStream(jsonFile));
			out.print(getHistoryData.toString());
			return true;
		}catch(JSONException e)
		{
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally{
			if(null != out){
				out.close();
			}
		}
		
		return false;


		
	}
	
	
	/**
	 * One history record; the copy constructor takes its fields from the native-side
	 * CommDetectorHistory.
	 */
	public static class CommHistory implements Comparable<CommHistory>{

		public byte value;
		public byte info_type;
		public boolean is_valid;
		public int time_stamp;

		public CommHistory(){
			
		}
		public CommHistory(CommDetectorHistory his){
			this.value=his.value;
			this.info_type=his.info_type;
			this.is_valid=his.is_valid;
			this.time_stamp=his.time_stamp;
		}
		@Override
		public int compareTo(CommHistory another) {
			
			if(this.time_stamp>another.time_stamp)
				return -1;
			if(this.time_stamp == another.time_stamp)
				return 0;
			return 1;
		}
		@Override
		public int hashCode() {
			
			// Combines the same three fields that equals checks, and ignores is_valid. Example:
			// info_type 1, time_stamp 10, value 2 gives 32, then 1002, then 31064.
			int result = 1;
			
			result = 31*result+info_type;
			result = 31*result+time_stamp;
			result = 31*result+value;	
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			
			if(this == obj)
				return true;
			if(null == obj)
				return false;
			if( getClass() != obj.getClass() )
			{
				return false;
			}
			CommHistory other = (CommHistory) obj;
			if(this.info_type != other.info_type)
			{
				return false;
			}
			if(this.time_stamp != other.time_stamp)
			{
				return false;
			}
			if(this.value != other.value)
			{
				return false;
			}
			
			return true;
		}
		
		
	}
	
}
