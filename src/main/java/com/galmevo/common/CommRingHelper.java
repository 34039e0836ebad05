/*
 * Keeps one shared instance that loads two ring lists on a background thread started at
 * construction, plays ring previews on one reused MediaPlayer, and wraps stream volume through
 * AudioManager. The preset list comes from raw resources paired by index with a string array, and
 * the local list comes from notification sounds in the internal media store. Each item added sends
 * a message to an optional Handler, with TYPE_DEFAULT_RINGS or TYPE_LOCAL_RINGS as its what. Items
 * added before setHandle is called send nothing, so callers also read the lists directly.
 * releaseAll stops loading, frees the player and clears the instance, so the next getHelper builds
 * a new one.
 */
package com.galmevo.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 铃声工具类
 *
 * @see SQLiteHelper
 */
public class CommRingHelper
{
	/**
	 * Created lazily by getHelper, replaced by initInstance and set back to null by releaseAll.
	 */
	private static CommRingHelper INSTANCE = null;
	
	/** 预设铃声 */
	public static final int TYPE_DEFAULT_RINGS = 1;
	/** 本地铃声 */
	public static final int TYPE_LOCAL_RINGS   = 2;
	
	/**
	 * Copy-on-write lets the UI thread iterate safely while the init thread appends, so a reader
	 * may see a list that is still growing.
	 */
	private List<RingItem> mDefaultRingsList = new CopyOnWriteArrayList<RingItem>();
	private List<RingItem> mLocalRingsList   = new CopyOnWriteArrayList<RingItem>();
	
	/**
	 * Shared by both play methods; each one resets it first, so starting a new ring stops the one
	 * already playing.
	 */
	private MediaPlayer mMediaPlayer  = null;
	private AudioManager mAudioManager = null;
	private Context mContext = null;
	
	/**
	 * Runs initDefaultRings and then initLocalRings; both loops check the interrupt flag between
	 * items, so releaseAll can stop them early.
	 */
	private Thread mInitRingThread  = null;
	/**
	 * Gets one message per added ring; while it is null, list changes are silent.
	 */
	private Handler mHandler  = null;
	
	/**************************************************************************/
	/* Constructor                                                            */
	/**************************************************************************/
	/** 构造函数，单例模式，私有化 */
	private CommRingHelper(Context context)
	{
		mContext = context;
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mMediaPlayer  = new MediaPlayer();
		
		// Starts at construction, so both lists begin empty and fill in asynchronously.
		mInitRingThread = new Thread() {
			
			@Override
			public void run()
			{
				// 初始化预设铃声
				initDefaultRings();
				
				// 初始化手机本地铃声
				initLocalRings();
			}
		};
		mInitRingThread.start();
	}
	
	/**************************************************************************/
	/* Public Methods                                                         */
	/**************************************************************************/
	public static CommRingHelper getHelper(Context context)
	{
		// Double-checked creation: the lock is taken only while no instance exists.
		if (INSTANCE == null)
		{
			synchronized (CommRingHelper.class)
			{
				if (INSTANCE == null)
				{
					INSTANCE = new CommRingHelper(context);
				}
			}
		}
		// Every call replaces the stored context, even when the instance already existed, so later
		// resource lookups and intents use the latest caller's context.
		INSTANCE.setContenxt(context);
		
		return INSTANCE;
	}

	/**
	 * Always replaces the singleton with a new one, which starts a new thread that loads both
	 * lists again.
	 */
	public static void initInstance(Context context)
	{
		if (INSTANCE != null)
		{
			INSTANCE = null;
		}
		INSTANCE = new CommRingHelper(context);
	}
	
	/** 获取预设铃声列表 */
	public List<RingItem> getDefaultRings()
	{
		// Returns the live list, not a copy.
		return mDefaultRingsList;
	}
	
	/** 获取本地铃声列表 */
	public List<RingItem> getSystemRings()
	{
		return mLocalRingsList;
	}

	/**
	 * Messages arrive with what set to TYPE_DEFAULT_RINGS or TYPE_LOCAL_RINGS.
	 */
	public void setHandle(Handler handler)
	{
		mHandler  = handler;
	}
	
	/** 获取默认铃声的URI */
	public Uri getDefaultUri()
	{
		Uri defUri = null;

		try
		{
			// The system notification sound may be unset (null), or the lookup may throw; both
			// cases fall through to the bundled resource below.
			defUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}

		if ( defUri == null )
		{
			defUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + R.raw.one_311);
		}
		
