/*
 * Keeps per-lock data in one JSON file in the app's files directory: an alert flag per device
 * serial, a last time per serial, and a list of history records stored under a key equal to the
 * serial's decimal text. Every public getter and saver first re-reads and parses the whole file,
 * so the cached lists and JSON fields reflect only the section loaded most recently. Savers patch
 * that section into the parsed root object and rewrite the whole file, so the other sections
 * survive as long as the file parsed. Errors are printed and turned into defaults or a false
 * return rather than thrown.
 */
package com.galmevo.rf.lock.youtai;

import android.content.Context;

import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.utils.Log;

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

public class YtLockHistoryLocalUtil {

	private File jsonFile;

	private static final String DOORHISTORY_JSON_DATA_FILE_NAME = "local_yt_door_history_json";
	private static final String DOORHISTORY_TYPE_JSON = "door_history_type_info";
	private static final String DOORALERT_TYPE_JSON = "door_alert_type_info";
	private static final String DOORLOCAL_SN = "dev_sn";
	private static final String DOORLOCAL_LAST_TIME = "last_time";
	private static final String DOORLOCAL_INFO_TYPE = "info_type";
	private static final String DOORLOCAL_VALUE = "value";
	private static final String DOORLOCAL_alert = "is_alert";
	/**
	 * Used only by saveHistoryToJSON when merging stored records; it is public and not final, so
	 * other code can change it, and a caller list already at or above it is written whole.
	 */
	public static int LOCK_LOCAL_HISTORY_NUM = 30;

	/**
	 * Root object and section array from the last alert or last-time load; the savers edit these
	 * and write getData back as the whole file.
	 */
	private JSONObject getData, getHistoryData;
	private JSONArray getArr, getHistoryArr;
	/**
	 * devSnList is cleared and refilled by both loaders, so index i pairs with alertList or with
	 * times only right after the matching loader ran.
	 */
	private List<Long> devSnList = new ArrayList<Long>();
	private List<Integer> times = new ArrayList<Integer>();
	private List<Boolean> alertList = new ArrayList<Boolean>();
	/**
	 * Reused result of getHistoryJsonData; each successful load clears and refills it, so a list
	 * handed out earlier changes under its holder.
	 */
	private List<RFDoorHistoryInfo> historyList = new ArrayList<RFDoorHistoryInfo>();

	public YtLockHistoryLocalUtil(Context context) {

		FileUtils fus = new FileUtils(context);
		jsonFile = new File(fus.getFILESPATH() + "/"
				+ DOORHISTORY_JSON_DATA_FILE_NAME);
	}

