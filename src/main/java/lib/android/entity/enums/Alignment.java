package lib.android.entity.enums;

/**
 * How a view is aligned along the side of the anchor it is placed at.
 */
public enum Alignment {
    CENTER
}
