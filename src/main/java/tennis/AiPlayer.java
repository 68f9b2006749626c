/*
 * Drives a computer-controlled player by setting the same direction and action flags that key
 * input would set, then passing them to the shared stepState logic. Each frame, processFrame
 * mirrors the sides when flipped and calls readInputFlags. It then runs a state machine on aiState
 * and mirrors back afterwards. The states are 0 idle, 1 chasing the ball, 11 holding a shot
 * direction during a swing, 2 walking back to a home depth, and 3 serving. The private helpers
 * switch states and reset substate, aiTimer and homeX; substates 12, 21 and 31 to 34 stage the
 * reaction delays and the serve.
 */
package tennis;

public final class AiPlayer extends TennisPlayer
{
	private int aiState = 0;
	private int substate = 0;
	private int aiTimer = 0;
	/**
	 * Time, summed from deltaTime in aiTimer, that substates 31 and 33 wait before moving on.
	 */
	private int serveDelay = FixedMath.fromParts(0, 7000);
	private static final int baseDelay = FixedMath.fromParts(1, 0);
	private int pauseTicks;
	private static final int delayScale = FixedMath.fromParts(0, 100);
	private static final int threshold = FixedMath.fromParts(1, 8000);
	/**
	 * Serve x position picked in substate 31 and walked to in substate 32.
	 */
	private int targetX = 0;
	/**
	 * Depth the player walks back to in state 2; tryStartHit and startReturn overwrite it,
	 * classifyRally resets it.
	 */
	private int homeX = Court.courtLength;
	/**
	 * Shot direction bits 4, 32, 2 and 64, read back in state 11 as left, right, up and down.
	 */
	private int shotFlags = 0;
	private int lastState = -1;

	public AiPlayer(GameEngine game, int index)
	{
		super(game, index);
	}

