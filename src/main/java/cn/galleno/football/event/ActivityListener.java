/*
 * Declares a callback receiving an ActivityEvent, which only wraps the Activity passed to its
 * constructor.
 */
package cn.galleno.football.event;

import android.app.Activity;

public interface ActivityListener {

	public static class ActivityEvent {

		private Activity activity;

		public ActivityEvent(Activity activity)

		{
			this.activity = activity;
		}

		public Activity getActivity() {
			return activity;
		}

	}

	public void onActivity(ActivityEvent event);

}
