/*
 * Holds the game's settings, shared components and two saved matches, and routes match events to
 * the HUD, the sound player and the court view. The constructor makes only the image cache and the
 * canvas. createComponents must run next, because most methods reach the roster, HUD, sound
 * player, court view or save store that it builds. currentSave points at either the match flagged
 * human or the one built from the tournament; ensureSave or startOpponentMatch switches it and
 * starts the court view's sprite loader. Bounce and command codes from MatchState pass through
 * handleCommand and showMessage into HUD text, sounds and the net flash, and writeState and
 * readState serialize everything in one fixed order.
 */
package tennis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.net.ProxyRequestTask;
import app.game.GameCanvas;
import app.game.SoundPlayer;
import tennis.ui.ImageCache;

/**
 * Main game engine - Central coordinator for all game systems
 */
public class GameEngine {

    /**
     * language is written first by writeState and restored first by readState, which also hands it
     * to Texts.setLanguage.
     */
    public static int language;

    // Game configuration
    public int gamesPerSet = 6;
    public int setsPerMatch = 1;
    public int theme = 18;
    public int court = 0;
    /**
     * playerIndex and opponentIndex index roster.players. startMatch sets opponentIndex to a
     * random index other than playerIndex.
     */
    public int playerIndex = 0;
    public int opponentIndex = 1;     // Opponent index

    public int volume = 0;

    public boolean active = true;
    /**
     * startTicker sets the old loop's stopped flag before replacing it, and stopTicker sets the
     * flag and clears this field.
     */
    private GameLoop tickThread = null;

    public PlayerRoster roster;
    public BallPhysics ballPhysics;

    /**
     * playerSave and opponentSave persist between matches. currentSave aliases whichever one the
     * last match start or readState chose, and it may be null.
     */
    protected MatchState playerSave = null;
    protected MatchState opponentSave = null;
    public MatchState currentSave = null;

    public ImageCache imageCache;
    public Tournament tournament = null;
    public GameCanvas canvas;
    public CourtView courtView;
    public HudPanel hud;
    public ScoreFetcher scoreFetcher = null;
    public GameStorage saveStore = null;
    public SoundPlayer soundBank = null;

    /**
     * pressedKeys holds only the keys that went down since the previous updateKeyEdges call;
     * lastKeys is the full mask seen at that call.
     */
    public int pressedKeys;
    public int lastKeys;

    static {
        System.getProperty("microedition.platform");
        language = 0;
    }

    public GameEngine() {
        imageCache = new ImageCache();
        canvas = new GameCanvas(this);
    }

    /**
     * This must run before loadSave, handleCommand or any match start, since all of them
     * dereference these fields.
     */
    public final void createComponents() {
        scoreFetcher = new ScoreFetcher(this);
        saveStore = new GameStorage(this);
        roster = new PlayerRoster();
        ballPhysics = new BallPhysics(this);
        soundBank = new SoundPlayer(this);
        courtView = new CourtView(this);
        hud = new HudPanel(this);
    }

    public final void loadSave() {
        saveStore.load();
    }

    public final void onExit() {
        try {
            // Saving and closing share one try, so a failing save also skips closing the store.
            // The sounds are released either way.
            saveStore.save();
            saveStore.store.closeRecordStore();
        } catch (Exception ignored) {
        }

        soundBank.releaseAll();
    }

    protected final void startTicker() {
        try {
            // The swap happens under the engine's lock, and the new thread is started outside it.
            // Any exception, including one from start, is silently dropped.
            synchronized (this) {
                if (this.tickThread != null) {
                    this.tickThread.stopped = true;
                }
                this.tickThread = new GameLoop(this);
            }
            this.tickThread.start();
        } catch (Exception ignored) {
        }
    }

    public final void stopTicker() {
        if (this.tickThread != null) {
            this.tickThread.stopped = true;
            this.tickThread = null;
        }
    }

    public final void onBounce(int x, int z) {
        // MatchState turns the bounce point into a command code, and handleCommand acts on it.
        int command = currentSave.onBounce(x, z);
        handleCommand(command);
    }

    public final void onNetHit() {
        currentSave.markNetHit();
    }

    /**
     * Codes 2000 and 2090 do nothing. 2060 refreshes the HUD with both players' roster entries and
     * score keepers, 2070 resets the HUD, 2080 only shows a pending point result, and 2085 saves
     * and then calls an end-of-match hook. Every other code goes to showMessage with sound.
     */
    public final void handleCommand(int eventCode) {
        switch (eventCode) {
            case 2000:
                return;

            case 2060:
                System.gc();
                hud.setMatch(roster.players[currentSave.playerOne.playerIndex], roster.players[currentSave.playerTwo.playerIndex], currentSave.playerOne.scoreKeeper, currentSave.playerTwo.scoreKeeper);
                // A stored point result is shown once without sound, then cleared so that the next
                // refresh does not repeat it.
                if (currentSave.pointResult != 0) {
                    showMessage(currentSave.pointResult, true);
                    currentSave.pointResult = 0;
                    return;
                }
                break;

            case 2070:
                hud.reset();
                return;

            case 2080:
                if (currentSave.pointResult != 0) {
                    showMessage(currentSave.pointResult, true);
                    currentSave.pointResult = 0;
                    return;
                }
                break;

            case 2085:
                this.saveStore.save();
                // Human matches call onTrainingMatchEnd and others call onTourMatchEnd; both are
                // empty here and left for subclasses.
                if (currentSave.human) {
                    onTrainingMatchEnd();
                } else {
                    onTourMatchEnd();
                }
                return;

            case 2090:
                return;

            default: // Show message
                showMessage(eventCode, false);
                break;
        }
    }

