/*
 * Shows a one-to-one chat with the user whose id arrives in the intent, lists the conversation
 * held by the ChatModel singleton, and sends typed text through it. onCreate registers the
 * activity as a chat-client message listener and an event-bus subscriber, and points ChatModel at
 * the partner; onDestroy removes both registrations. Incoming chat messages and bus events both
 * end in run(), posted 100 ms later on the MainHandler, which refreshes the adapter and selects
 * the newest row. Scrolling to the top starts a background load of earlier messages, at most once
 * per first-message id.
 */
package cn.galleno.football.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.MessageListener;
import cn.galleno.football.event.ResultListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.chat.ChatAdapter;
import cn.galleno.football.model.chat.ChatModel;

import com.galleno.android.lib.emoji.emojipanel.EmojiInfo;
import com.galleno.android.lib.emoji.emojipanel.EmojiPageView;
import com.galleno.android.lib.emoji.emojipanel.EmojiPanel;
import com.galleno.lib.util.NetworkErrorMessages;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.android.entity.DefaultExecutor;
import lib.android.entity.MainHandler;
import lib.android.entity.enums.RequestState;
import lib.android.model.request.AndroidRequestLiveListener;
import lib.android.util.ViewUtil;
import lib.common.model.Singletons;
import lib.common.model.cache.CacheDataHook;
import lib.common.model.json.JSONObject;
import lib.common.model.task.AsyncCallback;

