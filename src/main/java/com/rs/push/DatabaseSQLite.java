/*
 * Keeps pushed notifications in one SQLite table and turns query results into NotificacionDTO
 * objects. The constructor gives the database file and schema version, and SQLiteOpenHelper runs
 * onCreate to build the table the first time a connection opens. Insert, update and delete each
 * take a writable connection and report whether they succeeded. The three search methods fill a
 * caller's Vector through buscar, and each filters one flag column by a string value.
 */
package com.rs.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The SQLite store of the pushed notifications, one row each in Notificacion.TABLA.
 */
public class DatabaseSQLite extends SQLiteOpenHelper {
	/**
	 * This is the file name in the app's database folder; changing it makes the app open a new,
	 * empty store.
	 */
	private static final String BASE_DATOS = "notificaciones_push.db";
	/**
	 * SQLiteOpenHelper compares this number with the version stored in the file and calls
	 * onUpgrade when this one is higher.
	 */
	private static final int VERSION = 1;

	public DatabaseSQLite(Context context) {
		super(context, BASE_DATOS, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column except _id is TEXT, so flags such as fue_vista hold strings like "0" and
		// "1", and the searches below compare them as text.
		db.execSQL("CREATE TABLE " + Notificacion.TABLA + " ("
				+ Notificacion.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Notificacion.IDAPP + " TEXT, "
				+ Notificacion.TITULO + " TEXT, "
				+ Notificacion.TEXTO + " TEXT, "
				+ Notificacion.FECHA_INICIO + " TEXT, "
				+ Notificacion.REPETIR_CADA + " TEXT, "
				+ Notificacion.FUE_VISTA + " TEXT, "
				+ Notificacion.SE_EJECUTO + " TEXT, "
				+ Notificacion.VECES_EJECUTADAS + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns the new row's _id, or -1 when the insert fails.
	 */
	public long insertarNotificacion(String idApp, String titulo, String texto, String fechaInicio,
			String repetirCada, String fueVista, String seEjecuto, String vecesEjecutadas) {
		ContentValues cv = new ContentValues();
		cv.put(Notificacion.IDAPP, idApp);
		cv.put(Notificacion.TITULO, titulo);
		cv.put(Notificacion.TEXTO, texto);
		cv.put(Notificacion.FECHA_INICIO, fechaInicio);
		cv.put(Notificacion.REPETIR_CADA, repetirCada);
		cv.put(Notificacion.FUE_VISTA, fueVista);
		cv.put(Notificacion.SE_EJECUTO, seEjecuto);
		cv.put(Notificacion.VECES_EJECUTADAS, vecesEjecutadas);
		return getWritableDatabase().insert(Notificacion.TABLA, null, cv);
	}

	/**
	 * True when at least one row changed.
	 */
	public boolean actualizarNotificacion(ContentValues valores, String where, String[] argumentos) {
		// where and argumentos go to SQLite unchanged, and a null where updates every row.
		return getWritableDatabase().update(Notificacion.TABLA, valores, where, argumentos) > 0;
	}

	/**
	 * True when at least one row was deleted.
	 */
	public boolean eliminarNotificacion(String where, String[] argumentos) {
		// As with the update, a null where deletes every row.
		return getWritableDatabase().delete(Notificacion.TABLA, where, argumentos) > 0;
	}

	public void buscarNotificacionesObservadas(Vector<NotificacionDTO> vt) {
		// Seen rows hold "1" in fue_vista, and unseen rows hold "0".
		buscar(Notificacion.FUE_VISTA, "1", vt);
	}

	public void buscarNotificacionesNOObservadas(Vector<NotificacionDTO> vt) {
		buscar(Notificacion.FUE_VISTA, "0", vt);
	}

	public void buscarTodasNotificacionesNoEjecutadas(Vector<NotificacionDTO> vt) {
		// This search filters on se_ejecuto rather than fue_vista, so a row that has been seen but
		// not executed still appears.
		buscar(Notificacion.SE_EJECUTO, "0", vt);
	}

	/**
	 * Adds to vt, in _id order, every row whose column equals valor.
	 */
	private void buscar(String columna, String valor, Vector<NotificacionDTO> vt) {
		// The value is bound as a ? argument, not pasted into the SQL. Ordering by the
		// AUTOINCREMENT _id gives the rows in the order they were inserted.
		Cursor c = getReadableDatabase().query(Notificacion.TABLA, null, columna + " = ?",
				new String[] { valor }, null, null, Notificacion.ID);
		try {
			// Rows are appended, so vt keeps anything it already held; pass an empty Vector to get
			// only the matches.
			while (c.moveToNext()) {
				NotificacionDTO dto = new NotificacionDTO();
				dto.setId(c.getString(c.getColumnIndexOrThrow(Notificacion.ID)));
				dto.setIdApp(c.getString(c.getColumnIndexOrThrow(Notificacion.IDAPP)));
				dto.setTitulo(c.getString(c.getColumnIndexOrThrow(Notificacion.TITULO)));
				dto.setTexto(c.getString(c.getColumnIndexOrThrow(Notificacion.TEXTO)));
				dto.setFechaInicio(c.getString(c.getColumnIndexOrThrow(Notificacion.FECHA_INICIO)));
				dto.setRepetir_cada(c.getString(c.getColumnIndexOrThrow(Notificacion.REPETIR_CADA)));
				dto.setFue_vista(c.getString(c.getColumnIndexOrThrow(Notificacion.FUE_VISTA)));
				dto.setSeEjecuto(c.getString(c.getColumnIndexOrThrow(Notificacion.SE_EJECUTO)));
				dto.setVecesEjecutadas(c.getString(c.getColumnIndexOrThrow(Notificacion.VECES_EJECUTADAS)));
				vt.add(dto);
			}
		} finally {
			// Closing the cursor in finally frees it even when getColumnIndexOrThrow throws on a
			// missing column.
			c.close();
		}
	}
}
