/*
 * Keeps one player's points, games per set and serve state. It always works in pairs: scorePoint,
 * winGame and the phase helpers change both this keeper and the opponent passed in. scorePoint is
 * the entry point after each point; it decides deuce, advantage, game, tie-break, set and match,
 * rotates serve and phase, and returns one code that englishLabel or localizedLabel turn into
 * text. Settings come from reset, and writeState/readState save and restore every field in one
 * fixed order.
 */
package tennis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * ScoreKeeper 记录一名球员的分、局、盘，并推进发球状态。
 * <p/>
 * 术语：
 * <ul>
 * <li> point 分：一局中赢得的一球。记分为 0、15、30、40；
 * 双方 40-40 为平分，之后领先一分为占先。
 * <li> game 局：先得 4 分且领先 2 分者赢得该局。
 * <li> set 盘：由若干局组成，双方局数都到 gamesToWin 时进入抢七。
 * <li> tie break 抢七：先到 7 分且领先 2 分者赢得该盘。
 * <li> match 比赛：先赢得过半盘数者胜。
 * </ul>
 */
public final class ScoreKeeper {
    /*
     * 固有状态
     * 
     */
    
    /**
     * 是否发球者 
     */
    public boolean serving = false;
    /**
     * 发球/接球阶段（1-4）
     */
    public int phase = 1;

    /*
     * 比赛状态
     * 
     */
    
    /**
     * 当前局的分数 0, 15, 30, 40, Deuce...
     */
    public int pointsWon = 0;
    /**
     * 每盘赢得的局数
     */
    private int[] gamesWon = {
        0, 0, 0, 0, 0
    };
    /**
     * 当前盘号，从 1 开始
     */
    public int setNumber = 1;
    /**
     * 双方局数都到 gamesToWin 时开启抢七
     */
    private boolean tieBreak = false;
    
    /*
     * 比赛设置
     * 
     */
    
    /**
     * 赢一盘所需局数
     */
    private int gamesToWin = 6;

    /**
     * 比赛总盘数
     */
    private int setsToWin = 5;

    /**
     * setsToWin / 2 + 1 赢下比赛至少需要的盘数
     */
    private int setsNeeded = 0;
    
    /**
     * Set by winGame when this side takes enough sets; MatchState reads it to end the match.
     */
    public boolean matchWon = false;

    public ScoreKeeper(GameEngine game) {
    }

    /**
     * Must run before scoring. It sets setsNeeded, e.g. 3 for setsPerMatch 5 and 2 for 3, and puts
     * the server in phase 1 and the receiver in phase 3. gamesWon has room for five sets.
     */
    public final void reset(boolean newServe, int setsPerMatch, int gamesPerSet) {
        this.setsToWin = setsPerMatch;
        this.gamesToWin = gamesPerSet;
        
        this.serving = newServe;
        this.phase = newServe ? 1 : 3;
        this.setsNeeded = setsToWin / 2 + 1;
        
        this.setNumber = 1;
        this.matchWon = false;
        this.tieBreak = false;
        this.pointsWon = 0;

        for (int i = 0; i < 5; i++) {
            gamesWon[i] = 0;
        }
    }

    public final int currentGames() {
        return gamesWon[setNumber - 1];
    }

    public final int gamesInSet(int setNumber) {
        return gamesWon[setNumber - 1];
    }

    /**
     * 计算已赢得的盘数。 
     */
    public final int countSetsWon(ScoreKeeper until) {
        // Counts every set up to and including the current one, so a set just won is already
        // counted. With gamesToWin 6, 6:4 and 7:6 count and 6:5 does not.
        int won = 0;

        for (int i = 1; i <= setNumber; i++) {
            int myInSet = gamesInSet(i);
            int opInSet = until.gamesInSet(i);

            // (>= gamesToWin + 1) 或 (>= gamesToWin 且领先 2 局)
            if ((myInSet >= (1 + gamesToWin))
                || ((myInSet >= gamesToWin) && myInSet >= (opInSet + 2))) {
                won++;
            }
        }

        return won;
    }

