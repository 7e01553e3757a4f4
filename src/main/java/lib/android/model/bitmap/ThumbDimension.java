package lib.android.model.bitmap;

/**
 * The target size, in pixels, of one side of a decoded bitmap, and how it is met (RoundNear unless
 * set). A size of 0 or less sets no target.
 */
public class ThumbDimension {

    private final int size;
    private FitType type = FitType.RoundNear;

    public ThumbDimension(int size) {
        this.size = size;
    }

    public ThumbDimension setType(FitType type) {
        this.type = type;
        return this;
    }

    int getSize() {
        return size;
    }

    FitType getType() {
        return type;
    }

    /**
     * The power-of-two sample size that brings a side of source pixels to this target by the type.
     */
    int getSampleSize(int source) {
        int sample = 1;
        if (type == FitType.RoundFar) {
            while (source / sample > size) {
                sample *= 2;
            }
        } else {
            while (source / (sample * 2) >= size) {
                sample *= 2;
            }
        }
        return sample;
    }
}
