/*
 * Runs the menu-side screens as a state machine. state picks the widgets that paint draws and the
 * branch of onKey that handles input. The flow covers the character pick, name and country entry,
 * the main menu, the local and fetched rankings, the score upload, the tournament slam, bracket,
 * results and winner screens, versus, match loading, the reset prompt and the options. onKey
 * receives delta on every call, so the same call also moves animations and polls game.scoreFetcher
 * and game.courtView.loadProgress. The show helpers set state, the host header and the widget
 * contents together, and enter picks the first screen.
 */
package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.GameScreen;
import tennis.ParticleSystem;
import tennis.Texts;

public final class ScreenController {
    private GameScreen game;
    private MainScreen host;

    /**
     * Holds one of the STATE_ constants. In STATE_INACTIVE and STATE_IN_MATCH, paint draws
     * nothing.
     */
    public int state = STATE_INACTIVE;
    // states of the controller
    private static final int STATE_INACTIVE = 0;

    private static final int STATE_WELCOME = 1;
    // player name, country
    private static final int STATE_INPUT_NAME = 2;
    private static final int STATE_INPUT_COUNTRY = 3;
    private static final int STATE_MAIN_MENU = 4;
    private static final int STATE_RANKING = 6;
    private static final int STATE_FETCHING_SCORES = 7;
    private static final int STATE_SHOW_SCORES = 8;
    // error/info listing
    private static final int STATE_INFO_MESSAGE = 9;

    private static final int STATE_SLAM = 10;
    private static final int STATE_BRACKET = 11;
    private static final int STATE_STAGE_RESULTS = 12;
    private static final int STATE_WINNER = 13;

    private static final int STATE_VERSUS = 14;
    private static final int STATE_LOADING_MATCH = 15;
    private static final int STATE_IN_MATCH = 16;

    private static final int STATE_UPLOAD_RESULT = 17;
    private static final int STATE_RESET_MENU = 19;

    private static final int STATE_INPUT_UPLOAD = 21;
    private static final int STATE_UPLOADING_SCORES = 22;

    private static final int STATE_OPTIONS = 23;

    // displays
    private StripeAnimation waitStripes;
    /**
     * Lists game.roster. Its current item's id becomes the player passed to startMatch.
     */
    private ItemPicker characterPicker;
    private ScrollingText scrollList;
    private ChoiceList list;

    /**
     * Shared by the name, country and upload-name steps. Each step resets the text, the input
     * mode, the length limit and the cursor before use.
     */
    private TextEntry inputField;
    /**
     * The slam picker, which is also reused as a header on the winner, versus and loading screens.
     */
    private OptionPicker picker;
    private ScoreTable bracket;
    /**
     * Created in showWinner only for a registered winner, otherwise null, so paint and onKey check
     * it first.
     */
    private ParticleSystem particles;

    /**
     * Shows the human player in versus and the winner in the winner screen. footer shows the
     * opponent.
     */
    private PlayerCard summary;
    private PlayerCard footer;

    private ScoreTable2 ranking;
    private ProgressBar progress;

    /**
     * These are static, so the name and country survive across controller instances. They are
     * filled in over two input steps before startMatch.
     */
    private static String playerName;
    private static String playerCountry;
    private String enteredName = "";
    /**
     * The main menu index restored by showMainMenu. It is saved on each confirm and set to 0 after
     * registration.
     */
    private int selection = 0;
    /**
     * Set only when the main menu is left with the 0x2000010 keys.
     */
    public boolean quitRequested = false;

    public ScreenController(GameScreen game, MainScreen host) {
        this.game = game;
        ImageCache images = game.imageCache;
        this.host = host;

        // menu horizontal center
        final int h = 120;
        // free height between dialog and title
        final int v = host.leftBar.originY - host.dialog.originY - host.dialog.height - 32;

        characterPicker = new ItemPicker(h, 150, images, game.roster);

        inputField = new TextEntry(h, 150, images);

        // Created without items. setItems supplies them for the main menu and the reset menu.
        list = new ChoiceList(game, null);

        ranking = new ScoreTable2(h, 150, v, game);
        waitStripes = new StripeAnimation(h, 314, game);

        scrollList = new ScrollingText(h, 150, 190, 95, game.imageCache);
        // Info and upload texts scroll by keys instead of moving on their own.
        scrollList.stopAutoScroll(false);

        // Placed at 0, 0 here. Each screen recomputes its origin before showing it.
        picker = new OptionPicker(0, 0, game);

        summary = new PlayerCard(0, 0, game);
        footer = new PlayerCard(0, 0, game);

        bracket = new ScoreTable(h, 150, v, game);

        progress = new ProgressBar(h, 314, game);
    }