    public final int scorePoint(ScoreKeeper opponent) {
        int result = 1005;
        int totalPt;
        int pt;
        
        // Both keepers change phase on every point, so phases 1 and 2, or 3 and 4, alternate point
        // by point.
        pointsWon++;
        advancePhase();
        opponent.advancePhase();

        // A game needs a two-point lead: at least 4 points in a normal game and 7 in a tie-break.
        // For example, 5:3 wins a normal game, while 4:3 only reaches the advantage branch below.
        if (pointsWon >= (opponent.pointsWon + 2)) {
            if (tieBreak) {
                if (pointsWon >= 7) {
                    result = winGame(opponent);
                    
                    advanceBoth(opponent);
                    switchServer(opponent);
                    
                    opponent.tieBreak = false;
                    tieBreak = false;
                    opponent.pointsWon = 0;
                    pointsWon = 0;
                } else {
                    // In a tie-break the server changes after every odd point total (the 1st, 3rd,
                    // 5th point), and every sixth point both phases change once more.
                    totalPt = pointsWon + opponent.pointsWon;
                    pt = totalPt % 6;

                    if (pt == 0) {
                        advanceBoth(opponent);
                    }
                    if ((totalPt & 1) == 1) {
                        switchServer(opponent);
                    }
                }
            } else if (pointsWon >= 4) {
                int setNo = setNumber;
                
                result = winGame(opponent);
                
                int points = gamesInSet(setNo) + opponent.gamesInSet(setNo);
                if ((points & 1) == 1) {
                    advanceBoth(opponent);
                }
                switchServer(opponent);
                opponent.pointsWon = 0;
                pointsWon= 0;
            }
        } else if (tieBreak) {
            totalPt = pointsWon + opponent.pointsWon;
            pt = totalPt % 6;
            
            if (pt == 0) {
                advanceBoth(opponent);
            }
            if ((totalPt & 1) == 1) {
                switchServer(opponent);
            }
        } else {
            // Outside a tie-break and without a two-point lead, equal points from 3 up give 1010,
            // one point ahead from 4 up gives 1040, and anything else stays 1005.
            if (pointsWon >= 3 && pointsWon == opponent.pointsWon) {
                result = 1010;
            } else if (pointsWon > 3 && pointsWon == (opponent.pointsWon + 1)) {
                result = 1040;
            }
        }

        // Looks one point ahead. If winning the next point would take the game, the code is 1020
        // when serving or 1030 when receiving, raised to 1050 if it would take the set and 1060 if
        // it would take the match. E.g. the server scoring at 30:30 with games 5:4, gamesToWin 6,
        // in the first set of five reaches 40:30 and gets 1050.
        int nextPt = 1000;
        
        if (pointsWon + 1 >= (opponent.pointsWon + 2)) {
            if (tieBreak) {
                if (pointsWon + 1 >= 7) {
                    nextPt = 1050;
                    if (countSetsWon(opponent) + 1 >= setsNeeded) {
                        nextPt = 1060;
                    }
                }
            } else if (pointsWon + 1 >= 4) {
                nextPt = serving ? 1020 : 1030;
                
                if (currentGames() + 1 >= (opponent.currentGames() + 2)
                    && currentGames() + 1 >= gamesToWin) {
                    nextPt = 1050;
                    if (countSetsWon(opponent) + 1 >= setsNeeded) {
                        nextPt = 1060;
                    }
                }
            }
        }

        // Larger codes take priority: any finished-game code from 1080 up beats every lookahead
        // code, and advantage 1040 beats game point 1020 or 1030.
        if (nextPt > result) {
            result = nextPt;
        }

        return result;
    }

    /**
     * A set ends at gamesToWin with a two-game lead, or on any game won in a tie-break. It then
     * returns 1120 if countSetsWon reaches setsNeeded; otherwise both keepers move to the next set
     * and it returns 1110. Reaching gamesToWin all, e.g. 6:6, starts a tie-break and returns 1100.
     */
    private int winGame(ScoreKeeper opponent) {
        gamesWon[setNumber - 1]++;

        if (currentGames() >= gamesToWin) {
            if (currentGames() >= (opponent.currentGames() + 2) || tieBreak) {
                if (countSetsWon(opponent) >= setsNeeded) {
                    matchWon = true;
                    opponent.matchWon = false;
                    return 1120;
                } else {
                    setNumber = setNumber + 1;
                    opponent.setNumber = setNumber;
                    return 1110;
                }
            } else if (currentGames() == gamesToWin && opponent.currentGames() == gamesToWin) {
                tieBreak = true;
                opponent.tieBreak = true;
                return 1100;
            }
        }

        // A game won while serving gives 1080, and one won while receiving gives 1090.
        return serving ? 1080 : 1090;
    }

    /**
     * Flips both serving flags, then resets both phases from this keeper's group: phase 1 or 2
     * gives this 1 and player2 3; phase 3 or 4 gives this 3 and player2 1.
     */
    private void switchServer(ScoreKeeper player2) {
        serving = !serving;
        player2.serving = !player2.serving;

        if (phase == 2 
            || phase == 1) {
            phase = 1;
            player2.phase = 3;
        } else {
            phase = 3;
            player2.phase = 1;
        }
    }

    private void advanceBoth(ScoreKeeper player2) {
        advancePhase();
        player2.advancePhase();
    }

    /**
     * Toggles within a group, 1 with 2 and 3 with 4; any other value stays as it is.
     */
    private void advancePhase() {
        switch (phase) {
            case 1: {
                phase = 2;
                break;
            }
            case 2: {
                phase = 1;
                break;
            }
            case 3: {
                phase = 4;
                break;
            }
            case 4: {
                phase = 3;
                break;
            }
        }
    }

