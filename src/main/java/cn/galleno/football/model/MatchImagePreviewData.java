package cn.galleno.football.model;

import lib.android.view.image.preview.PreviewImageData;

/**
 * Preview image data that also gives, for each position, a start time, the caption and the id of
 * the moment the picture belongs to.
 */
public interface MatchImagePreviewData extends PreviewImageData {

    long getStartTime(int position);

    String getCaption(int position);

    String getMomentId(int position);
}
