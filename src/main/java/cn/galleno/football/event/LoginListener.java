/*
 * Declares a callback receiving a LoginEvent, which carries a text string and a boolean flag, both
 * fixed at construction.
 */
package cn.galleno.football.event;

public interface LoginListener {

	public static class LoginEvent {

		private boolean flag;
		private String text;

		public LoginEvent(String text, boolean flag) {
			this.flag = flag;
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public boolean isFlag() {
			return flag;
		}
	}

	public void onMessage(LoginEvent event);

}