    public final void paint(Graphics g) {
        switch (state) {
        case STATE_WELCOME:
            characterPicker.paint(g);
            return;
        case STATE_INPUT_NAME:
        case STATE_INPUT_COUNTRY:
            inputField.paint(g);
            return;
        case STATE_MAIN_MENU:
            list.paint(g);
            return;
        case STATE_RANKING:
            ranking.paint(g);
            return;
        // Fetching and showing scores draw the table and then the stripes. The stripes draw
        // nothing once they are hidden after a successful fetch.
        case STATE_FETCHING_SCORES:
        case STATE_SHOW_SCORES:
            ranking.paint(g);
            // fall through
        case STATE_UPLOADING_SCORES:
            waitStripes.paint(g);
            break;
        case STATE_INFO_MESSAGE:
        case STATE_UPLOAD_RESULT:
            scrollList.paint(g);
            return;
        case STATE_SLAM:
            picker.paint(g);
            return;
        case STATE_BRACKET:
        case STATE_STAGE_RESULTS:
            bracket.paint(g);
            return;
        case STATE_WINNER:
            if (particles != null) particles.draw(g);
            picker.paint(g);
            summary.paint(g);
            return;
        case STATE_LOADING_MATCH:
            // Progress is drawn over the same three widgets shown for STATE_VERSUS.
            progress.paint(g);
            // fall through
        case STATE_VERSUS:
            picker.paint(g);
            summary.paint(g);
            footer.paint(g);
            return;
        case STATE_RESET_MENU:
            list.paint(g);
            return;
        case STATE_INPUT_UPLOAD:
            inputField.paint(g);
            return;
        case STATE_OPTIONS:
            host.optionsView.paint(g);
            return;
        // STATE_INACTIVE and STATE_IN_MATCH draw nothing.
        default:
            break;
        }
    }