	public final int processFrame(int heldKeys, int pressedKeys, int deltaTime)
	{
		if (lastState != aiState)
		{			// state changed
			lastState = aiState;
		}

		// Logic below works in the unflipped frame; the second mirrorSides call after stepState
		// restores the sides.
		if (flipped)
		{
			mirrorSides();
		}

		readInputFlags(flipped);

		switch (aiState)
		{
		case 0:
			if (!paused)
			{
				if (serveReady)
				{
					if (court.velocity.z != 0)
					{
						tryStartHit();
					}
				}
				else
				{
					enterRunning();
				}
			}
			break;

		case 1:
			if (paused)
			{
				classifyRally();
			}
			else if (state == 4)
			{
				enterRunning();
			}
			else if (!serveReady)
			{
				startReturn();
			}
			else if (court.velocity.z > 0)
			{
				if (substate == 12)
				{
					aiTimer += deltaTime;
					// Reaction delay before chasing, indexed by speed level (statSpeed 1 to 5).
					if (aiTimer < stepDelayTable[0][playerInfo.statSpeed - 1])
					{
						break;
					}
					substate = 0;
				}

				// Projects court.position along court.velocity to the player's depth ballPos.z (x
				// + vx * dz / vz in fixed point) and subtracts the player's x, so a positive value
				// means the ball will cross at larger x. velocity.z is positive in this branch, so
				// the division is safe.
				int offsetX = FixedMath.divFixed(FixedMath.mulFixed(court.velocity.x, ballPos.z - court.position.z), court.velocity.z) + court.position.x - ballPos.x;
				int offsetZ = aimOffset.z - ballPos.z;
				boolean inRange = true;

				if (offsetX > threshold)
				{
					rightPressed = true;
					rightAction = true;
					inRange = false;
				}
				else if (offsetX < -threshold)
				{
					leftPressed = true;
					leftAction = true;
					inRange = false;
				}

				// The player's z counts as in place within [aim - threshold, aim + threshold/2]
				// when the opponent's shotKind is 4, and within [aim + threshold, aim +
				// 2*threshold] otherwise.
				if (offsetZ > (opponent.shotKind == 4 ? threshold : -threshold))
				{
					downPressed = true;
					downAction = true;
					inRange = false;
				}
				else if (offsetZ < (opponent.shotKind == 4 ? -(threshold >> 1) : -(threshold << 1)))
				{
					upPressed = true;
					upAction = true;
					inRange = false;
				}

				// True once the ball's z is within two thresholds of the player's or past it, so
				// the swing starts even if the player is still out of place.
				boolean justShouldStep = court.position.z >= ballPos.z - (threshold << 1);

				if (!inRange && !justShouldStep)
				{
					break;
				}

				// Commits to the swing: state 11 keeps the chosen direction held while the shot
				// plays out.
				aiState = 11;
				shotFlags = 0;

				// A result of 1 aims by the opponent's position; any other result picks one of the
				// four directions uniformly.
				int randomRoll = RandomUtil.rollChance(playerInfo.level, 3);

				if (randomRoll == 1)
				{
					int aggression = RandomUtil.randomBelow(2);

					if (aggression == 0)
					{
						if (opponent.ballPos.z < -Court.netY)
						{
							if (opponent.ballPos.x > 0)
							{
								shotFlags |= 4;
							}
							else
							{
								shotFlags |= 32;
							}
						}
						else if (opponent.ballPos.z < -Court.netY)
						{
							shotFlags |= 32;
						}
						else
						{
							shotFlags |= 4;
						}
					}
					else
					{
						if (opponent.ballPos.z > -Court.netY)
						{
							shotFlags |= 2;
						}
						else
						{
							shotFlags |= 64;
						}
					}
				}
				else
				{
					int n = RandomUtil.randomBelow(4);
					switch (n)
					{
					case 0:
						shotFlags |= 4;
						break;
					case 1:
						shotFlags |= 32;
						break;
					case 2:
						shotFlags |= 2;
						break;
					case 3:
						shotFlags |= 64;
						break;
					}
				}

				// The action press starts the swing in stepState.
				actionPressed = true;
			}
			break;

		case 2:
			if (paused)
			{
				classifyRally();
			}
			else if (state == 4)
			{
				enterRunning();
			}
			else if (serveReady)
			{
				tryStartHit();
			}
			else
			{
				if (substate == 21)
				{
					aiTimer += deltaTime;
					if (aiTimer < stepDelayTable[0][playerInfo.statSpeed - 1])
					{
						break;
					}
					substate = 0;
				}

				// Walks back toward the centre line x = 0, with a dead zone of one threshold on
				// each side.
				if (ballPos.x > threshold)
				{
					leftPressed = true;
				}
				else if (ballPos.x < -threshold)
				{
					rightPressed = true;
				}

				// Moves toward depth homeX, again with a one-threshold dead zone.
				if (ballPos.z < homeX - threshold)
				{
					downPressed = true;
				}
				else if (ballPos.z > homeX + threshold)
				{
					upPressed = true;
				}
			}
			break;

		case 3:
			if (paused)
			{
				classifyRally();
			}
			else if (state == 5)
			{
				startReturn();
			}
			else
			{
				aiTimer += deltaTime;
				int rnd;
				switch (substate)
				{
				case 0:
					if (state == 4)
					{
						enterRunning();
					}
					break;
				case 31:
					if (aiTimer < serveDelay)
					{
						break;
					}
					if (RandomUtil.rollChance(playerInfo.level, 2) == 1)
					{
						targetX = 0;
					}
					else
					{
						// randomBelow(3) gives 0, 1 or 2, so targetX is 0, half the court width or
						// the full width, with the sign taken from facingRight.
						rnd = RandomUtil.randomBelow(3) * Court.courtWidth / 2;
						targetX = facingRight ? rnd : -rnd;
					}
					substate = 32;
					break;
				case 32:
					// A quarter-threshold tolerance; once inside it, the player stops and the
					// timer restarts for substate 33.
					if (ballPos.x < targetX - (threshold >> 2))
					{
						rightPressed = true;
					}
					else if (ballPos.x > targetX + (threshold >> 2))
					{
						leftPressed = true;
					}
					else
					{
						substate = 33;
						aiTimer = 0;
					}
					break;
				case 33:
					if (aiTimer < serveDelay)
					{
						break;
					}
					substate = 34;
					aiTimer = 0;
					// rnd lies in -4..4, and a higher level narrows the spread: at level 5 the
					// wait is baseDelay + rnd * delayScale, at level 1 baseDelay + rnd * 5 *
					// delayScale.
					rnd = RandomUtil.randomBelow(9) - 4;
					pauseTicks = baseDelay + rnd * (6 - playerInfo.level) * delayScale;
					// The first press starts the serve; substate 34 presses again after pauseTicks
					// to hit it.
					actionPressed = true;
					break;
				case 34:
					if (aiTimer >= pauseTicks)
					{
						actionPressed = true;
						aiTimer = 0;
						substate = 0;
					}
					break;
				}
			}
			break;

		case 11:
			if (paused)
			{
				classifyRally();
			}
			else if (state == 4)
			{
				enterRunning();
			}
			else if (!serveReady)
			{
				startReturn();
			}
			else if (state == 8)
			{
				leftPressed = (shotFlags & 4) != 0;
				rightPressed = (shotFlags & 32) != 0;
				upPressed = (shotFlags & 2) != 0;
				downPressed = (shotFlags & 64) != 0;
			}
			else
			{
				classifyRally();
			}
			break;
		}

		// stepState reads moving and acting rather than each flag.
		moving = leftPressed || rightPressed || upPressed || downPressed;
		acting = leftAction || rightAction || upAction || downAction;

		int result = stepState(deltaTime);

		if (flipped)
		{
			mirrorSides();
		}

		return result;
	}

	private void enterRunning()
	{
		aiState = 3;
		substate = 31;
		aiTimer = 0;
	}

	private void tryStartHit()
	{
		aiState = 1;
		// substate 12 (reaction delay) is set only when the opponent stands beyond the serve
		// limit; otherwise the previous substate is kept.
		if (opponent.ballPos.z < -Court.serveLimit)
		{
			substate = 12;
		}
		aiTimer = 0;

		// Takes the opponent's aim point into this player's side by negating x and z, then adds
		// maxBackSwing to the depth.
		aimOffset.set(opponent.aimOffset);
		aimOffset.x = -aimOffset.x;
		aimOffset.z = -aimOffset.z;
		aimOffset.z += maxBackSwing;
		homeX = aimOffset.z;
	}

	private void classifyRally()
	{
		aiState = 0;
		homeX = Court.courtLength;
	}

	private void startReturn()
	{
		aiState = 2;
		substate = 21;
		aiTimer = 0;
		// Half the time picks a random home depth in [0, courtLength), raised to at least twice
		// baselineMargin; otherwise the previous homeX is kept.
		if (RandomUtil.randomBelow(2) == 0)
		{
			homeX = RandomUtil.randomBelow(Court.courtLength);
			if (homeX < Court.baselineMargin << 1)
			{
				homeX = Court.baselineMargin << 1;
			}
		}
	}
}
