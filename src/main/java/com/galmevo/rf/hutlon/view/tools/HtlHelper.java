/*
 * Static helpers for the lock screens. They resolve user avatars from built-in drawables or from
 * PNG files on external storage, downscale and EXIF-rotate those files, save bitmaps as PNG, and
 * turn lock timestamps and packed creator IDs into display text. getUserIcon and getUserPortrait
 * send file-based avatars through convertToBitmap, which asks getPicatureRotateDegreee for the
 * rotation. getNameByCreateId falls back on getLockDesc, which decodes the same 4-bit category /
 * 12-bit ID layout that isCreateIdValid checks. getHutlonDate and getWeek share the static
 * formatter and the cached weekday names.
 */
package com.galmevo.rf.hutlon.view.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.utils.Log;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class HtlHelper {
	/** 用户图像过多时分页, 此为每页的size */
	public static final int EACH_PAGE_SIZE_USER = 6;
	/** 最大50个用户图标 */
	public static final int MAX_USER_ICON = 50;
	/** 出错时的flag */
	public final static int PIC_CHANGE_FAIL = 0xFFFF;
	/**
	 * These three codes match the top 4 bits of a 16-bit creator ID in getLockDesc and
	 * isCreateIdValid.
	 */
	private static final int TYPE_LOCK_FINGER = 1;
	private static final int TYPE_LOCK_PASSWORD = 2;
	private static final int TYPE_LOCK_CARD = 3;
	/**
	 * One formatter shared by every getHutlonDate call; each branch applies its pattern just
	 * before formatting.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());
	/**
	 * Filled on the first getWeek call and reused afterwards, so the strings come from the first
	 * context passed in.
	 */
	private static String[] Weeks;
	/** 用户头像数组 */
	public static int[] icons = new int[] {
			R.drawable.hutlon_user_icon_0,
			R.drawable.hutlon_user_icon1,
			R.drawable.hutlon_user_icon2,
			R.drawable.hutlon_user_icon3,
			R.drawable.hutlon_user_icon4,
			R.drawable.hutlon_user_icon5,
			R.drawable.hutlon_user_icon6,
			R.drawable.hutlon_user_icon7,
			R.drawable.hutlon_user_icon8,
			R.drawable.hutlon_user_icon9,
			R.drawable.hutlon_user_icon10,
			R.drawable.hutlon_user_icon11,
			R.drawable.hutlon_user_icon12,
			};
	
	/**
	 * Indexes from MAX_USER_ICON up to icons.length - 1 return null. Files are capped at 300x300
	 * through convertToBitmap, and null comes back when storage is not mounted or decoding fails.
	 */
	public static Bitmap getUserIcon(Context context, String packageName, long sn, byte index) {
		StringBuffer sPath;
		Bitmap resultBitmap = null;
		if (index < MAX_USER_ICON) {
			if (index < icons.length) {
				resultBitmap = BitmapFactory.decodeResource(context.getResources(), icons[index]);
			}
		} else if (isSDCardAviable()) {
			sPath = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
			sPath.append(File.separator).append(packageName).append(File.separator);
			sPath.append("icon").append(File.separator);
			sPath.append(sn).append("_").append((index - MAX_USER_ICON)).append(".png");
			resultBitmap = convertToBitmap(sPath.toString(), 300, 300);
		}
		return resultBitmap;
	}

	/**
	 * Returns an Integer drawable ID for built-in avatars but a Bitmap (or null) for file avatars,
	 * so callers must check the runtime type. The path uses the application's own package name
	 * rather than a parameter.
	 */
	public static Object getUserPortrait(Context context, long mDevSn, byte index) {
		StringBuffer sPath;
		Bitmap resultBitmap = null;
		if (index < MAX_USER_ICON) {
			if (index < icons.length) {
				return icons[index];
			}
		} else if (isSDCardAviable()) {
			sPath = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
			sPath.append(File.separator).append(CLibApplication.getInstance().getPackageName()).append(File.separator);
			sPath.append("icon").append(File.separator);
			sPath.append(mDevSn).append("_").append((index - MAX_USER_ICON)).append(".png");
			resultBitmap = convertToBitmap(sPath.toString(), 300, 300);
		}
		return resultBitmap;
	}
	
	public static String getUserShowName(Context context, HtlUserManageStat info) {
		return TextUtils.isEmpty(info.name) ?
				context.getResources().getString(R.string.no_user_nickname) : info.name;
	}
	
	/**
	 * Gives the same directory that getUserIcon reads from, without a trailing separator; null
	 * when storage is not mounted.
	 */
	public static String getIconPath(String packageName) {
        // 生成路径
		String fName = null;
        if (isSDCardAviable()) {
            StringBuffer sPath = new StringBuffer(Environment.getExternalStorageDirectory().getAbsolutePath());
            sPath.append(File.separator).append(packageName).append(File.separator);
            sPath.append("icon");
            fName = sPath.toString();
        }
        return fName;
	}
	/**
	  * 判断SDCard是否可用
	  *
	  * @return
	  */
	public static boolean isSDCardAviable() {
	     return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	   }
	
	/**
	 * 图像处理，缩放+旋转
	 * @param filePath
	 * @param dWidth
	 * @param dHeight
	 * @return Bitmap
	 */
	public static final Bitmap convertToBitmap(String filePath, int dWidth,
			int dHeight) {
		Bitmap bitmap = null;
		try {
			// Two passes over the file: the first reads only the dimensions, the second decodes
			// with a sample size derived from them.
			BitmapFactory.Options op = new BitmapFactory.Options();
			// 设置先不加载内存, 这样就没有图片的内存只有图片的属性能
			op.inJustDecodeBounds = true;
			// The decode PixelFormat
			op.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// 根据路径读取图片属性
			BitmapFactory.decodeFile(filePath, op);
			// 获取图片的宽则和高
			int mWidth = op.outWidth;
			int mHeight = op.outHeight;
			float scaleX = 0;
			float scaleY = 0;
			// When the image already fits, both scales stay 0; BitmapFactory treats a sample size
			// of 1 or less as no subsampling.
			if (mWidth > dWidth || mHeight > dHeight) {
				scaleX = (float) mWidth / dWidth;
				scaleY = (float) mHeight / dHeight;
			}
			// 设置为false表示真正解析bitmap对象
			op.inJustDecodeBounds = false;
			/*
			 * 如果图片的尺寸大于dWidth*dHeight的话就将其进行缩放处理
			 */
			mWidth = (int) Math.max(scaleX, scaleY);
			op.inSampleSize = mWidth;
			// 生成图片
			WeakReference<Bitmap> weak = new WeakReference<Bitmap>(
					BitmapFactory.decodeFile(filePath, op));
			if (weak == null || weak.get() == null) {
				return bitmap;
			}
			
			// 按图片的EXIF方向旋转
			Matrix matrix = new Matrix();
			// The sampled pixels are redrawn through a matrix so that photos stored sideways
			// display upright; angle 0 leaves the matrix as identity.
			int angle = getPicatureRotateDegreee(filePath);
			Log.Activity.i("The image's rotate is " + angle);
			if (angle > 0) {
				matrix.postRotate(angle);
			}
			
			bitmap = Bitmap.createBitmap(weak.get(), 0, 0,
					weak.get().getWidth(), weak.get().getHeight(), matrix, true);
			if (bitmap == null)
				return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * 获取图片的旋转角度
	 * @param picPath
	 * @return
	 */
	public static int getPicatureRotateDegreee(String picPath) {
		int degree = 0;
		int
				orientation;
		ExifInterface exifInterface;
		try {
			exifInterface = new ExifInterface(picPath);
			orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only pure rotations are mapped; mirrored or transposed EXIF orientations fall to the
			// default and stay at 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90 :
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180 :
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270 :
					degree = 270;
					break;
				default:
					degree = 0;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
			degree = 0;
		}
		return degree;
	}
	
	/**
	 * 把图片保存到SD卡
	 * @param photoBitmap
	 * @param filePath
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String filePath) {
		if (isSDCardAviable()) {
			File photoFile = new File(filePath);
			FileOutputStream fileOutputStream = null;
			try {
				// With a null bitmap the stream is still opened, so the file is created or
				// truncated and left empty.
				fileOutputStream = new FileOutputStream(photoFile);
				if (photoBitmap != null) {
					// The quality argument has no effect for PNG, which is lossless; flush runs
					// only when compression reports success.
					if (photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
						fileOutputStream.flush();
					}
				}
			} catch (Exception e) {
				// A partly written file is removed so that readers never see a truncated PNG.
				photoFile.delete();
				e.printStackTrace();
			} finally {
				try {
					fileOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 判断两个list对象是否相等
	 * @param list1
	 * @param list2
	 * @return
	 */
	public static <E> boolean isEquals(List<E> list1, List<E> list2) {
		// Two nulls or the same list count as equal; otherwise sizes must match and elements are
		// compared in order with equals.
		if (list1 == list2) {
			return true;
		}
		if (list1 == null || list2 == null || list1.size() != list2.size()) {
			return false;
		}

		for (int i = 0; i < list1.size(); ++i) {
			E elem1 = list1.get(i);
			E elem2 = list2.get(i);
			if (!elem1.equals(elem2)) {
				return false;
			}
		}
		return true;
	}
	
	public static final String getHutlonDate(Context context, int time) {
        String result = "";
        // A negative value marks a lock clock that has not been set and shows the unsynchronized
        // label.
        if (time < 0) {
        	result = context.getString(R.string.time_unsynchronized);
        } else {
        	// The value is seconds; the long multiplier stops the millisecond product from
        	// overflowing int.
        	long timeMillis = time * 1000L;
			Calendar now = Calendar.getInstance(Locale.getDefault());
	        // Moving "now" to 23:59:59.999 today makes diff count calendar days. A time at 10:00
	        // today gives about 14 hours, so 0 (today); 08:00 yesterday gives 1 day 16 hours, so 1
	        // (yesterday).
	        now.set(Calendar.HOUR_OF_DAY, 23);
	        now.set(Calendar.MINUTE, 59);
	        now.set(Calendar.SECOND, 59);
	        now.set(Calendar.MILLISECOND, 999);
	        
        	int diff = (int) ((now.getTimeInMillis() - timeMillis) / (24 * 60 * 60 * 1000));
        	switch (diff) {
			case 0: {
				dateFormat.applyPattern("HH:mm:ss");
				result = context.getString(R.string.v3_electric_today)
						+ " " + dateFormat.format(new Date(timeMillis));
				break;
			}
			case 1: {
				dateFormat.applyPattern("HH:mm:ss");
				result = context.getString(R.string.v3_electric_yesday)
						+ " " + dateFormat.format(new Date(timeMillis));
				break;
			}
			case 2:
			case 3:
			case 4:
			case 5:
			case 6: {
				dateFormat.applyPattern("HH:mm:ss");
				// Stepping back diff days lands on the timestamp's own date, so DAY_OF_WEEK names
				// that day. Diffs of 7 or more, and negative ones for later times, use the full
				// date.
				now.add(Calendar.DATE, -diff);
				int weekId = now.get(Calendar.DAY_OF_WEEK);
	        	result = getWeek(context, weekId)
	        			+ " " + dateFormat.format(new Date(timeMillis));
	            break;
			}
			default: {
	        	dateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
	    		result = dateFormat.format(new Date(timeMillis));
	            break;
			}
			}
        }
        return result;
	}
	public static String getWeek(Context context, int dayInWeek) {
		if (Weeks == null) {
			Weeks = new String[] {
					context.getString(R.string.htl_week_sun),
					context.getString(R.string.htl_week_mon),
					context.getString(R.string.htl_week_tues),
					context.getString(R.string.htl_week_wed),
					context.getString(R.string.htl_week_thur),
					context.getString(R.string.htl_week_fri),
					context.getString(R.string.htl_week_sat),
			};
		}
		// Calendar numbers Sunday as 1 through Saturday as 7, which fits the array order after
		// subtracting one.
		return Weeks[dayInWeek-1];
	}
	/**
	 * 获取开锁记录类别的图标
	 * @param category
	 * @return
	 */
	public static int getHistoryCatagory(String category) {
		// Any other value, null included, shows the card icon.
		if ("1".equals(category)) {
			return R.drawable.hutlon_opendoor_finger;
		} else if ("2".equals(category)) {
			return R.drawable.hutlon_opendoor_pwd;
		} else if ("3".equals(category)) {
			return R.drawable.hutlon_opendoor_card;
		}
		return R.drawable.hutlon_opendoor_card;
	}
	/**
	 * 获取开锁记录类别名称
	 * @param context
	 * @param createId	用户创建ID， 对应用户索引的索引
	 * @return
	 */
	public static String getLockDesc(Context context, short createId) {
		String name;
		// 获取类别
		short category = (short) (createId >> 12);
		// 获取对应的ID
		short id = (short) (createId & 0xfff);
		switch (category) {
		case TYPE_LOCK_FINGER:
			name = context.getString(R.string.opendoor_category_finger)
					+ String.format(" %02d", id);
			break;
		case TYPE_LOCK_PASSWORD:
			name = context.getString(R.string.opendoor_category_pwd)
					+ String.format(" %02d", id);
			break;
		case TYPE_LOCK_CARD:
			name = context.getString(R.string.opendoor_category_card)
					+ String.format(" %02d", id);
			break;
		default:
			name = context.getString(R.string.no_user_nickname);
			break;
		}
		return name;
	}
	/**
	 * 判断是否是合法的用户ID
	 * @param createId
	 * @return
	 */
	public static boolean isCreateIdValid(short createId) {
		boolean isValid = false;
		// Zero is rejected outright. Any nonzero value whose top 4 bits are 1, 2 or 3 passes, so
		// 0x1000 (fingerprint, slot 0) is valid.
		if (createId != 0) {
			int category = createId >> 12;
			isValid = (category == TYPE_LOCK_FINGER ||
					category == TYPE_LOCK_PASSWORD ||
					category == TYPE_LOCK_CARD);
		}
		return isValid;
	}
	/**
	 * 获取view的Measure值
	 * @param view
	 * @return
	 */
	public static int getViewMeasuredHeight(View view) {
		calcViewMeasure(view);
        return view.getMeasuredHeight();
    }
	/**
	 * 计算view的measure值
	 * @param view
	 */
    public static void calcViewMeasure(View view) {
        // The width is left unconstrained, and the height gets an AT_MOST bound. Integer.MAX_VALUE
        // >> 2 is used because MeasureSpec keeps the mode in the top two bits, so the size must
        // fit in 30 bits.
        int width = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        view.measure(width, expandSpec);
    }
    /**
     * 将dip或dp值转换为px值，保证尺寸大小不变
     * 
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: 3dp at
        // density 1.5 gives 4.5 + 0.5, so 5.
        return (int) (dipValue * scale + 0.5f);
    }
    
    public static String getNameByCreateId(Context context, HtlUserManageStat[] mUserStats,  short createId) {
		// Without user records, a well-formed ID still gets a generic label such as "fingerprint
		// 05". An empty list with a malformed ID finds no match below and returns null.
		if ((mUserStats == null || mUserStats.length == 0) && isCreateIdValid(createId)) {
			return getLockDesc(context, createId);
		}
		if (mUserStats == null) {
			return null;
		}
		HtlUserManageStat userInfo = null;
		// 首先查找是否存在创建者
		for (HtlUserManageStat info : mUserStats) {
			// Records with create_id 0 are skipped, so a lookup for 0 never matches.
			if (info.create_id != 0) {
				if (info.create_id == createId) {
					userInfo = info;
					break;
				}
			}
		}
		if (userInfo == null) {
			return null;
		}
		
		// A record whose pindex equals its own index is the top-level user. Otherwise the name
		// comes from the record whose index equals pindex, and the decoded label is used when that
		// record is missing or has no name.
		if (userInfo.pindex == userInfo.index) {
			// 这个用户就是创建者
			return TextUtils.isEmpty(userInfo.name) ?
					getLockDesc(context, createId) : userInfo.name;
		} else {
			boolean isFind = false;
			for (HtlUserManageStat info : mUserStats) {
				if (info.index == userInfo.pindex) {
					isFind = true;
					userInfo = info;
					break;
				}
			}
			if (isFind && !TextUtils.isEmpty(userInfo.name)) {
				return userInfo.name;
			} else {
				return getLockDesc(context, createId);
			}
		}
	}

}
