/*
 * Stores door-lock data for several devices in one JSON file in the app's files directory. The
 * top-level object holds two kinds of entry: an array of {dev_sn, last_time} records under a fixed
 * key, and one history array per device keyed by its serial. Each public method first re-reads and
 * parses the whole file into instance fields. It then edits only its own key and rewrites the
 * whole file, so keys written by the other methods are carried over. combineHistoryList is a
 * static helper that appends newer device records onto a local list without repeating the part
 * they share.
 */
package com.galmevo.rf.lock;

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

public class DoorHistoryLocalUtil {



    /**
     * Top-level key of the array of per-device last-time records; the history arrays sit beside it
     * under decimal serial keys.
     */
    private static final String DOORHISTORY_TYPE_JSON = "door_history_type_info";


    /**
     *  存储设备的基本变量json
     */
    private static final String DOORLOCAL_SN = "dev_sn";
    private static final String DOORLOCAL_VALUE = "value";
    private static final String DOORLOCAL_INFO_TYPE = "info_type";
    private static final String DOORLOCAL_EXTRA_TYPE = "extra_type";
    private static final String DOORLOCAL_EXTRA_VALUE = "extra_value";

    /**
     * Key shared by the last-time records and by each history record's timestamp.
     */
    private static final String DOORLOCAL_LAST_TIME = "last_time";
    /**
     * Cap used only by saveHistoryToJSON when padding new records with stored ones; it is public
     * and not final, so it can be changed at runtime.
     */
    public static int DOORLOCAL_INFO_NUM = 200;

    /**
     * Last top-level object and device array parsed by getHistoryJsonData; the history save and
     * delete methods edit these and write them back.
     */
    private JSONObject    getHistoryData;
    private JSONArray getHistoryArr;
    /**
     * Last top-level object and last-time array parsed by getAllDoorJsonData.
     */
    private JSONArray getArr;
    private JSONObject    getData;

    /**
     * Parallel to getArr: entry i of each list comes from element i of the array, so an index
     * found in devSnList addresses the same record in getArr and times.
     */
    private List<Long> devSnList = new ArrayList<Long>();
    private List<Integer> times = new ArrayList<Integer>();

    private File jsonFile;
    private static final String DOORHISTORY_JSON_DATA_FILE_NAME = "local_door_history_json";
    /**
     * Returned directly by getHistoryJsonData, so callers get this shared list, which the next
     * read clears and refills.
     */
    private List<RFDoorHistoryInfo> historyList = new ArrayList<RFDoorHistoryInfo>();

    public DoorHistoryLocalUtil(Context context){
        FileUtils f = new FileUtils(context);
        // Every method reads and rewrites this single file.
        jsonFile = new File(f.getFILESPATH() + "/"
                + DOORHISTORY_JSON_DATA_FILE_NAME);
    }


