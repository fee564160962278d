/*
 * Checks CameraActivity's rules without running the activity: the angle helpers and how ShowPlaces
 * filters the JSON object list and fills in missing timers. The activity is only built, never
 * created, so no sensor, camera or server is touched.
 */
package runaway.games.runaway;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    final CameraActivity game = Robolectric.buildActivity(CameraActivity.class).get();

    @Test
    public void headingsAndBearingsWrapAroundNorth() {
        // 350 and 10 are 20 degrees apart across north, not 340.
        assertEquals(20, game.getDifferent(350, 10), 0.001);
        Location here = new Location("gps"), east = new Location("gps");
        here.setLatitude(30);
        here.setLongitude(31);
        east.setLatitude(30);
        east.setLongitude(31.001);
        // A point 0.001° of longitude due east bears 90; the way back is -90, which wraps to 270.
        assertEquals(90, game.getPlaceDegrees(here, east), 0.5);
        assertEquals(270, game.getPlaceDegrees(east, here), 0.5);
    }

    @Test
    public void placesLeaveOutInactiveObjectsAndMagnetsWithoutTimerGetThirtySeconds() {
        // The template takes the ID, an optional Timer field and the active value; single quotes
        // are turned into double quotes before parsing.
        String object = "{'ID':'%s','Count':'1','Type':'3',%s'Height':'1','Width':'1','CoinsCounter':'0',"
                + "'active':'%s','Latitude':'30','Longitude':'31'}";
        // Objects 1 and 2 carry active "0" (one with a null Timer, one with none) and object 3
        // carries "1". Only two remain, and both get a timer of 30.
        game.ShowPlaces(("[" + String.format(object, "1", "'Timer':null,", "0") + ","
                + String.format(object, "2", "", "0") + "," + String.format(object, "3", "", "1") + "]").replace('\'', '"'));
        assertEquals(2, game.all_places.size());
        assertEquals(30, game.all_places.get(0).getTimer());
        assertEquals(30, game.all_places.get(1).getTimer());
    }
}
