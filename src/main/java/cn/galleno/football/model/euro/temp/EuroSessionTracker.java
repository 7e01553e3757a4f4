package cn.galleno.football.model.euro.temp;

import android.media.MediaPlayer;

/**
 * The video session of the video screens: one MediaPlayer shared by the list rows and the full
 * screen, so at most one video plays at a time, and the list page the full screen was opened
 * from. The screens pause and resume the player with their lifecycle and release it when they go.
 * Used on the main thread only.
 */
public class EuroSessionTracker {

    private static MediaPlayer player;
    private static VideoListPage currentPage;
    /**
     * Whether pause stopped the player, so that resume plays on only what pause stopped.
     */
    private static boolean paused;

    /**
     * The shared player, made on first use and again after each release.
     */
    public static MediaPlayer getPlayer() {
        if (player == null) {
            player = new MediaPlayer();
        }
        return player;
    }

    /**
     * Whether mediaPlayer is the shared player and not released yet.
     */
    static boolean holds(MediaPlayer mediaPlayer) {
        return mediaPlayer != null && mediaPlayer == player;
    }

    /**
     * Pauses the shared player if it is playing.
     */
    public static void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
            paused = true;
        }
    }

    /**
     * Plays on the video that pause stopped; does nothing otherwise.
     */
    public static void resume() {
        if (player != null && paused) {
            player.start();
        }
        paused = false;
    }

    /**
     * Stops and frees the shared player; the next getPlayer makes a new one.
     */
    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        paused = false;
    }

    /**
     * The list page the full screen was opened from, or null.
     */
    public static VideoListPage getCurrentPage() {
        return currentPage;
    }

    public static void setCurrentPage(VideoListPage page) {
        currentPage = page;
    }
}
