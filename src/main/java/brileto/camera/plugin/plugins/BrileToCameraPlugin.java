/*
 * Opens CameraActivity for JavaScript "takePhoto" calls and returns the string that activity sends
 * back. execute keeps the latest CallbackContext and, on the UI thread, either acknowledges
 * "ready" or starts CameraActivity with the first argument serialized into a "config" extra.
 * onActivityResult then answers that stored callback with {url: ...} on RESULT_OK or with an empty
 * error on RESULT_CANCELED. Only one callback is stored, so overlapping calls share it and the
 * latest one receives the result.
 */
package brileto.camera.plugin.plugins;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brileto.camera.plugin.activities.CameraActivity;

public class BrileToCameraPlugin extends CordovaPlugin {

  private String TAG = "BrileToCameraPlugin";

  /**
   * Written by each execute call and read when the camera activity returns.
   */
  private CallbackContext callbackContext;
  private CordovaWebView gWebView;

  /**
   * Links the launch in execute to the branch taken in onActivityResult.
   */
  private Integer CameraCode = 1000;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);

    gWebView = webView;

    Log.d(TAG, "==> BrileToCameraPlugin initialize");
  }

  @Override
  public boolean execute(String action, final JSONArray args, CallbackContext callbackContext)
          throws JSONException {

    try {
      final Activity activity = cordova.getActivity();
      this.callbackContext = callbackContext;
      // Returning true marks the action as handled; unknown actions get an error callback and
      // return false.
      switch (action) {
        case "ready":
          activity.runOnUiThread(new Runnable() {
            public void run() {
              try{

                // ready with success callback
                BrileToCameraPlugin.this.callbackContext.success();
              }catch (Exception e){
                e.printStackTrace();
                BrileToCameraPlugin.this.callbackContext.error(e.getMessage());
              }
            }
          });
          return true;
        case "takePhoto":

          activity.runOnUiThread(new Runnable() {
            public void run() {
              try {

                // The config is passed as a JSON string because a JSONObject can't be stored
                // directly as an Intent extra. When the first argument isn't an object, no
                // "config" extra is added.
                JSONObject config = args.optJSONObject(0);
                Log.e(TAG, "run: "+args);
                Intent intent = new Intent(activity, CameraActivity.class);

                if(config != null){
                  intent.putExtra("config", config.toString());
                }
                // Passing this plugin routes CameraActivity's result back to this class's
                // onActivityResult.
                cordova.startActivityForResult(BrileToCameraPlugin.this, intent, CameraCode);
              } catch (Exception e) {
                e.printStackTrace();
                BrileToCameraPlugin.this.callbackContext.error(e.getMessage());
              }
            }
          });

          return true;
        default:

          activity.runOnUiThread(new Runnable() {
            public void run() {
              try {

                BrileToCameraPlugin.this.callbackContext.error("Metodo no encontrado");
              } catch (Exception e) {
                e.printStackTrace();

                BrileToCameraPlugin.this.callbackContext.error(e.getMessage());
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
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.e(TAG, "onActivityResult: "+data);
    if (requestCode == CameraCode) {

    // Result codes other than RESULT_OK and RESULT_CANCELED send no reply to JavaScript.
    if (resultCode == Activity.RESULT_OK) {
      try {
        JSONObject response = new JSONObject();
        // The "result" string extra becomes "url"; if it is null, JSONObject drops the key and the
        // caller receives an empty object.
        response.put("url", data.getStringExtra("result"));
        if(callbackContext != null){
          callbackContext.success(response);
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    } else if (resultCode == Activity.RESULT_CANCELED) {
      if(callbackContext != null){
        // A cancel reaches the caller as an error with an empty message.
        callbackContext.error("");
      }
    }
    }
  }
}
