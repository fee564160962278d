/*
 * Untitled confirmation for stopping a game. Yes closes it and calls GameOver(true) on the given
 * CameraActivity; no only closes it.
 */
package runaway.games.runaway;

import android.app.Dialog;
import android.view.View;
import android.view.Window;

public class StopDialog extends Dialog {

    public StopDialog(final CameraActivity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.stop_dialog);
        findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Passing true marks a stop the player chose; GameTest shows that the game-over
                // screen then hides its play-again button.
                activity.GameOver(true);
            }
        });
        findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