    public final boolean onKey(int x, int keys, int delta) {
        switch (state) {
        case STATE_WELCOME:
            // Welcome and the main menu are the only states that return true, after setting
            // STATE_INACTIVE.
            if ((keys & 0x2000010) != 0) {
                state = STATE_INACTIVE;
                return true;
            }

            // handleKey returns true once a character is confirmed, which moves to name entry.
            if (characterPicker.handleKey(keys)) {
                showNameEntry();
            }
            return false;

        case STATE_INPUT_NAME:
            if ((keys & 0x2000010) != 0) {
                showWelcome();
            } else if (inputField.handleKey(keys, delta)) {
                // The name is kept for startMatch. The field is reused for the country, preset to
                // "USA", with a limit argument of 3.
                playerName = inputField.text;
                state = STATE_INPUT_COUNTRY;
                host.showMessage(Texts.getText(1021) + ":", 1004, 1009);
                inputField.setText("USA");
                inputField.setInputMode(1);
                inputField.setMaxLength(0, 3);
                inputField.cursorVisible = true;
            }
            return false;

        case STATE_INPUT_COUNTRY:
            if ((keys & 0x2000010) != 0) {
                showNameEntry();
            } else if (inputField.handleKey(keys, delta)) {
                playerCountry = inputField.text;
                // The player is the welcome menu's current item. A match starts only after
                // both name and country are entered.
                game.startMatch(characterPicker.current.id, playerName, playerCountry);
                // The new player's main menu opens on its first item.
                selection = 0;
                showMainMenu();
            }
            return false;

        case STATE_MAIN_MENU:
            if ((keys & 0x2000010) != 0) {
                quitRequested = true;
                state = STATE_INACTIVE;
                return true;
            }

            if ((keys & 0x108) != 0) {
                // Saved so that the next showMainMenu restores this item.
                selection = list.selectedIndex;
                switch (selection) {
                case 0:
                    // With a save present, item 0 goes straight to the tour match. The item
                    // label in showMainMenu follows the same check.
                    if (game.hasSave(false)) {
                        startTourMatch();
                        return false;
                    }
                    // Without a save, tournament.state picks the screen. 0 and 5 prepare a round
                    // and open the slam picker, 1 and 4 show the bracket, 2 simulates and 3
                    // advances.
                    switch (game.tournament.state) {
                    case 0:
                    case 5: {
                        game.tournament.prepareRound();
                        state = STATE_SLAM;
                        host.showMessage(Texts.getText(9), 1004, -1);
                        picker.setIndex(game.tournament.round);
                        // Centered on the 240 by 320 screen, so a width of 100 gives originX 70.
                        picker.originX = (240 - picker.width) / 2;
                        picker.originY = (320 - picker.height) / 2;
                    }
                        break;
                    case 1:
                    case 4:
                        showBracket();
                        break;
                    case 2:
                        simulateStage();
                        break;
                    case 3:
                        // advanceStage false shows the bracket and true shows the winner.
                        // STATE_STAGE_RESULTS uses the same rule.
                        if (!game.tournament.advanceStage()) showBracket();
                        else showWinner();
                        break;
                    default:
                        break;
                    }
                    break;
                case 1: // options
                    state = STATE_OPTIONS;
                    host.optionsView.populateOptions();
                    host.showMessage(Texts.getText(1005), -1, 1009);
                    break;
                case 2: // ranking
                    showRanking();
                    break;
                case 3:
                    host.showHelp();
                    break;
                case 4:
                    // The reset prompt reuses list with two items and preselects the first.
                    state = STATE_RESET_MENU;
                    String[] items = new String[2];
                    items[0] = Texts.getText(1033);
                    items[1] = Texts.getText(1034);
                    list.setItems(items);
                    list.selectedIndex = 0;
                    host.showMessage(null, 1042, 1009);
                    host.showText(Texts.getText(1036));
                    break;
                case 5:
                    // The upload name starts empty, with a limit argument of 20.
                    state = STATE_INPUT_UPLOAD;
                    host.showMessage(Texts.getText(1031) + ":", 1004, 1009);
                    inputField.setText("");
                    inputField.setInputMode(1);
                    inputField.setMaxLength(0, 20);
                    inputField.cursorVisible = true;
                    break;
                }
                return false;
            }

            // Any key that is not back or confirm moves the list cursor.
            list.moveSelection(keys);
            return false;

        case STATE_RANKING:
            // handleKey returning true leaves the ranking for the main menu.
            if (ranking.handleKey(keys)) {
                showMainMenu();
            }
            return false;

        case STATE_FETCHING_SCORES:
            if ((keys & 0x2000010) != 0) {
                // Status 3 is written before leaving, and break then reaches the shared tail.
                game.scoreFetcher.status = 3;
                showMainMenu();
                break;
            }
            // Polled on every call. Status 0 copies the entries and shows them, 1 shows message
            // 1035, 2 animates the stripes, and any other value waits.
            switch (game.scoreFetcher.status) {
            case 0:
                // The fetched entries are stored in roster before they are shown.
                game.roster.rankingList = game.scoreFetcher.entries;
                state = STATE_SHOW_SCORES;
                host.showMessage(Texts.getText(1018), -1, 1009);
                // Hiding the stripes leaves only the table in STATE_SHOW_SCORES.
                waitStripes.visible = false;
                ranking.setScores(game.roster.rankingList);
                break;
            case 1:
                showMessage(Texts.getText(1035));
                break;
            case 2:
                waitStripes.update(delta);
                break;
            }
            return false;

        // Goes to the tail: back returns to the main menu and other keys go to ranking.
        case STATE_SHOW_SCORES:
            break;

        case STATE_LOADING_MATCH:
            // startTourMatch makes the bar visible. At 100 percent it hides and the state becomes
            // STATE_IN_MATCH, which onKey ignores until enter.
            if (progress.visible) {
                // Loading advances only while onKey keeps being called. Because the state leaves
                // STATE_LOADING_MATCH here, beginTourMatch runs once.
                if (game.courtView.loadProgress >= 100) {
                    progress.visible = false;
                    state = STATE_IN_MATCH;
                    game.beginTourMatch();
                    return false;
                } else {
                    progress.setPercent(game.courtView.loadProgress);
                }
            }
            return false;

        case STATE_INFO_MESSAGE:
        case STATE_UPLOAD_RESULT:
            if ((keys & 0x2000010) != 0) showMainMenu();
            return false;

        case STATE_INPUT_UPLOAD:
            // Back returns to the menu. A confirmed name is sent through requestScores, and the
            // stripes animate while STATE_UPLOADING_SCORES polls.
            if ((keys & 0x2000010) != 0) {
                showMainMenu();
                return false;
            }
            if (inputField.handleKey(keys, delta)) {
                enteredName = inputField.text;
                state = STATE_UPLOADING_SCORES;
                host.showMessage(null, -1, 1043);
                host.showText(Texts.getText(1037));
                waitStripes.visible = true;
                game.scoreFetcher.requestScores(enteredName);
            }
            return false;

        case STATE_UPLOADING_SCORES:
            if ((keys & 0x2000010) != 0) {
                game.scoreFetcher.status = 3;
                showMainMenu();
                return false;
            }
            // Uses the same status codes as fetching, but status 0 shows text 1038 under title
            // 1028 in scrollList.
            switch (game.scoreFetcher.status) {
            case 0: {
                String title = Texts.getText(1028);
                String text = Texts.getText(1038);
                state = STATE_UPLOAD_RESULT;
                host.showMessage(null, -1, 1009);
                host.showText(title);
                scrollList.setText(text);
            }
                break;
            case 1:
                showMessage(Texts.getText(1035));
                break;
            case 2:
                waitStripes.update(delta);
                break;
            }
            return false;

        case STATE_RESET_MENU:
            if ((keys & 0x2000010) != 0) {
                showMainMenu();
                return false;
            }

            // Item 0 resets the world and hands control to the host. Item 1 returns to this menu.
            if ((keys & 0x108) != 0) {
                if (list.selectedIndex == 0) {
                    // Control passes to the host's main menu, and state stays STATE_RESET_MENU.
                    game.resetWorld();
                    host.showMainMenu(false);
                } else {
                    showMainMenu();
                }
                return false;
            }

            list.moveSelection(keys);
            return false;

        case STATE_STAGE_RESULTS:
            // advanceStage decides between the bracket and the winner. Other keys scroll the
            // bracket.
            if ((keys & 0x108) != 0) {
                if (!game.tournament.advanceStage()) {
                    showBracket();
                } else {
                    showWinner();
                }
                return false;
            }
            bracket.handleKey(keys);
            return false;

        case STATE_BRACKET:
            if ((keys & 0x108) != 0) {
                // humanId -1 (the player is out) simulates the stage; otherwise versus shows.
                if (game.tournament.humanId != -1) {
                    state = STATE_VERSUS;
                    host.showMessage(null, 1004, -1);
                    layoutVersus();
                } else {
                    simulateStage();
                }
                return false;
            }
            bracket.handleKey(keys);
            return false;

        case STATE_OPTIONS:
            // Back returns to the menu. Other keys, with x and delta, go to the options view.
            if ((keys & 0x2000010) != 0) {
                showMainMenu();
            } else {
                host.optionsView.handleKey(x, keys, delta);
            }
            return false;
        case STATE_SLAM:
            // Confirm shows the bracket for the round prepared on the main menu.
            if ((keys & 0x108) != 0) {
                showBracket();
            }
            return false;
        case STATE_WINNER:
            if ((keys & 0x2000010) != 0) {
                showMainMenu();
                return false;
            }
            // Back goes to the main menu and confirm goes to the ranking. Otherwise delta drives
            // the particles.
            if ((keys & 0x108) != 0) {
                showRanking();
                return false;
            }
            // Particles exist only when the winner is the registered player.
            if (particles != null) particles.update(delta);
            return false;
        case STATE_VERSUS:
            // Confirm starts loading the match. Other keys do nothing.
            if ((keys & 0x108) != 0) {
                startTourMatch();
            }
            return false;
        default:
            return false;
        }
        // score list shown or fetching aborted
        if ((keys & 0x2000010) != 0) {
            showMainMenu();
        } else {
            ranking.handleKey(keys);
        }
        return false;
    }

