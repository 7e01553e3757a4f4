/*
 * Shows a list of MatchInfo rows for recording per-player match data in one of three modes. Score
 * mode counts in statusCode, card mode stores "1" or "2" in remark, and other mode counts in
 * sortIndex. Each row edits its MatchInfo in place, and submit passes the same list and mode to
 * the confirm listener. setMode does not refresh the list, so it should be called before
 * setMembers, whose notifyDataSetChanged redraws the rows.
 */
package cn.galleno.football.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.ad.MatchInfo;
import cn.galleno.football.model.ImageLoader;

import java.util.ArrayList;

import lib.android.model.adapter.ViewHolder;
import lib.android.model.adapter.ViewHolderHook;
import lib.common.model.Singletons;

public class RecordDataDialog extends Dialog implements View.OnClickListener{

    public static final int MODE_SCORE = 0;
    public static final int MODE_CARD = 1;
    public static final int MODE_OTHER = 2;
    /**
     * Card values stored in MatchInfo.remark and also used as view tags on the card buttons.
     */
    public static final String CARD_YELLOW = "1";
    public static final String CARD_RED = "2";

    private ListView listView;
    private TextView titleView;
    private ArrayList<MatchInfo> members;
    private int mode;
    private RecordConfirmListener listener;
    private BaseAdapter adapter;

    public RecordDataDialog(Context context) {
        super(context, R.style.EntryDataDialogStyle);
        setContentView(R.layout.dialog_record_data);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        findViewById(R.id.v_mask).setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_list);
        titleView = (TextView) findViewById(R.id.tv_title);

