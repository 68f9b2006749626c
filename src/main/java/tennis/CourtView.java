/*
 * Loads a match's player, net and ball sprites on a background thread, then draws the court scene
 * each frame from the game's shared state. start records the two player indexes and the court,
 * then launches run on a new thread, which fills the sprite fields and raises loadProgress in
 * steps until it reaches 100. render eases a horizontal scroll toward the ball, paints the
 * background and a tiled net strip, then draws one player, the ball and its markers, and the other
 * player last. Every on-screen position comes from updateBall, which projects courtPose through
 * the two matrices into pixel coordinates in ballPos, so callers must set courtPose before each
 * projection.
 */
package tennis;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.game.GameCanvas;
import app.game.GameConstants;
import tennis.ui.FrameSprite;
import tennis.ui.ImageCache;

/**
 * 3D tennis court renderer
 * Handles perspective projection and sprite animation
 */
public final class CourtView implements Runnable {
    /**
     * start stores the match arguments and starts a thread on run. loadProgress reaches 100 only
     * after every sprite field has been assigned.
     */
    private static final int MODEL_YAW = FixedMath.toFixed(-1);
    private static final int MODEL_PITCH = FixedMath.toFixed(1);
    private static final int MODEL_ROLL = FixedMath.toFixed(-1);
    private static final int MODEL_FOV = FixedMath.toFixed(1);
    private static final int MODEL_NEAR = FixedMath.toFixed(7);
    private static final int MODEL_FAR = FixedMath.toFixed(1000);
    /**
     * The camera constants are built with fromParts, whose second argument is in ten-thousandths,
     * so each one is an integer part plus a four-digit fraction in 16.16 fixed point; CAMERA_YAW
     * is that value negated.
     */
    private static final int CAMERA_YAW = -FixedMath.fromParts(0, 3987);
    private static final int CAMERA_PITCH = FixedMath.fromParts(0, 9171);
    private static final int CAMERA_ROLL = FixedMath.fromParts(23, 2400);
    private static final int CAMERA_FOV = FixedMath.fromParts(54, 1060);

    private GameEngine game;
    private Image shadowImage;
    private FrameSprite netSprite;
    private int flashTimer = 0;
    private Image ballShadow;
    private Image ballIcon;
    private FrameSprite leftPlayerA;
    private FrameSprite rightPlayerA;
    private FrameSprite leftPlayerB;
    private FrameSprite rightPlayerB;
    private FrameSprite leftSwing;
    private FrameSprite rightSwing;
    private FrameSprite leftDive;
    private FrameSprite rightDive;
    private FrameSprite ballSprite;
    /**
     * ballTrack and cameraTrack are the two projection matrices set at the end of run. courtPose
     * is the world position to project, tempPos holds the result between the two multiplies, and
     * ballPos receives the screen result. These vectors are scratch state shared by every draw, so
     * two projections must not interleave.
     */
    private Matrix4 ballTrack = new Matrix4();
    private Matrix4 cameraTrack = new Matrix4();
    private Vector4 courtPose = new Vector4(true);
    private Vector4 ballPos = new Vector4(true);
    private Vector4 tempPos = new Vector4(true);
    /**
     * scrollX is the horizontal camera offset in pixels. render moves it by at most one per call
     * and, outside phases 1 and 3, keeps it within plus or minus scrollLimit. baseX starts the
     * background and net at minus scrollLimit, so the strip still covers the left edge at the most
     * negative scroll.
     */
    private int scrollX = 0;
    private int scrollLimit;
    private int baseX;
    private int playerOne = 0;
    private int playerTwo = 0;
    private int court = 0;
    /**
     * loadProgress is written by the loader thread and read elsewhere. render dereferences the
     * sprite fields, so it must not run before this value reaches 100.
     */
    public int loadProgress = 0;
    /**
     * shadowX, shadowY, iconX and iconY are screen points fixed once in run from the reset court
     * pose. render only shifts them by scrollX.
     */
    private int shadowX;
    private int shadowY;
    private int iconX;
    private int iconY;

    public CourtView(GameEngine game) {
        this.game = game;
    }