    /**
     * Sound and text are chosen separately from the same code. Codes 2020, 2030, 2040 and 2050
     * play their sound even when skipSound is set, while codes 1000 to 1200 play sound 1 and flash
     * the net only when it is not set. Example: 2035 matches no sound case and lies outside 1000
     * to 1200, so it stays silent and only shows its text. A code outside both text ranges leaves
     * message null, and nothing is shown.
     */
    private void showMessage(int eventCode, boolean skipSound) {
        String message = null;

        // Play sound effects
        switch (eventCode) {
            case 2020:
                soundBank.play(3);
                break;

            case 2030:
            case 2040:
            case 2050:
                soundBank.play(2);
                break;

            default:
                if (!skipSound && eventCode >= 1000 && eventCode <= 1200) {
                    soundBank.play(1);
                    courtView.flash();
                }
                break;
        }

        // Display score events
        if (eventCode >= 1000 && eventCode <= 1200) {
            String text;

            // Codes 1000, 1005 and 1020 show the running score text, 1010 and 1100 show a fixed
            // label, and every other code in the range shows a label joined with the last hitter's
            // name.
            switch (eventCode) {
                case 1000:
                case 1005:
                case 1020:
                    text = this.currentSave.scoreText();
                    break;

                case 1010:
                case 1100:
                    if (Texts.isChinese) {
                        text = ScoreKeeper.localizedLabel(eventCode);
                    } else {
                        text = ScoreKeeper.englishLabel(eventCode);
                    }
                    break;

                default: {
                    // Code 1090 is shown with the label for 1080.
                    if (eventCode == 1090) {
                        eventCode = 1080;
                    }

                    String playerName = roster.getPlayerName(currentSave.lastHitter.playerIndex);

                    // Chinese text puts the name before the label; English puts it after.
                    if (Texts.isChinese) {
                        text = playerName + " " + ScoreKeeper.localizedLabel(eventCode);
                    } else {
                        text = ScoreKeeper.englishLabel(eventCode) + " " + playerName;
                    }
                    break;
                }
            }

            message = text;
        }
        // Display language-specific event names
        else if (eventCode >= 2000 && eventCode <= 2090) {
            String text;

            // Both language tables cover the same codes, and any code without an entry yields an
            // empty string.
            if (Texts.isChinese) {
                switch (eventCode) {
                    case 2020:
                        text = "\u754c\u5916\u7403";
                        break;
                    case 2030:
                    case 2040:
                        text = "\u53d1\u7403\u5931\u8bef";
                        break;
                    case 2035:
                        text = "\u843d\u7f51\u7403";
                        break;
                    case 2050:
                        text = "\u53cc\u8bef/\u4e24\u6b21\u53d1\u7403\u5931\u8bef ";
                        break;
                    case 2070:
                        text = "\u629b\u7403";
                        break;
                    default:
                        text = "";
                        break;
                }
            } else {
                switch (eventCode) {
                    case 2020:
                        text = "Out";
                        break;
                    case 2030:
                    case 2040:
                        text = "Fault";
                        break;
                    case 2035:
                        text = "Net";
                        break;
                    case 2050:
                        text = "Double fault";
                        break;
                    case 2070:
                        text = "Toss";
                        break;
                    default:
                        text = "";
                        break;
                }
            }

            message = text;
        }

        if (message != null || message == "") {
            hud.showMessage(message);
        }
    }

    public final void resetKeys() {
        this.pressedKeys = this.lastKeys = 0;
        canvas.clearKeys();
    }

    /**
     * The mask keeps the bits that are set now but were clear at the previous call. With lastKeys
     * 0110 and keyState 0011, the XOR is 0101 and the AND gives 0001, so only the newly pressed
     * key counts.
     */
    protected final void updateKeyEdges() {
        int keyState = canvas.keyMask;
        this.pressedKeys = keyState & (keyState ^ this.lastKeys);
        this.lastKeys = keyState;
    }

    public final void endFrame() {
        canvas.repaintNow();
    }

    protected final void ensureSave() {
        // Created once and reused. court picks the match's surface and the court image the loader
        // thread draws.
        if (this.playerSave == null) {
            this.playerSave = new MatchState(this, this.court, this.playerIndex, this.opponentIndex, true);
        }
        this.currentSave = this.playerSave;
        // The sprite loader restarts on every call, even when the existing playerSave is reused.
        courtView.start(this.playerIndex, this.opponentIndex, this.court);
    }

