/*
 * Serves one picture list to both an in-list image area and a full-screen preview. The constructor
 * chooses the list, then hides both views, shows one large thumbnail, or shows a grid whose cells
 * getView builds. Tapping any image stores its index in position, hands this object to the
 * FbImagePreviewHandler singleton and starts ImagePreviewActivity. The PreviewImageData methods
 * expose the same list and that stored index.
 */
package cn.galleno.football.model.teamhome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.galleno.football.R;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.FbImagePreviewHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.ImagePreviewActivity;

import lib.android.model.adapter.ViewHolder;
import lib.android.model.bitmap.FitType;
import lib.android.model.bitmap.ThumbDimension;
import lib.android.util.CommonUtils;
import lib.android.view.image.preview.PreviewImageData;
import lib.android.widget.GridAutoLayout;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class PicturePreviewData implements PreviewImageData, GridAutoLayout.ContentHook {
	private JSONArray pictures;
	private int position;
	/**
	 * True when the pictures came from the client's pending files. Those entries are arrays whose
	 * first element is the URL, so picUrl reads them differently from server objects.
	 */
	private boolean fromCache;
	public PicturePreviewData(JSONObject source, ViewHolder holder){
		this(source, (GridAutoLayout)holder.getView(R.id.image_grid), holder.getImageView(R.id.iv_single), holder);
	}
	public PicturePreviewData(JSONObject source, GridAutoLayout grid, ImageView single){
		this(source, grid, single, null);
	}

	private PicturePreviewData(JSONObject source, GridAutoLayout grid, ImageView single, ViewHolder holder){
		// Pending files for this m_id take precedence over the server's pics array. A null result
		// means there are none, so the JSON copy is used.
		pictures = AppSession.getInstance().getClient().getPendingFiles(5, source.optInt("m_id"));
		if (pictures == null){
			pictures = source.getJSONArray("pics");
		}
		else{
			fromCache = true;
		}

		if (pictures.length() == 0){
			grid.setVisibility(View.GONE);
			single.setVisibility(View.GONE);
		}
		else if (pictures.length() == 1){
			grid.setVisibility(View.GONE);
			single.setVisibility(View.VISIBLE);
			final Activity activity = (Activity)single.getContext();
			single.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					position = 0;
					Singletons.get(FbImagePreviewHandler.class).setData(PicturePreviewData.this);
					activity.startActivity(new Intent(activity, ImagePreviewActivity.class));
				}
			});

			// The lone picture loads as a 180dp RoundFar thumbnail. With one picture, picUrl picks
			// pic_middle rather than pic_small.
			ThumbDimension size = new ThumbDimension(CommonUtils.dip2px(180f)).setType(FitType.RoundFar);
			Singletons.get(ImageLoader.class).getRequest(picUrl(0, true)).into(single)
					.placeholder(R.drawable.teamlogo).width(size).height(size).commit();
		}
		else{
			grid.setVisibility(View.VISIBLE);
			single.setVisibility(View.GONE);
			// Four pictures form a 2x2 grid. Any other count of two or more uses three columns, so
			// 5 pictures get 3 columns.
			if (pictures.length() == 4){
				grid.setColumnNumer(2);
			}
			else
				grid.setColumnNumer(3);
			// Only the multi-picture case registers this object as the grid's content hook.
			grid.setContentHook(this);
		}
	}

	/**
	 * Cached entries ignore isSmall and always give element 0. Server objects give pic_big for
	 * full size, and for thumbnails give pic_small when there are several pictures or pic_middle
	 * when there is one.
	 */
	private String picUrl(int position, boolean isSmall){
		return fromCache ? pictures.getJSONArray(position).getString(0) : pictures.getJSONObject(position).getString(isSmall ? pictures.length() > 1 ? "pic_small" : "pic_middle" : "pic_big");
	}


	@Override
	public int getItemCount() {
		return pictures.length();
	}

	@Override
	public int getItemHeight(int width) {
		return width;
	}

	@Override
	public View getView(ViewGroup parent, int width, final int position) {
		final Activity activity = (Activity)parent.getContext();
		ImageView result = new ImageView(activity);
		result.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Singletons.get(ImageLoader.class).getRequest(picUrl(position, true)).into(result)
				.fitHeight(width).fitWidth(width).placeholder(R.drawable.icon_block_white).commit();
		result.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped index is stored before the handler receives this object, because
				// getInitialPosition returns it.
				PicturePreviewData.this.position = position;
				Singletons.get(FbImagePreviewHandler.class).setData(PicturePreviewData.this);
				activity.startActivity(new Intent(activity, ImagePreviewActivity.class));
			}
		});
		return result;
	}

	@Override
	public void onMeasured(int type, int size) {

	}

	@Override
	public int getCount() {
		return pictures.length();
	}

	@Override
	public int getInitialPosition() {
		return position;
	}

	@Override
	public String getThumb(int index) {
		return picUrl(index, true);
	}

	@Override
	public String getImage(int index) {
		return picUrl(index, false);
	}

	@Override
	public void delete(int index) {

	}

	@Override
	public void initPhotoView(PhotoView photoView, final int index, final Activity activity) {
		// A long press offers to save the full-size URL of the picture at index.
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				savePicture(getImage(index), activity);
				return false;
			}
		});
	}

	private void savePicture(final String url, Activity activity){
		// The dialog has a single item, and choosing it passes the URL to MatchHelper.saveImage.
		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MatchHelper.saveImage(url);
			}
		}).create();
		dialog.show();
	}
}
