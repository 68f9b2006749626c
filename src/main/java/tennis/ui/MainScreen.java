/*
 * Drives the game's front end from one static state code: a splash with head and logo (400), a
 * sound prompt (401), an animated logo (402), a loading bar (1), a press-any-key screen (2), then
 * the main menu, match menu, exit, options, help, about, player select, tour and result views.
 * startLoading shows the splash and starts run() on a new thread, which builds the sub-views and
 * clears loading when done. handleKey advances the current state from elapsed time and key bits,
 * and paint draws whatever view that state selects. The show* methods set state, the message text
 * and the two soft-key bars together. Because state is public and static, other classes can switch
 * screens too.
 */
package tennis.ui;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tennis.FixedMath;
import tennis.GameScreen;
import tennis.Midlet;
import tennis.TennisPlayer;
import tennis.Texts;
import app.game.GameCanvas;

public final class MainScreen implements Runnable {
   /**
    * Screen code read by paint and handleKey. -100 matches no case, so nothing screen-specific is
    * drawn until startLoading sets 400.
    */
   public static int state = -100;
   /**
    * Mirror of the active menu's selectedIndex. handleKey switches on this value, not on the menu,
    * so it is copied whenever a menu moves.
    */
   private int selection = 0;
   private ChoiceList mainMenu;
   private ChoiceList matchMenu;
   private ProgressBar progressBar;
   /**
    * Time accumulator with two uses: load progress against loadTotal in state 1, then reset to 0
    * and reused as state 2's wait timer against loadThreshold.
    */
   private int progress = 0;
   private PlayerSelectScreen playerSelect;
   private VersusPanel resultView;
   public ScreenController worldTour;
   private ScoreScreen aboutView;
   public OptionsMenu optionsView;
   private LevelSelector helpView;
   public Button dialog;
   private ScrollingText messageBox;
   public ScrollLabel leftBar;
   private ScrollLabel rightBar;
   private ImageCache assets = null;
   private Image background = null;
   /**
    * True from startLoading until run() ends; states 400 and 1 wait for it to be false before
    * moving on.
    */
   private boolean loading = false;
   /**
    * Loaded by showExit, drawn in state 8, and dropped when the exit dialog is left with a
    * non-zero index.
    */
   private static Image exitImage = null;
   public static Font font;
   /**
    * State that handleKey restores when pause (399) is left with the 33554448 mask.
    */
   public static int returnState;
   /**
    * Screen that opened options or help, so that back can return to the main menu (3) or to the
    * match menu.
    */
   private static int previousState;
   private Image soundPromptImage;
   private Image headImage;
   private Image logoImage;
   private Image logoLeft;
   private Image logoRight;
   private Image bgImage;
   private Image[] logoImages;
   /**
    * Frames painted in state 400; after 25 the sound prompt may appear.
    */
   private int frameCount;
   /**
    * Per-row delay in the logo script. The static block sets it to 40, and that runs before any
    * constructor builds script.
    */
   private static int moveDelay;
   /**
    * Horizontal centres of the three logo lanes.
    */
   private int[] laneX;
   /**
    * Plain-frame y values; paint adds 154 to them, so positionsY[0] = 16 is drawn at 170.
    */
   private int[] positionsY;
   /**
    * Markers for image-5 frames: offsets[0], [1] and [2] select logoLeft, logoImages[5] or
    * logoRight, and offsets[3] matches no branch, so that lane draws nothing.
    */
   private int[] offsets;
   /**
    * Current script row in state 402.
    */
   private int step;
   /**
    * Frames spent on the last script row; at 25 the animation hands over to loading.
    */
   private int cycles;
   /**
    * Counts state 402 frames; rows only begin advancing once it reaches 15.
    */
   private int frameTick;
   // Logo animation: per lane an image index and a y value, then the step delay
   private int[][] script;
   /**
    * Progress needed in state 1. progress grows by elapsed on each handleKey call, so this is a
    * time budget in elapsed's units.
    */
   private static final int loadTotal = FixedMath.toFixed(5);
   /**
    * Time state 2 waits with no key down before opening the main menu.
    */
   private static final int loadThreshold = FixedMath.toFixed(5);
   private GameScreen context;

