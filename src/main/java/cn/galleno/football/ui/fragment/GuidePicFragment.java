/*
 * One page of a six-image guide. It shows the image for its position, and only on the last page
 * shows an enter button that opens EntryActivity and closes the host activity.
 */
package cn.galleno.football.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galleno.football.R;
import cn.galleno.football.ui.activity.EntryActivity;

public class GuidePicFragment extends Fragment implements View.OnClickListener {

    private ImageView picView;
    /**
     * Indexed by position, so position must be 0 to 5.
     */
    private int[] guideImages = {R.drawable.guide01, R.drawable.guide02, R.drawable.guide03, R.drawable.guide04, R.drawable.guide05, R.drawable.guide06};

    private int position;

    public GuidePicFragment(int position) {

        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guide_pic, container,
                false);
        picView = (ImageView) root.findViewById(R.id.iv_guide_pic);
        picView.setImageResource(guideImages[position]);
        // Position 5 is the sixth and last image, the only page that shows the enter button.
        root.findViewById(R.id.enter_football_time).setVisibility(position == 5 ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.enter_football_time).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enter_football_time:
                startActivity(new Intent(getActivity(), EntryActivity.class));
                // Finishing the host takes the guide off the back stack, so pressing back from the
                // entry screen does not return here.
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
