package cn.galleno.football.model;

import lib.android.view.image.preview.PreviewImageData;

/**
 * Preview image data that also gives, for each position, a start time, the full image URL and a
 * thumbnail URL.
 */
public interface MatchImagePreviewData extends PreviewImageData {

    long getStartTime(int position);

    String getImageUrl(int position);

    String getThumbUrl(int position);
}
