/*
 * Shows one match's details in one of two modes chosen at construction. In apply mode it inflates
 * the apply layout and lets MatchDetailPanel drive it. Otherwise it inflates the detail layout and
 * hands it to MatchDetailShowHelper.
 */
package cn.galleno.football.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galleno.football.R;
import cn.galleno.football.model.MatchDetailPanel;
import cn.galleno.football.model.MatchDetailShowHelper;

import lib.common.model.json.JSONObject;

public class MatchDetailFragment extends Fragment {
    
    private String matchId;
    private boolean applyMode;
    private JSONObject matchInfo;
    private MatchDetailPanel applyHelper;

    public MatchDetailFragment(String matchId, JSONObject matchInfo, boolean applyMode) {
        super();
        this.matchId = matchId;
        this.matchInfo = matchInfo;
        this.applyMode = applyMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (applyMode) {
            view = inflater.inflate(R.layout.activity_apply_match, container, false);
            // Only the apply-mode panel is kept, because onDestroyView must cancel its request.
            applyHelper = new MatchDetailPanel(getActivity(), matchId, matchInfo, view);
        } else {
            view = inflater.inflate(R.layout.activity_match_detail, container, false);
            // The show helper is not stored, so nothing is cancelled for it on destroy.
            new MatchDetailShowHelper(getActivity(), matchId, matchInfo, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (applyHelper != null) {
            applyHelper.cancelRequest();
        }
        super.onDestroyView();
    }

}
