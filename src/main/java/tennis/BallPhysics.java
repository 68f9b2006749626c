/*
 * Simulates one ball in fixed-point arithmetic through FixedMath. advance applies quadratic air
 * drag and gravity to velocity, predicts the end-of-step position, and passes the step to
 * resolveBounce. resolveBounce finds the earliest contact with the net, floor, side walls or end
 * walls inside the step, moves the ball there, reflects and damps velocity, and recurses on the
 * time left. predictTrajectory works the other way, filling velocity with a launch vector meant to
 * reach a target. predictedState is scratch space shared by these paths and is overwritten on
 * every use.
 */
package tennis;

public final class BallPhysics {
	/**
	 * Rebuilt from zero on every advance and only read inside that call.
	 */
	private Vector4 acceleration = new Vector4(false);
	public Vector4 velocity = new Vector4(false);
	public Vector4 position = new Vector4(true);
	/**
	 * advance does nothing while this is false.
	 */
	public boolean inPlay = false;

	/**
	 * Fixed-point values built with FixedMath.
	 */
	public static final int gravity = FixedMath.fromParts(9, 8000);

	private static int[] speedTable = {
	// Vertical and horizontal bounce factors, one pair per surface
			FixedMath.fromParts(0, 7800), FixedMath.fromParts(0, 7200),
			FixedMath.fromParts(0, 7300), FixedMath.fromParts(0, 7300),
			FixedMath.fromParts(0, 6500), FixedMath.fromParts(0, 9000) };

	private static final int netDamping = FixedMath.fromParts(0, 2000);
	private static final int wallDamping = FixedMath.fromParts(0, 5000);
	private static final int floorDamping = FixedMath.fromParts(0, 8000);
	private static int airDrag = FixedMath.fromParts(0, 210);
	private static int minSpeed = FixedMath.fromParts(0, 6000);

	/**
	 * Set by advance when the ball's energy falls below minSpeed; while it is true, advance
	 * returns at once.
	 */
	public boolean settled = false;
	private Vector4 predictedState = new Vector4(true);
	private Vector4 netCheckState = new Vector4(true);

	private GameEngine game = null;

	public BallPhysics(GameEngine game) {
		this.game = game;
	}

	public final void advance(int dt, TennisPlayer p1, TennisPlayer p2) {
		if (settled || !inPlay) {
			return;
		}

		// Speed is the Euclidean length of the x, y and z parts of velocity; w is left out.
		int speed = FixedMath.sqrt(FixedMath.mulFixed(velocity.x,
				velocity.x)
				+ FixedMath.mulFixed(velocity.y, velocity.y)
				+ FixedMath.mulFixed(velocity.z, velocity.z));

		// Gravity times height plus half the squared speed gives energy per unit mass. A ball that
		// is low and slow falls under minSpeed and is marked settled instead of being integrated
		// further.
		int energy = FixedMath.mulFixed(gravity, position.y)
				+ FixedMath.divFixed(FixedMath.mulFixed(speed, speed),
						FixedMath.toFixed(2));

		if (energy < minSpeed) {
			settled = true;
			return;
		}

		acceleration.reset(false);
		// Drag scales velocity by airDrag times speed, so the force grows with speed squared:
		// doubling speed quadruples the drag.
		int dragScale = FixedMath.mulFixed(airDrag, speed);
		acceleration.addScaled(-dragScale, velocity);
		acceleration.y -= gravity;

		// Velocity is updated before the position is predicted, so the step's movement uses the
		// new velocity.
		velocity.addScaled(dt, acceleration);
		predictedState.set(position);
		predictedState.addScaled(dt, velocity);

		resolveBounce(dt, p1, p2);
	}

	private void resolveBounce(int dt, TennisPlayer p1, TennisPlayer p2) {
		int hitType = 0;
		// bestTime starts at the whole step, so only contacts inside it count. A later test
		// replaces the choice only when it is strictly earlier, so on a tie the test nearer the
		// top wins.
		int bestTime = dt;

		if (position.z > 0 && predictedState.z <= 0 || position.z < 0
				&& predictedState.z >= 0) {
			// Linear interpolation of the z = 0 crossing: moving from z 2 to z -2 over the step
			// puts the crossing at half of dt.
			int netTime = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(0 - position.z, predictedState.z
							- position.z));

			if (netTime < bestTime) {
				netCheckState.set(position);
				netCheckState.addScaled(netTime, velocity);

				// Crossing z = 0 counts as a net hit only when the ball is inside the net's width
				// and below bounceLimit at that moment; otherwise it passes over or beside the
				// net.
				if (netCheckState.x > -Court.netHalfWidth
						&& netCheckState.x < Court.netHalfWidth
						&& netCheckState.y < Court.bounceLimit) {
					bestTime = netTime;
					hitType = 1;
				}
			}
		}

		if (predictedState.y < 0) {
			int t = FixedMath.mulFixed(dt, FixedMath.divFixed(0 - position.y, predictedState.y - position.y));
			if (t < bestTime) {
				bestTime = t;
				hitType = 2;
			}
		}

