/*
 * SurfaceView that shows the live preview of a camera it is given. Once its surface exists, the
 * preview is bound to it and started, and the preview stops when the surface goes away. This view
 * never opens or releases the camera.
 */
package runaway.games.runaway;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class showCamera extends SurfaceView implements SurfaceHolder.Callback {

    Camera camera;

    public showCamera(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The preview can only be bound once the holder's surface exists, which is why this
            // happens here and not in the constructor.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stopping here keeps the camera from drawing to a surface that is about to vanish.
        camera.stopPreview();
    }
}
