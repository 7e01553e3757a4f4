package cn.galleno.football.event;

/**
 * Posted once, on the 20th launch; RefreshListener subscribers receive it.
 */
public class RefreshEvent extends RefreshListener.RefreshEvent {
}
