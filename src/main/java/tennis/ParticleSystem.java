/*
 * Animates 100 falling streak particles around a burst point that jumps to a random spot on a
 * timer. update takes the elapsed time in 16.16 fixed point and counts down both the burst timer
 * and each particle's lifetime. It respawns expired particles at the current burst point and
 * otherwise applies gravity and moves them. draw then joins each particle's last drawn pixel to
 * its new one, so calling update and then draw once per frame leaves short trails.
 */
package tennis;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * Particle burst effect system
 */
public final class ParticleSystem {
    private static final int PARTICLE_DELAY = FixedMath.fromParts(2, 0);
    private int gravity;
    private int burstTimer = 0;
    private int colorBase;
    private static final int BURST_INTERVAL = FixedMath.fromParts(1, 2000);
    /**
     * These are parallel arrays indexed by particle. Positions and velocities are in fixed point,
     * prevX and prevY are in pixels, and a prevX of -1 marks a fresh particle.
     */
    private int[] lifetimes = new int[100];
    private int[] xPos = new int[100];
    private int[] yPos = new int[100];
    private int[] prevX = new int[100];
    private int[] prevY = new int[100];
    private int[] velX = new int[100];
    private int[] velY = new int[100];
    private int[] colors = new int[100];
    private Random random = new Random();
    private int burstX;
    private int burstY;
    private int drag = 53;

    public ParticleSystem() {
        this.gravity = FixedMath.toFixed(106);
    }

    /**
     * Draw all particles
     */
    public final void draw(Graphics g) {
        for (int i = 0; i < 100; i++) {
            g.setColor(this.colors[i]);
            int x = FixedMath.toInt(this.xPos[i]);
            int y = FixedMath.toInt(this.yPos[i]);

            // A fresh particle is drawn as a single point the first time.
            if (this.prevX[i] == -1) {
                this.prevX[i] = x;
                this.prevY[i] = y;
            }

            g.drawLine(x, y, this.prevX[i], this.prevY[i]);
            this.prevX[i] = x;
            this.prevY[i] = y;
        }
    }

    /**
     * Update all particles
     */
    public final void update(int time) {
        this.burstTimer -= time;

        // Trigger new particle burst
        if (this.burstTimer < 0) {
            this.burstTimer = BURST_INTERVAL;
            this.colorBase = (random.nextInt() & 4473924) | 8947848;
            this.burstX = FixedMath.toFixed(RandomUtil.randomBelow(240));
            this.burstY = FixedMath.toFixed(RandomUtil.randomBelow(160));
        }

        // Update each particle
        for (int i = 0; i < 100; i++) {
            this.lifetimes[i] -= time;

            // All lifetimes start at 0, so the first update spawns every particle. After that, odd
            // indexes live twice as long as even ones.
            if (this.lifetimes[i] <= 0) {
                // Spawn new particle
                this.lifetimes[i] = PARTICLE_DELAY + (i & 1) * PARTICLE_DELAY;

                int angle1;
                int angle2;
                int magnitude;

                // Rejection sampling keeps only points inside a disc of radius 256, so the spawn
                // offsets (at most 8 pixels after the shift by 5) and the velocities have no
                // corner bias. Example: angle1 128 gives an x speed of 128 * 53 >> 8 = 26.
                do {
                    angle1 = (random.nextInt() & 511) - 256;
                    angle2 = (random.nextInt() & 511) - 256;
                    magnitude = angle1 * angle1 + angle2 * angle2;
                } while (magnitude > 65536);

                this.xPos[i] = this.burstX + FixedMath.toFixed(angle1 >> 5);
                this.yPos[i] = this.burstY + FixedMath.toFixed(angle2 >> 5);
                this.prevX[i] = -1;

                this.velX[i] = FixedMath.toFixed(angle1 * this.drag >> 8);
                // Subtracting drag gives every new particle an upward push before gravity takes
                // over.
                this.velY[i] = FixedMath.toFixed((angle2 * this.drag >> 8) - this.drag);

                this.colors[i] = this.colorBase + (random.nextInt() & 3355443);
            } else {
                // Apply gravity and update position
                this.velY[i] += FixedMath.mulFixed(time, this.gravity);
                int dt = time;
                this.xPos[i] += FixedMath.mulFixed(dt, this.velX[i]);
                this.yPos[i] += FixedMath.mulFixed(dt, this.velY[i]);
            }
        }
    }
}
