/*
 * Drives the barcode plugin through CordovaHost, which calls the plugin by name with a JSON
 * options array and a JSON description of the simulated device: the picture to scan, a cancel, or
 * a flash. Each reply is checked as text, a status such as "S01" or "F09" followed by the payload.
 * The tests cover the ready check, successful scans, a timeout, a user cancel, how options reach
 * BarcodeCaptureActivity's screen, and an unknown action.
 */
package brileto.barcode.scanner.plugin.plugins;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brileto.barcode.scanner.plugin.activities.BarcodeCaptureActivity;
import io.cordova.hellocordova.CordovaHost;
import io.cordova.hellocordova.R;

/** The barcode plugin's jobs, run from the app in its host. */
@RunWith(RobolectricTestRunner.class)
public class BrileToBarcodeScannerPluginTest {

    /**
     * The options are wrapped in brackets, so an empty string sends an empty argument array and
     * "{...}" sends one options object. device is parsed as the simulated device's settings.
     */
    private static List<String> call(CordovaHost host, String action, String options, String device) throws Exception {
        return host.call("BrileToBarcodeScannerPlugin", action, new JSONArray("[" + options + "]"), new JSONObject(device));
    }

    /** The JSON that a scan's success answers. */
    private static JSONObject scanned(List<String> replies) throws Exception {
        // A scan must answer exactly once. substring(4) drops the four characters "S01 ", so "S01
        // {...}" leaves a JSON object to parse.
        assertEquals(1, replies.size());
        assertTrue(replies.get(0), replies.get(0).startsWith("S01 {"));
        return new JSONObject(replies.get(0).substring(4));
    }

    @Test
    public void readyAnswersOk() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            assertEquals(singletonList("S01 sOK"), call(host, "ready", "", "{}"));
        }
    }

    @Test
    public void scanAnswersWhatThePictureHolds() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            JSONObject qr = scanned(call(host, "scan", "{prompt:'Apunte'}", "{picture:'examples/qr.png'}"));
            assertEquals("Hola desde el escaner", qr.getString("text"));
            assertEquals("QR_CODE", qr.getString("format"));
            assertEquals("L", qr.getString("errorCorrectionLevel"));
            // Without barcodeImageEnabled the result has no image path; the EAN scan below turns
            // the option on and expects a non-empty file.
            assertFalse(qr.has("barcodeImagePath"));

            JSONObject ean = scanned(call(host, "scan", "{formats:'EAN_13',barcodeImageEnabled:true}", "{picture:'examples/ean13.png'}"));
            assertEquals("5901234123457", ean.getString("text"));
            assertEquals("EAN_13", ean.getString("format"));
            assertTrue(new File(ean.getString("barcodeImagePath")).length() > 0);
        }
    }

    @Test
    public void scanOutsideTheFormatsTimesOutAsCanceled() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            // The picture holds a QR code, which is not among the allowed formats, so nothing
            // matches. The timeOut of 200 then ends the scan with the same answer a user cancel
            // gives.
            assertEquals(singletonList("F09 scanceled"),
                    call(host, "scan", "{formats:'EAN_13,CODE_128',timeOut:200}", "{picture:'examples/qr.png'}"));
        }
    }

    @Test
    public void scanCancelledAnswersCanceled() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            assertEquals(singletonList("F09 scanceled"), call(host, "scan", "{}", "{cancel:true}"));
        }
    }

    /** Opens the scanner with the options on a device with or without a flash; back closes it. */
    private static BarcodeCaptureActivity open(CordovaHost host, String options, String device) throws Exception {
        // An empty reply list means the scanner is still open, so host.top() is the
        // BarcodeCaptureActivity waiting for its result.
        assertTrue(call(host, "scan", options, device).isEmpty());
        return (BarcodeCaptureActivity) host.top();
    }

    private static void close(CordovaHost host) throws Exception {
        // Pressing back closes the scanner, and settle lets the host finish handling that before
        // the next screen opens.
        host.top().onBackPressed();
        host.settle();
    }

    @Test
    public void scanOptionsReachTheScreen() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            // Each pair holds an orientation option and the ActivityInfo constant it should
            // produce, stored as a string and parsed back. An empty option leaves the orientation
            // unspecified.
            String[][] orientations = {{"landscape", "" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE},
                    {"portrait", "" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}, {"", "" + ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED}};
            for (String[] o : orientations) {
                assertEquals(Integer.parseInt(o[1]), open(host, "{orientation:'" + o[0] + "'}", "{}").getRequestedOrientation());
                close(host);
            }

            // The torch button needs both showTorchButton and a device with a flash; either one
            // alone leaves the button GONE.
            assertEquals(View.GONE, open(host, "{showTorchButton:true}", "{}").findViewById(R.id.switch_flashlight).getVisibility());
            close(host);
            assertEquals(View.GONE, open(host, "{}", "{flash:true}").findViewById(R.id.switch_flashlight).getVisibility());
            close(host);

            BarcodeCaptureActivity scanner = open(host, "{showTorchButton:true}", "{flash:true}");
            View torch = scanner.findViewById(R.id.switch_flashlight);
            assertEquals(View.VISIBLE, torch.getVisibility());
            // Each click toggles flashOn, so a second click sets it back to false.
            torch.performClick();
            assertTrue(scanner.flashOn);
            torch.performClick();
            assertFalse(scanner.flashOn);
            close(host);
        }
    }

    @Test
    public void unknownActionAnswersMetodoNoEncontrado() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            // "encode" is not an action the plugin handles, so it fails with the not-found
            // message.
            assertEquals(singletonList("F09 sMetodo no encontrado"), call(host, "encode", "", "{}"));
        }
    }
}