    public final void startOpponentMatch() {
        // This needs a non-null tournament. Its round serves as the court index for both the match
        // state and the court view.
        if (this.opponentSave == null) {
            this.opponentSave = new MatchState(this, this.tournament.round, this.tournament.humanId, this.tournament.opponentId, false);
        }
        this.currentSave = this.opponentSave;
        courtView.start(this.tournament.humanId, this.tournament.opponentId, this.tournament.round);
    }

    protected final void beginMatch() {
        handleCommand(2060);
        this.active = false;
        hud.hideMessage();
    }

    public final void beginTourMatch() {
        handleCommand(2060);
        this.active = false;
        hud.hideMessage();
    }

    /**
     * A save in phase 6 counts as absent.
     */
    public final boolean hasSave(boolean isPlayer) {
        if (isPlayer) {
            return this.playerSave != null && this.playerSave.phase != 6;
        } else {
            return this.opponentSave != null && this.opponentSave.phase != 6;
        }
    }

    public final void clearSave(boolean isPlayer) {
        if (isPlayer) {
            this.playerSave = null;
        } else {
            this.opponentSave = null;
        }
    }

    public final boolean hasTour() {
        return this.tournament != null;
    }

    public final void startMatch(int playerIndex, String playerName, String country) {
        // Registering resets the three stats to 1, stores the name and country, and gives the
        // player a random 10-letter password.
        PlayerRecord player = this.roster.players[playerIndex];
        player.statPower = 1;
        player.statSpeed = 1;
        player.statAccuracy = 1;
        player.name = playerName;
        player.country = country;
        player.registered = true;
        player.password = ProxyRequestTask.randomLetters(10);

        this.playerIndex = playerIndex;
        // The draw repeats until the opponent differs from the player.
        while ((opponentIndex = RandomUtil.randomBelow(15)) == playerIndex) {
        }

        // Both saves are dropped, a new tournament begins, and everything is saved.
        this.playerSave = null;
        this.opponentSave = null;
        this.currentSave = null;
        this.tournament = new Tournament(this);
        saveStore.save();
    }

    /**
     * Drops all match progress and the roster, collects garbage, then builds a fresh roster and
     * saves it.
     */
    public final void resetWorld() {
        this.playerSave = null;
        this.opponentSave = null;
        this.currentSave = null;
        this.tournament = null;
        this.roster = null;

        // Garbage collect before allocating new match state
        System.gc();

        this.roster = new PlayerRoster();
        saveStore.save();
    }

    /**
     * readState must read the fields in exactly this order. The tournament and each save are
     * written only after a boolean flag saying whether they exist.
     */
    public final void writeState(DataOutputStream out) throws IOException {
        out.writeInt(language);
        out.writeInt(this.gamesPerSet);
        out.writeInt(this.setsPerMatch);
        out.writeInt(this.court);
        out.writeInt(this.playerIndex);
        out.writeInt(this.opponentIndex);
        out.writeInt(this.volume);
        out.writeInt(this.theme);

        this.roster.save(out);

        out.writeBoolean(this.tournament != null);
        if (this.tournament != null) {
            this.tournament.save(out);
        }

        out.writeBoolean(this.playerSave != null);
        if (this.playerSave != null) {
            this.playerSave.writeState(out);
        }

        out.writeBoolean(this.opponentSave != null);
        if (this.opponentSave != null) {
            this.opponentSave.writeState(out);
        }
    }

    public final void readState(DataInputStream in) throws IOException {
        language = in.readInt();
        // The language is applied as soon as it is read, before the rest of the state.
        Texts.setLanguage(language, this);

        this.gamesPerSet = in.readInt();
        this.setsPerMatch = in.readInt();
        this.court = in.readInt();
        this.playerIndex = in.readInt();
        this.opponentIndex = in.readInt();
        this.volume = in.readInt();
        this.theme = in.readInt();

        // Loads into the existing roster, so roster must be non-null.
        this.roster.load(in);

        if (in.readBoolean()) {
            // The tournament is read before the opponent save, whose constructor uses the
            // tournament's round and player ids. A set opponent flag with no tournament loaded
            // fails there.
            this.tournament = new Tournament(this);
            this.tournament.load(in);
        }

        // When a flag is false, the matching field keeps whatever it held before. If both saves
        // are present, currentSave ends on the opponent one.
        if (in.readBoolean()) {
            this.playerSave = new MatchState(this, this.court, this.playerIndex, this.opponentIndex, true);
            this.playerSave.readState(in);
            this.currentSave = this.playerSave;
        }

        if (in.readBoolean()) {
            this.opponentSave = new MatchState(this, this.tournament.round, this.tournament.humanId, this.tournament.opponentId, false);
            this.opponentSave.readState(in);
            this.currentSave = this.opponentSave;
        }
    }

    // Hooks with empty default bodies
    public void onTick(int ticks) {
    }

    public void paintGame(Graphics g) {
    }

    protected void onTrainingMatchEnd() {
    }

    protected void onTourMatchEnd() {
    }

    public void start() {
    }
}
