package runaway.games.runaway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    final Phone phone = new Phone();

    @Test
    public void pickingACharacterOpensTheCameraWithItsPreview() throws Exception {
        CameraActivity game = phone.start(R.id.girl);
        assertEquals("2", Utiles.getData(game).getString("gender", null));
        assertEquals(game.show_camera, game.frameLayout.getChildAt(0));
        assertTrue(shadowOf(game.mCamera).isPreviewing());
    }
}
