/*
 * Base for screens that pair a compass heading with the latest GPS fix. While resumed it listens
 * to the orientation sensor and to GPS, and keeps the last fix it got. Each heading that arrives
 * after a fix is handed, with that fix, to the subclass's DataChanged. Two helpers turn positions
 * into a 0..360 bearing and give the gap between two headings.
 */
package runaway.games.runaway;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class SensorActivity extends FragmentActivity implements SensorEventListener, LocationListener {

    SensorManager sensorManager;
    LocationManager locationManager;
    Location currentLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps sensor and GPS work to the time the
        // screen is visible; the two must stay paired or listeners pile up across resumes.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);
        // A minimum time of 1000 ms and a distance of 0 give at most about one fix a second, even
        // when standing still.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(this);
    }

    abstract void DataChanged(int degree, Location location);

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Headings that arrive before the first fix are dropped. values[0] is the azimuth in
        // degrees, rounded to a whole number.
        if (currentLocation != null) DataChanged(Math.round(event.values[0]), currentLocation);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    // Bearing from one place to another, 0..360 degrees from north
    public double getPlaceDegrees(Location from, Location to) {
        // bearingTo gives -180..180; adding 360 and taking the remainder maps -90 to 270 and
        // leaves 90 at 90.
        return (from.bearingTo(to) + 360) % 360;
    }

    // Smallest angle between two headings
    public double getDifferent(double first, double second) {
        // For 350 and 10 the raw gap is 340, and since that is over 180 the result is 360 - 340 =
        // 20.
        double different = Math.abs(first - second) % 360;
        return different > 180 ? 360 - different : different;
    }
}
