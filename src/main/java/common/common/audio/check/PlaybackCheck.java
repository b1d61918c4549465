/*
 * Skips null, empty and whitespace-only addresses. Any other text passes, whatever it contains.
 */
package common.common.audio.check;

/** Says whether a sample address can't be played at all, so the player is not started for it. */
public class PlaybackCheck {
    public static boolean shouldSkip(String url) {
        return url == null || url.trim().isEmpty();
    }
}
