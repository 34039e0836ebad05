/*
 * Keeps a per-device cache of history records, keyed by a long sn, in one JSON file that the
 * subclass supplies. The constructor works out the record class and loads the file into an
 * in-memory model. getHistory and getLastTime read that model, while saveHistory and saveLastTime
 * change it and then rewrite the whole file. saveHistory first filters the incoming list through
 * isHisValid and caps it at the maximum count, then replaces the records stored for that sn rather
 * than merging them. Read, parse and write errors are printed and not passed to the caller.
 */
package com.galmevo.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本地历史数据帮助类<br>
 * 在使用时必须要保证T必须实现了{@link Serializable}<br>
 * 必须实现的方法为{@link #getSaveFile()} （用来获取保存的本地历史缓存文件）
 * 
 * {@link #getHisClass()} （用来获取json解析的时候使用对应的class）
 * 
 *
 * @param <T> 历史数据对象
 */
@Deprecated
public abstract class BaseLocalHisHelper<T extends Serializable> {
	/** 默认的最大保存数 */
	private static final int DEF_SAVE_COUNT = 200;
	/** json中的key - 设备sn */
	private static final String KEY_DEV_SN = "sn";
	/** json中的key - 设备历史数组 */
	private static final String KEY_HIS_DEV = "historys";
	/** json中的key - 历史数组set */
	private static final String KEY_HIS_SET = "historySet";
	/** json中的key - 历史上次拉取时间 */
	private static final String KEY_LAST_TIME = "lastTime";

	/** 上下文 */
	protected Context mContext = null;

	/** 获取本地缓存文件对象 */
	private File mFile = null;
	/** 缓存的全部历史对象 */
	private HistoryModel<T> mHistoryModel = null;
	/** 当前保存的历史数据所对应的类类型 */
	private Class<T> mClass = null;
	/** 最大保存条数 */
	private int mMaxSaveCount = DEF_SAVE_COUNT;

	/**
	 * 默认构造方法
	 * @param ctx 上下文对象
	 */
	@SuppressWarnings("unchecked")
	public BaseLocalHisHelper ( Context ctx ) {

		mContext = ctx;
		// getSaveFile is a subclass method called from this constructor, so it runs before the
		// subclass's own field initializers and must not depend on them.
		mFile = getSaveFile();

		// 通过类反射获取操作对象的类型
		ParameterizedType superClass = (ParameterizedType ) getClass().getGenericSuperclass();
		if ( superClass != null ) {
			Type[] t = superClass.getActualTypeArguments();
			if ( t != null && t.length > 0 ) {
				mClass = (Class<T>) t[0];
			}
		}

		if ( mClass == null ) {
			// getHisClass is consulted only when reflection yields no class.
			mClass = getHisClass();
		}

		Log.Activity.d("current class type is " + mClass);

		if ( mFile == null ) {
			throw new IllegalArgumentException("save local history,but the file is null or directory");
		}
		File parentFile = mFile.getParentFile();
		// 创建父目录
		if ( parentFile != null && parentFile.exists() == false ) {
			// Missing parent directories are created so that the FileOutputStream in saveLocalHis
			// can open the file later.
			parentFile.mkdirs();
		}

		if ( mFile.exists() ) {
			// 如果文件存在，从本地的文件读取
			initLocalHis();
		}
		else {
			// 本地文件不存在，创建新对象
			mHistoryModel = new HistoryModel<T>();
		}
	}

	/**
	 * 从本地缓存中读取历史数据
	 */
	private void initLocalHis ( ) {

		// The whole file is gathered before parsing. If reading fails part-way, whatever was read
		// is still handed to the parser, and a parse failure falls back to an empty model below.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(mFile);
			byte[] b = new byte[1024];
			int len = -1;
			while (true) {
				len = inStream.read(b);
				if ( len == -1 ) break;
				// The bytes are collected here and decoded once with the default charset, the same
				// one saveLocalHis uses in getBytes.
				buffer.write(b, 0, len);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if ( inStream != null ) {
				try {
					inStream.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			String json = buffer.toString();
			parseJsonToModel(json);
		}
		catch (Exception e) {
			e.printStackTrace();
			mHistoryModel = new HistoryModel<T>();
		}
	}

	private void parseJsonToModel ( String json )
	{
		// A fresh model is built so nothing from earlier state survives. A file without historySet
		// leaves historySet null and the loop throws, which initLocalHis catches and replaces with
		// an empty model.
		JSONObject pObj = JSON.parseObject(json);
		mHistoryModel = new HistoryModel<T>();
		JSONArray historySet = pObj.getJSONArray(KEY_HIS_SET);
		for ( int i=0; i<historySet.size(); ++i ) {
			JSONObject historys = historySet.getJSONObject(i);
			ItemHistory<T> itemHistory = new ItemHistory<T>();
			// Missing numeric keys read as 0 through getIntValue and getLongValue.
			itemHistory.lastTime = historys.getIntValue(KEY_LAST_TIME);
			itemHistory.sn = historys.getLongValue(KEY_DEV_SN);
			String arr = historys.getString(KEY_HIS_DEV);
			// A missing historys key gives a null string that parses to null, so an empty list is
			// put in its place and every entry loaded from file carries a list.
			itemHistory.historys = (ArrayList<T>) JSON.parseArray(arr, mClass);
			if ( itemHistory.historys == null ) {
				itemHistory.historys = new ArrayList<T>();
			}
			mHistoryModel.historySet.add(itemHistory);
		}
	}

	/**
	 * 保存到本地文件
	 */
	private void saveLocalHis ( ) {
		FileOutputStream stream = null;

		try {
			// Opening the stream truncates the file, so each save rewrites the whole model. The
			// names the model's fields serialize under must match the key constants read back in
			// parseJsonToModel.
			stream = new FileOutputStream(mFile);
			String json = JSON.toJSONString(mHistoryModel);

			Log.Activity.w("save local history size : " + mHistoryModel.historySet.size());

			byte[] buf = json.getBytes();
			stream.write(buf);
			stream.flush();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if ( stream != null )
				try {
					stream.close();
				}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

	}


	/**
	 * 设置可以缓存的最大数量
	 * @param maxCount 最大数量，小于等于0时忽略
	 */
	public void setMaxCount ( int maxCount ) {
		// Zero or negative values keep the current limit, which is 200 by default.
		if ( maxCount > 0 )
			mMaxSaveCount = maxCount;
	}

	/**
	 * 读取云端最后一条记录的数据时间<br>
	 * 用来获取最后一次同步的云端时间
	 * @param sn 设备的sn
	 * @return 返回时间
	 */
	public int getLastTime ( long sn ) {
		// Returns 0 for an unknown sn or a missing model.
		if ( mHistoryModel != null && mHistoryModel.historySet != null ) {
			ItemHistory<T> item = null;
			for ( ItemHistory<T> itemHis : mHistoryModel.historySet ) {
				if ( itemHis.sn == sn ) {
					item = itemHis;
					break;
				}
			}
			return item == null ? 0 : item.lastTime;
		}

		return 0;
	}

	/**
	 * Returns the list held in the model itself, so changes a caller makes show up in the cache
	 * and are written at the next save. An unknown sn gets a new empty list that is not attached
	 * to the model.
	 */
	public List<T> getHistory ( long sn ) {
		if ( mHistoryModel != null && mHistoryModel.historySet != null ) {
			ItemHistory<T> item = null;
			for ( ItemHistory<T> itemHis : mHistoryModel.historySet ) {
				if ( itemHis.sn == sn ) {
					item = itemHis;
					break;
				}
			}
			if ( item != null ) {
				if ( item.historys == null ) {
					item.historys = new ArrayList<T>();
				}
				return item.historys;
			}
		}
		return new ArrayList<T>();
	}

	/**
	 * 存储最后一次同步的云端数据
	 * 
	 * @param sn 设备的sn
	 * @param time 传入的最后同步时间
	 * @return 是否存储成功
	 */
	public boolean saveLastTime ( long sn, int time ) {
		// The file is rewritten even when setLastTime returns false.
		boolean ret = setLastTime(sn, time);
		saveLocalHis();
		return ret;
	}

	/**
	 * 设置云端更新的数据
	 * 
	 * @param sn 设备的sn
	 * @param lastTime 传入的最后同步时间
	 * @return 是否存储成功
	 */
	public boolean setLastTime ( long sn, int lastTime ) {
		// Updates the first entry with a matching sn, or appends a new entry with no records.
		// Nothing is written to disk here, so saveLastTime or a later save is needed to persist
		// the change. Returns false only when the model is missing or an exception occurs.
		boolean ret = false;
		try {
			if ( mHistoryModel != null && mHistoryModel.historySet != null ) {
				boolean isFind = false;
				for ( ItemHistory<T> itemHis : mHistoryModel.historySet ) {
					if ( itemHis.sn == sn ) {
						itemHis.lastTime = lastTime;
						isFind = true;
						ret = true;
						break;
					}
				}

				if ( isFind == false ) {
					ItemHistory<T> his = new ItemHistory<T>();
					his.sn = sn;
					his.lastTime = lastTime;
					mHistoryModel.historySet.add(his);
					ret = true;
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}

	/**
	 * 保存云端更新的历史数据
	 * 
	 * @param sn 设备的Sn
	 * @param his 云端同步的历史数据数组
	 * @return 是否存储成功
	 */
	public boolean saveHistory ( long sn, List<T> his ) {
		boolean ret = false;
		try {

			// A null list returns false without touching the file.
			if ( mHistoryModel == null || mHistoryModel.historySet == null || his == null ) {
				return ret;
			}

			// filterHistories changes the caller's list in place, so the caller sees the filtered
			// and trimmed list afterwards.
			filterHistories(his);
			// The ret passed in is false, so the result becomes true once the records are stored.
			ret = addHistoryToModel(sn, his, ret);
			saveLocalHis();

		}
		catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}

	/**
	 * 添加历史数据到缓存对象中
	 * @param sn 设备sn
	 * @param his 从云端拉到的历史对象
	 * @param ret 返回值
	 * @return 是否添加成功
	 */
	private boolean addHistoryToModel ( long sn, List<T> his, boolean ret ) {
		boolean isFind = false;
		// Only the first entry with this sn is touched. Its records are cleared and replaced by
		// his, so records absent from the new list are dropped rather than merged.
		for ( ItemHistory<T> itemHis : mHistoryModel.historySet ) {
			if ( itemHis.sn != sn ) {
				// 这里只是判断如果当前已经包含sn设备的历史数据，则重新赋值.
				continue;
			}

			if ( itemHis.historys == null ) {
				itemHis.historys = new ArrayList<T>();
			}
			else {
				itemHis.historys.clear();
			}

			itemHis.historys.addAll(his);
			isFind = true;
			ret = true;
			break;
		}

		if ( isFind == false ) {
			// A new entry for an unseen sn gets records but keeps the default lastTime until
			// setLastTime is called.
			ItemHistory<T> itemHis = new ItemHistory<T>();
			itemHis.sn = sn;
			itemHis.historys = new ArrayList<T>();
			itemHis.historys.addAll(his);
			mHistoryModel.historySet.add(itemHis);
			ret = true;
		}
		return ret;
	}

	/**
	 * 对历史数据进行过滤，子类可通过{@link #isHisValid(Serializable)}定制
	 * @param his 要过滤的历史数据
	 */
	private void filterHistories ( List<T> his ) {

		// 执行一次默认的过滤
		Log.Comm.d("save history ,before size = " + his.size());

		// After a removal the next element shifts into index i, so i is stepped back to test it
		// too. For example, removing c from [a,b,c,d] moves d to index 2, and i-- makes the next
		// pass read it.
		for ( int i = 0; i < his.size(); ++i ) {
			T t = his.get(i);
			if ( isHisValid(t) == false ) {
				his.remove(his.get(i));
				i--;
			}
		}

		// 判断是否超过了最大值
		if ( his.size() > mMaxSaveCount ) {
			// 超过了最大值， 需要进行过滤
			List<T> temp = new ArrayList<T>();
			// Keeps the first mMaxSaveCount items; with the default 200, a list of 250 keeps
			// indices 0 to 199. They are copied out first because subList is a view of his and
			// would be invalid once his is cleared.
			temp.addAll(his.subList(0, mMaxSaveCount));
			his.clear();
			his.addAll(temp);
		}

		Log.Comm.d("save history , filter after size = " + his.size());
	}

	/**
	 * 子类去判断历史数据是否需要保存<br>
	 * 如果不需要保存则移除
	 * @param his 历史数据对象
	 * @return 是否有效
	 */
	protected boolean isHisValid ( T his ) {
		// The default keeps every record.
		return true;
	}
	
	/**
	 * 获取本地的保存文件
	 * @return 返回文件对象
	 */
	protected abstract File getSaveFile ( );
	
	/**
	 * 获取当前解析历史对象的类对象
	 * @return Class
	 */
	protected abstract Class<T> getHisClass ( );

}