        members = new ArrayList<>();
        // The adapter reads the members field each time it is called, so the list that setMembers
        // assigns takes effect on the next refresh.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return members.size();
            }

            @Override
            public Object getItem(int position) {
                return members.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                // Marks trailing rows as type 1. In card mode, with 5 members, positions above 2
                // (3 and 4) are type 1; in other mode, only positions above 3 (just 4) are. Score
                // mode always returns 0.
                return (position > members.size() - 3 && mode == MODE_CARD)
                        || (position > members.size() - 2 && mode == MODE_OTHER)
                        ? 1 : 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows of type 1 get a fresh empty View, so those members show nothing and cannot
                // be edited.
                if (getItemViewType(position) == 1 || getItemViewType(position) == 2)
                    return new View(getContext());

                final MatchInfo member = members.get(position);
                ViewHolder holder = ViewHolder.get(convertView, parent, position, new ViewHolderHook() {
                    @Override
                    public int getItemViewId(int viewType) {
                        return R.layout.item_record_data;
                    }

                    @Override
                    public View getItemView(int viewType) {
                        return null;
                    }

                    @Override
                    public int getItemViewType(int position) {
                        return 0;
                    }

                    @Override
                    public boolean onRebind(ViewHolder holder, int position) {
                        return true;
                    }
                });
                String name = member.getNickname();
                holder.getTextView(R.id.tv_name).setText(name);

                // The nickname is compared with == against two fixed labels to pick a bundled
                // drawable. Any other row loads its face URL at 35x35 with the default face as
                // placeholder.
                if(name == "乌龙球"){
                    holder.getImageView(R.id.civ_icon).setImageResource(R.drawable.face_wl);
                } else if(name == "外援") {
                    holder.getImageView(R.id.civ_icon).setImageResource(R.drawable.face_default);
                } else {
                    Singletons.get(ImageLoader.class).getRequest(member.getFaceUrl())
                            .into(holder.getImageView(R.id.civ_icon))
                            .fitSize(35, 35)
                            .placeholder(R.drawable.face_default)
                            .commit();
                }

                if (mode == RecordDataDialog.MODE_CARD) {
                    holder.getView(R.id.tab_less_add).setVisibility(View.GONE);
                    holder.getView(R.id.tab_card).setVisibility(View.VISIBLE);

                    final View redView = holder.getView(R.id.v_red);
                    final View yellowView = holder.getView(R.id.v_yellow);
                    final String remark = member.getRemark();
                    // The stored remark sets the initial card state. A remark that is neither
                    // null, "1" nor "2" leaves the card views as they were.
                    if (remark == null) clearCard(yellowView, redView);
                    else if (remark.equals(CARD_YELLOW)) selectYellow(yellowView, redView);
                    else if (remark.equals(CARD_RED)) selectRed(yellowView, redView);

                    yellowView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A non-null tag means this card is currently shown as chosen, so
                            // tapping it clears both cards. Tapping the other card replaces the
                            // choice, because selectYellow and selectRed reset the opposite tag.
                            if (view.getTag() != null){
                                clearCard(yellowView, redView);
                                member.setRemark(null);
                            } else {
                                selectYellow(yellowView, redView);
                                member.setRemark(CARD_YELLOW);
                            }
                        }
                    });

                    redView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (view.getTag() != null){
                                clearCard(yellowView, redView);
                                member.setRemark(null);
                            } else {
                                selectRed(yellowView, redView);
                                member.setRemark(CARD_RED);
                            }
                        }
                    });

                } else {
                    holder.getView(R.id.tab_card).setVisibility(View.GONE);
                    holder.getView(R.id.tab_less_add).setVisibility(View.VISIBLE);

                    final TextView scoreView = holder.getTextView(R.id.tv_score);
                    // The same counter view shows statusCode in score mode and sortIndex in other
                    // mode. The plus and minus handlers pick the field the same way.
                    if (mode == MODE_SCORE)  scoreView.setText(member.getStatusCode() + "");
                    else scoreView.setText(member.getSortIndex() + "");
                    holder.getView(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mode == MODE_SCORE){
                                member.setStatusCode(member.getStatusCode() + 1);
                                scoreView.setText(member.getStatusCode() + "");
                            } else {
                                member.setSortIndex(member.getSortIndex() + 1);
                                scoreView.setText(member.getSortIndex() + "");
                            }
                        }
                    });
                    holder.getView(R.id.iv_less).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mode == MODE_SCORE){
                                // A value of 0 is not decremented, so the minus button stops at
                                // zero.
                                if (member.getStatusCode() != 0) {
                                    member.setStatusCode(member.getStatusCode() - 1);
                                    scoreView.setText(member.getStatusCode() + "");
                                }
                            } else {
                                if (member.getSortIndex() != 0) {
                                    member.setSortIndex(member.getSortIndex() - 1);
                                    scoreView.setText(member.getSortIndex() + "");
                                }
                            }
                        }
                    });
                }

                return holder.getConvertView();
            }


            // The three card helpers set both backgrounds and both tags together, keeping the
            // tags, which the click handlers read, in step with what is drawn.
            private void clearCard(final View yellowView, final View redView){
                yellowView.setBackgroundColor(Color.parseColor("#fffff6db"));
                redView.setBackgroundColor(Color.parseColor("#fffcd5cc"));
                yellowView.setTag(null);
                redView.setTag(null);
            }

            private void selectRed(final View yellowView, final View redView){
                yellowView.setBackgroundColor(Color.parseColor("#fffff6db"));
                redView.setBackgroundColor(Color.parseColor("#fff12d00"));
                yellowView.setTag(null);
                redView.setTag(CARD_RED);
            }

            private void selectYellow(final View yellowView, final View redView){
                yellowView.setBackgroundColor(Color.parseColor("#ffffd14c"));
                redView.setBackgroundColor(Color.parseColor("#fffcd5cc"));
                yellowView.setTag(CARD_YELLOW);
                redView.setTag(null);
            }
        };
        listView.setAdapter(adapter);
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public void setMembers(ArrayList<MatchInfo> members) {
        // Replaces the list reference rather than copying it, so edits made in the dialog change
        // the caller's MatchInfo objects.
        this.members = members;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Passes the edited list and the current mode. Tapping the mask view dismisses
                // without calling the listener.
                if (listener != null) listener.onConfirm(members, mode);
                dismiss();
                break;
            case R.id.v_mask:
                dismiss();
                break;
        }
    }

    public void setConfirmListener(RecordConfirmListener listener) {
        this.listener = listener;
    }

    public interface RecordConfirmListener{
        public void onConfirm(ArrayList<MatchInfo> members, int mode);
    }
}
