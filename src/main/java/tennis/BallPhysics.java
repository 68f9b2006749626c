package tennis;

public final class BallPhysics {
	private Vector4 scratchPosition = new Vector4(false);
	public Vector4 ballPosition = new Vector4(false);
	public Vector4 ballVelocity = new Vector4(true);
	public boolean inPlay = false;

	/**
	 * Fixed-point values built with FixedMath. The physics treats ballVelocity as the location and
	 * ballPosition as its rate of change.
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

	public boolean settled = false;
	private Vector4 predictedState = new Vector4(true);
	private Vector4 netCheckState = new Vector4(true);

	private GameEngine game = null;

	public BallPhysics(GameEngine game) {
		this.game = game;
	}

	/**
	 * Once settled is set, nothing here clears it, and the ball stays frozen.
	 */
	public final void advance(int dt, TennisPlayer p1, TennisPlayer p2) {
		if (settled || !inPlay) {
			return;
		}

		int speed = FixedMath.sqrt(FixedMath.mulFixed(ballPosition.x,
				ballPosition.x)
				+ FixedMath.mulFixed(ballPosition.y, ballPosition.y)
				+ FixedMath.mulFixed(ballPosition.z, ballPosition.z));

		// Height term plus speed squared over 2. Below minSpeed the ball is considered at rest.
		int energy = FixedMath.mulFixed(gravity, ballVelocity.y)
				+ FixedMath.divFixed(FixedMath.mulFixed(speed, speed),
						FixedMath.toFixed(2));

		if (energy < minSpeed) {
			settled = true;
			return;
		}

		scratchPosition.reset(false);
		// Drag is proportional to speed times velocity, so it grows with the square of speed.
		// Gravity acts on y only.
		int dragScale = FixedMath.mulFixed(airDrag, speed);
		scratchPosition.addScaled(-dragScale, ballPosition);
		scratchPosition.y -= gravity;

		// The rate is updated before the location is stepped, so the step uses the new rate.
		// predictedState is the end point assuming nothing is hit.
		ballPosition.addScaled(dt, scratchPosition);
		predictedState.set(ballVelocity);
		predictedState.addScaled(dt, ballPosition);

		resolveBounce(dt, p1, p2);
	}

	/**
	 * Finds the earliest surface crossed within dt. Each contact time is interpolated linearly:
	 * from z = 2 to z = -2 over dt = 10, the net is reached at t = 5. A later check wins only if
	 * it is strictly earlier.
	 */
	private void resolveBounce(int dt, TennisPlayer p1, TennisPlayer p2) {
		int hitType = 0;
		int bestTime = dt;

		if (ballVelocity.z > 0 && predictedState.z <= 0 || ballVelocity.z < 0
				&& predictedState.z >= 0) {
			int netTime = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(0 - ballVelocity.z, predictedState.z
							- ballVelocity.z));

			if (netTime < bestTime) {
				netCheckState.set(ballVelocity);
				netCheckState.addScaled(netTime, ballPosition);

				// A crossing counts as a net hit only inside the net's half width and below
				// bounceLimit.
				if (netCheckState.x > -Court.netHalfWidth
						&& netCheckState.x < Court.netHalfWidth
						&& netCheckState.y < Court.bounceLimit) {
					bestTime = netTime;
					hitType = 1;
				}
			}
		}

		if (predictedState.y < 0) {
			int t = FixedMath.mulFixed(dt, FixedMath.divFixed(0 - ballVelocity.y, predictedState.y - ballVelocity.y));
			if (t < bestTime) {
				bestTime = t;
				hitType = 2;
			}
		}