		return defUri;
	}
	
	/**
	 * 获取指定sn的铃声项
	 * @see #saveRingItem(long, RingItem)
	 * @return 若存在，返回铃声项；反之，返回 null
	 */
	public RingItem getRingItemBySn(long sn)
	{
		return SQLiteHelper.getInstance().getRingItem(mContext, sn);
	}
	
	/**
	 * 保存指定sn的铃声项至数据库中
	 * @see #getRingItemBySn(long)
	 * @return 成功返回 true，反之返回 false
	 */
	public boolean saveRingItem(long sn, RingItem item)
	{
		return SQLiteHelper.getInstance().saveRingItem(mContext, sn, item);
	}
	
	/** 获取指定流类型的最大音量 */
	public int getMaxVolume(int streamType)
	{
		return mAudioManager.getStreamMaxVolume(streamType);
	}
	
	/** 获取指定流类型的当前音量大小 */
	public int getVolume(int streamType)
	{
		return mAudioManager.getStreamVolume(streamType);
	}
	
	/** 增大指定流类型的音量，最大不超此流的最大音量 */
	public void addVolume(int streamType, int dxVol)
	{
		// Example: current 5, max 7, dxVol 4 gives 9, which is clamped to 7.
		int curVolume = getVolume(streamType);
		int maxVolume = getMaxVolume(streamType);
		
		curVolume += dxVol;
		if (curVolume > maxVolume)
		{
			curVolume = maxVolume;
		}
		
		setVolume(streamType, curVolume);
	}
	
	/** 减小指定流类型的音量，最小0 */
	public void subVolume(int streamType, int dxVol)
	{
		int curVolume = getVolume(streamType);
		
		// Example: current 2, dxVol 5 gives -3, which is clamped to 0.
		curVolume -= dxVol;
		if (curVolume < 0)
		{
			curVolume = 0;
		}
		
		setVolume(streamType, curVolume);
	}
	
	/** 设置指定流类型的音量大小 */
	public void setVolume(int streamType, int value)
	{
		// Flags 0 means no volume UI is shown and no feedback sound plays.
		mAudioManager.setStreamVolume(streamType, value, 0);
	}
	
	/**
	 * 若 MediaPlayer 正在播放，则停止播放并重置它
	 *
	 * @see #playDefaultRings(Uri, OnCompletionListener)
	 */
	public void releaseMediaPlay()
	{
		// Resets only while playing; a prepared or paused player is left as it is.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying())
		{
			mMediaPlayer.reset();
		}
	}
	
	/**
	 * 释放所有该单例类持有的资源(Context.etc)
	 * 
	 * @see #getHelper(Context)
	 */
	public void releaseAll()
	{
		// Interrupts and then joins, so the init thread has stopped before mContext is cleared
		// below; if the calling thread is interrupted while waiting, its flag is set again.
		if (mInitRingThread != null && mInitRingThread.isAlive())
		{
			mInitRingThread.interrupt();
			try
			{
				mInitRingThread.join();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			mInitRingThread = null;
		}
		releaseMediaPlay();
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
		}
		
		// After this, this object's play methods and context uses no longer work, so callers get a
		// new instance through getHelper.
		mMediaPlayer = null;
		mContext     = null;
		mHandler     = null;
		INSTANCE = null;
	}
	
	/**
	 * 播放一般铃声，不带强制比对URI的操作
	 *
	 * @see #playDefaultRings(Uri, OnCompletionListener)
	 */
	public void playNormalRings(String uri, OnCompletionListener listener)
	{
		try
		{
			// A reused player must be reset before setDataSource; this also stops any ring in
			// progress.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(mContext, Uri.parse(uri));
			// Returns at once; playback starts in onPrepared once preparing finishes.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mMediaPlayer.start();
				}
			});
			// With no listener, the player resets itself when the ring ends. A caller's listener
			// replaces that reset.
			if (listener == null)
			{
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						mMediaPlayer.reset();
					}
				});
			}
			else
			{
				mMediaPlayer.setOnCompletionListener(listener);
			}
		}
		catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e)
		{
			// Errors are only logged, so nothing plays and no completion listener fires.
			e.printStackTrace();
		}
	}
	
	/**
	 * 播放铃声，优先播放系统默认通知铃声，获取不到时播放 defUri
	 *
	 * @see #playNormalRings(String, OnCompletionListener)
	 */
	public void playDefaultRings(Uri defUri, OnCompletionListener listener)
	{
		try
		{
			mMediaPlayer.reset();
			
			Uri ringDefUri = null;
			try
			{
				ringDefUri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
			}
			catch ( Exception e ) {
				e.printStackTrace();
			}
			
			// The system notification sound wins; defUri is used only when none is set or the
			// lookup failed.
			if (ringDefUri == null) {
				mMediaPlayer.setDataSource(mContext, defUri);
			}
			else {
				mMediaPlayer.setDataSource(mContext, ringDefUri);
			}
			
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp)
				{
					mMediaPlayer.start();
				}
			});
			if (listener == null)
			{
				mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						mMediaPlayer.reset();
					}
				});
			}
			else
			{
				mMediaPlayer.setOnCompletionListener(listener);
			}
		}
		catch (IllegalArgumentException | SecurityException
				| IllegalStateException | IOException e)
		{			
			e.printStackTrace();
		}
	}
	
	/**
	 * @see #playNormalRings(String, OnCompletionListener)
	 * @see #playDefaultRings(Uri, OnCompletionListener)
	 */
	public void playDefaultRings(String defUri, OnCompletionListener listener)
	{
		playDefaultRings(Uri.parse(defUri), listener);
	}
	
	/** 
	 * 去铃声选择界面，可选择预设铃声、手机本地铃声
	 */
	public void gotoRingChooseAct(Activity act, int type, 
			String ringName, long sn, int requestCode)
	{	
		// Passes type, sn and ringName to the chooser as extras under those exact keys.
		Intent intent = new Intent(mContext, RingChooseActivity.class);
		intent.putExtra("type"    , type);
		intent.putExtra("sn"      , sn);
		intent.putExtra("ringName", ringName);

		// Without an activity, the chooser is started from mContext and no result comes back.
		if (act == null) {
			mContext.startActivity(intent);
		}
		else {
			act.startActivityForResult(intent, requestCode);
		}
	}
	
	/**************************************************************************/
	/* Private Methods                                                        */
	/**************************************************************************/
	/** 设置Context变量 */
	private void setContenxt(Context context)
	{
		mContext  = context;
	}

	/** 初始化预设铃声列表 */
	private void initDefaultRings()
	{
		mDefaultRingsList.clear();
		MediaPlayer player = new MediaPlayer();
		
		// Index-aligned with R.array.warn_rings, so name i is paired with raws[i]. The loop runs
		// to rings.length, so the string array must not be longer than these 15 ids.
		int[] raws = new int[] {
				R.raw.beep,
				R.raw.one_311,
				R.raw.bbji,
				R.raw.dinlinlin,
				R.raw.a_o,
				R.raw.ring_5s,
				R.raw.car_ring,
				R.raw.bike_ring,
				R.raw.ring_2s,
				R.raw.dog_ring,
				R.raw.warming,
				R.raw.alarm,
				R.raw.oh_no,
				R.raw.submarine_warming,
				R.raw.submarine_muster 
				};
		String[] rings = mContext.getResources().getStringArray(R.array.warn_rings);
		// Ends early once releaseAll interrupts the thread.
		for (int i = 0; i < rings.length && !Thread.currentThread().isInterrupted(); i++)
		{
			RingItem ringItem = null;
			try
			{
				ringItem = new RingItem();
				ringItem.name = rings[i];
				ringItem.uri  = "android.resource://" + mContext.getPackageName() + "/" + raws[i];
				
				player.reset();
				player.setDataSource(mContext, Uri.parse(ringItem.uri));
				// This prepares synchronously on the init thread, only to read the duration. A
				// separate player is used, so a ring played during init is not disturbed.
				player.prepare();
				int length = player.getDuration();
				// Only rings with a duration of zero or more are listed.
				if (length >= 0)
				{
					ringItem.lenDesc = getRingLengthDesc(length);
					
					mDefaultRingsList.add(ringItem);
					
					// One message per added item, so the UI can refresh as the list grows.
					notifyDataChanged(CommRingHelper.TYPE_DEFAULT_RINGS);
				}
			}
			catch (IllegalArgumentException | SecurityException
					| IllegalStateException | IOException e)
			{
				e.printStackTrace();
				// Puts the player back to idle after a failure, so the next item can call
				// setDataSource.
				player.reset();
			}
		}
		
		// Frees the temporary player, even if the loop was interrupted.
		player.release();
	}

	/** 初始化手机本地铃声列表 */
	private void initLocalRings()
	{
		String[] projection = new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION,
          	  MediaStore.Audio.Media.DATA };
		String orderBy = MediaStore.Audio.Media.TITLE;
		Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		
		// Queries internal storage audio sorted by title. A null cursor leaves the previous list
		// untouched.
		Cursor cursor = mContext.getContentResolver().query(uri, projection, null, null, orderBy);
		if (cursor != null)
		{
			mLocalRingsList.clear();
			
			while (!Thread.currentThread().isInterrupted() && cursor.moveToNext())
			{
				String uriStr = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
				// Keeps only rows whose file path contains "notifications"; the stored uri is a
				// file path, not a content URI.
				if (!TextUtils.isEmpty(uriStr) && uriStr.contains("notifications"))
				{
					RingItem ringItem = new RingItem();
					ringItem.name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
					ringItem.uri  = uriStr;
					ringItem.lenDesc = getRingLengthDesc(cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
					
					// Duplicates, as judged by RingItem.equals, are skipped and send no message.
					if (!mLocalRingsList.contains(ringItem))
					{
						mLocalRingsList.add(ringItem);
						notifyDataChanged(CommRingHelper.TYPE_LOCAL_RINGS);
					}
				}
			}
			
			cursor.close();
		}
	}

	/** Handler通知RingLists的局部改变 */
	private void notifyDataChanged(int what)
	{
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	/** 获取每个铃声的时长显示字符 */
	private String getRingLengthDesc(int durationMs)
	{
		// Example: 125000 ms gives minute 2 and second 5, shown as "02:05". Anything under 1000 ms
		// gives 0 and 0, which is shown as "00:01".
		int minute = durationMs / 1000 / 60;
		int secord = durationMs / 1000 % 60;
		
		if (minute == 0 && secord == 0)
			secord  = 1;
		
		return String.format(Locale.getDefault(), "%02d:%02d", minute, secord);
	}
}
