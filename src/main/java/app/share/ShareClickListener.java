/*
 * Picks one action from the mode fixed at construction; any mode above 1 opens the system document
 * picker.
 */
package app.share;

import android.content.Intent;
import android.view.View;

import jp4k.rysk.wzuy.camera.activity.CameraActivity;

/**
 * The scanner's controls: 0 closes the scanner, 1 toggles the flash, 2 picks an image to scan.
 */
public final class ShareClickListener implements View.OnClickListener {
    public static final int PICK_IMAGE_REQUEST = 100;
    public final CameraActivity activity;
    public final int mode;

    public ShareClickListener(CameraActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                return;
            case 1:
                // updateFlashMode runs after the flip, so it sees the new value.
                activity.flashOn = !activity.flashOn;
                activity.updateFlashMode();
                return;
            default:
                // The chosen image comes back to the activity's onActivityResult with request code
                // 100; a cancel returns no data.
                Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
                activity.startActivityForResult(pick, PICK_IMAGE_REQUEST);
        }
    }
}
