/*
 * Chat screen for the user's conversation: messages come from ChatManager through
 * ChatMessageAdapter, and the list refreshes when the Hyphenate client delivers messages or the
 * app event bus posts message, action or login events. Both listeners are registered in onCreate
 * and removed in onDestroy, which also clears ChatManager's match cache and the image-select hook.
 * The input bar swaps the send and add buttons as text appears and toggles the extend menu and
 * emoji panel so that at most one is open, with the keyboard hidden. Scrolling to the top pages in
 * older messages, and team info from the cache manager fills the card for the next unstarted
 * match.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.ActionListener;
import cn.galleno.football.event.LoginListener;
import cn.galleno.football.event.MessageListener;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.BackgroundImageSelectHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.model.chat.ChatMessageAdapter;

import com.galleno.android.lib.emoji.emojipanel.EmojiInfo;
import com.galleno.android.lib.emoji.emojipanel.EmojiPageView;
import com.galleno.android.lib.emoji.emojipanel.EmojiPanel;
import com.galleno.lib.util.NetworkErrorMessages;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lib.android.entity.DefaultExecutor;
import lib.android.entity.MainHandler;
import lib.android.util.ViewUtil;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.cache.CacheDataHook;
import lib.common.model.json.JSONObject;

/**
 * Implements Runnable so scheduleRefresh can post the activity itself; run() redraws the list and
 * jumps to the newest message.
 */
