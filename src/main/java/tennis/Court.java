/*
 * Holds court dimensions as fixed-point constants built with FixedMath, plus two bounds tests on x
 * and z. isInCourt checks the whole court rectangle, while isInCourtAt mirrors the point into one
 * quarter and checks that. Both tests widen each side by edgeTolerance.
 */
package tennis;

public final class Court {
	public static final String[] slamNames = { "   Australian Slam",
			" Paris Inter", "  London Trophy", "U.S. Cup" };

	public static final String[] slamNamesCn = { "澳网公开赛", "巴黎公开赛", "温网公开赛",
			"美网公开赛" };

	public static final int courtLength = FixedMath.fromParts(12, 1500);
	/**
	 * These lengths follow courtLength: a margin of a tenth, the service line that margin short of
	 * it, a third, two thirds and a half.
	 */
	public static final int baselineMargin = courtLength / 10;
	public static final int serviceLineY = courtLength - baselineMargin;
	public static final int thirdLength = courtLength / 3;
	public static final int twoThirdsLength = thirdLength << 1;
	public static final int netY = courtLength / 2;

	public static final int courtWidth = FixedMath.fromParts(4, 6188);
	public static final int sidelineLimit = (courtWidth * 9) / 10;
	public static final int serveLimit = FixedMath.fromParts(6, 4008);
	public static final int ceilingHeight = FixedMath.fromParts(17, 3000);
	public static final int halfWidth = FixedMath.fromParts(9, 9400);
	public static final int bounceLimit = FixedMath.toFixed(1);
	public static final int restSpeed = FixedMath.fromParts(1, 2500);
	public static final int netHalfWidth = FixedMath.fromParts(6, 7000);
	private static int edgeTolerance = FixedMath.fromParts(0, 500);

	public static boolean isInCourt(int x, int z) {
		if (x >= -(courtWidth + edgeTolerance)
				&& x <= courtWidth + edgeTolerance
				&& z >= -(courtLength + edgeTolerance)
				&& z <= courtLength + edgeTolerance) {
			return true;
		}
		return false;
	}

	public static boolean isInCourtAt(int region, int x, int z) {
		// Mirrors other regions onto the quarter tested below: 2 flips x, 3 flips both by falling
		// through, and 4 flips z. For example, region 3 maps (2, 3) to (-2, -3). Any other region
		// is tested unchanged.
		switch (region) {
		case 2:
			x = -x;
			break;
		case 3:
			x = -x;
			// falls through
		case 4:
			z = -z;
			break;
		}

		if (z <= edgeTolerance && z >= -(serveLimit + edgeTolerance)
				&& x <= edgeTolerance
				&& x >= -(courtWidth + edgeTolerance)) {
			return true;
		}
		return false;
	}
}
