package tennis;

import app.game.GameCanvas;
import javax.microedition.lcdui.Graphics;
import tennis.ui.MainScreen;

/**
 * While active is true the menu owns input and painting, and the match is neither updated nor
 * drawn.
 */
public final class GameScreen extends GameEngine {
    private GameEngine pauseScreen;
    private MainScreen mainScreen;

    public GameScreen() {
        pauseScreen = new GameEngine();
        mainScreen = new MainScreen(this);
        mainScreen.startLoading();
    }

    public final void onTick(int dt) {
        // Scales the tick by 1024 through FixedMath. A dt of 512 gives one half, and 1024 gives
        // one.
        int frameDelta = FixedMath.divFixed(FixedMath.toFixed(dt), FixedMath.toFixed(1024));
        updateKeyEdges();
        if (active) {
            // When the menu reports a handled key, state 311 triggers ensureSave and state 312
            // triggers beginMatch. The return also skips the exit-request check below.
            if (mainScreen.handleKey(lastKeys, pressedKeys, frameDelta)) {
                switch (MainScreen.state) {
                case 8:
                    break;
                case 311:
                    this.ensureSave();
                    break;
                case 312:
                    this.beginMatch();
                    break;
                default:
                    break;
                }
            }
            return;
        }
        // A key in the 0x2000010 mask leaves the match for the menu, unless the save's state is 2.
        // human decides whether the match menu or the tour menu opens.
        if ((pressedKeys & 0x2000010) != 0 && currentSave.phase != 2) {
            this.active = true;
            if (currentSave.human) {
                mainScreen.showMatchMenu(false);
            } else {
                mainScreen.worldTour.showMainMenu();
            }
        } else {
            ballPhysics.advance(frameDelta, currentSave.playerOne, currentSave.playerTwo);
            handleCommand(currentSave.update(lastKeys, pressedKeys, frameDelta));
            hud.update(frameDelta);
        }
        // Only a key in the same mask, pressed while an exit is pending, resets the session. It
        // clears the request, sets menu state 3 and zeroes the volume.
        if (GameCanvas.exitRequested && (pressedKeys & 0x2000010) != 0) {
            GameCanvas.exitRequested = false;
            pauseScreen.canvas.keyMask = 0;
            active = true;
            GameCanvas.hideCount = -1;
            MainScreen.state = 3;
            volume = 0;
        }
    }

    public final void paintGame(Graphics g) {
        // Limits all drawing to the 240x320 screen.
        g.setClip(0, 0, 240, 320);
        if (active) {
            mainScreen.paint(g);
            return;
        }
        courtView.render(g);
        hud.paint(g);
        // The pending-exit overlay blanks the court and HUD with black. It draws the first string
        // centred at y 160 and anchors the second bottom-right.
        if (GameCanvas.exitRequested) {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(16777215);
            g.drawString("\u6682\u505c", (240 - MainScreen.font.stringWidth("\u6682\u505c")) >> 1, 160, 0);
            g.drawString("\u8fd4\u56de", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    /**
     * Player records are passed to the menu before currentSave is nulled. Swapping these steps
     * would pass null and throw.
     */
    protected final void onTrainingMatchEnd() {
        courtView.releaseSprites();
        active = true;
        mainScreen.showTrainingResult(currentSave.playerOne, currentSave.playerTwo);
        playerSave = null;
        currentSave = null;
    }

    /**
     * Reads both player records before currentSave is dropped. Unlike onTrainingMatchEnd, this
     * clears opponentSave instead of playerSave.
     */
    protected final void onTourMatchEnd() {
        courtView.releaseSprites();
        active = true;
        tournament.assignControllers(currentSave.playerOne.scoreKeeper, currentSave.playerTwo.scoreKeeper);
        mainScreen.showTourResult(currentSave.playerOne, currentSave.playerTwo);
        opponentSave = null;
        currentSave = null;
    }

    public final void start() {
        Midlet.instance.setScreen(canvas);
        startTicker();
    }
}
