/*
 * Checks profile creation, choice and deletion against the records in ProfileStore, which is
 * emptied before each test. Each profile is two records: the name with "Boy" or "Girl" appended,
 * then a 22-digit data string. readAll returns records newest first, so a single profile reads
 * back as data and then name. Names are typed with the phone's digit keys, and repeated presses of
 * one key cycle through its letters.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Profiles: create, choose and delete, from the main menu.
 */
public class ProfileTest extends GameTest {

    /**
     * Level 1 with every count and score zero, which is the data a new profile gets.
     */
    private static final String NEW_DATA = "1000000000000000000000";
    /**
     * Key code of the digit 0. In MIDP the digit keys report their character codes, 48 to 57.
     */
    private static final int KEY_0 = 48;

    @Before
    public void emptyStore() {
        new ProfileStore().clear();
    }

    private static int key(int digit) {
        return KEY_0 + digit;
    }

    /**
     * From the main menu to the screen of the profile menu's entry, which is in the given state.
     */
    private static void openProfileMenu(int entry, int state) {
        // Main menu entry 0 opens state 4. From there, entry 0 leads to state 8, entry 1 to name
        // entry in state 6, and entry 2 to state 7.
        game.choose(0);
        game.waitState(4);
        game.choose(entry);
        game.waitState(state);
    }

    private static void openNameEntry() {
        openProfileMenu(1, 6);
    }

    private static String[] records() {
        return new ProfileStore().readAll();
    }

    @Test
    public void newProfileStoresNameWithChoiceAndFreshData() {
        openNameEntry();
        // Key 2 pressed twice gives B, and key 6 pressed three times gives O, since each repeat
        // cycles the letter before it.
        game.press(key(2), key(2), key(6), key(6), key(6));
        assertEquals("BO", GameResources.nameInput);
        game.press(GameDriver.OK);
        assertFalse(QuizCanvas.editingName);
        // After the name is confirmed, entry 1 stores it with "Girl".
        game.choose(1);
        game.waitState(4);
        assertArrayEquals(new String[] {NEW_DATA, "BOGirl"}, records());
    }

    @Test
    public void nameEntryCyclesLettersDeletesAndKeepsSixLetters() {
        openNameEntry();
        // Four presses of key 2 cycle A, B, C and back to A. Key 3 then starts a new letter, D,
        // and key 0 deletes it.
        game.press(key(2), key(2), key(2), key(2), key(3));
        assertEquals("AD", GameResources.nameInput);
        game.press(key(0));
        assertEquals("A", GameResources.nameInput);
        game.press(key(4), key(5), key(6), key(7), key(8), key(9));
        assertEquals("AGJMPW", GameResources.nameInput);
        // With six letters entered, pressing key 9 again cycles the last letter from W to X.
        game.press(key(9));
        assertEquals("AGJMPX", GameResources.nameInput);
        // After the pause, the press no longer continues the cycle. With six letters already
        // entered, the name ends in W again rather than growing to seven letters.
        GameDriver.sleep(1600);
        game.press(key(9));
        assertEquals("AGJMPW", GameResources.nameInput);
    }

    @Test
    public void emptyNameAndStoredNameAreRefused() {
        ProfileStore store = new ProfileStore();
        store.add("BOBoy");
        store.add(NEW_DATA);
        openNameEntry();
        // OK with no name keeps name entry open. A name that is already stored, here BO, sets
        // profileExists and adds nothing.
        game.press(GameDriver.OK);
        assertTrue(QuizCanvas.editingName);
        assertEquals(6, game.canvas.state);

        game.press(key(2), key(2), key(6), key(6), key(6), GameDriver.OK);
        assertTrue(QuizCanvas.profileExists);
        assertEquals(6, game.canvas.state);
        assertEquals(2, records().length);
    }

    @Test
    public void fullStoreShowsItsMessageAndConfirmLeaves() {
        ProfileStore store = new ProfileStore();
        // Five profiles make ten records, enough for name entry to show the full-store message
        // with its action disabled. A letter and OK then leave without storing anything.
        for (int i = 0; i < 5; ++i) {
            store.add("P" + i + "Boy");
            store.add(NEW_DATA);
        }
        openNameEntry();
        GameDriver.waitFor("the full-store message", () -> !GameResources.actionEnabled);
        game.press(key(2), GameDriver.OK);
        game.waitState(4);
        assertEquals(10, records().length);
    }