   /**
    * Only builds the logo tables and keeps the GameScreen and its image cache; every view is
    * created later in run().
    */
   public MainScreen(GameScreen gameScreen) {
      this.soundPromptImage = this.headImage = this.logoImage = this.logoLeft = this.logoRight = this.bgImage = null;
      this.frameCount = 0;
      this.laneX = new int[]{49, 119, 190};
      this.positionsY = new int[]{16, 14, 5, 1, -3, -2, 2};
      this.offsets = new int[]{18, 15, -2, 0};
      // Image codes per lane: -1 hides the lane, 3 and 4 draw at lane 0's or lane 2's x, 5 uses
      // the offsets markers, and other codes index logoImages directly.
      this.script = new int[][]{{2, this.positionsY[6], 0, this.positionsY[6], 1, this.positionsY[6], 500}, {2, this.positionsY[2], 0, this.positionsY[2], 1, this.positionsY[2], moveDelay}, {2, this.positionsY[1], 0, this.positionsY[1], 1, this.positionsY[1], moveDelay}, {2, this.positionsY[0], 0, this.positionsY[0], 1, this.positionsY[0], moveDelay, 2}, {-1, this.offsets[0], -1, this.offsets[0], -1, this.offsets[0], moveDelay}, {-1, this.offsets[0], 5, this.offsets[0], -1, this.offsets[0], moveDelay}, {-1, this.offsets[0], 5, this.offsets[1], -1, this.offsets[0], moveDelay}, {-1, this.offsets[0], 5, this.offsets[2], -1, this.offsets[0], moveDelay}, {-1, this.offsets[0], 5, this.offsets[3], -1, this.offsets[0], moveDelay}, {-1, this.offsets[0], 5, this.offsets[0], -1, this.offsets[0], moveDelay}, {-1, this.offsets[0], 5, this.offsets[1], 5, this.offsets[0], moveDelay, 1}, {-1, this.offsets[0], 5, this.offsets[2], 5, this.offsets[1], moveDelay}, {5, this.offsets[0], 5, this.offsets[3], 5, this.offsets[2], moveDelay}, {5, this.offsets[1], 5, this.offsets[0], 5, this.offsets[3], moveDelay}, {5, this.offsets[2], 5, this.offsets[1], 5, this.offsets[0], moveDelay}, {5, this.offsets[3], 5, this.offsets[2], 5, this.offsets[1], moveDelay}, {5, this.offsets[0], 5, this.offsets[3], 5, this.offsets[2], moveDelay}, {5, this.offsets[1], 5, this.offsets[0], 5, this.offsets[3], moveDelay}, {5, this.offsets[2], 2, this.positionsY[0], 5, this.offsets[0], moveDelay}, {5, this.offsets[3], 2, this.positionsY[1], 5, this.offsets[1], moveDelay}, {5, this.offsets[0], 2, this.positionsY[2], 5, this.offsets[2], moveDelay}, {5, this.offsets[1], 2, this.positionsY[3], 5, this.offsets[3], moveDelay}, {5, this.offsets[2], 2, this.positionsY[4], 5, this.offsets[0], moveDelay}, {5, this.offsets[3], 2, this.positionsY[5], 5, this.offsets[1], moveDelay}, {3, this.positionsY[0], 2, this.positionsY[6], 5, this.offsets[2], moveDelay}, {3, this.positionsY[1], 2, this.positionsY[6], 5, this.offsets[3], moveDelay}, {3, this.positionsY[2], 2, this.positionsY[6], 5, this.offsets[0], moveDelay}, {3, this.positionsY[3], 2, this.positionsY[6], 5, this.offsets[1], moveDelay}, {3, this.positionsY[4], 2, this.positionsY[6], 5, this.offsets[2], moveDelay}, {3, this.positionsY[5], 2, this.positionsY[6], 5, this.offsets[3], moveDelay}, {4, this.positionsY[0], 2, this.positionsY[6], 3, this.positionsY[6], moveDelay}, {4, this.positionsY[1], 2, this.positionsY[6], 3, this.positionsY[6], moveDelay}, {4, this.positionsY[2], 2, this.positionsY[6], 3, this.positionsY[6], moveDelay}, {4, this.positionsY[6], 2, this.positionsY[6], 3, this.positionsY[6], 1000}};
      this.context = gameScreen;
      this.assets = gameScreen.imageCache;
   }

