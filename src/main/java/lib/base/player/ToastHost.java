/*
 * The four callbacks PcmPlayer posts: pause, start or resume, natural end, and release.
 */
package lib.base.player;

/** Hears what the PcmPlayer does; called on the main thread. */
public interface ToastHost {
    void pausePlayback();

    void onLrcPlay();

    void onPlayCompleted();

    void onPlayerDestroy();
}
