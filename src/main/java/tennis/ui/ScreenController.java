package tennis.ui;

import javax.microedition.lcdui.Graphics;

import tennis.GameScreen;
import tennis.ParticleSystem;
import tennis.Texts;

/**
 * Menu state machine: state picks the widget that paints and the branch of onKey that takes the
 * keys.
 */
public final class ScreenController {
    private GameScreen game;
    private MainScreen host;

    public int state = STATE_INACTIVE;
    // states of the controller
    private static final int STATE_INACTIVE = 0;

    private static final int STATE_WELCOME = 1;
    // player name, country
    private static final int STATE_INPUT_NAME = 2;
    private static final int STATE_INPUT_COUNTRY = 3;
    private static final int STATE_MAIN_MENU = 4;
    private static final int STATE_SELECT_LEVEL = 6;
    private static final int STATE_FETCHING_SCORES = 7;
    private static final int STATE_SHOW_SCORES = 8;
    // error/info listing
    private static final int STATE_INFO_MESSAGE = 9;

    private static final int STATE_SELECT_PLAYER = 10;
    private static final int STATE_PLAY_STATISTIC = 11;
    private static final int STATE_WAIT_RESULT = 12;
    private static final int STATE_RESULT = 13;

    private static final int STATE_WORLD_RESULT = 14;
    private static final int STATE_WORLD_SIMULATION = 15;
    private static final int STATE_SIMULATION_DONE = 16;

    private static final int STATE_UPLOAD_RESULT = 17;
    private static final int STATE_RESET_MENU = 19;

    private static final int STATE_INPUT_UPLOAD = 21;
    private static final int STATE_UPLOADING_SCORES = 22;

    private static final int STATE_HELP_REVIEW = 23;

    // displays
    private StripeAnimation waitStripes;
    private ItemPicker menu;
    private ScrollingText scrollList;
    private ChoiceList list;

    private TextEntry inputField;
    private OptionPicker picker;
    private ScoreTable listPanel;
    private ParticleSystem particles;

    private PlayerCard summary;
    private PlayerCard footer;

    private ScoreTable2 infoPanel;
    private ProgressBar progress;

    private static String playerName;
    private static String playerCountry;
    private String enteredName = "";
    private int selection = 0;
    public boolean quitRequested = false;

    public ScreenController(GameScreen game, MainScreen host) {
        this.game = game;
        ImageCache bkm = game.imageCache;
        this.host = host;

        // menu horizontal center
        final int h = 120;
        // free height between dialog and title
        final int v = host.leftBar.originY - host.dialog.originY - host.dialog.height - 32;

        menu = new ItemPicker(h, 150, bkm, game.roster);

        inputField = new TextEntry(h, 150, bkm);

        list = new ChoiceList(game, null);

        infoPanel = new ScoreTable2(h, 150, v, game);
        waitStripes = new StripeAnimation(h, 314, game);

        scrollList = new ScrollingText(h, 150, 190, 95, game.imageCache);
        // The list is moved by keys and starts at offset 0.
        scrollList.stopAutoScroll(false);

        // Placed at 0,0; each state that shows these widgets sets their origins before they are
        // painted.
        picker = new OptionPicker(0, 0, game);

        summary = new PlayerCard(0, 0, game);
        footer = new PlayerCard(0, 0, game);

        listPanel = new ScoreTable(h, 150, v, game);

        progress = new ProgressBar(h, 314, game);
    }

    public final void paint(Graphics g) {
        switch (state) {
        case STATE_WELCOME:
            menu.paint(g);
            return;
        case STATE_INPUT_NAME:
        case STATE_INPUT_COUNTRY:
            inputField.paint(g);
            return;
        case STATE_MAIN_MENU:
            list.paint(g);
            return;
        case STATE_SELECT_LEVEL:
            infoPanel.paint(g);
            return;
        case STATE_FETCHING_SCORES:
        case STATE_SHOW_SCORES:
            // Falls into the stripes case. Stripes draw only while visible, and entering
            // STATE_SHOW_SCORES hides them.
            infoPanel.paint(g);
            // fall through
        case STATE_UPLOADING_SCORES:
            waitStripes.paint(g);
            break;
        case STATE_INFO_MESSAGE:
        case STATE_UPLOAD_RESULT:
            scrollList.paint(g);
            return;
        case STATE_SELECT_PLAYER:
            picker.paint(g);
            return;
        case STATE_PLAY_STATISTIC:
        case STATE_WAIT_RESULT:
            listPanel.paint(g);
            return;
        case STATE_RESULT:
            if (particles != null) particles.draw(g);
            picker.paint(g);
            summary.paint(g);
            return;
        case STATE_WORLD_SIMULATION:
            // Progress is drawn over the same three widgets shown for STATE_WORLD_RESULT.
            progress.paint(g);
            // fall through
        case STATE_WORLD_RESULT:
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
        case STATE_HELP_REVIEW:
            host.optionsView.paint(g);
            return;
        default:
            break;
        }
    }