	/**
	 * Reads the file in 1024-byte chunks, then fills devSnList and alertList in array order, so
	 * indexOf on a serial also gives that entry's position in the array.
	 */
	private void getAllDoorAlertData() {
		if (jsonFile != null && jsonFile.exists()) {
			StringBuffer sb = new StringBuffer();
			InputStream is = null;
			try {
				is = new FileInputStream(jsonFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {

					sb.append(new String(buf, 0, len, "UTF-8"));
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {

					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 加载设备信息
			try {
				devSnList.clear();
				alertList.clear();
				// Set before parsing so that a missing alert key, which makes getJSONArray throw
				// after getData already holds the parsed root, leaves an empty array to append to
				// while getData keeps the rest of the file.
				getArr = new JSONArray();
				getData = new JSONObject(sb.toString());
				getArr = getData.getJSONArray(DOORALERT_TYPE_JSON);
				int length = getArr.length();
				for (int i = 0; i < length; i++) {
					JSONObject json = (JSONObject) getArr.get(i);
					long dev_sn = json.getLong(DOORLOCAL_SN);
					boolean is_alert = json.getBoolean(DOORLOCAL_alert);
					devSnList.add(dev_sn);
					alertList.add(is_alert);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			getData = new JSONObject();
			getArr = new JSONArray();
		}

	}

	/**
	 * Returns true for a serial with no stored flag, so unknown devices count as alerting.
	 */
	public boolean getDoorAlert(long dev_sn) {
		getAllDoorAlertData();
		Log.Activity.e("DoorHistoryLocalUtil obj = " + getData.toString());
		if (devSnList.contains(dev_sn)) {
			boolean alert = alertList.get(devSnList.indexOf(dev_sn));

			return alert;
		}
		return true;
	}

	/**
	 * Builds the entry, replaces the one at the serial's index or appends it, then swaps the alert
	 * section in the root and rewrites the file; returns false only when putting the section or
	 * opening the file fails.
	 */
	public boolean saveAlertToJSON(long dev_sn, boolean alert) {
		getAllDoorAlertData();
		JSONObject obj = new JSONObject();
		try {
			obj.put(DOORLOCAL_SN, dev_sn);
			obj.put(DOORLOCAL_alert, alert);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (getArr == null) {
			getArr = new JSONArray();
		}
		if (devSnList.contains(dev_sn)) {
			try {
				// put with an index replaces the element there, relying on devSnList having been
				// filled in array order by the load above.
				getArr.put(devSnList.indexOf(dev_sn), obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			getArr.put(obj);
		}

		try {
			// getData stays null if the file exists but fails to parse and no earlier load set it;
			// an empty root is made, so the file is rewritten with just this section.
			if (getData == null) {
				getData = new JSONObject();
			}

			getData.remove(DOORALERT_TYPE_JSON);
			getData.put(DOORALERT_TYPE_JSON, getArr);

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		PrintStream ps = null;
		try {
			// FileOutputStream truncates the file, so the full root text must be printed, not just
			// the changed entry.
			ps = new PrintStream(new FileOutputStream(jsonFile));
			ps.print(getData.toString());

			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}

	}

	/**
	 * Returns 0 when the serial has no stored time.
	 */
	public int getDoorLastTime(long dev_sn) {
		getAllDoorLastTimeData();
		Log.Activity.e("DoorHistoryLocalUtil obj = " + getData.toString());
		if (devSnList.contains(dev_sn)) {
			int last_time = times.get(devSnList.indexOf(dev_sn));
			return last_time;
		}
		return 0;
	}

	/**
	 * Same read as the alert loader but for the last-time section, refilling devSnList and times
	 * in array order.
	 */
	private void getAllDoorLastTimeData() {
		if (jsonFile != null && jsonFile.exists()) {
			StringBuffer sb = new StringBuffer();
			InputStream is = null;
			try {
				is = new FileInputStream(jsonFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {

					sb.append(new String(buf, 0, len, "UTF-8"));
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {

					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 加载设备信息
			try {
				devSnList.clear();
				times.clear();
				getArr = new JSONArray();
				getData = new JSONObject(sb.toString());
				getArr = getData.getJSONArray(DOORHISTORY_TYPE_JSON);
				int length = getArr.length();
				for (int i = 0; i < length; i++) {
					JSONObject json = (JSONObject) getArr.get(i);
					long dev_sn = json.getLong(DOORLOCAL_SN);
					int last_time = json.getInt(DOORLOCAL_LAST_TIME);
					devSnList.add(dev_sn);
					times.add(last_time);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			getData = new JSONObject();
			getArr = new JSONArray();
		}

	}

	/**
	 * Mirrors saveAlertToJSON for the last-time section; saving serial 5 with time 100 when the
	 * array is [{dev_sn:3},{dev_sn:5}] replaces element 1 and leaves element 0 untouched.
	 */
	public boolean saveLastTimeToJSON(long dev_sn, int last_time) {
		getAllDoorLastTimeData();
		JSONObject obj = new JSONObject();
		try {
			obj.put(DOORLOCAL_SN, dev_sn);
			obj.put(DOORLOCAL_LAST_TIME, last_time);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (getArr == null) {
			getArr = new JSONArray();
		}
		if (devSnList.contains(dev_sn)) {
			try {
				getArr.put(devSnList.indexOf(dev_sn), obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			getArr.put(obj);
		}

		try {
			if (getData == null) {
				getData = new JSONObject();
			}

			getData.remove(DOORHISTORY_TYPE_JSON);
			getData.put(DOORHISTORY_TYPE_JSON, getArr);

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		PrintStream ps = null;
		try {
			ps = new PrintStream(new FileOutputStream(jsonFile));
			ps.print(getData.toString());

			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}
	}

	/**
	 * Returns the shared historyList field; when the file is missing, the list is left as it was
	 * and both history fields become empty.
	 */
	public List<RFDoorHistoryInfo> getHistoryJsonData(long dev_sn) {

		if (jsonFile != null && jsonFile.exists()) {
			StringBuffer sb = new StringBuffer();
			InputStream is = null;
			try {
				is = new FileInputStream(jsonFile);
				byte[] buf = new byte[1024];
				int len;
				while ((len = is.read(buf)) > 0) {

					sb.append(new String(buf, 0, len, "UTF-8"));
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {

					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 加载设备信息
			try {
				getHistoryData = new JSONObject(sb.toString());
				getHistoryArr = getHistoryData.getJSONArray(Long.toString(dev_sn));
				int length = getHistoryArr.length();
				historyList.clear();
				for (int i = 0; i < length; i++) {
					RFDoorHistoryInfo info = new RFDoorHistoryInfo();
					JSONObject json = (JSONObject) getHistoryArr.get(i);
					info.value = json.getBoolean(DOORLOCAL_VALUE);
					// Stored as a JSON int and narrowed back to a byte.
					info.info_type = (byte) json.getInt(DOORLOCAL_INFO_TYPE);
					info.time_stamp = json.getInt(DOORLOCAL_LAST_TIME);

					historyList.add(info);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			getHistoryData = new JSONObject();
			getHistoryArr = new JSONArray();
		}
		return historyList;
	}

	/**
	 * The caller's list comes first and is extended in place, then stored records whose time_stamp
	 * matches none already in it are appended until the list holds LOCK_LOCAL_HISTORY_NUM entries.
	 * With the cap of 30, a list of 28 and stored timestamps 7, 8, 9 where 8 is already present
	 * adds 7 (29), skips 8, adds 9 (30) and stops there.
	 */
	public boolean saveHistoryToJSON(long dev_sn, List<RFDoorHistoryInfo> list) {
		List<RFDoorHistoryInfo> reList = getHistoryJsonData(dev_sn);
		getHistoryArr = new JSONArray();
		boolean isAdd = true;
		// append stored entries not already in the list, up to the limit
		for (RFDoorHistoryInfo info1 : reList) {
			if (list.size() >= LOCK_LOCAL_HISTORY_NUM) {
				break;
			}
			for (int i = 0; i < list.size(); i++) {
				RFDoorHistoryInfo info2 = list.get(i);
				if (info1.time_stamp == info2.time_stamp) {
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				list.add(info1);
			}
			// Reset so each stored record is checked on its own.
			isAdd = true;

		}

		for (RFDoorHistoryInfo info : list) {
			JSONObject obj = new JSONObject();
			try {
				obj.put(DOORLOCAL_VALUE, info.value);
				obj.put(DOORLOCAL_INFO_TYPE, info.info_type);
				obj.put(DOORLOCAL_LAST_TIME, info.time_stamp);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getHistoryArr.put(obj);
		}

		try {
			// Null only when no load has parsed the file yet, in which case the rewritten file
			// holds just this serial's history.
			if (getHistoryData == null) {
				getHistoryData = new JSONObject();
			}

			getHistoryData.remove(Long.toString(dev_sn));
			getHistoryData.put(Long.toString(dev_sn), getHistoryArr);

		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		PrintStream ps = null;
		try {
			// Rewrites the whole file from getHistoryData, so the alert and last-time sections
			// survive only because they were parsed into it.
			ps = new PrintStream(new FileOutputStream(jsonFile));
			ps.print(getHistoryData.toString());

			return true;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return false;
		} finally {
			if (ps != null) {
				ps.close();
			}
		}

	}
}
