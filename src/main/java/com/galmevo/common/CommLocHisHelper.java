/*
 * Keeps one device's history list and last-read index in memory, and persists them as a JSON file
 * named his_<sn> in a history_set folder under the app's files directory. The constructor loads
 * and parses that file, falling back to an empty record when the file is missing or cannot be
 * parsed. Getters and setters then work on memory only. saveHistory and saveLastIndex rewrite the
 * whole file after dropping records the validity listener rejects and trimming the list to its
 * newest mMaxSaveCount entries. deleteHistory removes the file but leaves the in-memory record.
 */
package com.galmevo.common;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 通用历史存储
 */
public class CommLocHisHelper<T extends Serializable> {
    /**
     * Top-level keys that parseJsonToModel reads back from the stored JSON.
     */
    private static final String KEY_LAST_INDEX = "lastIndex";
    private static final String KEY_HIS_DEV = "historys";
    private static final String KEY_DEV_SN = "sn";
    /** 历史数据保存的文件夹名 */
    private static final String DEF_HIS_SAVE_DIR_NAME = "history_set";
    /** 历史数据默认存储条数 */
    private static final int DEF_SAVE_COUNT = 200;
    /**
     * In-memory record. Every save serializes it whole, so the history list and lastIndex are
     * always written together.
     */
    private HistoryItem<T> mHistoryItem = null;
    private File mHisFile = null;
    private Class<T> mClass = null;
    private OnCheckHisValidListener<T> mCheckHisValidListener = null;
    /**
     * Upper bound on stored records, 200 by default. setMaxCount ignores values of 0 or below.
     */
    private int mMaxSaveCount = DEF_SAVE_COUNT;

    /**
     * 历史数据有效检查事件
     *
     * @param <T>
     */
    public interface OnCheckHisValidListener<T> {
        /**
         * 检查历史数据是否有效
         * @param his ：T
         * @return ：true 有效 ，false:无效
         */
        public boolean isHisValid(T his);
    }

    /**
     *  主构造函数
     * @param context   上下文
     * @param sn        设备sn
     * @param clazz     历史数据类型
     */
    public CommLocHisHelper(Context context, long sn, Class<T> clazz) {
        File dir = new File(context.getFilesDir().getAbsoluteFile(),
                DEF_HIS_SAVE_DIR_NAME);
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }

        mClass = clazz;
        // Each device serial gets its own file, so helpers for different devices do not share
        // data.
        mHisFile = new File(dir, "his_" + String.valueOf(sn));
        String historyStr = null;
        if (mHisFile.exists()) {
            historyStr = readHistoryItemStrFromFile();
        }

        // 如果读取失败，则进行默认值 设置
        if (!parseJsonToModel(historyStr)) {
            mHistoryItem = new HistoryItem<T>();
            mHistoryItem.sn = sn;
            mHistoryItem.lastIndex = 0;
            mHistoryItem.histories = new ArrayList<T>();
        }