    /**
     * Handles the same result codes as englishLabel; an unknown code gives an empty string.
     */
    public static String localizedLabel(int result) {
        switch (result) {
            case 1000: {
                // 无
                return "";
            }
            case 1005: {
                return "\u5f97\u5206";
            }
            case 1010: {
                return "\u5e73\u5206";
            }
            case 1020: {
                // 局点
                return "\u5c40\u70b9";
            }
            case 1030: {
                // 破发点
                return "\u7834\u53d1\u70b9";
            }
            case 1040: {
                return "\u5360\u5148";
            }
            case 1050: {
                // 盘点
                return "\u76d8\u70b9";
            }
            case 1060: {
                // 赛点
                return "\u8d5b\u70b9";
            }
            case 1080: {
                // 赢本局
                return "\u8d62\u672c\u5c40";
            }
            case 1090: {
                // 破发球
                return "\u7834\u53d1\u7403";
            }
            case 1100: {
                // 抢七局
                return "\u62a2\u4e03\u5c40";
            }
            case 1110: {
                return " \u8d62\u672c\u76d8";
            }
            case 1120: {
                // 胜利
                return "\u80dc\u5229";
            }
        }
        
        return "";
    }

    public static String englishLabel(int result) {
        switch (result) {
            case 1000: {
                // 无
                return "";
            }
            case 1005: {
                return "Point";
            }
            case 1010: {
                return "Deuce";
            }
            case 1020: {
                // 局点
                return "Game Point";
            }
            case 1030: {
                // 破发点
                return "Break Point";
            }
            case 1040: {
                return "Advantage";
            }
            case 1050: {
                // 盘点
                return "Set Point";
            }
            case 1060: {
                // 赛点
                return "Match Point";
            }
            case 1080: {
                // 赢本局
                return "Game";
            }
            case 1090: {
                // 破发球
                return "Break";
            }
            case 1100: {
                // 抢七局
                return "Tie Break";
            }
            case 1110: {
                return "Set";
            }
            case 1120: {
                // 胜利
                return "Match";
            }
        }
        
        return "";
    }

    /**
     * Lists every set played so far, e.g. "6:4 3:2" during the second set.
     */
    public final String formatGames(ScoreKeeper opponent) {
        String text = "";
        
        for (int i = 0; i < setNumber; i++) {
            if (i != 0) {
                text = new StringBuffer().append(text).append(" ").toString();
            }

            text = new StringBuffer().append(text)
                .append(gamesWon[i])
                .append(":")
                .append(opponent.gamesWon[i])
                .toString();
        }

        return text;
    }

    /**
     * A tie-break shows raw points. Otherwise the score shows 0, 15, 30, 40; from 40:40 on, equal
     * points show 40, the leader shows Adv and the trailing side shows "--", e.g. 3 against 4
     * gives "--".
     */
    public final String formatPoints(ScoreKeeper opponent) {
        if (tieBreak) {
            return Integer.toString(pointsWon);
        }

        if (pointsWon == 0) {
            return "0";
        }

        if (pointsWon == 1) {
            return "15";
        }
        
        if (pointsWon == 2) {
            return "30";
        }
        
        if (pointsWon == 3) {
            if (opponent.pointsWon <= 3) {
                return "40";
            } else {
                return "--";
            }
        }

        if (pointsWon == opponent.pointsWon) {
            return "40";
        } else if (pointsWon > opponent.pointsWon) {
            return "Adv";
        }

        return "--";
    }

    /**
     * readState reads these fields in the same order, including all five gamesWon entries, so any
     * change here must also be made there.
     */
    public final void writeState(DataOutputStream out) throws IOException {
        out.writeBoolean(serving);
        out.writeInt(phase);
        out.writeInt(pointsWon);

        for (int i = 0, size = gamesWon.length; i < size; i++) {
            out.writeInt(gamesWon[i]);
        }

        out.writeInt(setNumber);
        out.writeBoolean(tieBreak);

        out.writeInt(gamesToWin);
        out.writeInt(setsToWin);
        out.writeInt(setsNeeded);
        out.writeBoolean(matchWon);
    }

    public final void readState(DataInputStream in) throws IOException {
        serving = in.readBoolean();
        phase = in.readInt();
        pointsWon = in.readInt();

        for (int i = 0, size = gamesWon.length; i < size; i++) {
            gamesWon[i] = in.readInt();
        }

        setNumber = in.readInt();
        tieBreak = in.readBoolean();

        gamesToWin = in.readInt();
        setsToWin = in.readInt();
        setsNeeded = in.readInt();
        matchWon = in.readBoolean();
    }
}
