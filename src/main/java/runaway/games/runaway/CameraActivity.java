/*
 * Runs a location-based collection game over a live camera preview. On creation it opens the
 * camera, loads the collectable places from the server, requests a game id and starts a one-second
 * countdown. The parent activity then calls DataChanged with a heading and a location. That call
 * picks up nearby items, ends the game on an unshielded baffle, and every few calls redraws the
 * items in view as stacked images. Taken items go into per-type lists that GameOver sums for the
 * result dialog. One Handler drives both the game clock and the magnet clock, and the game ends
 * for good once inGame turns false.
 */
package runaway.games.runaway;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.hardware.SensorEventListener;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telvifen.shakeit.ShakeIt;
import com.telvifen.shakeit.ShakeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends SensorActivity implements SensorEventListener {

    /**
     * Seconds a magnet lasts when its place has no timer; FoundAble.getTimer falls back to this.
     */
    public static final int DEFAULT_MAGNET_TIME = 30;
    /**
     * A place is a candidate only when it lies within 30 degrees of the heading and within 50 m;
     * all distance limits here are metres as returned by Location.distanceTo.
     */
    public static final int MAX_DEGREE_TO_SHOW = 30;
    public static final int MAX_DISTANCE_TO_SHOW = 50;
    /**
     * Items other than baffles are taken within 40 m; with a magnet running the limit checked is
     * 20 m, and a baffle only acts within 2 m.
     */
    public static final int MAX_DISTANCE_TO_TAKE = 40;
    public static final int MAX_DISTANCE_TO_TAKE_USING_MAGNET = 20;
    public static final int MAX_DISTANCE_TO_GAME_OVER = 2;
    /**
     * Image heights in dp: a drawn place's height scales with distance and is never below
     * MIN_SIZE.
     */
    public static final int MAX_SIZE = 150;
    /**
     * Game length in seconds, counted down by GameOverTimer; 600 shows as 10:00.
     */
    public static final int MAX_TIME = 600;
    public static final int MIN_SIZE = 10;
    /**
     * Number of DataChanged calls between redraws of the visible items.
     */
    public static final int REFRESH_DELAY = 5;
    /**
     * Static flag read in onRestart: 1 ends the game with the play button hidden, 2 is just reset,
     * and any other value is left alone.
     */
    public static short status_game = 0;

    Camera mCamera;
    showCamera show_camera;
    TextView coins_count, rest_time, magnets_count, boxs_count, nearest;
    RelativeLayout allFoundAbles;
    FrameLayout frameLayout;
    /**
     * Active places parsed from the server; ShowPlaces clears and refills it.
     */
    List<FoundAble> all_places = new ArrayList<>();
    /**
     * Places already taken, by type; an item in any of these lists is never considered again.
     */
    ArrayList<FoundAble> tokenBoxs, tokenCoins, tokenMagnet, tokenBaffle;
    ProgressDialog dialog;
    MediaPlayer mp;
    Handler TimerCaller = new Handler();
    /**
     * Remaining magnet seconds; while above zero it enables the magnet pickup rule.
     */
    int magnet = 0;
    int rest_time_int = MAX_TIME;

    /**
     * Set from the first location DataChanged receives; GameOver measures the distance travelled
     * from it.
     */
    Location startLocation;
    int waiting = 0;
    /**
     * Stays "0" until the new_game request answers.
     */
    String game_id = "0";

    /**
     * True for 3 seconds after a shake; while true, a baffle within 2 m is recorded as passed
     * instead of ending the game.
     */
    boolean ShakePhone = false;

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the stop dialog.
        stop_game(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        frameLayout = findViewById(R.id.frameLayout1);
        coins_count = findViewById(R.id.coin_count);
        magnets_count = findViewById(R.id.magnet);
        boxs_count = findViewById(R.id.box1);
        allFoundAbles = findViewById(R.id.allFoundAbles);
        rest_time = findViewById(R.id.rest_time);
        nearest = findViewById(R.id.nearest);
        mp = MediaPlayer.create(this, R.raw.coin);

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setTitle("Please Wait");
        dialog.setMessage("Loading Coins For You ...");
        dialog.show();

        // Opens the first back-facing camera and puts its preview behind the overlay views.
        mCamera = Camera.open();
        show_camera = new showCamera(this, mCamera);
        frameLayout.addView(show_camera);

        tokenBoxs = new ArrayList<>();
        tokenCoins = new ArrayList<>();
        tokenMagnet = new ArrayList<>();
        tokenBaffle = new ArrayList<>();

        // A shake protects against baffles for 3 seconds
        ShakeIt.initializeShakeService(this, new ShakeListener() {
            @Override
            public void onShake(float force) {
                ShakePhone = true;
                // Each shake posts its own reset, so the flag clears 3000 ms after a shake unless
                // an earlier shake's reset fires first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ShakePhone = false;
                    }
                }, 3000);
            }

            @Override
            public void onAccelerationChanged(float x, float y, float z) {

            }
        });
        // The progress dialog stays up until this request succeeds or fails.
        GetAllObject();

        GetGameID();
        // Starts the countdown at once; GameOverTimer then reposts itself every second.
        TimerCaller.postDelayed(GameOverTimer, 0);

    }

    public void stop_game(View view) {
        StopDialog stopDialog = new StopDialog(this);
        stopDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        stopDialog.setCancelable(true);
        stopDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending posts of both timers so neither touches views after destruction, then
        // frees the coin sound.
        TimerCaller.removeCallbacksAndMessages(null);
        mp.release();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-enables the game before checking status_game, so the inGame guard in GameOver does
        // not skip the call below.
        inGame = true;
        if (status_game == 1) {
            status_game = 0;
            GameOver(true);
        } else if (status_game == 2) status_game = 0;
    }

    Runnable MagnetsTimer = new Runnable() {
        @Override
        public void run() {
            // Shows the remaining magnet time as mm:ss, e.g. 30 becomes 00:30, using a UTC
            // formatter so no zone offset is added. At zero it shows 0 and stops reposting.
            if (magnet > 0) {
                Date date = new Date(magnet * 1000);
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formattedDate = formatter.format(date);
                magnets_count.setText(formattedDate);
                TimerCaller.postDelayed(this, 1000);
                // The count only drops while the game runs, so the display freezes after GameOver.
                if (inGame) magnet--;
            } else {
                magnets_count.setText("0");
            }
        }
    };

    /**
     * Cleared by GameOver so the game ends once; it also pauses both countdowns.
     */
    boolean inGame = true;
    Runnable GameOverTimer = new Runnable() {
        @Override
        public void run() {

            // Runs through 0 inclusive: at 0 it shows 00:00 and decrements to -1, and the next
            // tick calls GameOver(false). If the game ends earlier, the value stops dropping and
            // the same time keeps being shown.
            if (rest_time_int >= 0) {
                Date date = new Date(rest_time_int * 1000);
                SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
                formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                String formattedDate = formatter.format(date);
                rest_time.setText(String.format("Time : %s", formattedDate));
                TimerCaller.postDelayed(this, 1000);
                if (inGame) rest_time_int--;
            } else {
                GameOver(false);
            }
        }
    };

    /**
     * Does its work only on the first call while inGame. Box content is the sum of the taken
     * boxes' numbers, and time is elapsed seconds, e.g. 450 left gives 150 s, shown as 02:30.
     */
    void GameOver(Boolean canPlayAgain) {
        if (inGame) {
            inGame = false;
            int content = 0;
            for (FoundAble able : tokenBoxs) {
                content += able.getNumber();
            }
            SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.ENGLISH);
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String time = formatter.format(new Date((MAX_TIME - rest_time_int) * 1000));

            int distance = 0;
            // Distance from the first reported location; stays 0 if either location is missing or
            // the call throws.
            try {
                distance = Math.round(currentLocation.distanceTo(startLocation));
            } catch (Exception ignored) {
            }

            // The dialog's can_play_again receives the negation of canPlayAgain. A timeout or
            // baffle (false) shows the play button, and the onRestart path (true) hides it.
            GameOverDialog.newInstance(!canPlayAgain, game_id,
                    tokenCoins.size(), tokenBoxs.size(), tokenMagnet.size(), tokenBaffle.size(), content, time, distance).show(getSupportFragmentManager(), "Dialog Fragment");
        }
    }

    @Override
    void DataChanged(int degree, final Location MyLocation) {
        // Ignored after game over. Each place inside the view angle and distance that is not yet
        // taken is either taken by a pickup rule or added to inSight for drawing.
        if (!inGame) return;
        if (startLocation == null) startLocation = MyLocation;

        ArrayList<FoundAble> inSight = new ArrayList<>();
        for (int i = 0; i < all_places.size(); i++) {
            FoundAble fA = all_places.get(i);
            Location location = fA.getLocation();
            double degreeToPlace = getPlaceDegrees(MyLocation, location);
            // Angle between the place's direction and the heading, checked against
            // MAX_DEGREE_TO_SHOW.
            double differentDegree = getDifferent(degreeToPlace, degree);
            double differentDistance = MyLocation.distanceTo(location);

            if (differentDegree <= MAX_DEGREE_TO_SHOW && differentDistance <= MAX_DISTANCE_TO_SHOW) {

                // Already-taken places are neither taken again nor drawn.
                if (tokenCoins.contains(fA) || tokenBoxs.contains(fA) || tokenMagnet.contains(fA) || tokenBaffle.contains(fA))
                    continue;

                // Baffles never count as taken by distance alone; they only trigger within 2 m.
                boolean ok_token = differentDistance <= MAX_DISTANCE_TO_TAKE && !(fA.getType() == FoundAble.Type.baffle);
                boolean ok_game_over = differentDistance <= MAX_DISTANCE_TO_GAME_OVER && (fA.getType() == FoundAble.Type.baffle);
                boolean ok_magnets = differentDistance <= MAX_DISTANCE_TO_TAKE_USING_MAGNET && magnet > 0 && !(fA.getType() == FoundAble.Type.baffle);

                if (ok_token || ok_game_over || ok_magnets) {
                    switch (fA.getType()) {
                        case box:
                            tokenBoxs.add(fA);
                            boxs_count.setText(String.valueOf(tokenBoxs.size()));
                            break;

                        case coin:
                            tokenCoins.add(fA);
                            coins_count.setText(String.valueOf(tokenCoins.size()));
                            break;

                        case magnet:
                            tokenMagnet.add(fA);
                            // Adds this magnet's seconds to any time left, e.g. 12 left plus a
                            // default 30 gives 42. MagnetsTimer is removed before it is posted so
                            // only one chain ticks.
                            magnet += fA.getTimer();
                            TimerCaller.removeCallbacks(MagnetsTimer);
                            TimerCaller.postDelayed(MagnetsTimer, 0);
                            mp.start();
                            break;

                        case baffle:
                            // Reached only within 2 m: after a recent shake the baffle is recorded
                            // as passed; otherwise the game ends.
                            if (differentDistance <= MAX_DISTANCE_TO_GAME_OVER) {
                                if (ShakePhone) tokenBaffle.add(fA);
                                else GameOver(false);
                            }
                            break;
                    }

                    // Magnets already started the sound above.
                    if (fA.getType() != FoundAble.Type.magnet)
                        mp.start();
                    // Every taken place, baffles included, is reported by id and type code.
                    Utiles.TakeObjectOnline(fA.getID(), fA.getTypeString());
                } else inSight.add(fA);
            }
        }
        // Rebuilds the overlay only on every REFRESH_DELAY-th call, e.g. the 5th, 10th and 15th.
        waiting++;
        if (waiting == REFRESH_DELAY) {
            waiting = 0;

            // Sort by distance, farthest first
            Collections.sort(inSight, new Comparator<FoundAble>() {
                @Override
                public int compare(FoundAble lhs, FoundAble rhs) {
                    try {
                        int distance_1 = Math.round(MyLocation.distanceTo(lhs.getLocation()));
                        int distance_2 = Math.round(MyLocation.distanceTo(rhs.getLocation()));
                        // Arguments are swapped so larger distances sort first; a place whose
                        // distance throws compares as equal.
                        return CameraActivity.compareItem(distance_2, distance_1);
                    } catch (Exception e) {
                        return 0;
                    }
                }
            });

            allFoundAbles.removeAllViews();

            // Starts just past the view range, at 51 m, so a type with nothing in sight prints as
            // 50+.
            double nearestCoin = 1 + MAX_DISTANCE_TO_SHOW,
                    nearestBox = 1 + MAX_DISTANCE_TO_SHOW,
                    nearestMagnet = 1 + MAX_DISTANCE_TO_SHOW;

            // Walks from nearest to farthest, so each farther item is added later and drawn over
            // nearer ones. Only items in sight but out of pickup range affect the nearest values.
            for (int i = inSight.size() - 1; i >= 0; i--) {
                FoundAble able = inSight.get(i);
                float distance = MyLocation.distanceTo(able.getLocation());
                if (able.getType() == FoundAble.Type.coin && distance < nearestCoin)
                    nearestCoin = distance;
                if (able.getType() == FoundAble.Type.box && distance < nearestBox)
                    nearestBox = distance;
                if (able.getType() == FoundAble.Type.magnet && distance < nearestMagnet)
                    nearestMagnet = distance;

                ImageView item = new ImageView(this);
                // Height grows with distance: 25 m gives 150*25/50 = 75 dp, while 2 m gives 6 dp,
                // which is raised to 10.
                float height = MAX_SIZE * distance / MAX_DISTANCE_TO_SHOW;
                if (height < MIN_SIZE) height = MIN_SIZE;
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertDpToPixel(height));
                // Stacks items by sort position: index 0 (farthest) sits 100 dp above the bottom,
                // index 1 at 150 dp, and so on.
                param.bottomMargin = convertDpToPixel(50 + ((i + 1) * 50));
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                item.setLayoutParams(param);

                switch (able.getType()) {
                    case box:
                        item.setImageResource(R.mipmap.box);
                        break;
                    case coin:
                        item.setImageResource(R.mipmap.coin);
                        break;
                    case magnet:
                        item.setImageResource(R.mipmap.magnet);
                        break;
                    case baffle:
                        item.setImageResource(R.mipmap.baffles);
                        break;
                }

                allFoundAbles.addView(item);
            }

            // Prints whole metres when in range, e.g. 12.4 becomes 12; otherwise prints 50+.
            String text = String.format("nearest coin : %s m",
                    nearestCoin <= MAX_DISTANCE_TO_SHOW ? Math.round(nearestCoin) : MAX_DISTANCE_TO_SHOW + "+");
            text += "\n" + String.format("nearest box : %s m", nearestBox <= MAX_DISTANCE_TO_SHOW ? Math.round(nearestBox) : MAX_DISTANCE_TO_SHOW + "+");
            text += "\n" + String.format("nearest magnet : %s m", nearestMagnet <= MAX_DISTANCE_TO_SHOW ? Math.round(nearestMagnet) : MAX_DISTANCE_TO_SHOW + "+");

            nearest.setText(text);

        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline, e.g. 10 dp at 480 dpi is 30 px, rounded to
     * the nearest pixel.
     */
    public int convertDpToPixel(float dp) {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }

    void GetGameID() {
        // Posts the stored player id, with 1 as the default, and keeps the raw response body as
        // game_id; on error game_id keeps its previous value.
        Volley.newRequestQueue(getBaseContext()).add(new StringRequest(Request.Method.POST,
                Utiles.server() + "new_game",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        game_id = response;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                paramV.put("player_id", Utiles.getData(CameraActivity.this).getString("id", "1"));
                return paramV;
            }
        });
    }

    void GetAllObject() {
        // Fetches all places. Either outcome dismisses the loading dialog, guarded by isDestroyed
        // because the reply can arrive after the activity is gone.
        Volley.newRequestQueue(getBaseContext()).add(new StringRequest(Request.Method.GET,
                Utiles.server() + "get_object",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ShowPlaces(response);
                        if (!isDestroyed())
                            if (dialog.isShowing()) dialog.dismiss();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Shows a short error toast; all_places stays as it was, which is empty on
                        // a first load.
                        Toast.makeText(getBaseContext(), "حدثت مشكلة أثناء تحميل النقاط ، تأكد من إتصالك بالإنترنت", Toast.LENGTH_SHORT).show();
                        if (!isDestroyed())
                            if (dialog.isShowing()) dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramV = new HashMap<>();
                return paramV;
            }
        });
    }

    void ShowPlaces(String response) {
        try {
            // Clears the list before parsing; a JSON error stops the loop and keeps only the
            // places added so far.
            all_places.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                FoundAble fA = new FoundAble();
                fA.setID(obj.getString("ID"));
                fA.setCount(obj.getString("Count"));
                // Type is the numeric code that FoundAble.getType maps to box, coin, magnet or
                // baffle.
                fA.setType(Integer.parseInt(obj.getString("Type")));
                fA.setTimer(getMayInt("Timer", obj));
                fA.setHeight(obj.getString("Height"));
                fA.setWidth(obj.getString("Width"));
                fA.setNumber(getMayInt("Number", obj));
                fA.setCoinsCounter(obj.getString("CoinsCounter"));
                fA.setActive(getMayInt("active", obj));
                Location location = new Location("place");
                location.setLatitude(Float.parseFloat(obj.getString("Latitude")));
                location.setLongitude(Float.parseFloat(obj.getString("Longitude")));
                fA.setLocation(location);
                // Only places whose active field is 0 are kept.
                if (fA.isActive())
                    all_places.add(fA);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the key is missing, holds JSON null (read back as the string null) or is
     * empty. For example, a null Timer becomes 0 and then the default 30 seconds.
     */
    int getMayInt(String param, JSONObject obj) {
        String i;
        try {
            i = obj.getString(param);
        } catch (JSONException e) {
            i = "0";
        }
        if (i == null || i.equals("null") || i.isEmpty()) i = "0";
        return Integer.parseInt(i);
    }

    /**
     * Three-way compare returning -1, 0 or 1, e.g. (3, 7) gives -1.
     */
    public static int compareItem(long left, long right) {
        return left < right ? -1 : (left == right ? 0 : 1);
    }
}