    /**
     * With joined true, every state except STATE_IN_MATCH returns to the main menu. That state
     * simulates the stage only when there is no save. With joined false, the welcome flow restarts.
     */
    public final void enter(boolean joined) {
        if (joined) {
            switch (state) {
            case STATE_IN_MATCH:
                if (!game.hasSave(false)) {
                    simulateStage();
                    return;
                }
                // With a save, the state stays STATE_IN_MATCH and no screen is set up.
                break;
            default:
                showMainMenu();
                return;
            }
        } else {
            showWelcome();
        }
    }

    public final void showMainMenu() {
        // The theme background is loaded before the menu is rebuilt.
        host.loadBackground(game.theme);
        state = STATE_MAIN_MENU;
        host.showMessage(Texts.getText(1), 1001, 1009);
        String[] items = new String[6];
        // The label of item 0 follows the same hasSave check that onKey uses for item 0.
        items[0] = game.hasSave(false) ? Texts.getText(1000) : Texts.getText(1008);
        items[1] = Texts.getText(1005);
        items[2] = Texts.getText(1017);
        items[3] = Texts.getText(1006);
        items[4] = Texts.getText(1029);
        items[5] = Texts.getText(1028);
        list.setItems(items);
        // selection must stay within the six items.
        list.selectedIndex = this.selection;
    }

