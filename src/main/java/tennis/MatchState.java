/*
 * Runs one tennis match between a TennisPlayer and an AiPlayer as a phase state machine. update
 * runs every frame and onBounce runs whenever the ball lands; both may change phase and return an
 * event code, and 2000 means nothing to report. When a point ends, finishPoint scores it through
 * the players' ScoreKeepers and keeps current as the server, and phase 4 then counts down before
 * the next serve. reset saves the whole engine before each point, and writeState/readState carry
 * the players and role assignments.
 */
package tennis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 一场普通网球比赛。
 */
public final class MatchState {
    /** 游戏主引擎 */
    private GameEngine game;
    
    /**
     * Counted down by dt in phase 4; phase 5 waits a third of it.
     */
    private int shotTimeout = FixedMath.toFixed(3);
    
    public boolean human = false;
    public int surface = 0;
    public TennisPlayer playerOne = null;
    public TennisPlayer playerTwo = null;
    /**
     * 发球一方
     */
    private TennisPlayer current = null;
    /**
     * 接球的一方
     */
    private TennisPlayer other = null;
    /**
     * 对方球员
     */
    private TennisPlayer opposing = null;
    /**
     * 来网前上一拍的球员
     */
    private TennisPlayer hitting = null;
    /**
     * 最近一次得分的球员
     */
    public TennisPlayer lastHitter = null;
    /**
     * 比赛阶段
     */
    public int phase = 0;
    /**
     * 回合结束的方式，决定下一回合进入的阶段
     */
    private int endReason = 0;
    /**
     * 本分的计分结果
     */
    public int pointResult = 0;
    
    /** 回合结束后的计时 */ 
    private int shotCountdown = 0;
    /** 落地计数 */ 
    private int bounceCount = 0;
    /**
     * 下一次落地判定时使用的标记
     * @see #markNetHit()
     */
    private boolean netHit = false;

    public MatchState(GameEngine game, int surface, int p1Index, int p2Index, boolean human) {
        this.game = game;
        
        this.surface = surface;
        
        playerOne = new TennisPlayer(game, p1Index);
        playerTwo = new AiPlayer(game, p2Index);
        this.human = human;
        
        // A human match takes its length from the game settings; any other match takes it from
        // the tournament. Both players get the same values.
        final int setsToWin;
        final int gamesToWin;
        if (human) {
            setsToWin = game.setsPerMatch;
            gamesToWin = game.gamesPerSet;
        } else {
        	setsToWin = game.tournament.setsPerMatch;
        	gamesToWin = game.tournament.gamesPerSet;
        }
        
        // playerOne starts as server and becomes current, so the match opens with playerOne in
        // phase 1.
        playerOne.startTurn(true, playerTwo, setsToWin, gamesToWin);
        playerTwo.startTurn(false, playerOne, setsToWin, gamesToWin);
        
        current = playerOne;
        other = playerTwo;
        
        phase = 1;
    }

    /**
     * 准备回合。
     */
    public final void reset() {
        // No roles are swapped here: current is still the server that the constructor or the last
        // finishPoint chose.
        current.prepareTurn(true);
        other.prepareTurn(false);
        
        phase = 1;
        endReason = 0;
        pointResult = 0;
        bounceCount = 0;
        netHit = false;
        
        // Each point that is prepared writes the whole engine state through GameStorage.save.
        game.saveStore.save();
    }
    
    /**
     * 设置下一次落地判定的标记。 
     */
    public final void markNetHit() {
        netHit = true;
    }

