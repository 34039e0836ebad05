/*
 * Lets the user crop the picture at the path passed in the intent into a lock user's icon, then
 * saves it and informs the device. The save button clips the ImageCut view, writes a PNG named
 * from sn and index into the app's icon directory, and sets the user's picture id through CLib.
 * The result is RESULT_OK with the saved path, 65535 on failure, or RESULT_CANCELED on back.
 * getExtra must run before the path check because it fills sn, index, path and handle.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlUserManagePicParam;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.view.ImageCut;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.io.File;

/**
 * 头像裁剪页面
 */
public class PhotoIconCutActivity extends BaseActivity  {
  
	
	/** 图像裁剪 View **/
	private ImageCut  imageCut;
	/** 图片路径 **/
	private String path;
	
	
	//保存图片的参数
	private long sn;
	private short index;
	private int   handle;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.page_photo_icon_choose);
		this.setTitle(getResources().getString(R.string.icon_choose));
		
		imageCut = (ImageCut) this.findViewById(R.id.img_cut);
		
		getExtra();
		
		// A missing path or file shows a toast and returns before the save button is added, so
		// nothing can be saved.
		if (TextUtils.isEmpty(path) || !new File(path).exists()){
			Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		// Asks the helper for a bitmap bounded by 600 by 600 before handing it to the crop view.
		Bitmap bmp = HtlHelper.convertToBitmap(path, 600, 600);
		if (bmp == null) {
		  Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
		  return ;
		}
		imageCut.setImageBitmap(bmp);
		
		
		
		addTitleButton(getResources().getString(R.string.common_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap = imageCut.onClip();
				String dirPath = HtlHelper.getIconPath(getPackageName());
				if (TextUtils.isEmpty(dirPath)){
					PhotoIconCutActivity.this.setResult(65535);
					PhotoIconCutActivity.this.finish();
					return;
				}
				File dirPathFile = new File(dirPath);
				if (!dirPathFile.exists()) dirPathFile.mkdirs();
				// For example, sn 1234 and index 2 give "1234_2.png".
				String fileName =  String.valueOf(sn) + "_" + index  + ".png";
				
				File filePath = new File(dirPathFile, fileName);
				
				//保存图片到 sdcard
				HtlHelper.savePhotoToSDCard(bitmap, filePath.getAbsolutePath());
				//设置用户图片编号
				HtlUserManagePicParam picParam = new HtlUserManagePicParam();
				picParam.index = index;
				// For example, index 2 gives pic_id 52; the sum is cast to byte.
				picParam.pic_id = (byte) ( index + 50);
				// A nonzero return from the library call is treated as failure.
				if(CLib.ClHtlUserManageSetPic(handle, picParam) != 0){
                PhotoIconCutActivity.this.setResult(65535);
					AlertToast.showAlert(PhotoIconCutActivity.this, getResources().getString(R.string.icon_change_fail));
					PhotoIconCutActivity.this.finish();
					return;
				}
				
				Intent intent = new Intent();
		        intent.putExtra("path", filePath.getAbsolutePath());
		        PhotoIconCutActivity.this.setResult(RESULT_OK , intent);
				
				PhotoIconCutActivity.this.finish();
			}
		});
	}
	@Override
	protected void onBackBtnClick() {
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
	private void getExtra(){
		Intent intent = getIntent();
		Bundle  bundle = intent.getExtras();
		if (bundle != null){
			sn = bundle.getLong("sn");
			index = bundle.getShort("index");
			path = bundle.getString("path");
			handle = bundle.getInt("handle");
		}else{
			// onCreate keeps running after finish(); path stays null, so the path check then shows
			// the toast and returns.
			finish();
		}
	}
	
	@Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
     	boolean ret = false;
         // The hardware back key goes through onBackBtnClick so both ways give RESULT_CANCELED;
         // checking the repeat count handles a held key once.
         if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
         	onBackBtnClick();
         	ret = true;
         } else {
         	ret = super.onKeyDown(keyCode, event);
         }
         return ret;
     }
}