    private void showRanking() {
        state = STATE_RANKING;
        host.showMessage(Texts.getText(1017), -1, 1009);
        // The table is rebuilt from the roster every time it is shown.
        ranking.setScores(game.roster.buildRankingList());
    }

    private void showNameEntry() {
        state = STATE_INPUT_NAME;
        host.showMessage(Texts.getText(1019) + ":", 1004, 1009);
        inputField.setText(Texts.getText(1044));
        inputField.setInputMode(1);
        // Names start from text 1044, with a limit argument of 4.
        inputField.setMaxLength(0, 4);
        inputField.cursorVisible = true;
    }
    private void showWelcome() {
        state = STATE_WELCOME;
        host.showMessage(Texts.getText(1020) + ":", 1001, 1009);
        // The picker is reset and marked selected, so it takes keys at once.
        characterPicker.reset();
        characterPicker.selected = true;
    }

    /**
     * Back from this screen always returns to the main menu.
     */
    private void showMessage(String text) {
        state = STATE_INFO_MESSAGE;
        host.showMessage(Texts.getText(1022), -1, 1009);
        scrollList.setText(text);
    }

    private void showBracket() {
        state = STATE_BRACKET;
        bracket.setModel(game.tournament);
        host.showMessage(null, 1004, -1);
        host.showText(game.tournament.getStageName());
    }

    private void simulateStage() {
        state = STATE_STAGE_RESULTS;
        // Unlike showBracket, this runs simulateMatches before handing the model to the bracket.
        game.tournament.simulateMatches();
        bracket.setModel(game.tournament);
        host.showMessage(null, 1004, -1);
        host.showText(game.tournament.getStageName());
    }

    private void showWinner() {
        state = STATE_WINNER;
        picker.setIndex(game.tournament.round);
        summary.setPlayer(game.tournament.players[0].id, true);
        // The picker and summary are stacked with an 8-pixel gap and centered as one block. With
        // heights 60 and 80, h1 is 148, the picker's originY is 86 and the summary's originY is
        // 154.
        int h1 = picker.height + 8 + summary.height;
        picker.originX = (240 - picker.width) / 2;
        picker.originY = (320 - h1) / 2;

        summary.originX = (240 - summary.width) / 2;
        summary.originY = picker.originY + picker.height + 8;
        // The registered player's win also plays sound 5.
        if (game.tournament.players[0].registered) {
            // A new ParticleSystem is created on each win by the registered player, and the old
            // one is dropped.
            particles = new ParticleSystem();
            game.soundBank.play(5);
        } else {
            particles = null;
        }
        host.showMessage(Texts.getText(1023) + ":", 1017, 1009);
    }

    /**
     * The versus widgets are laid out first so that the loading screen draws them under the bar.
     * reset makes the bar visible at 0 before the match load starts.
     */
    private void startTourMatch() {
        state = STATE_LOADING_MATCH;
        host.showMessage(null, -1, -1);
        layoutVersus();
        progress.reset();
        game.endFrame();
        game.startOpponentMatch();
        host.clearBackground();
    }

    private void layoutVersus() {
        // The summary is centered, the picker sits 8 pixels above it and the footer 8 pixels below
        // it. With a summary height of 80, the summary's originY is 120 and the footer's is 208.
        summary.setPlayer(game.tournament.humanId, true);
        summary.originX = (240 - summary.width) / 2;
        summary.originY = (320 - summary.height) / 2;

        picker.setIndex(game.tournament.round);

        picker.originX = (240 - picker.width) / 2;
        picker.originY = summary.originY - 8 - picker.height;

        footer.setPlayer(game.tournament.opponentId, false);
        footer.originX = (240 - footer.width) / 2;
        footer.originY = summary.originY + summary.height + 8;
    }
}
