/*
 * Declares a callback for UpdateEvent, an event type carrying no data.
 */
package cn.galleno.football.event;

public interface UpdateListener {

	static class UpdateEvent {
	}

	public void onMessage(UpdateEvent event);
}
