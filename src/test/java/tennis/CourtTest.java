/*
 * Checks the court's bounds tests at their edges, up to each line plus the tolerance and one unit
 * past it.
 */
package tennis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CourtTest {
	private static final int TOLERANCE = FixedMath.fromParts(0, 500);

	@Test
	public void courtBoxReachesTheLinesPlusTolerance() {
		int w = Court.courtWidth + TOLERANCE, l = Court.courtLength + TOLERANCE;
		assertTrue(Court.isInCourt(w, l));
		assertTrue(Court.isInCourt(-w, -l));
		assertFalse(Court.isInCourt(w + 1, 0));
		assertFalse(Court.isInCourt(0, -l - 1));
	}

	@Test
	public void serviceBoxIsMirroredPerRegion() {
		// This is the middle of a service quarter. The asserts show that region 1 takes negative x
		// and z, 2 positive x and negative z, 3 both positive, and 4 negative x and positive z.
		int x = Court.courtWidth / 2, z = Court.serveLimit / 2;
		assertTrue(Court.isInCourtAt(1, -x, -z));
		assertFalse(Court.isInCourtAt(1, x, -z));
		assertTrue(Court.isInCourtAt(2, x, -z));
		assertTrue(Court.isInCourtAt(3, x, z));
		assertTrue(Court.isInCourtAt(4, -x, z));
		assertFalse(Court.isInCourtAt(4, -x, -z));
		assertFalse(Court.isInCourtAt(1, -x, -(Court.serveLimit + TOLERANCE) - 1));
	}
}
