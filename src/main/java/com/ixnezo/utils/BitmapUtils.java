package com.ixnezo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

/**
 * Decodes pictures from files and resources, scaled down to a wanted size, and keeps them in a
 * memory cache keyed by path or resource id.
 */
public class BitmapUtils
{
	/** The size a picture is scaled down towards; 0 keeps that side as it is. */
	public static class DecodeBitmapSize
	{
		public int width;
		public int height;
	}

	private static BitmapUtils instance;
	private final Context context;
	private final LruCache<String, Bitmap> cache;

	private BitmapUtils(Context context)
	{
		this.context = context.getApplicationContext();
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8))
		{
			@Override
			protected int sizeOf(String key, Bitmap value)
			{
				return value.getByteCount();
			}
		};
	}

	public static synchronized BitmapUtils getInstance(Context context)
	{
		if (instance == null)
			instance = new BitmapUtils(context);
		return instance;
	}

	/**
	 * Shows the picture file at path in the view (as its image for an ImageView, else as its
	 * background). Returns false when the file cannot be decoded.
	 */
	public boolean display(View view, String path)
	{
		if (view == null || path == null)
			return false;
		Bitmap bm = cache.get(path);
		if (bm == null)
		{
			bm = decodeOptionBitmap(path, null);
			if (bm == null)
				return false;
			cache.put(path, bm);
		}
		if (view instanceof ImageView)
			((ImageView) view).setImageBitmap(bm);
		else
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bm));
		return true;
	}

	public boolean display(ImageView view, int resId)
	{
		Bitmap bm = resBitmapCacheManager(resId, null);
		if (bm == null)
			return false;
		view.setImageBitmap(bm);
		return true;
	}

	public void clearCache(String path)
	{
		if (path != null)
			cache.remove(path);
	}

	/** The resource picture from the cache, decoded on first use; null when it is no bitmap. */
	public Bitmap resBitmapCacheManager(int resId, DecodeBitmapSize size)
	{
		String key = "res:" + resId;
		Bitmap bm = cache.get(key);
		if (bm == null)
		{
			bm = decodeOptionBitmap(resId, size);
			if (bm != null)
				cache.put(key, bm);
		}
		return bm;
	}

	public Bitmap decodeOptionBitmap(String path, DecodeBitmapSize size)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = sampleSize(opts, size);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public Bitmap decodeOptionBitmap(int resId, DecodeBitmapSize size)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);
		opts.inSampleSize = sampleSize(opts, size);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(context.getResources(), resId, opts);
	}

	/** The largest power of two that keeps the picture at least as big as the wanted size. */
	private static int sampleSize(BitmapFactory.Options opts, DecodeBitmapSize size)
	{
		int sample = 1;
		if (size == null || size.width <= 0 || size.height <= 0)
			return sample;
		while (opts.outWidth / (sample * 2) >= size.width && opts.outHeight / (sample * 2) >= size.height)
			sample *= 2;
		return sample;
	}
}