   /**
    * Runs on the thread from startLoading. It waits 200 ms, then loads the save and builds every
    * sub-view. loading is cleared only at the end, so states that check it never touch a
    * half-built field.
    */
   public final void run() {
      try {
         synchronized(this) {
            // An interrupt only ends the wait early; setup goes on either way.
            this.wait(200L);
         }
      } catch (InterruptedException e) {
      }

      this.context.createComponents();
      this.context.loadSave();
      // Centred dialog 242 wide. showText compares each message's width with this value to choose
      // between the dialog and the scrolling box.
      this.dialog = new Button(120, 0, this.assets);
      this.dialog.width = 242;
      this.dialog.originX = -1;
      this.dialog.originY = -1;
      this.leftBar = new ScrollLabel(-1, 321, this.assets, null, false);
      this.leftBar.originX = -1;
      this.rightBar = new ScrollLabel(241, 321, this.assets, null, true);
      this.playerSelect = new PlayerSelectScreen(this.context, this);
      this.resultView = new VersusPanel(this.context);
      this.worldTour = new ScreenController(this.context, this);
      this.aboutView = new ScoreScreen(this.context);
      this.helpView = new LevelSelector(this.context, this);
      this.optionsView = new OptionsMenu(this.context, this);
      this.mainMenu = new ChoiceList(this.context, null);
      this.matchMenu = new ChoiceList(this.context, null);
      // Scrolling box for text wider than the dialog; its height is two rows less 2 pixels, so 38
      // for a 20-pixel row.
      this.messageBox = new ScrollingText(120, 0, 242, (ImageCache.rowHeight << 1) - 2, this.assets);
      this.messageBox.stopAutoScroll(false);
      this.messageBox.originY = -1;
      // Fetches image 6 into the cache on this thread; state 1 later requests it again as the menu
      // background.
      this.assets.getImage(6);
      this.loading = false;
   }