public class ChatActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener,
		AbsListView.OnScrollListener, ActionListener, MessageListener,LoginListener, SelectListener,
		EmojiPageView.OnEmojiClickListener, EMMessageListener, Runnable, ImageSelectHook, CacheDataHook {

	private ListView listView;
	private ChatMessageAdapter adapter;
	private EditText inputField;
	private TextView sendButton;
	private View addButton, extendMenu, emojiButton;
	private EmojiPanel emojiPanel;
	/**
	 * Ids of first messages whose older history has already been requested; Set.add returning
	 * false stops onScroll from loading the same page twice.
	 */
	private Set<String> loadedMessageIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// A failing event-bus registration is reported to the info handler without aborting
		// onCreate.
		EMClient.getInstance().chatManager().addMessageListener(this);
		try {
			AppSession.getInstance().getEventBus().register(this);
		} catch (Exception e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
		findViewById(R.id.iv_back).setOnClickListener(this);
		loadedMessageIds = new HashSet<>();
		adapter = new ChatMessageAdapter();
		listView = (ListView) findViewById(R.id.lv);
		listView.setAdapter(adapter);
		// Posted so it runs after the first layout pass, then jumps to the newest message if there
		// is any.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if(adapter.getCount() > 0) {
					listView.setSelection(adapter.getCount() - 1);
				}
			}
		});
		// The footer adds one row after the messages, so position getCount() - 1 is still the last
		// message, above the footer.
		listView.addFooterView(getLayoutInflater().inflate(R.layout.footer_chat, listView, false));

		sendButton = (TextView) findViewById(R.id.btn_send);
		sendButton.setOnClickListener(this);

		inputField = (EditText) findViewById(R.id.et_input);
		inputField.addTextChangedListener(this);
		inputField.setOnClickListener(this);
		inputField.setOnFocusChangeListener(this);

		addButton = findViewById(R.id.iv_add);
		addButton.setOnClickListener(this);

		extendMenu = findViewById(R.id.layout_extend_menu);

		emojiButton = findViewById(R.id.btn_emoji);
		emojiButton.setOnClickListener(this);

		emojiPanel = (EmojiPanel) findViewById(R.id.view_emojipanel);
		emojiPanel.loadEmojis(this);

		findViewById(R.id.input_board).setOnClickListener(this);
		findViewById(R.id.input_field).setOnClickListener(this);
		findViewById(R.id.input_match).setOnClickListener(this);
		findViewById(R.id.input_pic).setOnClickListener(this);

		listView.setOnScrollListener(this);

		TextView title = (TextView) findViewById(R.id.tv_title);
		try {
			// If reading the user info or full_name throws CheckedNullPointerException, it is
			// reported and the title keeps its layout text.
			JSONObject userInfo = AppSession.getInstance().getClient().getUserInfo();
			title.setText(userInfo.getString("full_name"));
		} catch (CheckedNullPointerException e) {
			AppSession.getInstance().getInfoHandler().handleException(e);
		}
		
		loadTeamInfo();
	}

    private void loadTeamInfo() {
        // The cache key pairs the team/show path with the team query; this activity is the
        // CacheDataHook whose deserializeData and onDataLoaded receive the result.
        AppSession.getInstance().getCacheManager().getData(NetworkErrorMessages.formatPair("team/show", MatchHelper.buildTeamQuery().toString()), this);
    }

	@Override
	protected void onDestroy() {
		// Undoes every registration made in onCreate or when picking an image, before super
		// removes the activity from the shared list.
		EMClient.getInstance().chatManager().removeMessageListener(this);
		AppSession.getInstance().getEventBus().unregister(this);
		Singletons.get(ChatManager.class).getMatchCache().evictAll();
		Singletons.get(BackgroundImageSelectHandler.class).removeImageSelectHook(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open extend menu first, then the emoji panel, and only leaves the screen
		// when neither is shown.
		if (extendMenu.getVisibility() == View.VISIBLE) {
			extendMenu.setVisibility(View.GONE);
		} else if (emojiPanel.getVisibility() == View.VISIBLE) {
			emojiPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a finger-driven scroll collapses the keyboard and both panels; flings and
		// setSelection jumps do not.
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			ViewUtil.hideKeyboard(inputField);
			extendMenu.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (firstVisibleItem == 0) {
			final EMMessage firstMessage = adapter.getFirstMessage();
			// onScroll fires whenever the top row is visible, so the id set is what limits each
			// first message to one history load. Example: first message m1 loads older history;
			// the new first message m0 triggers the next load once the top is reached again.
			if (firstMessage != null && loadedMessageIds.add(firstMessage.getMsgId())) {
				Singletons.get(DefaultExecutor.class).execute(new Runnable() {
					@Override
					public void run() {
						// The count is fetched on the shared executor off the UI thread and then
						// used as a list position on the UI thread; e.g. 20 selects the 21st row.
						final int count = Singletons.get(ChatManager.class).countOlderMessages(firstMessage.getMsgId());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								listView.setSelection(count);// preserve scroll position.
							}
						});
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				ViewUtil.hideKeyboard(v);
				finish();
				break;
			case R.id.btn_send:
				// Sends whatever is in the field with the literal 0 as second argument; the button
				// is only visible while the field is non-empty.
				Singletons.get(ChatManager.class).sendTextMessage(inputField.getText().toString(), 0);
				inputField.getText().clear();// The text change event will switch views.
				break;
			case R.id.iv_add:
				// Scroll to the bottom after a short delay.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(adapter.getCount() - 1);
					}
				}, 10);
				// Opening the menu hides the keyboard and the emoji panel; the delayed scroll
				// above runs whether the menu opens or closes.
				if (extendMenu.getVisibility() == View.VISIBLE) {
					extendMenu.setVisibility(View.GONE);
				} else {
					ViewUtil.hideKeyboard(inputField);
					emojiPanel.setVisibility(View.GONE);
					extendMenu.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_emoji:
				// Scroll to the bottom after a short delay.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(adapter.getCount() - 1);
					}
				}, 10);
				// Same as the add button with the two panels swapped.
				if (emojiPanel.getVisibility() == View.VISIBLE) {
					emojiPanel.setVisibility(View.GONE);
				} else {
					ViewUtil.hideKeyboard(inputField);
					extendMenu.setVisibility(View.GONE);
					emojiPanel.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.et_input:
				// Scroll to the bottom after a short delay.
				Singletons.get(MainHandler.class).postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(adapter.getCount() - 1);
					}
				}, 100);
				// A tap on the field brings the keyboard back, so both panels close; this scroll
				// waits 100 ms instead of the 10 ms used by the panel buttons.
				extendMenu.setVisibility(View.GONE);
				emojiPanel.setVisibility(View.GONE);
				break;
			case R.id.input_match:
				startActivity(new Intent(this, CreateMatchActivity.class)
						.putExtra(IntentKeys.FROM_CHAT, true));
				break;
			case R.id.input_field:
				startActivity(new Intent(this, FieldActivity.class)
						.putExtra(IntentKeys.FROM_CHAT, true));
				break;
			case R.id.input_board:
				startActivity(new Intent(this, TacticalBoardActivity.class)
						.putExtra(IntentKeys.FROM_CHAT, true));
				break;
			case R.id.input_pic:
				// The hook is set before the picker starts, so the chosen file comes back through
				// onSelectImage; onDestroy removes it.
				Singletons.get(BackgroundImageSelectHandler.class).setImageSelectHook(this);
				startActivity(new Intent(this, BaseSelectImageActivity.class));
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Exactly one of send and add is visible: send while there is text, add when the field is
		// empty.
		if (s.length() > 0) {
			sendButton.setVisibility(View.VISIBLE);
			addButton.setVisibility(View.GONE);
		} else {
			sendButton.setVisibility(View.GONE);
			addButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onCmdMessageReceived(List<EMMessage> list) {

	}

	@Override
	public void onMessageChanged(EMMessage emMessage, Object o) {

	}

	@Override
	public void onMessageDeliveryAckReceived(List<EMMessage> list) {

	}

	@Override
	public void onMessageReadAckReceived(List<EMMessage> list) {

	}

	@Override
	public void onMessageReceived(List<EMMessage> list) {
		// The refresh is posted through MainHandler rather than done inside this callback.
		scheduleRefresh();
		// Mark all messages as read.
		Singletons.get(ChatManager.class).getConversation().markAllMessagesAsRead();
	}

	@Override
	public void onEmojiClick(EmojiInfo emojiInfo) {
		// Inserts at the cursor and moves the cursor past the emoji by the change in length, which
		// handles emojis longer than one char. Example: text "ab", cursor 1, a two-char emoji:
		// length goes from 2 to 4, cursor becomes 1 + 4 - 2 = 3.
		String emoji = emojiInfo.getEmoji();
		int selectionEnd = inputField.getSelectionEnd();
		int originInputLength = inputField.getText().length();
		inputField.setText(inputField.getText().insert(selectionEnd, emoji));

		inputField.setSelection(selectionEnd + inputField.getText().length() - originInputLength);
	}

	@Override
	public void onMessage(MessageEvent event) {
		// A text event with subtype 0 leaves the menu open. Any other event closes it.
		if (event.getSubtype() > 0 || event.getType() != EMMessage.Type.TXT)
			extendMenu.setVisibility(View.GONE);
		scheduleRefresh();
	}

	@Override
	public void onDataLoaded(boolean ignored, Object data) {
        // data is the JSONObject built by deserializeData; the match card stays hidden unless
        // no_start_match_info is present.
        JSONObject teamInfo = (JSONObject) data;
        final JSONObject matchInfo = teamInfo.optJSONObject("no_start_match_info");
        if(matchInfo != null) {
            findViewById(R.id.layout_match).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_match).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ChatActivity.this, MatchDetailActivity.class)
							.putExtra(IntentKeys.MATCH_ID, matchInfo.getString("match_id")));
				}
			});
            TextView week = (TextView) findViewById(R.id.tv_week);
            TextView hour = (TextView) findViewById(R.id.tv_hour);
            // match_time is scaled from seconds to milliseconds; %ta gives the short weekday name
            // and %tR the 24-hour HH:MM, both in the default locale and time zone.
            long time = 1000L * matchInfo.optLong("match_time");
            week.setText(String.format("%ta", time));
            hour.setText(String.format("%tR", time));
            ((TextView) findViewById(R.id.tv_sign_num)).setText(String.format("%s人报名", matchInfo.getJSONArray("sign_user_list").length()));
            ImageView logoLeft = (ImageView) findViewById(R.id.iv_logo_left);
            ImageView logoRight= (ImageView) findViewById(R.id.iv_logo_right);
            // Match type "3" shows tv_train instead of the vs sign and both logos; other types
            // load both team logos at 30x30 with the team logo placeholder.
            if(matchInfo.getString("match_type_id").equals("3")) {
                findViewById(R.id.iv_vs).setVisibility(View.GONE);
                logoLeft.setVisibility(View.GONE);
                logoRight.setVisibility(View.GONE);
                ((TextView)findViewById(R.id.tv_train)).setVisibility(View.VISIBLE);
            } else {
				Singletons.get(ImageLoader.class).getRequest(matchInfo.getString("logo_s"))
						.into(logoLeft).placeholder(R.drawable.teamlogo).fitSize(30f, 30f).commit();
				Singletons.get(ImageLoader.class).getRequest(matchInfo.getString("battle_logo_s"))
						.into(logoRight).placeholder(R.drawable.teamlogo).fitSize(30f, 30f).commit();
            }
        }
	}

	@Override
	public void onNoData() {

	}

	@Override
	public Object deserializeData(String json) {
		// Parses the cached JSON string; the result is what onDataLoaded receives as data.
		return new JSONObject(json);
	}

	@Override
	public void onSelectImage(File file) {
		// Only single images arrive here, because isMultiSelect returns false; the false second
		// argument is passed as given.
		Singletons.get(ChatManager.class).sendImageMessage(file, false);
	}

	@Override
	public void onSelectImages(List<File> files) {

	}

	@Override
	public boolean isMultiSelect() {
		return false;
	}

	@Override
	public ImageCrop customizeImageCrop(ImageCrop crop) {
		return null;
	}

	/**
	 * Refreshes the list view after a short delay.
	 */
	private void scheduleRefresh() {
		// Posts this activity as the Runnable, so each call leads to one run() after 100 ms;
		// several calls within that window each run.
		Singletons.get(MainHandler.class).postDelayed(this, 100);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus gained by the input closes both panels, the same as a tap on it.
		if (hasFocus) {
			extendMenu.setVisibility(View.GONE);
			emojiPanel.setVisibility(View.GONE);
		}
	}

	// Raise when try to completely refresh list view.
	@Override
	public void run() {
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount() - 1);// Scroll to bottom.
	}

	@Override
	public void onMessage(LoginEvent event) {
		// A login event refreshes ChatManager's match data with the event's text.
		Singletons.get(ChatManager.class).refreshMatch(event.getText());
	}

	@Override
	public void onAction(ActionEvent event) {
		// Action events only redraw the rows and leave the scroll position alone.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onMessage(SelectListener.TypeEvent event) {

	}

	@Override
	public void handleConfirmEvent(SelectListener.ConfirmEvent event) {

	}

	@Override
	public void handleCancelEvent(SelectListener.CancelEvent event) {
		// A cancelled selection reloads team info after 500 ms, through the same cache lookup as
		// onCreate.
		Singletons.get(MainHandler.class).postDelayed(new Runnable() {
			@Override
			public void run() {
				loadTeamInfo();
			}
		}, 500);
	}

}
