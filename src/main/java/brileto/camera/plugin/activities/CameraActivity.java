package brileto.camera.plugin.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

/**
 * Started by the camera plugin. It has the device's camera app write a photo into a new file in
 * the app's pictures folder and returns RESULT_OK with that file's file:// URL as the extra
 * "result", or RESULT_CANCELED. It has no screen of its own.
 */
public class CameraActivity extends Activity {

    private static final int CAPTURA = 1;

    private File foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            foto = File.createTempFile("foto", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            // The camera app gets a content Uri that it may write to, from the FileProvider in the manifest.
            Uri salida = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", foto);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, salida);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, CAPTURA);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().putExtra("result", Uri.fromFile(foto).toString()));
        } else {
            foto.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
