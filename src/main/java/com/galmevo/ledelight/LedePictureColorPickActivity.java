/*
 * Shows a PictureScanView. Once the user has chosen a gallery picture, its file path is loaded
 * into the view, and a colour picked from it is written to the lamp found for handle and sent with
 * LEDECtrState. A non-zero result from that call is shown as an error.
 */
package com.galmevo.ledelight;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.view.PictureScanView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * LED lamp tab that sets the lamp to a colour picked from a picture the user chooses.
 */
public class LedePictureColorPickActivity extends BaseActivity {
	private static final int REQUEST_PICK_PICTURE = 1;

	private int handle;
	private PictureScanView pictureView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// getExtras is used without a null check, so the launching intent must carry extras.
		handle = bundle.getInt("handle", 0);
		pictureView = new PictureScanView(this);
		pictureView.setDescText(getString(R.string.lede_picture_choose_tip));
		setTabImmerseStyle(true);
		setContentView(pictureView);
		setTitleVisibility(bundle.getBoolean("ShowTitle", true));
		pictureView.setOnColorPickedListener(new PictureScanView.ColorPickedListener() {
			@Override
			public void onColorPickedListener(int color, boolean isLast) {
				LedeLampInfo lampInfo = LedeLampInfo.findLampInfoByHandle(handle);
				// Only the callback with isLast set sends a colour, and earlier callbacks are
				// ignored. The lamp's current l value is kept.
				if (lampInfo != null && isLast) {
					lampInfo.setValues(color, lampInfo.l, 0, LedeLampInfo.LAMP_ACTION_RGB);
					int ret = lampInfo.LEDECtrState(handle);
					if (ret != 0) {
						CLib.showRSErro(getBaseContext(), ret);
					}
				}
			}
		});
	}

	/** Lets the user choose the picture to pick colours from. */
	public void showPickPictureDialog() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, REQUEST_PICK_PICTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		// The picked content URI is resolved to a file path through the DATA column. A null or
		// empty cursor leaves the view unchanged.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				pictureView.setImagePath(cursor.getString(0));
				// Clearing the text removes the choose-a-picture hint once a picture is shown.
				pictureView.setDescText("");
			}
			cursor.close();
		}
	}
}
