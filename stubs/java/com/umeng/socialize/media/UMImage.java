// Stand-in for the Umeng social SDK (com.umeng.socialize): an image to share. Own code, written from the
// app's calls.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	private final Context context;
	private final Bitmap bitmap;

	public UMImage(Context context, Bitmap bitmap) {
		this.context = context;
		this.bitmap = bitmap;
	}

	public Context getContext() {
		return context;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
