package playback;

/**
 * The activity the player service reports to.
 */
public interface ActivityCallback {
}
