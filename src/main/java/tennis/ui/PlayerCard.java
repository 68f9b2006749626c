/*
 * Shows one roster player as a panel with these parts: a face cell from the heads sheet, the name,
 * the country with a CPU tag for non-human players, and stat bars over the badge image. setPlayer
 * and scrollPlayer store a roster slot, and refreshPlayer reloads the record and face frame from
 * it. paint reads player, so one of those calls must come first. Two cards passed to each other's
 * scrollPlayer never show the same slot.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tennis.GameScreen;
import tennis.PlayerRecord;
import tennis.Texts;

// Player card panel
public final class PlayerCard extends Button {
    private Image badge;
    private FrameSprite portrait;
    private int badgeHeight;
    private int badgeWidth;
    private int frameWidth;
    private int frameHeight;
    public PlayerRecord player;
    private int playerIndex;
    private boolean showStats;
    private boolean isHuman;
    private GameScreen game;

    public PlayerCard(int x, int y, GameScreen game) {
      super(0, 0, game.imageCache);
      badge = null;
      player = null;
      showStats = true;
      isHuman = false;
      this.game = null;
      this.game = game;
      Image faces = display.getImage(3);
      // The heads sheet holds 16 faces in one row.
      frameWidth = faces.getWidth() / 16;
      frameHeight = faces.getHeight();
      portrait = new FrameSprite(faces, frameWidth, frameHeight);
      badge = display.getImage(38);
      badgeHeight = badge.getHeight();
      badgeWidth = badge.getWidth();
      flags = 0;
      // Height is the largest of three candidates, plus 2: two text lines with padding, the
      // portrait plus 6, and the badge plus 4. With lineHeight 13, a 30-pixel face and a 24-pixel
      // badge this gives max(32, 36, 28) + 2 = 38.
      int minHeight = 2 * ImageCache.lineHeight + 6;
      int statsHeight;
      if ((statsHeight = frameHeight + 2 + 4) > minHeight) {
         minHeight = statsHeight;
      }

      int badgeHeightCalc;
      if ((badgeHeightCalc = badgeHeight + 4) > minHeight) {
         minHeight = badgeHeightCalc;
      }

      height = minHeight + 2;
      // The portrait sits 4 pixels in from the left and is centered vertically.
      portrait.setPosition(4, (height - frameHeight) / 2);
      originX = 0;
      originY = 0;
   }

   public final void paint(Graphics g) {
      g.translate(originX, originY);
      drawFrame(g);
      int centerX = width / 2;
      g.setColor(16777215);
      // White outline drawn one pixel outside the face cell.
      g.drawRect(portrait.x - 1, portrait.y - 1, frameWidth + 1, frameHeight + 1);
      portrait.paint(g);
      if (showStats) {
         // The badge is right-aligned 3 pixels inside the border and centered vertically.
         int badgeX = width - 1 - 2 - badgeWidth;
         int badgeY = (height - badgeHeight) / 2;
         g.drawImage(badge, badgeX, badgeY, 0);
         g.setColor(selected ? ImageCache.themeLight : ImageCache.themeDark);
         // Each bar is 8 pixels tall and covers the right part of the badge by 3 pixels per point
         // below 5. Stat 5 covers nothing and stat 2 covers 9 pixels; selected cards use the light
         // theme color.
         int powerW = (5 - player.statPower) * 3;
         g.fillRect(badgeX + badgeWidth - powerW, badgeY, powerW, 8);
         int speedW = (5 - player.statSpeed) * 3;
         g.fillRect(badgeX + badgeWidth - speedW, badgeY + 8, speedW, 8);
         int accuracyW = (5 - player.statAccuracy) * 3;
         g.fillRect(badgeX + badgeWidth - accuracyW, badgeY + 16, accuracyW, 8);
      } else {
         // Without the stats, the text center moves right by half a face width.
         centerX += frameWidth / 2;
      }

      // Two text lines centered vertically; the country line sits lineHeight + 4 below in Chinese
      // and 13 pixels below otherwise.
      int y = (height - 2) / 2 - ImageCache.lineHeight + 2;
      font.draw(g, player.name, centerX, y, 1);
      if (Texts.isChinese) {
         font.draw(g, new StringBuffer().append(player.country).append(isHuman ? "" : "(电脑)").toString(), centerX, y + (ImageCache.lineHeight + 2 + 2), 1);
      } else {
         font.draw(g, new StringBuffer().append(player.country).append(isHuman ? "" : "(CPU)").toString(), centerX, y + 13, 1);
      }

      drawArrows(g);
      g.translate(-originX, -originY);
   }

   public final void setPlayer(int index, boolean isHuman) {
      playerIndex = index;
      this.isHuman = isHuman;
      refreshPlayer();
   }

   private void refreshPlayer() {
      player = game.roster.players[playerIndex];
      // The record's id, not the roster slot, picks the face frame.
      portrait.setFrame(player.id);
   }

   public final boolean scrollPlayer(int keys, PlayerCard other) {
      // Bit 4 steps back and bit 32 steps forward through slots 0 to 14, wrapping around and
      // skipping the other card's slot. Example: at 0 with the other card at 14, stepping back
      // wraps to 14, collides and lands on 13. When neither bit is set, other is never read, so
      // null is allowed. Always returns false.
      if ((keys & 4) != 0) {
         do {
            --playerIndex;
            if (playerIndex < 0) {
               playerIndex = 14;
            }
         } while (playerIndex == other.playerIndex);

         refreshPlayer();
         return false;
      } else if ((keys & 32) != 0) {
         do {
            ++playerIndex;
            if (playerIndex >= 15) {
               playerIndex = 0;
            }
         } while (playerIndex == other.playerIndex);

         refreshPlayer();
         return false;
      } else {
         return false;
      }
   }
}
