/*
 * Pre-match setup screen on a 240 by 320 display, with a progress bar near the bottom. It stacks a
 * court picker, the human's card and the opponent's card in the middle. handleInput moves focus
 * through steps 1 to 3 and writes each choice straight into GameScreen's court, playerIndex and
 * opponentIndex; enter loads those values back first. While the footer is visible it takes over,
 * polling court loading and reporting completion.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.GameScreen;

// Player selection screen
public final class PlayerSelectScreen {
   private ProgressBar footer;
    private OptionPicker choicePanel;
    private PlayerCard topCard;
    private PlayerCard bottomCard;
    private int step = 0;
   private MainScreen callback;
   private GameScreen game;

     public PlayerSelectScreen(GameScreen game, MainScreen callback) {
      this.game = game;
      this.callback = callback;
      choicePanel = new OptionPicker(0, 0, game);
      topCard = new PlayerCard(0, 0, game);
      bottomCard = new PlayerCard(0, 0, game);
      footer = new ProgressBar(120, 314, game);
      // The player card is centered on screen, with the picker 8 pixels above it and the opponent
      // card 8 pixels below.
      topCard.originX = (240 - topCard.width) / 2;
      topCard.originY = (320 - topCard.height) / 2;
      choicePanel.originX = (240 - choicePanel.width) / 2;
      choicePanel.originY = topCard.originY - 8 - choicePanel.height;
      bottomCard.originX = (240 - bottomCard.width) / 2;
      bottomCard.originY = topCard.originY + topCard.height + 8;
   }

   public final void paint(Graphics g) {
      choicePanel.paint(g);
      topCard.paint(g);
      bottomCard.paint(g);
      footer.paint(g);
   }

   public final void reset() {
      footer.reset();
      // Step 0 leaves every control unfocused.
      setStep(0);
      callback.showMessage(null, -1, -1);
   }

   /**
    * Only the control for the current step gets flags 3 and selected: step 1 is the picker, 2 the
    * player card and 3 the opponent card, and any other value focuses none.
    */
   private void setStep(int newStep) {
      step = newStep;
      if (newStep == 1) {
         choicePanel.flags = 3;
         choicePanel.selected = true;
      } else {
         choicePanel.flags = 0;
         choicePanel.selected = false;
      }

      if (newStep == 2) {
         topCard.flags = 3;
         topCard.selected = true;
      } else {
         topCard.flags = 0;
         topCard.selected = false;
      }

      if (newStep == 3) {
         bottomCard.flags = 3;
         bottomCard.selected = true;
      } else {
         bottomCard.flags = 0;
         bottomCard.selected = false;
      }

   }

   public final boolean handleInput(int heldKeys, int keys, int elapsed) {
      boolean done = false;
      // These zero-key calls run each control's per-frame path without changing any selection;
      // with no direction bits, scrollPlayer never touches its null argument.
      choicePanel.onKey(0);
      topCard.scrollPlayer(0, null);
      bottomCard.scrollPlayer(0, null);
      // Keys are ignored while loading; reaching 100 percent hides the bar and makes this call
      // return true.
      if (footer.visible) {
         if (game.courtView.loadProgress >= 100) {
            footer.visible = false;
            done = true;
         } else {
            footer.setPercent(game.courtView.loadProgress);
         }
      } else if ((keys & 64) != 0) {
         if (step != 3) {
            setStep(step + 1);
         }
      } else if ((keys & 2) != 0) {
         if (step != 1) {
            setStep(step - 1);
         }
      } else if ((keys & 36) != 0) {
         switch (step) {
            case 1:
               choicePanel.onKey(keys);
               game.court = choicePanel.index;
               break;
            case 2:
               topCard.scrollPlayer(keys, bottomCard);
               game.playerIndex = topCard.player.id;
               break;
            case 3:
               bottomCard.scrollPlayer(keys, topCard);
               game.opponentIndex = bottomCard.player.id;
         }
      }

      return done;
   }

   public final void enter() {
      setStep(1);
      choicePanel.setIndex(game.court);
      topCard.setPlayer(game.playerIndex, true);
      bottomCard.setPlayer(game.opponentIndex, false);
      footer.visible = false;
   }
}
