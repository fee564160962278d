package runaway.games.runaway;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.BufferedReader;
import java.time.Duration;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The phone's part under Robolectric, for the tests and Play: the stand-in server from stubs/, the
 * sensors, the coin sound, the camera surface, GPS fixes and compass headings.
 */
class Phone {
    /** The lines the stand-in server printed, one a request. */
    static final List<String> server = new CopyOnWriteArrayList<>();

    static final Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    static final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    CameraActivity game;

    /** Starts stubs/ApiServer.java on a free port, once, unless runaway.server names a server. */
    static synchronized void startServer() throws IOException {
        if (System.getProperty("runaway.server") != null) return;
        Process process = new ProcessBuilder("java", "stubs/ApiServer.java", "0", "stubs/objects.json")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String first = out.readLine();
        System.setProperty("runaway.server", first.substring(first.indexOf("http")));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) server.add(line);
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Starts the game as the launcher does: HomeActivity, a tap on the character, then CameraActivity. */
    CameraActivity start(int character) throws IOException {
        startServer();
        server.clear();
        // Volley holds a request back until the one before it to the same address is answered on the main
        // looper, and Robolectric drops what an earlier test left there: each test gets a new queue.
        Utiles.queue = null;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ShadowSensorManager sensors = shadowOf(home.getSystemService(SensorManager.class));
        sensors.addSensor(compass);
        sensors.addSensor(accelerometer);
        home.findViewById(character).performClick();
        game = Robolectric.buildActivity(CameraActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(game.show_camera).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        return game;
    }

    /** The game over dialog's view, once it shows. */
    View gameOver() {
        shadowOf(Looper.getMainLooper()).idle();
        return game.getSupportFragmentManager().findFragmentByTag("Dialog Fragment").getView();
    }

    /** Starts the game and waits for the objects and the game id. */
    CameraActivity play() throws IOException {
        start(R.id.boy);
        waitFor(() -> !game.dialog.isShowing() && !game.game_id.equals("0"));
        return game;
    }

    /** Runs the main looper until done, as Volley's answers arrive on it. */
    static void waitFor(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("waited 10 s in vain; the server saw " + server, done.getAsBoolean());
    }

    /** Some seconds later, a GPS fix, then a compass heading. */
    void walk(long seconds, double latitude, double longitude, float heading) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(game.locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(game.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(compass, new float[]{heading, 0, 0}).build(), compass);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A hard shake of the phone. */
    void shake() {
        shadowOf(game.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{30, 0, 9.8f}).build(), accelerometer);
    }
}
