package runaway.games.runaway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start, not a test: Robolectric is the phone, playing the walk file named by -Dwalk against the
 * server named by -Drunaway.server. Each line is "SECONDS LAT LON HEADING [shake]", or "back" to press
 * the back key and confirm the stop dialog. After each line it prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        Phone phone = new Phone();
        CameraActivity game = phone.play();
        System.out.println("loaded " + game.all_places.size() + " objects, game " + game.game_id);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("walk")))) {
            String[] word = line.trim().split("\\s+");
            if (word[0].equals("back")) {
                game.onBackPressed();
                ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            } else if (word.length >= 4) {
                if (word.length > 4 && word[4].equals("shake")) phone.shake();
                phone.walk(Long.parseLong(word[0]), Double.parseDouble(word[1]), Double.parseDouble(word[2]), Float.parseFloat(word[3]));
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.printf("%s%n  coins %s | boxes %s | magnet %s | %s | drawn %d | %s%n", line,
                    game.coins_count.getText(), game.boxs_count.getText(), game.magnets_count.getText(),
                    game.rest_time.getText(), game.allFoundAbles.getChildCount(),
                    game.nearest.getText().toString().replace("\n", ", "));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog != game.dialog)
                System.out.println("  dialog:" + texts(dialog.getWindow().getDecorView()));
        }
        Thread.sleep(1000); // the score goes to the server
    }

    static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return " [" + ((TextView) view).getText() + "]";
        String texts = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }
}
