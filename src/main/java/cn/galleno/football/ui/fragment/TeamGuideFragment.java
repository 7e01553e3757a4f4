/*
 * Shows a guide screen with three choices for a user without a team. Two buttons open the
 * join-team and create-team activities. The third sends a "team/join" request with a fixed join
 * password while a loading view is shown. On success it saves the EXPERIENCE_JOINED preference and
 * posts a SelectListener.ConfirmEvent.
 */
package cn.galleno.football.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.SelectListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.dialog.LoadingView;
import cn.galleno.football.ui.activity.CreateTeamActivity;
import cn.galleno.football.ui.activity.JoinTeamActivity;

import com.galleno.lib.core.AsyncResponseHandler;

import lib.common.model.json.JSONObject;

/**
 * The fragment itself is the click listener for all three views, and onClick tells them apart by
 * view id.
 */
public class TeamGuideFragment extends Fragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_team_guide, container, false);
        view.findViewById(R.id.bt_add_team).setOnClickListener(this);
        view.findViewById(R.id.bt_create_team).setOnClickListener(this);
        view.findViewById(R.id.tv_enter_experience).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_add_team:
                Intent joinTeamIntent = new Intent(this.getActivity(), JoinTeamActivity.class);
                startActivity(joinTeamIntent);
                break;
            case R.id.bt_create_team:
                Intent intent = new Intent(this.getActivity(), CreateTeamActivity.class);
                startActivity(intent);
                break;
            case  R.id.tv_enter_experience:
                // The LoadingView passed to send shows its message while this request is in
                // flight.
                AppSession.getInstance().getClient().new TextRequest()
                        .append("team/join", new JSONObject().put("join_password", "<JOIN_PASSWORD>"), new AsyncResponseHandler() {
                            @Override
                            protected void handleBusinessData(Object data) {
                                // commit writes the preference synchronously, so the flag is saved
                                // before the confirm event is posted.
                                AppSession.getInstance().getUserPreferences()
                                        .edit().putBoolean(IntentKeys.EXPERIENCE_JOINED, true).commit();
                                try {
                                    // Any exception while posting the event goes to the app's info
                                    // handler, so it does not propagate out of the success
                                    // callback.
                                    AppSession.getInstance().getEventBus().post(new SelectListener.ConfirmEvent());
                                } catch (Exception e) {
                                    AppSession.getInstance().getInfoHandler().handleException(e);
                                }

                            }

                            @Override
                            public void onError(int statusCode, String description) {
                                // Status 418 is reported through showError, and every other
                                // failure status through showMessage with a different text.
                                if(statusCode == 418) {
                                    AppSession.getInstance().getInfoHandler().showError("你已加入该球队");
                                }else {
                                    AppSession.getInstance().getInfoHandler().showMessage("输入的密码无效");
                                }
                            }
                        })
                        .send(new LoadingView(getContext())
                                .setMessage("正在请求中"));
                break;
            default:
                break;
        }
    }
}
