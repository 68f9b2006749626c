/*
 * Runs one player on the court each frame. processFrame stores the two key masks, mirrors every
 * position and velocity when this player's z is negative, decodes the masks into direction and
 * action flags, runs stepState and mirrors back, so stepState always works as if the player stood
 * at positive z. ballPos is this player's own position, and court is the game's BallPhysics, whose
 * position and velocity are the ball. A hit goes through classifyRally, chooseShotCode and
 * computePower to court.predictTrajectory and then hands serveReady to the opponent. startTurn has
 * to run before prepareTurn, readState or a flipped processFrame, because it sets opponent, which
 * they dereference.
 */
package tennis;

import app.game.GameConstants;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

///////////////////////////////////////////////
// This class is used to make the player logic.
// Objects of this class will represent each of the players
// on the court and will run the state machine for each player:
// walking along the baseline, ready to serve, tossing and serving,
// waiting for the ball, running and hitting.
//////////////////////////////////////////////
public class TennisPlayer {

    // Shot power per shot type and accuracy level.
    private static final int[][] powerTable =
        {{42, 44, 46, 48, 50}, {32, 33, 34, 35, 36}, {29, 30, 31, 32, 33}};

    // Top running speed per power level.
    private static final int[] rallyFrames = {
        FixedMath.fromParts(8, 5000), FixedMath.fromParts(8, 7500), FixedMath.fromParts(9, 0),
        FixedMath.fromParts(9, 1200), FixedMath.fromParts(9, 2500)
    };

   
    // Delays per speed level; the second row is the running acceleration step delay.
    protected static final int stepDelayTable[][] = {
        {FixedMath.fromParts(0, 2100), FixedMath.fromParts(0, 2000), FixedMath.fromParts(0, 1900),
            FixedMath.fromParts(0, 1800), FixedMath.fromParts(0, 1700)},
        {FixedMath.fromParts(0, 700), FixedMath.fromParts(0, 650), FixedMath.fromParts(0, 600),
            FixedMath.fromParts(0, 550), FixedMath.fromParts(0, 500)}
    };
// Time after a shot before the player may start running again.
    private static int cooldownFrames = FixedMath.fromParts(0, 3000);

    
    // Maximum sideways aim ratio per speed level.
    private static final int[] reachTable = {
        FixedMath.fromParts(0, 800), FixedMath.fromParts(0, 900), FixedMath.fromParts(0, 1000),
        FixedMath.fromParts(0, 1100), FixedMath.fromParts(0, 1100)
    };

    // Player index.
    public int playerIndex = 0;

    /**
     * Its statPower, statSpeed and statAccuracy are used minus one as indexes into five-entry
     * tables, so each must lie from 1 to 5.
     */
    protected PlayerRecord playerInfo = null;
    /**
     * Set only by startTurn; prepareTurn, mirrorSides and the hit code in stepState dereference
     * it.
     */
    protected TennisPlayer opponent = null;

    
    // Control and input maps
    private int heldKeys = 0;
    /**
     * Key mask whose 0x108 bits give actionPressed and whose direction bits give leftAction to
     * downAction; heldKeys gives leftPressed to downPressed.
     */
    private int pressedKeys = 0;
    protected boolean leftPressed  = false;
    protected boolean rightPressed = false;
    protected boolean upPressed    = false;
    protected boolean downPressed  = false;
    /**
     * True when any direction is held in heldKeys; acting is the same test on pressedKeys.
     */
    protected boolean moving       = false;
    protected boolean actionPressed  = false;
    protected boolean leftAction  = false;
    protected boolean rightAction = false;
    protected boolean upAction    = false;
    protected boolean downAction  = false;
    protected boolean acting       = false;

// Court and movements control
    protected boolean facingRight = false;
    /**
     * True while this player may hit the next ball; a hit clears it and sets the opponent's.
     */
    public boolean serveReady   = false;
    public boolean paused       = false;
    /**
     * 0 to 2 from the ball height classifyRally predicts at the player's depth; shots 3 and 4 in
     * stepState force it to 0 or 2.
     */
    public int     rallyTier;
    /**
     * Set in state 8: 1 when hDir is 1, 2 when it is -1, 0 for a high ball taken short of
     * serveLimit, 3 and 4 for the fixed-power shots; computePower uses it as the powerTable row.
     */
    public int     shotKind;
    /**
     * Set after every swing, hit or miss; while set and timer is below cooldownFrames, a held
     * direction does not start running from state 6, though a direction in pressedKeys still does.
     */
    private boolean hitLocked = false;

    
// States controller
    public int state    = 0;
    /**
     * 71 while the running speed builds up, 72 once it has reached its ceiling.
     */
    private int subState = 0;
    public ScoreKeeper scoreKeeper   = null;
    private GameEngine    game   = null;
    /**
     * This player's own position, moved by walking and running; the ball itself is court.position.
     */
    public Vector4  ballPos    = new Vector4(true);
    private Vector4  predictedPos  = new Vector4(true); // Ball position predicted at the player's depth.
    private Vector4  bounceMark    = new Vector4(true);
    private Vector4  bounceVel     = new Vector4(false);
    private Vector4  shotDelta     = new Vector4(true);
    protected Vector4 aimOffset         = new Vector4(true);
    /**
     * Movement directions, -1, 0 or 1; tryStartHit sets hDir to the swing side.
     */
    public int              hDir          = 0;
    public int              vDir          = 0;