        // 默认为历史数据都有效
        mCheckHisValidListener = new OnCheckHisValidListener<T>() {
            @Override
            public boolean isHisValid(T his) {
                return true;
            }
        };
    }


    /**
     * 设置数据有效性监听事件
     * @param listener  OnCheckHisValidListener<T>
     */
    public void setOnCheckHisValidListener(OnCheckHisValidListener<T> listener) {
        if (listener != null) {
            mCheckHisValidListener = listener;
        }
    }

    /**
     * 设置本地保存历史数据条数
     * @param maxCount
     */
    public void setMaxCount(int maxCount) {
        if (maxCount > 0) {
            mMaxSaveCount = maxCount;
        }
    }

    /**
     * 获取最后一条历史在设备中的索引
     * @return  最后一条历史索引号
     */
    public int getLastIndex() {
        return mHistoryItem != null ? mHistoryItem.lastIndex : 0;
    }

    /**
     * 设置最后一条历史在设备中的索引
     * @param index
     */
    public void setLastIndex(int index) {
        if (mHistoryItem != null) {
            mHistoryItem.lastIndex = index;
        }
    }

    /**
     * 保存最后的索引值
     * @param index
     * @return  true:保存成功 false：保存失败
     */
    public boolean saveLastIndex(int index) {
        setLastIndex(index);
        return saveHistoryItemToFile();
    }


    /**
     * 获取所有的历史数据
     * @return 全部历史数据，没有时返回空列表
     */
    public List<T> getHistories() {
        List<T> allHis = null;
        if (mHistoryItem != null && mHistoryItem.histories != null) {
            // Returns the live internal list, not a copy, so changes by the caller alter what the
            // next save writes.
            allHis = mHistoryItem.histories;
        } else {
            allHis = new ArrayList<T>();
        }

        return allHis;
    }

    /**
     * 设置历史数据
     * @param his
     */
    public void setHistory(List<T> his) {
        if(mHistoryItem.histories == null) {
            mHistoryItem.histories = new ArrayList<T>();
        }

        // The list is cleared before copying, so his must not be the list returned by
        // getHistories, or the result is empty.
        mHistoryItem.histories.clear();
        mHistoryItem.histories.addAll(his);
    }

    /**
     * 添加历史记录
     * @param his
     */
    @SafeVarargs
    public final void addHistory(T...his) {
        if(mHistoryItem.histories == null) {
            mHistoryItem.histories = new ArrayList<T>();
        }

        if(his != null) {
            // A null varargs array is ignored, but null elements inside a non-null array are
            // added.
            mHistoryItem.histories.addAll(Arrays.asList(his));
        }
    }

    /**
     * 将历史数据保存到本地（该接口会自动剔除无效的历史数据记录）
     * @param his：历史数据记录
     * @return 保存成功 true,否则false
     */
    public boolean saveHistory(List<T> his) {
        setHistory(his);
        return saveHistoryItemToFile();
    }

    /**
     * 删除所有的本地保存的历史数据
     */
    public void deleteHistory() {
        if(mHisFile != null && mHisFile.exists()) {
            // Only the file is deleted. The in-memory record is kept, and the next save recreates
            // the file from it.
            mHisFile.delete();
        }
    }

    /**
     * 保存对象到文件中
     * @return true:保存成功 ，false:保存失败
     */
    private boolean saveHistoryItemToFile() {
        boolean success = true;
        FileOutputStream fop = null;
        try {
            Log.Activity.w("save Local history to file, old size = " + mHistoryItem.histories.size());
            // 过滤无效的历史记录
            filterHistories(mHistoryItem.histories);

            Log.Activity.w("save Local history to file, filter size = " + mHistoryItem.histories.size());
            // FileOutputStream truncates the file, so each save fully replaces the previous
            // contents.
            String str = JSON.toJSONString(mHistoryItem);
            fop = new FileOutputStream(mHisFile);

            fop.write(str.getBytes());
            fop.flush();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            if (fop != null) {
                try {
                    fop.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }


    /**
     * 从文件中读取 字符串
     * @return 文件内容
     */
    private String readHistoryItemStrFromFile() {
        StringBuilder strBuilder = new StringBuilder();
        FileInputStream in = null;
        try {
            in = new FileInputStream(mHisFile);
            // Reads in 4096-byte chunks into a growing buffer. The default charset used here
            // matches the getBytes call in saveHistoryItemToFile.
            byte[] readBytes = new byte[4096];
            int bytesRead = 0;
            ByteArrayOutputStream allBytes = new ByteArrayOutputStream();
            while ((bytesRead = in.read(readBytes)) != -1) {
                allBytes.write(readBytes, 0, bytesRead);
            }
            strBuilder.append(allBytes.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strBuilder.toString();
    }


    /**
     * 解析json 数据
     *
     * @param jsonStr
     * @return 是否解析成功
     */
    private boolean parseJsonToModel(String jsonStr) {
        boolean success = false;
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject pObj = JSON.parseObject(jsonStr);
                mHistoryItem = new HistoryItem<T>();
                mHistoryItem.sn = pObj.getLongValue(KEY_DEV_SN);
                mHistoryItem.lastIndex = pObj.getIntValue(KEY_LAST_INDEX);
                String deviceArrStr = pObj.getString(KEY_HIS_DEV);
                // parseArray yields null when the key is missing, and the next check replaces that
                // with an empty list.
                mHistoryItem.histories = JSON.parseArray(deviceArrStr, mClass);
                if (mHistoryItem.histories == null) {
                    mHistoryItem.histories = new ArrayList<T>();
                }
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * 剔除无效历史记录
     * @param his
     */
    private void filterHistories(List<T> his) {
        Log.Comm.d("save history ,before size = " + his.size());
        for(int i = 0; i < his.size(); i++) {
            if(!mCheckHisValidListener.isHisValid(his.get(i))) {
                // Decrementing i after removal re-examines the element that shifted into position
                // i, so adjacent invalid records are not skipped.
                his.remove(his.get(i));
                i--;
            }
        }

        int len = his.size();
        if(len > mMaxSaveCount) {
            List<T> temp = new ArrayList<T>();
            // Keeps the newest entries at the tail. With 250 records and a limit of 200,
            // subList(50, 250) is kept. The copy is needed because the sublist is a view that
            // clearing his would invalidate.
            temp.addAll(his.subList(len - mMaxSaveCount, len));
            his.clear();
            his.addAll(temp);
        }

        Log.Comm.d("save history , filter after size = " + his.size());
    }
}
