/*
 * Declares three callbacks: one for TypeEvent, which carries an int value with constants 1 to 3
 * defined beside it, plus one each for CancelEvent and ConfirmEvent, which carry no data.
 */
package cn.galleno.football.event;

public interface SelectListener {

	static class TypeEvent {

		public static final int TYPE_FIRST = 1;

		public static final int TYPE_SECOND = 2;

		public static final int TYPE_THIRD = 3;

		private int value;

		public TypeEvent(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	static class CancelEvent {

	}

	static class ConfirmEvent {

	}

	public void onMessage(TypeEvent event);

	public void handleCancelEvent(CancelEvent event);

	public void handleConfirmEvent(ConfirmEvent event);
}
