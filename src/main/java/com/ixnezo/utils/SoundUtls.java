/*
 * Plays short UI sounds through a SoundPool, with optional vibration. Each init method except the
 * custom one releases any old pool, creates a three-stream pool on the music stream and maps sound
 * constants to loaded sample ids in spMap. playSound looks up a constant, vibrates with
 * vibratorTime, stops the previous stream and plays at the current volume ratio.
 * initCustomSoundPool reuses an existing pool instead of replacing it. playSound does nothing
 * until some init method has run, and again after release.
 */
package com.ixnezo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.galmevo.airplug.R;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class SoundUtls {
	/**
	 * RC_PRESS and NORMAL_PRESS share key 1, so they fill the same spMap slot.
	 */
	public static final int RC_PRESS = 0x01 ;     //遥控器按键按下的声音 
	public static final int NORMAL_PRESS = 0x01 ; // 普通的提示声音
	public static final int AIRPLUG_OFF = 0x02 ;  //空调关的声音
	public static final int AIRPLUG_ON = 0x03 ;   //空调开的声音
	public static final int ALARM = 0x04 ;   //报警的声音
	
	public boolean isVibrator = true ; // 是否需要震动，需要震动则要设定震动的策略
	public boolean isSound = true ;  //是否需要有声音， 需要声音则要 选择一个铃声文件
	private int currentSoundId = 0 ;
	
	/**
	 * The default pattern is used by playSound until setVibartorTime replaces it.
	 */
	private long[] vibratorTime = new long[]{20, 20 , 50 ,50} ;
	
	private SoundPool sp ;
	private HashMap<Integer,Integer> spMap;
	private AudioManager am;
	private Context  context ;
	
	private final int MAX_STREAM_NUM = 3 ;
	private final int MAX_TRY_COUNTER = 3 ;
	/**
	 * Shared by all custom loads on this instance and never reset, so retries add up to at most 3
	 * per instance.
	 */
	private int tryCounter = 0 ;
	
	public SoundUtls() {
		super();
	
	}
	
	/**
	 * 播放空调插件的声音初始化，主要是要把空调的声音文件加入到Sound Pool中
	 */
	public void initAirPlugSoundPool(Context context){
		initContainerData(context);
		if(null == sp)
			return ;
		spMap = new HashMap<Integer, Integer>();
		// load returns a sample id right away while decoding continues asynchronously. A play
		// issued before decoding ends may stay silent.
		spMap.put(NORMAL_PRESS, sp.load(context, R.raw.air_opt, 1)) ;
		spMap.put(AIRPLUG_OFF, sp.load(context, R.raw.air_power_off,1)) ;
		spMap.put(AIRPLUG_ON, sp.load(context, R.raw.air_power_on,1)) ;
	}
	
	/**
	 * 播放插座的声音
	 */	
	public void initEplugSoundPool(Context context){
		initContainerData(context);
		if(null == sp)
			return ;
		spMap = new HashMap<Integer, Integer>();
		spMap.put(NORMAL_PRESS, sp.load(context, R.raw.eplug_switch, 1)) ;
		spMap.put(AIRPLUG_OFF, sp.load(context, R.raw.eplug_switch,1)) ;
		spMap.put(AIRPLUG_ON, sp.load(context, R.raw.eplug_switch,1)) ;
	}
	
	/**
	 * 播放遥控器的声音
	 */	
	public void initRCKeySoundPool(Context context){
		initContainerData(context);
		if(null == sp)
			return ;
		spMap = new HashMap<Integer, Integer>();
		spMap.put(RC_PRESS, sp.load(context, R.raw.rc_key_pressed, 1)) ;
		spMap.put(AIRPLUG_OFF, sp.load(context, R.raw.rc_key_pressed,1)) ;
		spMap.put(AIRPLUG_ON, sp.load(context, R.raw.rc_key_pressed,1)) ;
	}
	
    /**
     * 默认公共播放进场使用的
     */
	public void initDefaultSoundPool(Context context){
		initContainerData(context);
		if(null == sp)
			return ;
		spMap = new HashMap<Integer, Integer>();
		spMap.put(NORMAL_PRESS, sp.load(context, R.raw.air_opt, 1)) ;
	}

    /**
     * 普通的提示声音,进场使用的默认声音播放
     */
    public void initNormalSoundPool(Context context){
        initContainerData(context);
        if(null == sp)
            return ;
        spMap = new HashMap<Integer, Integer>();
        spMap.put(NORMAL_PRESS, sp.load(context, R.raw.normal, 1)) ;
    }

	/**
	 * 报警，通用的状态提示声音不一样,场景报警
	 */
	public void initAlarmSoundPool(Context context){
		initContainerData(context);
		if(null == sp)
			return ;
		spMap = new HashMap<Integer, Integer>();
		spMap.put(NORMAL_PRESS, sp.load(context, R.raw.eplug_switch, 1)) ;
		spMap.put(ALARM, sp.load(context, R.raw.beep,1)) ;
	}

	/**
	 * 播放乐的声音
	 */
	public void initLedeSoundPool(Context context){
		initContainerData(context);
		if(null == sp)
			return ;
		spMap = new HashMap<Integer, Integer>();
		spMap.put(NORMAL_PRESS, sp.load(context, R.raw.eplug_switch, 1)) ;
		spMap.put(AIRPLUG_OFF, sp.load(context, R.raw.pickcolor,1)) ;
	}

	@SuppressLint("UseSparseArrays")
	public void initCustomSoundPool(Context ctx, final int sounds){
		// Reuses an existing pool. Each call stores its sample under NORMAL_PRESS, so only the
		// latest custom sound plays.
		if(sp == null){
			context = ctx;
			sp = new SoundPool(MAX_STREAM_NUM, AudioManager.STREAM_MUSIC, 1);
			am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			spMap = new HashMap<Integer, Integer>();
		}
		int id = sp.load(context, sounds, 1) ;
		// Setting the listener replaces the previous one. A failed load is retried and the new id
		// replaces the NORMAL_PRESS entry.
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				// 加载失败时重试，最多 MAX_TRY_COUNTER 次
				if(status != 0 && tryCounter < MAX_TRY_COUNTER){
					tryCounter ++;
					int id = soundPool.load(context, sounds, 1);
					spMap.put(NORMAL_PRESS, id);
				}
			}
		});
		spMap.put(NORMAL_PRESS, id) ;
	}
	
	private void initContainerData(Context context) {
	 	this.context = context;
		// The old pool is released before a new one is made, freeing its samples and streams; the
		// calling init method then builds a fresh spMap.
		if(sp != null)
			sp.release();
		sp = new SoundPool(MAX_STREAM_NUM, AudioManager.STREAM_MUSIC, 1);
		am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void release(){	
		// A null pool means nothing is held, so repeated calls are harmless. Clearing both
		// references makes playSound return early.
		if(sp != null){
			sp.release();  // 释放所有资源。
			spMap.clear();
			am = null;
			context = null;
			sp = null;
			spMap = null;
		}
		
	}

	/**
	 * 是否需要播放声音，以及震动
	 * @param sound  是否需要播放声音
	 * @param viabrate  是否需要震动  为true  是震动
	 */
	public void setSoundAndViabrate(boolean sound , boolean viabrate){
		isSound = sound ;
		isVibrator = viabrate;
	}
    

	/**
	 * 设置震动的时间序列，单双数，单数为震动的时间，双数为间隔时间,都为毫秒单位
	 * @param times   震动的时间序列，单双数，单数为震动的时间，双数为间隔时间,都为毫秒单位
	 */
	public void setVibartorTime(long[] times) {
		this.vibratorTime =  times ;
	}
	/**
	 * 播放声音  （同时召唤出震动）
	 */
	public void playSound(int soundId){
		if(null == sp)
			return ;
		// Constants not loaded by the last init method give null and play nothing, with no
		// vibration either.
		Integer id = spMap.get(soundId) ;
		if(id==null)
			return ;
		if(isVibrator){
			VibratorUtil.Vibrate(context, vibratorTime, false); //震动
		}
		
		if(isSound){
			// Stops the previous stream so quick repeated presses do not overlap. The initial id 0
			// matches no stream.
			sp.stop(currentSoundId);

			float audioMaxVolumn = am .getStreamMaxVolume(AudioManager.STREAM_MUSIC); /*返回当前AudioManager 对象的最大音量值*/
			float audioCurrentVolumn = am .getStreamVolume(AudioManager.STREAM_MUSIC); /*返回当前AudioManager对象的音量值*/
			// For example, current volume 6 of a maximum of 15 gives 0.4, used for both channels.
			float volumnRatio = audioCurrentVolumn / audioMaxVolumn ;	
			// Priority 1, loop 0 (play once) and rate 1 (normal speed). The returned stream id is
			// kept for the next stop.
			currentSoundId = sp.play(id, volumnRatio, volumnRatio, 1, 0, 1f);
        }
	}
	
}
