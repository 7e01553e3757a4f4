/*
 * Renders views into ARGB_8888 bitmaps by drawing them onto a Canvas, and offers helpers to
 * overlay, crop and save bitmaps as JPEG. The methods share no state. A bitmap returned by a
 * capture method can be passed straight to overlayBitmap, cropBitmap or saveBitmap.
 */
package cn.galleno.football.ui.widget.tacticalboardview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 控件截图及图片合成、裁剪、保存工具.
 */
public class BitmapUtils {

	/**
	 * The view must already be laid out, because Bitmap.createBitmap rejects a zero width or
	 * height.
	 */
	public static Bitmap captureView(View view) {
		Bitmap cacheBmp = null;
		cacheBmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cacheBmp);
		view.draw(canvas);
		return cacheBmp;
	}

	public static Bitmap captureScrollView(ScrollView scrollView) {
		Bitmap bitmap = null;

		// The height is the sum of the children's heights, so the bitmap covers the whole
		// scrollable content rather than only the visible viewport.
		int h = 0;
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			h += scrollView.getChildAt(i).getHeight();
		}
		bitmap = Bitmap.createBitmap(scrollView.getWidth(), h,
				Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(bitmap);
		scrollView.draw(canvas);
		return bitmap;
	}

	public static Bitmap captureListView(ListView listView) {
		Bitmap bitmap = null;

		// A ListView only has children for the rows currently attached, so this height covers
		// those rows and not the full adapter contents.
		int h = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
			h += listView.getChildAt(i).getHeight();
		}
		bitmap = Bitmap.createBitmap(listView.getWidth(), h,
				Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(bitmap);
		listView.draw(canvas);
		return bitmap;
	}

	/**
	 * Returns true only when compression, flush and close all finish without throwing. A null
	 * bitmap returns false without touching the file.
	 */
	public static boolean saveBitmap(Bitmap bitmap, File path) {
		boolean result = false;
		if (null != bitmap) {
			try {
				FileOutputStream out = new FileOutputStream(path);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				} finally {
					out.close();
				}
				result = true;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 将 overlay 叠加到 bgBmp 左上角；overlay 为空或比背景大时原样返回背景
	 */
	public static Bitmap overlayBitmap(Bitmap bgBmp, Bitmap overlay) {
		if (null == bgBmp) {
			return null;
		}
		if (null == overlay) {
			return bgBmp;
		}

		int bWidth = bgBmp.getWidth();
		int bHeight = bgBmp.getHeight();
		int oWidth = overlay.getWidth();
		int oHeight = overlay.getHeight();
		if (bWidth == 0 || bHeight == 0) {
			return null;
		}
		// For example, a 100x100 background with a 120x50 overlay fails the width check, so the
		// background itself is returned and no new bitmap is made.
		if (bWidth < oWidth || bHeight < oHeight) {
			return bgBmp;
		}

		Bitmap combine = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
		try {
			Canvas canvas = new Canvas(combine);
			canvas.drawBitmap(bgBmp, 0, 0, null);
			canvas.drawBitmap(overlay, 0, 0, null);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		} catch (Exception e) {
			e.getStackTrace();
			combine = null;
		}

		return combine;
	}

	/**
	 * 裁剪图片，对截屏bitmap进行处理
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width,
			int height) {
		Bitmap returnBmp = null;
		if (null != bitmap) {
			// This call is not guarded, so a region that falls outside the source bitmap throws to
			// the caller instead of returning null.
			returnBmp = Bitmap.createBitmap(bitmap, x, y, width, height);
		}
		return returnBmp;
	}
}
