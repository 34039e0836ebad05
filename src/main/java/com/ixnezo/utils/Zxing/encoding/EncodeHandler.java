package com.ixnezo.utils.Zxing.encoding;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;

/**
 * Draws a share code as a QR image (zxing), with a picture in its middle.
 */
public class EncodeHandler {
	private static final int QR_SIZE = 400;

	/**
	 * @param content the text to encode
	 * @param logo drawn at the centre, a fifth of the width; null draws none
	 * @param keepMargin true keeps zxing's quiet zone round the code
	 * @return the QR image, or null when the text cannot be encoded
	 */
	public static Bitmap encode(String content, Bitmap logo, boolean keepMargin) {
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// high correction so the code still reads under the picture
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		if (!keepMargin) {
			hints.put(EncodeHintType.MARGIN, 0);
		}
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			return null;
		}
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (logo != null) {
			int side = w / 5;
			Rect dst = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
			new Canvas(bitmap).drawBitmap(logo, null, dst, null);
		}
		return bitmap;
	}
}