    /**
     * 处理球的落地。 
     */
    public final int onBounce(int x, int y) {
        // netHit is consumed by exactly one call: it is cleared before any branch, so a
        // markNetHit only affects the next landing check in phase 2, where it picks 2035
        // instead of 2030.
        boolean hitNet = netHit;
		netHit = false;
        
		// Phases 1 and 3 judge the serve by current.state. State 2 returns to ready, state 3 ends
		// the attempt through endRally, and states 5 to 8 test the landing against the area chosen
		// by the server's ScoreKeeper phase.
		switch (phase) {
			case 1:
			case 3: {
                switch (current.state) {
                    case 2: {
                        current.resetToReady();
                        return 2060;
                    }
                    case 3: {
                        return endRally(true);
                    }
                    case 5:
					case 6:
					case 7:
					case 8: {
						if (Court.isInCourtAt(current.scoreKeeper.phase, x, y)) {
                            // bounceCount 1 means one landing since the last hit. update clears it
                            // when a player's processFrame reports bit 2, so a second landing with
                            // no such hit in between ends the point.
                            bounceCount = 1;
                            phase = 2;
                            
                            if (current.state != 7) {
                                current.enterRecovery();
                            }
                            
                            return 2000;
                        } else {
                            // endRally's own code is dropped and the caller always gets 2020. In
                            // phase 1 this sets endReason 1, which later leads to phase 3; in
                            // phase 3 it also scores the point for hitting.
                            endRally(false);
                            return 2020;
                        }
                    }
                }
                
                return 2000;
            }
			case 2: {
				// A second landing while bounceCount is nonzero ends the point in favour of
				// opposing.
				if (bounceCount != 0) {
					phase = 4;
					endReason = 2;
					shotCountdown = shotTimeout;
					
					return finishPoint(opposing);
				}

				int r;
				if (Court.isInCourt(x, y)) {
					// Negating y for a flipped opposing player puts every landing in one frame.
					// There y < 0 gives 2010 and the rally goes on; any other landing, in court or
					// out, ends the point for hitting.
					if (opposing.flipped) {
						y = -y;
					}
						
					if (y < 0) {
						r = 2010;
					}  else {
						if (hitNet) {
							r = 2035;
						} else {
							r = 2030;
						}
					}
				} else {
					r = 2020;
				}

				if (r == 2010) {
					bounceCount++;
				} else {
					phase = 4;
					endReason = 2;
					shotCountdown = shotTimeout;
					pointResult = finishPoint(hitting);
					
					return r;
				}
				
				break;
			}
			case 4: {
				// A landing while current is in state 9 clears the remaining delay, so the next
				// update leaves phase 4 at once.
				if (current.state == 9) {
					shotCountdown = 0;
				}
				
				break;
			}
		}

		return 2000;
	}

    public final int update(int heldKeys, int pressedKeys, int dt) {
        // hitting and opposing are refreshed every frame from serveReady. onBounce phase 2 uses
        // the values from the most recent update, so update must have run at least once before.
        hitting = playerOne.serveReady ? playerOne : playerTwo;
        opposing = playerOne.serveReady ? playerTwo : playerOne;

        switch (phase) {
            case 1:
            case 3: {
                int mask;
                // In phases 1 and 3, bit 1 from current's processFrame is checked against its
                // state: state 2 gives 2070, state 5 gives 2090, and state 9 ends the attempt
                // through endRally(false).
                if (((mask = current.processFrame(heldKeys, pressedKeys, dt)) & 1) != 0) {
                    switch (current.state) {
                        case 2: {
                            return 2070;
                        }
                        case 5: {
                            return 2090;
                        }
                        case 9: {
                            return endRally(false);
                        }
                    }
                }
                
                // Bit 2 from the receiver during a serve phase ends the point at once in favour of
                // current, the server.
                if (((mask = other.processFrame(heldKeys, pressedKeys, dt)) & 2) != 0) {
                    phase = 4;
                    endReason = 2;
                    shotCountdown = shotTimeout;
                    pointResult = finishPoint(current);
                    return 2030;
                }
                
                break;
            }
            case 2: {
                int mask;
                if (((mask = current.processFrame(heldKeys, pressedKeys, dt)) & 2) != 0) {
                    bounceCount = 0;
                    return 2090;
                }
                
                if (((mask = other.processFrame(heldKeys, pressedKeys, dt)) & 2) != 0) {
                    bounceCount = 0;
                    return 2090;
                }
                
                break;
            }
            case 4: {
                shotCountdown -= dt;
                
                if (shotCountdown <= 0) {
                    game.resetKeys();
                    
                    // A won match skips the next serve: phase 5 waits shotTimeout / 3, then
                    // returns 2085 once and moves to phase 6, where update returns 2000 every
                    // frame.
                    if (current.scoreKeeper.matchWon
                        || other.scoreKeeper.matchWon) {
                        shotCountdown = shotTimeout / 3;
                        phase = 5;                        
                        return 2080;
                    }
                    
                    // endReason picks what follows. 1 comes from a failed attempt in phase 1 and
                    // leads to phase 3; 2 and 3 come from a scored point and restart at phase 1.
                    switch (endReason) {
                        case 1: {
                            current.prepareTurn(true);
                            other.prepareTurn(false);
                            phase = 3;
                            return 2060;
                        }
                        case 2:
						case 3: {
                            current.prepareTurn(true);
                            other.prepareTurn(false);
                            phase = 1;
                            return 2060;
                        }
                    }
                } else {
                    // During the delay both players still run processFrame, but their masks are
                    // ignored.
                    playerOne.processFrame(heldKeys, pressedKeys, dt);
                    playerTwo.processFrame(heldKeys, pressedKeys, dt);
                }
                
                break;
            }
            case 5: {
                shotCountdown -= dt;
                
                if (shotCountdown <= 0) {
                    phase = 6;
                    return 2085;
                }
                
                break;
            }
        }

        return 2000;
    }

