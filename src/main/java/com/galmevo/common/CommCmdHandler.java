/*
 * Debounces repeated presses of the same control and ties device refreshes to command replies.
 * onHappened sends the first press at once through doFirst and starts a per-key timer. Further
 * presses restart that timer, and when it expires after more than one press, doLast sends once
 * with the latest params. Each send raises a pending count; doCmdResult lowers it and refreshes
 * when it reaches zero, while a delayed refresh after mRefreshDelayMs serves as a fallback.
 * Callbacks run on the looper of the thread that creates the instance.
 */
package com.galmevo.common;

import android.os.Handler;
import android.os.Message;

import com.ixnezo.utils.Log;

import java.util.HashMap;

/**
 * 
 * 命令下发处理类
 *<font color="red">这个类需要在使用的地方实例化一个对象来处理，不要定义成static类型，不然会导致一些计数出现异常</font><br/>
 * <p>需要在初始化的时候调用{@link #setCmdDelayMs(int)} 、{@link #setWiFiModel(boolean)}、{@link #setRefreshDelayMs(int)}<br/></p>
 * 1、延迟多久去下发按钮命令<br/>
 * 2、多按钮是否需要使用同一个计数器<br/>
 * 3、全局的刷新时间<br/>
 * <br/>
 * <font color="red">剩下的命令请按照如下分步去调用，不然会存在无法正常刷新数据的问题。</font><br/>
 * <p>1、在第一次按下时调用 {@link #onHappened(int, Object)}<br/></p>
 * <p>2、在返回数据的地方，无论成功或者失败返回，需要调用{@link #doCmdResult(int)}<br/></p>
 * <p>3、在需要调用刷新的地方，调用{@link #doCmdRefresh()}<br/></p>
 * <br/>
 * <br/>
 * 这个类为工具类，可以根据不同的按钮去区分不同的进行数据的checkbox等操作。
 * 
 */
public abstract class CommCmdHandler {

	
	/** 一帧命令发多个按钮命令的话，延时时间。 */
	private int mDelayMs = 600;
	/** 命令收到后，刷新数据的时刻。 如果大于0 说明 需要延时刷新，如果等于0， 不进行延时刷新 */
	private int mRefreshDelayMs = 5000;
	/** 存放对应的 key 和多次点击的数据。 */
	private HashMap<String, Integer> mClickMap = new HashMap<String, Integer>();
	/** 存放对应key 和发送出去的数量 */
	private HashMap<String, Integer> mCmdSendCountMap = new HashMap<String, Integer>();
	/** 存放按钮需要处理的数据。 */
	private HashMap<String, Object> mClickParamsMap = new HashMap<String, Object>();
	/** 是否用局域网模式， */
	private boolean isWiFiModel = false;
	
	/**
	 * 是否处于等待刷新状态，等待期间{@link #doCmdRefresh()}不会立即刷新
	 */
	private boolean isWaitRefresh = false;
	
	/**
	 * 这里使用一个handler 去处理点击事件
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage (Message msg) {
			
			// msg.what carries the key given to onHappened, turned into the same string form used
			// for the map keys.
			String key = String.valueOf(msg.what);
			int clickTime = mClickMap.get(key) == null ? -1 : mClickMap.get(key);
			Log.Activity.d("===Recv Message -- key = "+key+" ,clickTime = "+clickTime);
			// A count of 1 means only doFirst's press happened, so nothing more is sent. For
			// example, three presses 200 ms apart with a 600 ms delay reach here once, 600 ms
			// after the third press, with count 3, and doLast gets the third press's params.
			if ( clickTime > 1 ) {
				// 多次点击了。 需要发送命令
				Log.Activity.i("===Prepare to invoke doLast method===");
				// 修改等待状态
				isWaitRefresh = true;
				CommCmdHandler.this.doLast(msg.what, mClickParamsMap.get(key));
				// 修改命令发送次数
				doCmdCount(msg.what);
				// 加入刷新
				if ( mRefreshDelayMs > 0 ) {
					// Restarts the fallback refresh timer, counted from this send.
					mHandler.removeCallbacks(refreshRunnable);
					mHandler.postDelayed(refreshRunnable, mRefreshDelayMs);
					Log.Activity.d("===Start  the time ,mRefreshDelayMs = "+mRefreshDelayMs);
				}
			}
			
			// 只有处理了消息之后，才去改变值
			mClickMap.put(String.valueOf(msg.what), 0);
			return true;
		}
	});
	
	/** 延时刷新命令 */
	private Runnable refreshRunnable = new Runnable() {
		
		@Override
		public void run () {
			
			// Clearing isWaitRefresh afterwards lets doCmdRefresh refresh immediately again.
			Log.Activity.i("======Prepare to doReresh Method======");
			// 开始进行刷新
			CommCmdHandler.this.doRefresh();
			
			// 修改为不在等待状态
			isWaitRefresh = false;
		}
	};
	
	
	private void doCmdCount(int cmd){
		// In WiFi mode every key shares one counter stored under Integer.MIN_VALUE, and
		// doCmdResult applies the same mapping.
		cmd = isWiFiModel?Integer.MIN_VALUE:cmd;
		// 当前的发送数量+1
		Integer cmdSendCount = mCmdSendCountMap.get(String.valueOf(cmd));
		if ( cmdSendCount == null ) {
			cmdSendCount = 0;
		}
		cmdSendCount += 1;
		mCmdSendCountMap.put(String.valueOf(cmd), cmdSendCount);
	}
	
