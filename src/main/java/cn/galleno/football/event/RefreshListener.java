/*
 * Declares a callback for RefreshEvent, an event type carrying no data.
 */
package cn.galleno.football.event;

public interface RefreshListener {

	public static class RefreshEvent {
		public RefreshEvent() {

		}
	}

	public void onMessage(RefreshEvent event);
}
