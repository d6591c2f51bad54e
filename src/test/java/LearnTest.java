/*
 * Walks the learn screens as stored profiles of each level. The path runs from the game menu
 * through a text page to the categories, then to a category's topics and into topic pages. Along
 * the way it checks titles, pictures, scrolling, two-column movement, page turning and which
 * topics each level opens. Screens are told apart by the canvas state and QuizCanvas.screenState,
 * and pages by the start of their first text line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Learn: the category list, each category's topics, and the topic pages.
 */
public class LearnTest extends GameTest {

    /**
     * Profile data for levels 1 to 4. The first digit is the level, and the three-digit fields
     * after the round counts hold the level scores, in the same layout ProfileTest reads.
     */
    private static final String BEGINNER = GameDriver.FIRST_LEVEL;
    private static final String AMATEUR = "2000000000100000000000";
    private static final String PROFESSIONAL = "3000000000100100000000";
    private static final String GURU = "4000000000100100100000";

    /**
     * From the game menu to the list of the given category's topics.
     */
    private static void openCategory(int category) {
        game.choose(0);
        // Entry 0 shows a text page first (screenState resultFirstTopic), and only OK leads on to
        // the categories.
        GameDriver.waitFor("the text before the categories", () -> QuizCanvas.screenState == GameResources.resultFirstTopic);
        game.press(GameDriver.OK);
        GameDriver.waitFor("the categories", () -> QuizCanvas.screenState == GameResources.categoryTopic
                && !game.canvas.needsRedraw);
        assertEquals("Body", GameResources.menuLabels[0]);
        game.choose(category);
        // Category 2 goes straight into its one topic page in state 5, with no text page or topic
        // list in between. The test for it waits for that state itself.
        if (category != 2) {
            GameDriver.waitFor("the text before the topics", () -> QuizCanvas.screenState == GameResources.resultSecondTopic);
            game.press(GameDriver.OK);
            GameDriver.waitFor("the topics", () -> game.canvas.state == 3 && QuizCanvas.screenState == category);
        }
    }

    private static void waitForPage(String start) {
        // The first line is null until a page's text is laid out. A page counts as shown once its
        // first line starts with the expected words and the redraw has finished.
        GameDriver.waitFor("the page " + start, () -> GameResources.questionLines[0] != null
                && GameResources.questionLines[0].startsWith(start) && !game.canvas.needsRedraw);
    }

    @Test
    public void topicPageShowsTitlePictureAndScrollingText() {
        game.playAs(BEGINNER);
        Object picture = GameResources.topicImage;
        openCategory(0);
        assertEquals("Hygiene", GameResources.menuLabels[1]);
        game.choose(1);
        game.waitState(5);
        waitForPage("Wash every day");
        // A topic page's title is read back through the canvas's userName field. The picture
        // object must differ from the one the profile screen left.
        assertEquals("Hygiene", game.canvas.userName);
        assertNotSame(picture, GameResources.topicImage);

        // DOWN is held rather than pressed, because scrolling goes on while the key stays down.
        // Afterwards the slider lies below its top position.
        game.hold(GameDriver.DOWN, () -> QuizCanvas.scrollOffset > 0);
        GameDriver.waitFor("the slider", () -> QuizCanvas.startY > KeyTable.sliderTopY);

        game.press(GameDriver.BACK);
        game.waitState(3);
        // BACK returns to the list with the opened entry still highlighted.
        assertEquals(1, QuizCanvas.selected);
        game.press(GameDriver.BACK);
        GameDriver.waitFor("the categories", () -> QuizCanvas.screenState == GameResources.categoryTopic);
        game.press(GameDriver.BACK);
        game.waitState(2);
    }

    @Test
    public void keysPressedWithinOneFrameOfAListAreBothTaken() {
        game.playAs(BEGINNER);
        openCategory(0);
        // pressAtOnce skips the wait for the next frame, so DOWN and OK can reach the same frame.
        // The test passes only if both are taken, which opens entry 1's page, and the game thread
        // stays alive.
        game.pressAtOnce(GameDriver.DOWN);
        game.pressAtOnce(GameDriver.OK);
        game.waitState(5);
        waitForPage("Wash every day");
        assertTrue(game.canvas.gameThread.isAlive());
    }

