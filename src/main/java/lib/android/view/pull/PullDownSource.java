package lib.android.view.pull;

/**
 * Something the user pulls down; its hooks follow the pull.
 */
public interface PullDownSource {

    /**
     * Adds a hook told of the pulls; adding the same hook again does nothing.
     */
    void addHook(Hook hook);

    /**
     * Follows a pull: onPull as the finger moves, onRelease once when the pull ends.
     */
    interface Hook {

        /**
         * @param distance how far, in pixels, the finger is below where the pull started; more than 0
         */
        void onPull(int distance);

        /**
         * The finger was lifted, or went back up to where the pull started.
         */
        void onRelease();
    }
}