    /**
     * Walking speed along the baseline in state 1.
     */
    private static final int stepSpeed    = FixedMath.fromParts(2, 5000);
    /**
     * Starting vertical ball speed for the toss in state 4; swingSpeed is the starting ball
     * height.
     */
    private static final int swingAngle   = FixedMath.toFixed(8);
    private static final int swingSpeed   = FixedMath.toFixed(2);
    /**
     * Animation frame index: 4 frames walking, 6 serving, 20 running, 4 swinging.
     */
    public  int      cycle         = 0;
    /**
     * Time carried over within the current animation frame.
     */
    private int      subTick       = 0;
    /**
     * Shared by the running acceleration and the post-swing cooldown; each resets it before use.
     */
    private int      timer         = 0;
    /**
     * Current running speed, from one eighth of the rallyFrames entry up to the whole entry.
     */
    private int      speedAccum    = 0;

    /**
     * Two swing frames, read once at class load from GameConstants.
     */
    private static final int hitWindow     = 2 * GameConstants.SWING_FRAME_TIME;
    
    // Ball height thresholds for choosing the shot strength.
    private static       int tossHighHeight  = FixedMath.fromParts(3, 5000);
    private static       int tossMidHeight   = FixedMath.fromParts(3, 1000);
    private static final int rallyTopHeight  = FixedMath.fromParts(1, 8000);
    private static final int rallyHighHeight = FixedMath.fromParts(1, 4000);
    private static final int rallyMidHeight  = FixedMath.fromParts(1, 0);
    private static final int rallyLowHeight  = FixedMath.fromParts(0, 6000);
    private static       int tossLowHeight   = FixedMath.fromParts(2, 0);
    private static       int reachMid        = FixedMath.fromParts(1, 1000);
    private static       int reachHigh       = FixedMath.fromParts(2, 2000);
    /**
     * Used both as the smallest z the player can run to and as the rightward reach for a hit.
     */
    private static       int maxLateralSpeed = FixedMath.fromParts(2, 2000);
    /**
     * Leftward reach for a hit.
     */
    protected static final int maxBackSwing    = FixedMath.fromParts(2, 2000);
	// Highest ball height at which the player can still hit.
    public  static final int netClearance   = FixedMath.fromParts(3, 3000);

    // Ball physics of the court.
    protected BallPhysics   court = null;
    /**
     * True when the player's z is negative, which makes processFrame mirror coordinates around
     * stepState.
     */
    public    boolean flipped = false;
	///////////////////////////////////////////
	// This is the constructor method for player/entity.
	// It will store the player index, the player record
	// and create the serve state of this player.
	//////////////////////////////////////////
    public TennisPlayer( GameEngine game, int playerIndex ) {
        this.game         = game;
        this.court        = game.ballPhysics;
        this.playerIndex  = playerIndex;
        // playerIndex must be a valid index into roster.players.
        this.playerInfo   = game.roster.players[playerIndex];
        // Each player keeps its own ScoreKeeper, and writeState and readState persist only it.
        this.scoreKeeper    = new ScoreKeeper( game );
    }

