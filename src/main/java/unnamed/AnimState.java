package unnamed;

/**
 * Playback state of one animation: whether it runs, its sequence and its frame.
 */
public class AnimState {

	public boolean active;
	public int action;
	public int frame;
}