   /**
    * Layers a frame: the shared background and border, then the current state's view, then the
    * message box, dialog and soft-key bars. New full-screen states must be added to the numeric
    * exclusions in both guards.
    */
   public final void paint(Graphics g) {
      // Menu-type states get the cached background and a one-pixel border. Splash, logo and pause
      // paint the whole screen themselves, and states 40 to 42 are excluded as well.
      if (state > 2 && state != 40 && state != 41 && state != 42 && state != 400 && state != 401 && state != 402 && state != 399) {
         if (this.background != null) {
            g.drawImage(this.background, 0, 0, 0);
         }

         g.setColor(16777215);
         g.drawRect(0, 0, 239, 319);
      }

      switch(state) {
      case 1:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         // Integer percentage, capped: progress at three quarters of loadTotal gives 75, and any
         // overshoot shows as 100.
         int percent = 100 * this.progress / loadTotal;
         this.progressBar.setPercent(percent > 100 ? 100 : percent);
         this.progressBar.paint(g);
         break;
      case 2:
         g.drawImage(this.background, 0, 0, 0);
         g.setFont(font);
         g.setColor(16777215);
         // Shift binds looser than minus, so this is (240 - width) >> 1: a 100-pixel string starts
         // at x 70. The text sits on the bottom edge.
         g.drawString("按任意键继续... ...", 240 - font.stringWidth("按任意键继续... ...") >> 1, 320, Graphics.BOTTOM | Graphics.LEFT);
         break;
      case 3:
      case 7:
         this.mainMenu.paint(g);
         break;
      case 4:
         this.aboutView.draw(g);
         break;
      case 5:
         this.optionsView.paint(g);
         break;
      case 6:
         this.helpView.paint(g);
         break;
      case 8:
         // Exit image anchored to the bottom-right corner; the second guard keeps the bars off
         // this state.
         g.drawImage(exitImage, 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 31:
      case 311:
         this.playerSelect.paint(g);
         break;
      case 32:
         this.worldTour.paint(g);
         break;
      case 60:
         this.matchMenu.paint(g);
         break;
      case 313:
      case 321:
         this.resultView.paint(g);
         break;
      case 399:
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(16777215);
         // Anchor 0 is top-left, so the pause title starts at (240 - width) >> 1 with its top at y
         // 160.
         g.drawString("暂停", 240 - font.stringWidth("暂停") >> 1, 160, 0);
         g.drawString("返回", 240, 320, Graphics.BOTTOM | Graphics.RIGHT);
         break;
      case 400:
         this.drawBackground(g);
         // 25 painted frames of head and logo pass before the sound prompt (401), which waits for
         // run() to clear loading, because its answers use the sound player.
         if (++this.frameCount >= 25 && !this.loading) {
            state = 401;
         }
         break;
      case 401:
         this.drawBackground(g);
         g.drawImage(this.soundPromptImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
         break;
      case 402:
         g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.drawImage(this.bgImage, 0, 0, 0);
         // Once frameTick reaches 15, each later painted frame advances step by one row.
         ++this.frameTick;
         if (this.frameTick >= 15) {
            ++this.step;
            // Past the last row, step is pinned there and cycles counts the extra frames. The 25th
            // stops sound 4, which the sound prompt started, and enters loading (1).
            if (this.step >= this.script.length) {
               this.step = this.script.length - 1;
               ++this.cycles;
               if (this.cycles == 25) {
                  this.context.soundBank.stop(4);
                  state = 1;
               }
            }
         }

         // Each lane reads its pair at columns lane << 1 and (lane << 1) + 1, so lane 1 uses
         // columns 2 and 3.
         for(int lane = 0; lane < 3; ++lane) {
            if (this.script[this.step][lane << 1] != -1) {
               int x = this.laneX[lane];
               // Codes 3 and 4 move the image to an outer lane: code 3 in lane 1 draws at x 49
               // instead of 119.
               if (this.script[this.step][lane << 1] == 3) {
                  x = this.laneX[0];
               } else if (this.script[this.step][lane << 1] == 4) {
                  x = this.laneX[2];
               }

               // For lane 0 with offsets[0], logoLeft is drawn top-centred at (48, 121); with
               // offsets[1], logoImages[5] is centred at (49, 148).
               if (this.script[this.step][lane << 1] == 5) {
                  int[] xOffsets = new int[]{-1, 0, 0};
                  int[] yOffsets = new int[]{6, 6, 6};
                  if (this.script[this.step][(lane << 1) + 1] == this.offsets[0]) {
                     g.drawImage(this.logoLeft, x + xOffsets[lane], 127 - yOffsets[lane], Graphics.TOP | Graphics.HCENTER);
                  } else if (this.script[this.step][(lane << 1) + 1] == this.offsets[1]) {
                     g.drawImage(this.logoImages[this.script[this.step][lane << 1]], x, 154 - yOffsets[lane], Graphics.HCENTER | Graphics.VCENTER);
                  } else if (this.script[this.step][(lane << 1) + 1] == this.offsets[2]) {
                     g.drawImage(this.logoRight, x + xOffsets[lane], 127 - yOffsets[lane], Graphics.TOP | Graphics.HCENTER);
                  }
               } else {
                  // Plain frames centre the image at y + 154; positionsY[6] = 2 puts it
                  // at 156.
                  g.drawImage(this.logoImages[this.script[this.step][lane << 1]], x, this.script[this.step][(lane << 1) + 1] + 100 + 34 + 20, Graphics.HCENTER | Graphics.VCENTER);
               }
            }
         }
      }

      // Message box and bars go over every menu-type view, but not state 8, even though its
      // background is drawn above. The dialog is drawn only while Midlet.active is true.
      if (state > 2 && state != 40 && state != 41 && state != 42 && state != 8 && state != 400 && state != 401 && state != 402 && state != 399) {
         this.messageBox.paint(g);
         if (Midlet.active) {
            this.dialog.paint(g);
         }

         this.leftBar.paint(g);
         this.rightBar.paint(g);
      }

   }

   /**
    * Shared by states 400 and 401: black screen, head image horizontally centred at y 50, and logo
    * centred at (120, 210). A 200-wide head starts at x 20.
    */
   private void drawBackground(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, 240, 320);
      g.drawImage(this.headImage, 240 - this.headImage.getWidth() >> 1, 50, 0);
      g.drawImage(this.logoImage, 120, 210, Graphics.HCENTER | Graphics.VCENTER);
   }

   /**
    * Shows the splash (400), loads its three images, prepares the progress bar and starts run() on
    * a new thread. A failed image load is ignored and leaves that image null.
    */
   public final void startLoading() {
      state = 400;

      try {
         this.headImage = Image.createImage("/gfx/head.png");
         this.logoImage = Image.createImage("/gfx/b.png");
         this.soundPromptImage = Image.createImage("/gfx/soundAsk.png");
      } catch (IOException e) {
      }

      // Set before the thread starts, so state 400 cannot move on to the sound prompt, nor state 1
      // call showMessage, before run() has built the sound player, bars and dialog.
      this.loading = true;
      this.progress = 0;
      this.background = this.assets.getImage(4);
      this.progressBar = new ProgressBar(120, 198, this.context);
      this.progressBar.reset();
      // Sets the shared ImageCache colours to 0xFFFFFF and 0 before run() builds any view.
      ImageCache.themeShadow = 16777215;
      ImageCache.themeDark = 0;
      new Thread(this).start();
   }

   /**
    * Processes one tick. elapsed drives timers and bars, and keys is a bit set tested against the
    * masks 33554448 and 264. Several branches return true after switching screens, and others
    * return false. States 3 and 7 break out of the switch to the main-menu handling at the end.
    */
   public final boolean handleKey(int keyCode, int keys, int elapsed) {
      if (state > 2 && state != 40 && state != 41 && state != 42 && state != 400 && state != 401 && state != 402 && state != 399) {
         // Uses the same guard as paint's first check, so the bars advance in the states where the
         // background is drawn.
         this.leftBar.update(elapsed);
         this.rightBar.update(elapsed);
      }

      menuKeys: {
         switch(state) {
         case 1:
            // Loading ends only after run() has finished and the time budget has elapsed.
            if (!this.loading && this.progress >= loadTotal) {
               state = 2;
               // Hides text and both bars for the press-key screen.
               this.showMessage(null, -1, -1);
               this.background = null;
               // Releases the logo images and image 4, with collection passes in between, then
               // takes image 6 as the background.
               this.bgImage = null;
               this.logoImages = null;
               this.logoLeft = this.logoRight = null;
               System.gc();
               this.assets.clearImage(4);
               System.gc();
               if (this.background == null) {
                  this.background = this.assets.getImage(6);
               }

               // Sound 0 starts with the press-key screen, and progress restarts as state 2's
               // timer.
               this.context.soundBank.play(0);
               this.progress = 0;
               return true;
            }

            this.progress += elapsed;
            break;
         case 2:
            // Waits until loadThreshold has elapsed or any key is down, then opens the main menu
            // with a fresh selection.
            if (this.progress < loadThreshold && keys == 0) {
               this.progress += elapsed;
            } else {
               this.showMainMenu(true);
               return true;
            }
            break;
         case 3:
            break menuKeys;
         case 4:
            // In about, options, help and exit, the 33554448 mask leaves the view; other keys are
            // passed to the view itself.
            if ((keys & 33554448) != 0) {
               this.showMainMenu(false);
               return true;
            }

            this.aboutView.handleKey(keyCode, keys, elapsed);
            break;
         case 5:
            if ((keys & 33554448) != 0) {
               // Back returns to where options were opened: the main menu (3), or else the match menu.
               if (previousState != 3) {
                  this.showMatchMenu(false);
               } else {
                  this.showMainMenu(false);
               }

               return true;
            }

            this.optionsView.handleKey(keyCode, keys, elapsed);
            break;
         case 6:
            if ((keys & 33554448) != 0) {
               // While worldTour is in its state 4, back returns to the tour menu instead
               // of the main or match menu.
               if (previousState != 3 && this.worldTour.state != 4) {
                  this.showMatchMenu(false);
               } else if (previousState == 3 && this.worldTour.state != 4) {
                  this.showMainMenu(false);
               } else if (this.worldTour.state == 4) {
                  state = 32;
                  this.worldTour.showMainMenu();
               }

               return true;
            }

            this.helpView.onKey(keyCode, keys, elapsed);
            break;
         case 7:
            if ((keys & 33554448) != 0) {
               this.showMainMenu(false);
               return true;
            }

            // Index 0 moves to state 8, which quits on the next key. Any other index drops the
            // exit image and returns to the main menu.
            if ((keys & 264) != 0) {
               if (this.mainMenu.selectedIndex == 0) {
                  state = 8;
               } else {
                  if (exitImage != null) {
                     exitImage = null;
                  }

                  this.showMainMenu(false);
               }

               return true;
            }
            break menuKeys;
         case 8:
            if ((keys & 33554448) != 0) {
               // Both exit branches call onExit before quit. The 264 branch with index 0 first
               // makes the platform request and ignores any failure.
               this.context.onExit();
               Midlet.quit();
            } else if ((keys & 264) != 0) {
               if (this.mainMenu.selectedIndex == 0) {
                  try {
                     Midlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
                  } catch (Exception e) {
                  }
               }

               this.context.onExit();
               Midlet.quit();
            }
            break;
         case 31:
            if ((keys & 33554448) != 0) {
               this.showMainMenu(false);
               return true;
            }

            if ((keys & 264) != 0) {
               // The 264 mask clears the save and starts the match at once; any other key goes to
               // playerSelect.
               this.context.clearSave(true);
               this.startTrainingMatch();
               return true;
            }

            this.playerSelect.handleInput(keyCode, keys, elapsed);
            break;
         case 32:
            // onKey returning true means the tour is being left. In tour state 0 without
            // quitRequested it returns to the main menu, and otherwise to the match menu.
            if (this.worldTour.onKey(keyCode, keys, elapsed)) {
               if (this.worldTour.state == 0 && !this.worldTour.quitRequested) {
                  this.showMainMenu(false);
               } else {
                  this.showMatchMenu(false);
               }

               return true;
            }
            break;
         case 60:
            // A key set that moves the menu is not read as a 264 press in the same tick.
            if (this.matchMenu.moveSelection(keys)) {
               this.selection = this.matchMenu.selectedIndex;
            } else if ((keys & 264) != 0) {
               switch(this.selection) {
               case 0:
                  // When worldTour.state is not 0, the save and hud are reset before returning to
                  // the main menu.
                  if (this.worldTour.state == 0) {
                     this.showMainMenu(false);
                  } else {
                     this.context.currentSave.reset();
                     this.context.hud.reset();
                     this.showMainMenu(false);
                  }
                  break;
               case 1:
                  // Without a save, or once a quit has been requested, this marks quitRequested
                  // and opens the tour menu; otherwise a training match starts.
                  if (!this.context.hasSave(true) || this.worldTour.quitRequested) {
                     this.worldTour.quitRequested = true;
                     state = 32;
                     this.worldTour.showMainMenu();
                  } else {
                     this.startTrainingMatch();
                  }
                  break;
               case 2:
                  this.showOptions();
                  break;
               case 3:
                  this.showHelp();
               }
            } else if ((keys & 33554448) != 0) {
               this.showExit();
            }
            break;
         case 311:
            // Polls player select with no keys on each tick. When it reports done, state becomes
            // 312, which has no case in this switch or in paint.
            if (this.playerSelect.handleInput(0, 0, elapsed)) {
               state = 312;
               return true;
            }
            break;
         case 313:
            if (this.resultView.onKey(keys, elapsed)) {
               this.showMainMenu(false);
               return true;
            }
            break;
         case 321:
            if (this.resultView.onKey(keys, elapsed)) {
               this.showWorldTour();
               return true;
            }
            break;
         case 399:
            if ((keys & 33554448) != 0) {
               // Leaving pause sets volume to 0, clears the canvas key mask and sets
               // GameCanvas.hideCount to -1 before restoring returnState.
               this.context.volume = 0;
               this.context.canvas.keyMask = 0;
               state = returnState;
               GameCanvas.hideCount = -1;
            }
            break;
         case 401:
            // Answer to the sound prompt: 33554448 sets volume 0, and 264 sets volume 100 and
            // starts sound 4. Either way the logo animation loads.
            if ((keys & 33554448) != 0) {
               this.context.volume = 0;
               this.loadLogo();
            } else if ((keys & 264) != 0) {
               this.context.volume = 100;
               this.context.soundBank.play(4);
               this.loadLogo();
            }
         }

         return false;
      }

      // Main menu keys; the exit dialog also moves its selection here
      if ((keys & 33554448) != 0) {
         this.showExit();
         return true;
      }

      if ((keys & 264) != 0) {
         // Indexes match the seven items refreshMenu sets. Index 0 starts a training match when a
         // save exists and opens player select otherwise; index 1 clears the save first.
         switch(this.selection) {
         case 0:
            if (this.context.hasSave(true)) {
               this.startTrainingMatch();
            } else {
               this.showPlayerSelect();
            }

            this.worldTour.quitRequested = false;
            break;
         case 1:
            this.worldTour.quitRequested = false;
            this.context.clearSave(true);
            this.showPlayerSelect();
            break;
         case 2:
            this.worldTour.quitRequested = true;
            // Index 2 enters the tour with quitRequested set and Texts.pendingRefresh raised.
            Texts.pendingRefresh = true;
            this.showWorldTour();
            break;
         case 3:
            // Index 3 makes the platform request, ignores its failure and quits.
            try {
               Midlet.instance.platformRequest("http://portal.example/gamecms/go/jpgd");
            } catch (Exception e) {
            }

            this.context.onExit();
            Midlet.quit();
            break;
         case 4:
            this.showOptions();
            break;
         case 5:
            this.showHelp();
            break;
         case 6:
            // About gets state 4, a refresh, and text 2 as its message.
            state = 4;
            this.aboutView.refresh();
            this.showMessage(Texts.getText(2), -1, 1009);
         }

         return true;
      }

      // Otherwise the keys may move the menu, and selection copies its new index.
      if (this.mainMenu.moveSelection(keys)) {
         this.selection = this.mainMenu.selectedIndex;
      }

      return false;
   }

   /**
    * Remembers the calling state for back, then shows help's page with no message text, no left
    * bar and only the right bar label.
    */
   public final void showHelp() {
      previousState = state;
      state = 6;
      this.showMessage(null, -1, 1009);
      this.helpView.showPage(true);
   }

   /**
    * Same pattern as showHelp, with the options list rebuilt and text 1005 as the message.
    */
   private void showOptions() {
      previousState = state;
      state = 5;
      this.optionsView.populateOptions();
      this.showMessage(Texts.getText(1005), -1, 1009);
   }

   /**
    * Switches to the logo animation: releases the splash images, then loads the background, six
    * numbered logo frames and the two side frames. An IOException stops loading at that point, so
    * the images after it stay null.
    */
   private void loadLogo() {
      state = 402;
      this.headImage = this.logoImage = this.soundPromptImage = null;
      this.logoImages = new Image[6];

      try {
         this.bgImage = Image.createImage("/gfx/bg.png");

         for(int i = 0; i < 6; ++i) {
            this.logoImages[i] = Image.createImage("/gfx/logo" + i + ".png");
         }

         this.logoLeft = Image.createImage("/gfx/logo51.png");
         this.logoRight = Image.createImage("/gfx/logo52.png");
      } catch (IOException e) {
      }

   }

   /**
    * Sets four entries, in the order used by case 60's switch, and resets selection to 0.
    * refreshMenu also rebuilds the main menu here, and the prompt text depends on Texts.isChinese.
    */
   public final void showMatchMenu(boolean reload) {
      String[] items = new String[]{Texts.getText(1033), Texts.getText(1034), Texts.getText(1005), Texts.getText(1006)};
      this.matchMenu.setItems(items);
      this.matchMenu.selectedIndex = this.selection = 0;
      state = 60;
      this.loadBackground(this.context.theme);
      this.refreshMenu();
      if (Texts.isChinese) {
         this.showMessage("是否返回主菜单", 1001, 1002);
      } else {
         this.showMessage("isMenu", 1001, 1002);
      }

   }

   /**
    * With reset, the cached background is dropped so loadBackground fetches it again with the
    * current theme, and selection returns to 0; without reset, the previous selection is kept.
    */
   public final void showMainMenu(boolean reset) {
      state = 3;
      if (reset) {
         this.clearBackground();
         this.selection = this.mainMenu.selectedIndex = 0;
      }

      this.loadBackground(this.context.theme);
      this.refreshMenu();
      this.showMessage(Texts.getText(1046), 1001, 1002);
   }

   /**
    * Enters the tour with true when the context reports a tour, and with false otherwise.
    */
   private void showWorldTour() {
      state = 32;
      if (this.context.hasTour()) {
         this.worldTour.enter(true);
      } else {
         this.worldTour.enter(false);
      }

   }

   /**
    * Reuses mainMenu as the two-item exit dialog in state 7 and loads the image for state 8. A
    * failed load leaves exitImage as it was.
    */
   private void showExit() {
      state = 7;

      try {
         exitImage = Image.createImage("/gfx/exit.png");
      } catch (Exception e) {
      }

      String[] items = new String[]{Texts.getText(1033), Texts.getText(1034)};
      this.mainMenu.setItems(items);
      this.mainMenu.selectedIndex = 0;
      this.showMessage(null, 1042, 1009);
      this.showText(Texts.getText(1036));
   }

   private void showPlayerSelect() {
      this.showMessage(null, 1008, 1009);
      state = 31;
      this.playerSelect.enter();
   }

   /**
    * Both result screens share resultView and differ only in state. When the view finishes,
    * handleKey goes to the main menu from 313 and to the tour from 321.
    */
   public final void showTrainingResult(TennisPlayer first, TennisPlayer second) {
      state = 313;
      this.resultView.setPlayers(first, second);
      this.showMessage(Texts.getText(1016) + ":", 1004, -1);
      this.loadBackground(this.context.theme);
   }

   public final void showTourResult(TennisPlayer first, TennisPlayer second) {
      state = 321;
      this.resultView.setPlayers(first, second);
      this.showMessage(Texts.getText(1016) + ":", 1004, -1);
      this.loadBackground(this.context.theme);
   }

   /**
    * Hides all messages, enters state 311, restarts player select, calls endFrame on the context
    * and releases the menu background.
    */
   private void startTrainingMatch() {
      this.showMessage(null, -1, -1);
      state = 311;
      this.playerSelect.enter();
      this.playerSelect.reset();
      this.context.endFrame();
      this.clearBackground();
   }

   /**
    * Rebuilds the seven main items; index 1 is null and unchecked when there is no save. A
    * selection of 1 is then moved to 0, so that index never survives a refresh.
    */
   private void refreshMenu() {
      boolean hasSave = this.context.hasSave(true);
      String[] items = new String[]{hasSave ? Texts.getText(1000) : Texts.getText(1003), hasSave ? Texts.getText(1015) : null, Texts.getText(0), Texts.getText(1032), Texts.getText(1005), Texts.getText(1006), Texts.getText(2)};
      this.mainMenu.setItems(items);
      this.mainMenu.selectedIndex = this.selection;

      for(int i = 0; i <= 6; ++i) {
         this.mainMenu.setChecked(i, items[i] != null);
      }

      this.mainMenu.setChecked(1, hasSave);
      if (this.selection == 1) {
         this.selection = this.mainMenu.selectedIndex = 0;
      }

   }

   /**
    * Null text hides both the dialog and the box. A label of -1 hides that bar; any other value is
    * looked up in Texts.
    */
   public final void showMessage(String text, int leftLabel, int rightLabel) {
      if (text != null) {
         this.showText(text);
      } else {
         this.dialog.visible = this.messageBox.visible = false;
      }

      if (leftLabel != -1) {
         this.leftBar.setText(Texts.getText(leftLabel));
      } else {
         this.leftBar.visible = false;
      }

      if (rightLabel != -1) {
         this.rightBar.setText(Texts.getText(rightLabel));
      } else {
         this.rightBar.visible = false;
      }

   }

   /**
    * Measured width plus 6 is compared with dialog.width (242): a 237-pixel text gives 243 and
    * goes to the scrolling box, while a 236-pixel text gives 242 and fits the dialog.
    */
   public final void showText(String text) {
      int width;
      if ((width = this.assets.font.measure(text) + 6) > this.dialog.width) {
         // Box text gets a trailing newline, and scrolling starts from offset 0.
         this.messageBox.setText(text + "\n");
         this.messageBox.scrollOffset = 0;
         this.dialog.visible = false;
      } else {
         this.dialog.setText(text);
         this.messageBox.visible = false;
      }

   }

   /**
    * Drops image 6 from the cache so the next loadBackground fetches it again.
    */
   public final void clearBackground() {
      this.background = null;
      this.assets.clearImage(6);
      System.gc();
   }

   /**
    * Only fetches when no background is held, so a theme change shows only after clearBackground.
    */
   public final void loadBackground(int theme) {
      if (this.background == null) {
         this.assets.setTheme(theme);
         this.background = this.assets.getImage(6);
      }

   }

   static {
      // Runs before any instance exists, so moveDelay is already 40 when the constructor builds
      // script; the values -100 and -1000 match no state case.
      font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      returnState = -100;
      previousState = -1000;
      moveDelay = 40;
   }
}
