package cn.galleno.football.event;

/**
 * Events posted under the AppEvents name. Each extends the member event of the listener that
 * receives it, so SelectListener subscribers get them.
 */
public final class AppEvents {

    private AppEvents() {
    }

    /**
     * The user's teams changed (a team was created): the team list and current team reload.
     */
    public static class ConfirmEvent extends SelectListener.ConfirmEvent {
    }

    /**
     * Content of the current team changed; value 3 refreshes the team feed.
     */
    public static class TypeEvent extends SelectListener.TypeEvent {

        public TypeEvent(int value) {
            super(value);
        }
    }
}