 // Prepare a turn to be rolled.
	///////////////////////////////////////////
	// It will set who is serving and place the player
	// on its side of the baseline for the current point.
	//////////////////////////////////////////
    public final void prepareTurn( boolean serving ) {
        // The receiver starts with serveReady so it can return the serve; the server gets it back
        // only from the opponent's hit.
        serveReady          = !serving;
        opponent.serveReady = !serveReady;
        paused              = false;
        // Starting spot before mirroring: x at three quarters of Court.courtWidth, z at
        // Court.courtLength.
        ballPos.x           = Court.courtWidth * 3 / 4;
        ballPos.y           = 0;
        ballPos.z           = Court.courtLength;

        // Phase 2 mirrors x, phase 4 mirrors z, and phase 3 has no break, so it mirrors both and
        // falls into default, setting facingRight true. With width W, phase 2 gives x = -3W/4 and
        // facingRight false.
        switch( scoreKeeper.phase ) {
            case 2:  ballPos.x = -ballPos.x; facingRight = false; break;
            case 3:  ballPos.x = -ballPos.x; ballPos.z = -ballPos.z;
            default: facingRight = true;  break;
            case 4:  ballPos.z = -ballPos.z; facingRight = false; break;
        }

        flipped = ballPos.z < 0;

        // The server waits in state 4 with the ball at its position; the receiver waits in state
        // 6.
        if( serving ) resetToReady();
        else enterRecovery();
    }

 // Start a turn based on whether it is serving or not.
	///////////////////////////////////////////
	// It will link the opponent player, reset the serve state
	// with the given values and prepare the turn.
	//////////////////////////////////////////
    public final void startTurn( boolean serving, TennisPlayer opponent, int setsPerMatch, int gamesPerSet ) {
        // Must be set before prepareTurn, which writes opponent.serveReady.
        this.opponent = opponent;
        scoreKeeper.reset( serving, setsPerMatch, gamesPerSet );
        prepareTurn( serving );
    }

	///////////////////////////////////////////
	// It will put the player in the ready-to-serve state
  // and place the ball at the player's position.
	//////////////////////////////////////////
    public final void resetToReady() {
        state  = 4;
        subTick = 0;
        cycle  = 0;
        // Takes the ball out of play and holds it still at the player's position until the toss in
        // state 4 launches it.
        court.inPlay                 =  false;
        court.position.set(ballPos);
        court.velocity.reset(false);
    }

	///////////////////////////////////////////
	// Puts the player back in the waiting state
  // and stops the player's movement directions.
	//////////////////////////////////////////
    public final void enterRecovery() {
        // Ends running, a swing or a cancelled swing; hitLocked is left as it is.
        state    = 6;
        cycle    = 0;
        subTick  = 0;
        hDir     = 0;
        vDir     = 0;
    }

 // Setting the player as paused.
    public final void setPaused() { paused = true; }

	///////////////////////////////////////////
	// Set the player movement as running,
  // starting at one eighth of the top speed.
	//////////////////////////////////////////
    private void enterRunning() {
        state      = 7;
        subState   = 71;
        // Starts at one eighth of the top speed for statPower; stepState adds one more eighth per
        // pacing interval, so seven intervals reach the top.
        speedAccum = rallyFrames[playerInfo.statPower - 1] >> 3;
        timer      = 0;
        subTick    = 0;
        cycle      = 0;
    }

	///////////////////////////////////////////
	// Starts the swing if the ball is coming towards the player.
  // The side of the swing depends on where the ball will pass.
	//////////////////////////////////////////
    private boolean tryStartHit() {
        // The swing starts only while the ball is short of the player's depth and its z velocity
        // is positive, which also keeps the division below from dividing by zero.
        if( court.position.z > ballPos.z || court.velocity.z <= 0 ) return false;
        state = 8;
        cycle = 0;
        subTick = 0;

        // x where the ball will cross the player's depth along a straight line: x + (vx / vz) *
        // (player z - ball z).
        int deltaX = court.position.x
            + FixedMath.mulFixed( FixedMath.divFixed( court.velocity.x, court.velocity.z ),
                                  ballPos.z - court.position.z );

        // Swing toward the side the ball will pass; equal x counts as -1.
        hDir = ( deltaX > ballPos.x ) ? 1 : -1;
        int offset = classifyRally();
        // When the ball arrives in under two swing frames, the animation starts partway so it ends
        // on time; with frame time F and offset 0.5F, cycle becomes 1 and subTick 0.5F.
        if( offset < hitWindow ) {
            cycle = ( hitWindow - offset ) / GameConstants.SWING_FRAME_TIME;
            subTick = hitWindow - offset - cycle * GameConstants.SWING_FRAME_TIME;
        }
        return true;
    }