		if (predictedState.x > Court.halfWidth) {
			int t = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(Court.halfWidth - ballVelocity.x,
							predictedState.x - ballVelocity.x));
			if (t < bestTime) {
				bestTime = t;
				hitType = 5;
			}
		}

		if (predictedState.x < -Court.halfWidth) {
			int t = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(-Court.halfWidth - ballVelocity.x,
							predictedState.x - ballVelocity.x));
			if (t < bestTime) {
				bestTime = t;
				hitType = 4;
			}
		}

		if (predictedState.z > Court.ceilingHeight) {
			int t = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(Court.ceilingHeight - ballVelocity.z,
							predictedState.z - ballVelocity.z));
			if (t < bestTime) {
				bestTime = t;
				hitType = 6;
			}
		}

		if (predictedState.z < -Court.ceilingHeight) {
			int t = FixedMath.mulFixed(
					dt,
					FixedMath.divFixed(-Court.ceilingHeight - ballVelocity.z,
							predictedState.z - ballVelocity.z));
			if (t < bestTime) {
				bestTime = t;
				hitType = 3;
			}
		}

		if (hitType == 0) {
			ballVelocity.set(predictedState);
			return;
		}

		// Moves to the contact point, reflects and damps the rate, then recurses on the time left.
		ballVelocity.addScaled(bestTime, ballPosition);

		switch (hitType) {
		case 1: // net hit
			ballPosition.z = -ballPosition.z;
			ballPosition.scale(netDamping);
			game.resetInput();
			break;
		case 2: // floor hit
		{
			int posCoef = 0;
			int negCoef = 0;
			// Surfaces 0 and 3 share coefficients. Any other surface leaves both at zero, which
			// stops the ball dead.
			switch (game.currentSave.matchLength) {
			case 0:
			case 3:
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
			ballPosition.x = FixedMath.mulFixed(posCoef, ballPosition.x);
			// negCoef is negative, so this reverses y while x and z are only scaled.
			ballPosition.y = FixedMath.mulFixed(negCoef, ballPosition.y);
			ballPosition.z = FixedMath.mulFixed(posCoef, ballPosition.z);
			game.handleKey(ballVelocity.x, ballVelocity.z);
			break;
		}
		case 6:
		case 3: // back walls
			ballPosition.z = -ballPosition.z;
			ballPosition.scale(wallDamping);
			break;
		case 4:
		case 5: // sidelines
			ballPosition.x = -ballPosition.x;
			ballPosition.scale(wallDamping);
			break;
		}

		int remainingDt = dt - bestTime;
		predictedState.set(ballVelocity);
		predictedState.addScaled(remainingDt, ballPosition);

		resolveBounce(remainingDt, p1, p2);
	}

	/**
	 * Computes in ballPosition a launch rate of magnitude speedCap from ballVelocity toward
	 * desiredX and desiredZ. serveType 3 aims at height netClearance, and other types aim at 0.
	 */
	public final void predictTrajectory(int desiredX, int desiredZ,
			int speedCap, boolean forCPU, int serveType) {
		int attempts = 5;

		while (attempts > 0) {
			ballPosition.x = desiredX - ballVelocity.x;
			ballPosition.y = (serveType == 3 ? TennisPlayer.netClearance : 0)
					- ballVelocity.y;
			ballPosition.z = desiredZ - ballVelocity.z;
			ballPosition.w = 0;

			int dist = ballPosition.length();
			int accel = FixedMath.curveLookup(FixedMath.mulFixed(airDrag, dist))
					- 65536;
			int flightTime = FixedMath.divFixed(accel,
					FixedMath.mulFixed(speedCap, airDrag));
			// Share of the flight time spent before crossing z = 0
			int netTime = FixedMath.divFixed(FixedMath.mulFixed(flightTime,
					-ballVelocity.z), ballPosition.z);
			int drop = FixedMath.mulFixed(
					FixedMath.mulFixed(flightTime, flightTime) / 2, gravity);

			// Raises the aim by half g t squared over the flight time so gravity brings the ball
			// down at the target.
			ballPosition.y += drop;

			int mag = ballPosition.length();
			ballPosition.x = FixedMath.divFixed(ballPosition.x, mag);
			ballPosition.y = FixedMath.divFixed(ballPosition.y, mag);
			ballPosition.z = FixedMath.divFixed(ballPosition.z, mag);

			ballPosition.scale(speedCap);

			// CPU shots take the first result and skip the net check.
			if (forCPU) {
				break;
			}

			int dropAtNet = FixedMath.mulFixed(
					FixedMath.mulFixed(netTime, netTime) / 2, gravity);

			predictedState.set(ballVelocity);
			predictedState.addScaled(netTime, ballPosition);
			predictedState.y -= dropAtNet;

			if (predictedState.y >= Court.restSpeed) {
				break;
			}

			// A lower speed gives a longer flight and a higher arc. After 5 failed tries the last
			// result is kept.
			speedCap = FixedMath.mulFixed(speedCap, floorDamping);
			attempts--;
		}
	}
}
