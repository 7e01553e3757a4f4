/*
 * Event-bus listener and event carrying the profile JSON that CacheManager posts after accepting a
 * "user/profile" response for the current user.
 */
package com.teldetec.api.lib.model.event;

import lib.common.model.json.JSONObject;

public interface UserProfileListener {

	public void onProfileUpdated(ProfileEvent e);

	public static class ProfileEvent {

		private JSONObject profile;

		public ProfileEvent(JSONObject profile) {
			super();
			this.profile = profile;
		}

		public JSONObject getProfile() {
			return profile;
		}

	}
}
