/*
 * Shows the character choice and, on API 23 and up, asks for camera and fine-location permission.
 * A tap stores the chosen character's gender in the shared preferences and then opens
 * CameraActivity.
 */
package runaway.games.runaway;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

public class HomeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.boy).setOnClickListener(this);
        findViewById(R.id.girl).setOnClickListener(this);
        // Runtime permission requests only exist from API 23, so older devices skip this call and
        // rely on install-time grants.
        if (Build.VERSION.SDK_INT >= 23)
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }

    // The pick is stored as gender "1" (boy) or "2" (girl)
    @Override
    public void onClick(View view) {
        // commit() writes before it returns, so the gender is stored before CameraActivity starts
        // and reads it.
        Utiles.getEditor(this).putString("gender", view.getId() == R.id.boy ? "1" : "2").commit();
        startActivity(new Intent(this, CameraActivity.class));
    }
}
