/*
 * Robolectric tests of whole game runs through Phone, which starts the game as the launcher does
 * and talks to the server it started. They cover the character pick, the waiting dialog, loading
 * the objects and the game id, and the countdown. They also cover the stop confirmation and the
 * game-over screen with its score upload. play() returns only after the objects and a game id have
 * arrived.
 */
package runaway.games.runaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    final Phone phone = new Phone();

    @Test
    public void pickingACharacterOpensTheCameraWithItsPreview() throws Exception {
        CameraActivity game = phone.start(R.id.girl);
        // The girl button is stored as gender "2".
        assertEquals("2", Utiles.getData(game).getString("gender", null));
        assertEquals(game.show_camera, game.frameLayout.getChildAt(0));
        assertTrue(shadowOf(game.mCamera).isPreviewing());
    }

    @Test
    public void theGameScreenWaitsForTheObjects() throws Exception {
        CameraActivity game = phone.start(R.id.boy);
        assertTrue(ShadowDialog.getShownDialogs().contains(game.dialog));
        assertEquals("Please Wait", shadowOf(game.dialog).getTitle());
        // The countdown starts at ten minutes.
        assertEquals("Time : 10:00", game.rest_time.getText().toString());
    }

    @Test
    public void theActiveObjectsLoadAndTheDialogCloses() throws Exception {
        CameraActivity game = phone.play();
        assertFalse(game.dialog.isShowing());
        // The server's objects file yields six places once loaded.
        assertEquals(6, game.all_places.size());
    }

    @Test
    public void aNewGameTakesItsIdFromTheServer() throws Exception {
        CameraActivity game = phone.play();
        // The server logs each request as method, call and decoded fields separated by spaces. The
        // trailing space keeps player_id=1 from also matching player_id=10.
        assertTrue(Phone.server.contains("POST new_game player_id=1 "));
        // The id must be a positive whole number with no leading zero.
        assertTrue(game.game_id.matches("[1-9][0-9]*"));
    }

    @Test
    public void withNoServerTheToastShowsAndTheDialogCloses() throws Exception {
        // Starting the server first puts a non-null value in runaway.server, so it can be restored
        // in finally, and the start() below then skips its own server start.
        Phone.startServer();
        // Pointing the app at port 1 on loopback, where no server is expected, makes its requests
        // fail.
        String server = System.setProperty("runaway.server", "http://127.0.0.1:1/api_mobile/");
        try {
            CameraActivity game = phone.start(R.id.boy);
            Phone.waitFor(() -> !game.dialog.isShowing());
            // A failed load shows exactly one toast and leaves the place list empty.
            assertEquals(1, ShadowToast.shownToastCount());
            assertTrue(game.all_places.isEmpty());
        } finally {
            System.setProperty("runaway.server", server);
        }
    }

    @Test
    public void theCountdownEndsInALossThatCanBePlayedAgain() throws Exception {
        CameraActivity game = phone.play();
        // idleFor moves the fake clock, so 2 seconds take 10:00 down to 09:58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Time : 09:58", game.rest_time.getText().toString());
        // 700 seconds run past the 600-second countdown, so time alone ends the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(700));
        assertFalse(game.inGame);
        View play = phone.gameOver().findViewById(R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Play again starts CameraActivity anew.
        assertEquals(CameraActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingTheGameScreenStopsTheCountdown() throws Exception {
        CameraActivity game = phone.play();
        // After onDestroy, running the clock past the countdown must leave the game in play, so
        // the countdown has to stop with the screen.
        game.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(700));
        assertTrue(game.inGame);
    }

    @Test
    public void stoppingAsksFirstAndEndsTheGameWithoutPlayAgain() throws Exception {
        CameraActivity game = phone.play();
        game.onBackPressed();
        // Answering no keeps the game going; stop_game, called directly with no view, asks again,
        // and yes then ends the game.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertTrue(game.inGame);
        game.stop_game(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertFalse(game.inGame);
        View over = phone.gameOver();
        // A chosen stop hides play again, and the stop button leads back to HomeActivity.
        assertEquals(View.GONE, over.findViewById(R.id.play).getVisibility());
        over.findViewById(R.id.stop).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameOverShowsTheCountsAndSendsTheScoreWithTheGameId() throws Exception {
        CameraActivity game = phone.play();
        // The first fix takes a coin and the second a box; a score of 6 matches one coin plus the
        // box's five.
        phone.walk(1, 30.0001, 31.0, 0);
        phone.walk(1, 30.0005, 31.0, 0);
        game.GameOver(false);
        View over = phone.gameOver();
        assertEquals("1", ((TextView) over.findViewById(R.id.coins)).getText().toString());
        assertEquals("1", ((TextView) over.findViewById(R.id.boxs)).getText().toString());
        assertEquals("Boxs Contains 5 Coins", ((TextView) over.findViewById(R.id.content)).getText().toString());
        // The upload goes out on a background thread, so the test polls the server log for the
        // score line carrying this game's id.
        Phone.waitFor(() -> Phone.server.stream().anyMatch(line -> line.startsWith("POST set_high_score score=6 ")
                && line.contains(" game_id=" + game.game_id + " ")));
    }
}
