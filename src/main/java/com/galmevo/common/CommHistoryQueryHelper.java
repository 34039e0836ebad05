/*
 * Pulls one device's history records from the native SDK page by page, merges them into an
 * in-memory list loaded from local storage, and writes that list back through CommLocHisHelper.
 * startQueryHistory asks for index mCurIndex + 1. obtainHisFromSDK checks each reply against
 * mPreQueryIndex, appends its records, advances mCurIndex and asks for the next page while the
 * device reports newer records. A Handler retries after mDelayTimeMs when a reply is missing, and
 * doControlCmd holds back all queries for mDelayControlMs. The delay handler, the pending
 * runnables and both delay flags are static, so every instance shares them.
 */
package com.galmevo.common;

import android.content.Context;
import android.os.Handler;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.RfCommHistoryInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommHistoryQueryHelper {
    /** 有效起始时间戳(秒): 2000.1.1 00:00:00 */
    public static final int MIN_TIME_STAMP = 946656000;

    /** 数据存储助手 */
    private CommLocHisHelper<RfCommHistoryItem> mLocHisHelper = null;
    /** 设备SN */
    private long mSn = 0;
    /** 查询设备是否为手机用户设备 */
    private boolean mIsPhoneUser = false;
    /** 历史数据序列 */
    private List<RfCommHistoryItem> mDataSource = new ArrayList<RfCommHistoryItem>();
    /** 设备Obj */
    private Obj mObj = null;

    /** 当前查询的索引 */
    private int mCurIndex = 0;
    /** 前一次查询的索引 */
    private int mPreQueryIndex = 0;

    /** 从机句柄 */
    private int mSlaveHandle = 0;

    /** 延时查询的Handler */
    private static Handler mDelayHandler = new Handler();
    /** 延时查询的事件 */
    private static Runnable mDelayEvent = null;
    /** 是否延时查询已经触发 */
    private static boolean mIsDelayQuery = false;
    /** 是否下发控制命令后的延时查询 */
    private static boolean mIsControllerDelay = false;
    /** 控制命令延时 */
    private long mDelayControlMs = 5 * 1000;
    /** 控制命令的延时查询事件 */
    private static Runnable mControllerDelayEvent = null;

    /**
     * Timestamp of the newest dated record in mDataSource. obtainHisFromSDK drops dated replies
     * older than it, so dated entries stay in non-decreasing order.
     */
    private int mLastTimeStamp = 0;
    /** 记录当前的页面 是否是历史页面 */
    private boolean mCurInHisPage = false;

    /**
     * Retry delay for the regular delayed query, 10 s by default. setDelayQueryMs ignores values
     * of 0 or below.
     */
    private long mDelayTimeMs = 10 * 1000;

    /**
     * 设置开启/关闭延时查询
     * @param isLeave true:关闭延时查询，false:开启延时查询
     */
    public void setLeaveHistoryPage(boolean isLeave) {
        // Ignores calls that do not change the page state, so a repeated leave or enter neither
        // reschedules the retry nor cancels a pending control delay.
        if((!mCurInHisPage && isLeave) || (mCurInHisPage && !isLeave)) {
            return;
        }

        // Entering the page schedules a retry query and leaving cancels it.
        handleDelayQueryEvent(!isLeave);
        // 退出历史查询界面后，清除控制命令字段
        handleControlDelayEvent(false);

        mCurInHisPage = !isLeave;
    }

    /**
     * 对延时查询事件的处理
     * @param isCountinue true：继续延时查询 false：关闭延时查询
     */
    private void handleDelayQueryEvent(boolean isCountinue) {
        // Any earlier pending retry is removed first, so at most one regular delayed query is
        // queued at a time.
        if(mDelayEvent != null) {
            mDelayHandler.removeCallbacks(mDelayEvent);
            mDelayEvent = null;
            Log.Activity.i("remove delay query event");
        }

        if(isCountinue) {
            mDelayEvent = new Runnable() {
                @Override
                public void run() {
                    Log.Activity.w("start handle delay query");
                    // Setting this flag lets isContinueQueryHistory resend the same index as the
                    // previous unanswered request.
                    mIsDelayQuery = true;
                    startQueryHistory();
                }
            };
            mDelayHandler.postDelayed(mDelayEvent, mDelayTimeMs);
        }
    }

    /**
     * 设置延时查询时间
     * @param delayMs 延时毫秒
     */
    public void setDelayQueryMs(long delayMs) {
        if(delayMs > 0) {
            mDelayTimeMs = delayMs;
        }
    }


    /**
     * 设置下发控制命令后延时查询的时间
     * @param delayMs 延时查询时间 毫秒
     */
    public void setControlDelayMs(long delayMs) {
        if(delayMs > 0) {
            mDelayControlMs = delayMs;
        }
    }

    /**
     * 下发真正的控制命令后 ，调用此接口启动延时查询
     */
    public void doControlCmd() {
        handleControlDelayEvent(true);
    }

    /**
     * Cancels any pending control delay and clears mIsControllerDelay. When isContinue is true, it
     * also cancels the regular retry and posts a fresh control-delay query.
     */
    private void handleControlDelayEvent(boolean isContinue) {
        if(mControllerDelayEvent != null) {
            mDelayHandler.removeCallbacks(mControllerDelayEvent);
            mControllerDelayEvent = null;
            mIsControllerDelay = false;
            Log.Activity.i("remove control delay event.");
        }

        if(isContinue) {
            mControllerDelayEvent = new Runnable() {
                @Override
                public void run() {
                    Log.Activity.w("start handle control delay query");
                    // Both flags are cleared before querying, so the start check passes only when
                    // no request beyond mCurIndex is outstanding.
                    mIsControllerDelay = false;
                    mIsDelayQuery = false;
                    startQueryHistory();
                }
            };

            handleDelayQueryEvent(false);

            // While this is set, isContinueQueryHistory returns false, so neither
            // startQueryHistory nor obtainHisFromSDK sends a request until the runnable fires.
            mIsControllerDelay = true;
            mDelayHandler.postDelayed(mControllerDelayEvent, mDelayControlMs);
        }
    }

    /**
     * 返回数据存储助手类
     * @return 数据存储助手类
     */
    public CommLocHisHelper<RfCommHistoryItem> getLocHisHelper() {
        return mLocHisHelper;
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param slave_handle 从机句柄
     * @param isPhoneUser 是否是手机用户设备
     * @throws InvalidObjectException 从机句柄参数有误
     */
    public CommHistoryQueryHelper(Context context, int slave_handle,
            boolean isPhoneUser) throws InvalidObjectException {

        mSlaveHandle = slave_handle;
        mIsPhoneUser = isPhoneUser;

        // The delayed events are static, so this cancels a retry left by an earlier instance. A
        // pending control-delay runnable is not removed here; only its flag is cleared.
        handleDelayQueryEvent(false);
        mIsControllerDelay = false;

        // 通过句柄查找设备Obj
        mObj = UserManager.getObjByHandle(mSlaveHandle, mIsPhoneUser);
        if(mObj == null) {
            throw new InvalidObjectException("there is no Obj finded by slave handle.");
        }

        mSn = mObj.sn;

        mLocHisHelper = new CommLocHisHelper<RfCommHistoryItem>(context, mSn,
                RfCommHistoryItem.class);

        // Both indexes start at the stored last index, so no request counts as outstanding and the
        // first start check can pass.
        mCurIndex = mLocHisHelper.getLastIndex();
        mPreQueryIndex = mCurIndex;

        mDataSource.addAll(mLocHisHelper.getHistories());
        if(!mDataSource.isEmpty()) {
            // Stored records are in arrival order, so the last one supplies the newest timestamp
            // for filtering later replies.
            mLastTimeStamp = mDataSource.get(mDataSource.size() - 1).timestamp;
        }

        Log.Activity.w("Local history .size = " + mDataSource.size() + " ,index = " + mCurIndex);
    }

    /**
     * 获取所有的历史数据，降序排列
     * @return 所有的历史数据
     */
    public List<RfCommHistoryItem> getAllHistories() {
        // Reverses a copy to give newest-first order without reordering mDataSource, which later
        // appends and the timestamp filter depend on.
        List<RfCommHistoryItem> tempList = new ArrayList<RfCommHistoryItem>(mDataSource);
        Collections.reverse(tempList);
        return tempList;
    }

    /**
     * 退出历史查询界面时，保存所有的历史数据到本地
     * @return 是否保存成功
     */
    public boolean saveAllHistories() {
        handleDelayQueryEvent(false);
        // 退出历史查询界面后，清除控制命令字段
        handleControlDelayEvent(false);

        boolean saveSuccess = false;
        if(mLocHisHelper != null) {
            Log.Activity.w("=====start to save local history.====");
            // Writes the whole in-memory list together with the last index that setLastIndex left
            // in memory.
            saveSuccess = mLocHisHelper.saveHistory(mDataSource);
        }

        return saveSuccess;
    }

    /**
     * 第一次进入历史查询界面时，从第一条数据开始查询
     * @return 是否可以进行查询
     */
    public synchronized boolean startQueryHistory() {
        boolean canQuery = true;
        RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
        // A null result means the device is offline, is not a Slave, or has no RF status. A
        // max_count of 0 is also treated as unable to query.
        if(commHis == null || commHis.max_count == 0 || mLocHisHelper == null) {
            // 判断是否在线
            canQuery = false;
        } else {
            // 重新获取索引
            mCurIndex = mLocHisHelper.getLastIndex();
            Log.Activity.w("newest-summary --> maxCount = " + commHis.max_count
                    + " ,cur_index = " + commHis.index_current + ",client_index = " + mCurIndex
                    + " ,mPreQueryIndex = " + mPreQueryIndex);

            // Resets an index that is ahead of the device or older than its window. For example,
            // with index_current 500 and max_count 200, a client index of 250 is below 300 and
            // becomes 300.
            if(mCurIndex > commHis.index_current ||
                    mCurIndex < commHis.index_current - commHis.max_count) {
                mCurIndex = commHis.index_current - commHis.max_count;
                mLocHisHelper.setLastIndex(mCurIndex);
                mPreQueryIndex = mCurIndex;
                Log.Activity.e("reset client index to min_value:" + mCurIndex);
            }

            if(isContinueQueryHistory(commHis, true)) {
                mIsDelayQuery = false;
                // Requests the record after the last stored one. mPreQueryIndex records it so the
                // reply can be matched in isObtainHistory.
                CLib.ClRfCommQueryHistroy(mSlaveHandle, mCurIndex + 1);
                mPreQueryIndex = mCurIndex + 1;
                Log.Activity.e("send query cmd : " + (mCurIndex + 1));

                // 延时查询
                handleDelayQueryEvent(true);
            }
        }

        return canQuery;
    }


    /**
     * 删除所有的本地历史数据
     */
    public void deleteHistory() {
        if(mLocHisHelper != null) {
            mLocHisHelper.deleteHistory();
        }
    }

    /**
     * 从SDK获取最新的历史数据
     * @return 是否获取到历史数据
     */
    public synchronized boolean obtainHisFromSDK() {
        boolean isObtainHistoty = false;
        RfCommHistoryInfo commHis = obtainCommHisInfoFromSDK();
        // Only a reply whose index matches the pending request and lies beyond mCurIndex is
        // accepted.
        if(isObtainHistory(commHis)) {
            for(int i = 0; i < commHis.items.length; i++) {
                RfCommHistoryItem item = commHis.items[i];
                // Invalid items are skipped but still count toward the index advance below.
                if(item.valid) {
                    if(item.timestamp < MIN_TIME_STAMP) {
                        // 若小于2000年的时间值，则都为无效值
                        item.timestamp = -1;
                    }

                    // 默认保存timeStamp为-1以及查询到的数据
                    if(item.timestamp >= mLastTimeStamp || item.timestamp == -1) {
                        mDataSource.add(item);
                        // A -1 timestamp never replaces the comparison timestamp.
                        mLastTimeStamp = item.timestamp == -1 ? mLastTimeStamp : item.timestamp;
                    }
                }
            }

            // 更新本地索引
            mCurIndex += commHis.items.length;
            // Updates memory only. The index reaches the file when saveAllHistories runs.
            mLocHisHelper.setLastIndex(mCurIndex);

            Log.Activity.w("commHis.items.length = " + commHis.items.length);
            // 没到最新一页，则继续查询
            if(isContinueQueryHistory(commHis, false)) {
                Log.Activity.e("send update query cmd : " + (mCurIndex + 1));
                CLib.ClRfCommQueryHistroy(mSlaveHandle, mCurIndex + 1);
                mPreQueryIndex = mCurIndex + 1;

                // 延时查询
                handleDelayQueryEvent(true);
            }

            isObtainHistoty = true;
        } else {
            // 延时查询
            handleDelayQueryEvent(true);
            if(commHis != null && commHis.items != null) {
                Log.Activity.w("invalid History : commHis.items.length = " + commHis.items.length
                    + " ,index = " + (int) commHis.index
                    + ",mPreQueryIndex = " + mPreQueryIndex);
            }
        }

        return isObtainHistoty;
    }

    /**
     * 是否获取最新的历史数据
     * @param commHis 设备SDK返回的历史数据
     * @return true：获取到有效的历史数据 false：数据无效
     */
    private boolean isObtainHistory(RfCommHistoryInfo commHis) {
        boolean isValid = false;
        if(commHis != null && commHis.items != null && commHis.items.length != 0
                && mLocHisHelper != null) {

            // Treats commHis.index as the low 16 bits and takes the high bits from mPreQueryIndex.
            // With mPreQueryIndex 0x00010006 and commHis.index 6, the result is 0x00010006.
            int index = (mPreQueryIndex & 0xffff0000) | (commHis.index & 0xffff);
            // 比较返回的索引值是否为本次查询的索引
            if(index == mPreQueryIndex && index > mCurIndex) {
                isValid = true;
            }
        }

        return isValid;
    }


    /**
     * 从SDK中获取设备历史数据
     * @return 最新的历史数据
     */
    private RfCommHistoryInfo obtainCommHisInfoFromSDK() {
        // Looks the device up again on each call so the online state and RF status are current.
        mObj = UserManager.getObjByHandle(mSlaveHandle, mIsPhoneUser);
        if(mObj== null || !(mObj instanceof Slave)) {
            return null;
        }

        if(mObj.dev_info == null || !mObj.dev_info.is_online) {
            return null;
        }

        // 返回最新的历史数据
        RFDevStatu rfDevStatu = ((Slave) mObj).rfdev;
        if (rfDevStatu != null) {
            return rfDevStatu.chi;
        }

        return null;
    }

    /**
     * 是否满足条件可继续请求历史数据
     * @param commHis 设备SDK返回的历史数据
     * @param isStart 首次进入查询
     * @return true：查询条件满足 false:查询条件不满足
     */
    private boolean isContinueQueryHistory(RfCommHistoryInfo commHis, boolean isStart) {
        boolean bool = false;
        if(!mIsControllerDelay) {
            if(isStart) {   // 第一次进入查询
                // A delayed retry may resend the exact index still pending. Otherwise a request
                // goes out only when none beyond mCurIndex is outstanding.
                if(mCurIndex < commHis.index_current &&
                        ((mIsDelayQuery && mPreQueryIndex == (mCurIndex + 1)) ||
                                mPreQueryIndex < (mCurIndex + 1))) {

                    bool = true;
                }
            } else {    // 非第一次进入查询
                // After a page is consumed, mCurIndex has moved past the old request, so
                // mPreQueryIndex < mCurIndex + 1 holds whenever at least one item arrived.
                if (commHis.max_count != 0 && commHis.index_current > mCurIndex &&
                        mPreQueryIndex < (mCurIndex + 1) ) {
                    bool = true;
                }
            }
        }

        return bool;
    }

}