    /**
     * Background loader thread - loads the sprites
     */
    public final void run() {
        // Clearing first drops the previous match's sprites and empties the shared cache before
        // any new image is loaded.
        this.releaseSprites();
        int playerOneRank = this.playerOne;
        int playerTwoRank = this.playerTwo;
        int courtIndex = this.court;
        int playerOneImageBase = 0;
        int playerTwoImageBase = 0;

        // The rank tier moves the player's image ids by 8 per tier: left sprite ids start at 11
        // for tier 0, 19 for tier 1 and 27 for tier 2. Any other tier keeps the base at 0.
        switch (PlayerRoster.rankTier(playerOneRank)) {
            case 0:
                playerOneImageBase = 0;
                break;
            case 1:
                playerOneImageBase = 8;
                break;
            case 2:
                playerOneImageBase = 16;
            default:
                break;
        }

        switch (PlayerRoster.rankTier(playerTwoRank)) {
            case 0:
                playerTwoImageBase = 0;
                break;
            case 1:
                playerTwoImageBase = 8;
                break;
            case 2:
                playerTwoImageBase = 16;
            default:
                break;
        }

        ImageCache sprites = game.imageCache;
        // The court argument of start offsets the background image id from 7.

        try {
            // If this call throws, the exception is swallowed, scrollLimit and baseX keep their
            // previous values, and loading carries on.
            this.shadowImage = this.game.imageCache.getImage(courtIndex + 7);
            this.scrollLimit = 22;
            this.baseX = -this.scrollLimit;
        } catch (Exception e) {
            // Handle exception silently
        }

        this.loadProgress = 10;

        // The ranks given to start index roster.players directly. An out-of-range value throws
        // here on the loader thread, which ends run with loadProgress left at 10.
        int playerOneLook = game.roster.players[playerOneRank].level;
        int playerTwoLook = game.roster.players[playerTwoRank].level;

        // Left sprites use ids 11-14 plus player one's offset, and right sprites use ids 15-18
        // plus player two's. Frame width is image width / 10, or / 7 for the swing strips. Origins
        // come from consecutive pairs of GameConstants.SPRITE_ORIGINS.
        Image tempImg = sprites.getImageFor(playerOneImageBase + 11, playerOneLook);
        this.leftPlayerA = new FrameSprite(tempImg, tempImg.getWidth() / 10, tempImg.getHeight());
        this.leftPlayerA.setOrigin(GameConstants.SPRITE_ORIGINS[0], GameConstants.SPRITE_ORIGINS[1]);
        this.loadProgress = 30;

        tempImg = sprites.getImageFor(playerTwoImageBase + 15, playerTwoLook);
        this.rightPlayerA = new FrameSprite(tempImg, tempImg.getWidth() / 10, tempImg.getHeight());
        this.rightPlayerA.setOrigin(GameConstants.SPRITE_ORIGINS[2], GameConstants.SPRITE_ORIGINS[3]);
        this.loadProgress = 50;

        tempImg = sprites.getImageFor(playerOneImageBase + 12, playerOneLook);
        this.leftPlayerB = new FrameSprite(tempImg, tempImg.getWidth() / 10, tempImg.getHeight());
        this.leftPlayerB.setOrigin(GameConstants.SPRITE_ORIGINS[4], GameConstants.SPRITE_ORIGINS[5]);
        this.loadProgress = 60;

        tempImg = sprites.getImageFor(playerTwoImageBase + 16, playerTwoLook);
        this.rightPlayerB = new FrameSprite(tempImg, tempImg.getWidth() / 10, tempImg.getHeight());
        this.rightPlayerB.setOrigin(GameConstants.SPRITE_ORIGINS[6], GameConstants.SPRITE_ORIGINS[7]);
        this.loadProgress = 70;
        // A collection runs after the first four player strips are held and before the swing and
        // dive strips are loaded.
        System.gc();

        tempImg = sprites.getImageFor(playerOneImageBase + 13, playerOneLook);
        this.leftSwing = new FrameSprite(tempImg, tempImg.getWidth() / 7, tempImg.getHeight());
        this.leftSwing.setOrigin(GameConstants.SPRITE_ORIGINS[8], GameConstants.SPRITE_ORIGINS[9]);
        this.loadProgress = 80;

        tempImg = sprites.getImageFor(playerTwoImageBase + 17, playerTwoLook);
        this.rightSwing = new FrameSprite(tempImg, tempImg.getWidth() / 7, tempImg.getHeight());
        this.rightSwing.setOrigin(GameConstants.SPRITE_ORIGINS[10], GameConstants.SPRITE_ORIGINS[11]);
        this.loadProgress = 85;

        tempImg = sprites.getImageFor(playerOneImageBase + 14, playerOneLook);
        this.leftDive = new FrameSprite(tempImg, tempImg.getWidth() / 10, tempImg.getHeight());
        this.leftDive.setOrigin(GameConstants.SPRITE_ORIGINS[12], GameConstants.SPRITE_ORIGINS[13]);
        this.loadProgress = 90;

        tempImg = sprites.getImageFor(playerTwoImageBase + 18, playerTwoLook);
        this.rightDive = new FrameSprite(tempImg, tempImg.getWidth() / 10, tempImg.getHeight());
        this.rightDive.setOrigin(GameConstants.SPRITE_ORIGINS[14], GameConstants.SPRITE_ORIGINS[15]);
        this.loadProgress = 95;

        tempImg = sprites.getImage(35);
        // The frame height is half the image height, giving the two frames that render alternates
        // between.
        this.netSprite = new FrameSprite(tempImg, tempImg.getWidth(), tempImg.getHeight() / 2);

        tempImg = sprites.getImage(36);
        int ballSize = tempImg.getHeight();
        // The ball strip uses square frames whose side is the image height, with the origin at the
        // frame's centre.
        this.ballSprite = new FrameSprite(tempImg, ballSize, ballSize);
        this.ballSprite.setOrigin(ballSize / 2, ballSize / 2);

        this.ballShadow = sprites.getImage(37);
        this.ballIcon = sprites.getImage(41);

        // Both matrices must be set before the first updateBall below, because the projection
        // multiplies by them.
        this.ballTrack.setTransform(MODEL_YAW, MODEL_PITCH, MODEL_ROLL, MODEL_FOV, MODEL_NEAR, MODEL_FAR);
        this.cameraTrack.setInverse(CAMERA_PITCH, CAMERA_YAW, CAMERA_ROLL, CAMERA_FOV);

        // The reset pose is projected once to fix the shadow and icon anchors. The icon sits 120
        // pixels to the right of the shadow.
        this.courtPose.reset(true);
        this.updateBall();

        this.shadowX = this.ballPos.x;
        this.shadowY = this.ballPos.y;
        this.iconX = this.ballPos.x + 120;
        this.iconY = this.ballPos.y;

        this.loadProgress = 100;
    }

