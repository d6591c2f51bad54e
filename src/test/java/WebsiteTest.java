/*
 * Drives the game through its menus, records each message the host reports, and passes once the
 * game thread has ended and some recorded message mentions the publisher's page.
 */
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

/**
 * Extras -> website asks the host to open the publisher's page, then the game ends.
 */
public class WebsiteTest {

    @Test
    public void websiteEntryRequestsThePageAndEndsTheGame() {
        List<String> messages = new ArrayList<String>();
        Message.addListener((level, title, text, thrown) -> {
            // The listener may run on another thread, so it writes the list under the same lock
            // the polling check reads it under.
            synchronized (messages) {
                messages.add(title + " " + text);
            }
        });
        GameDriver game = GameDriver.start();
        game.choose(2);
        game.waitState(19);
        game.choose(2);
        GameDriver.waitFor("the end of the game", () -> game.canvas.gameThread == null);
        GameDriver.waitFor("the request", () -> {
            synchronized (messages) {
                // The list's toString joins all entries, so one contains call searches every
                // recorded message.
                return messages.toString().contains("http://wap.publisher.example/");
            }
        });
    }
}
