/*
 * Runs a quiz game on a MIDP GameCanvas. The thread started in the constructor loops in run, and
 * on each frame renderState dispatches on state to one draw method, which paints layers and text
 * and then reads input. keyPressed only stores lastKey; the input handlers act on it on the next
 * frame, change state, stage, selected and needsRedraw, and then reset it. Screen text comes from
 * resource files picked by menuType and screenState through loadLines, and many screens reload
 * only when lastState differs from state. Profiles are stored as pairs of a name record and a
 * 22-digit data record, which are loaded into GameResources when a profile is selected.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class QuizCanvas extends GameCanvas implements Runnable {

    /**
     * Off-screen buffer of this GameCanvas, taken once in the constructor. Every draw method
     * paints into it, and renderState shows it with flushGraphics at the end of each frame.
     */
    private Graphics graphics;
    /**
     * Runs run(). The constructor starts it, and run clears it after the loop has ended.
     */
    public Thread gameThread;
    /**
     * Profile storage. renderState replaces it with a new ProfileStore on every frame spent in
     * state 4. The profile screens, the ranking and saveProfile use whichever instance was created
     * last, and read its recordCount after readAll.
     */
    public ProfileStore profiles;
    /**
     * Frame counter that drawQuestion uses to alternate long question and answer texts. Values 1
     * to 6 show the first rows, 7 to 13 show the next row, and 14 resets it to 0.
     */
    public int scrollStep = 0;
    /**
     * Number of the current screen. renderState dispatches on it every frame and the input
     * handlers change it. run overwrites the initial 1 with 24, the splash, before the loop
     * starts.
     */
    public byte state = 1;
    /**
     * Set by the first confirm in the delete list (state 7) and cleared by the second confirm, by
     * back, or by opening a profile screen from the profile menu. While it is true,
     * drawProfileList shows the delete question instead of the list.
     */
    public static boolean deletePending = false;
    /**
     * 1 while drawTopicList shows the category list and 2 while it shows the topics of one
     * category. handleListInput and confirmListItem both branch on it.
     */
    public int subMode = 1;
    /**
     * Which page drawResult shows in state 5. 1 and 2 are text pages reached from the game menu
     * and from a category, 3 is a topic with its image, 4 is the level page and 5 is the level end
     * page. confirmSelection and the back key read it to choose the next state.
     */
    public int stage = 1;
    /**
     * Most draw methods repaint their layout only while this is true, and clear it when they are
     * done. Input handlers set it after any change. renderState also clears the screen to the
     * background colour only while it is set.
     */
    public boolean needsRedraw = false;
    /**
     * Holds the chosen profile name. loadLines overwrites it with the first '@'-ended segment of
     * any file it reads, so on topic screens it holds a page heading, and savedUserName keeps the
     * profile name so it can be put back.
     */
    public String userName = "";
    /**
     * Text of the level page of the active profile, 49 to 54. It also decides which topics
     * openTopic refuses and setOptionColor marks.
     */
    public static int levelTopic = 50;
    /**
     * screenState of the level end page (stage 5). drawProgress sets it to 56 to 59 when level 1
     * to 4 is passed, and confirmSelection sets it to 55 when a level is failed.
     */
    public static int levelEndTopic = 56;
    /**
     * Copy of the profile name, taken when the profile list is drawn. handleListInput puts it back
     * into userName when the category list is left.
     */
    public String savedUserName = "";
    /**
     * Set by drawProgress after the tenth question of a level. confirmSelection in state 13 reads
     * it to show the level end page instead of the next question card, and clears it.
     */
    public boolean levelFinished = false;
    /**
     * True when the finished level had more than eight right answers out of ten.
     */
    public boolean levelPassed = false;
    /**
     * True only when the level just passed had no stored score before. confirmSelection then
     * raises levelTopic by one and clears the flag.
     */
    public boolean forceNextLevel = false;
    /**
     * Level name drawn in the header. drawProfileList sets it from the stored level, and
     * drawResult sets it from levelTopic on the level end page.
     */
    public String levelName = "";
    /**
     * scrollOffset of the topic list, saved by openTopic and restored when the topic page is left
     * with back.
     */
    public int savedScroll = 0;

    /**
     * Five layer managers, each painted by different screens. The same GameResources layers move
     * between them with append and remove, and LayerManager.append first removes a layer that is
     * already present, so the appends made on every frame do not grow the lists. This one is used
     * by drawMenu.
     */
    public LayerManager mainLayers = new LayerManager();
    /**
     * Holds the menu background, which renderState paints whenever a redraw clears the screen.
     */
    public LayerManager headerLayers = new LayerManager();
    /**
     * Used by the list, extras, level score, ranking and chart screens.
     */
    public LayerManager gameLayers = new LayerManager();
    /**
     * Used by the result, question, answer and profile entry screens.
     */
    public LayerManager resultLayers = new LayerManager();
    /**
     * Holds the splash, the cover, the avatar, the level icon, the message panel and the chart
     * grid, each added and removed by the screen that needs it.
     */
    public LayerManager overlayLayers = new LayerManager();

    /**
     * y of the scroll slider of the result text box. computeCursorY derives it from scrollOffset,
     * and it starts at the top of the track.
     */
    public static int startY = KeyTable.sliderTopY;
    /**
     * Cursor index shared by every screen. handleInput, handleListInput and handleProfileInput
     * move it, and confirmSelection resets it to 0 after acting.
     */
    public static int selected = 0;
    /**
     * First visible row of the scrolling lists, of the extras text in state 21 and of the result
     * text box. confirmSelection resets it to 0 on every confirm.
     */
    public static int scrollOffset = 0;
    /**
     * Number of rows produced by the last wrapLines call. Each caller reads it right after
     * wrapping, and renderBox lowers it by one after its own wrap.
     */
    public static int lineCount;
    /**
     * Number of items in the left column of a two-column list: itemCount divided by two and
     * rounded up. handleListInput uses it to jump between the columns.
     */
    public static int columnSplit = 0;
    /**
     * Number of entries read by the last loadLines call, so it describes the file read most
     * recently. Menus use it as their item count, and renderBox uses it as the number of text
     * entries to wrap.
     */
    public static int itemCount = 0;
    /**
     * Number of the text file that loadLines reads (subtema N). In topic lists it also holds the
     * id of the open topic, from which the back key works out the list cursor again.
     */
    public static int screenState = GameResources.introTopic;
    /**
     * Folder number in the resource path that loadLines uses: 0 for general screens, 8 for
     * questions, and the category number in topic lists.
     */
    public static int menuType = 0;
    /**
     * Row of the category chosen in the category list. In subMode 2, drawTopicList uses it as both
     * the folder number and the file number.
     */
    public static int category;
    /**
     * The state whose text was last loaded. Screens reload their file only when this differs from
     * state, so setting it to -1 forces the next load.
     */
    public byte lastState = -1;
    /**
     * 1-based number of the right answer, read from the question line. drawQuestion sets it to -12
     * when the time runs out.
     */
    public int correctOption = 0;
    /**
     * Image number read from the first two characters of the question line.
     */
    public int questionImage = 0;
    /**
     * Number used in the image resource name by loadTopicImage, and the key that layoutTopic uses
     * to position that image.
     */
    public int imageNumber = 0;
    /**
     * 1-based page of a topic that has subtopics. LEFT and RIGHT move it and wrap between 1 and
     * subtopicCount, and drawResult maps pages 1 to 8 onto files 30 to 37.
     */
    public static int subtopicSelection = 0;
    /**
     * True while the open topic pages through subtopics. It makes drawResult show the side arrows
     * and the page counter, and it makes LEFT and RIGHT turn the pages.
     */
    public static boolean hasSubtopics = false;
    /**
     * In the second round, whether the question image is shown in place of the text. RIGHT shows
     * the image and LEFT hides it.
     */
    public static boolean imageShown = false;
    /**
     * Number of subtopic pages of the open topic, set by confirmListItem.
     */
    public static int subtopicCount = 0;
    /**
     * When subtopicCount equals this value and menuType is not 0, LEFT and RIGHT also swap the
     * topic image for each page.
     */
    public static int imageSubtopicCount = 4;
    /**
     * Last key code stored by keyPressed. Handlers reset it to negative values such as -586 after
     * reading it. None of these values is accepted by isSelectKey, by isBackKey or by the keypad
     * cases, so one press acts once.
     */
    public static int lastKey = 540;
    /**
     * Set when the typed name matches a stored profile. drawNewProfile then shows the message
     * panel in place of the form.
     */
    public static boolean profileExists = false;
    /**
     * Result of the last answer, read by drawProgress and drawAnswerResult.
     */
    public static boolean answerCorrect = false;
    /**
     * Ends the loop in run, which then exits the MIDlet.
     */
    public static boolean exitFlag = false;
    /**
     * While true, drawNewProfile takes keypad text. Once false, it shows the two follow-up
     * options.
     */
    public static boolean editingName = true;
    /**
     * Chart animation flags, cleared when a chart is opened. xAxisShown lets the y labels keep
     * drawing after tick 7, dataShown keeps the x labels after tick 10, and chartComplete keeps
     * the points or the second bar on a later repaint after the animation has stopped.
     */
    public static boolean dataShown = false;
    public static boolean xAxisShown = false;
    public static boolean chartComplete = false;
    /**
     * Number of the MIDI file that playMusic loads.
     */
    public int soundIndex = 1;
    /**
     * drawQuestion picks and loads a new question only while this is true. drawLevelStats sets it
     * before each question, and drawQuestion clears it once the question is loaded.
     */
    public boolean needsLoad = true;
    /**
     * Whether the right column of the current two-column list has a real first entry. When it is
     * false, handleListInput keeps the cursor in the left column.
     */
    public static boolean hasRightColumn = true;
    /**
     * The four lines of the current question: the question line with its header digits, then the
     * three answers.
     */
    public String[] questionParts = new String[4];
    /**
     * Row captured on the first confirm in state 7. It is needed because confirmSelection resets
     * selected to 0 before the second confirm.
     */
    public int deleteIndex = -2;
    /**
     * Id read from characters 3 and 4 of each question line while drawQuestion searches for the
     * picked question.
     */
    public int questionId = 0;
    /**
     * y of the chart y labels. It is chosen per label index, 10 pixels apart, from 110 up to 70.
     */
    public int textY = 0;
    /**
     * x of the chart x labels, chosen per label index.
     */
    public int textX = 0;
    /**
     * Sound switch set from the sound menu. While it is false, no music is started or stopped.
     */
    public boolean soundOn = true;
    /**
     * Frame counter. The splash and the cover each stay for 9 frames, and drawQuestion lowers
     * timeCounter every 10 frames.
     */
    public int tickCount = 0;
    /**
     * Seconds left for the current answer, counting down from 10. A right answer adds the value to
     * the score, and reaching 0 ends the question as wrong.
     */
    public int timeCounter = 10;
    /**
     * Player created by the last playMusic call. It is null before the first call, and every stop
     * call on it catches any exception.
     */
    public Player player;
    /**
     * Owner used to open the web page and to exit.
     */
    public Sextrainer midlet;

    public QuizCanvas(Sextrainer midlet) {
        // false keeps key events flowing to keyPressed, which every handler depends on. The
        // held-key state is used only by handleScrollKeys.
        super(false);

        this.midlet = midlet;

        // Full-screen mode is set before the thread starts, so the layouts that place buttons from
        // getWidth and getHeight see the full-screen size.
        setFullScreenMode(true);
        this.graphics = getGraphics();
        // The loop begins as soon as the object exists. The field initialisers have already run by
        // this point, so run sees their values.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Game loop on its own thread. It sets up the splash state and the shared labels, then renders
     * one frame per pass until exitFlag is set.
     */
    public final void run() {
        // inicializamos
        state = 24;
        selected = 0;
        exitFlag = false;
        menuType = 0;
        screenState = GameResources.introTopic;
        // textLabels is read from the intro file of folder 0 and kept for the whole run. Most
        // screens draw entry 0 as the right soft key label and entry 1 as the left one.
        GameResources.textLabels = loadLines();

        // The menu background sits in headerLayers, which renderState paints whenever a redraw
        // clears the screen.
        headerLayers.append(GameResources.menuBackground);

        GameResources.menuBackground.setPosition(0, 0);

        // Each pass draws one frame and then waits KeyTable.frameDelay milliseconds, so frame
        // counts such as the 9-frame splash and the 10-frame answer tick scale with that delay. An
        // interrupt only cuts one wait short.
        while (!exitFlag) {
            renderState();
            try {
                Thread.sleep(KeyTable.frameDelay);
            } catch (InterruptedException e) {
            }
        }

        // Reached once exitFlag is set, either by the exit item of the main menu or after the web
        // page request.
        midlet.exitMIDlet();
        gameThread = null;
    }

// ============ GAME STATES ============
    private void renderState() {

        // add background
        if (needsRedraw && state != 24 && state != 25) {
            // States 24 and 25 paint full-screen images and skip this clear. Other screens are
            // cleared to the background only on a redraw, so a screen that draws only while
            // needsRedraw is set keeps the previous frame on the frames in between.
            graphics.setColor(0x2B3448);
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            headerLayers.paint(graphics, 0, 0);
        }

        // Menu states set screenState before drawing, so that loadLines reads that screen's file
        // when lastState differs from state.
        switch (state) {
            case 1:
                screenState = GameResources.mainMenuTopic;
                drawMenu();
                break;
            case 2:
                screenState = GameResources.gameMenuTopic;
                drawMenu();
                break;
            case 3:
                drawTopicList(subMode);
                break;
            case 4:
                // A fresh store is created on every frame spent in state 4, and the profile
                // screens reached from the profile menu use that instance.
                profiles = new ProfileStore();
                screenState = GameResources.profileMenuTopic;
                drawMenu();
                break;
            case 5:
                drawResult(stage);
                break;
            case 6:
                drawNewProfile();
                break;
            case 7:
                drawProfileList();
                break;
            // drawProfileList serves both the delete list (7) and the choose list (8), and tells
            // them apart by state.
            case 8:
                drawProfileList();
                break;
            case 9:
                screenState = GameResources.trainingMenuTopic;
                drawLevelMenu();
                break;
            case 10:
                drawLevelStats();
                break;
            case 11:
                drawQuestion();
                break;
            case 12:
                drawAnswerResult();
                break;
            case 13:
                drawProgress();
                break;
            case 14:
                screenState = GameResources.statisticsMenuTopic;
                drawMenu();
                break;
            case 15:
                drawScoreChart();
                break;
            case 16:
                drawAnswerChart();
                break;
            case 17:
                drawRanking();
                break;
            case 18:
                screenState = GameResources.soundMenuTopic;
                drawLevelMenu();
                break;
            case 19:
                screenState = GameResources.extrasMenuTopic;
                drawMenu();
                break;
            case 20:
                screenState = GameResources.extrasFirstTopic;
                drawScrollList();
                break;
            case 21:
                screenState = GameResources.extrasSecondTopic;
                drawScrollList();
                break;
            case 22:
                // Requests the web page and ends the game on the same frame.
                openWebsite();
                break;
            case 23:
                screenState = GameResources.profileSummaryTopic;
                drawLevelScores();
                break;
            case 24:
                drawSplash();
                break;
            case 25:
                drawCover();
                break;
            default:
                break;
        }
        // dibuja el buffer
        flushGraphics();
    }

    private void drawSplash() {
        // splash
        overlayLayers.append(GameResources.splashImage);
        GameResources.splashImage.setPosition(0, 0);

        // The splash covers the screen, so it is painted without a clear first.
        overlayLayers.paint(graphics, 0, 0);

        // The splash stays for 9 frames, then state 25 shows the cover.
        tickCount++;
        if (tickCount == 9) {
            tickCount = 0;
            state = 25;
        }

        // Keys are read so that a press made now is consumed. States 24 and 25 have no case in
        // confirmSelection or in the back switch, so a press changes no state.
        handleInput(0);
    }

    private void drawCover() {

        // remove splash
        overlayLayers.remove(GameResources.splashImage);

        // add caratula
        overlayLayers.append(GameResources.caratulaImage);

        GameResources.caratulaImage.setPosition(0, 0);
        overlayLayers.paint(graphics, 0, 0);

        handleInput(0);

        // After 9 frames the main menu takes over, and the menu music starts with the current
        // soundIndex.
        tickCount++;
        if (tickCount == 9) {
            tickCount = 0;
            state = 1;
            playMusic();
        }
        // remove caratula
        overlayLayers.remove(GameResources.caratulaImage);

        // The cover is removed after it has been painted and appended again on the next frame, so
        // overlayLayers does not carry it into the menus. The cover image already painted stays in
        // the buffer for this frame.
        overlayLayers.paint(graphics, 0, 0);
        // The first menu frame needs a redraw, because drawMenu paints only while needsRedraw is
        // set.
        needsRedraw = true;
    }

    private void openWebsite() {
        try {
            // Asks the platform to open the publisher page. A ConnectionNotFoundException is
            // ignored, and the game exits in either case.
            midlet.platformRequest("http://wap.publisher.example/");
        } catch (ConnectionNotFoundException cnfe) {
        }
        exitFlag = true;
    }

    /**
     * State 23 lists the level rows with their scores and lets the cursor reach only the levels up
     * to the next one that has no score. The highlighted row becomes GameResources.userLevel,
     * which confirmSelection in state 23 then starts as a level.
     */
    private void drawLevelScores() {
        int lockedLevels = 0;
        int yPosition = 63;
        String scoreText = "";

        overlayLayers.remove(GameResources.avatarSprite);

        overlayLayers.append(GameResources.userLevelIcon);
        GameResources.userLevelIcon.setPosition(110, 2);

        overlayLayers.paint(graphics, 0, 0);

        gameLayers.append(GameResources.avatarSprite);
        GameResources.avatarSprite.setPosition(4, 6);
        GameResources.avatarSprite.nextFrame();

        gameLayers.append(GameResources.panel03Image);
        GameResources.panel03Image.setPosition(6, 22);

        gameLayers.append(GameResources.rightButtonOff);
        GameResources.rightButtonOff.setPosition((getWidth() -
                50), (getHeight() -
                17));

        gameLayers.append(GameResources.leftButtonOff);
        GameResources.leftButtonOff.setPosition(5, (getHeight() -
                17));

        gameLayers.paint(graphics, 0, 0);

        // menuType 0 keeps loadLines on folder 0; renderState has already set screenState.
        menuType = 0;

        // The file is read once each time this state is entered, and later frames reuse
        // optionLabels.
        if (lastState != state) {
            lastState = state;
            GameResources.optionLabels = loadLines();
        }

        graphics.setColor(0xFFFF00);

        // Entry 0 is the heading, wrapped at 14 characters and centred at x 70 from y 33.
        drawWrappedText(GameResources.optionLabels[0], 33, 70, 14, false);

        // Rows from entry 1 up to itemCount - 3 are drawn 15 pixels apart from y 63. Entries 5 and
        // 6 supply the texts shown in place of a zero score.
        for (byte i = 1; i < (itemCount - 2); ++i) {
            if (selected + 1 == i) {
                graphics.setColor(0xFFFFFF);
                graphics.drawString(GameResources.optionLabels[i], 15, yPosition, Graphics.BASELINE | Graphics.LEFT);

                // The highlighted row decides the level played: drawQuestion picks its question
                // range from userLevel, and drawProgress stores the score of that level.
                GameResources.userLevel = i;
                switch (i) {
                    case 1:
                        scoreText = String.valueOf(GameResources.levelOneScore);
                        // lockedLevels counts the levels after the first one still to be played:
                        // 3 for level one, 2 for two, 1 for three, and 0 for four or when every
                        // level has a score.
                        if (GameResources.levelOneScore == 0 && lockedLevels == 0) {
                            lockedLevels = 3;
                            scoreText = GameResources.optionLabels[5];
                        }
                        break;
                    case 2:
                        scoreText = String.valueOf(GameResources.levelTwoScore);
                        if (GameResources.levelTwoScore == 0 && lockedLevels == 0 && GameResources.levelOneScore > 0) {
                            lockedLevels = 2;
                            scoreText = GameResources.optionLabels[5];
                        }
                        break;
                    case 3:
                        scoreText = String.valueOf(GameResources.levelThreeScore);
                        if (GameResources.levelThreeScore == 0 && lockedLevels == 0 && GameResources.levelTwoScore > 0) {
                            lockedLevels = 1;
                            scoreText = GameResources.optionLabels[5];
                        }
                        break;
                    case 4:
                        scoreText = String.valueOf(GameResources.levelFourScore);
                        if (GameResources.levelFourScore == 0 && lockedLevels == 0 && GameResources.levelThreeScore > 0) {
                            lockedLevels = 0;
                            scoreText = GameResources.optionLabels[5];
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // For other rows, the first level without a score whose previous level has one
                // shows entry 5 in 0xFF00A6, later levels without a score show entry 6, and levels
                // that have a score show the number.
                graphics.setColor(0x10D0D2);
                graphics.drawString(GameResources.optionLabels[i], 15, yPosition, Graphics.BASELINE | Graphics.LEFT);

                switch (i) {
                    case 1:
                        scoreText = String.valueOf(GameResources.levelOneScore);
                        if (GameResources.levelOneScore == 0 && lockedLevels == 0) {
                            lockedLevels = 3;
                            scoreText = GameResources.optionLabels[5];
                            graphics.setColor(0xFF00A6);
                        }
                        break;
                    case 2:
                        scoreText = String.valueOf(GameResources.levelTwoScore);
                        if (GameResources.levelTwoScore == 0) {
                            if (lockedLevels != 0 || GameResources.levelOneScore <= 0) {
                                scoreText = GameResources.optionLabels[6];
                            } else {
                                lockedLevels = 2;
                                scoreText = GameResources.optionLabels[5];
                                graphics.setColor(0xFF00A6);
                            }
                        }
                        break;
                    case 3:
                        scoreText = String.valueOf(GameResources.levelThreeScore);
                        if (GameResources.levelThreeScore == 0) {
                            if (lockedLevels != 0 || GameResources.levelTwoScore <= 0) {
                                scoreText = GameResources.optionLabels[6];
                            } else {
                                lockedLevels = 1;
                                scoreText = GameResources.optionLabels[5];
                                graphics.setColor(0xFF00A6);
                            }
                        }
                        break;
                    case 4:
                        scoreText = String.valueOf(GameResources.levelFourScore);
                        if (GameResources.levelFourScore == 0) {
                            if (lockedLevels != 0 || GameResources.levelThreeScore <= 0) {
                                scoreText = GameResources.optionLabels[6];
                            } else {
                                lockedLevels = 0;
                                scoreText = GameResources.optionLabels[5];
                                graphics.setColor(0xFF00A6);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            graphics.drawString(scoreText, 75, yPosition, Graphics.BASELINE | Graphics.LEFT);
            yPosition += 15;

        }

        // Right and left soft key labels, in the same places as on the other screens.
        graphics.setColor(0xFFFFFF);
        graphics.drawString(GameResources.textLabels[0], (this.getWidth() -
                20),
                (getHeight() - 7),
                Graphics.BASELINE | Graphics.HCENTER);
        graphics.drawString(GameResources.textLabels[1],
                23,
                (getHeight() - 7),
                Graphics.BASELINE | Graphics.HCENTER);

        graphics.setColor(0xFF00A6);
        graphics.drawString(userName, 32, 13, Graphics.BASELINE | Graphics.LEFT);

        // 3 - lockedLevels is the highest selectable row, so only levels up to the next
        // unplayed one can be chosen. With level two unplayed, the cursor covers rows 0 and 1.
        handleInput(3 - lockedLevels);
    }

    /**
     * States 20 and 21 show a heading and one block of text from the extras files. State 20 shows
     * every wrapped line centred, and state 21 shows seven lines from scrollOffset, which UP and
     * DOWN in handleInput move.
     */
    private void drawScrollList() {

        String[] lines = new String[10];
        int yPosition = 58;
        int listY = 59;

        gameLayers.append(GameResources.avatarSprite);
        GameResources.avatarSprite.setPosition(4, 6);
        GameResources.avatarSprite.nextFrame();

        gameLayers.append(GameResources.panel03Image);
        GameResources.panel03Image.setPosition(6, 22);

        // This screen has no confirm action, so the right button is taken out of gameLayers.
        gameLayers.remove(GameResources.rightButtonOff);
        GameResources.rightButtonOff.setPosition((getWidth() -
                50), (getHeight() -
                17));

        gameLayers.append(GameResources.leftButtonOff);
        GameResources.leftButtonOff.setPosition(5, (getHeight() -
                17));

        gameLayers.paint(graphics, 0, 0);

        if (lastState != state) {
            lastState = state;
            GameResources.optionLabels = loadLines();
        }
        graphics.setColor(0xFFFF00);
        graphics.drawString(GameResources.optionLabels[0], 70, 38, Graphics.BASELINE | Graphics.HCENTER);

        lines[0] = GameResources.optionLabels[1];
        // Only lines[0] is wrapped (count 1), at 17 characters, and lineCount receives the number
        // of rows.
        String[] textVector = wrapLines(lines, 17, 1);

        if (state == 20) {
            graphics.setColor(0xFFFF00);
            for (byte j = 0; j < lineCount; ++j) {
                graphics.drawString(textVector[j].trim(), getWidth() / 2, yPosition, Graphics.BASELINE | Graphics.HCENTER);
                yPosition += 12;
            }
            itemCount--;
        } else {
            graphics.setColor(0xFFFF00);
            // handleInput keeps scrollOffset between 0 and lineCount - 7, so these seven rows stay
            // inside the wrapped text.
            for (int i = scrollOffset; i < 7 + scrollOffset; ++i) {
                graphics.drawString(textVector[i].trim(), 15, listY, Graphics.BASELINE | Graphics.LEFT);
                listY += 10;
            }
        }

        graphics.setColor(0xFFFFFF);
        graphics.drawString(GameResources.textLabels[1],
                23,
                (getHeight() - 7),
                Graphics.BASELINE | Graphics.HCENTER);

        // Back returns to the extras menu (state 19) with the cursor on this page's item.
        handleInput(0);
    }

    /**
     * States 1, 2, 4, 14 and 19 show a vertical list of buttons with labels from optionLabels. The
     * list is drawn only on a redraw, while input is read on every frame.
     */
    private void drawMenu() {

        if (needsRedraw) {

            int yPosition = 5;
            int textY = 16;

            menuType = 0;

            if (lastState != state) {
                lastState = state;
                GameResources.optionLabels = loadLines();
            }

            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            // The selected button, the arrow and the back button are single layers that move on
            // every redraw. Removing them first keeps them out of the paints made inside the loop
            // below, which would otherwise show them at their old places.
            mainLayers.remove(GameResources.selectorArrow);
            mainLayers.remove(GameResources.leftButtonOff);
            mainLayers.remove(GameResources.menuButtonOff);
            // background
            for (byte k = 0; k < itemCount; ++k) {
                if (k == selected) {
                    mainLayers.append(GameResources.menuButtonOff);
                    GameResources.menuButtonOff.setPosition(60, yPosition);

                    // arrow cursor
                    mainLayers.append(GameResources.selectorArrow);
                    GameResources.selectorArrow.setPosition(45, (yPosition - 7));

                } else {
                    mainLayers.append(GameResources.menuButtonOn);
                    GameResources.menuButtonOn.setPosition(60, yPosition);
                    mainLayers.paint(graphics, 0, 0);
                }
                yPosition += 20;
            }

            // The main menu has no back action, so it gets no left button and no left label.
            if (state != 1) {
                mainLayers.append(GameResources.leftButtonOff);
                GameResources.leftButtonOff.setPosition(5, (getHeight() -
                        17));
            }

            mainLayers.append(GameResources.menuPortraitImage);
            GameResources.menuPortraitImage.setPosition(0, 0);

            mainLayers.append(GameResources.rightButtonOff);
            GameResources.rightButtonOff.setPosition((getWidth() -
                    50), (getHeight() -
                    17));

            mainLayers.paint(graphics, 0, 0);

            graphics.setFont(f);
            graphics.setColor(0xFFFFFF);

            graphics.drawString(GameResources.textLabels[0],
                    (this.getWidth() -
                    20),
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);
            if (state != 1) {
                graphics.drawString(GameResources.textLabels[1],
                        23,
                        (getHeight() - 7),
                        Graphics.BASELINE | Graphics.HCENTER);
            }

            // Labels are centred at x 95 from y 16, 20 pixels apart, level with the buttons; the
            // selected label is white.
            for (byte i = 0; i < itemCount; ++i) {

                if (i == selected) {
                    graphics.setColor(0xFFFFFF);
                } else {
                    graphics.setColor(0x10D0D2);
                }

                graphics.drawString(GameResources.optionLabels[i], 95, textY, Graphics.BASELINE | Graphics.HCENTER);
                textY += 20;
            }

            needsRedraw = false;
        }

        // Input runs on every frame; UP and DOWN wrap between 0 and the last item.
        handleInput(itemCount - 1);
    }

    /**
     * State 5 shows one text page chosen by stage, with the avatar, a scrolling text box drawn by
     * renderBox and the slider at startY. The layout is drawn only on a redraw, while the avatar
     * animation, the input and the text box run on every frame.
     */
    private void drawResult(int stage) {
        if (needsRedraw) {
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            resultLayers.remove(GameResources.optionsSelectorArrow);
            overlayLayers.remove(GameResources.userLevelIcon);

            // On subtopic pages, page 1 to 8 selects file 30 to 37. A page of 0 or -1 leaves
            // screenState as confirmListItem set it.
            switch (subtopicSelection) {
                case 1:
                    screenState = 30;
                    break;
                case 2:
                    screenState = 31;
                    break;
                case 3:
                    screenState = 32;
                    break;
                case 4:
                    screenState = 33;
                    break;
                case 5:
                    screenState = 34;
                    break;
                case 6:
                    screenState = 35;
                    break;
                case 7:
                    screenState = 36;
                    break;
                case 8:
                    screenState = 37;
                    break;
                default:
                    break;
            }

            // Subtopic pages show the side arrows for LEFT and RIGHT, and other pages drop them.
            if (hasSubtopics) {
                resultLayers.append(GameResources.leftArrowImage);
                resultLayers.append(GameResources.rightArrowImage);
                GameResources.leftArrowImage.setTransform(Sprite.TRANS_NONE);
                GameResources.rightArrowImage.setTransform(Sprite.TRANS_NONE);
                GameResources.rightArrowImage.setPosition(KeyTable.rightArrowX, KeyTable.rightArrowY);
                GameResources.leftArrowImage.setPosition(KeyTable.leftArrowX, KeyTable.leftArrowY);
            } else {
                resultLayers.remove(GameResources.leftArrowImage);
                resultLayers.remove(GameResources.rightArrowImage);
            }

            // Each stage sets the layers it needs and, except stage 3, the file to read. Stage 3
            // keeps the topic id in screenState and shows the topic image in place of the banner.
            switch (stage) {
                case 1:
                    drawHeader();
                    resultLayers.append(GameResources.leftButtonOff);
                    resultLayers.append(GameResources.rightButtonOff);
                    GameResources.topicImage.setVisible(false);
                    resultLayers.remove(GameResources.topicImage);
                    resultLayers.remove(GameResources.backgroundImages);
                    GameResources.panel01Image.setVisible(false);
                    resultLayers.remove(GameResources.panel01Image);
                    resultLayers.append(GameResources.topBannerImage);
                    GameResources.topBannerImage.setPosition(getWidth() / 2 - GameResources.topBannerImage.getWidth() / 2, 0);
                    GameResources.topBannerImage.setVisible(true);
                    menuType = 0;
                    screenState = GameResources.resultFirstTopic;
                    break;
                case 2:
                    drawHeader();
                    resultLayers.append(GameResources.leftButtonOff);
                    resultLayers.append(GameResources.rightButtonOff);
                    GameResources.topicImage.setVisible(false);
                    resultLayers.remove(GameResources.topicImage);
                    resultLayers.remove(GameResources.backgroundImages);
                    GameResources.panel01Image.setVisible(false);
                    resultLayers.remove(GameResources.panel01Image);
                    resultLayers.append(GameResources.topBannerImage);
                    GameResources.topBannerImage.setPosition(getWidth() / 2 - GameResources.topBannerImage.getWidth() / 2, 0);
                    GameResources.topBannerImage.setVisible(true);
                    menuType = 0;
                    screenState = GameResources.resultSecondTopic;
                    break;
                // Stage 3 has no case in confirmSelection, so it gets only the back button.
                case 3:
                    resultLayers.append(GameResources.leftButtonOff);
                    resultLayers.remove(GameResources.rightButtonOff);
                    resultLayers.append(GameResources.topicImage);
                    GameResources.topicImage.setPosition(KeyTable.topicImageX, KeyTable.topicImageY);
                    GameResources.topicImage.setVisible(true);
                    resultLayers.append(GameResources.backgroundImages);
                    GameResources.backgroundImages.setPosition(45, 31);
                    GameResources.topBannerImage.setVisible(false);
                    resultLayers.remove(GameResources.topBannerImage);
                    resultLayers.append(GameResources.panel01Image);
                    GameResources.panel01Image.setPosition(6, 20);
                    GameResources.panel01Image.setVisible(true);
                    break;
                case 4:
                    drawHeader();
                    resultLayers.append(GameResources.leftButtonOff);
                    resultLayers.append(GameResources.rightButtonOff);
                    GameResources.topicImage.setVisible(false);
                    resultLayers.remove(GameResources.topicImage);
                    resultLayers.remove(GameResources.backgroundImages);
                    GameResources.panel01Image.setVisible(false);
                    resultLayers.remove(GameResources.panel01Image);
                    resultLayers.append(GameResources.topBannerImage);
                    GameResources.topBannerImage.setPosition(getWidth() / 2 - GameResources.topBannerImage.getWidth() / 2, 0);
                    GameResources.topBannerImage.setVisible(true);
                    menuType = 0;
                    // The level page text follows levelTopic, so it changes as levels are passed.
                    screenState = levelTopic;
                    break;
                case 5:
                    drawHeader();
                    resultLayers.remove(GameResources.leftButtonOff);
                    resultLayers.append(GameResources.rightButtonOff);
                    GameResources.topicImage.setVisible(false);
                    resultLayers.remove(GameResources.topicImage);
                    resultLayers.remove(GameResources.backgroundImages);
                    GameResources.panel01Image.setVisible(false);
                    resultLayers.remove(GameResources.panel01Image);
                    resultLayers.append(GameResources.topBannerImage);
                    GameResources.topBannerImage.setPosition(getWidth() / 2 - GameResources.topBannerImage.getWidth() / 2, 0);
                    GameResources.topBannerImage.setVisible(true);
                    menuType = 0;
                    screenState = levelEndTopic;
                    // levelTopic 50 has no case here, so levelName keeps the value set in the
                    // profile list.
                    switch (levelTopic) {
                        case 49:
                            levelName = "Guru";
                            break;
                        case 51:
                            levelName = "Beginner";
                            break;
                        case 52:
                            levelName = "Amateur";
                            break;
                        case 53:
                            levelName = "Profesional";
                            break;
                        case 54:
                            levelName = "Guru";
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Subtopic pages reload on every redraw, because LEFT and RIGHT change screenState
            // without leaving state 5.
            if (lastState != state || hasSubtopics) {
                lastState = state;
                GameResources.questionLines = loadLines();
            }

            // The avatar sits in overlayLayers so that it can be repainted on every frame without
            // the rest of the page.
            overlayLayers.append(GameResources.avatarSprite);
            GameResources.avatarSprite.setPosition(4, 66);

            resultLayers.append(GameResources.panel02Image);
            GameResources.panel02Image.setPosition(6, 83);

            // Slider and track of the text box. startY was computed by renderBox on the previous
            // frame.
            resultLayers.append(GameResources.scrollSlider);
            GameResources.scrollSlider.setPosition(118, startY);

            resultLayers.append(GameResources.scrollBarImage);
            GameResources.scrollBarImage.setPosition(115, 96);

            GameResources.rightButtonOff.setPosition((getWidth() -
                    50), (getHeight() -
                    17));
            GameResources.leftButtonOff.setPosition(5, (getHeight() -
                    17));

            resultLayers.paint(graphics, 0, 0);
            graphics.setFont(f);

            // On a topic page userName is the heading that loadLines took from the file. Up to 9
            // characters fit on one line; longer headings are wrapped at 17.
            if (stage == 3) {
                graphics.setColor(0xFFFF00);
                if (userName.length() < 10) {
                    graphics.drawString(userName, 70, 98, Graphics.BASELINE | Graphics.HCENTER);
                } else {
                    drawWrappedText(userName, 93, 70, 17, false);
                }
                graphics.setColor(0xFFFFFF);
                graphics.drawString(GameResources.textLabels[1], 23, (getHeight() - 7), Graphics.BASELINE | Graphics.HCENTER);
                graphics.setColor(0xFF00A6);
                graphics.drawString(levelName, 5, 13, Graphics.BASELINE | Graphics.LEFT);
            } else if (stage == 5) {
                graphics.setColor(0xFFFFFF);
                graphics.drawString(GameResources.textLabels[0], (getWidth() - 20), (getHeight() - 7),
                        Graphics.BASELINE | Graphics.HCENTER);
                graphics.setColor(0xFF00A6);
                graphics.drawString(levelName, 70, 98, Graphics.BASELINE | Graphics.HCENTER);
            } else {
                graphics.setColor(0xFF00A6);
                graphics.drawString(levelName, 70, 98, Graphics.BASELINE | Graphics.HCENTER);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(GameResources.textLabels[0], (getWidth() - 20), (getHeight() - 7),
                        Graphics.BASELINE | Graphics.HCENTER);
                graphics.drawString(GameResources.textLabels[1], 23, (getHeight() - 7), Graphics.BASELINE | Graphics.HCENTER);
            }

            // Page counter such as 2:4, drawn in the corner of the text box.
            if (hasSubtopics) {
                graphics.setColor(0x10D0D2);
                graphics.drawString(subtopicSelection + ":" + subtopicCount, 116, 92, Graphics.BASELINE | Graphics.HCENTER);
            }
            needsRedraw = false;
        }

        // These run on every frame, including frames where the layout is not redrawn.
        GameResources.avatarSprite.nextFrame();
        overlayLayers.paint(graphics, 0, 0);
        handleInput(0);
        // renderBox redraws the text rows on every frame and applies held UP and DOWN keys to
        // scrollOffset.
        renderBox();
    }

    /**
     * State 3 shows the category list (subMode 1) or the topics of one category (subMode 2).
     * Scrolling lists show six rows from scrollOffset, and other topic lists use two columns.
     * Input goes to handleListInput.
     */
    private void drawTopicList(int subMode) {

        if (needsRedraw) {
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            int yOffset = 8;

            // lastState is set on every redraw, so the file is read again each time. loadLines
            // also refreshes itemCount for the list.
            lastState = state;

            // subMode 1 reads the category list from folder 0. subMode 2 reads file N of folder N,
            // where N is the category.
            switch (subMode) {
                case 1: {
                    menuType = 0;
                    screenState = GameResources.categoryTopic;
                    GameResources.menuLabels = loadLines();
                    yOffset = 63;
                    KeyTable.lineSpacing = 11;
                    break;
                }
                case 2: {
                    menuType = category;
                    screenState = category;
                    GameResources.menuLabels = loadLines();
                    yOffset = 63;
                    KeyTable.lineSpacing = 12;
                    break;
                }
                default:
                    break;
            }

            gameLayers.remove(GameResources.rightArrowImage);
            gameLayers.remove(GameResources.leftArrowImage);

            overlayLayers.append(GameResources.avatarSprite);
            GameResources.avatarSprite.setPosition(4, 6);
            GameResources.avatarSprite.nextFrame();

            gameLayers.append(GameResources.panel03Image);
            GameResources.panel03Image.setPosition(6, 22);

            gameLayers.append(GameResources.rightButtonOff);
            GameResources.rightButtonOff.setPosition((getWidth() -
                    50), (getHeight() -
                    17));

            gameLayers.append(GameResources.leftButtonOff);
            GameResources.leftButtonOff.setPosition(5, (getHeight() -
                    17));

            // scrolling list: up/down arrows
            if (menuType == 1 || menuType == 4 || (menuType == 0 && 1 == subMode)) {
                gameLayers.append(GameResources.rightArrowImage);
                gameLayers.append(GameResources.leftArrowImage);
                GameResources.leftArrowImage.setTransform(7);
                GameResources.rightArrowImage.setTransform(7);
                GameResources.leftArrowImage.setPosition(104, 120);
                GameResources.rightArrowImage.setPosition(104, 48);
            }

            gameLayers.paint(graphics, 0, 0);

            graphics.setFont(f);

            // items in the first of the two columns
            columnSplit = ((itemCount % 2 == 0) ? itemCount / 2 : (itemCount / 2) + 1);

            // yOffset - multiplier puts right-column items on the same rows as the left ones. With
            // 6 items, spacing 12 and columnSplit 3, the left items sit at 63, 75 and 87 and
            // yOffset ends at 99; multiplier 36, then 24, then 12 puts items 3 to 5 at 63, 75 and
            // 87. This depends on every left item being drawn before the right ones.
            int multiplier = columnSplit * KeyTable.lineSpacing;

            if (menuType != 1 && menuType != 4 && 1 != subMode) {

                for (int i = 0; i < itemCount; ++i) {

                    if (i == selected) {
                        if (i > (columnSplit - 1)) {
                            graphics.setColor(0xFFFFFF);
                            graphics.drawString(GameResources.menuLabels[i], 75, yOffset - (multiplier), Graphics.BASELINE | Graphics.LEFT);
                            multiplier -= KeyTable.lineSpacing;
                            continue;
                        }
                        graphics.setColor(0xFFFFFF);
                    } else {
                        if (i > (columnSplit - 1)) {
                            graphics.setColor(0x10D0D2);

                            // setOptionColor overrides the colour of the topics that openTopic
                            // keeps closed at the current level.
                            f = setOptionColor(f, i);
                            graphics.setFont(f);

                            graphics.drawString(GameResources.menuLabels[i], 75, yOffset - (multiplier),
                                    Graphics.BASELINE | Graphics.LEFT);
                            multiplier -= KeyTable.lineSpacing;
                            continue;
                        }
                        graphics.setColor(0x10D0D2);

                        f = setOptionColor(f, i);
                        graphics.setFont(f);
                    }

                    graphics.drawString(GameResources.menuLabels[i], 17, yOffset, Graphics.BASELINE | Graphics.LEFT);
                    yOffset += KeyTable.lineSpacing;
                }
            } else {

                // Six rows from scrollOffset. handleListInput moves scrollOffset once the cursor
                // passes row 5.
                for (int i = scrollOffset; i < 6 + scrollOffset; ++i) {
                    if (i == selected) {
                        graphics.setColor(0xFFFFFF);
                    } else {
                        graphics.setColor(0x10D0D2);
                        f = setOptionColor(f, i);
                        graphics.setFont(f);
                    }
                    graphics.drawString(GameResources.menuLabels[i], 17, yOffset, Graphics.BASELINE | Graphics.LEFT);
                    yOffset += KeyTable.lineSpacing;
                }

            }

            // A right column whose first label has two characters or fewer counts as empty, and
            // handleListInput then keeps the cursor in the left column.
            if (itemCount > 1) {
                hasRightColumn = GameResources.menuLabels[columnSplit].length() > 2;
            }
            graphics.setColor(0xFFFF00);
            graphics.drawString(GameResources.textLabels[2], 40, 37, Graphics.BASELINE | Graphics.LEFT);

            graphics.setColor(0xFF00A6);
            // The levelName of the chosen profile is shown in the header.
            graphics.drawString(levelName, 32, 13, Graphics.BASELINE | Graphics.LEFT);

            graphics.setColor(0xFFFFFF);
            graphics.drawString(GameResources.textLabels[0], (this.getWidth() -
                    20),
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);
            graphics.drawString(GameResources.textLabels[1],
                    23,
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);

            needsRedraw = false;
        }

        // Runs on every frame, including frames without a redraw.
        GameResources.avatarSprite.nextFrame();
        overlayLayers.paint(graphics, 0, 0);

        handleListInput(itemCount - 1);
    }

    /**
     * Wraps text at maxLineLength characters with wrapLines and draws the trimmed rows 10 pixels
     * apart from yPosition, either left-aligned on xPosition or centred on it. It overwrites
     * lineCount.
     */
    private void drawWrappedText(String text, int yPosition, int xPosition, int maxLineLength, boolean alignLeft) {
        String[] lines = new String[20];
        lines[0] = text;
        String[] textVector = wrapLines(lines, maxLineLength, 1);

        for (byte j = 0; j < lineCount; ++j) {
            if (alignLeft) {
                graphics.drawString(textVector[j].trim(), xPosition, yPosition, Graphics.BASELINE | Graphics.LEFT);
            } else {
                graphics.drawString(textVector[j].trim(), xPosition, yPosition, Graphics.BASELINE | Graphics.HCENTER);
            }
            yPosition += 10;
        }
    }

    /**
     * Opens the chosen topic as result stage 3 unless levelTopic keeps it closed. A closed topic
     * returns without changing state, so the list stays on screen. Values other than 51, 52 and 53
     * close nothing.
     */
    private void openTopic() {
        // topics listed for the current level stay closed
        switch (levelTopic) {
            case 51:
                switch (screenState) {
                    case 20:
                    case 22:
                    case 23:
                    case 25:
                    case 27:
                    case 30:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                    case 36:
                    case 37:
                    case 42:
                    case 44:
                    case 81:
                    case 82:
                    case 83:
                        return;
                    default:
                        break;
                }
                break;
            case 52:
                switch (screenState) {
                    case 20:
                    case 22:
                    case 25:
                    case 27:
                    case 33:
                    case 34:
                    case 35:
                    case 37:
                    case 42:
                    case 82:
                        return;
                    default:
                        break;
                }
                break;
            case 53:
                switch (screenState) {
                    case 22:
                    case 33:
                    case 35:
                    case 37:
                        return;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        // The list scroll is kept so that back can restore it. The text box starts at its first
        // row with the slider at the top, since computeCursorY returns sliderTopY for offset 0.
        this.savedScroll = scrollOffset;
        scrollOffset = 0;
        startY = computeCursorY(lineCount, scrollOffset);
        selected = 0;
        stage = 3;
        state = 5;
    }

    /**
     * Draws, for the current levelTopic, the list items that openTopic refuses in 0xFF00A6. Item
     * i of menuType m opens screenState i + (m + 1) * 10, so these lists must stay in step with
     * openTopic. At 51, for instance, menuType 1 item 12 is screenState 32 and menuType 7 item 1
     * is 81, and both appear in both places. The font is returned unchanged.
     */
    private Font setOptionColor(Font f, int i) {
        // Only the colour is set. The caller has just set 0x10D0D2, so items outside these lists
        // keep that colour.
        switch (levelTopic) {
            case 51: {
                switch (menuType) {
                    case 1: {
                        switch (i) {
                            case 0:
                            case 2:
                            case 3:
                            case 5:
                            case 7:
                            case 10:
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                            case 16:
                            case 17: {
                                graphics.setColor(0xFF00A6);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 3: {
                        switch (i) {
                            case 2:
                            case 4: {
                                graphics.setColor(0xFF00A6);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 7: {
                        switch (i) {
                            case 1:
                            case 2:
                            case 3: {
                                graphics.setColor(0xFF00A6);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 52: {
                switch (menuType) {
                    case 1: {
                        switch (i) {
                            case 0:
                            case 2:
                            case 5:
                            case 7:
                            case 13:
                            case 14:
                            case 15:
                            case 17: {
                                graphics.setColor(0xFF00A6);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 3: {
                        switch (i) {
                            case 2: {
                                graphics.setColor(0xFF00A6);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    case 7: {
                        switch (i) {
                            case 2: {
                                graphics.setColor(0xFF00A6);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            case 53: {
                switch (menuType) {
                    case 1: {
                        switch (i) {
                            case 2:
                            case 13:
                            case 15:
                            case 17: {
                                graphics.setColor(0xFF00A6);
                                break;
                            }
                            default:
                                break;
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return f;
    }

    /**
     * Input for most screens, called once per frame at the end of the draw method.
     * maxSelectionCount is the highest cursor index for UP and DOWN. Select goes to
     * confirmSelection, back goes to the per-state switch below, and the arrows move the cursor or
     * turn subtopic pages.
     */
    private void handleInput(int maxSelectionCount) {
        // The result is not used; the call clears the key states latched since the last read.
        getKeyStates();

        int action = 0;
        try {
            // getGameAction may throw for codes that belong to no key, such as the negative values
            // lastKey is reset to. action then stays 0.
            action = getGameAction(lastKey);
        } catch (Exception e) {
        }

        // Select and back are matched on the raw key code first, so soft keys that report a FIRE
        // action are handled as select or back before the direction switch.
        if (isSelectKey(lastKey, action)) {
            confirmSelection();
        } else if (isBackKey(lastKey, action)) {

            // Every back press redraws the screen it leads to.
            needsRedraw = true;

            switch (state) {

                // From the game menu, back goes to the profile choice list.
                case 2:
                    selected = 0;
                    state = 8;
                    break;

                case 4:
                    // Leaving the profile menu restarts the menu music when sound is on.
                    if (soundOn) {
                        soundIndex = 1;
                        playMusic();
                    }
                    selected = 0;
                    overlayLayers.remove(GameResources.messagePanelImage);
                    profileExists = false;
                    state = 1;
                    break;

                case 5: {
                    switch (stage) {
                        case 1: {
                            if (category > 5) {
                                scrollOffset = category - 5;
                            }
                            selected = 0;
                            state = 2;
                            break;
                        }

                        // The category list reopens with the cursor on this category.
                        case 2: {
                            selected = category;
                            subMode = 1;
                            state = 3;
                            break;
                        }

                        case 3: {
                            resultLayers.remove(GameResources.topicImage);
                            // The slider is worked out for offset 0, and then the list scroll
                            // saved by openTopic is restored.
                            scrollOffset = 0;
                            startY = computeCursorY(lineCount, scrollOffset);
                            scrollOffset = savedScroll;
                            // Inverts screenState = selected + (menuType + 1) * 10 to put the
                            // cursor back on the topic. For example, menuType 1 and topic 23 give
                            // row 3.
                            selected = screenState - (menuType + 1) * 10;

                            // On subtopic pages screenState no longer holds the topic id, so topic
                            // 10 (menuType 0) returns to row 0 and topic 42 (menuType 3) returns
                            // to row 2.
                            if (hasSubtopics && menuType == 0) {
                                selected = 0;
                            }
                            if (hasSubtopics && menuType == 3) {
                                selected = 2;
                            }

                            // Topics of menuType 2 are opened straight from the category list, so
                            // back returns to subMode 1. Other topics return to the topic list of
                            // their category.
                            if (menuType != 2) {
                                screenState = menuType;
                                subMode = 2;
                            } else {
                                subMode = 1;
                            }

                            hasSubtopics = false;
                            state = 3;
                            break;
                        }

                        // From the level page, back goes to the profile choice list.
                        case 4: {
                            selected = 0;
                            state = 8;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }

                // Leaving the delete list drops any pending delete and hides its message.
                case 7:
                    selected = 2;
                    deletePending = false;
                    overlayLayers.remove(GameResources.messagePanelImage);
                    state = 4;
                    break;

                case 8:
                    selected = 0;
                    overlayLayers.remove(GameResources.messagePanelImage);
                    state = 4;
                    break;

                case 9:
                    selected = 1;
                    state = 2;
                    break;

                // Back from the question card returns to the level scores list.
                case 10:
                    state = 23;
                    break;

                // Back from the statistics menu returns to the training menu.
                case 14:
                    state = 9;
                    break;

                // Back from the sound menu returns to the main menu with the cursor on the sound
                // item, restarting the music when sound is on.
                case 18:
                    selected = 1;
                    if (soundOn) {
                        soundIndex = 1;
                        playMusic();
                    }
                    state = 1;
                    break;

                // Back from the extras menu returns to the main menu with the cursor on the extras
                // item.
                case 19:
                    selected = 2;
                    if (soundOn) {
                        soundIndex = 1;
                        playMusic();
                    }
                    state = 1;
                    break;

                // Back from an extras page selects that page's item in the extras menu.
                case 20:
                    selected = 0;
                    state = 19;
                    break;

                case 21:
                    selected = 1;
                    state = 19;
                    break;

                // Back from the level scores goes to the training menu.
                case 23:
                    selected = 0;
                    state = 9;
                    break;

                default:
                    break;
            }

            lastKey = -586;

        } else {

            switch (action) {

                // In the question screen the cursor stops at the first answer and each move plays
                // sound 2. In state 21, UP scrolls the text. Elsewhere the cursor wraps around to
                // maxSelectionCount.
                case Canvas.UP:
                    if (state == 11) {
                        if (soundOn) {
                            try {
                                player.stop();
                            } catch (Exception pe) {
                            }
                            soundIndex = 2;
                            playMusic();
                        }
                        selected--;
                        if (selected == -1) {
                            selected++;
                        }
                    } else if (state == 21) {
                        if (scrollOffset > 0) {
                            --scrollOffset;
                        }
                    } else {
                        --selected;
                        if (selected == -1) {
                            selected = maxSelectionCount;
                        }
                    }
                    needsRedraw = true;
                    break;
                // On subtopic pages LEFT goes back one page, wrapping from 1 to subtopicCount, and
                // the text box restarts at its first row.
                case Canvas.LEFT:
                    if (hasSubtopics) {
                        needsRedraw = true;
                        scrollOffset = 0;
                        --subtopicSelection;
                        if (subtopicSelection <= 0) {
                            subtopicSelection = subtopicCount;
                        }
                    }
                    // With four subtopics outside menuType 0, each page has its own image: pages 1
                    // to 4 load images 42, 21, 22 and 32 and set screenState to match.
                    if (needsRedraw && subtopicCount == imageSubtopicCount && menuType != 0) {
                        resultLayers.remove(GameResources.topicImage);
                        switch (subtopicSelection) {
                            case 1:
                                screenState = 42;
                                imageNumber = 42;
                                loadTopicImage();
                                break;
                            case 2:
                                screenState = 21;
                                imageNumber = 21;
                                loadTopicImage();
                                break;
                            case 3:
                                screenState = 22;
                                imageNumber = 22;
                                loadTopicImage();
                                break;
                            case 4:
                                screenState = 32;
                                imageNumber = 32;
                                loadTopicImage();
                                break;
                            default:
                                break;
                        }
                    }
                    // In the question screen LEFT hides the question image again.
                    if (state == 11) {
                        imageShown = false;
                        needsRedraw = true;
                    }
                    break;
                case Canvas.RIGHT:
                    if (hasSubtopics) {
                        needsRedraw = true;
                        scrollOffset = 0;
                        ++subtopicSelection;
                        if (subtopicSelection > subtopicCount) {
                            subtopicSelection = 1;
                        }
                    }
                    // Same image table as for LEFT.
                    if (needsRedraw && subtopicCount == imageSubtopicCount && menuType != 0) {
                        resultLayers.remove(GameResources.topicImage);
                        switch (subtopicSelection) {
                            case 1:
                                screenState = 42;
                                imageNumber = 42;
                                loadTopicImage();
                                break;
                            case 2:
                                screenState = 21;
                                imageNumber = 21;
                                loadTopicImage();
                                break;
                            case 3:
                                screenState = 22;
                                imageNumber = 22;
                                loadTopicImage();
                                break;
                            case 4:
                                screenState = 32;
                                imageNumber = 32;
                                loadTopicImage();
                                break;
                            default:
                                break;
                        }
                    }
                    // In the question screen RIGHT shows the question image, which drawQuestion
                    // uses in the second round.
                    if (state == 11) {
                        imageShown = true;
                        needsRedraw = true;
                    }
                    break;
                // Mirror of UP: the answer cursor stops at the last answer, state 21 scrolls while
                // more than seven rows remain from the offset, and other screens wrap around to 0.
                case Canvas.DOWN:
                    if (state == 11) {
                        if (soundOn) {
                            try {
                                player.stop();
                            } catch (Exception pe) {
                            }
                            soundIndex = 2;
                            playMusic();
                        }
                        selected++;
                        if (selected == maxSelectionCount + 1) {
                            selected--;
                        }
                    } else if (state == 21) {
                        if (scrollOffset >= 0 && scrollOffset < lineCount - 7) {
                            ++scrollOffset;
                        }
                    } else {
                        ++selected;
                        if (selected == maxSelectionCount + 1) {
                            selected = 0;
                        }
                    }
                    needsRedraw = true;
                    break;
                case Canvas.FIRE:
                    confirmSelection();
                    break;
                default:
                    break;
            }
        }
        // The key is consumed whichever branch ran, so each keyPressed call acts once.
        lastKey = -587;
    }

    /**
     * Acts on select or FIRE for the current state and may change state, stage and game counters.
     * At the end selected is reset to 0, so any value needed from the cursor must be read before
     * that point.
     */
    private void confirmSelection() {
        needsRedraw = true;
        scrollOffset = 0;
        switch (state) {
            // MENÚ PRINCIPAL
            case 1: {
                // Any music that is playing is stopped before the main menu is left.
                if (soundOn) {
                    try {
                        player.stop();
                    } catch (Exception pe) {
                    }
                }
                // Main menu rows: row 0 opens the profile menu, row 1 the sound menu, row 2 the
                // extras menu, and row 3 exits.
                switch (selected) {
                    case 0:
                        state = 4;
                        break;
                    case 1:
                        state = 18;
                        break;
                    case 2:
                        state = 19;
                        break;
                    case 3:
                        exitFlag = true;
                        break;
                    default:
                        break;
                }
                break;
            }

            // Game menu: row 0 opens the first text page (stage 1), and row 1 opens the training
            // menu.
            case 2: {
                switch (selected) {
                    case 0:
                        stage = 1;
                        state = 5;
                        break;
                    case 1:
                        state = 9;
                        break;
                    default:
                        break;
                }
                break;
            }

            // Profile menu: row 0 opens the choose list (state 8), row 1 starts a new profile with
            // an empty name buffer, and row 2 opens the delete list (state 7).
            case 4: {
                overlayLayers.remove(GameResources.messagePanelImage);
                switch (selected) {
                    case 0:
                        deletePending = false;
                        state = 8;
                        break;
                    case 1:
                        profileExists = false;
                        editingName = true;
                        // nameCursor -1 means no character has been typed yet; handleNameInput
                        // moves it to 0 on the first letter.
                        GameResources.nameInput = "";
                        GameResources.nameCursor = -1;
                        GameResources.nameBuffer.setLength(0);
                        state = 6;
                        break;
                    case 2:
                        deletePending = false;
                        state = 7;
                        break;
                    default:
                        break;
                }
                break;
            }

            // Stage 1 leads to the category list, and stage 2 leads to the topic list of the
            // category. Stage 3 has no action.
            case 5: {
                switch (stage) {
                    case 1:
                        subMode = 1;
                        state = 3;
                        break;
                    case 2:
                        subMode = 2;
                        state = 3;
                        break;
                    case 4:
                        // With levelTopic 50, the first confirm shows stage 4 again with
                        // levelTopic 51. lastState -1 forces loadLines to read the file for the
                        // new value.
                        if (levelTopic == 50) {
                            lastState = -1;
                            levelTopic = 51;
                            state = 5;
                        } else {
                            state = 2;
                        }
                        break;
                    case 5:
                        state = 2;
                        break;
                    default:
                        break;
                }
                break;
            }

            // first press marks the profile, second press deletes it
            case 7: {
                overlayLayers.remove(GameResources.messagePanelImage);
                if (GameResources.actionEnabled) {
                    if (deletePending) {
                        // The record pair of the marked row is deleted, and then saveProfile
                        // rewrites the store. profileRecordIndex -5521 matches no record index, so
                        // nothing is replaced in that rewrite.
                        profiles.delete(deleteIndex * 2);
                        profiles.delete((deleteIndex * 2) + 1);
                        GameResources.profileRecordIndex = -5521;
                        saveProfile();
                        deletePending = false;
                    } else {
                        deleteIndex = selected;
                        deletePending = true;
                    }
                }
                break;
            }

            case 8: {
                overlayLayers.remove(GameResources.messagePanelImage);
                // actionEnabled is false when the list is empty, so confirm then does nothing.
                if (GameResources.actionEnabled) {
                    stage = 4;
                    state = 5;
                }
                break;
            }

            case 9: {
                switch (selected) {
                    case 0:
                        state = 23;
                        break;
                    case 1:
                        state = 14;
                        break;
                    default:
                        break;
                }
                break;
            }

            case 10:
                state = 11;
                break;

            case 11: {
                // selected is 0-based and correctOption is 1-based. A right answer adds the
                // seconds left plus 5, so with 7 seconds left the score gains 12. A wrong answer
                // loses 5.
                if (selected + 1 == correctOption) {
                    GameResources.correctAnswers++;
                    GameResources.score += timeCounter;
                    GameResources.score += 5;
                    answerCorrect = true;
                    if (soundOn) {
                        try {
                            player.stop();
                        } catch (Exception pe) {
                        }
                        soundIndex = 3;
                        playMusic();
                    }
                    // drawAnswerChart turns these per-round counters into bars.
                    switch (GameResources.currentRound) {
                        case 1:
                            ++GameResources.roundOneCorrect;
                            break;
                        case 2:
                            ++GameResources.roundTwoCorrect;
                            break;
                        case 3:
                            ++GameResources.roundThreeCorrect;
                            break;
                        default:
                            break;
                    }
                } else {
                    GameResources.score -= 5;
                    answerCorrect = false;
                    if (soundOn) {
                        try {
                            player.stop();
                        } catch (Exception pe) {
                        }
                        soundIndex = 4;
                        playMusic();
                    }
                }
                state = 12;
                break;
            }

            case 12: {
                overlayLayers.remove(GameResources.optionsSelectorArrow);
                // The round cycles through 1, 2 and 3; drawLevelStats turns 4 back into 1.
                GameResources.currentRound++;
                GameResources.questionNumber++;
                state = 13;
                break;
            }

            case 13:
                if (levelFinished) {
                    levelFinished = false;

                    switch (levelTopic) {
                        case 51:
                            // levelTopic moves up only on a first pass of the level, which is what
                            // forceNextLevel marks. 54 is never raised.
                            if (levelPassed && forceNextLevel) {
                                levelTopic++;
                            }
                            break;
                        case 52:
                            if (levelPassed && forceNextLevel) {
                                levelTopic++;
                            }
                            break;
                        case 53:
                            if (levelPassed && forceNextLevel) {
                                levelTopic++;
                            }
                            break;
                        default: {
                            break;
                        }
                    }

                    forceNextLevel = false;
                    // A failed level shows page 55, and a passed level keeps the page drawProgress
                    // chose.
                    if (!levelPassed) {
                        levelEndTopic = 55;
                    }

                    stage = 5;
                    state = 5;
                } else {
                    // Otherwise the next question card is shown.
                    state = 10;
                }
                break;

            case 14: {
                switch (selected) {
                    case 0:
                        state = 17;
                        break;
                    case 1:
                        // Score chart: restarts the animation with no y labels, the x label
                        // counter at 6 and the point counter at 10, which are the first indexes
                        // each part draws.
                        GameResources.yLabelCount = 0;
                        GameResources.xLabelCount = 6;
                        GameResources.chartPointCount = 10;
                        dataShown = false;
                        xAxisShown = false;
                        chartComplete = false;
                        GameResources.chartTick = 0;
                        state = 15;
                        break;
                    case 2:
                        // Bar chart: the same restart, with all three bars at height 0.
                        GameResources.yLabelCount = 0;
                        GameResources.xLabelCount = 6;
                        dataShown = false;
                        xAxisShown = false;
                        chartComplete = false;
                        GameResources.chartTick = 0;
                        GameResources.barOneHeight = 0;
                        GameResources.barTwoHeight = 0;
                        GameResources.barThreeHeight = 0;
                        state = 16;
                        break;
                    default:
                        break;
                }
                break;
            }

            case 15:
                // Leaving a chart removes its grid and its marker or bars, so the statistics menu
                // does not paint them.
                overlayLayers.remove(GameResources.gridImage);
                gameLayers.remove(GameResources.markerPointImage);
                state = 14;
                break;

            case 16:
                overlayLayers.remove(GameResources.gridImage);
                gameLayers.remove(GameResources.bar01Image);
                gameLayers.remove(GameResources.bar02Image);
                gameLayers.remove(GameResources.bar03Image);
                state = 14;
                break;

            case 17:
                state = 14;
                break;

            case 18: {
                switch (selected) {
                    case 0:
                        // Row 0 turns sound on and row 1 turns it off. The menu music restarts
                        // here only when sound is on.
                        soundOn = true;
                        break;
                    case 1:
                        soundOn = false;
                        break;
                    default:
                        break;
                }
                if (soundOn) {
                    soundIndex = 1;
                    playMusic();
                }
                state = 1;
                break;
            }

            case 19:
                switch (selected) {
                    case 0:
                        state = 20;
                        break;
                    case 1:
                        state = 21;
                        break;
                    case 2:
                        state = 22;
                        break;
                    default:
                        break;
                }
                break;

            case 23: {
                // Starts a level of ten questions from question 1, with the per-round counters of
                // used question ids back at 0.
                GameResources.questionNumber = 1;
                GameResources.roundOneUsed = 0;
                GameResources.roundTwoUsed = 0;
                GameResources.roundThreeUsed = 0;
                state = 10;
                break;
            }

            default:
                break;
        }
        lastKey = -586;
        selected = 0;
    }

    /**
     * Input for the lists of state 3. UP and DOWN move within a column or scroll the list, LEFT
     * and RIGHT jump between the columns of a two-column list, and select or FIRE opens the item.
     */
    private void handleListInput(int maxSelectionCount) {
        getKeyStates();

        int action = 0;
        try {
            action = getGameAction(lastKey);
        } catch (Exception e) {
        }

        if (isSelectKey(lastKey, action)) {
            confirmListItem();
        } else if (isBackKey(lastKey, action)) {
            needsRedraw = true;
            // The category list reopens on the category just left, because menuType holds its
            // number in subMode 2.
            selected = menuType;
            scrollOffset = 0;
            switch (subMode) {
                case 1:
                    // loadLines replaced userName with file text, so the profile name is restored
                    // before the game menu is shown.
                    userName = savedUserName;
                    gameLayers.remove(GameResources.rightArrowImage);
                    gameLayers.remove(GameResources.leftArrowImage);
                    stage = 1;
                    state = 2;
                    break;
                case 2:
                    // Scrolls so that the category is the last of the six visible rows: category 7
                    // gives offset 2, showing rows 2 to 7.
                    if (menuType > 5) {
                        scrollOffset = menuType - 5;
                    }
                    subMode = 1;
                    state = 3;
                    break;
                default:
                    break;
            }
            lastKey = -586;
        } else {

            switch (action) {

                case Canvas.UP:
                    needsRedraw = true;
                    --selected;
                    // Two-column lists wrap at the ends. With an empty right column, the cursor
                    // wraps within the left column.
                    if (menuType != 1 && menuType != 4 && (menuType != 0 || subMode != 1)) {
                        if (!hasRightColumn) {
                            if (selected == -1) {
                                selected = columnSplit - 1;
                            }
                        } else if (selected == -1) {
                            selected = maxSelectionCount;
                        }
                    } else if (selected < 0) {
                        // Scrolling lists stop at 0. The view stays at the top while the cursor is
                        // above row 6, and otherwise scrolls up one row: cursor 7 at offset 2
                        // moves to 6 at offset 1.
                        selected = selected + 1;
                    } else if (selected < 6) {
                        scrollOffset = 0;
                    } else {
                        --scrollOffset;
                    }
                    break;
                case Canvas.LEFT:
                    needsRedraw = true;
                    // LEFT moves from a right-column item to the item on the same row of the left
                    // column.
                    if (selected > columnSplit - 1) {
                        selected = selected - columnSplit;
                    }
                    break;
                case Canvas.RIGHT:
                    needsRedraw = true;
                    // RIGHT moves to the same row on the right only if that item exists and the
                    // right column is not empty. With 7 items and columnSplit 4, item 3 has no
                    // partner and stays where it is.
                    if (selected >= 0 && selected < columnSplit && selected + columnSplit <= maxSelectionCount && hasRightColumn) {
                        selected = selected + columnSplit;
                    }
                    break;
                case Canvas.DOWN:
                    needsRedraw = true;
                    ++selected;
                    // Two-column lists wrap back to 0 past the last item, or past the end of the
                    // left column when the right one is empty.
                    if (menuType != 1 && menuType != 4 && (menuType != 0 || subMode != 1)) {
                        if (!hasRightColumn) {
                            if (selected == columnSplit) {
                                selected = 0;
                            }
                        } else if (selected == maxSelectionCount + 1) {
                            selected = 0;
                        }
                    } else if (selected > columnSplit - 1) {
                        // In scrolling lists the cursor stops at columnSplit - 1, and once it
                        // passes row 5 each step scrolls down one row.
                        selected = selected - 1;
                    } else if (selected >= 6) {
                        ++scrollOffset;
                    }
                    break;
                case Canvas.FIRE:
                    confirmListItem();
                    break;
                default:
                    break;
            }
        }

        lastKey = -522;
    }

    /**
     * Opens the item under the cursor: a category from the category list, or a topic page from a
     * topic list.
     */
    private void confirmListItem() {
        needsRedraw = true;
        switch (subMode) {
            case 1:
                scrollOffset = 0;
                // category is the row index; drawTopicList later reads the file of that number
                // from the folder of that number.
                category = selected;

                // Category 2 opens a single page instead of a topic list. menuType 2 makes
                // screenState 30, its image is number 39, and stage 3 shows it.
                if (selected != 2) {
                    stage = 2;
                } else {
                    resultLayers.remove(GameResources.topicImage);
                    GameResources.topicImage.setVisible(false);

                    hasSubtopics = false;
                    subtopicSelection = -1;
                    menuType = 2;
                    screenState = (menuType + 1) * 10;
                    scrollOffset = 0;

                    imageNumber = 39;
                    loadTopicImage();
                    layoutTopic();

                    stage = 3;
                }
                state = 5;
                selected = 0;
                break;
            case 2:
                // Topic id: item 4 of menuType 1 is 24, which serves as both the file number and
                // the image number.
                screenState = selected + (menuType + 1) * 10;
                imageNumber = screenState;
                loadTopicImage();
                layoutTopic();
                switch (imageNumber) {
                    case 10: {
                        subtopicSelection = 1;
                        hasSubtopics = true;
                        // Topic 10 pages through 4, 6 or 8 subtopics depending on levelTopic.
                        // Topic 42 always has 4.
                        switch (levelTopic) {
                            case 51:
                                subtopicCount = 4;
                                break;
                            case 52:
                                subtopicCount = 6;
                                break;
                            default:
                                subtopicCount = 8;
                                break;
                        }
                        break;
                    }
                    case 42: {
                        subtopicSelection = 0;
                        hasSubtopics = true;
                        subtopicCount = 4;
                        break;
                    }
                    default: {
                        subtopicSelection = 0;
                        hasSubtopics = false;
                        break;
                    }
                }
                // openTopic may refuse a closed topic, and the values set above then stay in
                // place.
                openTopic();
                break;
            default:
                break;
        }
        lastKey = -586;
    }

    // ============ PROFILES ============
    private void drawNewProfile() {

        // State 6 is drawn on every frame. While editingName is set, it shows the typed name and
        // feeds keys to handleNameInput. After select it shows two options, and handleProfileInput
        // appends the chosen option's label to the name before storing the profile.
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        int yOffset = 118;
        int yPosition = 110;
        // lineSpacing is shared static layout state; this screen sets 12 for its two option rows.
        KeyTable.lineSpacing = 12;

        menuType = 0;
        screenState = GameResources.profileTopic;

        if (lastState != state) {
            lastState = state;
            GameResources.profileLabels = loadLines();
        }

        drawHeader();

        // Layers left over from the result and question screens are removed from resultLayers
        // before the banner layout is built.
        resultLayers.remove(GameResources.rightArrowImage);
        resultLayers.remove(GameResources.leftArrowImage);
        resultLayers.remove(GameResources.scrollSlider);
        resultLayers.remove(GameResources.scrollBarImage);
        resultLayers.remove(GameResources.panel01Image);
        resultLayers.remove(GameResources.backgroundImages);
        resultLayers.remove(GameResources.topicImage);

        resultLayers.append(GameResources.topBannerImage);

        GameResources.topBannerImage.setPosition(getWidth() /
                2 - GameResources.topBannerImage.getWidth() /
                2, 0);

        GameResources.topBannerImage.setVisible(true);

        resultLayers.append(GameResources.avatarSprite);
        GameResources.avatarSprite.setPosition(4, 66);

        // arrow cursor
        resultLayers.append(GameResources.optionsSelectorArrow);
        GameResources.optionsSelectorArrow.setPosition(40, 247);

        resultLayers.append(GameResources.panel02Image);
        GameResources.panel02Image.setPosition(6, 83);

        resultLayers.append(GameResources.rightButtonOff);
        GameResources.rightButtonOff.setPosition((getWidth() -
                50), (getHeight() -
                17));

        resultLayers.append(GameResources.leftButtonOff);
        GameResources.leftButtonOff.setPosition(5, (getHeight() -
                17));

        // The arrow is taken out of both managers again before painting, and is painted by hand
        // next to the selected option below.
        resultLayers.remove(GameResources.optionsSelectorArrow);
        overlayLayers.remove(GameResources.optionsSelectorArrow);

        resultLayers.paint(graphics, 0, 0);
        graphics.setFont(f);

        // check for profiles
        profiles.readAll();

        // Entry is allowed while the store holds at most maxProfileRecords records and the typed
        // name is not taken. actionEnabled tells handleNameInput that select may accept the name.
        if (profiles.recordCount <= GameResources.maxProfileRecords && !profileExists) {

            GameResources.actionEnabled = true;

            if (!editingName) {

                // The arrow is drawn at the selected option's row, 12 pixels per row from y 110.
                for (byte i = 0; i < 2; ++i) {
                    if (i == selected) {
                        GameResources.optionsSelectorArrow.setPosition(40, yPosition);
                        GameResources.optionsSelectorArrow.paint(graphics);
                    }
                    yPosition += KeyTable.lineSpacing;
                }

                for (byte i = 0; i < 2; ++i) {
                    if (i == selected) {
                        graphics.setColor(0xFFFFFF);
                    } else {
                        graphics.setColor(0x10D0D2);
                    }
                    graphics.drawString(GameResources.profileLabels[i], 50, yOffset, Graphics.BASELINE | Graphics.LEFT);
                    yOffset += KeyTable.lineSpacing;
                }
                graphics.setColor(0x10D0D2);
                graphics.drawString(GameResources.textLabels[5], 40, 108, Graphics.BASELINE | Graphics.LEFT);

                // Two options, rows 0 and 1.
                handleProfileInput(1);

            } else {
                // name entry
                handleNameInput(lastKey, false);

                graphics.setColor(0x10D0D2);
                graphics.drawString(GameResources.textLabels[4], 40, 110, Graphics.BASELINE | Graphics.LEFT);

                graphics.setColor(0xFFFFFF);
                graphics.drawString(GameResources.nameInput, 40, 123, Graphics.BASELINE | Graphics.LEFT);

                graphics.setColor(0x000000);
                graphics.drawRoundRect(38, 114, 70, 12, 2, 2);
            }
            graphics.setColor(0xFFFF00);
            graphics.drawString(GameResources.textLabels[3], 40, 97, Graphics.BASELINE | Graphics.LEFT);

        } else {

            // Store full or name taken: a message replaces the form. Because actionEnabled is
            // false, select in handleNameInput returns to the profile menu.
            GameResources.actionEnabled = false;

            overlayLayers.append(GameResources.messagePanelImage);
            GameResources.messagePanelImage.setPosition(3, 50);

            overlayLayers.paint(graphics, 0, 0);

            graphics.setColor(0xFFFF00);
            if (profileExists) {
                drawWrappedText("PROFILE ALREADY EXISTS", 86, 20, 8, true);
            } else {
                drawWrappedText(GameResources.textLabels[6], 86, 20, 8, true);
            }

            // Keys are still read so that select and back can leave this message.
            handleNameInput(lastKey, false);
        }

        graphics.setColor(0xFFFFFF);
        graphics.drawString(GameResources.textLabels[0],
                (this.getWidth() -
                20),
                (getHeight() - 7),
                Graphics.BASELINE | Graphics.HCENTER);
        graphics.drawString(GameResources.textLabels[1],
                23,
                (getHeight() - 7),
                Graphics.BASELINE | Graphics.HCENTER);
    }

    private void drawProfileList() {

        // States 7 and 8 show one row per profile, read from the store on each redraw, starting
        // from the last record pair. Drawing the selected row also loads that profile into
        // GameResources and sets its level name, icon and levelTopic.
        if (needsRedraw) {
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            int yPosition = 60;
            int row = 0;
            menuType = 0;
            String text[] = profiles.readAll();
            screenState = GameResources.profileTopic;

            if (lastState != state) {
                lastState = state;
                GameResources.profileLabels = loadLines();
            }

            overlayLayers.remove(GameResources.userLevelIcon);
            overlayLayers.remove(GameResources.messagePanelImage);

            gameLayers.append(GameResources.avatarSprite);
            GameResources.avatarSprite.setPosition(4, 6);
            GameResources.avatarSprite.nextFrame();

            gameLayers.append(GameResources.panel03Image);
            GameResources.panel03Image.setPosition(6, 22);

            gameLayers.append(GameResources.rightButtonOff);
            // With no profiles there is nothing to confirm, so the right button and its label are
            // hidden.
            if (profiles.recordCount <= GameResources.emptyRecordCount) {
                gameLayers.remove(GameResources.rightButtonOff);
            }
            GameResources.rightButtonOff.setPosition((getWidth() -
                    50), (getHeight() -
                    17));

            gameLayers.append(GameResources.leftButtonOff);
            GameResources.leftButtonOff.setPosition(5, (getHeight() -
                    17));

            gameLayers.paint(graphics, 0, 0);

            graphics.setFont(f);
            graphics.setColor(0xFFFFFF);
            if (profiles.recordCount > GameResources.emptyRecordCount) {
                graphics.drawString(GameResources.textLabels[0],
                        (this.getWidth() -
                        20),
                        (getHeight() - 7),
                        Graphics.BASELINE | Graphics.HCENTER);
            }
            graphics.drawString(GameResources.textLabels[1],
                    23,
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);

            // While a delete is pending, the list is skipped and the question below is drawn.
            if (profiles.recordCount > GameResources.emptyRecordCount && !deletePending) {

                // each profile is a data record followed by a name record
                for (int i = profiles.recordCount - 1; i >= 0; i -= 2) {

                    // The name record ends with profileLabels[0] or [1]. The text before that
                    // suffix is the name, drawn at x 15, and the suffix is drawn at x 70. The name
                    // may be in record i or in i - 1, and the data record is the other one.
                    if (row == selected) {
                        graphics.setColor(0xFFFFFF);
                        if (text[i].endsWith(GameResources.profileLabels[1])) {
                            graphics.drawString(text[i].substring(0, text[i].length() - GameResources.profileLabels[1].length()), 15, yPosition, Graphics.BASELINE | Graphics.LEFT);
                            userName = text[i].substring(0, text[i].length() - GameResources.profileLabels[1].length());

                            // The data record has fixed widths: digit 0 is the level; 1-2, 3-4 and
                            // 5-6 are the right answers of rounds one to three; 7-9 is the score;
                            // and four 3-digit level scores follow from 10. The new-profile string
                            // 1000000000000000000000 therefore means level 1 with every counter
                            // and score at zero.
                            GameResources.profileRecordIndex = i - 1;
                            GameResources.profileData = text[GameResources.profileRecordIndex];
                            GameResources.userLevel = Integer.parseInt(GameResources.profileData.substring(0, 1));
                            GameResources.roundOneCorrect = Integer.parseInt(GameResources.profileData.substring(1, 3));
                            GameResources.roundTwoCorrect = Integer.parseInt(GameResources.profileData.substring(3, 5));
                            GameResources.roundThreeCorrect = Integer.parseInt(GameResources.profileData.substring(5, 7));
                            GameResources.score = Integer.parseInt(GameResources.profileData.substring(7, 10));
                            GameResources.levelOneScore = Integer.parseInt(GameResources.profileData.substring(10, 13));
                            GameResources.levelTwoScore = Integer.parseInt(GameResources.profileData.substring(13, 16));
                            GameResources.levelThreeScore = Integer.parseInt(GameResources.profileData.substring(16, 19));
                            GameResources.levelFourScore = Integer.parseInt(GameResources.profileData.substring(19, 22));

                            graphics.drawString(text[i].substring(text[i].length() - GameResources.profileLabels[1].length(), text[i].length()), 70, yPosition, Graphics.BASELINE | Graphics.LEFT);

                        } else if (text[i].endsWith(GameResources.profileLabels[0])) {
                            graphics.drawString(text[i].substring(0, text[i].length() - GameResources.profileLabels[0].length()), 15, yPosition, Graphics.BASELINE | Graphics.LEFT);
                            userName = text[i].substring(0, text[i].length() - GameResources.profileLabels[0].length());

                            GameResources.profileRecordIndex = i - 1;
                            GameResources.profileData = text[GameResources.profileRecordIndex];
                            GameResources.userLevel = Integer.parseInt(GameResources.profileData.substring(0, 1));
                            GameResources.roundOneCorrect = Integer.parseInt(GameResources.profileData.substring(1, 3));
                            GameResources.roundTwoCorrect = Integer.parseInt(GameResources.profileData.substring(3, 5));
                            GameResources.roundThreeCorrect = Integer.parseInt(GameResources.profileData.substring(5, 7));
                            GameResources.score = Integer.parseInt(GameResources.profileData.substring(7, 10));
                            GameResources.levelOneScore = Integer.parseInt(GameResources.profileData.substring(10, 13));
                            GameResources.levelTwoScore = Integer.parseInt(GameResources.profileData.substring(13, 16));
                            GameResources.levelThreeScore = Integer.parseInt(GameResources.profileData.substring(16, 19));
                            GameResources.levelFourScore = Integer.parseInt(GameResources.profileData.substring(19, 22));

                            graphics.drawString(text[i].substring(text[i].length() - GameResources.profileLabels[0].length(), text[i].length()), 70, yPosition, Graphics.BASELINE | Graphics.LEFT);

                        } else if (text[i - 1].endsWith(GameResources.profileLabels[1])) {
                            // Here the name is in record i - 1, so the data record is i.
                            graphics.drawString(text[i - 1].substring(0, text[i - 1].length() - GameResources.profileLabels[1].length()), 15, yPosition, Graphics.BASELINE | Graphics.LEFT);
                            userName = text[i - 1].substring(0, text[i - 1].length() - GameResources.profileLabels[1].length());

                            GameResources.profileRecordIndex = i;
                            GameResources.profileData = text[GameResources.profileRecordIndex];
                            GameResources.userLevel = Integer.parseInt(GameResources.profileData.substring(0, 1));
                            GameResources.roundOneCorrect = Integer.parseInt(GameResources.profileData.substring(1, 3));
                            GameResources.roundTwoCorrect = Integer.parseInt(GameResources.profileData.substring(3, 5));
                            GameResources.roundThreeCorrect = Integer.parseInt(GameResources.profileData.substring(5, 7));
                            GameResources.score = Integer.parseInt(GameResources.profileData.substring(7, 10));
                            GameResources.levelOneScore = Integer.parseInt(GameResources.profileData.substring(10, 13));
                            GameResources.levelTwoScore = Integer.parseInt(GameResources.profileData.substring(13, 16));
                            GameResources.levelThreeScore = Integer.parseInt(GameResources.profileData.substring(16, 19));
                            GameResources.levelFourScore = Integer.parseInt(GameResources.profileData.substring(19, 22));

                            graphics.drawString(text[i - 1].substring(text[i - 1].length() - GameResources.profileLabels[1].length(), text[i - 1].length()), 70, yPosition, Graphics.BASELINE | Graphics.LEFT);

                        } else if (text[i - 1].endsWith(GameResources.profileLabels[0])) {
                            graphics.drawString(text[i - 1].substring(0, text[i - 1].length() - GameResources.profileLabels[0].length()), 15, yPosition, Graphics.BASELINE | Graphics.LEFT);
                            userName = text[i - 1].substring(0, text[i - 1].length() - GameResources.profileLabels[0].length());

                            GameResources.profileRecordIndex = i;
                            GameResources.profileData = text[GameResources.profileRecordIndex];
                            GameResources.userLevel = Integer.parseInt(GameResources.profileData.substring(0, 1));
                            GameResources.roundOneCorrect = Integer.parseInt(GameResources.profileData.substring(1, 3));
                            GameResources.roundTwoCorrect = Integer.parseInt(GameResources.profileData.substring(3, 5));
                            GameResources.roundThreeCorrect = Integer.parseInt(GameResources.profileData.substring(5, 7));
                            GameResources.score = Integer.parseInt(GameResources.profileData.substring(7, 10));
                            GameResources.levelOneScore = Integer.parseInt(GameResources.profileData.substring(10, 13));
                            GameResources.levelTwoScore = Integer.parseInt(GameResources.profileData.substring(13, 16));
                            GameResources.levelThreeScore = Integer.parseInt(GameResources.profileData.substring(16, 19));
                            GameResources.levelFourScore = Integer.parseInt(GameResources.profileData.substring(19, 22));

                            graphics.drawString(text[i - 1].substring(text[i - 1].length() - GameResources.profileLabels[0].length(), text[i - 1].length()), 70, yPosition, Graphics.BASELINE | Graphics.LEFT);
                        }

                    } else {
                        graphics.setColor(0x10D0D2);
                        if (text[i].endsWith(GameResources.profileLabels[1])) {
                            graphics.drawString(text[i].substring(0, text[i].length() - GameResources.profileLabels[1].length()), 15, yPosition, Graphics.BASELINE | Graphics.LEFT);

                            graphics.drawString(text[i].substring(text[i].length() - GameResources.profileLabels[1].length(), text[i].length()), 70, yPosition, Graphics.BASELINE | Graphics.LEFT);

                        } else if (text[i].endsWith(GameResources.profileLabels[0])) {
                            graphics.drawString(text[i].substring(0, text[i].length() - GameResources.profileLabels[0].length()), 15, yPosition, Graphics.BASELINE | Graphics.LEFT);

                            graphics.drawString(text[i].substring(text[i].length() - GameResources.profileLabels[0].length(), text[i].length()), 70, yPosition, Graphics.BASELINE | Graphics.LEFT);

                        } else if (text[i - 1].endsWith(GameResources.profileLabels[1])) {
                            graphics.drawString(text[i - 1].substring(0, text[i - 1].length() - GameResources.profileLabels[1].length()), 15, yPosition, Graphics.BASELINE | Graphics.LEFT);

                            graphics.drawString(text[i - 1].substring(text[i - 1].length() - GameResources.profileLabels[1].length(), text[i - 1].length()), 70, yPosition, Graphics.BASELINE | Graphics.LEFT);

                        } else if (text[i - 1].endsWith(GameResources.profileLabels[0])) {
                            graphics.drawString(text[i - 1].substring(0, text[i - 1].length() - GameResources.profileLabels[0].length()), 15, yPosition, Graphics.BASELINE | Graphics.LEFT);

                            graphics.drawString(text[i - 1].substring(text[i - 1].length() - GameResources.profileLabels[0].length(), text[i - 1].length()), 70, yPosition, Graphics.BASELINE | Graphics.LEFT);
                        }
                    }
                    // Rows are 12 pixels apart from y 60. row counts record pairs, matching the
                    // index kept in selected.
                    yPosition += 12;
                    row++;
                }

                // ===== LEVEL ICON =====
                switch (GameResources.userLevel) {
                    // The stored level of the selected profile sets the starting levelTopic, the
                    // icon frame and the level name. levelTopic decides which topics openTopic
                    // refuses and setOptionColor marks. Level 1 starts at 50, which
                    // confirmSelection turns into 51 the first time stage 4 is confirmed.
                    case 1:
                        GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 1);
                        levelTopic = 50;
                        overlayLayers.append(GameResources.userLevelIcon);
                        GameResources.userLevelIcon.setPosition(110, 2);
                        levelName = "Beginner";
                        break;
                    case 2:
                        GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 6);
                        levelTopic = 52;
                        overlayLayers.append(GameResources.userLevelIcon);
                        GameResources.userLevelIcon.setPosition(110, 2);
                        levelName = "Amateur";
                        break;
                    case 3:
                        GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 3);
                        overlayLayers.append(GameResources.userLevelIcon);
                        levelTopic = 53;
                        GameResources.userLevelIcon.setPosition(110, 2);
                        levelName = "Profesional";
                        break;
                    case 4:
                        // At level 4, levelTopic is 54 once level four has a score and 49 before
                        // that. drawResult shows "Guru" for both values.
                        if (GameResources.levelFourScore > 0) {
                            GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 5);
                            levelTopic = 54;
                        } else {
                            GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 4);
                            levelTopic = 49;
                        }
                        levelName = "Guru";
                        overlayLayers.append(GameResources.userLevelIcon);
                        GameResources.userLevelIcon.setPosition(110, 2);
                        break;
                    default:
                        break;
                }

                overlayLayers.paint(graphics, 0, 0);

                graphics.setColor(0xFF00A6);
                // The profile name is kept so that it survives loadLines overwriting userName.
                savedUserName = userName;
                graphics.drawString(userName, 32, 13, Graphics.BASELINE | Graphics.LEFT);

                // With a profile present, confirm in states 7 and 8 may act.
                GameResources.actionEnabled = true;
            } else {
                overlayLayers.remove(GameResources.userLevelIcon);
                overlayLayers.append(GameResources.messagePanelImage);
                GameResources.messagePanelImage.setPosition(3, 50);
                overlayLayers.paint(graphics, 0, 0);

                graphics.setColor(0xFFFF00);

                // Second step of a delete. userName still holds the name of the row selected at
                // the first confirm, because the list loop that sets it is skipped while
                // deletePending is set. Select now deletes.
                if (deletePending) {
                    GameResources.actionEnabled = true;
                    drawWrappedText("Are you sure you want to delete " + userName + " ?", 86, 20, 18, true);
                } else {
                    // No profiles: the message from textLabels[7] is shown and confirm is
                    // disabled.
                    GameResources.actionEnabled = false;
                    drawWrappedText(GameResources.textLabels[7], 86, 20, 10, true);
                }
            }

            needsRedraw = false;

            graphics.setColor(0xFFFF00);
            // Heading for each list: state 7 uses textLabels[9] and state 8 uses textLabels[8].
            switch (state) {
                case 7:
                    graphics.drawString(GameResources.textLabels[9], 80, 33, Graphics.BASELINE | Graphics.HCENTER);
                    break;
                case 8:
                    drawWrappedText(GameResources.textLabels[8], 33, 70, 14, false);
                    break;
                default:
                    break;
            }
        }
        // Rows are record pairs, so 6 records give cursor indexes 0 to 2.
        handleInput(profiles.recordCount / 2 - 1);
    }

    private void drawLevelMenu() {

        // States 9 and 18 show a short option list below the banner, drawn only on a redraw. The
        // training menu (9) also shows the level icon and the profile name.
        if (needsRedraw) {
            menuType = 0;

            int yPosition = 105;
            int arrowY = 97;

            // correctAnswers is set to 0 whenever these menus are redrawn; drawProgress also
            // resets it at the end of a level.
            GameResources.correctAnswers = 0;

            if (lastState != state) {
                lastState = state;
                GameResources.optionLabels = loadLines();
            }

            KeyTable.lineSpacing = 15;

            drawHeader();

            resultLayers.remove(GameResources.backgroundImages);
            resultLayers.remove(GameResources.topicImage);
            resultLayers.remove(GameResources.rightArrowImage);
            resultLayers.remove(GameResources.leftArrowImage);
            resultLayers.remove(GameResources.panel01Image);
            resultLayers.remove(GameResources.panel02Image);
            resultLayers.remove(GameResources.scrollSlider);
            resultLayers.remove(GameResources.scrollBarImage);

            resultLayers.append(GameResources.optionsSelectorArrow);

            // Places the arrow beside the selected option. Rows are 15 pixels apart from y 97, 8
            // pixels above the text baselines, which start at 105.
            for (byte i = 0; i < itemCount; ++i) {
                if (i == selected) {
                    GameResources.optionsSelectorArrow.setPosition(35, arrowY);
                }
                arrowY += KeyTable.lineSpacing;
            }

            resultLayers.append(GameResources.topBannerImage);
            GameResources.topBannerImage.setPosition(getWidth() /
                    2 - GameResources.topBannerImage.getWidth() /
                    2, 0);
            GameResources.topBannerImage.setVisible(true);

            resultLayers.append(GameResources.panel02Image);
            GameResources.panel02Image.setPosition(6, 83);

            resultLayers.append(GameResources.avatarSprite);
            GameResources.avatarSprite.setPosition(4, 66);

            resultLayers.append(GameResources.rightButtonOff);
            GameResources.rightButtonOff.setPosition((getWidth() -
                    50), (getHeight() -
                    17));

            resultLayers.append(GameResources.leftButtonOff);
            GameResources.leftButtonOff.setPosition(5, (getHeight() -
                    17));

            resultLayers.paint(graphics, 0, 0);

            if (state == 9) {
                overlayLayers.append(GameResources.userLevelIcon);
                GameResources.userLevelIcon.setPosition(110, 2);
                overlayLayers.paint(graphics, 0, 0);
            }

            for (byte i = 0; i < itemCount; ++i) {
                if (i == selected) {
                    graphics.setColor(0xFFFFFF);
                } else {
                    graphics.setColor(0x10D0D2);
                }
                graphics.drawString(GameResources.optionLabels[i], 45,
                        yPosition, Graphics.BASELINE | Graphics.LEFT);
                yPosition += KeyTable.lineSpacing;
            }

            graphics.setColor(0xFFFFFF);

            graphics.drawString(GameResources.textLabels[0],
                    (this.getWidth() -
                    20),
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);

            graphics.drawString(GameResources.textLabels[1],
                    23,
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);

            if (state == 9) {
                graphics.setColor(0xFF00A6);
                graphics.drawString(userName, 5, 13, Graphics.BASELINE | Graphics.LEFT);
            }
            needsRedraw = false;
        }
        handleInput(itemCount - 1);
    }

    // ================= SECCION NIVEL DE USUARIO =================
    private void drawLevelStats() {

        // State 10 is the card shown before each question, with the level, the question number and
        // the round. It resets the timer, asks drawQuestion for a new question, and selects the
        // question file through menuType 8 and screenState equal to the round.
        if (needsRedraw) {

            // Setting lastState to 10 makes state 11 differ from it, so drawQuestion reloads the
            // question file for this round.
            lastState = state;
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(f);
            tickCount = 0;
            timeCounter = 10;
            needsLoad = true;

            overlayLayers.remove(GameResources.userLevelIcon);
            overlayLayers.remove(GameResources.avatarSprite);

            overlayLayers.paint(graphics, 0, 0);

            resultLayers.remove(GameResources.scrollSlider);
            resultLayers.remove(GameResources.scrollBarImage);
            resultLayers.remove(GameResources.topBannerImage);
            resultLayers.remove(GameResources.menuPortraitImage);
            resultLayers.remove(GameResources.backgroundImages);
            resultLayers.remove(GameResources.topicImage);
            resultLayers.remove(GameResources.optionsSelectorArrow);

            GameResources.panel01Image.setVisible(true);

            overlayLayers.append(GameResources.avatarSprite);
            GameResources.avatarSprite.setPosition(4, 66);

            resultLayers.append(GameResources.panel01Image);
            GameResources.panel01Image.setPosition(6, 20);

            resultLayers.append(GameResources.panel02Image);
            GameResources.panel02Image.setPosition(6, 83);

            resultLayers.append(GameResources.rightButtonOff);
            GameResources.rightButtonOff.setPosition((getWidth() -
                    50), (getHeight() -
                    17));

            resultLayers.append(GameResources.leftButtonOff);
            GameResources.leftButtonOff.setPosition(5, (getHeight() -
                    17));

            resultLayers.paint(graphics, 0, 0);

            // Questions of round r come from file r of folder 8.
            menuType = 8;

            if (GameResources.currentRound > 3) {
                GameResources.currentRound = 1;
            }

            screenState = GameResources.currentRound;

            // The icon follows the highest level that has a score.
            if (GameResources.levelFourScore > 0) {
                GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 5);
            } else if (GameResources.levelThreeScore > 0) {
                GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 4);
            } else if (GameResources.levelTwoScore > 0) {
                GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 3);
            } else if (GameResources.levelOneScore > 0) {
                GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 6);
            } else {
                GameResources.userLevelIcon = new ImageResource("/icono-nivel-usuario.png", 1);
            }

            overlayLayers.append(GameResources.userLevelIcon);
            GameResources.userLevelIcon.setPosition(110, 25);
            overlayLayers.paint(graphics, 0, 0);
            String levelText = String.valueOf(GameResources.userLevel);

            graphics.setColor(0xFFFFFF);
            switch (GameResources.currentRound) {
                case 1:
                    graphics.drawString(GameResources.textLabels[12], 70, 59, Graphics.BASELINE | Graphics.LEFT);
                    break;
                case 2:
                    imageShown = false;
                    graphics.drawString(GameResources.textLabels[13], 70, 59, Graphics.BASELINE | Graphics.LEFT);
                    break;
                case 3:
                    graphics.drawString(GameResources.textLabels[14], 70, 59, Graphics.BASELINE | Graphics.LEFT);
                    break;
                default:
                    break;
            }

            // first question: restore the stored counters
            if (GameResources.questionNumber == 1) {
                GameResources.roundOneCorrect = Integer.parseInt(GameResources.profileData.substring(1, 3));
                GameResources.roundTwoCorrect = Integer.parseInt(GameResources.profileData.substring(3, 5));
                GameResources.roundThreeCorrect = Integer.parseInt(GameResources.profileData.substring(5, 7));
                // The score carries over from the stored profile, which is why drawProgress works
                // out level scores by subtraction.
                GameResources.score = Integer.parseInt(GameResources.profileData.substring(7, 10));
            }

            String questionText = String.valueOf(GameResources.questionNumber);

            graphics.setColor(0xFFFF00);
            graphics.drawString(GameResources.textLabels[15], 10, 35, Graphics.BASELINE | Graphics.LEFT);

            graphics.setColor(0xFF00A6);
            graphics.drawString(GameResources.textLabels[16], 10, 47, Graphics.BASELINE | Graphics.LEFT);

            graphics.setColor(0x10D0D2);
            graphics.drawString(GameResources.textLabels[17], 10, 59, Graphics.BASELINE | Graphics.LEFT);

            graphics.setColor(0xFFFFFF);

            graphics.drawString(questionText, 70, 47, Graphics.BASELINE | Graphics.LEFT);
            graphics.drawString(levelText, 70, 35, Graphics.BASELINE | Graphics.LEFT);

            graphics.setColor(0xFFFF00);

            drawWrappedText(GameResources.textLabels[10], 110, 10, 20, true);

            graphics.setColor(0xFFFFFF);
            graphics.drawString(GameResources.textLabels[0],
                    (this.getWidth() -
                    20),
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);
            graphics.drawString(GameResources.textLabels[1],
                    23,
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);

            graphics.setColor(0xFF00A6);
            graphics.drawString(userName, 5, 13, Graphics.BASELINE | Graphics.LEFT);
            needsRedraw = false;
        }

        GameResources.avatarSprite.nextFrame();
        overlayLayers.paint(graphics, 0, 0);

        handleInput(0);
    }

    // =====================================================
    // SECCION PREGUNTA
    // =====================================================
    private void drawQuestion() {

        // State 11 is drawn on every frame. It loads a question on the first frame, shows it with
        // the three answers and an answer cursor, runs the 10-second countdown, and ends the
        // question as wrong when the count reaches 0.
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        String[] answerLines = new String[10];
        int yPosition = 33;
        int xPosition = 8;
        int answerY = 110;
        KeyTable.lineSpacing = 11;

        menuType = 8;

        // Default text layout: x 8, y 33 and 9 pixels between rows. The image layouts below change
        // these values.
        int rowStep = 9;
        int min = 1;
        int max = 21;
        int wrapped = 0;

        overlayLayers.remove(GameResources.userLevelIcon);

        // Question ids by level: 1-4 for level 1, 5-8 for level 2, 9-12 for level 3 and 13-16 for
        // level 4. Any other level keeps the range 1 to 21.
        if (needsLoad) {

            switch (GameResources.userLevel) {

                case 1:
                    min = 1;
                    max = 4;
                    break;
                case 2:
                    min = 5;
                    max = 8;
                    break;
                case 3:
                    min = 9;
                    max = 12;
                    break;
                case 4:
                    min = 13;
                    max = 16;
                    break;
                default:
                    break;
            }
            // pickUnique also records the id as used in the current round.
            int pick = pickUnique(min, max);

            if (lastState != state) {
                lastState = state;
                GameResources.questionLines = loadLines();
            }

            // each question takes four lines: the question and three answers
            questionId = 0;
            int row = 0;
            // Only the first line of each four-line block is checked. If no id matches,
            // questionParts keeps the previous question.
            while (row < itemCount) {
                // Characters 3-4 of a question line hold its id, 0-1 its image and 2 the right
                // answer, so a line starting 05207 would be image 5, answer 2 and id 7. The text
                // starts at character 6.
                questionId = Integer.parseInt(GameResources.questionLines[row].substring(3, 5));
                if (questionId == pick) {
                    questionImage = Integer.parseInt(GameResources.questionLines[row].substring(0, 2));
                    correctOption = Integer.parseInt(GameResources.questionLines[row].substring(2, 3));
                    for (byte i = 0; i < 4; ++i) {
                        questionParts[i] = GameResources.questionLines[row];
                        ++row;
                    }
                    break;
                }
                row += 4;
            }

            needsLoad = false;
        }

        resultLayers.remove(GameResources.leftButtonOff);
        resultLayers.remove(GameResources.topicImage);
        GameResources.avatarSprite.setPosition(4, 66);

        // Round 2 (screenState 2) switches between text and image with RIGHT and LEFT. Round 3
        // shows the image with the text moved below it. Round 1 shows text only.
        switch (screenState) {
            case 2:

                resultLayers.remove(GameResources.leftArrowImage);
                resultLayers.remove(GameResources.rightArrowImage);

                if (!imageShown) {
                    resultLayers.append(GameResources.rightArrowImage);
                    GameResources.rightArrowImage.setTransform(Sprite.TRANS_NONE);
                    GameResources.rightArrowImage.setPosition(106, 70);
                    resultLayers.remove(GameResources.backgroundImages);
                } else {
                    resultLayers.append(GameResources.leftArrowImage);
                    GameResources.leftArrowImage.setTransform(Sprite.TRANS_NONE);
                    GameResources.leftArrowImage.setPosition(89, 70);

                    imageNumber = questionImage;
                    loadTopicImage();
                    layoutTopic();
                    resultLayers.append(GameResources.topicImage);
                    GameResources.topicImage.setPosition(KeyTable.topicImageX, KeyTable.topicImageY);
                    GameResources.topicImage.setVisible(true);

                    resultLayers.append(GameResources.backgroundImages);
                    GameResources.backgroundImages.setPosition(45, 31);

                    xPosition = 182;
                    yPosition = 128;
                    rowStep = 7;
                }
                break;
            case 3:
                imageShown = false;

                imageNumber = questionImage;
                loadTopicImage();
                layoutTopic();
                resultLayers.append(GameResources.topicImage);
                GameResources.topicImage.setPosition(KeyTable.topicImageX, KeyTable.topicImageY);
                GameResources.topicImage.setVisible(true);

                resultLayers.append(GameResources.backgroundImages);
                GameResources.backgroundImages.setPosition(45, 31);
                xPosition = 32;
                yPosition = 97;
                break;
            default:
                break;
        }

        resultLayers.append(GameResources.panel01Image);
        GameResources.panel01Image.setPosition(6, 20);
        GameResources.panel01Image.setVisible(true);

        resultLayers.append(GameResources.panel02Image);
        GameResources.panel02Image.setPosition(6, 83);

        // The slider and its track serve as the answer cursor and are moved below to the selected
        // answer.
        overlayLayers.append(GameResources.scrollSlider);
        overlayLayers.append(GameResources.scrollBarImage);

        resultLayers.append(GameResources.rightButtonOff);
        GameResources.rightButtonOff.setPosition((getWidth() -
                50), (getHeight() -
                17));

        resultLayers.paint(graphics, 0, 0);
        graphics.setFont(f);

        graphics.setColor(0xFFFF00);
        if (screenState == 2) {
            if (!imageShown) {
                graphics.drawString("Imag.", 96, 77, Graphics.BASELINE | Graphics.HCENTER);
            } else {
                graphics.drawString("Preg.", 108, 77, Graphics.BASELINE | Graphics.HCENTER);
            }
        }

        String[] questionText = new String[10];
        questionText[0] = questionParts[0].substring(6, questionParts[0].length());

        String[] questionRows = wrapLines(questionText, 22, 1);

        // For a question longer than four rows, frames 1-6 show rows 0-3, frames 7-13 show row 4,
        // and frame 14 resets the count and draws no row.
        scrollStep++;

        // long questions alternate between their first four rows and the fifth
        if (lineCount <= 4) {
            for (byte i = 0; i < lineCount; ++i) {
                graphics.drawString(questionRows[i].trim(), xPosition, yPosition, Graphics.BASELINE | Graphics.LEFT);
                yPosition += rowStep;
            }
        } else if (scrollStep < 7) {
            for (byte i = 0; i < 4; ++i) {
                graphics.drawString(questionRows[i].trim(), xPosition, yPosition, Graphics.BASELINE | Graphics.LEFT);
                yPosition += rowStep;
            }
        } else if (scrollStep < 14) {
            graphics.drawString(questionRows[4].trim(), xPosition, yPosition, Graphics.BASELINE | Graphics.LEFT);
        } else {
            scrollStep = 0;
        }

        // If any answer is longer than 20 characters, only the selected answer is shown, wrapped.
        // Otherwise all three answers are listed.
        for (byte i = 1; i < 4; ++i) {
            if (questionParts[i].length() > 20) {
                wrapped = 1;
            }
        }

        for (byte i = 1; i < 4; ++i) {
            if (i == selected + 1) {
                graphics.setColor(0xFFFFFF);
                // Long answers use the same frame cycle as the question: first three rows, then
                // the fourth.
                if (questionParts[i].length() > 20) {
                    answerLines[0] = questionParts[i];
                    answerLines = wrapLines(answerLines, 20, 1);

                    if (lineCount <= 3) {
                        for (byte j = 0; j < lineCount; ++j) {
                            graphics.drawString(answerLines[j].trim(), 8, answerY, Graphics.BASELINE | Graphics.LEFT);
                            answerY += KeyTable.lineSpacing;
                        }
                    } else if (scrollStep < 7) {
                        for (byte j = 0; j < 3; ++j) {
                            graphics.drawString(answerLines[j].trim(), 8, answerY, Graphics.BASELINE | Graphics.LEFT);
                            answerY += KeyTable.lineSpacing;
                        }
                    } else if (scrollStep < 14) {
                        graphics.drawString(answerLines[3].trim(), 8, answerY, Graphics.BASELINE | Graphics.LEFT);
                    } else {
                        scrollStep = 0;
                    }
                    answerY -= KeyTable.lineSpacing;
                } else {
                    graphics.drawString(questionParts[i], 8, answerY, Graphics.BASELINE | Graphics.LEFT);
                }

                GameResources.scrollBarImage.setPosition(115, 96);

                // The slider marks answers 1 to 3 in 15-pixel steps from sliderTopY.
                switch (i) {
                    case 1:
                        GameResources.scrollSlider.setPosition(118, KeyTable.sliderTopY);
                        break;
                    case 2:
                        GameResources.scrollSlider.setPosition(118, KeyTable.sliderTopY + 15);
                        break;
                    case 3:
                        GameResources.scrollSlider.setPosition(118, KeyTable.sliderTopY + 30);
                        break;
                    default:
                        break;
                }
                if (wrapped == 0) {
                    answerY += KeyTable.lineSpacing;
                }

            } else if (wrapped == 0) {
                graphics.setColor(0x9A004E);
                graphics.drawString(questionParts[i], 8, answerY, Graphics.BASELINE | Graphics.LEFT);
                answerY += KeyTable.lineSpacing;
            }
        }

        graphics.setColor(0xFFFFFF);
        graphics.drawString(GameResources.textLabels[0],
                (this.getWidth() -
                20),
                (getHeight() - 7),
                Graphics.BASELINE | Graphics.HCENTER);

        overlayLayers.paint(graphics, 0, 0);

        GameResources.avatarSprite.nextFrame();
        overlayLayers.paint(graphics, 0, 0);

        // Three answers, so the cursor runs from 0 to 2.
        handleInput(2);

        // One second is 10 frames here.
        tickCount++;
        if (tickCount == 10) {
            tickCount = 0;
            timeCounter--;
        }

        String timeText = String.valueOf(timeCounter);

        // The timer area is filled with the background colour before the number is drawn, so a new
        // value does not overlap the old one.
        graphics.setColor(0x2B3448);
        graphics.fillRect(106, 0, 114, 15);

        graphics.setColor(0xFF00A6);
        graphics.drawString(GameResources.textLabels[18],
                85,
                12,
                Graphics.BASELINE | Graphics.LEFT);
        graphics.drawString(timeText,
                112,
                12,
                Graphics.BASELINE | Graphics.LEFT);

        // The round name label is drawn at the left of the header.
        switch (GameResources.currentRound) {
            case 1:
                graphics.drawString(GameResources.textLabels[19],
                        5,
                        12,
                        Graphics.BASELINE | Graphics.LEFT);
                break;
            case 2:
                graphics.drawString(GameResources.textLabels[20],
                        5,
                        12,
                        Graphics.BASELINE | Graphics.LEFT);
                break;
            case 3:
                graphics.drawString(GameResources.textLabels[21],
                        5,
                        12,
                        Graphics.BASELINE | Graphics.LEFT);
                break;
            default:
                break;
        }

        // time is up: counts as a wrong answer
        if (timeCounter == 0) {
            // -12 can never equal selected + 1, and drawAnswerResult reads it as a wrong answer.
            // The timeout goes straight to state 12, so the score is left unchanged.
            correctOption = -12;
            needsRedraw = true;
            state = 12;
        }
    }

    // ================= SECCION GRAFICA DE PUNTOS =================
    private void drawScoreChart() {
        // State 15 draws a line chart of the four level scores, built up one step per frame while
        // needsRedraw stays set. y labels start at tick 1, x labels at tick 6 and points at tick
        // 10, and the chart is frozen after tick 13.
        if (needsRedraw) {
            int previousX;
            int previousY;

            overlayLayers.append(GameResources.gridImage);

            overlayLayers.remove(GameResources.avatarSprite);

            GameResources.gridImage.setPosition(35, 65);

            GameResources.userLevelIcon.setPosition(110, 2);

            overlayLayers.paint(graphics, 0, 0);

            ++GameResources.chartTick;

            gameLayers.remove(GameResources.optionsSelectorArrow);

            gameLayers.remove(GameResources.leftButtonOff);

            gameLayers.append(GameResources.markerPointImage);
            // The marker is parked off screen until a point is placed.
            GameResources.markerPointImage.setPosition(-7, -7);

            GameResources.avatarSprite.setPosition(4, 6);

            graphics.setColor(0xFFFF00);
            if (GameResources.chartTick < 7 || xAxisShown) {

                // One more y label appears each frame, up to 5.
                GameResources.yLabelCount++;

                if (GameResources.yLabelCount == 6) {
                    GameResources.yLabelCount--;
                }

                for (byte j = 0; j < GameResources.yLabelCount; ++j) {
                    switch (j) {
                        case 0:
                            textY = 110;
                            break;
                        case 1:
                            textY = 100;
                            break;
                        case 2:
                            textY = 90;
                            break;
                        case 3:
                            textY = 80;
                            break;
                        case 4:
                            textY = 70;
                            break;
                        default:
                            break;
                    }

                    graphics.drawString(GameResources.chartYLabels[j], 25, textY, Graphics.BASELINE | Graphics.HCENTER);
                }
            }

            if ((GameResources.chartTick >= 6 && GameResources.chartTick <= 10) || dataShown) {

                xAxisShown = true;
                // The x label counter grows from 6 to 10, giving four labels at x 50, 65, 80 and
                // 95.
                GameResources.xLabelCount++;
                if (GameResources.xLabelCount == 11) {
                    GameResources.xLabelCount--;
                }

                for (byte j = 6; j < GameResources.xLabelCount; ++j) {

                    switch (j) {
                        case 6:
                            textX = 50;
                            break;
                        case 7:
                            textX = 65;
                            break;
                        case 8:
                            textX = 80;
                            break;
                        case 9:
                            textX = 95;
                            break;
                        default:
                            break;
                    }
                    graphics.drawString(GameResources.chartXLabels[j - 6], textX, 120, Graphics.BASELINE | Graphics.LEFT);
                }
            }

            // One more point appears each frame, up to four.
            if (GameResources.chartTick >= 10 || chartComplete) {

                dataShown = true;
                GameResources.chartPointCount++;
                if (GameResources.chartPointCount == 15) {
                    GameResources.chartPointCount--;
                }

                // one point per level score, joined by lines
                for (byte k = 10; k < GameResources.chartPointCount; ++k) {
                    switch (k) {
                        case 10:
                            KeyTable.chartY = 112;
                            KeyTable.chartX = 50;

                            if (GameResources.levelOneScore > 0) {
                                // Scores map onto y 97 down to 70: a score of 200 gives 70 and a
                                // score of 100 gives 84. A level without a score sits at 107.
                                KeyTable.chartY = 70 + (27 - GameResources.levelOneScore * 27 / 200);
                            } else {
                                KeyTable.chartY -= 5;
                            }
                            break;
                        case 11:
                            previousX = KeyTable.chartX;
                            previousY = KeyTable.chartY;

                            KeyTable.chartY = 112;
                            KeyTable.chartX = 65;

                            if (GameResources.levelTwoScore > 0) {
                                KeyTable.chartY = 70 + (27 - GameResources.levelTwoScore * 27 / 200);
                            } else {
                                KeyTable.chartY -= 5;
                            }
                            // Lines join the points 4 pixels to the right of each marker's x.
                            graphics.drawLine(previousX + 4, previousY, KeyTable.chartX + 4, KeyTable.chartY);
                            break;
                        case 12:
                            previousX = KeyTable.chartX;
                            previousY = KeyTable.chartY;

                            KeyTable.chartY = 112;
                            KeyTable.chartX = 80;

                            if (GameResources.levelThreeScore > 0) {
                                KeyTable.chartY = 70 + (27 - GameResources.levelThreeScore * 27 / 200);
                            } else {
                                KeyTable.chartY -= 5;
                            }
                            graphics.drawLine(previousX + 4, previousY, KeyTable.chartX + 4, KeyTable.chartY);
                            break;
                        case 13:
                            previousX = KeyTable.chartX;
                            previousY = KeyTable.chartY;

                            KeyTable.chartY = 112;
                            KeyTable.chartX = 95;

                            if (GameResources.levelFourScore > 0) {
                                KeyTable.chartY = 70 + (27 - GameResources.levelFourScore * 27 / 200);
                            } else {
                                KeyTable.chartY -= 5;
                            }
                            graphics.drawLine(previousX + 4, previousY, KeyTable.chartX + 4, KeyTable.chartY);
                            break;
                        default:
                            break;
                    }
                    // A single marker layer is moved to each point and painted there, leaving one
                    // copy per point.
                    GameResources.markerPointImage.setPosition(KeyTable.chartX, KeyTable.chartY);
                    gameLayers.paint(graphics, 0, 0);
                }
            }

            // chartTick is held at 13 and needsRedraw is cleared, so the finished chart stays on
            // screen.
            if (GameResources.chartTick > 13) {

                chartComplete = true;
                GameResources.chartTick--;
                needsRedraw = false;
            }

            GameResources.panel03Image.setPosition(6, 22);

            GameResources.avatarSprite.nextFrame();
            gameLayers.paint(graphics, 0, 0);
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(f);

            graphics.drawString(GameResources.textLabels[22], 20, 120, Graphics.BASELINE | Graphics.LEFT);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(GameResources.textLabels[0], (this.getWidth() - 20), (getHeight() - 7), Graphics.BASELINE | Graphics.HCENTER);
            graphics.setColor(0xFFFF00);
            graphics.drawString(GameResources.textLabels[24], 80, 35, Graphics.BASELINE | Graphics.HCENTER);

            graphics.setColor(0xFF00A6);
            graphics.drawString(userName, 32, 13, Graphics.BASELINE | Graphics.LEFT);

        }

        handleInput(0);
    }

    // ================= SECCION BARRAS =================
    private void drawAnswerChart() {
        // Bar chart of correct answers per round, animated like drawScoreChart. Bar one starts at
        // tick 10, bar two at 13 and bar three at 16, and the chart is finished after tick 22.
        if (needsRedraw) {
            overlayLayers.append(GameResources.gridImage);

            overlayLayers.remove(GameResources.avatarSprite);

            GameResources.gridImage.setPosition(35, 65);

            GameResources.avatarSprite.setPosition(4, 6);

            GameResources.userLevelIcon.setPosition(110, 2);

            overlayLayers.paint(graphics, 0, 0);

            ++GameResources.chartTick;

            gameLayers.remove(GameResources.optionsSelectorArrow);

            gameLayers.remove(GameResources.leftButtonOff);

            gameLayers.remove(GameResources.markerPointImage);

            gameLayers.append(GameResources.bar01Image);
            gameLayers.append(GameResources.bar02Image);
            gameLayers.append(GameResources.bar03Image);

            // The bars are parked at (-1, -1) before painting, then placed one step at a time
            // below.
            GameResources.bar01Image.setPosition(-1, -1);
            GameResources.bar02Image.setPosition(-1, -1);
            GameResources.bar03Image.setPosition(-1, -1);

            graphics.setColor(0xFFFF00);

            if (GameResources.chartTick < 7 || xAxisShown) {

                // The y labels are built up the same way as in drawScoreChart.
                GameResources.yLabelCount++;

                if (GameResources.yLabelCount == 6) {
                    GameResources.yLabelCount--;
                }

                for (byte j = 0; j < GameResources.yLabelCount; ++j) {
                    switch (j) {
                        case 0:
                            textY = 110;
                            break;
                        case 1:
                            textY = 100;
                            break;
                        case 2:
                            textY = 90;
                            break;
                        case 3:
                            textY = 80;
                            break;
                        case 4:
                            textY = 70;
                            break;
                        default:
                            break;
                    }

                    graphics.drawString(GameResources.barYLabels[j], 25, textY, Graphics.BASELINE | Graphics.HCENTER);
                }
            }

            if ((GameResources.chartTick >= 6 && GameResources.chartTick <= 10) || dataShown) {

                xAxisShown = true;
                // The x label counter grows from 6 to 9, giving three labels at x 50, 80 and 105.
                GameResources.xLabelCount++;
                if (GameResources.xLabelCount == 10) {
                    GameResources.xLabelCount--;
                }

                for (byte y = 6; y < GameResources.xLabelCount; ++y) {
                    switch (y) {
                        case 6:
                            textX = 50;
                            break;
                        case 7:
                            textX = 80;
                            break;
                        case 8:
                            textX = 105;
                            break;
                        default:
                            break;
                    }

                    graphics.drawString(GameResources.barXLabels[y - 6], textX, 120, Graphics.BASELINE | Graphics.HCENTER);
                }
            }

            // bars grow a little more on every frame
            if (GameResources.chartTick >= 10) {

                dataShown = true;

                KeyTable.barY = 108;

                // A bar is drawn by painting its layer once per pixel of height, moving up from y
                // 108, so the bar becomes a stack of copies.
                for (byte i = 0; i < GameResources.barOneHeight; ++i) {

                    KeyTable.barY--;

                    GameResources.bar01Image.setPosition(KeyTable.barOneX, KeyTable.barY);

                    gameLayers.paint(graphics, 0, 0);
                }

                // The target height is roundOneCorrect * 47 / 16, divided by a divisor that drops
                // by one per frame down to 1. The height is computed after drawing, so each frame
                // shows the previous frame's value. With 8 right answers and a divisor of 3, the
                // heights go 7, 11, then 23.
                GameResources.barOneHeight = GameResources.roundOneCorrect * 47 / 16 / GameResources.barOneDivisor;
                --GameResources.barOneDivisor;
                if (GameResources.barOneDivisor == 0) {
                    GameResources.barOneDivisor++;
                }
            }

            if (GameResources.chartTick >= 13 || chartComplete) {

                KeyTable.barY = 108;

                for (byte k = 0; k < GameResources.barTwoHeight; ++k) {
                    KeyTable.barY--;

                    GameResources.bar02Image.setPosition(KeyTable.barTwoX, KeyTable.barY);

                    gameLayers.paint(graphics, 0, 0);
                }
                GameResources.barTwoHeight = GameResources.roundTwoCorrect * 47 / 16 / GameResources.barTwoDivisor;
                --GameResources.barTwoDivisor;
                if (GameResources.barTwoDivisor == 0) {
                    GameResources.barTwoDivisor++;
                }
            }

            if (GameResources.chartTick >= 16) {

                KeyTable.barY = 108;

                for (byte l = 0; l < GameResources.barThreeHeight; ++l) {
                    KeyTable.barY--;

                    GameResources.bar03Image.setPosition(KeyTable.barThreeX, KeyTable.barY);

                    gameLayers.paint(graphics, 0, 0);
                }
                GameResources.barThreeHeight = GameResources.roundThreeCorrect * 47 / 16 / GameResources.barThreeDivisor;
                --GameResources.barThreeDivisor;
                if (GameResources.barThreeDivisor == 0) {
                    GameResources.barThreeDivisor++;
                }
            }

            // Held at tick 22 with the redraw cleared once all three bars have grown.
            if (GameResources.chartTick > 22) {

                chartComplete = true;
                GameResources.chartTick--;
                needsRedraw = false;
            }

            GameResources.panel03Image.setPosition(6, 22);

            GameResources.avatarSprite.nextFrame();
            gameLayers.paint(graphics, 0, 0);
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(f);

            graphics.drawString(GameResources.textLabels[25], 13, 120, Graphics.BASELINE | Graphics.LEFT);
            graphics.drawString("%", 15, 60, Graphics.BASELINE | Graphics.LEFT);
            graphics.drawString(GameResources.textLabels[27], 60, 40, Graphics.BASELINE | Graphics.HCENTER);
            graphics.setColor(0xFFFFFF);

            graphics.drawString(GameResources.textLabels[0],
                    (this.getWidth() -
                    20),
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);

            graphics.setColor(0xFF00A6);
            graphics.drawString(userName, 32, 13, Graphics.BASELINE | Graphics.LEFT);
        }

        handleInput(0);
    }

    //************ RANKING ********

    private void drawRanking() {

        // State 17 lists every stored profile with its score, highest first.
        if (needsRedraw) {
            int yPosition = 60;

            overlayLayers.remove(GameResources.avatarSprite);

            overlayLayers.paint(graphics, 0, 0);

            gameLayers.remove(GameResources.optionsSelectorArrow);

            gameLayers.remove(GameResources.leftButtonOff);

            gameLayers.remove(GameResources.markerPointImage);

            gameLayers.remove(GameResources.bar01Image);
            gameLayers.remove(GameResources.bar02Image);
            gameLayers.remove(GameResources.bar03Image);

            GameResources.panel03Image.setPosition(6, 22);

            GameResources.avatarSprite.setPosition(4, 6);

            gameLayers.paint(graphics, 0, 0);

            String records[] = profiles.readAll();
            int score[] = new int[10];
            String username[] = new String[10];
            int size = 0;

            graphics.setColor(0x10D0D2);
            // Walks the record pairs from the last record down. Record i holds the name with its
            // suffix, and record i - 1 holds the data, with the score in characters 7-9.
            for (int i = profiles.recordCount - 1; i >= 0; i -= 2) {

                if (records[i].endsWith(GameResources.profileLabels[1])) {
                    username[size] = records[i].substring(0, records[i].length() - GameResources.profileLabels[1].length());
                } else {
                    username[size] = records[i].substring(0, records[i].length() - GameResources.profileLabels[0].length());
                }

                score[size] = Integer.parseInt(records[i - 1].substring(7, 10));

                ++size;
            }
            // highest score first
            for (int j = 0; j < size - 1; ++j) {
                for (int k = j + 1; k < size; ++k) {
                    if (score[j] < score[k]) {
                        int swap = score[j];
                        score[j] = score[k];
                        String name = username[j];
                        username[j] = username[k];
                        username[k] = name;
                        score[k] = swap;
                    }
                }
            }
            for (int i = 0; i < size; ++i) {
                graphics.drawString(username[i], 15, yPosition, Graphics.BASELINE | Graphics.LEFT);

                graphics.drawString(String.valueOf(score[i]), 70, yPosition, Graphics.BASELINE | Graphics.LEFT);

                yPosition += 12;
            }

            graphics.setColor(0xFFFFFF);

            graphics.drawString(GameResources.textLabels[0],
                    (this.getWidth() -
                    20),
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);

            graphics.setColor(0xFFFF00);
            graphics.drawString(GameResources.textLabels[28], 70, 35, Graphics.BASELINE | Graphics.HCENTER);

            graphics.setColor(0xFF00A6);
            graphics.drawString(userName, 32, 13, Graphics.BASELINE | Graphics.LEFT);

            needsRedraw = false;
        }
        handleInput(0);
    }

    // ================= SECCION PUNTUACION =================
    private void drawProgress() {
        // State 13 follows each answer and shows the points gained and the total. After the tenth
        // question it closes the level, and on a first pass it stores the level score and raises
        // the stored level.
        if (needsRedraw) {
            String[] str = new String[5];
            boolean unlocked = false;
            int yPosition = 110;

            overlayLayers.remove(GameResources.userLevelIcon);

            resultLayers.remove(GameResources.okImage);
            resultLayers.remove(GameResources.failImage);
            resultLayers.remove(GameResources.topBannerImage);
            resultLayers.remove(GameResources.menuPortraitImage);
            resultLayers.remove(GameResources.backgroundImages);
            resultLayers.remove(GameResources.topicImage);

            GameResources.avatarSprite.setPosition(4, 66);

            resultLayers.append(GameResources.panel01Image);
            GameResources.panel01Image.setPosition(6, 20);

            resultLayers.append(GameResources.panel02Image);
            GameResources.panel02Image.setPosition(6, 83);

            resultLayers.append(GameResources.rightButtonOff);
            GameResources.rightButtonOff.setPosition((getWidth() -
                    50), (getHeight() -
                    17));

            resultLayers.paint(graphics, 0, 0);

            str[0] = GameResources.textLabels[32];

            // end of the ten questions of a level
            if (GameResources.questionNumber > 10) {
                levelFinished = true;

                levelPassed = false;
                GameResources.questionNumber = 1;
                GameResources.roundOneUsed = 0;
                GameResources.roundTwoUsed = 0;
                GameResources.roundThreeUsed = 0;

                // -1 marks empty slots in the per-round lists of asked ids.
                for (byte i = 0; i < 6; ++i) {
                    GameResources.roundTwoAsked[i] = -1;
                    GameResources.roundOneAsked[i] = -1;
                    GameResources.roundThreeAsked[i] = -1;
                }

                // A level is passed with 9 or 10 right answers out of 10.
                if (GameResources.correctAnswers > 8) {
                    levelPassed = true;
                    switch (GameResources.userLevel) {
                        case 1:
                            if (GameResources.levelOneScore > 0) {
                                unlocked = false;
                            } else {
                                unlocked = true;
                                GameResources.levelOneScore = GameResources.score;
                            }
                            levelEndTopic = 56;
                            break;
                        case 2:
                            if (GameResources.levelTwoScore > 0) {
                                unlocked = false;
                            } else {
                                unlocked = true;
                                // score is cumulative across levels, so later level scores
                                // subtract the earlier ones. With 120 stored for level one and a
                                // score of 250 now, level two gets 130.
                                GameResources.levelTwoScore = GameResources.score - GameResources.levelOneScore;
                            }
                            levelEndTopic = 57;
                            break;
                        case 3:
                            if (GameResources.levelThreeScore > 0) {
                                unlocked = false;
                            } else {
                                unlocked = true;
                                GameResources.levelThreeScore = GameResources.score - GameResources.levelTwoScore - GameResources.levelOneScore;
                            }
                            levelEndTopic = 58;
                            break;
                        case 4:
                            if (GameResources.levelFourScore > 0) {
                                unlocked = false;
                            } else {
                                unlocked = true;
                                GameResources.levelFourScore = GameResources.score - GameResources.levelThreeScore - GameResources.levelTwoScore - GameResources.levelOneScore;
                            }
                            levelEndTopic = 59;
                            break;
                        default:
                            break;
                    }

                    // unlocked is true only on a first pass. forceNextLevel then lets
                    // confirmSelection raise levelTopic when the result page is left.
                    if (unlocked) {
                        forceNextLevel = true;
                        String roundOne = String.valueOf(GameResources.roundOneCorrect);
                        String roundTwo = String.valueOf(GameResources.roundTwoCorrect);
                        String roundThree = String.valueOf(GameResources.roundThreeCorrect);
                        String scoreDigits = String.valueOf(GameResources.score);

                        // Scores from 10 to 99 gain one leading zero, so 45 becomes 045 for the
                        // three-digit field at characters 7-9.
                        if (GameResources.score <= 99) {
                            scoreDigits = "0" + scoreDigits;
                        }
                        if (GameResources.score <= 9) {
                            scoreDigits = "00" + scoreDigits;
                        }

                        // Round counts are written as two digits, so 3 becomes 03.
                        if (GameResources.roundOneCorrect <= 9) {
                            roundOne = "0" + roundOne;
                        }

                        if (GameResources.roundTwoCorrect <= 9) {
                            roundTwo = "0" + roundTwo;
                        }

                        if (GameResources.roundThreeCorrect <= 9) {
                            roundThree = "0" + roundThree;
                        }

                        // The stored level rises by one, up to at most 4.
                        GameResources.userLevel += 1;
                        if (GameResources.userLevel == 5) {
                            GameResources.userLevel--;
                        }

                        String levelIndex = String.valueOf(GameResources.userLevel);

                        String levelOneDigits = String.valueOf(GameResources.levelOneScore);
                        String levelTwoDigits = String.valueOf(GameResources.levelTwoScore);
                        String levelThreeDigits = String.valueOf(GameResources.levelThreeScore);
                        String levelFourDigits = String.valueOf(GameResources.levelFourScore);

                        // Level scores are padded to three digits: 7 becomes 007 and 45 becomes
                        // 045.
                        if (GameResources.levelOneScore <= 9) {
                            levelOneDigits = "00" + levelOneDigits;
                        } else if (GameResources.levelOneScore <= 99) {
                            levelOneDigits = "0" + levelOneDigits;
                        }

                        if (GameResources.levelTwoScore <= 9) {
                            levelTwoDigits = "00" + levelTwoDigits;
                        } else if (GameResources.levelTwoScore <= 99) {
                            levelTwoDigits = "0" + levelTwoDigits;
                        }

                        if (GameResources.levelThreeScore <= 9) {
                            levelThreeDigits = "00" + levelThreeDigits;
                        } else if (GameResources.levelThreeScore <= 99) {
                            levelThreeDigits = "0" + levelThreeDigits;
                        }

                        if (GameResources.levelFourScore <= 9) {
                            levelFourDigits = "00" + levelFourDigits;
                        } else if (GameResources.levelFourScore <= 99) {
                            levelFourDigits = "0" + levelFourDigits;
                        }

                        // 1 + 2 + 2 + 2 + 3 + 4 × 3 = 22 characters, the layout that
                        // drawProfileList reads.
                        GameResources.profileData = levelIndex + roundOne + roundTwo + roundThree + scoreDigits + levelOneDigits + levelTwoDigits + levelThreeDigits + levelFourDigits;

                        // saveProfile writes this string over the record at profileRecordIndex,
                        // which drawProfileList chose.
                        saveProfile();
                    }
                }

                GameResources.correctAnswers = 0;
            }

            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(f);

            graphics.setColor(0xFFFF00);

            graphics.drawString(GameResources.textLabels[29],
                    10,
                    35,
                    Graphics.BASELINE | Graphics.LEFT);
            graphics.setColor(0xFF00A6);
            graphics.drawString(GameResources.textLabels[30], 10, 47, Graphics.BASELINE | Graphics.LEFT);

            // Points of the last answer: 5 and the seconds left for a right answer, -5 and 0 for a
            // wrong one.
            if (answerCorrect) {
                graphics.setColor(0xFFFFFF);
                graphics.drawString("5", 110, 35, Graphics.BASELINE | Graphics.LEFT);
                graphics.setColor(0xFFFFFF);
                graphics.drawString(String.valueOf(timeCounter), 110, 47, Graphics.BASELINE | Graphics.LEFT);
            } else {
                graphics.setColor(0xFFFFFF);
                graphics.drawString("-5", 110, 35, Graphics.BASELINE | Graphics.LEFT);
                graphics.setColor(0xFFFFFF);
                graphics.drawString("0", 110, 47, Graphics.BASELINE | Graphics.LEFT);
            }

            //raya
            graphics.setColor(0xFFFFFF);
            graphics.drawLine(100, 52, 120, 52);

            graphics.setColor(0x10D0D2);
            graphics.drawString(GameResources.textLabels[31], 10, 62, Graphics.BASELINE | Graphics.LEFT);

            graphics.setColor(0xFFFFFF);
            graphics.drawString(String.valueOf(GameResources.score), 108, 63, Graphics.BASELINE | Graphics.HCENTER);

            graphics.setColor(0xFFFFFF);
            graphics.drawString(GameResources.textLabels[0],
                    (this.getWidth() -
                    20),
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);

            graphics.setColor(0xFFFF00);

            f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            graphics.setFont(f);

            // str[0] is textLabels[32], wrapped at 20 characters and drawn from y 110.
            String[] rows = wrapLines(str, 20, 1);

            for (byte i = 0; i < lineCount; ++i) {
                graphics.drawString(rows[i].trim(), 10, yPosition, Graphics.BASELINE | Graphics.LEFT);
                yPosition += 10;
            }

            needsRedraw = false;
        }

        GameResources.avatarSprite.nextFrame();
        overlayLayers.paint(graphics, 0, 0);
        handleInput(0);
    }

    private void drawAnswerResult() {
        // State 12 shows the right or wrong image and message for the last answer; confirm then
        // goes on to state 13.
        if (needsRedraw) {
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            drawHeader();

            overlayLayers.remove(GameResources.scrollSlider);
            overlayLayers.remove(GameResources.scrollBarImage);

            resultLayers.remove(GameResources.leftArrowImage);
            resultLayers.remove(GameResources.rightArrowImage);
            resultLayers.remove(GameResources.backgroundImages);
            resultLayers.remove(GameResources.topicImage);
            resultLayers.remove(GameResources.optionsSelectorArrow);
            resultLayers.remove(GameResources.panel01Image);

            resultLayers.append(GameResources.avatarSprite);
            GameResources.avatarSprite.setPosition(4, 66);
            GameResources.avatarSprite.nextFrame();

            // A timeout sets correctOption to -12 without running confirmSelection, so
            // answerCorrect may still hold the previous answer's result; it is cleared here.
            if (correctOption == -12) {
                answerCorrect = false;
            }

            Layer resultImage;
            if (answerCorrect) {
                resultLayers.remove(GameResources.failImage);
                resultLayers.append(GameResources.okImage);
                resultImage = GameResources.okImage;
            } else {
                resultLayers.remove(GameResources.okImage);
                resultLayers.append(GameResources.failImage);
                resultImage = GameResources.failImage;
            }
            // The image is centred using the width of the top banner, so both result images take
            // the banner's place.
            resultImage.setPosition((getWidth() /
                    2 - GameResources.topBannerImage.getWidth() /
                    2), 0);

            resultLayers.append(GameResources.panel02Image);
            GameResources.panel02Image.setPosition(6, 83);

            resultLayers.append(GameResources.rightButtonOff);
            GameResources.rightButtonOff.setPosition((getWidth() -
                    50), (getHeight() -
                    17));

            resultLayers.paint(graphics, 0, 0);
            graphics.setFont(f);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(GameResources.textLabels[0],
                    (this.getWidth() -
                    20),
                    (getHeight() - 7),
                    Graphics.BASELINE | Graphics.HCENTER);
            graphics.setColor(0xFFFF00);

            f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

            graphics.setFont(f);

            if (answerCorrect) {
                drawWrappedText(GameResources.textLabels[35], 110, 13, 17, true);
            } else {
                drawWrappedText(GameResources.textLabels[36], 110, 13, 20, true);
            }

            needsRedraw = false;
        }
        handleInput(0);
    }

    /**
     * Draws a question id from min to max that is not yet in the current round's list of asked
     * ids, and records it in the next free slot of that list.
     */
    private static int pickUnique(int min, int max) {
        Random r = new Random();
        int next;

        // r.nextInt() % (max + 1) lies between -max and max. Values below min are drawn again,
        // which leaves a value from min to max.
        while ((next = r.nextInt() % (max + 1)) < min) {
        }

        // questions already asked in the current round are drawn again
        switch (GameResources.currentRound) {

            case 1:
                // Each round list has 6 slots. On a match a new id is drawn, and y = -1 restarts
                // the scan at slot 0 after the loop's ++y.
                for (byte y = 0; y < 6; ++y) {
                    if (next != GameResources.roundOneAsked[y]) {
                        continue;
                    }

                    while ((next = r.nextInt() % (max + 1)) < min) {
                    }

                    y = -1;
                }

                GameResources.roundOneAsked[GameResources.roundOneUsed] = next;
                ++GameResources.roundOneUsed;
                break;
            case 2:
                for (byte y = 0; y < 6; ++y) {
                    if (next != GameResources.roundTwoAsked[y]) {
                        continue;
                    }

                    while ((next = r.nextInt() % (max + 1)) < min) {
                    }

                    y = -1;
                }

                GameResources.roundTwoAsked[GameResources.roundTwoUsed] = next;
                ++GameResources.roundTwoUsed;
                break;
            case 3:
                for (byte y = 0; y < 6; ++y) {
                    if (next != GameResources.roundThreeAsked[y]) {
                        continue;
                    }

                    while ((next = r.nextInt() % (max + 1)) < min) {
                    }

                    y = -1;
                }

                GameResources.roundThreeAsked[GameResources.roundThreeUsed] = next;
                ++GameResources.roundThreeUsed;
                break;
            default:
                break;
        }
        return next;
    }

    /**
     * Input for the two options shown after a name is typed. The chosen option's label from
     * profileLabels is appended to the name, the name record and a new data record are added, and
     * the profile menu returns.
     */
    private void handleProfileInput(int maxSelectedIndex) {
        getKeyStates();
        int action = 0;
        try {
            action = getGameAction(lastKey);
        } catch (Exception e) {
        }

        if (isSelectKey(lastKey, action)) {
            profiles.readAll();
            // A profile is added while the store holds 10 records or fewer; otherwise
            // textLabels[6] is drawn.
            if (profiles.recordCount <= 10) {
                if (selected == 0) {
                    GameResources.nameInput = GameResources.nameInput + GameResources.profileLabels[0];
                } else {
                    GameResources.nameInput = GameResources.nameInput + GameResources.profileLabels[1];
                }
                // The name record is added before its data record, which is one of the two orders
                // that drawProfileList reads.
                profiles.add(GameResources.nameInput);
                // new profile data: level 1, all counters and scores at zero
                profiles.add("1000000000000000000000");

            } else {
                graphics.drawString(GameResources.textLabels[6], 20, 50, Graphics.BASELINE | Graphics.LEFT);
            }
            state = 4;
            lastKey = -586;
        } else if (isBackKey(lastKey, action)) {

            state = 4;
            lastKey = -586;

        } else {
            switch (action) {
                case Canvas.UP:
                    --selected;
                    if (selected == -1) {
                        selected = maxSelectedIndex;
                    }
                    break;
                case Canvas.DOWN:
                    ++selected;
                    if (selected == maxSelectedIndex + 1) {
                        selected = 0;
                    }
                    break;
                default:
                    break;
            }
        }
        // The reset keeps the key from being read again, and the 10 ms pause slows the loop on
        // this screen.
        lastKey = -5337;
        try {
            Thread.sleep(10L);
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Keypad entry of a profile name. Select accepts a non-empty name that no stored profile uses,
     * back leaves, 0 deletes, and 2 to 9 cycle through letters by multi-tap. With allowAllKeys
     * true, 0 and 1 would instead use keypad rows 0 and 1.
     */
    private void handleNameInput(int keyCode, boolean allowAllKeys) {
        int digit = -1;
        getKeyStates();
        int action = 0;
        try {
            action = getGameAction(lastKey);
        } catch (Exception e) {
        }

        if (isSelectKey(lastKey, action)) {
            if (GameResources.actionEnabled) {
                String text[] = profiles.readAll();
                editingName = false;
                // An empty name keeps the entry open.
                if (GameResources.nameInput.equals("")) {
                    editingName = true;
                } else if (profiles.recordCount > GameResources.emptyRecordCount) {

                    // refuse a name that is already stored
                    for (int i = profiles.recordCount - 1; i >= 0; i -= 2) {

                        if (text[i].endsWith(GameResources.profileLabels[1])) {
                            if (text[i].substring(0, text[i].length() - GameResources.profileLabels[1].length()).equals(GameResources.nameInput)) {
                                editingName = true;
                                profileExists = true;
                            }
                        } else if (text[i].substring(0, text[i].length() - GameResources.profileLabels[0].length()).equals(GameResources.nameInput)) {
                            editingName = true;
                            profileExists = true;
                        }
                    }
                }
                selected = 0;
            } else {
                state = 4;
            }
            lastKey = -586;
        } else if (isBackKey(lastKey, action)) {
            selected = 0;
            state = 4;
            lastKey = -586;
        }

        // multi-tap keypad: 0 deletes, 2-9 enter letters
        switch (keyCode) {
            // Key codes 48 to 57 are the characters '0' to '9', the values of Canvas.KEY_NUM0 to
            // KEY_NUM9.
            case 48:
                if (allowAllKeys) {
                    digit = 0;
                } else if (GameResources.nameCursor != -1) {
                    --GameResources.nameCursor;
                    GameResources.nameBuffer.setLength(GameResources.nameCursor + 1);
                    GameResources.keypadCharIndex = 0;
                    GameResources.lastKeypadKey = 0;
                }
                break;
            case 49:
                if (allowAllKeys) {
                    digit = 1;
                }
                break;
            case 50:
                digit = 2;
                break;
            case 51:
                digit = 3;
                break;
            case 52:
                digit = 4;
                break;
            case 53:
                digit = 5;
                break;
            case 54:
                digit = 6;
                break;
            case 55:
                digit = 7;
                break;
            case 56:
                digit = 8;
                break;
            case 57:
                digit = 9;
                break;
            // Any other key returns at once, without refreshing nameInput and without the pause.
            default:
                return;
        }

        if (digit != -1) {
            // The same key pressed within 1500 ms steps to the next character of that key's row;
            // otherwise a new character starts. Without allowAllKeys the last entry of each row is
            // skipped, so a 4-entry row cycles 0, 1, 2, 0.
            if (digit == GameResources.lastKeypadKey && System.currentTimeMillis() - GameResources.lastKeyTime <= 1500L) {
                ++GameResources.keypadCharIndex;

                int length = GameResources.keypadChars[GameResources.lastKeypadKey].length;
                if (!allowAllKeys) {
                    --length;
                }

                if (GameResources.keypadCharIndex == length) {
                    GameResources.keypadCharIndex = 0;
                }
            } else {
                // new character
                ++GameResources.nameCursor;
                // At nameMaxLength the cursor stays on the last character, which is then replaced.
                if (GameResources.nameCursor == GameResources.nameMaxLength) {
                    --GameResources.nameCursor;
                } else if (GameResources.nameBuffer.length() < GameResources.nameCursor + 1) {
                    GameResources.nameBuffer.setLength(GameResources.nameCursor + 1);
                }

                GameResources.lastKeypadKey = (byte) digit;
                GameResources.keypadCharIndex = 0;
            }

            // The character at the cursor is written on every press, whether new or repeated.
            GameResources.nameBuffer.setCharAt(GameResources.nameCursor, GameResources.keypadChars[GameResources.lastKeypadKey][GameResources.keypadCharIndex]);
            GameResources.lastKeyTime = System.currentTimeMillis();
        }
        // nameInput mirrors the buffer for drawing and for storing.
        GameResources.nameInput = GameResources.nameBuffer.toString();

        lastKey = -5281;
        try {
            Thread.sleep(80L);
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Rewrites the whole store. It reads every record, clears the store and adds the records back
     * from the last index to the first, putting profileData in place of the record at
     * profileRecordIndex.
     */
    private void saveProfile() {
        String str[] = this.profiles.readAll();

        int times = this.profiles.recordCount;

        this.profiles.clear();

        // rewrite every record, replacing the current profile's data
        for (int i = times - 1; i >= 0; --i) {
            if (i == GameResources.profileRecordIndex) {
                this.profiles.add(GameResources.profileData);
            } else {
                this.profiles.add(str[i]);
            }
        }
    }

    /**
     * Splits each of the first count strings into rows of charsPerLine characters, breaking at the
     * last space, and sets lineCount to the total number of rows. With width 8, "hello world
     * again" gives "hello   ", "world  " and " again".
     */
    private static String[] wrapLines(String[] source, int charsPerLine, int count) {
        String formatted[] = new String[200];
        int index = 0;
        for (byte i = 0; i < count; ++i) {
            int linesLength = 0;
            int start = 0;
            int end = charsPerLine;
            // Number of full rows. It is worked out again whenever padding makes the text longer.
            int length = source[i].length() / charsPerLine;
            for (byte j = 0; j < length; ++j) {
                formatted[index] = source[i].substring(start, end);
                // A row that does not end in a space is cut at its last space and padded back to
                // charsPerLine, and the next row starts at that space; the padding is added to
                // linesLength.
                if (formatted[index].charAt(charsPerLine - 1) != ' ') {
                    // break the line at the last space
                    for (int k = charsPerLine - 1; k > 0; --k) {
                        if (formatted[index].charAt(k) == ' ') {
                            formatted[index] = formatted[index].substring(0, k);
                            // Padding keeps every row exactly charsPerLine long, which the
                            // substring(k, charsPerLine) step below needs.
                            for (byte l = 0; l < charsPerLine - k; ++l) {
                                formatted[index] = formatted[index] + " ";
                            }
                            start = k + start;
                            end = start + charsPerLine;
                            linesLength += (charsPerLine - k);
                            length = (source[i].length() + linesLength) / charsPerLine;
                            break;
                        }
                    }
                } else {
                    start = end;
                    end += charsPerLine;
                }
                int k;
                // Leading spaces are dropped from each row.
                for (k = 0; formatted[index].charAt(k) == ' '; ++k) {
                }

                formatted[index] = formatted[index].substring(k, charsPerLine);
                ++index;
            }
            // The rest of the string after the last full row becomes the final row. A string
            // shorter than charsPerLine gives one row holding all of it.
            formatted[index] = source[i].substring(end - charsPerLine, source[i].length());
            ++index;
        }
        lineCount = index;
        return formatted;
    }

    /**
     * Draws the scrolling text box of the result screen on every frame. It wraps the loaded text
     * at 18 characters, shows three rows from scrollOffset, lets handleScrollKeys move the offset,
     * and updates the slider y used on the next redraw.
     */
    private void renderBox() {
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(f);

        String[] textStr = wrapLines(GameResources.questionLines, 18, itemCount);
        // lineCount is lowered by one after the wrap. computeCursorY and handleScrollKeys both use
        // the lowered value.
        --lineCount;
        drawCursorBox();
        int rowPosition = 115;
        graphics.setColor(0x7B007A);
        // Three rows from scrollOffset, 10 pixels apart from y 115, drawn untrimmed.
        for (int i = scrollOffset; i < 3 + scrollOffset; ++i) {
            graphics.drawString(textStr[i], 10, rowPosition, Graphics.BASELINE | Graphics.LEFT);
            rowPosition += 10;
        }
        // Held UP and DOWN keys move scrollOffset before the slider position is worked out.
        handleScrollKeys(3);
        startY = computeCursorY(lineCount, scrollOffset);
    }

    /**
     * Maps a text scroll offset to the slider's y on a 30-pixel track. Totals under 12 are raised
     * by one, offset 0 gives the top, and otherwise the last visible row (offset + 3) as a
     * percentage of the total sets the y: 20 lines at offset 5 give 40 percent and sliderTopY +
     * 12.
     */
    private static int computeCursorY(int totalLines, int offset) {

        if (totalLines < 12) {
            ++totalLines;
        }
        if (offset == 0) {
            return KeyTable.sliderTopY;
        }
        int percent = (offset + 3) * 100 / totalLines;
        return KeyTable.sliderTopY + percent * 30 / 100;
    }

    /**
     * Grey panel behind the three text rows of the result box.
     */
    private void drawCursorBox() {
        graphics.setColor(0xAAAAAA);
        graphics.fillRect(9, 108, 103, 30);
    }

    /**
     * Only stores the code; the game thread handles it on its next frame, so of several presses
     * within one frame the last one counts.
     */
    public final void keyPressed(int keyCode) {
        lastKey = keyCode;
    }

    /**
     * A key counts as select when its code and game action match one of these pairs. getGameAction
     * returns 0 for a code with no game action, and the handlers also keep 0 when it throws.
     */
    private static boolean isSelectKey(int keyCode, int gameAction) {
        return (gameAction == 0 && keyCode == -22)
                || ((gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -7)
                || ((gameAction == Canvas.FIRE || gameAction == 0) && keyCode == -4)
                || (gameAction == 0 && keyCode == 57346)
                || (gameAction == Canvas.FIRE && keyCode == -7)
                || (gameAction == 0 && keyCode == 22)
                || (gameAction == 0 && keyCode == -203);
    }

    /**
     * Back keys, matched in the same way as in isSelectKey.
     */
    private static boolean isBackKey(int keyCode, int gameAction) {
        return (gameAction == 0 && keyCode == -21)
                || ((gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -6)
                || ((gameAction == Canvas.FIRE || gameAction == 0) && keyCode == -1)
                || (gameAction == 0 && keyCode == 57345)
                || (gameAction == Canvas.FIRE && keyCode == -6)
                || (gameAction == 0 && keyCode == 21)
                || (gameAction == 0 && keyCode == -202);
    }

    /**
     * Scrolls the result text box while UP or DOWN is held. At offset 0 the UP branch adds one and
     * removes it again, so the offset stays at 0. DOWN stops once scrollOffset passes lineCount -
     * maxRow: with lineCount 8 after renderBox's decrement and 3 rows, the offset reaches 6 and
     * rows 6 to 8 show.
     */
    private void handleScrollKeys(int maxRow) {
        // handleInput has already read the key states this frame, which clears the latched
        // presses, so this reading reports keys that are still held.
        int keyState = getKeyStates();
        if ((keyState & UP_PRESSED) != 0) {
            if (scrollOffset + maxRow < maxRow + 1) {
                ++scrollOffset;
            }
            --scrollOffset;
        } else if ((keyState & DOWN_PRESSED) != 0 && scrollOffset <= lineCount - maxRow) {
            ++scrollOffset;
        }

        try {
            Thread.sleep(1L);
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Reads /Restexto{menuType}/subtema{screenState}.txt into up to 100 entries and sets
     * itemCount.
     */
    private String[] loadLines() {
        int column = 0;
        String[] textVector = new String[100];

        try {
            InputStream is = this.getClass().getResourceAsStream("/Restexto" + menuType + "/subtema" + screenState + ".txt");
            // itemCount is reset before reading, so it counts only the entries of this file.
            itemCount = 0;

            // entries end with '%', the file with '#'
            boolean firstSegment = true;
            for (int i = 0; i < 101; ++i) {
                int n = is.read();
                String str = "";
                char c;
                if ((c = (char) n) == '#') {
                    break;
                }

                for (; c != '%'; c = (char) (n = is.read())) {

                    // '@' ends a heading segment. The first one in the file becomes userName, and
                    // the segment's text is left out of the entry.
                    if (c == '@') {
                        if (firstSegment) {
                            userName = str;
                            firstSegment = false;
                        }
                        for (int j = column; j < 26; ++j) {
                            str += ' ';
                        }

                        str = "";
                        column = 0;
                    } else {
                        if (column == 25) {
                            column = 0;
                        }
                        ++column;
                        str += (char) n;
                    }
                }

                ++itemCount;
                textVector[i] = str;
            }
            is.close();
            // On an IOException, the entries read so far are returned.
            return textVector;
        } catch (IOException ce) {
        }
        return textVector;
    }

    private void loadTopicImage() {
        try {
            // If loading fails, topicImage keeps the previous image.
            GameResources.topicImage = new ImageResource("/imagen" + imageNumber + ".png", 0);
        } catch (Exception ce) {
        }
    }

    private void drawHeader() {
        // Fills a 44 by 82 column centred on the screen in 0x871751, behind the top banner.
        graphics.setColor(0x871751);
        graphics.fillRect(getWidth() / 2 - 22, 0, 44, 82);
    }

    /**
     * Closes the previous player and creates a new MIDI player for the sound numbered soundIndex:
     * 1 on return to the main menu, 2 for answer moves, 3 after a right answer and 4 after a wrong
     * one. Failures are ignored, so the game carries on without sound.
     */
    private void playMusic() {
        try {
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(this.getClass().getResourceAsStream("/Res_sonido/Sonido" + soundIndex + ".MID"), "audio/midi");
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Sets where the topic image goes for each image number; a number without a case keeps the
     * previous position. Callers run it after loadTopicImage and before they place topicImage at
     * KeyTable.topicImageX and KeyTable.topicImageY.
     */
    private void layoutTopic() {
        switch (imageNumber) {
            case 10:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 31;
                break;
            case 11:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 31;
                break;
            case 12:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 43;
                break;
            case 20:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 21:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 22:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 23:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 24:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 49;
                break;
            case 25:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 26:
                KeyTable.topicImageX = 50;
                KeyTable.topicImageY = 35;
                break;
            case 27:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 28:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 29:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 30:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 31:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 32:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 33:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 34:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 30;
                break;
            case 35:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 36:
                KeyTable.topicImageX = 50;
                KeyTable.topicImageY = 32;
                break;
            case 37:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 39:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 40:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 41:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 42:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 43:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 44:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 35;
                break;
            case 50:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 51:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 52:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 53:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 54:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 55:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 60:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 61:
                KeyTable.topicImageX = 55;
                KeyTable.topicImageY = 32;
                break;
            case 62:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 40;
                break;
            case 70:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 37;
                break;
            case 71:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 30;
                break;
            case 80:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 81:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 82:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 32;
                break;
            case 83:
                KeyTable.topicImageX = 45;
                KeyTable.topicImageY = 31;
                break;
            default:
                break;
        }
    }
}
