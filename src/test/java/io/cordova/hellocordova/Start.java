package io.cordova.hellocordova;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in its host and makes the calls of the file that -Dcalls names, printing
 * every reply. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            host.run(new JSONArray(new String(Files.readAllBytes(Paths.get(System.getProperty("calls"))), "UTF-8")));
        }
    }
}
