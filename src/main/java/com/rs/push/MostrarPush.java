/*
 * Activity opened from the notification: it loads its layout by name, reads the notification id
 * from the intent extras, marks that row as seen by setting fue_vista to "1", and finishes at
 * once. Any failure is shown as a long toast instead.
 */
package com.rs.push;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class MostrarPush extends Activity {

    private TextView etiTitulo, etiTexto;
    private String msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String packageName = getApplication().getPackageName();
        // The layout is looked up by name at run time, and getIdentifier returns 0 when no such
        // resource exists.
        setContentView(getApplication().getResources().getIdentifier("activity_mostrar_push",
                "layout", packageName));

        try {
            Bundle extras = getIntent().getExtras();
            // If an extra is missing, copying it throws, and the catch below reports that in a
            // toast.
            String txto = new String(extras.getString("msg"));
            String titulo = new String(extras.getString("titulo"));
            String idPush = new String(extras.getString("id"));

            DatabaseSQLite objBD = new DatabaseSQLite(this);
            ContentValues arg = new ContentValues();
            arg.put(Notificacion.FUE_VISTA, "1");
            // The placeholder binds idPush, so only the row whose _id equals it is updated.
            objBD.actualizarNotificacion(arg, Notificacion.ID + " = ?", new String[] { idPush });

            finish();
        } catch (Exception e) {
            Toast.makeText(this, "Error en actividad mostrar " + e, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reads a static int field by reflection; the object argument to getInt is ignored for static
     * fields, and any failure, such as an absent field, returns 0.
     */
    public static int getResId(String variableName, Context context, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The View parameter lets a layout onClick attribute call this method.
     */
    public void salir(View vista) {
        finish();
    }

}