	/**
	 * 根据按钮的key去处理命令下发。 如果存在多次点击，会调用一次{@link #doFirst(int, Object)} 、一次{@link #doLast(int, Object)}<br/>
	 * 如果只点击了一次，只会调用一次{@link #doFirst(int, Object)}
	 * @param key 关联的 key
	 * @param params 关联的参数
	 */
	public void onHappened (int key, Object params) {
		
		// 统计点击次数和参数
		Integer clickTime = mClickMap.get(String.valueOf(key));
		if ( clickTime == null ) {
			clickTime = 0;
		}
		// 自增
		mClickMap.put(String.valueOf(key), clickTime + 1);
		mClickParamsMap.put(String.valueOf(key), params);
		Log.Activity.d("===Cmd Happened：key = "+key+" ,Count = "+(clickTime+1));
		
		// The count is 1 only on the first press since the last timer expiry, because
		// handleMessage resets it to 0.
		if ( mClickMap.get(String.valueOf(key)) == 1 ) {
			// 直接调用doFisrt
			Log.Activity.i("===Prepare to invoke doFirst method===");
			isWaitRefresh = true;
			doFirst(key, params);
			doCmdCount(key);
			// 需要先立即去清理一下消息
			mHandler.removeMessages(key);
			// handleMessage reads params from mClickParamsMap rather than from the message, so the
			// newest press's params are used.
			Message msg = mHandler.obtainMessage(key, params);
			mHandler.sendMessageDelayed(msg, mDelayMs);
			
			// 加入刷新
			if ( mRefreshDelayMs > 0 ) {
				mHandler.removeCallbacks(refreshRunnable);
				mHandler.postDelayed(refreshRunnable, mRefreshDelayMs);
				Log.Activity.d("===Start  the time ,mRefreshDelayMs = "+mRefreshDelayMs);
			}
		}
		else {
			
			// 需要移除当前的刷新 任务
			if ( mRefreshDelayMs > 0 ) {
				// Later presses cancel the pending refresh; handleMessage reschedules it only if
				// doLast sends.
				mHandler.removeCallbacks(refreshRunnable);
			}
			// 不需要走doFirst，走Handle判定
			// 需要先立即去清理一下消息
			mHandler.removeMessages(key);
			Message msg = mHandler.obtainMessage(key, params);
			mHandler.sendMessageDelayed(msg, mDelayMs);
			Log.Activity.d("===Delay to send Cmd ,mDelayMs = "+mDelayMs);
		}
	}
	
	/**
	 * 执行命令的结果回调
	 * @param key 待确定的关联对象
	 */
	public void doCmdResult (int key) {
		
		// Results for a key with no recorded send are ignored. With two sends outstanding, the
		// first reply leaves 1, and the second reaches 0 and posts an immediate refresh; extra
		// replies are held at 0.
		key = isWiFiModel?Integer.MIN_VALUE:key;
		Integer cmdSendCount = mCmdSendCountMap.get(String.valueOf(key));
		if ( cmdSendCount != null ) {
			cmdSendCount -= 1;
			// 当前的命令都收到了，需要尝试刷新
			if ( cmdSendCount == 0 ) {
				mHandler.post(refreshRunnable);
			}
			else if ( cmdSendCount < 0 ) {
				cmdSendCount = 0;
			}
			mCmdSendCountMap.put(String.valueOf(key), cmdSendCount);
			Log.Activity.d("===Recv Cmd Result ,key = "+key+" ,curCount = "+cmdSendCount);
		}
	}
	
	/** 调用刷新命令 */
	public void doCmdRefresh ( ) {
		Log.Activity.d("===Current Waiting State = "+isWaitRefresh);
		// 在不等待刷新，或者刷新延时为0 的时候 ，需要直接刷新
		if ( mRefreshDelayMs == 0 || !isWaitRefresh )
			doRefreshNow();
	}
	
	/**
	 * 执行点击第一次时候回调
	 * @param key 待确定的关联对象
	 * @param o 待确定的参数对象
	 */
	public abstract void doFirst (int key, Object o);
	
	/**
	 * 执行存在多次点击的时候回调
	 * @param key 待确定的关联对象
	 * @param o 待确定的参数对象
	 */
	public abstract void doLast (int key, Object o);
	
	/** 具体刷新设备数据 */
	public abstract void doRefresh ( );
	
	/** 设置命令下发的延时时间 */
	public void setCmdDelayMs (int mDelayMs) {
		// Zero or negative values keep the previous delay, which is 600 ms by default.
		if ( mDelayMs > 0 ) {
			this.mDelayMs = mDelayMs;
		}
	}

	/** 设置刷新延时,如果为0的时候，每次回复命令都会刷新设备，如果大于0 的时候，只有全部落后时候才去刷 */
	public void setRefreshDelayMs (int mRefreshDelayMs) {
		// Zero stops the delayed refresh timers from being scheduled, and doCmdRefresh then always
		// refreshes at once. Negative values are ignored.
		if ( mRefreshDelayMs >= 0 ) {
			this.mRefreshDelayMs = mRefreshDelayMs;
		}
	}

	/**
	 * 设置是否是局域网模式，如果是局域网模式，则是使用同一个计数器
	 * @param isWiFiModel 是否为局域网模式
	 */
	public void setWiFiModel ( boolean isWiFiModel ) {
		// Switching modes between a send and its result makes doCmdResult look under a different
		// counter key than the one doCmdCount raised.
		this.isWiFiModel = isWiFiModel;
	}

	/**
	 * 立即去刷新<br/>
	 * {@link #doRefresh()}
	 */
	public void doRefreshNow ( ) {
		// Removing any pending refresh first stops a queued delayed refresh from running again
		// after this one. The post runs doRefresh on a later looper pass, not synchronously.
		mHandler.removeCallbacks(refreshRunnable);
		mHandler.post(refreshRunnable);
		Log.Activity.d("===Invoke doRefresh at now===");
	}
	
}
