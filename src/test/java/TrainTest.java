/*
 * Plays the train quiz through the shared GameDriver as stored profiles. A level runs from the
 * level page through ten questions over three rounds, with the right/wrong page and the score page
 * after each question, to the level's closing page. Answers are picked using the canvas's
 * correctOption. Results are checked against the static score fields and the records left in
 * ProfileStore.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/**
 * Train: the level page, the ten-question quiz and the level scores.
 */
public class TrainTest extends GameTest {

    private static final String BEGINNER = GameDriver.FIRST_LEVEL;
    /**
     * Level 2, one right answer in each round, score 100 and level one score 100.
     */
    private static final String AMATEUR = "2010101100100000000000";

    /**
     * From the game menu to the level page.
     */
    private static void openLevelPage() {
        game.choose(1);
        // Game menu entry 1 opens state 9, whose entry 0 shows the level page in state 23; entry 1
        // of state 9 leads to the statistics.
        game.waitState(9);
        game.choose(0);
        game.waitState(23);
        GameDriver.waitFor("the level page", () -> game.canvas.lastState == 23);
    }

    /**
     * From the game menu to the page before the first question of the level in the given row.
     */
    private static void startLevel(int row) {
        openLevelPage();
        game.choose(row);
        game.waitState(10);
    }

    private static void showQuestion() {
        game.press(GameDriver.OK);
        game.waitState(11);
        // needsLoad stays set until the question's text is ready, so correctOption is read only
        // after it clears.
        GameDriver.waitFor("the question", () -> !game.canvas.needsLoad);
    }

    /**
     * Answers the question on screen and goes on past the right/wrong page to the score page.
     */
    private static void answer(boolean right) {
        // correctOption counts from 1, while highlight rows count from 0. A wrong answer takes the
        // next row, wrapping around: with correctOption 3 the right row is 2 and the wrong one is
        // 0.
        int correct = game.canvas.correctOption - 1;
        game.highlight(right ? correct : (correct + 1) % 3);
        game.press(GameDriver.OK);
        game.waitState(12);
        game.press(GameDriver.OK);
        game.waitState(13);
    }

    /**
     * Plays a level of ten questions, answering the given ones wrong, up to its closing page.
     */
    private static void playLevel(int row, int... wrong) {
        startLevel(row);
        for (int question = 1; question <= 10; ++question) {
            showQuestion();
            boolean right = true;
            for (int w : wrong) {
                // A question is right unless its number is in the list. With wrong = {3, 7},
                // questions 3 and 7 go wrong and the other eight go right.
                right &= w != question;
            }
            answer(right);
            game.press(GameDriver.OK);
        }
        game.waitState(5);
        GameDriver.waitFor("the closing page", () -> QuizCanvas.screenState == QuizCanvas.levelEndTopic);
    }

    @Test
    public void passingFirstLevelStoresItsScoreAndRaisesTheProfile() {
        game.playAs(BEGINNER);
        startLevel(0);
        Set<String> asked = new HashSet<String>();
        for (int question = 1; question <= 10; ++question) {
            showQuestion();
            int round = GameResources.currentRound;
            // Question ids run from 1 to 4, and none repeats within a round.
            assertTrue("repeated in round " + round, asked.add(round + ":" + game.canvas.questionId));
            assertTrue(game.canvas.questionId >= 1 && game.canvas.questionId <= 4);
            if (round == 2) {
                // In round 2, RIGHT shows the question's picture and LEFT hides it; round 3 shows
                // the picture without any key.
                game.press(GameDriver.RIGHT);
                assertTrue(QuizCanvas.imageShown);
                GameDriver.waitFor("the picture", () -> game.canvas.imageNumber == game.canvas.questionImage);
                game.press(GameDriver.LEFT);
                assertFalse(QuizCanvas.imageShown);
            } else if (round == 3) {
                GameDriver.waitFor("the picture", () -> game.canvas.imageNumber == game.canvas.questionImage);
            }
            answer(true);
            game.press(GameDriver.OK);
        }
        game.waitState(5);
        GameDriver.waitFor("the pass page", () -> QuizCanvas.screenState == 56);
        assertEquals(2, GameResources.userLevel);
        assertEquals(GameResources.score, GameResources.levelOneScore);
        // Passing stores the new data as the newest record. ANA's old data record no longer
        // appears, and EVA's records stay.
        String[] records = new ProfileStore().readAll();
        String data = records[0];
        assertEquals(GameResources.profileData, data);
        assertEquals("ANAGirl", records[1]);
        assertEquals(BEGINNER, records[2]);
        assertEquals("EVABoy", records[3]);
        assertEquals(10, GameResources.roundOneCorrect + GameResources.roundTwoCorrect + GameResources.roundThreeCorrect);
        // The expected data is rebuilt from the fields: level 2, three two-digit round counts,
        // then the score twice (as the total and as level one's score), then nine zeros. With
        // counts 3, 3 and 4 and score 95, this reads 2030304095095000000000.
        assertEquals("2" + pad(GameResources.roundOneCorrect).substring(1) + pad(GameResources.roundTwoCorrect).substring(1)
                + pad(GameResources.roundThreeCorrect).substring(1) + pad(GameResources.score) + pad(GameResources.score)
                + "000000000", data);
        game.press(GameDriver.OK);
        game.waitState(2);
        assertEquals(52, QuizCanvas.levelTopic);
    }

