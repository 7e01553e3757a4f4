/*
 * Inflates the event schedule layout and returns it; it is a framework fragment, not a support
 * one, and holds no state of its own.
 */
package cn.galleno.football.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galleno.football.R;

public class EventScheduleFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event_schedule, container, false);
        return rootView;
    }
}
