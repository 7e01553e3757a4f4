/*
 * Shows mood-based likes for a match: four mood icons the user taps to add, change or cancel their
 * own mood, a grid of liker faces each badged with its mood, and a comment count. setData must run
 * before a tap, because onClick uses the CommentListPage and event id it stores. showLikes finds
 * the current user's mood and highlights that icon. A tap sends like/create or like/cancel batched
 * with the list model's requests, and on success marks the model as commented. Mood values run
 * from 1 to 4, and each is one more than its index in the icon and bitmap lists.
 */
package cn.galleno.football.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.CommentListPage;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.core.AsyncResponseHandler;

import java.util.ArrayList;
import java.util.List;

import lib.android.util.CommonUtils;
import lib.android.widget.GridAutoLayout;
import lib.android.widget.RequestListenPage;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class MatchLikeView extends FrameLayout implements View.OnClickListener,
        GridAutoLayout.ContentHook {

    private TextView commentCountView;
    private GridAutoLayout gridLayout;

    /**
     * Mood icons in the order good, happy, upset, bad; index plus one is the mood value sent and
     * compared with myMood.
     */
    private List<ImageView> moodViews;
    /**
     * normalIcons and selectedIcons hold the plain and highlighted drawables, indexed the same way
     * as moodViews.
     */
    private int[] normalIcons;
    private int[] selectedIcons;
    /**
     * Decoded once in initView and reused for every cell's mood badge, indexed by mood minus one.
     */
    private List<Bitmap> moodBitmaps;

    private CommentListPage likeModel;

    private JSONArray likeArray;
    /**
     * Event id posted as "father_id"; null until setData runs.
     */
    private String fatherId;
    /**
     * The current user's mood from the last showLikes, or 0 when they have none.
     */
    private int myMood;

    public MatchLikeView(Context context) {
        super(context);
        initView(context);
    }

    public MatchLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_match_detail_like,
                this);

        gridLayout = (GridAutoLayout) findViewById(R.id.grid);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);

        moodViews = new ArrayList<ImageView>(4);
        // The order of these ids fixes which view stands for which mood number.
        int[] imgIds = new int[]{R.id.iv_good, R.id.iv_happy, R.id.iv_upset,
                R.id.iv_bad};
        for (int id : imgIds) {
            ImageView img = (ImageView) findViewById(id);
            moodViews.add(img);

            img.setOnClickListener(this);
        }

        moodBitmaps = new ArrayList<>(4);
        for (int id : new int[]{R.drawable.icon_good, R.drawable.icon_happy,
                R.drawable.icon_sad, R.drawable.icon_bad}) {
            moodBitmaps.add(BitmapFactory.decodeResource(getResources(), id));
        }

        selectedIcons = new int[]{R.drawable.icon_good_1,
                R.drawable.icon_happy_1, R.drawable.icon_sad_1,
                R.drawable.icon_bad_1};
        normalIcons = new int[]{R.drawable.icon_good_0,
                R.drawable.icon_happy_0, R.drawable.icon_sad_0,
                R.drawable.icon_bad_0, };
    }

    public void setData(CommentListPage model, String eventId) {
        likeModel = model;
        this.fatherId = eventId;
    }

    public void showLikes(JSONArray likes, RequestListenPage listenPage) {
        likeArray = likes;
        // Reset so that a user missing from the new list ends with no icon highlighted.
        myMood = 0;

        if (likes.length() > 0) {
            listenPage.showNext();

            gridLayout.setVisibility(VISIBLE);
            gridLayout.setContentHook(this);

            // Each liker's "u_id" is compared with the session user's; if the user appears twice,
            // the later entry's mood wins. A CheckedNullPointerException is passed to the info
            // handler and the loop goes on.
            for (int i = 0; i < likes.length(); ++i) {
                final JSONObject item = likes.getJSONObject(i);
                try {
                    if (item.optInt("u_id") == AppSession.getInstance().getClient()
                            .getUserInfo().optInt("u_id")) {
                        myMood = item.optInt("mood");
                    }
                } catch (CheckedNullPointerException e) {
                    AppSession.getInstance().getInfoHandler()
                            .handleException(e);
                }
            }
        } else {
            gridLayout.setVisibility(GONE);
        }

        // This also runs for an empty list, so all four icons reset. With myMood 3, the third view
        // shows selectedIcons[2] and the other three show their normal icons.
        for (int i = 0; i < moodViews.size(); ++i) {
            ImageView img = moodViews.get(i);

            if (myMood == i + 1) {
                img.setImageResource(selectedIcons[i]);
            } else {
                img.setImageResource(normalIcons[i]);
            }
        }

    }

    public void setCommentCount(int count) {
        if (count > 0) {
            commentCountView.setVisibility(VISIBLE);
            commentCountView.setText(count + "条评论");
        } else {
            commentCountView.setVisibility(GONE);
        }
    }

    @Override
    public View getView(ViewGroup viewGroup, int i, int position) {
        final JSONObject item = likeArray.getJSONObject(position);

        // attachToRoot is false, so the view is returned unattached for the grid to add. The
        // second int parameter is not used.
        View v = LayoutInflater.from(getContext()).inflate(
                R.layout.item_match_detail_face_head, viewGroup, false);

        ImageView imageView = (ImageView) v.findViewById(R.id.iv_head);
        Singletons.get(ImageLoader.class)
                .getRequest(item.getString("face_s"))
                .into(imageView)
                .fitSize(35, 35)
                .placeholder(R.drawable.face_default)
                .commit();

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Activity activity = (Activity) view.getContext();
                activity.startActivity(new Intent(activity,
                        MemberCardActivity.class).putExtra(IntentKeys.USER_ID,
                        item.getInt("u_id")));
            }
        });

        int mood = item.optInt("mood");
        // A mood of 0 or no "mood" key leaves the badge as the layout defines it; mood 2 shows
        // moodBitmaps.get(1), the happy bitmap.
        if (mood > 0) {
            ImageView moodView = (ImageView) v.findViewById(R.id.iv_mood);
            moodView.setImageBitmap(moodBitmaps.get(mood - 1));
        }

        return v;
    }

    @Override
    public int getItemHeight(int containerHeight) {
        // Every row is a fixed 35 dp converted to pixels, whatever the argument.
        return CommonUtils.dip2px(35);
    }

    @Override
    public int getItemCount() {
        return likeArray == null ? 0 : likeArray.length();
    }

    @Override
    public void onMeasured(int realWidth, int realHeight) {

    }

    @Override
    public void onClick(View view) {
        int i = moodViews.indexOf(view);
        // Clicks from anything other than the four mood icons are ignored.
        if (i == -1)
            return;

        AsyncResponseHandler handler = new AsyncResponseHandler() {
            @Override
            protected void handleBusinessData(Object obj) {
                // Only the model's commented flag is set here; the icons change only when
                // showLikes runs again.
                likeModel.setCommented(true);
            }
        };

        JSONObject postPack = new JSONObject().put("type", 2).put("father_id",
                fatherId);

        RequestPack pack;
        // Tapping the mood already chosen cancels it; any other icon sends like/create with mood i
        // + 1, so index 0 sends mood 1. Both requests post type 2.
        if (myMood == i + 1) {
            pack = AppSession.getInstance().getClient().new TextRequest()
                    .append("like/cancel", postPack, handler);
        } else {
            pack = AppSession.getInstance().getClient().new TextRequest()
                    .append("like/create", postPack.put("mood", i + 1), handler);
        }

        // The model appends to the same pack before it is sent, so its requests go out with the
        // like request.
        likeModel.batchAppendTo(pack);

        pack.send(new LoadingView(getContext()).setMessage("正在请求中"));
    }
}
