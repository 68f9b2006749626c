/*
 * Runs a 16-player knockout over four stages as a state machine, and each public step acts only in
 * its allowed states. prepareRound (0 or 5) draws the field and sets 1. assignControllers (1 or 4)
 * records the human's match and sets 2. simulateMatches (2 or 4) plays every other match point by
 * point and sets 3. advanceStage (3) keeps the winners and sets 4, or 5 after the final. Pairs sit
 * at indices 2m and 2m+1, and each winner moves to the even index.
 */
package tennis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

public final class Tournament {
	public int state = 0;
	private GameEngine game = null;
	private Random random = new Random();

	/**
	 * Starts at -1 and steps through 0, 1, 2, 3, 0 across calls to prepareRound.
	 */
	public int round = -1;
	public int humanId = -1;
	public int opponentId = -1;
	public int humanMatch = -1;

	public int setsPerMatch;
	public int gamesPerSet;
	private int pointScale;

	public PlayerRecord[] players = null;
	public ScoreKeeper[] controllers = null;
	public int playerCount = 0;
	/**
	 * Runs from 1 to 4; each advanceStage halves playerCount, so 16, 8, 4 and then 2 players
	 * compete.
	 */
	private int stage = 0;
	private int capacity = 16;

	public Tournament(GameEngine game) {
		this.game = game;
		playerCount = capacity;
		players = new PlayerRecord[capacity];
		controllers = new ScoreKeeper[capacity];

		for (int i = 0; i < capacity; i++) {
			players[i] = null;
			controllers[i] = null;
		}
	}