	///////////////////////////////////////////
	// Recieves the input flags and the time between frames
	// and runs the player's state for this frame.
	// Mirrors the court if the player plays on the far side.
	//////////////////////////////////////////
    public int processFrame(int heldKeys,
                               int pressedKeys, int elapsed) {
        this.heldKeys = heldKeys;
        this.pressedKeys = pressedKeys;
        // Mirroring before and after stepState lets it treat every player as standing at positive
        // z; the second call undoes the first, on the opponent and the ball as well.
        if (this.flipped) {
            mirrorSides();
        }
        // With flipped set, keys map to the opposite directions to match the negated coordinates.
        readInputFlags(this.flipped);
        int result = stepState(elapsed);
        if (this.flipped) {
            mirrorSides();
        }
        return result;
    }
    
    /**
     * <p>Executes one step of the current state's logic.
     *
     * @param subTick    time elapsed since the last frame
     * @return           2 if the ball was hit, 1 if the state changed, 0 otherwise
     */
    protected final int stepState( int subTick ) {
        // The parameter subTick is the frame's elapsed time and shadows the field; this.subTick is
        // the animation carry.
        int signX;
        switch( state ) {

            // Walking along the baseline before the serve.
            case 1:
                // Advances the walk animation only while a side key is held, at most one frame per
                // call, keeping leftover time.
                if( leftPressed || rightPressed ) {
                    this.subTick += subTick;
                    if( this.subTick > GameConstants.WALK_FRAME_TIME ) {
                        this.subTick -= GameConstants.WALK_FRAME_TIME;
                        cycle++;
                        if( cycle == 4 ) cycle = 0;
                    }
                }

                if( leftPressed ) {
                    // facingRight limits walking to x from 0 to courtWidth, otherwise from
                    // -courtWidth to 0, keeping the server on one half of the baseline.
                    signX = facingRight ? 0 : -Court.courtWidth;
                    ballPos.x -= FixedMath.mulFixed( subTick, stepSpeed );
                    hDir = -1;
                    if( ballPos.x < signX ) ballPos.x = signX;
                    // The unlaunched ball follows the walking player.
                    court.position.set(ballPos);
                    return 0;
                } else if( rightPressed ) {
                    signX = facingRight ? Court.courtWidth : 0;
                    ballPos.x += FixedMath.mulFixed( subTick, stepSpeed );
                    hDir = 1;
                    if( ballPos.x > signX ) ballPos.x = signX;
                    court.position.set(ballPos);
                    return 0;
                }
                // With no side key held, the player goes back to ready to serve.
                resetToReady();
                return 1;

            // Ball toss.
            case 2:
                // The toss waits for action; paused blocks it.
                if( !paused && actionPressed ) {
                    state   = 3;
                    cycle   = 0;
                    this.subTick = 0;
                }
                return 0;

            // Serve.
            case 3:
                // One cycle step per SERVE_FRAME_TIME; the serve is decided the moment cycle
                // reaches 3, and earlier steps return 0.
                if( cycle >= 6 ) return 0;
                this.subTick += subTick;
                if( this.subTick <= GameConstants.SERVE_FRAME_TIME ) return 0;
                this.subTick -= GameConstants.SERVE_FRAME_TIME;
                cycle++;
                if( cycle != 3 ) return 0;

                // Code 0 from the serve height table means the toss fell below tossLowHeight, and
                // the serve goes to state 9.
                int powerIdx = chooseShotCode( 0 );
                if( powerIdx == 0 ) {
                    state   = 9;
                    cycle   = 0;
                    this.subTick = 0;
                } else {
                    boolean spin = false;
                    if( powerIdx == 10 ) {
                        // Only a full-power serve can get spin, through a rollChance on statSpeed;
                        // spin widens the side aim and makes computePower use the last accuracy
                        // column.
                        spin = RandomUtil.rollChance( playerInfo.statSpeed, 1 ) == 1;
                    }

                    aimOffset.reset(true);
                    aimOffset.x = -Court.courtWidth / 2;
                    aimOffset.y = 0;
                    // Base target is half a court width to the side at 8/10 of serveLimit on the
                    // negative-z side; with serveLimit S, up gives -0.9S and down -0.7S, and a
                    // side key moves x by 7/20 of the width, 9/20 with spin.
                    aimOffset.z = ( -Court.serveLimit << 3 ) / 10;
                    if( !facingRight ) aimOffset.x = -aimOffset.x;

                    if( leftPressed ) {
                        aimOffset.x -= Court.courtWidth * ( 7 + ( spin ? 2 : 0 ) ) / 20;
                    } else if( rightPressed ) {
                        aimOffset.x += Court.courtWidth * ( 7 + ( spin ? 2 : 0 ) ) / 20;
                    } else if( upPressed ) {
                        aimOffset.z -= Court.serveLimit / 10;
                    } else if( downPressed ) {
                        aimOffset.z += Court.serveLimit / 10;
                    }

                    // The court's position and velocity right after predictTrajectory are kept in
                    // bounceMark and bounceVel.
                    court.predictTrajectory( aimOffset.x, aimOffset.z, computePower( 0, powerIdx, spin ), true, 0 );
                    bounceMark.set(court.position);
                    bounceVel.set(court.velocity);
                    state = 5;
                    cycle = 0;
                    this.subTick = 0;
                }
                return 1;

            // Ready to serve.
            case 4:
                if( leftPressed || rightPressed ) {
                    // A side key from ready starts walking, with the direction kept in hDir.
                    boolean toRight = rightPressed;
                    state   = 1;
                    this.subTick = 0;
                    cycle   = 0;
                    hDir    = toRight ? 1 : -1;
                    return 1;
                }

                if( !paused && actionPressed ) {
                    state        = 2;
                    cycle        = 0;
                    this.subTick = 0;
                    // Launches the toss from the player's spot at height swingSpeed with upward
                    // speed swingAngle.
                    court.position.set(ballPos);
                    court.position.y         = swingSpeed;
                    court.velocity.reset(false);
                    court.velocity.y        = swingAngle;
                    court.inPlay               = true;
                    court.settled              = false;
                    return 1;
                }
                return 0;

            // After the serve, waiting for a direction key.
            case 5:
                // Only a direction bit in pressedKeys leaves this state; held keys alone do not.
                if( acting ) {
                    enterRunning();
                    return 1;
                }
                return 0;

            // Waiting for the ball.
            case 6: {
                    // A hit is tried only when not paused, serveReady is set and action was
                    // pressed; the short-circuit keeps tryStartHit, which changes state, from
                    // running otherwise.
                    boolean startedHit = !paused && serveReady && actionPressed && tryStartHit();
                    if( startedHit ) return 1;

                    // The lock clears once timer reaches cooldownFrames.
                    if( hitLocked ) {
                        timer += subTick;
                        hitLocked = timer < cooldownFrames;
                    }

                    // A direction in pressedKeys always starts running; a held one only when
                    // unlocked.
                    if( !acting && ( !moving || hitLocked ) ) return 0;
                    hitLocked = false;
                    enterRunning();
                    return 1;
                }

            // Running.
            case 7: {
					
                    // Same hit test as in state 6, checked before any movement.
                    if( !paused && serveReady && actionPressed && tryStartHit() ) return 1;
                    if( !moving ) {
                        enterRecovery();
                        return 1;
                    }

                    // Each full pacing interval from stepDelayTable[1] for statSpeed adds one
                    // eighth of the ceiling, several per call if the frame was long; leftover time
                    // stays in timer.
                    if( subState == 71 ) {
                        timer += subTick;
                        int pacing  = stepDelayTable[1][playerInfo.statSpeed - 1];
                        int ceiling = rallyFrames[playerInfo.statPower - 1];
                        int step    = ceiling >> 3;
                        while( timer >= pacing ) {
                            timer -= pacing;
                            speedAccum += step;
                            if( speedAccum >= ceiling ) {
                                speedAccum = ceiling;
                                subState    = 72;
                                break;
                            }
                        }
                    }

                    this.subTick += subTick;
                    if( this.subTick > GameConstants.RUN_FRAME_TIME ) {
                        this.subTick -= GameConstants.RUN_FRAME_TIME;
                        cycle++;
                        if( cycle == 20 ) cycle = 0;
                    }

                    int runSpeed = speedAccum;
                    if( ( leftPressed || rightPressed ) && ( upPressed || downPressed ) ) {
                        // 46341 is 0.7071 of 65536, the fixed-point 1.0, so a diagonal run moves
                        // each axis at speed over the square root of two and keeps the overall
                        // speed.
                        runSpeed = FixedMath.mulFixed( runSpeed, 46341 );
                    }

                    if( leftPressed ) {
                        // x stays within plus or minus Court.halfWidth.
                        signX = -Court.halfWidth;
                        ballPos.x -= FixedMath.mulFixed( subTick, runSpeed );
                        hDir = -1;
                        if( ballPos.x < signX ) ballPos.x = signX;
                    } else if( rightPressed ) {
                        signX = Court.halfWidth;
                        ballPos.x += FixedMath.mulFixed( subTick, runSpeed );
                        hDir = 1;
                        if( ballPos.x > signX ) ballPos.x = signX;
                    } else {
                        hDir = 0;
                    }

                    if( upPressed ) {
                        // signX is reused as a bound: z stays between maxLateralSpeed and
                        // Court.ceilingHeight.
                        signX = maxLateralSpeed;
                        ballPos.z -= FixedMath.mulFixed( subTick, runSpeed );
                        vDir = -1;
                        if( ballPos.z < signX ) ballPos.z = signX;
                    } else if( downPressed ) {
                        signX = Court.ceilingHeight;
                        ballPos.z += FixedMath.mulFixed( subTick, runSpeed );
                        vDir = 1;
                        if( ballPos.z > signX ) ballPos.z = signX;
                    } else {
                        vDir = 0;
                    }

                    return 0;
                }

            // Swinging at the ball.
            case 8: {
                    // A second action press during the swing cancels it.
                    if( actionPressed ) {
                        enterRecovery();
                        return 1;
                    }

                    int offset = classifyRally();
                    // A swing started early waits at frame 0 until the ball is within hitWindow of
                    // the player's depth; after that the frames run, and at cycle 4 the player
                    // recovers.
                    if( this.subTick == 0 && cycle == 0 ) {
                        if( offset <= hitWindow ) this.subTick += subTick;
                    } else {
                        this.subTick += subTick;
                        if( this.subTick > GameConstants.SWING_FRAME_TIME ) {
                            this.subTick -= GameConstants.SWING_FRAME_TIME;
                            cycle++;
                            if( cycle >= 4 ) {
                                enterRecovery();
                                return 1;
                            }
                        }
                    }

                    // Nothing to hit until the ball reaches the player's depth.
                    if( court.position.z < ballPos.z ) return 0;

                    // Backs the ball up along its current velocity, in a straight line, to where
                    // it crossed the player's depth.
                    int timeToReach = FixedMath.divFixed( court.position.z - ballPos.z,
                                                            court.velocity.z );
                    predictedPos.set(court.position);
                    predictedPos.addScaled( -timeToReach, court.velocity );

                    boolean ready = false;
                    int deltaX = predictedPos.x - ballPos.x;
                    shotKind = 1;
                    // A hit needs the ball on the swing side, up to maxLateralSpeed to the right
                    // or maxBackSwing to the left, and no higher than netClearance.
                    if( hDir == 1 ) {
                        ready = predictedPos.y <= netClearance && deltaX >= 0 && deltaX <= maxLateralSpeed;
                        shotKind = 1;
                    } else if( hDir == -1 ) {
                        ready = predictedPos.y <= netClearance && deltaX <= 0 && deltaX >= -maxBackSwing;
                        shotKind = 2;
                    }

                    // A miss ends the swing and starts the cooldown.
                    if( !ready ) {
                        enterRecovery();
                        hitLocked = true;
                        timer = 0;
                        return 1;
                    }

                    // The ball is put back at the contact point and not below the ground.
                    court.position.set(predictedPos);
                    if( court.position.y < 0 ) court.position.y = 0;
                    bounceMark.set(court.position);
                    aimOffset.reset(true);
                    // Default depth is serviceLineY less two margins on the negative-z side; with
                    // line L and margin m, up aims at -(L-m) and down at -(L-5m). Side keys aim at
                    // a sideline, otherwise x follows the ball clamped to sidelineLimit.
                    aimOffset.z = -( Court.serviceLineY - 2 * Court.baselineMargin );
                    if( leftPressed ) aimOffset.x = -Court.sidelineLimit;
                    else if( rightPressed ) aimOffset.x = Court.sidelineLimit;
                    else {
                        aimOffset.x = court.position.x;
                        if( aimOffset.x > Court.sidelineLimit ) {
                            aimOffset.x = Court.sidelineLimit;
                        } else if( aimOffset.x < -Court.sidelineLimit ) {
                            aimOffset.x = -Court.sidelineLimit;
                        }
                        if( upPressed ) aimOffset.z -= Court.baselineMargin;
                        else if( downPressed ) aimOffset.z += 3 * Court.baselineMargin;
                    }

                    shotDelta.set(aimOffset);
                    // -1.0 in fixed point
                    shotDelta.addScaled( -65536, court.position );
                    // Sideways ratio of the shot, limited to twice reachTable for statSpeed when
                    // the player's z is below serveLimit and three times otherwise; with limit 2,
                    // x 30 and z -10 give ratio -3, clamped to -2, so x becomes 20.
                    int ratio = FixedMath.divFixed( shotDelta.x, shotDelta.z );
                    int maxRatio = reachTable[playerInfo.statSpeed - 1];
                    signX = ballPos.z < Court.serveLimit ? maxRatio << 1 : maxRatio * 3;
                    boolean wasHard = false;
                    if( ratio < -signX ) { ratio = -signX; wasHard = true; }
                    else if( ratio > signX ) { ratio = signX; wasHard = true; }
                    if( wasHard ) {
                        shotDelta.x = FixedMath.mulFixed( shotDelta.z, ratio );
                        // Rebuilds the target from the contact point on the ground plus the
                        // clamped delta.
                        aimOffset.set(court.position);
                        aimOffset.y = 0;
                        aimOffset.x += shotDelta.x;
                        aimOffset.z += shotDelta.z;
                    }

                    // A high ball taken short of serveLimit uses the serve height table and
                    // powerTable row 0; a code of 0 there makes computePower return 0.
                    if( rallyTier == 2 && ballPos.z < Court.serveLimit ) shotKind = 0;
                    powerIdx = chooseShotCode( shotKind );
                    // A rollChance on powerIdx times statSpeed; a result of 1 makes computePower
                    // use the last accuracy column.
                    boolean lob = RandomUtil.rollChance( powerIdx * playerInfo.statSpeed, 20 ) == 1;
                    // Up held with the player's z above twoThirdsLength and the opponent's above
                    // -netY gives shot 3 at fixed power 20; down held with the player below
                    // thirdLength and the opponent below -twoThirdsLength gives shot 4 at power
                    // 12, aimed at -thirdLength.
                    if( upPressed && opponent.ballPos.z > -Court.netY && ballPos.z > Court.twoThirdsLength ) {
                        shotKind = 3;
                        rallyTier = 0;
                    } else if( downPressed && opponent.ballPos.z < -Court.twoThirdsLength && ballPos.z < Court.thirdLength ) {
                        shotKind = 4;
                        rallyTier = 2;
                        aimOffset.z = -Court.thirdLength;
                    }

                    court.predictTrajectory( aimOffset.x, aimOffset.z, computePower( shotKind, powerIdx, lob ), false, shotKind );
                    bounceMark.set(court.position);
                    bounceVel.set(court.velocity);
                    // Hands the next hit to the opponent; hitLocked and a zeroed timer start the
                    // cooldown for when this player is back in state 6.
                    serveReady       = false;
                    opponent.serveReady = true;
                    hitLocked           = true;
                    timer               = 0;
                    return 2;
                }
        }
        return 0;
    }

