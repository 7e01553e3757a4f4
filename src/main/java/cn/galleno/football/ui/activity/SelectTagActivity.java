/*
 * Shows a grid of player or team tags for multiple selection, chosen by the TAG_TYPE extra (3
 * gives user tags, 6 team tags, default 3), with the tags from SELECTED_TAGS preselected. onCreate
 * must call bindViews before setupAdapter, because setupAdapter writes to titleView and
 * maxTagView. Finish returns the adapter's current selection as a Serializable extra with
 * RESULT_OK, and back closes without setting a result.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.adapter.TagGridAdapter;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.table.fb_dict_team_tags;
import cn.galleno.football.table.fb_dict_user_tags;

import com.teldetec.api.lib.model.IdName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择球员、球队标签
 *
 */
public class SelectTagActivity extends BaseActivity implements View.OnClickListener {
    //用户标签
    private GridView gridView;
    private TagGridAdapter adapter;
    /**
     * Stays an empty list when tagType is neither 3 nor 6, so the grid then shows no tags.
     */
    private List<IdName> tags = new ArrayList<>();
    /**
     * Replaced in onCreate by the intent extra; this becomes null if the caller sent none, and
     * that null is what reaches the adapter.
     */
    private List<IdName> selectedTags = new ArrayList<>();
    private TextView finishButton;
    private ImageView backButton;
    private TextView titleView;
    private TextView maxTagView;
    private int tagType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_tags);
        tagType = getIntent().getIntExtra(IntentKeys.TAG_TYPE, 3);
        // An unchecked cast, so the caller must put a Serializable List of IdName under
        // SELECTED_TAGS.
        selectedTags = (List<IdName>) getIntent().getSerializableExtra(IntentKeys.SELECTED_TAGS);

        bindViews();
        setupAdapter();
    }

    private void setupAdapter() {
        if (tagType == 3) {
            tags = AppSession.getInstance().getClient().getListByTable(fb_dict_user_tags.class);
            titleView.setText("设置个人标签");
            maxTagView.setText("最多选择6个标签");
        } else if (tagType == 6) {
            tags = AppSession.getInstance().getClient().getListByTable(fb_dict_team_tags.class);
            titleView.setText("设置球队标签");
            maxTagView.setText("最多选择6个标签");
        }

        // The 6 passed here matches the six-tag limit stated in maxTagView.
        adapter = new TagGridAdapter(tags, 6, selectedTags);
        gridView.setAdapter(adapter);
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        finishButton = (TextView) findViewById(R.id.tv_select_tag_finish);
        titleView = (TextView) findViewById(R.id.tv_title);
        maxTagView = (TextView) findViewById(R.id.tv_max_tag);

        gridView = (GridView) findViewById(R.id.gv_tag);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_select_tag_finish) {
            // The selection is read from the adapter only at finish time.
            selectedTags = adapter.getSelectedItems();
            Intent intent = new Intent();
            // The cast throws ClassCastException at runtime if the adapter's list is not
            // Serializable.
            intent.putExtra(IntentKeys.SELECTED_TAGS, (Serializable) selectedTags);
            setResult(RESULT_OK, intent);
            finish();

        } else if (v.getId() == R.id.iv_back) {
            // No setResult call, so the caller receives RESULT_CANCELED with no data.
            finish();
        }
    }
}
