package cn.galleno.football.event;

import com.hyphenate.chat.EMMessage;

public interface MessageListener {

	/**
	 * Pairs an EMMessage type with a message count, both fixed at construction.
	 */
	public static class MessageEvent {
		private EMMessage.Type type;// 消息类型
		private int count;// 消息数

		public MessageEvent(EMMessage.Type type, int count) {
			this.type = type;
			this.count = count;
		}

		public EMMessage.Type getType() {
			return type;
		}

		public int getCount() {
			return count;
		}
	}

	public void onMessage(MessageEvent event);

}
