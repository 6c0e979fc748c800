package unnamed;

/**
 * Play time in milliseconds. update() adds the time since the last frame; reset() restarts the
 * count from now, so time spent paused is left out.
 */
public class Clock {

	public long time;
	long last;

	public void update() {
		long now = System.currentTimeMillis();
		if (last != 0) {
			time += now - last;
		}
		last = now;
	}

	public void reset() {
		last = System.currentTimeMillis();
	}
}
