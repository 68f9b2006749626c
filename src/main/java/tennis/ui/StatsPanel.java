/*
 * Scoreboard that slides in from the left at the bottom of the screen. It has one row per player
 * with the last name, sets won, current games and point text, plus a marker on the server's row.
 * layout measures every string, builds the column widths and divider positions and starts the
 * slide-in. update must be called each frame to move it; hide starts the slide-out, after which
 * the panel turns invisible.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tennis.FixedMath;
import tennis.GameEngine;
import tennis.PlayerRecord;
import tennis.ScoreKeeper;

// Match statistics panel
public final class StatsPanel extends Button {
   private String leftName,
           leftWinners,
           leftErrors,
           leftRatio,
           rightName,
           rightWinners,
           rightErrors,
           rightRatio;
   private boolean leftIsServing;
   private int dividerA,
           dividerB,
           dividerC;
   private int slideTarget;
   /**
    * Slide speed in FixedMath units; positive to enter, negated to leave.
    */
   private static final int SLIDE_TIME = FixedMath.toFixed(480);
   private int slideSpeed;
   private Image indicator;

   public StatsPanel(int x, int y, GameEngine engine) {
      super(2, 318, engine.imageCache);
      slideTarget = 2;
      leftName = null;
      leftWinners = null;
      leftErrors = null;
      leftRatio = null;
      rightName = null;
      rightWinners = null;
      rightErrors = null;
      rightRatio = null;
      leftIsServing = false;
      slideSpeed = 0;
      visible = false;
      // The two rows share one border line, so the height is doubled minus 1, and the bottom edge
      // is pinned at y 318.
      height += height - 1;
      originY = 318 - height;
      indicator = display.getImage(39);
      flags = 0;
   }

   public final void paint(Graphics g) {
      if (!visible) return;
      g.translate(originX, originY);
      drawFrame(g);
      int serverRow = 0;
      // The server marker goes on the first row when the left player serves, otherwise one row
      // lower.
      serverRow = leftIsServing ? 1 : ImageCache.rowHeight;
      g.drawImage(indicator, 3, 7 + serverRow, 0);
      g.setColor(ImageCache.themeLight);
      // The light fill from dividerA past the right edge covers the three number columns; the
      // games column between dividerB and dividerC is then painted dark over it.
      g.fillRect(dividerA, 1, width - dividerA + 4, height - 2);
      g.setColor(ImageCache.themeDark);
      g.fillRect(dividerB, 1, dividerC - dividerB, height - 2);
      g.setColor(ImageCache.themeShadow);
      g.drawLine(dividerA, 1, dividerA, height - 2);
      g.drawLine(dividerB, 1, dividerB, height - 2);
      g.drawLine(dividerC, 1, dividerC, height - 2);
      // Horizontal line separating the two rows.
      g.drawLine(1, ImageCache.rowHeight - 1, width + 3, ImageCache.rowHeight - 1);
      font.draw(g, leftName, 10, 7, 0);
      // Set and game counts are placed against their column's right divider, and the points near
      // the panel's right edge.
      font.draw(g, leftWinners, dividerB - 2 - 2, 7, 8);
      font.draw(g, leftErrors, dividerC - 2 - 3, 7, 8);
      font.draw(g, leftRatio, width - 6 - 2, 7, 1);
      int y = 7 + (ImageCache.rowHeight - 1);
      font.draw(g, rightName, 10, y, 0);
      font.draw(g, rightWinners, dividerB - 2 - 2, y, 8);
      font.draw(g, rightErrors, dividerC - 2 - 3, y, 8);
      font.draw(g, rightRatio, width - 6 - 2, y, 1);
      g.translate(-originX, -originY);
   }

   public final void layout(PlayerRecord leftPlayer, PlayerRecord rightPlayer, ScoreKeeper leftScore, ScoreKeeper rightScore) {
      // Width is accumulated left to right. It starts with the border, then the marker column with
      // 2 pixels on each side. Each later column takes the wider of the two players' strings plus
      // padding, with a gap before its divider and 3 pixels after it. Example: a 6-pixel marker
      // gives 11; names measuring 40 and 30 give a 50-pixel column, so dividerA is 65.
      width = 1;
      width += 2 + indicator.getWidth() + 2;
      leftName = leftPlayer.getLastName();
      int leftNameWidth = font.measure(leftName) + 10;
      rightName = rightPlayer.getLastName();
      int rightNameWidth = font.measure(rightName) + 10;
      leftIsServing = leftScore.serving;
      int nameColumn = leftNameWidth > rightNameWidth ? leftNameWidth : rightNameWidth;

      width += nameColumn;
      width += 4;
      dividerA = width;
      width += 3;
      // Sets are counted against the opponent's record, so each side needs the other ScoreKeeper.
      int leftSets = leftScore.countSetsWon(rightScore);
      int rightSets = rightScore.countSetsWon(leftScore);
      leftWinners = Integer.toString(leftSets);
      int leftSetsWidth = font.measure(leftWinners) + 10;
      rightWinners = Integer.toString(rightSets);
      int rightSetsWidth = font.measure(rightWinners) + 10;
      int setsColumn = leftSetsWidth > rightSetsWidth ? leftSetsWidth : rightSetsWidth;

      width += setsColumn;
      width += 2;
      dividerB = width;
      width += 3;
      int leftGames = leftScore.currentGames();
      int rightGames = rightScore.currentGames();
      leftErrors = Integer.toString(leftGames);
      int leftGamesWidth = font.measure(leftErrors) + 10;
      rightErrors = Integer.toString(rightGames);
      int rightGamesWidth = font.measure(rightErrors) + 10;
      int gamesColumn = leftGamesWidth > rightGamesWidth ? leftGamesWidth : rightGamesWidth;

      width += gamesColumn;
      width += 2;
      dividerC = width;
      width += 3;
      // Point strings get only 5 pixels of padding; the other columns get 10.
      leftRatio = leftScore.formatPoints(rightScore);
      int leftPointsWidth = font.measure(leftRatio) + 5;
      rightRatio = rightScore.formatPoints(leftScore);
      int rightPointsWidth = font.measure(rightRatio) + 5;
      int pointsColumn = leftPointsWidth > rightPointsWidth ? leftPointsWidth : rightPointsWidth;

      width += pointsColumn;
      width += 3;
      // The panel starts fully off the left edge and becomes visible at once so update can slide
      // it in.
      originX = -width;
      visible = true;
      slideSpeed = SLIDE_TIME;
   }

   public final void hide() {
      // Only sets the direction; update does the moving and does nothing while the panel is
      // invisible.
      slideSpeed = -SLIDE_TIME;
   }

   public final boolean update(int delta) {
      if (!visible) return false;
      if (slideSpeed > 0) {
         // Entering stops exactly at x 2.
         originX += FixedMath.toInt(FixedMath.mulFixed(slideSpeed, delta));
         if (originX >= slideTarget) {
            originX = slideTarget;
            slideSpeed = 0;
         }
      } else if (slideSpeed < 0) {
         originX += FixedMath.toInt(FixedMath.mulFixed(slideSpeed, delta));
         // Leaving ends once the whole width is past the left edge, which also hides the panel.
         if (originX <= -width) {
            slideSpeed = 0;
            visible = false;
         }
      }

      return false;
   }
}
