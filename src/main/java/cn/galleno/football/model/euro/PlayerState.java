/*
 * Lists the playback stages a video player can be in.
 */
package cn.galleno.football.model.euro;

public enum PlayerState {
    Init, Preparing, Playing, Pause
}
