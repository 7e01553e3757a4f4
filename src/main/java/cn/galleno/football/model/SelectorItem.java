/*
 * Turns a TextView into a picker field. Tapping it registers this item with the client's loader
 * and opens SelectListActivity. The chosen IdName comes back through setValue, which also updates
 * the shown text.
 */
package cn.galleno.football.model;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.galleno.football.ui.activity.SelectListActivity;

import com.teldetec.api.lib.model.IdName;

/**
 * 点击后打开选择列表的文本项
 */
public abstract class SelectorItem implements View.OnClickListener , com.teldetec.api.lib.select.SelectorHolder.Selectable {

    private TextView textView;

    private int defaultId;

    private IdName value;

    public SelectorItem(TextView textView, int defaultId, CharSequence label) {
        this.textView = textView;
        this.defaultId = defaultId;
        // The starting value pairs defaultId with the label. A null label leaves the TextView's
        // current text unchanged.
        this.value = new IdName(defaultId, label == null ? null : label.toString());

        if (label != null)
            textView.setText(label);
        textView.setOnClickListener(this);
    }

    public IdName getValue() {
        return value;
    }

    @Override
    public void onClick(View view) {
        AppSession.getInstance().getClient().getLoader()
                .register(this);
        // The TextView's context is cast to Activity to start the list screen, so the view must be
        // hosted by an Activity.
        Activity activity = (Activity) textView.getContext();
        activity.startActivity(
                new Intent(activity, SelectListActivity.class));
    }

    @Override
    public void setValue(IdName value) {
        this.value = value;
        textView.setText(value.getName());
    }

    @Override
    public int getSelectedId() {
        // Falls back to defaultId only when value is null; otherwise the selected IdName's id is
        // returned.
        return value == null ? defaultId : value.getId();
    }
}
