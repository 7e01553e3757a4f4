package lib.android.model.bitmap;

/**
 * How a ThumbDimension rounds the power-of-two sample size an image side is decoded with.
 */
public enum FitType {

    /**
     * The sample stays near the source: the decoded side is at least the target size, so the image
     * fills its target without being blown up.
     */
    RoundNear,

    /**
     * The sample goes the far way: the decoded side is at most the target size.
     */
    RoundFar
}