		if (predictedState.x > Court.halfWidth) {
			int t = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(Court.halfWidth - position.x,
							predictedState.x - position.x));
			if (t < bestTime) {
				bestTime = t;
				hitType = 5;
			}
		}

		if (predictedState.x < -Court.halfWidth) {
			int t = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(-Court.halfWidth - position.x,
							predictedState.x - position.x));
			if (t < bestTime) {
				bestTime = t;
				hitType = 4;
			}
		}

		if (predictedState.z > Court.ceilingHeight) {
			int t = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(Court.ceilingHeight - position.z,
							predictedState.z - position.z));
			if (t < bestTime) {
				bestTime = t;
				hitType = 6;
			}
		}

		if (predictedState.z < -Court.ceilingHeight) {
			int t = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(-Court.ceilingHeight - position.z,
							predictedState.z - position.z));
			if (t < bestTime) {
				bestTime = t;
				hitType = 3;
			}
		}

		// With no contact in this step, the predicted position is taken as it is.
		if (hitType == 0) {
			position.set(predictedState);
			return;
		}

		// Moves the ball only up to the contact time, using the velocity from before the bounce.
		position.addScaled(bestTime, velocity);

		switch (hitType) {
		case 1: // net hit
			velocity.z = -velocity.z;
			velocity.scale(netDamping);
			game.onNetHit();
			break;
		case 2: // floor hit
		{
			int posCoef = 0;
			int negCoef = 0;
			switch (game.currentSave.surface) {
			case 0:
			case 3:
				// negCoef is negated so the floor bounce flips vertical velocity while damping it.
				// A surface value outside 0 to 3 leaves both factors at zero, and velocity is
				// cleared.
				negCoef = -speedTable[0];
				posCoef = speedTable[1];
				break;
			case 1:
				negCoef = -speedTable[2];
				posCoef = speedTable[3];
				break;
			case 2:
				negCoef = -speedTable[4];
				posCoef = speedTable[5];
				break;
			}
			velocity.x = FixedMath.mulFixed(posCoef, velocity.x);
			velocity.y = FixedMath.mulFixed(negCoef, velocity.y);
			velocity.z = FixedMath.mulFixed(posCoef, velocity.z);
			game.onBounce(position.x, position.z);
			break;
		}
		case 6:
		case 3: // back walls
			velocity.z = -velocity.z;
			velocity.scale(wallDamping);
			break;
		case 4:
		case 5: // sidelines
			velocity.x = -velocity.x;
			velocity.scale(wallDamping);
			break;
		}

		// The rest of the step continues with the reflected velocity, so several contacts in one
		// step are handled in time order; the recursion ends when a pass finds none.
		int remainingDt = dt - bestTime;
		predictedState.set(position);
		predictedState.addScaled(remainingDt, velocity);

		resolveBounce(remainingDt, p1, p2);
	}

	/**
	 * Computes in velocity a launch rate of magnitude speedCap from position toward
	 * desiredX and desiredZ. serveType 3 aims at height netClearance, and other types aim at 0.
	 */
	public final void predictTrajectory(int desiredX, int desiredZ,
			int speedCap, boolean forCPU, int serveType) {
		// There are up to five attempts, and each retry lowers speedCap by floorDamping when the
		// path fails the net height check.
		int attempts = 5;

		while (attempts > 0) {
			velocity.x = desiredX - position.x;
			velocity.y = (serveType == 3 ? TennisPlayer.netClearance : 0)
					- position.y;
			velocity.z = desiredZ - position.z;
			velocity.w = 0;

			int dist = velocity.length();
			// Flight time is estimated from the aim distance through a drag curve lookup. The aim
			// point is then raised by the gravity drop over that time, so the arc comes down on
			// the target.
			int accel = FixedMath.curveLookup(FixedMath.mulFixed(airDrag, dist))
					- 65536;
			int flightTime = FixedMath.divFixed(accel,
					FixedMath.mulFixed(speedCap, airDrag));
			// Share of the flight time spent before crossing z = 0
			int netTime = FixedMath.divFixed(FixedMath.mulFixed(flightTime,
					-position.z), velocity.z);
			int drop = FixedMath.mulFixed(
					FixedMath.mulFixed(flightTime, flightTime) / 2, gravity);

			velocity.y += drop;

			// Normalizing and then scaling gives velocity a magnitude of speedCap, whatever the
			// aim distance.
			int mag = velocity.length();
			velocity.x = FixedMath.divFixed(velocity.x, mag);
			velocity.y = FixedMath.divFixed(velocity.y, mag);
			velocity.z = FixedMath.divFixed(velocity.z, mag);

			velocity.scale(speedCap);

			// Computer shots keep the first result and skip the net check.
			if (forCPU) {
				break;
			}

			// Estimated ball height at the net is straight flight for netTime minus gravity's fall
			// over that time. The shot is kept when this height is at or above Court.restSpeed.
			int dropAtNet = FixedMath.mulFixed(
					FixedMath.mulFixed(netTime, netTime) / 2, gravity);

			predictedState.set(position);
			predictedState.addScaled(netTime, velocity);
			predictedState.y -= dropAtNet;

			if (predictedState.y >= Court.restSpeed) {
				break;
			}

			// If all five attempts fail, velocity keeps the last and slowest vector.
			speedCap = FixedMath.mulFixed(speedCap, floorDamping);
			attempts--;
		}
	}
}