    /**
     * Start background sprite loading thread
     */
    public final void start(int playerOne, int playerTwo, int court) {
        // The reset happens before the thread starts, so a poller sees 0 rather than the previous
        // match's 100. Each call starts another thread, and run reads the three fields only when
        // it begins.
        this.loadProgress = 0;
        this.playerOne = playerOne;
        this.playerTwo = playerTwo;
        this.court = court;
        Thread loaderThread = new Thread(this);
        loaderThread.start();
    }

    /**
     * Draw sprite at the projected screen position of the court pose
     */
    private void drawSprite(Graphics g, FrameSprite sprite, int frame) {
        // drawSprite re-projects courtPose, so the caller's latest write to courtPose decides
        // where the sprite lands. The sprite is shifted left by scrollX, like the background.
        this.updateBall();
        sprite.setPosition(this.ballPos.x - this.scrollX, this.ballPos.y);
        sprite.setFrame(frame);
        sprite.paint(g);
    }

    /**
     * Draw player sprite with proper animation frames
     */
    private void drawPlayer(Graphics g, boolean isRight) {
        // When playerTwo is flipped the pair is swapped, so isRight true draws whichever player
        // ends up first. The sprites and frames below depend only on isRight, not on which save
        // slot the player came from.
        TennisPlayer playerOne = game.currentSave.playerOne;
        TennisPlayer playerTwo = game.currentSave.playerTwo;

        if (playerTwo.flipped) {
            TennisPlayer temp = playerOne;
            playerOne = playerTwo;
            playerTwo = temp;
        }

        TennisPlayer player = isRight ? playerOne : playerTwo;
        // The player's own ballPos field becomes the pose that drawSprite projects.
        this.courtPose.set(player.ballPos);

        FrameSprite sprite = null;
        // cycle is the player's animation counter. States 1, 2, 3 and 8 use it directly as an
        // index into a frame sequence, so it must stay below that sequence's length; state 7 wraps
        // it with a modulo.
        int frame = player.cycle;

        switch (player.state) {
            case 1:
                sprite = isRight ? this.rightDive : this.leftDive;
                // Sequences 9 and 10 are mirrored between sides: with hDir 1 a right player uses
                // 10 and a left player uses 9. With hDir 0 the raw cycle is used as the frame.
                if (player.hDir == 1) {
                    frame = isRight ? GameConstants.FRAME_SEQUENCES[10][frame] : GameConstants.FRAME_SEQUENCES[9][frame];
                } else if (player.hDir == -1) {
                    frame = isRight ? GameConstants.FRAME_SEQUENCES[9][frame] : GameConstants.FRAME_SEQUENCES[10][frame];
                }
                break;

            case 2:
            case 3: {
                sprite = isRight ? this.rightSwing : this.leftSwing;
                frame = GameConstants.FRAME_SEQUENCES[8][frame];
                break;
            }

            case 7: {
                // A vDir of 1 or -1 takes priority and uses the dive strip with sequence 7.
                // Otherwise hDir picks sequence 5 or 6, mirrored by side, and a still player shows
                // swing frame 6. Example: cycle 9 with a 4-entry sequence 7 gives index 9 % 4 = 1.
                if (player.vDir == 1 || player.vDir == -1) {
                    sprite = isRight ? this.rightDive : this.leftDive;
                    int cycleIndex = frame % GameConstants.FRAME_SEQUENCES[7].length;
                    frame = GameConstants.FRAME_SEQUENCES[7][cycleIndex];
                } else if (player.hDir == 1) {
                    sprite = isRight ? this.rightPlayerB : this.leftPlayerB;
                    int pIndex = frame % GameConstants.FRAME_SEQUENCES[6].length;
                    frame = isRight ? GameConstants.FRAME_SEQUENCES[6][pIndex] : GameConstants.FRAME_SEQUENCES[5][pIndex];
                } else if (player.hDir == -1) {
                    sprite = isRight ? this.rightPlayerB : this.leftPlayerB;
                    int pIndex = frame % GameConstants.FRAME_SEQUENCES[5].length;
                    frame = isRight ? GameConstants.FRAME_SEQUENCES[5][pIndex] : GameConstants.FRAME_SEQUENCES[6][pIndex];
                } else {
                    sprite = isRight ? this.rightSwing : this.leftSwing;
                    frame = 6;
                }
                break;
            }

            case 8: {
                // rallyTier 2 uses swing sequence 4. Otherwise the A strip uses sequence 0 or 1
                // when a left player has hDir 1 or a right player has hDir -1, and sequence 2 or 3
                // in all other cases; rallyTier 0 takes the lower-numbered sequence.
                if (player.rallyTier == 2) {
                    sprite = isRight ? this.rightSwing : this.leftSwing;
                    frame = GameConstants.FRAME_SEQUENCES[4][frame];
                } else {
                    sprite = isRight ? this.rightPlayerA : this.leftPlayerA;
                    if ((player.hDir == 1 && !isRight) || (player.hDir == -1 && isRight)) {
                        frame = (player.rallyTier == 0)
                            ? GameConstants.FRAME_SEQUENCES[0][frame]
                            : GameConstants.FRAME_SEQUENCES[1][frame];
                    } else {
                        frame = (player.rallyTier == 0)
                            ? GameConstants.FRAME_SEQUENCES[2][frame]
                            : GameConstants.FRAME_SEQUENCES[3][frame];
                    }
                }
                break;
            }

            // Any other state shows frame 6 of the swing strip.
            default: {
                sprite = isRight ? this.rightSwing : this.leftSwing;
                frame = 6;
                break;
            }
        }

        this.drawSprite(g, sprite, frame);
    }

