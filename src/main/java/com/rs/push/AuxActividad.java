/*
 * Stops ServicioPush from onCreate and finishes at once, so the activity exists only to end the
 * running service.
 */
package com.rs.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity without a screen that stops ServicioPush.
 */
public class AuxActividad extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stopService(new Intent(this, ServicioPush.class));
        finish();
    }
}