	public final void prepareRound() {
		if (state != 0 && state != 5) {
			return;
		}

		setsPerMatch = game.setsPerMatch;
		gamesPerSet = game.gamesPerSet;

		computePointScale();

		playerCount = capacity;

		for (int i = 0; i < playerCount; i++) {
			players[i] = game.roster.rankedPlayers[i];
			controllers[i] = new ScoreKeeper(game);
		}

		// Shuffle
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < (playerCount - 1); j++) {
				if ((random.nextInt() & 0x03) == 0) {
					PlayerRecord tmp = players[j];
					players[j] = players[i];
					players[i] = tmp;
				}
			}
		}

		for (int i = 0; i < playerCount; i++) {
			players[i].shiftHistory();
			players[i].recordRound(0, 10);
		}

		findHumanMatch();

		// For example, round -1 becomes 0, rounds 0, 1 and 2 step up by one, and round 3 wraps to
		// 0.
		if (round != -1 && round < 3) {
			round++;
		} else {
			round = 0;
		}

		stage = 1;
		state = 1;
	}

	public final void assignControllers(ScoreKeeper selfCtrl,
			ScoreKeeper oppCtrl) {
		if (state != 1 && state != 4) {
			return;
		}

		// The human's pair sits at 2 times humanMatch and the next index, and the winner is
		// swapped onto the even one.
		int pIdx = humanMatch << 1;
		int oIdx = pIdx + 1;

		int winId;
		ScoreKeeper winCtrl;
		ScoreKeeper loseCtrl;

		if (selfCtrl.matchWon) {
			winId = humanId;
			winCtrl = selfCtrl;
			loseCtrl = oppCtrl;
		} else {
			winId = opponentId;
			winCtrl = oppCtrl;
			loseCtrl = selfCtrl;
		}

		if (players[pIdx].id != winId) {
			swapPlayers(pIdx, oIdx);
		}

		controllers[pIdx] = winCtrl;
		controllers[oIdx] = loseCtrl;

		setupMatchScore(winId);
		state = 2;
	}

	public final void simulateMatches() {
		if (state != 2 && state != 4) {
			return;
		}

		for (int m = 0; m < (playerCount / 2); m++) {
			int pIdx = m * 2;
			int oIdx = pIdx + 1;

			// The human's match is skipped, because its result comes from assignControllers.
			if (players[pIdx].id == humanId || players[oIdx].id == humanId) {
				continue;
			}

			PlayerRecord p = players[pIdx];
			PlayerRecord o = players[oIdx];
			PlayerRecord winner = null;

			ScoreKeeper pCtrl = new ScoreKeeper(game);
			ScoreKeeper oCtrl = new ScoreKeeper(game);

			int pScore = 1000;
			int pRand = 0;
			int oRand = 0;
			int doubleCount = 0;

			ScoreKeeper winControl = null;
			ScoreKeeper loseControl = null;

			pCtrl.reset(true, setsPerMatch, gamesPerSet);
			oCtrl.reset(false, setsPerMatch, gamesPerSet);

			// Play points until the match is over
			while (pScore != 1120) {
				int serveRoll = RandomUtil.rollChance(pCtrl.serving ? 2 : 1,
						oCtrl.serving ? 2 : 1);

				pRand = 2 * serveRoll;
				oRand = 2 * (1 - serveRoll);

				int statRoll = RandomUtil.rollChance(p.statPower, o.statPower);
				pRand += statRoll;
				oRand += (1 - statRoll);

				statRoll = RandomUtil.rollChance(p.statSpeed, o.statSpeed);
				pRand += statRoll;
				oRand += (1 - statRoll);

				statRoll = RandomUtil
						.rollChance(p.statAccuracy, o.statAccuracy);
				pRand += statRoll;
				oRand += (1 - statRoll);

				if (pRand > oRand) {
					winner = p;
					winControl = pCtrl;
					loseControl = oCtrl;
				} else if (oRand > pRand) {
					winner = o;
					winControl = oCtrl;
					loseControl = pCtrl;
				} else {
					int coin = RandomUtil.rollChance(1, 1);
					winner = coin == 0 ? p : o;
					winControl = coin == 0 ? pCtrl : oCtrl;
					loseControl = coin == 0 ? oCtrl : pCtrl;
				}

				// scorePoint's code also feeds awardPoints. The loop stops when the code is 1120,
				// so winner ends up as the player who took the match's last point.
				pScore = winControl.scorePoint(loseControl);
				awardPoints(winner.id, pScore);
			}

			setupMatchScore(winner.id);

			if (winControl != pCtrl) {
				swapPlayers(pIdx, oIdx);
			}

			controllers[pIdx] = winControl;
			controllers[oIdx] = loseControl;

			winControl.formatGames(loseControl);
		}

		state = 3;
	}

	public final boolean advanceStage() {
		if (state != 3) {
			return false;
		}

		// After the final only index 0 remains, holding the winner, and the roster is re-ranked;
		// returning true tells the caller the tournament is over.
		if (stage == 4) {
			playerCount = 1;
			players[1] = null;
			game.roster.sortByRank();
			state = 5;
			return true;
		}

		stage++;
		playerCount /= 2;

		// Keeps the even-index winners: going from 8 to 4 players copies indices 0, 2, 4 and 6
		// into 0 to 3 and clears 4 to 7.
		for (int i = 0; i < playerCount; i++) {
			players[i] = players[i * 2];
			controllers[i] = null;
		}

		for (int i = 0; i < playerCount; i++) {
			players[playerCount + i] = null;
			controllers[i] = null;
		}

		findHumanMatch();
		state = 4;
		return false;
	}

	public final String getStageName() {
		switch (stage) {
		case 1:
			return Texts.getText(1024);
		case 2:
			return Texts.getText(1025);
		case 3:
			return Texts.getText(1026);
		case 4:
			return Texts.getText(1027);
		default:
			return "";
		}
	}

	private void swapPlayers(int a, int b) {
		PlayerRecord tmp = players[a];
		players[a] = players[b];
		players[b] = tmp;
	}

	private void findHumanMatch() {
		opponentId = -1;
		humanId = -1;
		humanMatch = -1;

		// If no active player is registered, all three values stay -1 and simulateMatches then
		// plays every match.
		for (int i = 0; i < playerCount; i++) {
			if (players[i].registered) {
				humanId = players[i].id;
				if ((i & 1) == 0) {
					opponentId = players[i + 1].id;
				} else {
					opponentId = players[i - 1].id;
				}
				humanMatch = i / 2;
				return;
			}
		}
	}

	/**
	 * Writes nine ints and then 16 player ids, using -1 for empty slots. load reads them in the
	 * same order and maps the ids back through roster.players.
	 */
	public final void save(DataOutputStream dos) throws IOException {
		dos.writeInt(state);
		dos.writeInt(round);
		dos.writeInt(humanId);
		dos.writeInt(opponentId);
		dos.writeInt(humanMatch);
		dos.writeInt(stage);
		dos.writeInt(playerCount);
		dos.writeInt(setsPerMatch);
		dos.writeInt(gamesPerSet);

		for (int i = 0; i < capacity; i++) {
			dos.writeInt(players[i] == null ? -1 : players[i].id);
		}
	}

	public final void load(DataInputStream dis) throws IOException {
		state = dis.readInt();
		round = dis.readInt();
		humanId = dis.readInt();
		opponentId = dis.readInt();
		humanMatch = dis.readInt();
		stage = dis.readInt();
		playerCount = dis.readInt();
		setsPerMatch = dis.readInt();
		gamesPerSet = dis.readInt();

		// pointScale is not saved, so it is rebuilt from the restored types. The controllers are
		// not restored.
		computePointScale();

		for (int i = 0; i < capacity; i++) {
			int pid = dis.readInt();
			players[i] = pid == -1 ? null : game.roster.players[pid];
		}
	}

	private void setupMatchScore(int idx) {
		int basePoints;
		int matchValue;

		int i;

		// The stage sets the base points, and every stage uses a factor of 10; a stage outside 1
		// to 4 gives zeros.
		switch (stage) {
		case 1:
			basePoints = 100;
			i = 10;
			break;
		case 2:
			basePoints = 100;
			i = 10;
			break;
		case 3:
			basePoints = 200;
			i = 10;
			break;
		case 4:
			basePoints = 400;
			i = 10;
			break;
		default:
			basePoints = 0;
			i = 0;
			break;
		}

		// For example, stage 3 with pointScale 6 gives recordRound(200, 60).
		matchValue = i * pointScale;
		// idx is used as an index into roster.players, which matches the ids that PlayerRoster
		// assigns.
		game.roster.players[idx].recordRound(basePoints, matchValue);
	}

	public final void awardPoints(int idx, int score) {
		int multiplier;

		// Only these scorePoint codes earn anything: 1080 and 1090 give pointScale, and 1110 and
		// 1120 give five times it. For example, pointScale 4 with code 1120 adds 20.
		switch (score) {
		case 1080:
		case 1090:
			multiplier = 1;
			break;
		case 1110:
		case 1120:
			multiplier = 5;
			break;
		default:
			return;
		}

		int gains = multiplier * pointScale;
		game.roster.players[idx].recordRound(0, gains);
	}

	/**
	 * The result ranges from 1 to 6: gamesPerSet 6 doubles it, setsPerMatch 3 doubles it and
	 * setsPerMatch 5 triples it. gamesPerSet 6 with setsPerMatch 5 gives 6.
	 */
	private void computePointScale() {
		switch (gamesPerSet) {
		case 6:
			pointScale = 2;
			break;
		default:
			pointScale = 1;
			break;
		}

		switch (setsPerMatch) {
		case 3:
			pointScale <<= 1;
			break;
		case 5:
			pointScale *= 3;
			break;
		}
	}
}