    /**
     * hitter wins the point. scorePoint updates both ScoreKeepers and may flip their serving
     * flags, and the swap below follows that change. In a tournament match the returned mask also
     * goes to the tournament tally.
     */
    private int finishPoint(TennisPlayer hitter) {
        lastHitter = hitter;
        
        TennisPlayer opponent = hitter == playerOne ? playerTwo : playerOne;
        
        int actionMask = hitter.scoreKeeper.scorePoint(opponent.scoreKeeper);
        if (!human) {
        	game.tournament.awardPoints(hitter.playerIndex, actionMask);
        }
        
        hitter.setPaused();
        opponent.setPaused();
        
        if (!current.scoreKeeper.serving) {
            //让发球者依然为current
            TennisPlayer temp = current;
            current = other;
            other = temp;
        }
        
        return actionMask;
    }

    private int endRally(boolean waiting) {
        // A failure in phase 3 scores the point for hitting and sets endReason 3. A failure in
        // phase 1 scores nothing and sets endReason 1, so phase 4 leads to phase 3. When waiting
        // is true, current is first put back to ready.
        if (phase == 3) {
            phase = 4;
            endReason = 3;
            shotCountdown = shotTimeout;
            
            if (waiting) {
                current.resetToReady();
            }
            
            pointResult = finishPoint(hitting);
            return 2050;
        } else {
            phase = 4;
            endReason = 1;
            shotCountdown = shotTimeout;
            
            if (waiting) {
                current.resetToReady();
            }
            
            return 2040;
        }
    }

    /**
     * The server's score always comes first, e.g. "30 : 15" when current has two points and other
     * has one.
     */
    public final String scoreText() {
        return new StringBuffer().append(current.scoreKeeper.formatPoints(other.scoreKeeper))
            .append(" : ")
            .append(other.scoreKeeper.formatPoints(current.scoreKeeper)).toString();
    }

    /**
     * Field order must match readState exactly. surface and human are not stored. Before the
     * first point there is no lastHitter, and -1 is stored.
     */
    public final void writeState(DataOutputStream out) throws IOException {
        playerOne.writeState(out);
        playerTwo.writeState(out);

        // opposing and hitting are set only by update or readState, so one of those must have run
        // before writeState.
        out.writeInt(current.playerIndex);
        out.writeInt(other.playerIndex);
        out.writeInt(opposing.playerIndex);
        out.writeInt(hitting.playerIndex);
        out.writeInt(lastHitter == null ? -1 : lastHitter.playerIndex);
        out.writeInt(phase);
        out.writeInt(endReason);
    }
    
    public final void readState(DataInputStream in) throws IOException {
        playerOne.readState(in);
        playerTwo.readState(in);

        // Each stored index is compared with playerOne's index; any other value selects playerTwo.
        current = in.readInt() == playerOne.playerIndex ? playerOne : playerTwo;
        other = in.readInt() == playerOne.playerIndex ? playerOne : playerTwo;
        opposing = in.readInt() == playerOne.playerIndex ? playerOne : playerTwo;
        hitting = in.readInt() == playerOne.playerIndex ? playerOne : playerTwo;
        lastHitter = in.readInt() == playerOne.playerIndex ? playerOne : playerTwo;
        phase = in.readInt();
        endReason = in.readInt();
    }
}
