package lib.android.view.image.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.android.R;

import lib.android.model.bitmap.BitmapLoader;
import lib.android.model.bitmap.LoadHook;
import lib.common.model.Singletons;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the images of a PreviewImageData in a pager, a zoomable PhotoView per page. The data is
 * set before the preview screen opens, which then hands its pager to setView. Subclasses, shared
 * through Singletons, give the loader, the fallback image and the error report.
 */
public abstract class ImagePreviewHandler {

    private static final String ARG_HANDLER = "handler";
    private static final String ARG_POSITION = "position";

    private PreviewImageData data;
    private int currentPosition;

    public void setData(PreviewImageData data) {
        this.data = data;
        currentPosition = data.getInitialPosition();
    }

    public PreviewImageData getData() {
        return data;
    }

    /**
     * The position of the page the pager shows, or the data's initial position before it has one.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Fills the pager with a page per image of the data and turns it to the initial position.
     */
    public void setView(ViewPager pager, FragmentManager fragmentManager) {
        pager.setAdapter(new FragmentStatePagerAdapter(fragmentManager) {

            @Override
            public Fragment getItem(int position) {
                Bundle args = new Bundle();
                args.putString(ARG_HANDLER, ImagePreviewHandler.this.getClass().getName());
                args.putInt(ARG_POSITION, position);
                Fragment page = new PageFragment();
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return data.getCount();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }
        });
        currentPosition = data.getInitialPosition();
        pager.setCurrentItem(currentPosition, false);
    }

    /**
     * The image shown until a page's thumb or image arrives.
     */
    protected abstract int getDefaultImageResId();

    /**
     * A page's image could not be loaded.
     */
    protected abstract void onLoadImageError();

    protected abstract BitmapLoader getBitmapLoader();

    /**
     * Shows the image at position in photoView: the default image, then the thumb, then the image
     * decoded for the screen width. progress shows until the image arrives or fails.
     */
    private void bindPage(final PhotoView photoView, final View progress, int position, Activity activity) {
        photoView.setImageResource(getDefaultImageResId());
        data.initPhotoView(photoView, position, activity);
        final boolean[] imageShown = new boolean[1];
        String thumb = data.getThumb(position);
        if (!TextUtils.isEmpty(thumb)) {
            getBitmapLoader().getRequest(thumb).load(new PageHook() {

                @Override
                public void onShow(Bitmap bitmap) {
                    if (!imageShown[0]) {
                        photoView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onError() {
                }
            }).commit();
        }
        progress.setVisibility(View.VISIBLE);
        getBitmapLoader().getRequest(data.getImage(position)).fitSize(1, 0).load(new PageHook() {

            @Override
            public void onShow(Bitmap bitmap) {
                imageShown[0] = true;
                photoView.setImageBitmap(bitmap);
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                progress.setVisibility(View.GONE);
                onLoadImageError();
            }
        }).commit();
    }

    private abstract static class PageHook implements LoadHook {

        @Override
        public boolean onStartLoading() {
            return true;
        }

        @Override
        public boolean isAbort() {
            return false;
        }
    }

    /**
     * One page. It finds its handler by class name, so pages the fragment manager restores still
     * reach the shared handler.
     */
    public static class PageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_image_preview, container, false);
            ImagePreviewHandler handler;
            try {
                handler = (ImagePreviewHandler) Singletons.get(Class.forName(getArguments().getString(ARG_HANDLER)));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            handler.bindPage((PhotoView) view.findViewById(R.id.image_preview_pv),
                    view.findViewById(R.id.image_preview_pb), getArguments().getInt(ARG_POSITION), getActivity());
            return view;
        }
    }
}
