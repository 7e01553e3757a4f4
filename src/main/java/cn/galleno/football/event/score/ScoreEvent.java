package cn.galleno.football.event.score;

import cn.galleno.football.event.SelectListener;

/**
 * A sign-up answered from a chat match card; value 3 refreshes the team feed, like
 * SelectListener.TypeEvent(3), whose subscribers receive it.
 */
public class ScoreEvent extends SelectListener.TypeEvent {

    public ScoreEvent(int value) {
        super(value);
    }
}
