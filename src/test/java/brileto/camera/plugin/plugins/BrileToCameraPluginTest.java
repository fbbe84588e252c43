package brileto.camera.plugin.plugins;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.cordova.hellocordova.CordovaHost;

/** The camera plugin's jobs, run from the app in its host. */
@RunWith(RobolectricTestRunner.class)
public class BrileToCameraPluginTest {

    /**
     * The call has the same shape as in the barcode test: the options go in an argument array, and
     * the device settings are parsed from JSON.
     */
    private static List<String> call(CordovaHost host, String action, String options, String device) throws Exception {
        return host.call("BrileToCameraPlugin", action, new JSONArray("[" + options + "]"), new JSONObject(device));
    }

    @Test
    public void readyAnswersOk() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            assertEquals(singletonList("S01 sOK"), call(host, "ready", "", "{}"));
        }
    }

    /** Takes a photo of the picture and returns the file that its answer names. */
    private static File photo(CordovaHost host, String options, String picture) throws Exception {
        List<String> replies = call(host, "takePhoto", options, "{picture:'" + picture + "'}");
        assertEquals(1, replies.size());
        assertTrue(replies.get(0), replies.get(0).startsWith("S01 {"));
        File file = new File(new URI(new JSONObject(replies.get(0).substring(4)).getString("url")));
        // A byte-for-byte match shows that the file named in the answer is the camera's output.
        assertArrayEquals(Files.readAllBytes(Paths.get(picture)), Files.readAllBytes(file.toPath()));
        return file;
    }

    @Test
    public void takePhotoAnswersTheUrlOfANewFile() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            File first = photo(host, "{quality:80}", "examples/qr.png");
            File second = photo(host, "", "examples/ean13.png");
            // Each photo gets its own file, and the first file still exists after the second
            // photo, so a new photo neither overwrites nor removes the previous one.
            assertNotEquals(first, second);
            assertTrue(first.exists());
        }
    }

    @Test
    public void takePhotoCancelledAnswersAnEmptyError() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            // A cancel answers F09, and nothing follows the "s" that marks the string payload.
            assertEquals(singletonList("F09 s"), call(host, "takePhoto", "{}", "{cancel:true}"));
        }
    }

    @Test
    public void unknownActionAnswersMetodoNoEncontrado() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            assertEquals(singletonList("F09 sMetodo no encontrado"), call(host, "record", "", "{}"));
        }
    }
}