public class PrivateChatActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
		AbsListView.OnScrollListener, MessageListener, EmojiPageView.OnEmojiClickListener, EMMessageListener, Runnable {
	private ImageView emojiButton;
	private EmojiPanel emojiPanel;
	private ListView messageList;
	private TextView titleView;
	private EditText inputField;
	/**
	 * add() returns false for an id already present, which is how onScroll avoids starting a
	 * second load while the same first message stays at the top.
	 */
	private Set<String> loadMoreTriggeredIds;// 已触发加载更早消息的msgId
	private ChatAdapter adapter;
	private String chatUserId;

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		setContentView(R.layout.activity_chat);
		EMClient.getInstance().chatManager().addMessageListener(PrivateChatActivity.this);
		try{	
			AppSession.getInstance().getEventBus().register(this);
		} catch (Exception e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}

		chatUserId = getIntent().getStringExtra(IntentKeys.USER_ID);
		// Set before the conversation is fetched on the next line and before initViews builds the
		// ChatAdapter.
		Singletons.get(ChatModel.class).setChatTarget(chatUserId);
		Singletons.get(ChatModel.class).getChatConversation().markAllMessagesAsRead();
		initViews();
		loadChatUser();
	}

	@Override
	protected void onDestroy() {
		EMClient.getInstance().chatManager().removeMessageListener(this);
		AppSession.getInstance().getEventBus().unregister(this);
		super.onDestroy();
	}

	private void initViews() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.iv_add).setVisibility(View.GONE);
		findViewById(R.id.btn_send).setVisibility(View.VISIBLE);

		loadMoreTriggeredIds = new HashSet<>();
		adapter = new ChatAdapter();
		messageList = (ListView) findViewById(R.id.lv);
		messageList.setAdapter(adapter);

		// Deferred by posting to the decor view so it runs after the current pass; the count check
		// keeps setSelection(-1) from being called on an empty list.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (adapter.getCount() > 0)
					messageList.setSelection(adapter.getCount() - 1);
			}
		});
		// The footer row belongs to the ListView, not the adapter, so adapter.getCount() - 1
		// elsewhere selects the last message rather than the footer.
		messageList.addFooterView(getLayoutInflater().inflate(R.layout.footer_chat, messageList, false));

		findViewById(R.id.btn_send).setOnClickListener(this);
		inputField = (EditText) findViewById(R.id.et_input);
		inputField.setOnFocusChangeListener(this);
		inputField.setOnClickListener(this);
		emojiButton = (ImageView) findViewById(R.id.btn_emoji);
		emojiButton.setOnClickListener(this);
		emojiPanel = (EmojiPanel) findViewById(R.id.view_emojipanel);
		emojiPanel.loadEmojis(this);
		messageList.setOnScrollListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);

		// Cached profile under a key built from "user/information" and the partner id fills the
		// title at once; with no cache the raw id is shown. loadChatUser then requests fresh info
		// and overwrites the title.
		AppSession.getInstance().getCacheManager()
				.getData(NetworkErrorMessages.formatPair("user/information", chatUserId), new CacheDataHook() {
					@Override
					public void onDataLoaded(boolean isCache, Object data) {
						if (data != null) {
							JSONObject object = (JSONObject) data;
							titleView.setText(object.getString("nick"));
						}
					}

					@Override
					public void onNoData() {
						titleView.setText(chatUserId);
					}

					@Override
					public Object deserializeData(String data) {
						return new JSONObject(data);
					}
				});
	}

	private void loadChatUser() {
		// The callback sets the title from the reply's nick; once the request state reaches Finish
		// the adapter is refreshed as well.
		Singletons.get(ChatModel.class).loadUserInfo(chatUserId, new AsyncCallback() {

			@Override
			public void onResult(Object data) {
				showNick((JSONObject) data);
			}

			public void showNick(JSONObject data) {
				titleView.setText(data.getString("nick"));
			}
		}).send(new AndroidRequestLiveListener() {
			@Override
			protected void onStateChange(RequestState state, Object obj) {
				if (state == RequestState.Finish) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onMessageReceived(List<EMMessage> messages) {
		scrollToLatestMessage();
		Singletons.get(ChatModel.class).getChatConversation().markAllMessagesAsRead();
	}

	private void scrollToLatestMessage() {
		// Posts this activity as the Runnable, so run() refreshes the list and jumps to the newest
		// message after 100 ms.
		Singletons.get(MainHandler.class).postDelayed(PrivateChatActivity.this, 100);
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageReadAckReceived(List<EMMessage> messages) {
	}

	@Override
	public void onMessageDeliveryAckReceived(List<EMMessage> message) {
	}

	@Override
	public void onMessageChanged(EMMessage message, Object change) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Leaving posts a ResultEvent on the bus; a bus exception goes to the info handler
			// instead of aborting the finish already requested.
			ViewUtil.hideKeyboard(v);
			finish();
			try {
				AppSession.getInstance().getEventBus().post(new ResultListener.ResultEvent());
			} catch (Exception e) {
				AppSession.getInstance().getInfoHandler().handleException(e);
			}
			break;
		case R.id.btn_emoji:
			// Jumps to the newest message 10 ms later, after the panel change; opening the panel
			// hides the keyboard first so the two are not shown together.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					messageList.setSelection(adapter.getCount() - 1);
				}
			}, 10);
			if (emojiPanel.getVisibility() == View.VISIBLE)
				emojiPanel.setVisibility(View.GONE);
			else {
				ViewUtil.hideKeyboard(inputField);
				emojiPanel.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.et_input:
			// Tapping the field closes the emoji panel and scrolls to the newest message after 100
			// ms.
			Singletons.get(MainHandler.class).postDelayed(new Runnable() {
				@Override
				public void run() {
					messageList.setSelection(adapter.getCount() - 1);
				}
			}, 100);
			emojiPanel.setVisibility(View.GONE);
			break;
		case R.id.btn_send:
			// Empty input sends nothing; whitespace-only text is still sent. The field is cleared
			// only after a send.
			if (!inputField.getText().toString().isEmpty()) {
				Singletons.get(ChatModel.class).sendTextMessage(inputField.getText().toString(), 0);
				inputField.getText().clear();
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a finger drag closes the keyboard and panel; flings and idle states leave them as
		// they are.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			ViewUtil.hideKeyboard(inputField);
			emojiPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// onScroll fires repeatedly while row 0 is visible; the id set limits it to one load per
		// first message. countLoadedMessages runs on the DefaultExecutor and its result becomes
		// the selected row on the UI thread, e.g. a return of 20 gives setSelection(20).
		if (firstVisibleItem == 0) {
			final EMMessage firstMessage = adapter.getFirstMessage();
			if (firstMessage != null && loadMoreTriggeredIds.add(firstMessage.getMsgId())) {
				Singletons.get(DefaultExecutor.class).execute(new Runnable() {
					@Override
					public void run() {
						final int position = Singletons.get(ChatModel.class).countLoadedMessages(firstMessage.getMsgId());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								messageList.setSelection(position);
							}
						});
					}
				});
			}
		}
	}

	@Override
	public void run() {
		adapter.notifyDataSetChanged();
		messageList.setSelection(adapter.getCount() - 1);
	}

	@Override
	public void onMessage(MessageListener.MessageEvent event) {
		scrollToLatestMessage();
	}

	@Override
	public void onEmojiClick(EmojiInfo emojiInfo) {
		String emoji = emojiInfo.getEmoji();
		int cursor = inputField.getSelectionEnd();
		int oLen = inputField.getText().length();
		inputField.setText(inputField.getText().insert(cursor, emoji));
		int nLen = inputField.getText().length();
		inputField.setSelection(cursor + nLen - oLen);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			emojiPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		if (emojiPanel.getVisibility() == View.VISIBLE)
			emojiPanel.setVisibility(View.GONE);
		else
			super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The ResultEvent is posted on the first key-down even when the press ends up only closing
		// the emoji panel.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			try {
				AppSession.getInstance().getEventBus().post(new ResultListener.ResultEvent());
			} catch (Exception e) {
				AppSession.getInstance().getInfoHandler().handleException(e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
