/*
 * Hosts the ZXing embedded scanning screen. onCreate inflates a layout found by name and ties the
 * DecoratedBarcodeView to a CaptureManager configured from the launching intent, then starts
 * decoding. Every lifecycle callback after that is forwarded to the CaptureManager, so it must
 * exist before any of them run. Torch state reaches flashOn through the TorchListener callbacks,
 * and the flashlight button reads flashOn to choose between turning the torch on or off.
 */
package brileto.barcode.scanner.plugin.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;

public class BarcodeCaptureActivity extends Activity implements DecoratedBarcodeView.TorchListener {

    private String TAG = "BarcodeCaptureActivity";

    public Intent intent;

    private ImageButton switchFlashlightButton;

    private DecoratedBarcodeView barcodeScannerView;
    private CaptureManager capture;

    /**
     * Intent extra key for a string: "landscape" or "portrait" fixes the screen orientation, and
     * any other value leaves it unspecified.
     */
    public static String ORIENTATION = "orientation";

    /**
     * Intent extra key for a boolean; the torch button stays visible only when this is true and
     * the device reports a camera flash.
     */
    public static String SHOW_TORCH_BUTTON = "showTorchButton";

    /**
     * Follows the torch state the view reports through onTorchOn/onTorchOff, not the state last
     * requested, so it changes only after the view confirms a switch.
     */
    public boolean flashOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the barcode_capture_activity view, used to show the scanner on the screen
        // and tie the view and scanner together with the capture manager.
        setContentView(getResourceId(this, "barcode_capture_activity", "layout"));

        intent = getIntent();

        barcodeScannerView = findViewById(getResourceId(this, "zxing_barcode_scanner", "id"));
        barcodeScannerView.setTorchListener(this);

        // Starts from library default settings; options carried in the intent are applied later
        // through capture.initializeFromIntent.
        CameraSettings cameraSettings = new CameraSettings();
        barcodeScannerView.setCameraSettings(cameraSettings);

        switchFlashlightButton = findViewById(getResourceId(this, "switch_flashlight", "id"));

        switchFlashlightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switchFlashlight();
            }
        });

        // if the device does not have flashlight in its camera,
        // or the torch button was not requested, hide the switch flashlight button
        if (!hasFlash() || !intent.getBooleanExtra(SHOW_TORCH_BUTTON, false)) {
            switchFlashlightButton.setVisibility(View.GONE);
        }

        switch (intent.getStringExtra(ORIENTATION)){
            case "landscape": setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "portrait": setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            default: setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
        }

        // The CaptureManager reads the scan options (formats, prompt, beep, timeout, torch) from
        // the same intent and uses savedInstanceState to restore itself when the activity is
        // recreated; decode() starts scanning until a result or cancel finishes the activity.
        capture = new CaptureManager(this, barcodeScannerView);

        capture.initializeFromIntent(intent, savedInstanceState);
        capture.decode();
    }

    /**
     * Resolves a resource by name and type at runtime instead of through a generated R class. It
     * searches the package of the context's Java class first and then the application's package,
     * returning 0 if either argument is null or neither search finds a match. For example,
     * "switch_flashlight"/"id" is looked up first under brileto.barcode.scanner.plugin.activities.
     */
    public static int getResourceId(Context context, String pVariableName, String pResourcename)
    {
        if (pVariableName == null || pResourcename == null) return 0;
        int identifier = context.getResources().getIdentifier(pVariableName, pResourcename,
                context.getClass().getPackage().getName());
        if (identifier == 0) {
            // fall back to the application's package
            identifier = context.getResources().getIdentifier(pVariableName, pResourcename,
                    context.getPackageName());
        }
        return identifier;
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    /**
     * Offers key presses to the scanner view first; only keys it doesn't handle reach the default
     * Activity handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event));
    }

    /**
     * Check if the device's camera has a Flashlight.
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The choice depends only on flashOn, so clicks made before the torch callback arrives repeat
     * the same request.
     */
    public void switchFlashlight() {
        if(flashOn){
            barcodeScannerView.setTorchOff();
        }else{
            barcodeScannerView.setTorchOn();
        }

    }

    @Override
    public void onTorchOn() {
        flashOn = true;
    }

    @Override
    public void onTorchOff() {
        flashOn = false;
    }
}