    /**
     * Main render method - draws entire court scene
     */
    public final void render(Graphics g) {
        int i;
        // The ball is projected first so that ballPos.x can steer the scroll before anything is
        // drawn.
        this.courtPose.set(this.game.ballPhysics.position);
        this.updateBall();

        switch (this.game.currentSave.phase) {
            // In phases 1 and 3 the scroll drifts back toward 0 by one pixel per frame.
            case 1:
            case 3:
                if (this.scrollX > 0) {
                    --this.scrollX;
                } else if (this.scrollX < 0) {
                    ++this.scrollX;
                }
                break;

            default:
                // Otherwise the target is a quarter of the ball's distance from the screen centre
                // at x 120. A ball projected at x 200 gives (200 - 120) / 4 = 20, and the scroll
                // steps one pixel toward that target per frame before being clamped to
                // scrollLimit.
                i = (this.ballPos.x - 120) / 4;
                if (this.scrollX > i) {
                    --this.scrollX;
                } else if (this.scrollX < i) {
                    ++this.scrollX;
                }

                if (this.scrollX > this.scrollLimit) {
                    this.scrollX = this.scrollLimit;
                } else if (this.scrollX < -this.scrollLimit) {
                    this.scrollX = -this.scrollLimit;
                }
                break;
        }

        g.setColor(0);
        // Clears a 240 by 320 area before anything is drawn.
        g.fillRect(0, 0, 240, 320);
        GameCanvas.drawBanner(g, this.shadowImage, this.baseX - this.scrollX, 28);

        i = 0;
        // After flash sets the timer to 40, (timer >> 1) & 1 gives 0 at 40, 1 at 39 and 38, 0 at
        // 37 and 36, and so on, so the net frame switches every two renders. This lasts 41
        // renders, after which the timer rests at -1 and frame 0 is shown.
        if (flashTimer >= 0) {
            i = (flashTimer >> 1) & 1;
            --flashTimer;
        }

        this.netSprite.setFrame(i);
        // 284 is the 240-pixel width plus twice a scrollLimit of 22, so the tiles cover the screen
        // at any clamped scroll.
        for (i = 0; i < 284; i += this.netSprite.frameW) {
            this.netSprite.setPosition(this.baseX - this.scrollX + i, 0);
            this.netSprite.paint(g);
        }

        // The isRight player is drawn before the ball and the other player after it, so the second
        // player overlaps both.
        this.drawPlayer(g, true);
        // The shadow goes under the ball when z is zero or above, and over it when z is negative.
        if (this.game.ballPhysics.position.z >= 0) {
            g.drawImage(this.ballShadow, this.shadowX - this.scrollX, this.shadowY, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // While the ball is in play it is drawn twice: first frame 1, projected with y forced to
        // 0, then frame 0 at its true position. courtPose is set again between the two draws
        // because drawSprite projects whatever courtPose holds.
        i = this.game.ballPhysics.inPlay ? 1 : 0;
        if (i != 0) {
            this.courtPose.set(this.game.ballPhysics.position);
            this.courtPose.y = 0;
            this.drawSprite(g, this.ballSprite, 1);
            this.courtPose.set(this.game.ballPhysics.position);
            this.drawSprite(g, this.ballSprite, 0);
        }

        if (this.game.ballPhysics.position.z < 0) {
            g.drawImage(this.ballShadow, this.shadowX - this.scrollX, this.shadowY, Graphics.BOTTOM | Graphics.HCENTER);
        }

        if (this.ballIcon != null) {
            g.drawImage(this.ballIcon, this.iconX - this.scrollX, this.iconY, Graphics.BOTTOM | Graphics.LEFT);
        }

        this.drawPlayer(g, false);
    }

    /**
     * Start the net flash animation
     */
    public final void flash() {
        // Calling flash again restarts the alternation from the beginning, even while one is
        // running.
        this.flashTimer = 40;
    }

    /**
     * Project the court pose to screen coordinates
     */
    private void updateBall() {
        // The camera matrix is applied first and the model matrix second. Swapping the two calls
        // changes the result, because matrix products are not commutative.
        Matrix4.multiply(this.cameraTrack, this.courtPose, this.tempPos);
        Matrix4.multiply(this.ballTrack, this.tempPos, this.ballPos);

        Vector4 pos = this.ballPos;
        // This is the perspective divide: x, y and z are each divided by w in fixed point, and
        // divFixed replaces a zero w with the raw value 1 instead of throwing. w is then reset to
        // 1.0.
        this.ballPos.x = FixedMath.divFixed(this.ballPos.x, this.ballPos.w);
        pos.y = FixedMath.divFixed(this.ballPos.y, this.ballPos.w);
        pos.z = FixedMath.divFixed(this.ballPos.z, this.ballPos.w);
        this.ballPos.w = FixedMath.toFixed(1);

        // Normalized coordinates are scaled by 147 pixels about a centre of (120, 155), with y
        // subtracted so that a larger y is higher on screen. Example: x 0.5 gives 120 +
        // round(73.5) = 194, and y 0.5 gives 155 - 74 = 81. Afterwards x and y hold plain pixels
        // while z stays in fixed point.
        int width = FixedMath.toFixed(147);
        int height = FixedMath.toFixed(147);
        int scaledX = FixedMath.mulFixed(width, this.ballPos.x);
        int scaledY = FixedMath.mulFixed(height, this.ballPos.y);

        this.ballPos.x = 120 + FixedMath.toInt(scaledX);
        this.ballPos.y = 155 - FixedMath.toInt(scaledY);
    }

    /**
     * Release all sprite resources
     */
    public final void releaseSprites() {
        // render needs these fields set again by run before it is next called.
        shadowImage = null;
        netSprite = null;
        ballShadow = null;
        ballIcon = null;
        leftPlayerA = null;
        rightPlayerA = null;
        leftPlayerB = null;
        rightPlayerB = null;
        leftSwing = null;
        rightSwing = null;
        leftDive = null;
        rightDive = null;
        ballSprite = null;
        // Also empties imageCache, which every other user of that cache shares.
        game.imageCache.releaseImages();
    }
}
