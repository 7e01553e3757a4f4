/*
 * Fills one row of a GridAutoLayout with circular face images from a JSON array, using the last
 * column for a "more" image when the faces fill the row. The column count read from the layout at
 * construction is replaced when the layout reports a measured count, and both getItemCount and
 * getView depend on it.
 */
package cn.galleno.football.model.teamhome;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galleno.football.R;
import cn.galleno.football.model.ImageLoader;

import lib.android.widget.CircleImageView;
import lib.android.widget.GridAutoLayout;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class FaceGridAdapter implements GridAutoLayout.ContentHook {
	private JSONArray faces;
	private int columns;
	private String faceUrl;
	public FaceGridAdapter(JSONArray faces, GridAutoLayout layout){
		this.faces = faces;
		layout.setContentHook(this);
		columns = layout.getColumnNumber();
	}
	@Override
	public int getItemCount() {
		// Caps the row at columns: 10 faces and 5 columns give 5 cells, while 3 faces give 3.
		return faces.length() < columns ? faces.length() : columns;
	}

	@Override
	public int getItemHeight(int width) {
		return width;
	}

	@Override
	public View getView(ViewGroup parent, final int width, int position) {
		ImageView result;
		result = new CircleImageView(parent.getContext());
		// Reached only when the row is full: with 10 faces and 5 columns, cells 0 to 3 show faces
		// and cell 4 shows face_more, but with fewer faces than columns no cell has this index.
		if (position == columns - 1) {
			result.setImageResource(R.drawable.face_more);
			result.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			return result;
		}
		JSONObject face = faces.getJSONObject(position);
		faceUrl = face.getString("face_s");
		// An empty face_s URL shows the default face without a network load.
		if ("".equals(faceUrl)) {
			result.setImageResource(R.drawable.face_default);
		} else {
			Singletons.get(ImageLoader.class).getRequest(faceUrl).into(result).fitWidth(width).fitHeight(width)
					.placeholder(R.drawable.face_default).commit();
		}
		result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		return result;
	}

	@Override
	public void onMeasured(int type, int size) {
		// type 1 reports the measured column count
		if (type == 1) {
			columns = size;
		}
	}

}