    /**
     * Returns tenths of full power for computePower: 10 is full, 8 and 7 are reduced, and 0 means
     * no shot. The serve table also caps a toss above tossHighHeight. The rally table gives full
     * power only for heights from rallyMidHeight to rallyHighHeight.
     */
    private int chooseShotCode( int shotKind ) {
        switch( shotKind ) {
        case 0:
            // The serve table lowers the ball itself, not just the code, so a toss above
            // tossHighHeight is played from that height.
            if( court.position.y > tossHighHeight ) {
                court.position.y = tossHighHeight;
                return 8;
            } else if( court.position.y >= tossMidHeight ) {
                return 10;
            } else if( court.position.y >= tossLowHeight ) {
                return 8;
            } else {
                return 0;
            }
        default:
            if( court.position.y > rallyTopHeight ) {
                return 7;
            } else if( court.position.y > rallyHighHeight ) {
                return 8;
            } else if( court.position.y >= rallyMidHeight ) {
                return 10;
            } else if( court.position.y >= rallyLowHeight ) {
                return 8;
            } else {
                return 7;
            }
        }
    }

    /**
     * Negates x and z of both players, the ball position and velocity, and both directions; y is
     * left alone, and calling it twice restores everything.
     */
    protected final void mirrorSides() {
        ballPos.x       = -ballPos.x;
        ballPos.z       = -ballPos.z;
        opponent.ballPos.x = -opponent.ballPos.x;
        opponent.ballPos.z = -opponent.ballPos.z;
        court.position.x  = -court.position.x;
        court.position.z  = -court.position.z;
        court.velocity.x = -court.velocity.x;
        court.velocity.z = -court.velocity.z;
        hDir = -hDir;
        vDir = -vDir;
    }

