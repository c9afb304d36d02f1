// Stand-in for the Umeng social SDK (com.umeng.socialize): the social service of one item (its
// descriptor). Likes and comments live in memory (SocializeEntity); sharing hands the text and
// image on to Android's share chooser; comments open the stand-in CommentActivity. Own code,
// written from the app's calls.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.view.CommentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
	/** status code of a request that succeeded */
	public static final int SUCCESS = 200;

	private final SocializeEntity entity;
	private final SocializeConfig config = new SocializeConfig();
	private String shareContent;
	private UMImage shareImage;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeEntity getEntity() {
		return entity;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	/** Likes the item, or takes the like back; the listener gets the item's record. */
	public void likeChange(Context context,
			SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		entity.changeLike();
		listener.onComplete(SUCCESS, entity);
	}

	/**
	 * Offers the share text (and the image, when one is set) to other apps: through Android's
	 * chooser, or when direct is true straight to the system's pick. Targets removed in the config
	 * are left out of the chooser.
	 */
	public void openShare(Activity activity, boolean direct) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_TEXT, shareContent);
		send.setType("text/plain");
		if (shareImage != null) {
			File file = saveImage(activity);
			if (file != null) {
				send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				send.setType("image/png");
			}
		}
		if (direct) {
			activity.startActivity(send);
			return;
		}
		Intent chooser = Intent.createChooser(send, "分享到");
		List<ComponentName> excluded = removedComponents(activity);
		if (!excluded.isEmpty()) {
			chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS,
					excluded.toArray(new Parcelable[excluded.size()]));
		}
		activity.startActivity(chooser);
	}

	/** Opens the comment screen of this item; withShare adds a button that shares it. */
	public void openComment(Context context, boolean withShare) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra(CommentActivity.EXTRA_DESCRIPTOR, entity.getDescriptor());
		intent.putExtra(CommentActivity.EXTRA_WITH_SHARE, withShare);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	private File saveImage(Context context) {
		File file = new File(context.getExternalCacheDir(), "umeng_share_"
				+ Math.abs(entity.getDescriptor().hashCode()) + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			shareImage.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (IOException e) {
			return null;
		}
	}

	/** The apps behind the removed targets: mail apps for EMAIL, message apps for SMS. */
	private List<ComponentName> removedComponents(Context context) {
		List<ComponentName> list = new ArrayList<ComponentName>();
		PackageManager pm = context.getPackageManager();
		for (SHARE_MEDIA media : config.getRemovedPlatforms()) {
			Uri uri = Uri.parse(media == SHARE_MEDIA.EMAIL ? "mailto:" : "smsto:");
			for (ResolveInfo info : pm.queryIntentActivities(new Intent(
					Intent.ACTION_SENDTO, uri), 0)) {
				list.add(new ComponentName(info.activityInfo.packageName,
						info.activityInfo.name));
			}
		}
		return list;
	}
}