    /**
     * 获取所有设备的json 数据 变成数组
     */
    private void getAllDoorJsonData() {
        if (jsonFile != null && jsonFile.exists()) {
            InputStream fin = null;
            StringBuffer content = new StringBuffer();
            try {
                fin = new FileInputStream(jsonFile);
                byte [] buffer = new byte[1024];
                int len;
                // Each chunk is decoded as UTF-8 on its own and appended; read returning -1 ends
                // the loop.
                while ((len = fin.read(buffer))  > 0) {
                    content.append(new String(buffer, 0, len, "UTF-8"));
                }

            } catch (IOException err) {
                err.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
            }

            // A missing top-level key throws here, leaving the serial and time lists as they were
            // while getData is already replaced.
            try {
                getData = new JSONObject(content.toString());

                getArr = getData.getJSONArray(DOORHISTORY_TYPE_JSON);
                final int len = getArr.length();
                // Cleared just before refilling so serials from an earlier read don't shift the
                // index pairing.
                devSnList.clear();
                times.clear();
                for (int i = 0; i < len ; i ++) {
                    JSONObject obj = (JSONObject)getArr.get(i);
                    devSnList.add(obj.getLong(DOORLOCAL_SN));
                    times.add(obj.getInt(DOORLOCAL_LAST_TIME));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {

            // With no file yet, start from empty containers so the save methods can write a fresh
            // file.
            getData = new JSONObject();
            getArr = new JSONArray();

        }
    }

    /**
     *  返回指定设备的上次刷新时间
     */
    public int getDoorLastTime(long dev_sn) {
        getAllDoorJsonData();
        int time = 0;
        // Unknown serials give 0; e.g. stored [{dev_sn:5,last_time:900}] returns 900 for 5 and 0
        // for 6.
        if (devSnList.contains(dev_sn)) {
            time = times.get(devSnList.indexOf(dev_sn));
        }
        return  time;
    }


    /**
     *  保存指定设备的上次刷新时间到JSON中
     */
    public boolean saveLastTimeToJSON(long dev_sn, int last_time){
        boolean rslt = false;

        getAllDoorJsonData();

        final JSONObject obj = new JSONObject();
        try {
            obj.put(DOORLOCAL_SN, dev_sn);
            obj.put(DOORLOCAL_LAST_TIME, last_time);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (getArr == null) {
            getArr = new JSONArray();
        }

        // indexOf gives the first matching position, and JSONArray.put(index, value) overwrites
        // that element in place, so a known serial keeps its slot instead of gaining a second
        // record.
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
            if(getData == null){
                getData = new JSONObject();
            }

            getData.remove(DOORHISTORY_TYPE_JSON);
            getData.put(DOORHISTORY_TYPE_JSON, getArr);

        } catch (JSONException e){
            e.printStackTrace();
            return  rslt;
        }


        PrintStream out = null;
        try {
            // FileOutputStream truncates, so the whole top-level object, including every device's
            // history array, is rewritten here.
            out = new PrintStream(new FileOutputStream(jsonFile));
            out.print(getData.toString());
            // PrintStream does not throw on write errors, so true means the file was opened and
            // printed to.
            rslt = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }

        return rslt;
    }


    /**
     * 删除指定设备的上次时间戳
     */
    public boolean delLastTimeToJSON(long dev_sn) {

        boolean rslt = false;

        getAllDoorJsonData();

        // getArr stays null only when no read on this instance has produced an array; then nothing
        // is written and false is returned.
        if (getArr != null) {
            // 保留其他设备的记录
            JSONArray array = new JSONArray();
            for (int i = 0; i < getArr.length(); i++) {
                // Elements beyond the serial list are kept. The Long from the list is unboxed, so
                // serials are compared by value; e.g. serials [5,6,5] with dev_sn 5 keep only
                // index 1.
                if (i >= devSnList.size() || devSnList.get(i) != dev_sn) {
                    try {
                        array.put(getArr.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return rslt;
                    }
                }
            }


            try {
                if (getData == null) {
                    getData = new JSONObject();
                }

                getData.remove(DOORHISTORY_TYPE_JSON);
                getData.put(DOORHISTORY_TYPE_JSON, array);

            } catch (JSONException e) {
                e.printStackTrace();
                return rslt;
            }

            PrintStream out = null;
            try {
                out = new PrintStream(new FileOutputStream(jsonFile));
                out.print(getData.toString());
                rslt = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        return rslt;
    }


    /**
     * 获取该设备的JSON数据
     */
    public List<RFDoorHistoryInfo> getHistoryJsonData(long devSn) {

        // History arrays are stored under the serial as a decimal string, e.g. 1234 becomes
        // "1234".
        String jsocName = Long.toString(devSn);

        if (jsonFile != null && jsonFile.exists()) {
            InputStream fin = null;
            StringBuffer content = new StringBuffer();
            try {
                fin = new FileInputStream(jsonFile);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = fin.read(buffer)) > 0) {
                    content.append(new String(buffer, 0, len, "UTF-8"));
                }

            } catch (IOException err) {
                err.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                }
            }

            try {
                // Cleared before parsing, so a missing device key or a bad record yields a list
                // holding only the records read before the failure.
                historyList.clear();
                getHistoryData = new JSONObject(content.toString());
                getHistoryArr = getHistoryData.getJSONArray(jsocName);
                final int len = getHistoryArr.length();

                for (int i = 0; i < len; i++) {
                    RFDoorHistoryInfo item = new RFDoorHistoryInfo();
                    final JSONObject obj = (JSONObject) getHistoryArr.get(i);
                    item.value = obj.getBoolean(DOORLOCAL_VALUE);
                    // info_type is normally numeric; when getInt fails the value is read as a
                    // boolean and mapped to 1 or 0.
                    try {
                        item.info_type = (byte)obj.getInt(DOORLOCAL_INFO_TYPE);
                    } catch (JSONException e) {
                        if (obj.getBoolean(DOORLOCAL_INFO_TYPE)) {
                            item.info_type = 1;
                        } else {
                            item.info_type = 0;
                        }
                    }
                    item.time_stamp = obj.getInt(DOORLOCAL_LAST_TIME);
                    // ex_type and ex_value are narrowed to byte, keeping only the low 8 bits of
                    // the stored int.
                    item.ex_type = (byte)obj.getInt(DOORLOCAL_EXTRA_TYPE);
                    item.ex_value = (byte)obj.getInt(DOORLOCAL_EXTRA_VALUE);

                    historyList.add(item);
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
     * 与本地已有数据合并后保存，合并时最多补足到DOORLOCAL_INFO_NUM条
     */
    public boolean saveHistoryToJSON(long devSn, List<RFDoorHistoryInfo> modifiedHistoryList){

        boolean rslt = false;
        // 将原有列表中不存在现有列表中的数据加入
        getHistoryJsonData(devSn);

        // The device array is rebuilt from the merged list below.
        getHistoryArr = new JSONArray();


        for (RFDoorHistoryInfo historyInfo : historyList) {
            boolean doAdd = true;

            // Padding stops once the caller's list reaches the cap. Stored records go after the
            // caller's ones, and a list already over the cap is not trimmed. Example: with 150 new
            // and 100 stored records, 30 of which equal new ones by RFDoorHistoryInfo.equals,
            // stored non-duplicates are appended in stored order until the size is 200, so 50 are
            // added.
            if (modifiedHistoryList.size() >= DOORLOCAL_INFO_NUM) {
                break;
            }

            for (int i = 0; i < modifiedHistoryList.size(); i++) {
                if (historyInfo.equals(modifiedHistoryList.get(i))) {
                    doAdd = false;
                    break;
                }
            }

            if (doAdd) {
                // This adds to the caller's list object, so the caller sees the merged records
                // afterwards.
                modifiedHistoryList.add(historyInfo);
            }
        }

        for (RFDoorHistoryInfo historyInfo : modifiedHistoryList) {
            final JSONObject obj = new JSONObject();
            try {
                obj.put(DOORLOCAL_VALUE, historyInfo.value);
                // Byte fields are written as JSON numbers, which the int reads in
                // getHistoryJsonData accept.
                obj.put(DOORLOCAL_INFO_TYPE, historyInfo.info_type);
                obj.put(DOORLOCAL_LAST_TIME, historyInfo.time_stamp);
                obj.put(DOORLOCAL_EXTRA_TYPE, historyInfo.ex_type);
                obj.put(DOORLOCAL_EXTRA_VALUE, historyInfo.ex_value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getHistoryArr.put(obj);

        }

        try {
            if (getHistoryData == null) {
                getHistoryData = new JSONObject();
            }

            // Only this device's key is replaced; the last-time array and other devices' keys
            // parsed from the file are written back unchanged.
            getHistoryData.remove(Long.toString(devSn));

            getHistoryData.put(Long.toString(devSn), getHistoryArr);

        } catch (JSONException e) {
            e.printStackTrace();
            return  rslt;
        }

        PrintStream out = null;
        try {
            out = new PrintStream(new FileOutputStream(jsonFile));
            out.print(getHistoryData.toString());
            rslt = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }

        return  rslt;
    }


    /**
     *  仅保存最新的总数据
     */
    public boolean saveNewHistoryToJSON(long devSn, List<RFDoorHistoryInfo> modifiedHistoryList) {

        boolean rslt = true;
        //如果数值为空, 则不需要保存
        if (modifiedHistoryList == null || modifiedHistoryList.size() == 0) {
            // A null or empty list leaves the file untouched and still reports success.
            return rslt;
        }

        // The read is needed so getHistoryData holds the other keys; this device's stored records
        // are then discarded.
        getHistoryJsonData(devSn);

        // Unlike saveHistoryToJSON, there is no merge and no cap: the stored array becomes exactly
        // the given list.
        getHistoryArr = new JSONArray();



        for (RFDoorHistoryInfo historyInfo : modifiedHistoryList) {
            final JSONObject obj = new JSONObject();
            try {
                obj.put(DOORLOCAL_VALUE, historyInfo.value);
                obj.put(DOORLOCAL_INFO_TYPE, historyInfo.info_type);
                obj.put(DOORLOCAL_LAST_TIME, historyInfo.time_stamp);
                obj.put(DOORLOCAL_EXTRA_TYPE, historyInfo.ex_type);
                obj.put(DOORLOCAL_EXTRA_VALUE, historyInfo.ex_value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            getHistoryArr.put(obj);

        }

        try {
            if (getHistoryData == null) {
                getHistoryData = new JSONObject();
            }

            getHistoryData.remove(Long.toString(devSn));

            getHistoryData.put(Long.toString(devSn), getHistoryArr);

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        PrintStream out = null;
        try {
            out = new PrintStream(new FileOutputStream(jsonFile));
            out.print(getHistoryData.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                out.close();
            }
        }

        return true;
    }



    /**
     * 删除该设备的历史数据
     */
    public boolean delHistoryToJSON(long devSn) {
        // Parsing sets getHistoryData even when this device has no key, so other keys survive the
        // rewrite.
        getHistoryJsonData(devSn);

        if (getHistoryData == null) {
            getHistoryData = new JSONObject();
        }
        getHistoryData.remove(Long.toString(devSn));

        PrintStream out = null;
        try {
            // With no file yet, the read yields an empty object, so this creates the file
            // containing {}.
            out = new PrintStream(new FileOutputStream(jsonFile));
            out.print(getHistoryData.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                out.close();
            }
        }
        return true;
    }



    /**
     * 将srcList中较新的历史记录合并到dstList中
     * @param srcList  设备端当前的列表，比dstList列表更新
     * @param dstList 手机端本地的列表. 序号前面的比后面的旧
     */
    public static void combineHistoryList(List<RFDoorHistoryInfo> srcList, List<RFDoorHistoryInfo> dstList) {

        // Nothing to merge; dstList is left as it is.
        if (srcList == null || srcList.isEmpty()) {
            return;
        }

        // dstList为null时新建的列表不会返回给调用方
        if (dstList == null) {
            dstList = new ArrayList<>();
        }
        // 如果手机端本地列表数据为空 将全部的srcList添加进去
        if (dstList.isEmpty()) {
            dstList.addAll(srcList);
            return;
        }

        // srcList最早的记录比dstList最新的记录还旧时，直接拼接
        if (srcList.get(0).time_stamp < dstList.get(dstList.size() - 1).time_stamp) {
            // Example: dst ends at time 500 and src starts at 300, so src is appended whole.
            dstList.addAll(srcList);
            return;
        }


        // 在dstList中查找与srcList开头一致的连续记录，找到后只追加srcList中剩余的部分
        final int dataLen = dstList.size();
        final int locDataLen = srcList.size();

        // k starts at 1, so the log below shows 1 when no element of dstList equals src's first
        // record.
        int k = 1;

        RFDoorHistoryInfo item = srcList.get(0);
        boolean isFirst = true;

        // dataLen is taken before any append, and the loop breaks right after the only addAll, so
        // the list is never read after it grows.
        for (int i = 0; i < dataLen; i++) {
            // A first-element match followed by a mismatch only moves the search on to the next
            // position in dst.
            if (item.equals(dstList.get(i))) {
                boolean doMerge = true;

                // Compares src[k] with dst[i+k] until either list runs out; k ends at the first
                // element of src not already in dst.
                for (k = 1; k + i < dataLen && k < locDataLen; k++) {
                    if (!srcList.get(k).equals(dstList.get(i + k))) {
                        doMerge = false;
                        break;
                    }
                }

                if (doMerge) {
                    // Example: dst [A,B,C,D] and src [C,D,E,F]: C matches at i=2 and D matches at
                    // k=1. The loop stops at k=2 as dst ends, and [E,F] is appended. If src lies
                    // wholly inside dst, k equals src's size and nothing is added.
                    dstList.addAll(srcList.subList(k, locDataLen));
                    isFirst = false;
                    break;
                }
            }

        }

        // Reached when no position in dst lines up with the start of src, including first-element
        // matches whose overlap broke.
        if (isFirst) {
            Log.Activity.e("合并数据可能有误 k = " + k + " ,srcList = " + srcList + " ,dstList = " + dstList);
            //直接将最新的srcList全部拼接
            dstList.addAll(srcList);
        }



    }

}