    /**
     * Returns true only when the controller gives up control, on back from the welcome screen or
     * the main menu. Fetching and showing scores break out of the switch to the shared tail.
     */
    public final boolean onKey(int x, int keys, int delta) {
        switch (state) {
        case STATE_WELCOME:
            if ((keys & 0x2000010) != 0) {
                state = STATE_INACTIVE;
                return true;
            }

            if (menu.handleKey(keys)) {
                showNameEntry();
            }
            return false;

        case STATE_INPUT_NAME:
            if ((keys & 0x2000010) != 0) {
                showWelcome();
            } else if (inputField.handleKey(keys, delta)) {
                // The name is kept before the same input field is set up again for the country.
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
                game.startMatch(menu.current.id, playerName, playerCountry);
                // Reset so the main menu opens on its first item.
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
                // Remembered so that showMainMenu puts the cursor back after a sub-screen.
                selection = list.selectedIndex;
                switch (selection) {
                case 0:
                    // With a save present, item 0 goes straight to the world simulation. The item
                    // label in showMainMenu follows the same check.
                    if (game.hasSave(false)) {
                        showEnding();
                        return false;
                    }
                    switch (game.tournament.state) {
                    case 0:
                    case 5: {
                        game.tournament.prepareRound();
                        state = STATE_SELECT_PLAYER;
                        host.showMessage(Texts.getText(9), 1004, -1);
                        picker.setIndex(game.tournament.round);
                        // Centers the picker on the 240x320 screen. A width of 100 gives originX
                        // 70.
                        picker.originX = (240 - picker.width) / 2;
                        picker.originY = (320 - picker.height) / 2;
                    }
                        break;
                    case 1:
                    case 4:
                        showPlayerInfo();
                        break;
                    case 2:
                        showRetry();
                        break;
                    case 3:
                        // onUpdate false shows statistics and true shows the result.
                        // STATE_WAIT_RESULT uses the same rule.
                        if (!game.tournament.advanceStage()) showPlayerInfo();
                        else showResult();
                        break;
                    default:
                        break;
                    }
                    break;
                case 1: // help
                    state = STATE_HELP_REVIEW;
                    host.optionsView.populateOptions();
                    host.showMessage(Texts.getText(1005), -1, 1009);
                    break;
                case 2: // select level
                    showLevelSelect();
                    break;
                case 3:
                    host.showHelp();
                    break;
                case 4:
                    // The reset prompt reuses the list with two items, and index 0 confirms the
                    // reset.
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

            list.moveSelection(keys);
            return false;

        case STATE_SELECT_LEVEL:
            if (infoPanel.handleKey(keys)) {
                showMainMenu();
            }
            return false;

        case STATE_FETCHING_SCORES:
            if ((keys & 0x2000010) != 0) {
                // Cancel writes status 3 before leaving. Below, 0 shows the entries, 1 shows
                // message text 1035 and 2 keeps the stripes moving. Any other status leaves the
                // state as it is.
                game.scoreFetcher.status = 3;
                showMainMenu();
                break;
            }
            switch (game.scoreFetcher.status) {
            case 0:
                // The fetched entries are stored in roster before they are shown.
                game.roster.rankingList = game.scoreFetcher.entries;
                state = STATE_SHOW_SCORES;
                host.showMessage(Texts.getText(1018), -1, 1009);
                waitStripes.visible = false;
                infoPanel.setScores(game.roster.rankingList);
                break;
            case 1:
                showMessage(Texts.getText(1035));
                break;
            case 2:
                waitStripes.update(delta);
                break;
            }
            return false;

        // Goes to the tail: back returns to the main menu and other keys go to infoPanel.
        case STATE_SHOW_SCORES:
            break;

        case STATE_WORLD_SIMULATION:
            // showEnding makes the bar visible. At 100 percent it hides and the state becomes
            // STATE_SIMULATION_DONE, which onKey ignores until onVisibilityChange.
            if (progress.visible) {
                if (game.courtView.loadProgress >= 100) {
                    progress.visible = false;
                    state = STATE_SIMULATION_DONE;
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
                // The upload then polls the same fetcher status as fetching does.
                game.scoreFetcher.requestScores(enteredName);
            }
            return false;

        case STATE_UPLOADING_SCORES:
            if ((keys & 0x2000010) != 0) {
                game.scoreFetcher.status = 3;
                showMainMenu();
                return false;
            }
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

        case STATE_WAIT_RESULT:
            if ((keys & 0x108) != 0) {
                if (!game.tournament.advanceStage()) {
                    showPlayerInfo();
                } else {
                    showResult();
                }
                return false;
            }
            listPanel.handleKey(keys);
            return false;

        case STATE_PLAY_STATISTIC:
            if ((keys & 0x108) != 0) {
                // Level -1 goes back to retry. Any other level shows the world result.
                if (game.tournament.humanId != -1) {
                    state = STATE_WORLD_RESULT;
                    host.showMessage(null, 1004, -1);
                    layoutResults();
                } else {
                    showRetry();
                }
                return false;
            }
            listPanel.handleKey(keys);
            return false;

        case STATE_HELP_REVIEW:
            if ((keys & 0x2000010) != 0) {
                showMainMenu();
            } else {
                host.optionsView.handleKey(x, keys, delta);
            }
            return false;
        case STATE_SELECT_PLAYER:
            if ((keys & 0x108) != 0) {
                showPlayerInfo();
            }
            return false;
        case STATE_RESULT:
            if ((keys & 0x2000010) != 0) {
                showMainMenu();
                return false;
            }
            if ((keys & 0x108) != 0) {
                showLevelSelect();
                return false;
            }
            // Particles exist only when the top score is human.
            if (particles != null) particles.update(delta);
            return false;
        case STATE_WORLD_RESULT:
            if ((keys & 0x108) != 0) {
                showEnding();
            }
            return false;
        default:
            return false;
        }
        // score list shown or fetching aborted
        if ((keys & 0x2000010) != 0) {
            showMainMenu();
        } else {
            infoPanel.handleKey(keys);
        }
        return false;
    }

    /**
     * With pause true, every state except STATE_SIMULATION_DONE returns to the main menu. That
     * state shows retry only when there is no save. With pause false, the welcome flow restarts.
     */
    public final void onVisibilityChange(boolean pause) {
        if (pause) {
            switch (state) {
            case STATE_SIMULATION_DONE:
                if (!game.hasSave(false)) {
                    showRetry();
                    return;
                }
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
        host.loadBackground(game.theme);
        state = STATE_MAIN_MENU;
        host.showMessage(Texts.getText(1), 1001, 1009);
        String[] items = new String[6];
        // The same hasSave(false) check decides what item 0 does.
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

    private void showLevelSelect() {
        state = STATE_SELECT_LEVEL;
        host.showMessage(Texts.getText(1017), -1, 1009);
        infoPanel.setScores(game.roster.buildRankingList());
    }

    private void showNameEntry() {
        state = STATE_INPUT_NAME;
        host.showMessage(Texts.getText(1019) + ":", 1004, 1009);
        inputField.setText(Texts.getText(1044));
        inputField.setInputMode(1);
        inputField.setMaxLength(0, 4);
        inputField.cursorVisible = true;
    }
    private void showWelcome() {
        state = STATE_WELCOME;
        host.showMessage(Texts.getText(1020) + ":", 1001, 1009);
        menu.reset();
        menu.selected = true;
    }

    private void showMessage(String text) {
        state = STATE_INFO_MESSAGE;
        host.showMessage(Texts.getText(1022), -1, 1009);
        scrollList.setText(text);
    }

    private void showPlayerInfo() {
        state = STATE_PLAY_STATISTIC;
        listPanel.setModel(game.tournament);
        host.showMessage(null, 1004, -1);
        host.showText(game.tournament.getStageName());
    }

    private void showRetry() {
        state = STATE_WAIT_RESULT;
        game.tournament.simulateMatches();
        listPanel.setModel(game.tournament);
        host.showMessage(null, 1004, -1);
        host.showText(game.tournament.getStageName());
    }

    private void showResult() {
        state = STATE_RESULT;
        picker.setIndex(game.tournament.round);
        // Stacks picker over summary with an 8 px gap and centers the pair. Heights 60 and 40 give
        // h1 108, picker at y 106 and summary at 174.
        summary.setPlayer(game.tournament.players[0].id, true);
        int h1 = picker.height + 8 + summary.height;
        picker.originX = (240 - picker.width) / 2;
        picker.originY = (320 - h1) / 2;

        summary.originX = (240 - summary.width) / 2;
        summary.originY = picker.originY + picker.height + 8;
        // A human top score also plays sound 5.
        if (game.tournament.players[0].registered) {
            particles = new ParticleSystem();
            game.soundBank.play(5);
        } else {
            particles = null;
        }
        host.showMessage(Texts.getText(1023) + ":", 1017, 1009);
    }

    private void showEnding() {
        // Layout runs before progress.reset. endFrame runs before startOpponentMatch.
        state = STATE_WORLD_SIMULATION;
        host.showMessage(null, -1, -1);
        layoutResults();
        progress.reset();
        game.endFrame();
        game.startOpponentMatch();
        host.clearBackground();
    }

    /**
     * Centers summary on the screen, with the picker 8 px above and the footer 8 px below. Summary
     * height 40 puts summary at y 140.
     */
    private void layoutResults() {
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
