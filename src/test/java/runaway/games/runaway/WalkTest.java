/*
 * Robolectric walks among the server's objects through Phone. Each step moves the clock, sends a
 * GPS fix and then a compass heading. The tests then read CameraActivity's counters, drawn views
 * and the server's request log. They cover drawing the objects in view, taking coins and boxes,
 * adding up magnet timers, and getting past baffles by shaking.
 */
package runaway.games.runaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Walks about the objects of stubs/objects.json, which stand north of 30, 31. */
@RunWith(RobolectricTestRunner.class)
public class WalkTest {
    final Phone phone = new Phone();

    @Test
    public void everyFifthReadingDrawsTheObjectsInViewAndTheNearest() throws Exception {
        CameraActivity game = phone.play();
        // Five readings facing east draw nothing, because the objects stand to the north.
        for (int i = 0; i < 5; i++) phone.walk(1, 30.0, 31.0, 90);
        assertEquals(0, game.allFoundAbles.getChildCount());
        // Five readings facing 10° bring one object into view.
        for (int i = 0; i < 5; i++) phone.walk(1, 30.0, 31.0, 10);
        assertEquals(1, game.allFoundAbles.getChildCount());
        // Kinds with nothing close enough show as 50+ m.
        assertEquals("nearest coin : 44 m\nnearest box : 50+ m\nnearest magnet : 50+ m", game.nearest.getText().toString());
    }

    @Test
    public void walkingNearTakesCoinsAndBoxesAndTellsTheServer() throws Exception {
        CameraActivity game = phone.play();
        // A fix 0.0001° north, about 11 m, takes a coin and starts its sound.
        phone.walk(1, 30.0001, 31.0, 0);
        assertEquals("1", game.coins_count.getText().toString());
        assertTrue(game.mp.isPlaying());
        phone.walk(1, 30.0005, 31.0, 0);
        assertEquals("1", game.boxs_count.getText().toString());
        // Each pickup must reach the server as its own take_object request.
        Phone.waitFor(() -> Phone.server.contains("POST take_object Type=2 ID=1 ")
                && Phone.server.contains("POST take_object Type=1 ID=2 "));
    }

    @Test
    public void eachMagnetAddsItsTimerToOneCountdown() throws Exception {
        CameraActivity game = phone.play();
        phone.walk(1, 30.0009, 31.0, 0);
        // The first magnet starts the countdown at 45 seconds.
        assertEquals("00:45", game.magnets_count.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(40, game.magnet, 1);
        phone.walk(1, 30.0023, 31.0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // After 5 seconds, 40 are left; one more second plus the 9 seconds here, with the second
        // magnet's 30 added, gives 40 - 1 + 30 - 9 = 60, within the tolerance of 1.
        assertEquals(60, game.magnet, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        // Seventy more seconds use up the 60 and the display shows "0".
        assertEquals("0", game.magnets_count.getText().toString());
    }

    @Test
    public void aBaffleWithinTwoMetresEndsTheGameUnlessShakenInTheLastThreeSeconds() throws Exception {
        CameraActivity game = phone.play();
        phone.shake();
        // The shake is 4 seconds old when the baffle at 30.0016 is reached, beyond the
        // three-second window, so the game ends.
        phone.walk(4, 30.0016, 31.0, 0);
        assertFalse(game.inGame);
    }

    @Test
    public void aShakeInTheLastThreeSecondsGetsPastABaffle() throws Exception {
        CameraActivity game = phone.play();
        phone.shake();
        // This time the shake is only 1 second old, so the game goes on and the passed baffle is
        // recorded in tokenBaffle.
        phone.walk(1, 30.0016, 31.0, 0);
        assertTrue(game.inGame);
        assertEquals(1, game.tokenBaffle.size());
    }
}