    protected final void readInputFlags( boolean flipped ) {
        // Either bit of 0x108 counts as action, flipped or not.
        actionPressed = ( pressedKeys & 0x108 ) != 0;
        // Unflipped bits are 0x4 left, 0x20 right, 0x2 up and 0x40 down.
        if( !flipped ) {
            leftPressed  = ( heldKeys & 0x4  ) != 0;
            rightPressed = ( heldKeys & 0x20 ) != 0;
            upPressed    = ( heldKeys & 0x2  ) != 0;
            downPressed  = ( heldKeys & 0x40 ) != 0;
            leftAction  = ( pressedKeys & 0x4  ) != 0;
            rightAction = ( pressedKeys & 0x20 ) != 0;
            upAction    = ( pressedKeys & 0x2  ) != 0;
            downAction  = ( pressedKeys & 0x40 ) != 0;
        } else {
            leftPressed  = ( heldKeys & 0x20 ) != 0;
            rightPressed = ( heldKeys & 0x4  ) != 0;
            upPressed    = ( heldKeys & 0x40 ) != 0;
            downPressed  = ( heldKeys & 0x2  ) != 0;
            leftAction  = ( pressedKeys & 0x20 ) != 0;
            rightAction = ( pressedKeys & 0x4  ) != 0;
            upAction    = ( pressedKeys & 0x40 ) != 0;
            downAction  = ( pressedKeys & 0x2  ) != 0;
        }
        moving = leftPressed || rightPressed || upPressed || downPressed;
        acting = leftAction || rightAction || upAction || downAction;
    }

