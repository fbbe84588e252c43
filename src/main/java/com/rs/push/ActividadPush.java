/*
 * Starts ServicioPush from onCreate and finishes at once, so the activity serves only as a way to
 * launch the service.
 */
package com.rs.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity without a screen that starts ServicioPush.
 */
public class ActividadPush extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ServicioPush.class));
        finish();
    }
}
