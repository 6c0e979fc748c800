package unnamed;

/**
 * Plays the play screen as a player would: looks at the row beyond the player's and presses the
 * key whose step ends on one of its platforms.
 */
public class Climber {

	/**
	 * The raw key of a step that lands, or 0 while none does.
	 */
	static int nextKey(GameScreen s) {
		Player p = s.player;
		if (p.frame != 0 || p.action != 0 && p.action != 1 || s.actionLeftActive || s.actionRightActive
				|| s.actionDownActive || s.currentCol >= s.platforms[s.currentRow].length) {
			return 0;
		}
		// On auto-scroll levels a player that climbs faster than the scroll leaves the screen at
		// the far edge.
		boolean auto = CommonData.gameMode == 2 || CommonData.levelType == 2;
		int y = p.position.y + p.position.height / 2;
		if (auto && (CommonData.scrollDirection == 0 ? y < CommonData.centerY : y > CommonData.centerY)) {
			return 0;
		}
		int down = CommonData.scrollDirection == 0 ? -1 : 1;
		Platform current = s.platforms[s.currentRow][s.currentCol];
		Rect box = p.anim.getBox(p.action, p.frame, Config.animBoxIndex, p.mirrored);
		int feet = p.position.x + box.x + box.width / 2;
		int[] keys = {-4, -3, CommonData.scrollDirection == 0 ? -1 : -2};
		int[] moves = {100, -100, 0};
		for (int k = 0; k < keys.length; k++) {
			for (int j = 0; j < Config.rowCount; j++) {
				for (int i = 0; i < s.rowSlotCount(j); i++) {
					Platform next = s.platforms[j][i];
					if (next.y == current.y + down * Config.rowHeight
							&& Math.abs(next.getCenterX() - (feet + moves[k])) < (next.moving ? 12 : 30)) {
						return keys[k];
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Climbs until the state leaves 4 or the frames run out, and returns the frames used.
	 */
	static int climb(int frames) {
		for (int f = 0; f < frames; f++) {
			if (CommonData.state != 4 || CommonData.loading) {
				return f;
			}
			int key = nextKey(Game.play());
			if (key != 0) {
				Game.canvas.keyPressed(key);
			}
			Game.frames(1);
		}
		return frames;
	}
}
