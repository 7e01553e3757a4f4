/*
 * Declares a callback for DetailEvent, which wraps one JSON object; MatchDetailShowHelper posts it
 * with match details.
 */
package cn.galleno.football.event;

import lib.common.model.json.JSONObject;

public interface DetailListener {
	public static class DetailEvent {

		private JSONObject json;

		public DetailEvent(JSONObject json) {
			this.json = json;
		}

		public JSONObject getJson() {
			return json;
		}
	}

	public void onDetail(DetailEvent event);

}
