package cn.galleno.football.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.talrolor.net.publish.client.DataResponseHook;
import cn.galleno.football.R;
import cn.galleno.football.event.ResultListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.chat.ChatModel;
import cn.galleno.lib.ui.widget.TabView;

import com.galleno.lib.util.NetworkErrorMessages;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

import lib.android.entity.MainHandler;
import lib.android.entity.enums.RequestState;
import lib.android.model.adapter.ListAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.model.request.AndroidRequestLiveListener;
import lib.common.model.Singletons;
import lib.common.model.cache.CacheDataHook;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;

/**
 * Chat conversation list tab. Incoming messages and ResultEvents both go through scheduleRefresh,
 * so the list, the badge and the user lookups are rebuilt together in run() on the main handler.
 */
public class MemberMsgFragment extends Fragment implements ResultListener, EMMessageListener, Runnable {


    private TabView tabView;

    private ListView listView;


    private ListAdapter<EMConversation> adapter;

    private List<EMConversation> conversations;

    private RelativeLayout noDataLayout;

    /**
     * The tab view is shared with other fragments; badge slot 0 belongs to this list.
     */
    public MemberMsgFragment(TabView tabView) {
        this.tabView = tabView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener is added before super.onCreate, so messages that arrive from here on
        // trigger a refresh. Each arrival posts run(), which touches adapter and conversations.
        EMClient.getInstance().chatManager().addMessageListener(this);
        super.onCreate(savedInstanceState);
        try {
            // A failed registration is reported and the fragment carries on. onResult refreshes
            // then never arrive; message-driven refreshes still do.
            AppSession.getInstance().getEventBus().register(this);
        } catch (Exception e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_private_msg, null, false);
        listView = (ListView) view.findViewById(R.id.lv);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.no_data);
        // setupList must run first: loadUserInfos iterates conversations and notifies adapter, and
        // both are assigned there.
        setupList();
        loadUserInfos();
        return view;
    }

    private void setupList() {
        tabView.setBadgeCount(0, Singletons.get(ChatModel.class).getTotalUnreadCount());
        // conversations is a snapshot that click handlers and onNoData index by position. The
        // adapter itself reads ChatModel through getData, so the two only line up after run()
        // replaces the snapshot.
        conversations = Singletons.get(ChatModel.class).getConversations();
        adapter = new ListAdapter() {

            @Override
            protected void display(ViewHolder viewHolder, Object data, int position) {
                EMConversation conversation = (EMConversation) data;
                bindConversation(viewHolder, conversation, position);
            }

            // Name and avatar come from the cache entry keyed by "user/information" and the user
            // name; loadUserInfos fills that entry. Unread count and last message are set in both
            // outcomes because rows are recycled.
            protected void bindConversation(final ViewHolder viewHolder, final EMConversation conversation, final int position) {

                //获取此用户的信息 头像和昵称
                CacheDataHook cacheDataHook = new CacheDataHook() {
                    @Override
                    public Object deserializeData(String json) {
                        return new JSONObject(json);
                    }

                    @Override
                    public void onDataLoaded(boolean ifSuccess, Object data) {
                        if (data != null) {
                            JSONObject json = ((JSONObject) data);
                            viewHolder.getTextView(R.id.tv_name).setText(json.getString("nick"));
                            final String headLogo = json.getString("face_s");
                            Singletons.get(ImageLoader.class).getRequest(headLogo)
                                    .into(viewHolder.getImageView(R.id.civ_head))
                                    .placeholder(R.drawable.face_default)
                                    .commit();
                            // Hidden at zero so a recycled row never keeps another conversation's
                            // count.
                            if(conversation.getUnreadMsgCount() > 0) {
                                viewHolder.getTextView(R.id.tv_msg_unread_num).setVisibility(View.VISIBLE);
                                viewHolder.getTextView(R.id.tv_msg_unread_num).setText(conversation.getUnreadMsgCount() + "");
                            } else {
                                viewHolder.getTextView(R.id.tv_msg_unread_num).setVisibility(View.GONE);
                            }
                            if(conversation.getLastMessage() != null) {
                                // %tR renders the message time in epoch milliseconds as 24-hour
                                // HH:MM, e.g. 14:05.
                                viewHolder.getTextView(R.id.tv_time).setText(String.format("%tR", (conversation.getLastMessage().getMsgTime())));
                                viewHolder.getTextView(R.id.tv_msg).setText(((EMTextMessageBody) conversation.getLastMessage().getBody()).getMessage());
                            }
                        }
                    }

                    @Override
                    public void onNoData() {
                        viewHolder.getTextView(R.id.tv_name).setText(conversation.getUserName());
                        Singletons.get(ImageLoader.class).getRequest("").into(viewHolder.getImageView(R.id.civ_head))
                                .placeholder(R.drawable.face_default)
                                .commit();
                        if(conversations.get(position).getUnreadMsgCount() > 0) {
                            viewHolder.getTextView(R.id.tv_msg_unread_num).setVisibility(View.VISIBLE);
                            viewHolder.getTextView(R.id.tv_msg_unread_num).setText(conversations.get(position).getUnreadMsgCount() + "");
                        } else {
                            viewHolder.getTextView(R.id.tv_msg_unread_num).setVisibility(View.GONE);
                        }
                        if(conversation.getLastMessage() != null) {
                            viewHolder.getTextView(R.id.tv_time).setText(String.format("%tR", (conversations.get(position).getLastMessage().getMsgTime())));
                            viewHolder.getTextView(R.id.tv_msg).setText(((EMTextMessageBody) conversations.get(position).getLastMessage().getBody()).getMessage());
                        }
                    }
                };
                // Uses the same key that loadUserInfos saves under, so a row shows the name once
                // the batch request has finished.
                AppSession.getInstance().getCacheManager().getData(NetworkErrorMessages.formatPair("user/information", conversations.get(position).getUserName()),
                        cacheDataHook);
            }

            @Override
            protected List<EMConversation> getData() {
                return Singletons.get(ChatModel.class).getConversations();
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.item_member_msg;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                // Ids are plain positions, so they change whenever a conversation is added or
                // deleted.
                return position;
            }

            // getCount also toggles the empty-state layout, so every adapter pass keeps it in step
            // with the row count.
            @Override
            public int getCount() {
                int count = super.getCount();
                if (count > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                return count;
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Singletons.get(ChatModel.class).openPrivateChat(getActivity(), conversations.get(i).getUserName());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // Long press offers a single delete action. The true argument also asks Hyphenate
                // to delete the conversation's messages.
                new AlertDialog.Builder(getActivity())
                        .setItems(new String[] {"删除聊天信息"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i1) {
                                        if(EMClient.getInstance().chatManager().deleteConversation
                                                (conversations.get(i).getUserName(), true)) {
                                            // Refreshes only on success. The snapshot still holds
                                            // the deleted conversation until run() executes.
                                            scheduleRefresh();
                                            AppSession.getInstance().getInfoHandler().showMessage("删除聊天信息成功");
                                        } else {
                                            AppSession.getInstance().getInfoHandler().showMessage("删除聊天信息失败");
                                        }
                                    }
                                })
                        .create().show();
                // Returning true consumes the long press so the item click does not also open the
                // chat.
                return true;
            }
        });

    }

    @Override
    public void onResult(ResultListener.ResultEvent event) {
        //重新获取对话信息
        scheduleRefresh();
    }


    /**
     * Batches one user/information call per conversation into one request. Each response is cached
     * under the key bindConversation reads, and Finish redraws the list so rows pick up the names.
     * With no conversations the pack is sent empty.
     */
    private void loadUserInfos() {
        RequestPack pack = AppSession.getInstance().getClient().new TextRequest();
        for(int i = 0; i < conversations.size(); i++) {
            String userNumber = conversations.get(i).getUserName();
            pack.append("user/information", new JSONObject().put("user_number", userNumber),
                    new DataResponseHook() {
                        @Override
                        protected void onBusinessData(Object data) {
                            AppSession.getInstance().getCacheManager().saveCache(NetworkErrorMessages.formatPair("user/information", userNumber), data, true);
                        }
                    });
        }
        pack.send(new AndroidRequestLiveListener() {
            @Override
            protected void onStateChange(RequestState state, Object message) {
                    if(state == RequestState.Finish) {
                        adapter.notifyDataSetChanged();
                    }
            }
        });
    }

    /**
     * New messages change unread counts and ordering, so the whole list is reloaded.
     */
    @Override
    public void onMessageReceived(List<EMMessage> list) {
        scheduleRefresh();
    }

    /**
     * Command, ack and change callbacks do not alter what this list shows.
     */
    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

    /**
     * Each call posts run() again after 100 ms; calls are not merged, so a burst of messages runs
     * several refreshes.
     */
    private  void scheduleRefresh() {

        Singletons.get(MainHandler.class).postDelayed(this, 100);
    }

    /**
     * Order matters: the snapshot is replaced before the redraw so position lookups match, and
     * user infos are fetched last to cover newly appeared conversations.
     */
    @Override
    public void run() {
        conversations = Singletons.get(ChatModel.class).getConversations();
        //未读消息数
        tabView.setBadgeCount(0, Singletons.get(ChatModel.class).getTotalUnreadCount());
        adapter.notifyDataSetChanged();
        loadUserInfos();
    }
}
