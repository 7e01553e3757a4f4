/*
 * Wraps ShareSDK so the app can authorize with, and share to, Sina Weibo, WeChat friends, WeChat
 * Moments, QZone and QQ through one lazily created instance. init should run first: it initializes
 * the SDK and stores the Application used for toasts. Each public authorize or share call stores
 * the caller's callback in a single slot, builds ShareParams, registers this object as the
 * platform listener and starts the action. The SDK's onComplete, onCancel or onError then routes
 * by action type to the stored callback, which is cleared after it fires. Static helpers decode
 * and scale bitmaps to fit a 720x1280 box.
 */
package com.galleno.android.lib.sharesdk;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ShareManager implements PlatformActionListener {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static ShareManager manager = null;
	/**
	 * Application stored by init; this class uses it only to show toasts.
	 */
	private Application context;

	/**
	 * Pending authorization callback. There is one slot, so a new authorize call replaces a
	 * callback that is still waiting.
	 */
	private AuthCallback authCallback = null;

	public interface AuthCallback {
		void onAuthComplete(Platform platform,
				HashMap<String, Object> hashMap);

		void onAuthCancel();
	}

	/**
	 * Pending share callback. Each share call overwrites it, and a notify method clears it right
	 * after calling it, so a callback fires at most once.
	 */
	private ShareCallback shareCallback = null;

	public interface ShareCallback {
		void onShareComplete();

		void onShareCancel();
	}

	private ShareManager() {
	}

	public void init(Application context) {
		this.context = context;
		ShareSDK.initSDK(context);
	}

	/**
	 * The method is synchronized as well as double-checked, so the constructor runs only once.
	 */
	public static synchronized ShareManager getInstance() {
		if (null == manager) {
			synchronized (ShareManager.class) {
				if (null == manager) {
					manager = new ShareManager();
				}
			}
		}
		return manager;
	}

	public void authorize(Platform platform, AuthCallback callback) {
		setAuthCallback(callback);

		// A null platform reports a cancel at once, without calling into the SDK.
		if (platform == null) {
			notifyAuthCancel();
			return;
		}

		// Removing a stored account forces a fresh login instead of reusing an earlier
		// authorization.
		if (platform.isValid()) {
			platform.removeAccount();
		}
		//关闭SSO授权
		platform.SSOSetting(false);
		// The user-info request runs as ACTION_USER_INFOR, so its result comes back through
		// onComplete with the user data map and reaches notifyAuthComplete.
		platform.setPlatformActionListener(this);
		//获取用户资料
		platform.showUser(null);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Action types other than user info and share are ignored here.
		if (action == Platform.ACTION_USER_INFOR) {
			notifyAuthCancel();
		} else if (action == Platform.ACTION_SHARE) {
			notifyShareCancel();
		}
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashmap) {
		if (action == Platform.ACTION_USER_INFOR) {
			notifyAuthComplete(platform, hashmap);
		} else if (action == Platform.ACTION_SHARE) {
			notifyShareComplete();
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		// Callers receive errors as cancels, because neither callback interface has an error
		// method.
		if (action == Platform.ACTION_SHARE) {
			notifyShareCancel();
		} else if (action == Platform.ACTION_USER_INFOR) {
			notifyAuthCancel();
		}
		throwable.printStackTrace();
	}

	private void setAuthCallback(AuthCallback callback) {
		this.authCallback = callback;
	}

	public void notifyAuthComplete(Platform platform,
			HashMap<String, Object> hashMap) {
		// The callback is cleared after it is called, so a second SDK event for the same request
		// is dropped.
		if (authCallback != null) {
			authCallback.onAuthComplete(platform, hashMap);
			authCallback = null;
		}
	}

	public void notifyAuthCancel() {
		if (authCallback != null) {
			authCallback.onAuthCancel();
			authCallback = null;
		}
	}

	private void setShareCallback(ShareCallback callback) {
		this.shareCallback = callback;
	}

	public void notifyShareComplete() {
		if (shareCallback != null) {
			shareCallback.onShareComplete();
			shareCallback = null;
		}
	}

	public void notifyShareCancel() {
		if (shareCallback != null) {
			shareCallback.onShareCancel();
			shareCallback = null;
		}
	}

	/**
	 * 新浪微博分享图片
	 * 
	 * @param text
	 *            : 分享的文本内容，达到2000字时会被截断
	 * @param bitmap
	 *            : 本地图片
	 * @param callback
	 *            : 分享回调
	 */
	public void shareBitmapToWeibo(String text, Bitmap bitmap,
			ShareCallback callback) {
		// The bitmap is written as a JPEG at quality 100 to a new temp file and shared by path
		// through shareTextToWeibo, which sets the same callback again. An exception cancels the
		// share and shows a toast.
		setShareCallback(callback);

		if (null == bitmap) {
			notifyShareCancel();
			if (context != null) {
				Toast.makeText(context, "分享的图片不存在", Toast.LENGTH_LONG).show();
			}
			return;
		}

		try {

			String fileName = "share_" + System.currentTimeMillis();
			File file = File.createTempFile(fileName, ".jpg");
			if (!file.exists()) {
				file.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				fos.close();
			}

			shareTextToWeibo(text, null, file.getPath(), callback);

		} catch (Exception e) {
			e.printStackTrace();

			notifyShareCancel();
			if (context != null) {
				Toast.makeText(context, "分享本地图片失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 新浪微博分享文本
	 * 
	 * @param text
	 *            : 分享的文本内容，达到2000字时会被截断
	 * @param imageUrl
	 *            : 网络图片路径
	 * @param imagePath
	 *            : 本地图片路径
	 * @param callback
	 *            : 分享回调
	 */
	public void shareTextToWeibo(String text, String imageUrl,
			String imagePath, ShareCallback callback) {
		setShareCallback(callback);

		if (TextUtils.isEmpty(text)) {
			notifyShareCancel();
			Toast.makeText(context, "分享文本不能为空", Toast.LENGTH_LONG).show();
			return;
		}

		// 处理分享文本达到2000个字的情况
		String tempText = text;
		// Example: a 2500-character text becomes its first 1995 characters plus "...", 1998 in
		// all. A 1999-character text is kept whole.
		if (text.length() >= 2000) {
			tempText = text.substring(0, 1995) + "...";
		}

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(tempText);
		// A local path is used only when no URL is given; otherwise imageUrl is set as passed.
		if (TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(imagePath)) {
			sp.setImagePath(imagePath);
		} else {
			sp.setImageUrl(imageUrl);
		}

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(this);
		weibo.share(sp);
	}

	/**
	 * 新浪微博分享
	 * 
	 * @param params
	 *            : 分享参数
	 * @param callback
	 */
	public void shareParamsToWeibo(Platform.ShareParams params, ShareCallback callback) {
		// The caller builds the params here; null params cancel at once.
		setShareCallback(callback);

		if (params == null) {
			notifyShareCancel();
			return;
		}

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(this);
		weibo.share(params);
	}

	/**
	 * 微信好友分享
	 * 
	 * @param title
	 * @param text
	 * @param imageUrl
	 * @param url
	 * @param bitmap
	 * @param callback
	 */
	public void shareToWechat(String title, String text, String imageUrl,
			String url, Bitmap bitmap, ShareCallback callback) {
		setShareCallback(callback);

		if (TextUtils.isEmpty(title)) {
			notifyShareCancel();
			Toast.makeText(context, "分享标题不能为空", Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(text)) {
			notifyShareCancel();
			Toast.makeText(context, "分享文本不能为空", Toast.LENGTH_LONG).show();
			return;
		}

		String tempText = null;

		Platform.ShareParams sp = new Platform.ShareParams();
		// Without a url the share goes out as an image; with one, as a web page.
		if (TextUtils.isEmpty(url)) {
			sp.setShareType(Platform.SHARE_IMAGE);
		} else {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}

		// 处理分享标题达到100个字的情况
		String tempTitle = title;
		// Example: a 120-character title becomes 95 characters plus "...", 98 in all.
		if (title.length() >= 100) {
			tempTitle = title.substring(0, 95) + "...";
		}
		sp.setTitle(tempTitle);

		// The bitmap is used only when imageUrl is empty. It is first scaled to fit 720x1280 and
		// then passed as image data rather than as a file.
		if (TextUtils.isEmpty(imageUrl) && null != bitmap) {

			Bitmap imageData = scaleBitmap(bitmap, 720, 1280);
			sp.setImageData(imageData);

		} else {
			sp.setImageUrl(imageUrl);
		}
		sp.setUrl(url);

		// 处理分享文本大于300个字情况
		tempText = text;
		// The test is strict: a 300-character text is kept, while one of 301 characters becomes
		// 295 plus "...".
		if (text.length() > 300) {
			tempText = text.substring(0, 295) + "...";
		}
		sp.setText(tempText);

		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(this);
		wechat.share(sp);
	}

	public void shareParamsToWechat(Platform.ShareParams params, ShareCallback callback) {
		setShareCallback(callback);

		if (params == null) {
			notifyShareCancel();
			return;
		}

		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		wechat.setPlatformActionListener(this);
		wechat.share(params);
	}

	/**
	 * 微信朋友圈分享
	 * 
	 * @param title
	 * @param text
	 * @param imageUrl
	 * @param url
	 * @param bitmap
	 * @param callback
	 */
	public void shareToWechatMoments(String title, String text,
			String imageUrl, String url, Bitmap bitmap, ShareCallback callback) {
		// Builds the same params as shareToWechat; only the target platform differs.
		setShareCallback(callback);

		if (TextUtils.isEmpty(title)) {
			notifyShareCancel();
			Toast.makeText(context, "分享标题不能为空", Toast.LENGTH_LONG).show();
			return;
		}

		if (TextUtils.isEmpty(text)) {
			notifyShareCancel();
			Toast.makeText(context, "分享文本不能为空", Toast.LENGTH_LONG).show();
			return;
		}

		String tempText = null;

		Platform.ShareParams sp = new Platform.ShareParams();
		if (TextUtils.isEmpty(url)) {
			sp.setShareType(Platform.SHARE_IMAGE);
		} else {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}

		// 处理分享标题达到100个字的情况
		String tempTitle = title;
		if (title.length() >= 100) {
			tempTitle = title.substring(0, 95) + "...";
		}
		sp.setTitle(tempTitle);

		if (TextUtils.isEmpty(imageUrl) && null != bitmap) {

			Bitmap imageData = scaleBitmap(bitmap, 720, 1280);
			sp.setImageData(imageData);

		} else {
			sp.setImageUrl(imageUrl);
		}
		sp.setUrl(url);

		// 处理分享文本大于300个字情况
		tempText = text;
		if (text.length() > 300) {
			tempText = text.substring(0, 295) + "...";
		}
		sp.setText(tempText);

		Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
		moments.setPlatformActionListener(this);
		moments.share(sp);
	}

	public void shareParamsToWechatMoments(Platform.ShareParams params,
			ShareCallback callback) {
		setShareCallback(callback);

		if (params == null) {
			notifyShareCancel();
			return;
		}

		Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
		moments.setPlatformActionListener(this);
		moments.share(params);
	}

	/**
	 * QQ空间分享
	 * 
	 * @param title
	 * @param text
	 * @param imageUrl
	 * @param titleUrl
	 * @param siteName
	 * @param site
	 * @param bitmap
	 * @param callback
	 */
	public void shareToQZone(String title, String text, String imageUrl,
			String titleUrl, String siteName, String site, Bitmap bitmap,
			ShareCallback callback) {
		setShareCallback(callback);

		// Unlike the WeChat methods, a null title or text becomes empty and the share still goes
		// ahead.
		if (title == null) {
			title = "";
		}
		if (text == null) {
			text = "";
		}
		Platform.ShareParams sp = new Platform.ShareParams();
		// 处理分享标题达到200个字的情况
		String tempTitle = title;
		// Example: a 250-character title becomes 195 characters plus "...", 198 in all.
		if (title.length() >= 200) {
			tempTitle = title.substring(0, 195) + "..."; 
		}
		sp.setTitle(tempTitle);
		sp.setTitleUrl(titleUrl);

		// 处理分享内容达到600个字的情况
		String tempText = text;
		// Example: a 600-character text becomes 595 characters plus "...", 598 in all.
		if (text.length() >= 600) {
			tempText = text.substring(0, 595) + "...";
		}
		sp.setText(tempText);

		if (TextUtils.isEmpty(imageUrl) && null != bitmap) {
			Bitmap imageData = scaleBitmap(bitmap, 720, 1280);
			sp.setImageData(imageData);

		} else {
			sp.setImageUrl(imageUrl);
		}

		sp.setSite(siteName);
		sp.setSiteUrl(site);

		Platform qZone = ShareSDK.getPlatform(QZone.NAME);

		qZone.setPlatformActionListener(this);
		qZone.share(sp);
	}

	public void shareParamsToQZone(Platform.ShareParams params, ShareCallback callback) {
		setShareCallback(callback);

		if (params == null) {
			notifyShareCancel();
			return;
		}

		Platform qZone = ShareSDK.getPlatform(QZone.NAME);
		qZone.setPlatformActionListener(this);
		qZone.share(params);
	}

	/**
	 * QQ分享图文
	 * 
	 * @param title
	 * @param text
	 * @param imageUrl
	 * @param titleUrl
	 * @param bitmap
	 * @param callback
	 */
	public void shareToQQ(String title, String text, String imageUrl,
			String titleUrl, Bitmap bitmap, ShareCallback callback) {
		setShareCallback(callback);
		Platform.ShareParams sp = new Platform.ShareParams();

		// A null title or text leaves that param unset. A title of 30 or more characters is cut to
		// 25 plus "..." (28), and a text of 40 or more is cut to 35 plus "..." (38).
		if (title != null) {
			String tempTitle = title;
			if (title.length() >= 30) {
				tempTitle = title.substring(0, 25) + "...";
			}
			sp.setTitle(tempTitle);
		}
		sp.setTitleUrl(titleUrl);

		if (text != null) {
			// 处理分享内容较长截断内容
			String tempText = text;
			if (text.length() >= 40) {
				tempText = text.substring(0, 35) + "...";
			}
			sp.setText(tempText);
		}

		// Unlike the QZone path, the bitmap reaches QQ as a temp JPEG file path at full size
		// rather than as scaled data. If writing the file fails, the share is cancelled without a
		// toast.
		if (TextUtils.isEmpty(imageUrl) && null != bitmap) {
			try {
				String fileName = "share_" + System.currentTimeMillis();
				File file = File.createTempFile(fileName, ".jpg");
				if (!file.exists()) {
					file.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}

				sp.setImagePath(file.getPath());

			} catch (Exception e) {
				e.printStackTrace();

				notifyShareCancel();
				return;
			}

		} else {
			sp.setImageUrl(imageUrl);
		}

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(this);
		qq.share(sp);
	}

	/**
	 * QQ分享图片
	 * 
	 * @param imagePath
	 * @param imageUrl
	 * @param bitmap
	 */
	public void shareImageToQQ(String imageUrl, String imagePath,
			Bitmap bitmap, ShareCallback callback) {
		setShareCallback(callback);
		Platform.ShareParams sp = new Platform.ShareParams();

		// A bitmap takes precedence over both imageUrl and imagePath. Without a bitmap, a
		// non-empty URL is chosen over the path.
		if (null != bitmap) {
			try {
				// 有bitmap时，用bitmap.compress的方式生成临时图片交给分享SDK分享
				String fileName = "share_" + System.currentTimeMillis();
				File file = File.createTempFile(fileName, ".jpg");
				if (!file.exists()) {
					file.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}

				sp.setImagePath(file.getPath());

			} catch (Exception e) {
				e.printStackTrace();

				notifyShareCancel();
				if (context != null) {
					Toast.makeText(context, "分享本地图片失败", Toast.LENGTH_LONG).show();
				}
				return;
			}

		} else {
			// 否则直接传递图片的url 或者path
			if (TextUtils.isEmpty(imageUrl)) {
				sp.setImagePath(imagePath);
			} else {
				sp.setImageUrl(imageUrl);
			}
		}

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(this);
		qq.share(sp);
	}

	public void shareParamsToQQ(Platform.ShareParams params, ShareCallback callback) {
		setShareCallback(callback);

		if (params == null) {
			notifyShareCancel();
			return;
		}

		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		qq.setPlatformActionListener(this);
		qq.share(params);
	}

	/**
	 * 删除QQ、微信、新浪微博、QQ空间的授权
	 */
	public void removeAllAccounts() {
		Platform platform;
		{
			platform = ShareSDK.getPlatform(QQ.NAME);
			platform.removeAccount();
		}
		{
			platform = ShareSDK.getPlatform(Wechat.NAME);
			platform.removeAccount();
		}
		{
			platform = ShareSDK.getPlatform(SinaWeibo.NAME);
			platform.removeAccount();
		}
		{
			platform = ShareSDK.getPlatform(QZone.NAME);
			platform.removeAccount();
		}
	}

	/**
	 * 删除指定平台的授权
	 * 
	 * @param platformName
	 *            :如SinaWeibo.NAME
	 */
	public void removeAccount(String platformName) {
		Platform platform = ShareSDK.getPlatform(platformName);
		platform.removeAccount();
	}

	/**
	 * 加载本地图片
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String path) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight; no pixels are allocated.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inJustDecodeBounds = false;
		final int width = options.outWidth;
		final int height = options.outHeight;

		final float screenWidth = 720;
		final float screenHeight = 1280;

		int sampleSize = 1;

		// 按较长边超出720x1280的倍数计算采样率
		if (width >= height && width > screenWidth) {
			sampleSize = (int) (options.outWidth / screenWidth);
		} else if (width < height && height > screenHeight) {
			sampleSize = (int) (options.outHeight / screenHeight);
		}

		options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
		// ARGB_4444 uses two bytes per pixel, half of ARGB_8888, at the cost of colour depth.
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		options.inPurgeable = true;
		options.inInputShareable = true;

		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按比例缩放bitmap
	 * 
	 * @param maxWidth
	 *            缩放后bitmap的最大宽
	 * @param maxHeight
	 *            缩放后bitmap的最大高
	 * @param bitmap
	 */
	public static Bitmap scaleBitmap(final Bitmap bitmap, final int maxWidth, final int maxHeight) {
		// Draws the whole source, with filtering, into a new ARGB_4444 bitmap sized by
		// getTargetRect. Small images are enlarged to fit as well, for example 360x640 becomes
		// 720x1280.
		Rect fromRect = getSourceRect(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);
		Rect desRect = getTargetRect(bitmap.getWidth(), bitmap.getHeight(), maxWidth, maxHeight);

		final Bitmap scaledBitmap = Bitmap.createBitmap(desRect.width(), desRect.height(),
				Bitmap.Config.ARGB_4444);
		final Canvas canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(bitmap, fromRect, desRect, new Paint(Paint.FILTER_BITMAP_FLAG));

		return scaledBitmap;
	}

	/**
	 * 获取图片的缩放比例
	 * 
	 * @param bitmapWidth
	 * @param bitmapHeight
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static int calculateScale(final int bitmapWidth, final int bitmapHeight,
			final int maxWidth, final int maxHeight) {
		// Example: 1440x1280 against 720x1280 has a ratio of 1.125, above 0.5625, so the width
		// bounds the image and the scale is 1440/720 = 2. Integer division gives 0 for an image
		// smaller than the box.
		boolean keepRatio = (float) bitmapWidth / bitmapHeight > (float) maxWidth / maxHeight;
		int scale = keepRatio ? bitmapWidth / maxWidth : bitmapHeight / maxHeight;
		return scale;
	}

	/**
	 * 获取源矩形
	 * 
	 * @param bitmapWidth
	 * @param bitmapHeight
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static Rect getSourceRect(final int bitmapWidth, final int bitmapHeight,
			final int maxWidth, final int maxHeight) {
		// The whole bitmap is always the source; the max arguments do not affect the result.
		return new Rect(0, 0, bitmapWidth, bitmapHeight);
	}

	/**
	 * 获取目标矩形
	 * 
	 * @param bitmapWidth
	 * @param bitmapHeight
	 * @param maxWidth
	 * @param maxHeight
	 * @return
	 */
	public static Rect getTargetRect(final int bitmapWidth, final int bitmapHeight,
			final int maxWidth, final int maxHeight) {
		float whRatio = (float) bitmapWidth / bitmapHeight;
		float maxWhRatio = (float) maxWidth / maxHeight;
		// An image wider than the box's ratio has its width fixed to maxWidth; otherwise its
		// height is fixed to maxHeight. Examples: 1000x500 becomes 720x360, and 500x1000 becomes
		// 640x1280.
		boolean keepRatio = whRatio > maxWhRatio;
		Rect targetRect = keepRatio ? new Rect(0, 0, maxWidth, (int) (maxWidth / whRatio))
				: new Rect(0, 0, (int) (maxHeight * whRatio), maxHeight);
		return targetRect;
	}

}
