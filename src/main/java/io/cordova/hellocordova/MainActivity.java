package io.cordova.hellocordova;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

/**
 * The Cordova app shell's activity: it loads www/index.html, whose JavaScript calls the plugins
 * registered in res/xml/config.xml.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }
}
