/*
 * Holds shared animation tables: a flat table of 16 ints, eleven frame-index sequences of four to
 * seven steps, and four frame durations built with FixedMath.fromParts.
 */
package app.game;

import tennis.FixedMath;

public final class GameConstants {
	public static final int[] SPRITE_ORIGINS = { 36, 58, 26, 40, 32, 45, 23, 32, 29,
			91, 15, 59, 18, 54, 10, 39 };
	public static final int[][] FRAME_SEQUENCES = {
			{ 0, 1, 2, 3 },
			{ 0, 1, 4, 3 },
			{ 5, 6, 7, 8 },
			{ 5, 6, 9, 8 },
			{ 1, 2, 3, 4 },
			{ 0, 1, 2, 3, 4 },
			{ 5, 6, 7, 8, 9 },
			{ 6, 7, 8, 9 },
			{ 0, 1, 2, 3, 4, 5, 6 },
			{ 0, 1, 2, 1 },
			{ 3, 4, 5, 4 },
	};
	/**
	 * Every duration passes 0 as its first part, and the walk step passes 1500 where swing and
	 * serve pass 1000.
	 */
	public static final int SWING_FRAME_TIME = FixedMath.fromParts(0, 1000);
	public static final int RUN_FRAME_TIME = FixedMath.fromParts(0, 1200);
	public static final int SERVE_FRAME_TIME = FixedMath.fromParts(0, 1000);
	public static final int WALK_FRAME_TIME = FixedMath.fromParts(0, 1500);
}
