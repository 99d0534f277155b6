package com.miroro.findingmetv.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImgTools {

	/** Decodes a picture resource as RGB_565 to keep large backgrounds small in memory. */
	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// RGB_565 takes 2 bytes per pixel instead of 4 but has no alpha, so transparent areas
		// decode opaque.
		return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
	}
}
