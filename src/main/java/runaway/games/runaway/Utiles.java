/*
 * Shared helpers for the preferences file that holds the gender and player id, and for form POSTs
 * to the game server. TakeObjectOnline and SetHighScore build field maps and pass them to post.
 * post appends the action name to the server base and sends the request through one Volley queue,
 * which it creates on first use.
 */
package runaway.games.runaway;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class Utiles {

    /**
     * Package-visible so tests can set it to null and get a fresh queue on the next post.
     */
    static RequestQueue queue;

    // The game's server; the system property runaway.server points it elsewhere
    static String server() {
        // Tests set this property to the server they start; otherwise the built-in base is used.
        return System.getProperty("runaway.server", "http://203.0.113.10/api_mobile/");
    }

    public static SharedPreferences getData(Context context) {
        return context.getSharedPreferences("your_file_name", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getData(context).edit();
    }

    public static void TakeObjectOnline(String id, String type) {
        Map<String, String> paramV = new HashMap<>();
        paramV.put("ID", id);
        paramV.put("Type", type);
        post("take_object", paramV, null);
    }

    public static void SetHighScore(Context context, int score, String time, int distance, String gameId, Response.Listener<String> listener) {
        Map<String, String> paramV = new HashMap<>();
        // When no id has been saved, the score is sent for player "1".
        paramV.put("player_id", getData(context).getString("id", "1"));
        paramV.put("score", String.valueOf(score));
        paramV.put("time", time);
        paramV.put("distance", String.valueOf(distance));
        paramV.put("game_id", gameId);
        post("set_high_score", paramV, listener);
    }

    static void post(String action, final Map<String, String> paramV, final Response.Listener<String> listener) {
        if (queue == null) {
            // The queue has no disk cache and uses HttpURLConnection. start() launches its
            // dispatcher threads; requests added before that would sit unprocessed.
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        // Volley sends what getParams returns as a form-encoded POST body.
        queue.add(new StringRequest(Request.Method.POST, server() + action, listener, null) {
            @Override
            protected Map<String, String> getParams() {
                return paramV;
            }

            @Override
            protected void deliverResponse(String response) {
                // This check lets callers such as TakeObjectOnline pass a null listener and ignore
                // the answer.
                if (listener != null) listener.onResponse(response);
            }
        });
    }
}
