import org.junit.After;
import org.junit.BeforeClass;

/**
 * Test helper: a test class plays one game, started once in its own JVM. Each test begins and
 * ends at the main menu.
 */
public abstract class GameTest {

    protected static GameDriver game;

    @BeforeClass
    public static void startGame() {
        game = GameDriver.start();
    }

    @After
    public void backToMainMenu() {
        game.home();
    }
}
