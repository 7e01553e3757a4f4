package cn.galleno.football.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.MessageListener;
import cn.galleno.football.event.RefreshListener;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.event.UpdateListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.ApkDownloader;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.model.chat.ChatModel;
import cn.galleno.football.model.teamhome.TeamHomeView;
import cn.galleno.football.ui.fragment.DiscoverFragment;
import cn.galleno.football.ui.fragment.MeFragment;
import cn.galleno.football.ui.fragment.TeamGuideFragment;
import cn.galleno.football.ui.widget.DragLayout;

import com.galleno.lib.cache.AbstractCacheRequest;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.event.LoginSubscriber;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

import lib.android.entity.enums.DataSource;
import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.task.AsyncCallback;

/**
 * The home screen: the tabs Team (the current team's home, or the team guide while the user has
 * no team), Discover and Me, over a side menu listing the user's teams. It carries the team chat
 * button with its unread badge, opens the screens push messages point at, checks for a new
 * version, and answers the app events that only the home screen handles.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, SelectListener, UpdateListener, MessageListener,
        RefreshListener, LoginSubscriber, EMMessageListener {

    private static final int TAB_TEAM = 0;
    private static final int TAB_DISCOVER = 1;
    private static final int TAB_ME = 2;
    /**
     * MeFragment's request code for MessageActivity, which answers RESULT_OK once the notices are
     * read.
     */
    private static final int REQUEST_MESSAGES = 9;

    private static final int[] TAB_IDS = {R.id.tab_team, R.id.tab_discover, R.id.tab_me};
    private static final int[] ICON_IDS = {R.id.iv_team, R.id.iv_discover, R.id.iv_me};
    private static final int[] TEXT_IDS = {R.id.tv_team, R.id.tv_discover, R.id.tv_me};
    private static final int[] ICONS = {R.drawable.icon_team, R.drawable.icon_discover, R.drawable.icon_me};
    private static final int[] ICONS_SELECTED = {R.drawable.icon_team_1, R.drawable.icon_discover_1,
            R.drawable.icon_me_1};

    private DragLayout dragLayout;
    private ViewGroup contentContainer;
    private View chatButton;
    private TextView unreadText;
    private View redDot;
    private JsonArrayAdapter teamAdapter;
    private AbstractCacheRequest teamRequest;

    /** The user's teams, as team/lists type 1 answers them; null until they are loaded. */
    private JSONArray teams;
    private int currentTab = -1;
    private View teamHomeRoot;
    private TeamHomeView teamHomeView;
    private TeamGuideFragment teamGuideFragment;
    private DiscoverFragment discoverFragment;
    private MeFragment meFragment;
    /** Notices pushed since the user last read them in MessageActivity. */
    private int noticeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A push may open this screen after the session ended.
        if (!AppSession.getInstance().isLogined()) {
            startActivity(new Intent(this, EntryActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        dragLayout = (DragLayout) findViewById(R.id.drag);
        contentContainer = (ViewGroup) findViewById(R.id.content_container);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        chatButton = findViewById(R.id.iv_chat);
        chatButton.setOnClickListener(this);
        findViewById(R.id.tv_edit).setOnClickListener(this);
        unreadText = (TextView) findViewById(R.id.tv_unread_num);
        redDot = findViewById(R.id.red_dot);

        ListView teamList = (ListView) findViewById(R.id.lv_team_list);
        teamAdapter = new JsonArrayAdapter() {
            @Override
            protected JSONArray getData() {
                return teams;
            }

            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                JSONObject team = (JSONObject) item;
                holder.getTextView(R.id.tv_team_name).setText(team.optString("full_name"));
                Singletons.get(ImageLoader.class).getRequest(team.optString("logo_s"))
                        .into(holder.getImageView(R.id.iv_team_logo)).placeholder(R.drawable.teamlogo)
                        .fitSize(40, 40).commit();
            }

            @Override
            public int getItemViewType(int position) {
                return 0;
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.item_left_drawer;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        teamList.setAdapter(teamAdapter);
        teamList.setOnItemClickListener(this);

        MatchHelper.registerEventBus(this);
        EMClient.getInstance().chatManager().addMessageListener(this);
        showTab(TAB_TEAM);
        loadTeams();
        // ApkDownloader offers a new version once it is downloaded.
        Singletons.get(ApkDownloader.class).checkUpdate(
                AppSession.getInstance().getClient().new TextRequest());
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBadges();
    }

    @Override
    protected void onDestroy() {
        AppSession.getInstance().getEventBus().unregister(this);
        EMClient.getInstance().chatManager().removeMessageListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library keeps the requesting fragment's index in the upper bits.
        if ((requestCode & 0xffff) == REQUEST_MESSAGES && resultCode == RESULT_OK) {
            noticeCount = 0;
            refreshBadges();
        }
    }

    /**
     * Makes the team the current one, reloads the team tab for it and shows it.
     */
    public void saveCurrentTeam(int teamId) {
        AppSession.getInstance().getUserPreferences().edit().putInt(IntentKeys.CURRENT_TEAM, teamId)
                .commit();
        if (teamHomeView != null) {
            teamHomeView.refreshPage(1);
        } else {
            loadTeams();
        }
        dragLayout.close();
        showTab(TAB_TEAM);
    }

    /**
     * The side menu the team tab slides open.
     */
    public DragLayout getDragLayout() {
        return dragLayout;
    }

    /**
     * Puts the blurred cover snapshot behind the shadow view of the Me tab.
     */
    public void setShadowBitmap(Bitmap bitmap, View shadowView) {
        blurBackground(bitmap, shadowView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_team:
                // A second tap on the team tab goes back to the top of the feed and refreshes it.
                if (currentTab == TAB_TEAM && teamHomeView != null) {
                    teamHomeView.refreshPage(2);
                }
                showTab(TAB_TEAM);
                break;
            case R.id.tab_discover:
                showTab(TAB_DISCOVER);
                break;
            case R.id.tab_me:
                showTab(TAB_ME);
                break;
            case R.id.iv_chat:
                Singletons.get(ChatManager.class).loadGroupInfo(this);
                break;
            case R.id.tv_edit:
                // Reorders the side menu's teams; the new order comes back with ConfirmEvent.
                if (teams != null) {
                    startActivity(new Intent(this, SortTeamActivity.class).putExtra(IntentKeys.TEAM_LIST,
                            teams.toString()));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        saveCurrentTeam(teams.getJSONObject(position).optInt("t_id"));
    }

    /**
     * The user's teams changed (created, joined, left, edited, sorted): reload them from the
     * server.
     */
    @Override
    public void handleConfirmEvent(ConfirmEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadTeams();
                // An edit of the current team shows at once; a team left is replaced in showTeams.
                if (teamHomeView != null && MatchHelper.getTeamId() != 0) {
                    teamHomeView.refreshPage(1);
                }
            }
        });
    }

    /**
     * Content of the current team changed; value 3 refreshes the team feed.
     */
    @Override
    public void onMessage(final TypeEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getValue() == TypeEvent.TYPE_THIRD && teamHomeView != null) {
                    teamHomeView.refreshPage(3);
                }
            }
        });
    }

    @Override
    public void handleCancelEvent(CancelEvent event) {
    }

    /**
     * A push notice arrived: one more unread notice.
     */
    @Override
    public void onMessage(UpdateEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noticeCount++;
                refreshBadges();
            }
        });
    }

    /**
     * A chat message was sent.
     */
    @Override
    public void onMessage(MessageEvent event) {
        refreshBadges();
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        refreshBadges();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
    }

    /**
     * Posted once, on the 20th launch: asks the user to rate the app.
     */
    @Override
    public void onMessage(RefreshEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.this).setMessage("喜欢绿茵时刻吗？去应用市场给我们评个分吧")
                        .setPositiveButton("去评分", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent market = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + getPackageName()));
                                if (market.resolveActivity(getPackageManager()) != null) {
                                    startActivity(market);
                                }
                            }
                        }).setNegativeButton("以后再说", null).show();
            }
        });
    }

    /**
     * The session ended (logout or expiry): back to the landing screen.
     */
    @Override
    public void onLoginChanged(LoginEvent event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    startActivity(new Intent(MainActivity.this, EntryActivity.class));
                    finish();
                }
            }
        });
    }

    /**
     * Opens what a push (through the splash screen or the receivers) points at: a user card, a
     * moment, a match, another team or a web page.
     */
    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        int target = intent.getIntExtra(IntentKeys.LAUNCH_TARGET, 0);
        if (IntentKeys.ACTION_SWITCH_TEAM.equals(action)) {
            saveCurrentTeam(target);
        } else if (IntentKeys.ACTION_OPEN_WEB.equals(action)) {
            startActivity(new Intent(this, WebActivity.class).putExtra(IntentKeys.URL,
                    intent.getStringExtra(IntentKeys.URL)));
        } else {
            Class<?> screen = null;
            if (IntentKeys.ACTION_OPEN_USER_CARD.equals(action)) {
                screen = MemberCardActivity.class;
            } else if (IntentKeys.ACTION_OPEN_MOMENT.equals(action)) {
                screen = MomentDetailActivity.class;
            } else if (IntentKeys.ACTION_OPEN_MATCH.equals(action)) {
                screen = MatchDetailActivity.class;
            }
            if (screen != null) {
                startActivity(new Intent(this, screen).setAction(action)
                        .putExtra(IntentKeys.LAUNCH_TARGET, target));
            }
        }
    }

    /**
     * Loads the user's teams (team/lists type 1, cached under the key TeamHomeView drops on
     * leaving a team), from the cache first.
     */
    private void loadTeams() {
        if (teamRequest == null) {
            teamRequest = new AbstractCacheRequest() {
                @Override
                protected String getApiTag() {
                    return "team/lists";
                }

                @Override
                protected Object getRequestParam() {
                    return new JSONObject().put("type", 1);
                }

                @Override
                public Object deserializeData(String data) {
                    return new JSONArray(data);
                }

                @Override
                protected boolean onData(Object data, DataSource source) {
                    showTeams((JSONArray) data);
                    return true;
                }

                @Override
                protected boolean ifRemoveCacheOnLogout() {
                    return true;
                }

                @Override
                protected RequestLiveListener getPageLoading() {
                    return null;
                }

                @Override
                protected RequestLiveListener getSmallLoading() {
                    return null;
                }

                @Override
                protected BaseAppSuite getComponent() {
                    return AppSession.getInstance();
                }
            };
        }
        teamRequest.send();
    }

    /**
     * Shows the teams in the side menu and the current one on the team tab: the one last chosen
     * if the user is still in it, else the first. With no team the tab shows the team guide.
     */
    private void showTeams(JSONArray list) {
        teams = list;
        teamAdapter.notifyDataSetChanged();
        if (list.length() == 0) {
            if (teamHomeRoot != null) {
                contentContainer.removeView(teamHomeRoot);
                teamHomeRoot = null;
                teamHomeView = null;
            }
        } else {
            int current = MatchHelper.getTeamId();
            int chosen = list.getJSONObject(0).optInt("t_id");
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).optInt("t_id") == current) {
                    chosen = current;
                }
            }
            if (chosen != current) {
                AppSession.getInstance().getUserPreferences().edit()
                        .putInt(IntentKeys.CURRENT_TEAM, chosen).commit();
            }
            if (teamHomeView == null) {
                teamHomeRoot = LayoutInflater.from(this).inflate(R.layout.fragment_team_home,
                        contentContainer, false);
                contentContainer.addView(teamHomeRoot, 0);
                teamHomeView = new TeamHomeView(this, teamHomeRoot);
            } else if (chosen != current) {
                teamHomeView.refreshPage(1);
            }
            Singletons.get(ChatManager.class).syncGroups(list, false, null);
        }
        showTab(currentTab);
    }

    /**
     * Shows one tab's content, marks its button and brings the badges up to date.
     */
    private void showTab(int tab) {
        currentTab = tab;
        for (int i = 0; i < TAB_IDS.length; i++) {
            ((ImageView) findViewById(ICON_IDS[i])).setImageResource(i == tab ? ICONS_SELECTED[i] : ICONS[i]);
            ((TextView) findViewById(TEXT_IDS[i])).setTextColor(getResources().getColor(
                    i == tab ? R.color.green : R.color.text_gray));
        }
        boolean hasTeam = teams != null && teams.length() > 0;
        boolean noTeam = teams != null && teams.length() == 0;
        if (teamHomeRoot != null) {
            teamHomeRoot.setVisibility(tab == TAB_TEAM && hasTeam ? View.VISIBLE : View.GONE);
        }
        chatButton.setVisibility(tab == TAB_TEAM && hasTeam ? View.VISIBLE : View.GONE);
        if (noTeam && teamGuideFragment == null) {
            teamGuideFragment = new TeamGuideFragment();
        }
        if (discoverFragment == null && tab == TAB_DISCOVER) {
            discoverFragment = new DiscoverFragment();
        }
        if (meFragment == null && tab == TAB_ME) {
            meFragment = new MeFragment();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (hasTeam && teamGuideFragment != null) {
            transaction.remove(teamGuideFragment);
            teamGuideFragment = null;
        }
        showFragment(transaction, teamGuideFragment, tab == TAB_TEAM);
        showFragment(transaction, discoverFragment, tab == TAB_DISCOVER);
        showFragment(transaction, meFragment, tab == TAB_ME);
        transaction.commitNowAllowingStateLoss();
        refreshBadges();
    }

    private void showFragment(FragmentTransaction transaction, Fragment fragment, boolean visible) {
        if (fragment == null) {
            return;
        }
        if (!fragment.isAdded()) {
            if (visible) {
                transaction.add(R.id.content_container, fragment);
            }
        } else if (visible) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
    }

    /**
     * Updates the unread counts: the current team's group chat on the chat button, the other
     * teams' groups as the menu's red dot, and notices plus private chats on the Me tab.
     */
    private void refreshBadges() {
        ChatManager chatManager = Singletons.get(ChatManager.class);
        chatManager.fetchUnreadCount(MatchHelper.getTeamId(), new AsyncCallback<Integer>() {
            @Override
            public void onResult(final Integer count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        unreadText.setText(String.valueOf(count));
                        unreadText.setVisibility(count > 0 && chatButton.getVisibility() == View.VISIBLE
                                ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        chatManager.hasUnreadInOtherGroups(new AsyncCallback<Boolean>() {
            @Override
            public void onResult(final Boolean unread) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        redDot.setVisibility(unread ? View.VISIBLE : View.GONE);
                    }
                });
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (meFragment != null) {
                    meFragment.setUnreadCount(String.valueOf(noticeCount
                            + Singletons.get(ChatModel.class).getTotalUnreadCount()));
                }
            }
        });
    }
}