    @Test
    public void chosenProfileIsLoadedAndLeadsThroughLevelPagesToGameMenu() {
        ProfileStore store = new ProfileStore();
        store.add("ANABoy");
        store.add(NEW_DATA);
        store.add("EVAGirl");
        // Level 2, round counts 1, 2 and 3, score 150, and level scores 120 and 30, as the
        // assertions below read them. Level 2 opens on topic 52.
        store.add("2010203150120030000000");
        openProfileMenu(0, 8);
        game.highlight(1);
        // Highlighting a row loads that profile at once, before any OK.
        GameDriver.waitFor("the second profile", () -> "EVA".equals(game.canvas.userName) && !game.canvas.needsRedraw);
        assertEquals(2, GameResources.userLevel);
        assertEquals(1, GameResources.roundOneCorrect);
        assertEquals(2, GameResources.roundTwoCorrect);
        assertEquals(3, GameResources.roundThreeCorrect);
        assertEquals(150, GameResources.score);
        assertEquals(120, GameResources.levelOneScore);
        assertEquals(30, GameResources.levelTwoScore);
        assertEquals(52, QuizCanvas.levelTopic);

        game.press(GameDriver.OK);
        GameDriver.waitFor("the level page", () -> QuizCanvas.screenState == 52);
        game.press(GameDriver.OK);
        game.waitState(2);
        GameDriver.waitFor("the game menu", () -> game.canvas.lastState == 2 && !game.canvas.needsRedraw);
        assertEquals("Learn", GameResources.optionLabels[0]);
        assertEquals("Train", GameResources.optionLabels[1]);
    }

    @Test
    public void firstLevelProfileShowsWelcomePageBeforeBeginnerPage() {
        ProfileStore store = new ProfileStore();
        store.add("ANABoy");
        store.add(NEW_DATA);
        openProfileMenu(0, 8);
        GameDriver.waitFor("the profile", () -> "ANA".equals(game.canvas.userName) && !game.canvas.needsRedraw);
        game.press(GameDriver.OK);
        // A level 1 profile shows topic 50, then topic 51 in state 5, and only then the game menu.
        assertEquals(50, QuizCanvas.levelTopic);
        game.press(GameDriver.OK);
        assertEquals(51, QuizCanvas.levelTopic);
        assertEquals(5, game.canvas.state);
        game.press(GameDriver.OK);
        game.waitState(2);
    }

    @Test
    public void deleteAsksFirstThenRemovesOnlyThatProfile() {
        ProfileStore store = new ProfileStore();
        String[] names = {"ANABoy", "EVAGirl", "LUZGirl"};
        for (int i = 0; i < names.length; ++i) {
            store.add(names[i]);
            // The data strings are "1000…", "1010…" and "1020…", so the remaining records show
            // which profile's data was removed.
            store.add("10" + i + "0000000000000000000");
        }
        openProfileMenu(2, 7);
        game.highlight(1);
        GameDriver.waitFor("the second profile", () -> "EVA".equals(game.canvas.userName) && !game.canvas.needsRedraw);
        game.press(GameDriver.OK);
        // The first OK only asks; the store keeps all six records until the second OK.
        assertTrue(QuizCanvas.deletePending);
        assertEquals(6, records().length);
        game.press(GameDriver.OK);
        assertFalse(QuizCanvas.deletePending);
        // EVA's name and data are gone. The rest read newest first: LUZ's data and name, then
        // ANA's.
        assertArrayEquals(new String[] {"1020000000000000000000", "LUZGirl", "1000000000000000000000", "ANABoy"},
                records());
    }

    @Test
    public void backLeadsFromProfileScreensToMainMenu() {
        // BACK leads from each profile screen to state 4, and from there to the main menu.
        openProfileMenu(0, 8);
        game.press(GameDriver.BACK);
        game.waitState(4);
        game.choose(1);
        game.waitState(6);
        game.press(GameDriver.BACK);
        game.waitState(4);
        game.press(GameDriver.BACK);
        game.waitState(1);
    }
}
