package lib.android.entity.enums;

/**
 * The side of an anchor view that something is placed at.
 */
public enum Orientation {
    LEFT
}
