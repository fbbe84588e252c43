/*
 * Starts the barcode scanner for JavaScript calls and returns what it read. execute stores the
 * latest CallbackContext in a field and, on the UI thread, either acknowledges "ready" or builds
 * an IntentIntegrator scan intent from the first JSON argument and starts BarcodeCaptureActivity
 * for a result. onActivityResult later parses that result and answers through the same stored
 * callback. Because only one callback is kept, a second call made before a scan returns replaces
 * the one the result will reach.
 */
package brileto.barcode.scanner.plugin.plugins;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brileto.barcode.scanner.plugin.activities.BarcodeCaptureActivity;

public class BrileToBarcodeScannerPlugin extends CordovaPlugin {

  private String TAG = "BrileToBarcodeScannerPlugin";

  /**
   * Written by every execute call and read later in onActivityResult, which runs after the scan
   * activity finishes.
   */
  private CallbackContext callbackContext;
  private CordovaWebView gWebView;

  /**
   * Given both to the integrator and to startActivityForResult, and matched again in
   * onActivityResult.
   */
  private Integer CUSTOMIZED_REQUEST_CODE = 1000;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);

    gWebView = webView;

    Log.d(TAG, "==> BrileToBarcodeScannerPlugin initialize");
  }

  @Override
  public boolean execute(String action, final JSONArray args, CallbackContext callbackContext)
          throws JSONException {

    try {
      final Activity activity = cordova.getActivity();
      this.callbackContext = callbackContext;
      // Returning true tells Cordova the action was recognised; the default branch sends an error
      // to the caller and returns false.
      switch (action) {
        case "ready":
          activity.runOnUiThread(new Runnable() {
            public void run() {
              try{

                // ready with success callback
                BrileToBarcodeScannerPlugin.this.callbackContext.success();
              }catch (Exception e){
                e.printStackTrace();
                BrileToBarcodeScannerPlugin.this.callbackContext.error(e.getMessage());
              }
            }
          });
          return true;
        case "scan":

          activity.runOnUiThread(new Runnable() {
            public void run() {
              try {
                // A missing or non-object first argument falls back to an empty config, so every
                // opt* default below applies.
                JSONObject config = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);

                Boolean preferFrontCamera        = config.optBoolean("preferFrontCamera", false);
                Boolean showTorchButton        = config.optBoolean("showTorchButton", false);
                Boolean torchOn        = config.optBoolean("torchOn", false);
                Boolean barcodeImageEnabled        = config.optBoolean("barcodeImageEnabled", false);
                String scanText        = config.optString("prompt", "");
                String scanType    = config.optString("formats", "");
                String orientation    = config.optString("orientation", "");
                Boolean disableSuccessBeep = config.optBoolean("disableSuccessBeep", false);
                // -1 means no timeout; only other values are passed to setTimeout.
                Long timeOut = config.optLong("timeOut", -1);

                Log.e(TAG, "run: "+args);


                IntentIntegrator integrator = new IntentIntegrator(getApp());
                integrator.setCaptureActivity(BarcodeCaptureActivity.class);
                // The orientation and torch-button extras travel in the same scan intent and are
                // read by BarcodeCaptureActivity in its onCreate.
                integrator.addExtra(Intents.Scan.SCAN_TYPE, Intents.Scan.MIXED_SCAN);
                integrator.addExtra(BarcodeCaptureActivity.ORIENTATION, orientation);
                integrator.addExtra(BarcodeCaptureActivity.SHOW_TORCH_BUTTON, showTorchButton);
                // "formats" is a comma-separated list, so "QR_CODE,EAN_13" becomes two entries; an
                // empty string gives null, which places no restriction on formats.
                List<String> modes = scanType.isEmpty() ? null : Arrays.asList(scanType.split(","));
                integrator.setDesiredBarcodeFormats(modes);
                // Selects camera index 1 when preferFrontCamera is true, otherwise index 0.
                integrator.setCameraId(preferFrontCamera ? 1 : 0);
                integrator.setPrompt(scanText);
                integrator.setBeepEnabled(!disableSuccessBeep);
                integrator.setRequestCode(CUSTOMIZED_REQUEST_CODE);
                integrator.setTorchEnabled(torchOn);
                integrator.setBarcodeImageEnabled(barcodeImageEnabled);
                if (timeOut != -1){
                  integrator.setTimeout(timeOut);
                }

                // The integrator leaves orientation unlocked; BarcodeCaptureActivity applies the
                // "orientation" extra itself.
                integrator.setOrientationLocked(false);

                // Passing this plugin makes Cordova deliver the activity result to this class's
                // onActivityResult.
                cordova.startActivityForResult(BrileToBarcodeScannerPlugin.this, integrator.createScanIntent(), CUSTOMIZED_REQUEST_CODE);

              } catch (Exception e) {
                e.printStackTrace();
                BrileToBarcodeScannerPlugin.this.callbackContext.error(e.getMessage());
              }
            }
          });

          return true;
        default:

          activity.runOnUiThread(new Runnable() {
            public void run() {
              try {

                BrileToBarcodeScannerPlugin.this.callbackContext.error("Metodo no encontrado");
              } catch (Exception e) {
                e.printStackTrace();

                BrileToBarcodeScannerPlugin.this.callbackContext.error(e.getMessage());
              }
            }
          });
          return false;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return false;

  }

  private Activity getApp() {
    return this.cordova.getActivity();
  }

  @Override
  public void onPause(boolean multitasking) {
    super.onPause(multitasking);
  }

  @Override
  public void onResume(boolean multitasking) {
    super.onResume(multitasking);
  }

  @Override
  public void onDestroy() {
    try {
      gWebView = null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void pluginInitialize() {
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    Log.e(TAG, "onActivityResult: >>>>"+resultCode);
    // Accepts both the custom request code and the integrator's default code.
    if (requestCode == CUSTOMIZED_REQUEST_CODE || requestCode == IntentIntegrator.REQUEST_CODE) {
      try {

        IntentResult result = IntentIntegrator.parseActivityResult(resultCode, intent);
        // Null contents means nothing was read, for example when the user backs out or the scan
        // times out, and this is reported to JavaScript as "canceled".
        if(result.getContents() == null) {
          callbackContext.error("canceled");
        }else{
          // Raw bytes are only written to the log; they are not part of the returned object.
          if(result.getRawBytes() != null){
            byte[] bytes = result.getRawBytes();

            for (Byte b : bytes){
              Log.e(TAG, "onActivityResult: "+b.toString());
            }

          }


          // JSONObject.put with a null value leaves the key out, so barcodeImagePath, for example,
          // is absent when no image was saved.
          JSONObject obj = new JSONObject();
          obj.put("barcodeImagePath", result.getBarcodeImagePath());
          obj.put("text", result.getContents());
          obj.put("errorCorrectionLevel", result.getErrorCorrectionLevel());
          obj.put("format", result.getFormatName());
          callbackContext.success(obj);
        }
      } catch (Exception e) {
        e.printStackTrace();
        callbackContext.error("canceled");
      }

    }
  }

  /**
   * Decodes the image file, re-encodes it as JPEG at quality 100 and returns it as a base64 data
   * URI. Returns null when the file is missing or has zero length.
   */
  private String encodeFileToBase64(String filePath) {
    File file = new File(filePath);
    if (file.exists() && file.length() > 0) {
      Bitmap bitmap = BitmapFactory.decodeFile(filePath);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

      return "data:image/jpeg;base64," + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
    return null;
  }
}
