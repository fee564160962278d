/*
 * Holds one collectable place parsed from the server: a location plus raw string and int fields,
 * with getters that turn the stored codes into game meanings.
 */
package runaway.games.runaway;

import android.location.Location;

public class FoundAble {
    private String ID, Count, Height, Width, CoinsCounter;
    private int type, Number;
    private Location location;
    private int Timer, active;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCount() {
        return Count;
    }

    public void setCount(String count) {
        Count = count;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Both coordinate getters need setLocation to have been called first.
     */
    public String getLatitude() {
        return String.valueOf(location.getLatitude());
    }

    public String getLongitude() {
        return String.valueOf(location.getLongitude());
    }

    /**
     * Maps codes 1 to 4 to box, coin, magnet and baffle; any other code is treated as a coin.
     */
    Type getType() {
        switch (type) {
            case 1:
                return Type.box;
            case 2:
                return Type.coin;
            case 3:
                return Type.magnet;
            case 4:
                return Type.baffle;
            default:
                return Type.coin;
        }
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTypeString() {
        return String.valueOf(type);
    }

    /**
     * A stored timer of 0 means the default 30 seconds.
     */
    public int getTimer() {
        return Timer == 0 ? CameraActivity.DEFAULT_MAGNET_TIME : Timer;
    }

    public void setTimer(int timer) {
        this.Timer = timer;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String width) {
        Width = width;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int number) {
        Number = number;
    }

    public String getCoinsCounter() {
        return CoinsCounter;
    }

    public void setCoinsCounter(String coinsCounter) {
        CoinsCounter = coinsCounter;
    }

    /**
     * A place counts as active only when the stored value is 0.
     */
    public boolean isActive() {
        return active == 0;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public enum Type {
        box, coin, magnet, baffle
    }
}
