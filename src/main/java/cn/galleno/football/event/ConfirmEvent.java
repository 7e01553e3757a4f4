package cn.galleno.football.event;

/**
 * The user's teams changed (a team was edited): SelectListener subscribers reload the team list
 * and the current team.
 */
public class ConfirmEvent extends SelectListener.ConfirmEvent {
}
