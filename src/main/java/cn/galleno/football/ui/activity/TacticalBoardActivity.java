/*
 * Hosts a tactical board where team members and numbered players are dragged from two horizontal
 * pagers onto a board, and lines are drawn on an overlay. One radio group switches between placing
 * members, drawing lines and placing numbered players. Other groups pick the line style and the
 * field background. Drag callbacks from the board add items to or remove them from the pager
 * adapters by tag. The member list is loaded from the server into memberData and memberBackup, and
 * clearing the board restores it from the backup. Save, share and send all capture the parent
 * layout and crop it to the board's rectangle; send replaces save and share when the screen is
 * opened from chat.
 */
package cn.galleno.football.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.galleno.football.App;
import cn.galleno.football.R;
import cn.galleno.football.ad.Player;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.chat.ChatManager;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.football.ui.dialog.ShareDialog;
import cn.galleno.football.ui.widget.recyclerviewpager.RecyclerViewPager;
import cn.galleno.football.ui.widget.tacticalboardview.AnonymousPlayerView;
import cn.galleno.football.ui.widget.tacticalboardview.BitmapUtils;
import cn.galleno.football.ui.widget.tacticalboardview.BoardContainerView;
import cn.galleno.football.ui.widget.tacticalboardview.DragListener;
import cn.galleno.football.ui.widget.tacticalboardview.LineContainer;
import cn.galleno.football.ui.widget.tacticalboardview.MemberItemView;
import cn.galleno.football.ui.widget.tacticalboardview.TacticalItemView;
import cn.galleno.football.ui.widget.tacticalboardview.TacticalRowAdapter;

import com.galleno.lib.core.AsyncResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.resourceaccess.FileHashMapper;

public class TacticalBoardActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, DragListener {

    private Button saveButton;
    private Button shareButton;
    private ImageButton closeButton;    //关闭按钮
    private RadioGroup toolLineGroup;   //切换线工具栏Group
    private RadioGroup kindGroup;   //切换选择操作类型
    private Button deleteLineButton;    //删除线按钮
    private Button clearButton;     //清空布局按钮
    private BoardContainerView boardContainer;     //战术面板容器
    private LineContainer lineContainer;    //画线容器
    private RecyclerViewPager memberPager;     //人名界面
    private RecyclerViewPager otherPager;          //球衣号界面
    private TacticalRowAdapter memberAdapter;
    private TacticalRowAdapter otherAdapter;
    /**
     * List given to memberAdapter; it is filled by loadTeamMembers and rebuilt by resetMembers,
     * and each change is followed by notifyDataSetChanged.
     */
    private List<Object> memberData;
    /**
     * Copy of the loaded members that resetMembers uses to refill memberData after a clear.
     */
    private List<Object> memberBackup;
    /**
     * Labels for the numbered players, the strings "1" through "12".
     */
    private List<Object> otherData;
    private RelativeLayout boardContainerLayout;
    private RadioGroup mapKindGroup;
    private RelativeLayout parentLayout;

