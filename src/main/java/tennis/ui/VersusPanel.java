/*
 * Result screen that places the match winner's card above a score banner and the loser's below. A
 * particle background and a sound appear only when the first player passed to setPlayers has won.
 * setPlayers must run before paint, since it sets the cards' records. onKey steps the particles
 * each frame until a dismissing key arrives.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.GameScreen;
import tennis.ParticleSystem;
import tennis.TennisPlayer;

// VS info panel for match intro
public final class VersusPanel {
   private Button banner;
   private PlayerCard leftCard;
   private PlayerCard rightCard;
   private GameScreen game;
   private ParticleSystem background = null;

   public VersusPanel(GameScreen game) {
      background = null;
      this.game = game;
      banner = new Button(120, 150, game.imageCache);
      leftCard = new PlayerCard(0, 0, game);
      rightCard = new PlayerCard(0, 0, game);
   }

   public final void paint(Graphics g) {
      if (background != null) {
         background.draw(g);
      }

      banner.paint(g);
      leftCard.paint(g);
      rightCard.paint(g);
   }

   public final boolean onKey(int keys, int delta) {
      // 264 is bits 8 and 256; either one ends the screen by returning true without stepping the
      // particles.
      if ((keys & 264) != 0) {
         return true;
      } else {
         if (background != null) {
            background.update(delta);
         }

         return false;
      }
   }

   public final void setPlayers(TennisPlayer first, TennisPlayer second) {
      // If the first player has not won the match, the second is treated as the winner.
      TennisPlayer left = first.scoreKeeper.matchWon ? first : second;
      TennisPlayer right = first.scoreKeeper.matchWon ? second : first;
      String msg = left.scoreKeeper.formatGames(right.scoreKeeper);
      banner.setText(msg);
      // The first player's card is marked human, so only the other card gets the CPU tag.
      leftCard.setPlayer(left.playerIndex, left == first);
      rightCard.setPlayer(right.playerIndex, right == first);
      leftCard.originX = (240 - leftCard.width) / 2;
      // The cards sit 8 pixels above and below the banner and are centered horizontally.
      leftCard.originY = banner.originY - 8 - leftCard.height;
      rightCard.originX = (240 - rightCard.width) / 2;
      rightCard.originY = banner.originY + banner.height + 8;
      if (left == first) {
        background = new ParticleSystem();

        game.soundBank.play(5);
         
      } else {
         background = null;
      }
      // Collection is requested after the previous particle system may have been dropped.
      System.gc();

   }
}
