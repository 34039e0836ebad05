/*
 * Keeps a small per-device record store (serial number, extended type, subtype and nickname) in
 * four parallel lists that share one index per device, and mirrors it to a JSON file under the
 * app's files path. The single instance loads that file when it is first created. The two
 * setDevType overloads look a device up by serial number and either fill a DevInfo from its stored
 * record or append a new record. The whole file is rewritten whenever a record is added or a
 * stored nickname changes.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevLocalInfoUtil {
	private static DevLocalInfoUtil instance_ = null;
	private final static String DEVLOCAL_JSON_DATA_FILE_NAME = "local_json";
	private final static String DEVLOCAL_EXT_TYPE = "ext_type";
	private final static String DEVLOCAL_SUB_TYPE = "sub_type";
	private final static String DEVLOCAL_SN = "sn";
	private final static String DEVLOCAL_TYPE_JSON = "dev_local_type_info";
	private final static String DEVLOCAL_NICK_NAME = "dev_nick_name";

	/**
	 * Parallel lists: entry i of each list describes the same device, so every add or set must
	 * touch all four in step to keep them aligned.
	 */
	private ArrayList<Long> devSn;
	private ArrayList<Integer> devExtType;
	private ArrayList<Integer> devSubType;
	private ArrayList<String> devNickName;
	private File jsonFile;

	/**
	 * The context is used only on the call that creates the instance; later calls return the same
	 * object and ignore their argument.
	 */
	public static DevLocalInfoUtil getInstance(Context context) {
		if (instance_ == null) {
			instance_ = new DevLocalInfoUtil(context);
		}
		return instance_;
	}

	private DevLocalInfoUtil(Context context) {
		devSn = new ArrayList<Long>(20);
		devExtType = new ArrayList<Integer>(20);
		devSubType = new ArrayList<Integer>(20);
		devNickName = new ArrayList<String>(20);
		FileUtils fileUtils = new FileUtils(context);
		jsonFile = new File(fileUtils.getFILESPATH() + "/" + DEVLOCAL_JSON_DATA_FILE_NAME);
		getLocalDevJsonData();
	}

	public void getLocalDevJsonData() {
		// A missing file leaves the lists as they are, which on first creation means empty.
		if (jsonFile == null || !jsonFile.exists())
			return;
		StringBuffer buffer = new StringBuffer();
		InputStream is = null;
		try {
			is = new FileInputStream(jsonFile);
			byte[] b = new byte[1024];
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int len;
			// The whole file is collected before decoding, so a multi-byte UTF-8 character split
			// across two 1024-byte chunks still decodes correctly.
			while ((len = is.read(b)) > 0) {
				bytes.write(b, 0, len);
			}
			buffer.append(bytes.toString("UTF-8"));
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
		}
		JSONObject jsonObj;
		try {
			// If reading failed, the buffer is empty or partial and parsing throws; the lists are
			// cleared only after the top-level array is found, so a failed parse leaves earlier
			// contents in place.
			jsonObj = new JSONObject(buffer.toString());
			JSONArray getArr = jsonObj.getJSONArray(DEVLOCAL_TYPE_JSON);
			int offset = getArr.length();
			// Cleared before refilling so that a reload replaces records instead of duplicating
			// them.
			devSn.clear();
			devExtType.clear();
			devSubType.clear();
			devNickName.clear();
			for (int i = 0; i < offset; i++) {
				JSONObject temp = (JSONObject) getArr.get(i);
				devSn.add(temp.getLong(DEVLOCAL_SN));
				devExtType.add(temp.getInt(DEVLOCAL_EXT_TYPE));
				devSubType.add(temp.getInt(DEVLOCAL_SUB_TYPE));
				readNickName(temp);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * A record with no nickname gets "" so the nickname list stays index-aligned with the other
	 * three.
	 */
	private void readNickName(JSONObject temp) throws JSONException {
	    if(temp.has(DEVLOCAL_NICK_NAME)) {
	        devNickName.add(temp.getString(DEVLOCAL_NICK_NAME));
	    } else {
	        devNickName.add("");
	    }
	}
	
	/**
	 * Reconciles the device's live nickname with the stored one at index, and returns true only
	 * when the stored nickname was changed and the file needs rewriting.
	 */
	private boolean setNickName(DevInfo dev, int index) {
		boolean needToSave = false;
		long statuChangeTimeSpace = System.currentTimeMillis() - dev.onlineStatuChangeTime;
		if (TextUtils.isEmpty(dev.nickname)) { // 昵称为空 要进去保护
			if (dev.is_login && dev.is_online) { // 设备登陆并且是在线的才执行保护动作
				// Example: empty nickname, logged in and online, status changed 3000 ms ago, so
				// the stored nickname is copied into dev and nothing is saved; at 6000 ms the dev
				// nickname stays empty and the stored one is cleared, with a save only if it was
				// non-empty.
				if (statuChangeTimeSpace >= (5*1000)) { // 离上一个状态改变时间点超过5秒，则置空昵称
					dev.nickname = "";
					if (TextUtils.isEmpty(devNickName.get(index))) {
						//原来没有保存了昵称，那么现在根本不需要保存了
						needToSave = false;
					} else {
						needToSave = true;
					}
				} else {
					String localNickName = devNickName.get(index);
					if (!TextUtils.isEmpty(localNickName)) { // 本地昵称不为空，则使用本地昵称
						dev.nickname = localNickName;
					}
				}
			} else {
				// Offline or not logged in: the stored nickname, possibly "", fills the device and
				// nothing is saved.
				dev.nickname = devNickName.get(index);
			}
		} else { // 新昵称不为空
			// A non-empty live nickname wins and is saved only when it differs from the stored
			// one.
			if (dev.nickname.equals(devNickName.get(index))) {
				needToSave = false;
			} else {
				needToSave = true;
			}
		}
		
		if (needToSave) {
			devNickName.set(index, dev.nickname);
		}
		
		return needToSave;
	}

	/**
	 * @说明 设置设备类型
	 * @param sub_type
	 * @param ext_type
	 */
	public void setDevType(long sn, int sub_type, int ext_type) {
		// index ends equal to offset only when no stored serial matches, which is how "not found"
		// is detected below.
		int index = 0;
		int offset = devSn.size();
		if (offset > 0) {
			for (index = 0; index < offset; index++) {
				if (devSn.get(index) == sn) {
					break;
				}
			}
		}
		// A new record is added only when both types lie in 1..254; a serial that is already
		// stored is left unchanged even if its types differ.
		if (index == offset && sub_type > 0 && sub_type < 0xFF && ext_type > 0
				&& ext_type < 0xFF) {
			devSn.add(sn);
			devExtType.add(ext_type);
			devSubType.add(sub_type);
			devNickName.add("");
			saveDevTypeToJSON();
		}
	}

	/**
	 * @说明 设置设备类型
	 * @param dev
	 */
	public void setDevType(DevInfo dev) {
		boolean needToSave = false;
		if (dev != null) {
			int index = 0;
			int offset = devSn.size();
			if (offset > 0) {
				for (index = 0; index < offset; index++) {
					if (devSn.get(index) == dev.sn) {
						// For a known device the stored types overwrite whatever the device
						// reported.
						dev.sub_type = devSubType.get(index);
						dev.ext_type = devExtType.get(index);
						needToSave = setNickName(dev, index);
						break;
					}
				}
			}
			// A known device breaks out with index < offset, so it is never appended and is saved
			// only on a nickname change; an unknown device with valid types is stored with its
			// current nickname.
			if (index == offset && dev.sub_type > 0 && dev.sub_type < 0xFF && dev.ext_type > 0
					&& dev.ext_type < 0xFF) {
				devSn.add(dev.sn);
				devExtType.add(dev.ext_type);
				devSubType.add(dev.sub_type);
				devNickName.add(dev.nickname);
				saveDevTypeToJSON();
			} else if (needToSave){
				saveDevTypeToJSON();
			}
		}
	}

	/**
	 * Rebuilds the whole document from the lists and overwrites the file; returns true once the
	 * text is printed, false if the file cannot be opened or the JSON cannot be built.
	 */
	private boolean saveDevTypeToJSON() {
		JSONObject setData = new JSONObject();
		JSONArray setArr = new JSONArray();
		int offset = devSn.size();
		for (int i = 0; i < offset; i++) {
			JSONObject temp = new JSONObject();
			try {
				temp.put(DEVLOCAL_SN, devSn.get(i));
				temp.put(DEVLOCAL_EXT_TYPE, devExtType.get(i));
				temp.put(DEVLOCAL_SUB_TYPE, devSubType.get(i));
				temp.put(DEVLOCAL_NICK_NAME, devNickName.get(i));
			} catch (JSONException e) {

				e.printStackTrace();
			}
			setArr.put(temp);
		}
		PrintStream out = null;
		try {
			setData.put(DEVLOCAL_TYPE_JSON, setArr);
			out = new PrintStream(new FileOutputStream(jsonFile));
			out.print(setData.toString());
			return true;
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		} finally {
			if (out != null)
				out.close();
		}
		return false;
	}
}