    private int computePower( int shotKind, int powerIdx, boolean secondResult ) {
        // Shots 3 and 4 ignore powerIdx and accuracy.
        if( shotKind == 3 ) return FixedMath.toFixed(20);
        if( shotKind == 4 ) return FixedMath.toFixed(12);
        // Row by shotKind, so only 0 to 2 reach here; column by statAccuracy, or the last column
        // when secondResult is set.
        int base = secondResult ? powerTable[shotKind][4] : powerTable[shotKind][playerInfo.statAccuracy - 1];
        // Scales the base by powerIdx tenths: shotKind 1, accuracy 3 and code 8 give 8 *
        // toFixed(34) / 10, 27.2 in fixed point; the largest product, 10 * toFixed(50), fits in an
        // int.
        return powerIdx * FixedMath.toFixed( base ) / 10;
    }

    // Sets rallyTier from the ball height at the player's depth and returns the time until the ball gets there.
    private int classifyRally() {
        // Time for the ball to reach the player's depth is deltaZ / vz, and the height then is y +
        // vy*t - gravity/2 * t*t; tryStartHit ensures vz > 0 and t >= 0, but state 8 calls this
        // every frame, so t turns negative once the ball has passed.
        int deltaZ = ballPos.z - court.position.z;
        int timeStep = FixedMath.divFixed( deltaZ, court.velocity.z );
        int currentHeight = court.position.y + FixedMath.mulFixed( timeStep, court.velocity.y );
        int futureHeight  = currentHeight + FixedMath.mulFixed( FixedMath.mulFixed( timeStep, timeStep ), -BallPhysics.gravity / 2 );
        // Above reachHigh is tier 2, above reachMid tier 1, otherwise 0.
        if( futureHeight > reachHigh ) {
            rallyTier = 2;
        } else if( futureHeight > reachMid ) {
            rallyTier = 1;
        } else {
            rallyTier = 0;
        }
        return timeStep;
    }

    public final void writeState( DataOutputStream out ) throws IOException {
        // Only the ScoreKeeper is saved; positions and states come back from prepareTurn on read.
        scoreKeeper.writeState(out);
    }

    public final void readState( DataInputStream in ) throws IOException {
        scoreKeeper.readState(in);
        // Rebuilds positions and states from the restored serving flag; opponent must already be
        // set.
        prepareTurn( scoreKeeper.serving );
    }
}
