/*
 * Declares a callback for ResultEvent, an event type carrying no data.
 */
package cn.galleno.football.event;

public interface ResultListener {

	public static class ResultEvent {

	}

	public void onResult(ResultEvent event);

}
