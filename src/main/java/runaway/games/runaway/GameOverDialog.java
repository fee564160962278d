/*
 * Shows the end-of-game summary and records the score. CameraActivity builds it through
 * newInstance, which packs the counts, elapsed time, distance and game id into the argument
 * Bundle. onCreateView reads them back, fills the layout, wires the play and stop buttons, and
 * passes the score to Utiles.
 */
package runaway.games.runaway;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class GameOverDialog extends DialogFragment {

    /**
     * Arguments go into a Bundle so they return through getArguments when the fragment is
     * recreated.
     */
    public static GameOverDialog newInstance(Boolean canPlayAgain, String game_id, int coins, int box, int magnets, int baffles, int content, String time, int distance) {
        GameOverDialog f = new GameOverDialog();
        Bundle args = new Bundle();
        args.putBoolean("can_play_again", canPlayAgain);
        args.putString("game_id", game_id);
        args.putInt("coins", coins);
        args.putInt("boxs", box);
        args.putInt("magnets", magnets);
        args.putInt("baffles", baffles);
        args.putInt("content", content);
        args.putString("time", time);
        args.putInt("distance", distance);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Sets full width and content height, with a transparent window so the layout's own
            // background shows.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not cancelable, so the player can leave only through play or stop.
        this.setCancelable(false);
        View view = inflater.inflate(R.layout.game_over_dialog, container, false);

        Bundle data = getArguments();
        int boxs = data.getInt("boxs");
        int magnets = data.getInt("magnets");
        int coins = data.getInt("coins");
        int baffles = data.getInt("baffles");
        int content = data.getInt("content");
        String time = data.getString("time");
        int distance = data.getInt("distance");

        String gender = Utiles.getData(getActivity()).getString("gender", null);

        int imageId;

        // A stored gender of 1 selects the boy image; any other value selects the girl image.
        if (gender.equals("1")) {
            imageId = R.drawable.boy;
        } else {
            imageId = R.drawable.girl;
        }

        ImageView image = view.findViewById(R.id.image);
        image.setImageResource(imageId);
        ((TextView) view.findViewById(R.id.coins)).setText(String.valueOf(coins));
        ((TextView) view.findViewById(R.id.boxs)).setText(String.valueOf(boxs));
        ((TextView) view.findViewById(R.id.magnets)).setText(String.valueOf(magnets));
        ((TextView) view.findViewById(R.id.baffles)).setText(String.valueOf(baffles));
        ((TextView) view.findViewById(R.id.content)).setText(String.format("Boxs Contains %s Coins", content));

        // The play button is hidden when can_play_again is false; stop is always shown.
        view.findViewById(R.id.play).setVisibility(data.getBoolean("can_play_again") ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a new CameraActivity and finishes this one.
                startActivity(new Intent(getActivity(), CameraActivity.class));
                getActivity().finish();
            }
        });
        view.findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to HomeActivity and finishes the game activity.
                startActivity(new Intent(getActivity(), HomeActivity.class));
                getActivity().finish();
            }
        });

        // The score is coins taken plus the coins inside taken boxes, e.g. 7 coins and boxes
        // holding 20 give 27.
        int high_score = coins + content;
        Utiles.SetHighScore(getActivity(), high_score, time, distance, data.getString("game_id"), null);
        Utiles.getEditor(getActivity()).putInt("score", high_score);

        return view;
    }
}