    @Test
    public void twoColumnListsMoveBetweenColumnsAndLongListsScroll() {
        game.playAs(BEGINNER);
        openCategory(3);
        // RIGHT from entry 0 lands on entry 3 in the second column. After LEFT back to 0 and DOWN
        // twice to 2, RIGHT leaves the highlight at 2.
        game.press(GameDriver.RIGHT);
        assertEquals(3, QuizCanvas.selected);
        game.press(GameDriver.LEFT, GameDriver.DOWN, GameDriver.DOWN, GameDriver.RIGHT);
        assertEquals(2, QuizCanvas.selected);
        game.press(GameDriver.BACK);
        game.waitState(3);

        game.highlight(1);
        game.press(GameDriver.OK, GameDriver.OK);
        GameDriver.waitFor("the long list", () -> QuizCanvas.screenState == 1 && game.canvas.state == 3);
        // Twenty DOWN presses end at entry 17 with an offset of 12. So the highlighted entry is
        // drawn five rows below the first one shown.
        for (int i = 0; i < 20; ++i) {
            game.press(GameDriver.DOWN);
        }
        assertEquals(17, QuizCanvas.selected);
        assertEquals(12, QuizCanvas.scrollOffset);
    }

    @Test
    public void categoryTwoOpensItsTopicAndBackReturnsToCategories() {
        game.playAs(BEGINNER);
        openCategory(2);
        game.waitState(5);
        waitForPage("A health check-up");
        assertEquals("Check-ups", game.canvas.userName);
        game.press(GameDriver.BACK);
        GameDriver.waitFor("the categories", () -> QuizCanvas.screenState == GameResources.categoryTopic);
    }

    @Test
    public void eachLevelKeepsItsTopicsClosed() {
        String[] profiles = {BEGINNER, AMATEUR, PROFESSIONAL, GURU};
        // Entry 2 of category 1 opens only at level 4, and entry 3 opens from level 2 on. A page
        // that opens shows as state 5.
        boolean[] opensTopic22 = {false, false, false, true};
        boolean[] opensTopic23 = {false, true, true, true};
        for (int level = 0; level < profiles.length; ++level) {
            game.playAs(profiles[level]);
            openCategory(1);
            game.choose(2);
            assertEquals("topic 22 at level " + (level + 1), opensTopic22[level], game.canvas.state == 5);
            // Only an opened page needs BACK; a closed topic leaves the list in place for choosing
            // entry 3.
            if (game.canvas.state == 5) {
                game.press(GameDriver.BACK);
                game.waitState(3);
            }
            game.choose(3);
            assertEquals("topic 23 at level " + (level + 1), opensTopic23[level], game.canvas.state == 5);
            game.home();
        }
    }

    @Test
    public void pagedTopicsTurnPagesWithLeftAndRight() {
        game.playAs(BEGINNER);
        openCategory(0);
        game.press(GameDriver.OK);
        waitForPage("Puberty starts");
        // The topic has four pages. From page 2, LEFT goes to page 1 and then wraps to page 4.
        assertEquals(4, QuizCanvas.subtopicCount);
        game.press(GameDriver.RIGHT);
        waitForPage("You grow taller");
        game.press(GameDriver.LEFT, GameDriver.LEFT);
        assertEquals(4, QuizCanvas.subtopicSelection);
        waitForPage("The voice may");
        game.press(GameDriver.BACK);
        game.waitState(3);
        assertEquals(0, QuizCanvas.selected);
        game.home();

        game.playAs(PROFESSIONAL);
        openCategory(3);
        game.choose(2);
        waitForPage("Some infections");
        game.press(GameDriver.RIGHT);
        waitForPage("The HPV vaccine");
        Object firstPicture = GameResources.topicImage;
        game.press(GameDriver.RIGHT);
        waitForPage("Hepatitis B harms");
        // The third page of this topic brings a new picture, number 21.
        assertTrue(firstPicture != GameResources.topicImage);
        assertEquals(21, game.canvas.imageNumber);
        game.press(GameDriver.BACK);
        game.waitState(3);
        assertEquals(2, QuizCanvas.selected);
    }
}
