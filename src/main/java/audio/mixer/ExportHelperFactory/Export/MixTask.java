/*
 * Subclasses do the mixing, and being a Thread they can run it off the caller's thread, reporting
 * the outcome to a Listener.
 */
package audio.mixer.ExportHelperFactory.Export;

/**
 * A mix of speech and music written on its own thread.
 */
public abstract class MixTask extends Thread {

    public interface Listener {
        void onComplete();

        void onError();
    }

    /** Starts mixing; the listener is told how it ended. */
    public abstract void startMix(Listener listener);

    /** Stops a running mix. */
    public abstract void cacel();
}