    private static String pad(int value) {
        // Gives three digits with leading zeros: 7 becomes 1007 and then 007. Taking substring(1)
        // of that gives the two-digit round count 07.
        return String.valueOf(1000 + value).substring(1);
    }

    @Test
    public void eightRightAnswersFailAndStoreNothing() {
        game.playAs(BEGINNER);
        // With questions 3 and 7 wrong, eight right answers are not enough. The closing page is
        // topic 55, and the stored data stays as it was.
        playLevel(0, 3, 7);
        assertEquals(55, QuizCanvas.levelEndTopic);
        assertEquals(BEGINNER, new ProfileStore().readAll()[0]);
        game.press(GameDriver.OK);
        game.waitState(2);
        // The game menu then keeps the level 1 page.
        assertEquals(51, QuizCanvas.levelTopic);
    }

    @Test
    public void nineRightAnswersPassButReplayChangesNoStoredScore() {
        game.playAs(AMATEUR);
        // Nine right answers pass, closing on topic 56. But replaying a level already passed
        // leaves levelOneScore at 100 and the stored data unchanged.
        playLevel(0, 5);
        assertEquals(56, QuizCanvas.levelEndTopic);
        assertEquals(100, GameResources.levelOneScore);
        assertEquals(AMATEUR, new ProfileStore().readAll()[0]);
        game.press(GameDriver.OK);
        game.waitState(2);
        assertEquals(52, QuizCanvas.levelTopic);
    }

    @Test
    public void rightAddsFiveAndSecondsLeftWrongTakesFiveTimeOutLeavesScore() {
        game.playAs(AMATEUR);
        startLevel(1);
        assertEquals(2, GameResources.userLevel);
        showQuestion();
        int before = GameResources.score;
        answer(true);
        // A right answer adds 5 plus the time counter. The counter may tick once between scoring
        // and reading, so either value is accepted.
        int bonus = GameResources.score - before - 5;
        assertTrue(bonus == game.canvas.timeCounter || bonus == game.canvas.timeCounter + 1);
        game.press(GameDriver.OK);

        showQuestion();
        before = GameResources.score;
        answer(false);
        // A wrong answer takes 5 off the score.
        assertEquals(before - 5, GameResources.score);
        game.press(GameDriver.OK);

        showQuestion();
        before = GameResources.score;
        // No key is pressed here. The time-out ends the question at counter 0 as a wrong answer,
        // and the score is left as it was.
        game.waitState(12);
        assertEquals(0, game.canvas.timeCounter);
        GameDriver.waitFor("the wrong-answer page", () -> !game.canvas.needsRedraw);
        assertFalse(QuizCanvas.answerCorrect);
        assertEquals(before, GameResources.score);
        game.press(GameDriver.OK, GameDriver.OK);
        game.waitState(10);
    }

    @Test
    public void levelPageReachesOnlyOpenLevels() {
        game.playAs(BEGINNER);
        openLevelPage();
        // A level 1 profile reaches only the first row, so DOWN stays on 0. A level 2 profile
        // reaches two rows, and DOWN wraps from 1 back to 0.
        game.press(GameDriver.DOWN);
        assertEquals(0, QuizCanvas.selected);
        game.home();

        game.playAs(AMATEUR);
        openLevelPage();
        game.press(GameDriver.DOWN);
        assertEquals(1, QuizCanvas.selected);
        game.press(GameDriver.DOWN);
        assertEquals(0, QuizCanvas.selected);
    }
}
