package cn.galleno.football.event;

import com.hyphenate.chat.EMMessage;

public interface MessageListener {

	/**
	 * Pairs an EMMessage type with the message's "type" attribute, both fixed at construction.
	 */
	public static class MessageEvent {
		private EMMessage.Type type;// 消息类型
		private int subtype;// 消息子类型

		public MessageEvent(EMMessage.Type type, int subtype) {
			this.type = type;
			this.subtype = subtype;
		}

		public EMMessage.Type getType() {
			return type;
		}

		public int getSubtype() {
			return subtype;
		}
	}

	public void onMessage(MessageEvent event);

}
