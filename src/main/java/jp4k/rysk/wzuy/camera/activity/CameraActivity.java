/*
 * Shows a live camera preview on a SurfaceView and tears the camera down again when the activity
 * pauses. The surfaceReady flag links onResume and the surface callbacks. If the surface already
 * exists, the camera opens at once; otherwise the activity waits for surfaceCreated. Each open
 * creates a CaptureHandler. onPause turns the flash off, stops the preview, stops the handler's
 * worker thread and releases the shared Camera. An image picked through ShareClickListener is
 * resolved to a file path through MediaStore, stored in imagePath, and announced with a progress
 * dialog and a posted task.
 */
package jp4k.rysk.wzuy.camera.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.PostedTask;

import jp4k.rysk.wzuy.R;

import compat.ActivityHelper;
import compat.BaseActivity;

import app.webview2.EventBus;
import app.webview2.SurfaceCallback;

import app.share.ShareClickListener;

import hardware.AutoFocusCallback;
import hardware.CameraManager;
import hardware.PreviewCallback;
import hardware.ReflectionHelper;

import app.scan.CameraWorker;
import app.scan.CaptureHandler;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import jp4k.rysk.wzuy.StringDecoder;
import com.webapp.browser.camera.view.PreviewView;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, SurfaceCallback {

  /**
   * Has no side effects, and every call in this class ignores its return value.
   */
  public static String placeholder() {
    return "";
  }

  /**
   * Does nothing with its arguments.
   */
  public static void noopLog(String first, String second) {}

  // Decodes Base64 text, keeps the part after the separator and unescapes it.
  public static String decodeString(String encoded) {
    String text = "";
    try {
      Collections.emptySet();
      byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
      SystemClock.uptimeMillis();
      String decoded = new String(bytes);
      placeholder();
      Runtime.getRuntime();
      String[] parts = decoded.split("");
      Calendar.getInstance();
      // A failure is caught below and the input comes back unchanged. This covers invalid Base64
      // and a split that yields fewer than two parts, so callers get the raw text instead of an
      // exception.
      text = parts[1];
    } catch (Exception e) {
      placeholder();
      return encoded;
    }

    VelocityTracker.obtain();
    placeholder();
    noopLog("\\'", "\\'");
    placeholder();
    noopLog("'", "'");
    // The unescaping steps run only after a successful split, because the failure path has already
    // returned.
    text = text.replace("\\'", "'");
    placeholder();
    placeholder();
    SystemClock.elapsedRealtime();
    text = text.replace("", "\n");
    Executors.defaultThreadFactory();
    placeholder();
    noopLog("", "");
    placeholder();
    noopLog("", "");
    text = text.replace("", "");
    Resources.getSystem();
    placeholder();
    return text;
  }

  public CameraActivity() {
    placeholder();
  }

  /**
   * Created on the first picked image and reused for later ones.
   */
  public ProgressDialog progressDialog;

  /**
   * Its background shows flashOn and is switched in updateFlashMode.
   */
  public RelativeLayout flashButton;



  @Override
  public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    placeholder();
  }

  @Override
  public final void surfaceCreated(SurfaceHolder holder) {
    // The camera is opened only once per surface lifetime, until surfaceDestroyed clears the flag.
    if (!surfaceReady) {
      surfaceReady = true;

      try {
        // Opening can throw IOException or RuntimeException. On failure the method returns with
        // surfaceReady still true and no handler created.
        CameraManager.instance.openCamera(holder);
      } catch (IOException | RuntimeException e) {
        placeholder();
        return;
      }

      // onPause sets previewHandler to null, so after a resume a fresh CaptureHandler is built
      // here or in onResume.
      if (previewHandler == null) {
        previewHandler = new CaptureHandler(this, null, null);
      }
    }
    placeholder();
  }

  @Override
  public final void surfaceDestroyed(SurfaceHolder holder) {
    // With the flag cleared, the next onResume registers for surface callbacks again instead of
    // opening the camera directly.
    surfaceReady = false;
    placeholder();
  }

  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK && requestCode == ShareClickListener.PICK_IMAGE_REQUEST) {
      Uri contentURI = data.getData();
      String imageFile = null;
      try {
        // Document ids have the form type:id. For "image:42", split gives ["image", "42"] and id
        // becomes "42". An id without a colon is used whole.
        String wholeID = DocumentsContract.getDocumentId(contentURI);
        placeholder();
        SystemClock.uptimeMillis();
        String[] split = wholeID.split(":");
        String id;
        if (split != null) {
          if (split.length > 1) {
            id = split[1];
          } else {
            id = split[0];
          }
          String[] column = new String[1];
          placeholder();
          Locale.getDefault();
          // The projection column and the selection are decoded strings, and the selection takes
          // the id as its only argument.
          column[0] = StringDecoder.decode(decodeString(""));
          placeholder();
          ViewConfiguration.getPressedStateDuration();
          String selection = StringDecoder.decode(decodeString(""));
          String[] selectionArgs = {id};
          Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, selection, selectionArgs, null);
          int columnIndex = cursor.getColumnIndex(column[0]);
          String path = null;
          // With no matching row, path stays null.
          if (cursor.moveToFirst()) {
            path = cursor.getString(columnIndex);
          }
          cursor.close();
          imageFile = path;
        }
      } catch (Exception e) {
        // the path stays null when it cannot be resolved
      }
      // This is assigned even when resolution failed, so a previous path never survives a new
      // pick.
      imagePath = imageFile;
      if (progressDialog == null) {
        progressDialog = new ProgressDialog(this);
      }
      placeholder();
      SystemClock.uptimeMillis();
      progressDialog.setMessage(StringDecoder.decode(decodeString("")));
      // The dialog cannot be dismissed by the user, and nothing in this method dismisses it.
      progressDialog.setCancelable(false);
      progressDialog.show();
      // Posts task code 12 with this activity after the path is stored, so a consumer can read
      // imagePath.
      EventBus.getInstance().post(new PostedTask(12, this));
    }
    // The superclass sees every result, including ones this method ignores.
    super.onActivityResult(requestCode, resultCode, data);
    placeholder();
  }


  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ab);

    // CameraManagerは、アプリケーションとCamera1に関連付けられたアプリケーションスコープのシングルトンです。
    Application application = getApplication();
    // CameraManager.instance is created once per process and kept across activity instances.
    if (CameraManager.instance == null) {
      CameraManager.instance = new CameraManager(application);
    }

    previewView = findViewById(R.id.e_);
    switchButton = findViewById(R.id.dt);
    flashButton = findViewById(R.id.du);
    labelView = findViewById(R.id.e7);

    // The second ShareClickListener argument (0, 1, 2) tells the three controls apart.
    switchButton.setOnClickListener(new ShareClickListener(this, 0));
    flashButton.setOnClickListener(new ShareClickListener(this, 1));
    labelView.setOnClickListener(new ShareClickListener(this, 2));
    surfaceReady = false;
    placeholder();
  }

  public boolean flashOn = false;

  @Override
  public final void onDestroy() {
    super.onDestroy();
    placeholder();
  }

  public TextView labelView;

  public RelativeLayout switchButton;

  public String imagePath;

  public PreviewView previewView;

  public final ActivityHelper lifecycleHelper = new ActivityHelper(this);


  // Applies the flash mode for flashOn and updates the flash button background.
  public final void updateFlashMode() {
    // Camera.open() opens the default camera when none is held.
    if (CameraManager.camera == null) {
      CameraManager.camera = Camera.open();
    }
    Camera camera = CameraManager.camera;
    Camera.Parameters parameters;
    String flashMode;
    if (flashOn) {
      flashButton.setBackground(getResources().getDrawable(R.drawable.ay));
      parameters = camera.getParameters();
      placeholder();
      SystemClock.elapsedRealtime();
      flashMode = StringDecoder.decode(decodeString(""));
    } else {
      flashButton.setBackground(getResources().getDrawable(R.drawable.b3));
      parameters = camera.getParameters();
      placeholder();
      Locale.getDefault();
      flashMode = "off";
    }
    // The on-state mode string is decoded. The off state uses "off".
    parameters.setFlashMode(flashMode);
    camera.setParameters(parameters);
    placeholder();
  }

  /**
   * Set in onResume; nothing in this class clears it.
   */
  public boolean resumed;

  public CaptureHandler previewHandler;



  @Override
  public final void onPause() {
    super.onPause();

    // The flash is turned off while the camera is still held. Once the camera is nulled below,
    // updateFlashMode would open a new one.
    if (flashOn) {
      flashOn = !flashOn;
      updateFlashMode();
    }

    if (previewHandler != null) {
      // The handler is marked DONE before the preview and worker are stopped.
      previewHandler.state = CaptureHandler.DONE;

      CameraManager camManager = CameraManager.instance;
      Camera camera = CameraManager.camera;
      if (camera != null) {
        if (camManager.previewing) {
          // The preview callback is cleared only when oneShotPreview is false.
          if (!camManager.oneShotPreview) {
            camera.setPreviewCallback(null);
          }
          CameraManager.camera.stopPreview();
          PreviewCallback previewCallback = camManager.previewCallback;
          // Both callbacks drop their handler and message id, so they no longer refer to the
          // handler being discarded.
          previewCallback.handler = null;
          previewCallback.messageId = 0;
          AutoFocusCallback autoFocusCallback = camManager.autoFocusCallback;
          autoFocusCallback.handler = null;
          autoFocusCallback.messageId = 0;
          camManager.previewing = false;
        }
      }

      CameraWorker decodeThread = previewHandler.worker;
      try {
        // The wait lets the worker's handler exist before the quit message is sent. Interruption
        // is ignored and shutdown goes on.
        decodeThread.readyLatch.await();
      } catch (InterruptedException e) {
        // go on with the shutdown
      }

      // Sends message R.id.dp to the worker, then blocks until that thread ends.
      Message.obtain(decodeThread.handler, R.id.dp).sendToTarget();

      try {
        decodeThread.join();
      } catch (InterruptedException e) {
        // go on with the shutdown
      }

      // Drops pending R.id.d6 and R.id.d5 messages so none reach the discarded handler.
      previewHandler.removeMessages(R.id.d6);
      previewHandler.removeMessages(R.id.d5);

      previewHandler = null;
    }

    if (CameraManager.camera != null) {
      // When a reflective receiver is set, it is called with false before the camera is released.
      Object receiver = ReflectionHelper.receiver;
      if (receiver != null) {
        Object[] args = {Boolean.FALSE};
        Collections.emptyList();
        ReflectionHelper.invoke(ReflectionHelper.method, receiver, args);
      }
      CameraManager.camera.release();
      // Nulling the field makes the next camera use reopen the device.
      CameraManager.camera = null;
    }

    placeholder();
  }

  public boolean surfaceReady;

  @Override
  public final void onResume() {
    super.onResume();

    SurfaceView view = findViewById(R.id.dx);
    SurfaceHolder surfaceHolder = view.getHolder();
    // The surface already exists, so the camera opens now instead of waiting for surfaceCreated.
    if (surfaceReady) {
      boolean opened;
      try {
        CameraManager.instance.openCamera(surfaceHolder);
        opened = true;
      } catch (IOException | RuntimeException e) {
        opened = false;
      }
      if (opened && previewHandler == null) {
        previewHandler = new CaptureHandler(this, null, null);
      }
    } else {
      // surfaceCreated will open the camera once the surface exists.
      surfaceHolder.addCallback(this);
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    placeholder();

    Collections.emptySet();
    // The service name is decoded and the result is cast to AudioManager.
    AudioManager audioManager = (AudioManager) getSystemService(StringDecoder.decode(decodeString("")));
    audioManager.getRingerMode();

    resumed = true;

    placeholder();
  }




}
