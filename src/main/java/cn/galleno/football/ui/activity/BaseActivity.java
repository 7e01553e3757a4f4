/*
 * Base for the app's screens: each created activity is kept in the shared App.activities list,
 * newest last, and removed again on destroy, so the static helpers can treat that list as a stack.
 * onCreate registers the activity and then finishes any older instance of the same class, so one
 * live instance per class is kept. Resume, pause and touch hooks forward to the analytics and
 * Bugtags libraries, and touch dispatch exceptions are routed to the session info handler. The
 * finish helpers walk the list from the end, so each removal only shifts entries already visited.
 */
package cn.galleno.football.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import cn.galleno.football.App;
import cn.galleno.football.media.BitmapBlur;
import cn.galleno.football.model.AppSession;

import com.bugtags.library.Bugtags;
import com.galleno.android.lib.analytics.AnalyticsTracker;

import java.util.List;

import lib.android.util.ViewUtil;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActivity(this);
		// Runs after addActivity, so the new instance is already in the list; the identity check
		// in finishSameClassActivities keeps it alive while older copies finish.
		finishSameClassActivities(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Removing the support library's saved fragment state means FragmentActivity has nothing
		// to restore fragments from when the activity is recreated.
		if(outState != null)
			outState.remove("android:support:fragments");
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.onResume(this);
		Bugtags.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.onPause(this);
		Bugtags.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes this activity out of the shared list; the finish call made there is on an activity
		// already being destroyed.
		finishActivity(this);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Bugtags.onDispatchTouchEvent(this, ev);
		// If dispatch throws, the event is reported to the info handler and returned as not
		// handled (false).
		boolean result = false;
		try {
			result = super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
		return result;
	}
	
	public void hideKeyboard(View v) {
		ViewUtil.hideKeyboard(v);
	}
	
	@SuppressWarnings("unused")
	public void back(View v) {
		finish();
	}
	
	/**
	 * Activity的管理方法
	 */
	public static void addActivity(Activity activity) {
		// The contains check keeps duplicates out, so an activity added twice keeps its original
		// position in the stack.
		if(!App.activities.contains(activity)) {
			App.activities.add(activity);
		}
	}
	
	public static void finishAllActivities() {
		// Walking backwards lets remove(i) run inside the loop without skipping entries; null
		// entries are skipped and stay in the list.
		for(int i=App.activities.size()-1; i>=0; i--) {
			Activity item = App.activities.get(i);
			if(item != null) {
				item.finish();
				App.activities.remove(i);
			}
		}
	}
	
	public static void finishAllExceptRoot() {
		// The loop stops at index 1, so the oldest entry at index 0 is kept as the root.
		for(int i=App.activities.size()-1; i>0; i--) {
			Activity item = App.activities.get(i);
			if(item != null) {
				item.finish();
				App.activities.remove(i);
			}
		}
	}
	
	public static void finishOtherActivities(Activity activity) {
		// Index 0 is never touched here either, and the given activity is kept too. Example: list
		// [Main, A, B] with activity A finishes only B, leaving [Main, A].
		for(int i=App.activities.size()-1; i>0; i--) {
			Activity item = App.activities.get(i);
			if(item != null && item != activity) {
				item.finish();
				App.activities.remove(i);
			}
		}
	}
	
	public static void finishActivity(Activity activity) {
		// Removes every entry identical to activity, not just the first, although addActivity lets
		// at most one in.
		for(int i=App.activities.size()-1; i>=0; i--) {
			Activity item = App.activities.get(i);
			if(item != null && item == activity) {
				item.finish();
				App.activities.remove(i);
			}
		}
	}
	
	public static void finishSameClassActivities(Activity activity) {
		for(int i=App.activities.size()-1; i>=0; i--) {
			Activity item = App.activities.get(i);
			// Entries already finishing are left in the list; their own onDestroy removes them
			// later.
			if(item != null && item.getClass() == activity.getClass() && item != activity && !item.isFinishing()) {
				item.finish();
				App.activities.remove(i);
			}
		}
	}
	
	public static void finishAllExcept(Class<?> clazz) {
		for(int i=App.activities.size()-1; i>=0; i--) {
			Activity item = App.activities.get(i);
			// Keeps every instance of exactly clazz; a subclass counts as a different class
			// because getClass is compared with ==.
			if(item != null && item.getClass() != clazz && !item.isFinishing()) {
				item.finish();
				App.activities.remove(i);
			}
		}
	}
	
	/**
	 * 获取栈顶的Activity
	 */
	public static Activity getTopActivity() {
		// Returns the most recently added activity, which may already be finishing; null when the
		// list is empty.
		if(App.activities != null && App.activities.size() > 0) {
			return App.activities.get(App.activities.size() - 1);
		}
		
		return null;
	}
	
	/**
	 * 判断是否栈顶Activity
	 */
	public static boolean isTopActivity(Class<?> clazz) {
		// Exact class match on the newest entry, so a subclass on top gives false.
		return App.activities != null && App.activities.size() > 0
				&& App.activities.get(App.activities.size() - 1).getClass() == clazz;
	}
	
	/**
	 * 查找指定Activity
	 */
	public static Activity findActivity(Class<?> clazz) {
		// Searches from oldest to newest and ignores activities that are finishing.
		for(Activity item : App.activities) {
			if(item.getClass() == clazz && !item.isFinishing())
				return item;
		}
		
		return null;
	}
	
	/**
	 * 判断是否应用程序在前台
	 */
	public static boolean isAppInForeground(Context context) {  
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();  
        if (appProcesses != null) {  
            String packageName = context.getPackageName();  
            for (RunningAppProcessInfo appProcess : appProcesses) {  
                // Only a process whose name equals the package name, that is the app's main
                // process, counts, and only at IMPORTANCE_FOREGROUND.
                if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {  
                    return true;  
                }  
            }  
        }  
        return false;  
    }
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void blurBackground(Bitmap bitmap, final View v) {
		// The background is drawn at 1/8 size before blurring; e.g. a 720x1280 view gives a 90x160
		// bitmap, which the drawable then stretches back over the view. The view must already be
		// measured, since a zero size makes createBitmap throw.
		float r = 8;
		Bitmap map =  Bitmap.createBitmap((int)(v.getMeasuredWidth() / r), (int)(v.getMeasuredHeight() / r), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(map);
		// Translate then scale maps source point (x, y) to ((x - left) / 8, (y - top) / 8), so the
		// part of bitmap behind the view lands at the origin; bitmap must therefore be in the
		// coordinates of the view's parent.
		canvas.translate(-v.getLeft() / r, -v.getTop() / r);
		canvas.scale(1 / r, 1 / r);
		Paint paint = new Paint();
		// Bitmap filtering smooths the 8x downscale before the blur pass.
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);

		canvas.drawBitmap(bitmap, 0, 0, paint);

		map = BitmapBlur.blur(map, 6, true);
		v.setBackground(new BitmapDrawable(getResources(), map));
	}
	
}
