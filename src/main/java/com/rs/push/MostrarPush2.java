/*
 * Works like MostrarPush: it marks the tapped notification's row as seen and finishes. It reads
 * the extras with getStringExtra, which returns null for a missing key instead of throwing, and it
 * reports the result of the update in a short toast.
 */
package com.rs.push;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class MostrarPush2 extends Activity {

    private TextView etiTitulo, etiTexto;
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getApplication().getPackageName();
        setContentView(getApplication().getResources().getIdentifier("activity_mostrar_push",
                "layout", packageName));

        try {
            Intent extras = getIntent();
            String txto = extras.getStringExtra("msg");
            String titulo = extras.getStringExtra("titulo");
            String idPush = extras.getStringExtra("id");

            DatabaseSQLite objBD = new DatabaseSQLite(this);
            ContentValues arg = new ContentValues();
            arg.put(Notificacion.FUE_VISTA, "1");
            // actualizarNotificacion returns whether the update succeeded, and that result picks
            // which toast is shown.
            if (objBD.actualizarNotificacion(arg, Notificacion.ID + " = ?", new String[] { idPush })) {
                Toast.makeText(this, "Registro id: " + idPush + " fue leido por clieente",
                        Toast.LENGTH_SHORT).show();
            } else {
                // The failure message shows idPush twice and titulo once, which helps show which
                // extras arrived.
                Toast.makeText(
                        this,
                        "no update: " + idPush + " valores: " + titulo + " " + idPush,
                        Toast.LENGTH_SHORT).show();
            }

            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Error en actividad mostrar " + e, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Same reflective lookup as in MostrarPush: it returns the static int value, or 0 on any
     * exception.
     */
    public static int getResId(String nombre_variable, Context contexto, Class<?> clase) {
        try {
            Field campoId = clase.getDeclaredField(nombre_variable);
            return campoId.getInt(campoId);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Meant as a layout click handler; it closes the activity.
     */
    public void salir(View vista) {
        finish();
    }

}
