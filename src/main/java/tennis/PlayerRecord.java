/*
 * Keeps a player's stats, score and a ten-slot history of round points, and writes or reads them
 * in one fixed binary layout. recordRound puts points into the newest slot and can raise a random
 * stat once progress passes 50. shiftHistory later removes the oldest slot's points from the
 * score. save and load must change together, because load reads the fields back in exactly the
 * order save writes them.
 */
package tennis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerRecord {
    public int id;
    public String name;
    public String country;
    public int statPower;
    public int statSpeed;
    public int statAccuracy;
    public boolean registered;
    public int level;
    public int score;
    public int rank;
    public String password;
    private int[] scoreHistory;
    private int totalPoints;
    private int progress;

    public PlayerRecord(int id, String name, String country, int power, int speed, int accuracy, boolean registered, int level, int rank) {
        password = null;
        totalPoints = 0;
        score = 0;
        // Progress starts at 30, so a registered player earning a bonus of 21 or more in the first
        // round reaches the level-up check.
        progress = 30;
        this.id = id;
        this.name = name;
        this.country = country;
        statPower = power;
        statSpeed = speed;
        statAccuracy = accuracy;
        this.registered = false;
        this.level = level;
        this.rank = rank;
        scoreHistory = new int[10];
        for (int i = 0; i < 10; i++) {
            scoreHistory[i] = 0;
        }
    }

    /**
     * Overwrites the newest history slot rather than adding to it. totalPoints always gains the
     * bonus, but progress does so only when registered. At most one stat rises per call: progress
     * 30 plus bonus 25 gives 55, which drops to 5 after one stat is raised.
     */
    public final void recordRound(int points, int bonus) {
        scoreHistory[scoreHistory.length - 1] = points;
        totalPoints += bonus;
        if (registered) {
            progress += bonus;
            if (progress > 50) {
                progress -= 50;
                // Each stat is capped at 5. A sum below 15 means at least one stat is under 5, so
                // the random retry loop always finds a stat it can raise and ends.
                if (statPower + statSpeed + statAccuracy < 15) {
                    boolean done = false;
                    while (!done) {
                        switch (RandomUtil.randomBelow(3)) {
                            case 0:
                                if (statPower < 5) {
                                    statPower++;
                                    done = true;
                                }
                                break;
                            case 1:
                                if (statSpeed < 5) {
                                    statSpeed++;
                                    done = true;
                                }
                                break;
                            case 2:
                                if (statAccuracy < 5) {
                                    statAccuracy++;
                                    done = true;
                                }
                                break;
                        }
                    }
                }
            }
        }
        // Score gains both values here, but shiftHistory later removes only the points, so bonuses
        // stay in the score.
        score += points + bonus;
    }

    /**
     * Drops the oldest slot's points from score, moves every slot one step toward index 0, and
     * zeroes the newest slot, ready for the next recordRound.
     */
    public final void shiftHistory() {
        score -= scoreHistory[0];
        int i;
        for (i = 0; i < scoreHistory.length - 1; i++) {
            scoreHistory[i] = scoreHistory[i + 1];
        }
        scoreHistory[i] = 0;
    }

    public final void save(DataOutputStream dos) throws IOException {
        dos.writeInt(statPower);
        dos.writeInt(statSpeed);
        dos.writeInt(statAccuracy);
        dos.writeInt(totalPoints);
        dos.writeInt(progress);
        dos.writeInt(score);
        for (int i = 0; i < 10; i++) {
            dos.writeInt(scoreHistory[i]);
        }
        // The strings follow only when registered is true. writeUTF throws NullPointerException on
        // null, so a registered record needs password, name and country set.
        dos.writeBoolean(registered);
        if (registered) {
            dos.writeUTF(password);
            dos.writeUTF(name);
            dos.writeUTF(country);
        }
    }

    /**
     * Must mirror save exactly. For an unregistered record, password, name and country keep their
     * current values.
     */
    public final void load(DataInputStream dis) throws IOException {
        statPower = dis.readInt();
        statSpeed = dis.readInt();
        statAccuracy = dis.readInt();
        totalPoints = dis.readInt();
        progress = dis.readInt();
        score = dis.readInt();
        for (int i = 0; i < 10; i++) {
            scoreHistory[i] = dis.readInt();
        }
        registered = dis.readBoolean();
        if (registered) {
            password = dis.readUTF();
            name = dis.readUTF();
            country = dis.readUTF();
        }
    }

    /**
     * Returns the text after the last space, so "Team Alpha" gives "Alpha". A name with no space
     * comes back whole, and a trailing space gives an empty string.
     */
    public final String getLastName() {
        int spacePos = name.lastIndexOf(' ');
        if (spacePos != -1) {
            return name.substring(spacePos + 1);
        }
        return name;
    }
}
