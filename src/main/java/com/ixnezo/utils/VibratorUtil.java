package com.ixnezo.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * Vibrates the phone in a pattern (off/on times in ms), once or repeating.
 */
public class VibratorUtil
{
	public static void Vibrate(Context context, long[] pattern, boolean isRepeat)
	{
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vib != null && vib.hasVibrator())
			vib.vibrate(pattern, isRepeat ? 1 : -1);
	}
}