    //线性
    private LineContainer.LineType lineType = LineContainer.LineType.LINE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tacticalboard);
        // Records a Umeng analytics event each time the board is opened.
        MobclickAgent.onEvent(this, "TacticsEvent");

        this.saveButton = (Button) this.findViewById(R.id.btn_save);
        this.shareButton = (Button) this.findViewById(R.id.btn_share);
        this.closeButton = (ImageButton) this.findViewById(R.id.ibtn_close);
        this.toolLineGroup = (RadioGroup) this.findViewById(R.id.view_tool_line);
        this.kindGroup = (RadioGroup) this.findViewById(R.id.rg_kind);
        this.deleteLineButton = (Button) this.findViewById(R.id.btn_delete_line);
        this.clearButton = (Button) this.findViewById(R.id.btn_clear);
        this.boardContainerLayout = (RelativeLayout) this.findViewById(R.id.view_board_container);
        this.parentLayout = (RelativeLayout) this.findViewById(R.id.view_parent);
        this.mapKindGroup = (RadioGroup) this.findViewById(R.id.rg_map_kind);
        // All three radio groups share onCheckedChanged, which tells them apart by group id.
        mapKindGroup.setOnCheckedChangeListener(this);

        this.saveButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.deleteLineButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.toolLineGroup.setOnCheckedChangeListener(this);
        this.kindGroup.setOnCheckedChangeListener(this);

        this.boardContainer = (BoardContainerView) this.findViewById(R.id.view_board);
        this.boardContainer.addDragListener(this);

        this.lineContainer = (LineContainer) this.findViewById(R.id.view_line);
        this.lineContainer.setLineType(lineType);
        // Line drawing stays off until the draw-line mode is chosen in rg_kind.
        this.lineContainer.setEnable(false);

        this.memberPager = (RecyclerViewPager) this.findViewById(R.id.list);
        this.otherPager = (RecyclerViewPager) this.findViewById(R.id.otherList);
        LinearLayoutManager memberLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager otherLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        this.memberPager.setLayoutManager(memberLayoutManager);
        this.otherPager.setLayoutManager(otherLayoutManager);

        this.memberData = new ArrayList<>();
        this.memberBackup = new ArrayList<>();
        this.otherData = new ArrayList<>();

        // Fills the numbered-player pager with 1 to 12. resetMembers rebuilds exactly this range,
        // so the two loops must agree.
        for (int i = 1; i <= 12; i++) {
            this.otherData.add(i + "");
        }

        this.memberAdapter = new TacticalRowAdapter(TacticalRowAdapter.RowType.MEMBER, this, this.memberData);
        this.otherAdapter = new TacticalRowAdapter(TacticalRowAdapter.RowType.ANONYMOUS, this, this.otherData);
        this.memberPager.setAdapter(this.memberAdapter);
        this.otherPager.setAdapter(this.otherAdapter);
        // This runs after the adapters exist, because the response callback refreshes
        // memberAdapter.
        loadTeamMembers();

        // When opened from chat, save and share are hidden and the send view takes their place;
        // its click saves the board and sends the image.
        if (getIntent().getBooleanExtra(IntentKeys.FROM_CHAT, false)) {
            saveButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);

            View sendView = findViewById(R.id.tv_send);
            sendView.setVisibility(View.VISIBLE);
            sendView.setOnClickListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // This unregisters the listener that onCreate added to the board.
        this.boardContainer.removeDragListener(this);

        super.onDestroy();
    }

    @Override
    public void onDragStarted(View view) {
        // The pager that matches the dragged view's type is shown and the line tools are hidden;
        // other view types leave the layout unchanged.
        if (view != null) {
            if (view instanceof MemberItemView) {
                this.memberPager.setVisibility(View.VISIBLE);
                this.otherPager.setVisibility(View.GONE);
                this.toolLineGroup.setVisibility(View.GONE);
            } else if (view instanceof AnonymousPlayerView) {
                this.memberPager.setVisibility(View.GONE);
                this.otherPager.setVisibility(View.VISIBLE);
                this.toolLineGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDragEntered(View view) {
        return;
    }

    @Override
    public void onDragExited(View view) {
        // The item is added back to its pager by its tag. A member view also passes its team
        // member, while a numbered player passes null.
        if (view != null) {
            if (view instanceof MemberItemView) {
                if (this.memberAdapter != null) {
                    this.memberAdapter.addItem(((TacticalItemView) view).getItemTag(), ((MemberItemView) view).getTeamMember());
                }
            } else if (view instanceof AnonymousPlayerView) {
                if (this.otherAdapter != null) {
                    this.otherAdapter.addItem(((TacticalItemView) view).getItemTag(), null);
                }
            }
        }
    }

    @Override
    public void onDragEnded(View view) {
        // The item is removed from the matching adapter by the dragged view's tag.
        if (view != null) {
            if (view instanceof MemberItemView) {
                if (this.memberAdapter != null) {
                    this.memberAdapter.removeItem(((TacticalItemView) view).getItemTag());
                }
            } else if (view instanceof AnonymousPlayerView) {
                if (this.otherAdapter != null) {
                    this.otherAdapter.removeItem(((TacticalItemView) view).getItemTag());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_save) {
            saveBoard(false, true);
        } else if (view.getId() == R.id.btn_share) {
            ShareDialog dialog = new ShareDialog(this);
            dialog.setImageOnly(true);
            // The whole parent layout is captured, then cropped to the board layout's position and
            // size, so only the board area is shared.
            dialog.setShareContent(null, null, null, BitmapUtils.cropBitmap(BitmapUtils.captureView(this.parentLayout), (int) this.boardContainerLayout.getX(), (int) this.boardContainerLayout.getY(), this.boardContainerLayout.getWidth(), this.boardContainerLayout.getHeight()), null);
            dialog.show();
        } else if (view.getId() == R.id.ibtn_close) {
            // Closing asks whether to save. "Don't save" finishes at once. "Save" calls
            // saveBoard(true, true), which finishes only on success, so a failed save leaves the
            // board open.
            new AlertDialog.Builder(this)
                    .setMessage("是否保存战术板至相册?")
                    .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    saveBoard(true, true);
                }
            }).create().show();
        } else if (view.getId() == R.id.btn_delete_line) {
            // reset() clears every drawn line, not just the last one.
            this.lineContainer.reset();
        } else if (view.getId() == R.id.btn_clear) {
            // Clearing removes all lines and all placed views, then restores both pagers to their
            // starting lists.
            this.lineContainer.reset();
            this.boardContainer.removeAllViews();
            resetMembers();
        } else if (view.getId() == R.id.tv_send) {
            // Saves without a success message, exits on success, and passes the returned file to
            // the chat when the save succeeded.
            File file = saveBoard(true, false);
            if (file != null) {
                Singletons.get(ChatManager.class).sendImageMessage(file, true);
            }
        }
    }

    /**
     * Captures the parent layout, crops it to the board's rectangle, and writes it as a JPEG in
     * the image cache's root directory. The success message depends on needNotice, and finishing
     * depends on needExit. The failure message is always shown, and the method then returns null.
     */
    private File saveBoard(boolean needExit, boolean needNotice) {
        FileHashMapper fileHashMapper = App.getImageCache();
        File dir = fileHashMapper.getRootDir();

        // The current time in milliseconds makes each saved name distinct, giving names of the
        // form tactical_<millis>.jpg.
        File outPutFile = new File(dir, String.format("tactical_%s.jpg", System.currentTimeMillis()));

        if (fileHashMapper != null && BitmapUtils.saveBitmap(BitmapUtils.cropBitmap(BitmapUtils.captureView(this.parentLayout), (int) this.boardContainerLayout.getX(), (int) this.boardContainerLayout.getY(), this.boardContainerLayout.getWidth(), this.boardContainerLayout.getHeight()), outPutFile)) {
            if (needNotice) {
                AppSession.getInstance().getInfoHandler().showMessage("图片保存至系统相册成功");
            }
            if (needExit) {
                this.finish();
            }
        } else {
            AppSession.getInstance().getInfoHandler().showMessage("图片保存至系统相册失败");
            return null;
        }
        // The path is returned only when the save succeeds, otherwise null.
        return outPutFile;
    }

    /**
     * Refills the member pager from memberBackup and rebuilds the numbers 1 to 12. If the member
     * load failed, the backup is empty and the member pager ends up empty.
     */
    private void resetMembers() {
        this.memberData.clear();
        this.memberData.addAll(this.memberBackup);
        this.memberAdapter.notifyDataSetChanged();

        this.otherData.clear();
        for (int i = 1; i <= 12; i++) {
            this.otherData.add(i + "");
        }
        this.otherAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.view_tool_line) {
            // An id that matches no case keeps the previous lineType, which is then applied again
            // unchanged.
            if (checkedId == R.id.btn_line) {
                this.lineType = LineContainer.LineType.LINE;
            } else if (checkedId == R.id.btn_dotLine) {
                this.lineType = LineContainer.LineType.DOTLINE;
            } else if (checkedId == R.id.btn_arrowLine) {
                this.lineType = LineContainer.LineType.ARROWLINE;
            } else if (checkedId == R.id.btn_dotArrowLine) {
                this.lineType = LineContainer.LineType.DOTARROWLINE;
            }
            this.lineContainer.setLineType(lineType);

        } else if (group.getId() == R.id.rg_kind) {
            // Only the draw-line mode enables the line container; the other two modes turn drawing
            // off and show their own pager.
            if (checkedId == R.id.btn_member) {
                this.lineContainer.setEnable(false);

                this.memberPager.setVisibility(View.VISIBLE);
                this.otherPager.setVisibility(View.GONE);
                this.toolLineGroup.setVisibility(View.GONE);
            } else if (checkedId == R.id.btn_draw_line) {
                this.lineContainer.setEnable(true);

                this.memberPager.setVisibility(View.GONE);
                this.otherPager.setVisibility(View.GONE);
                this.toolLineGroup.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.btn_other) {
                this.lineContainer.setEnable(false);

                this.memberPager.setVisibility(View.GONE);
                this.otherPager.setVisibility(View.VISIBLE);
                this.toolLineGroup.setVisibility(View.GONE);
            }
        } else if (group.getId() == R.id.rg_map_kind) {
            // This picks the smaller-field background (bg_field_5) or the standard background
            // (bg_field) for the board.
            if (checkedId == R.id.rb_map_5) {
                this.boardContainer.setBackgroundResource(R.drawable.bg_field_5);
            } else if (checkedId == R.id.rb_map_10) {
                this.boardContainer.setBackgroundResource(R.drawable.bg_field);
            }
        }
    }

    private void loadTeamMembers() {

        // Requests the members of the team whose id comes from MatchHelper, showing a loading view
        // while the request runs.
        AppSession.getInstance().getClient().new TextRequest().append("team/members", new JSONObject().put("t_id", MatchHelper.getTeamId()), new AsyncResponseHandler() {
            @Override
            protected void handleBusinessData(Object object) {
                JSONArray jArray = (JSONArray) object;
                memberData.clear();
                // The response is parsed twice, once for the visible list and once for the backup.
                // The backup is appended to without clearing, and this method runs once, from
                // onCreate.
                memberData.addAll(Player.parseList(jArray));
                memberBackup.addAll(Player.parseList(jArray));
                memberAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int statusCode, String response) {
                // On failure, memberData and memberBackup stay empty, so the member pager shows
                // nothing.
                AppSession.getInstance().getInfoHandler().showError("获取球员信息失败");
            }
        }).send(new LoadingView(this).setMessage("正在获取球员信息"));
    }
}
