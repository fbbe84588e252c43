/*
 * Shows one system notification built from the NotificacionDTO stored through setNdto, so setNdto
 * must be called before execute or the UI-thread step has no data. doInBackground only publishes
 * progress, which moves control to onProgressUpdate on the UI thread, where createNotification
 * builds and posts the notification. Tapping it opens MostrarPush with the title, text and id as
 * string extras.
 */
package com.rs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.util.GregorianCalendar;
import java.util.Random;

public class HiloNotificador extends AsyncTask<Void, NotificacionDTO, Boolean> {

	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Context context;
	private DatabaseSQLite objBD;
	private NotificacionDTO ndto;
	private boolean continuar = true;
	private int NOTIFICATION_ID = 1;

	public HiloNotificador(Context context) {
		super();
		this.context = context;
	}

	public NotificacionDTO getNdto() {
		return ndto;
	}

	public void setNdto(NotificacionDTO ndto) {
		this.ndto = ndto;
	}

	@Override
	protected void onPreExecute() {}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The argument passed here is not read by onProgressUpdate, which reads getNdto() again.
		publishProgress(getNdto());
		return true;
	}

	public void detenElHilo() {
		this.continuar = false;
	}

	@Override
	protected void onProgressUpdate(NotificacionDTO... values) {
		super.onProgressUpdate(values);
		// The text is joined with no separator, so texto "Hola" with repetir_cada 5 shows "HolaRC:
		// 5".
		createNotification(getNdto().getTitulo(), getNdto().getTexto()
				+ "RC: "+ getNdto().getRepetir_cada(), getNdto().getId());
	}

	private void createNotification(String titulo, String msg, String idLlega) {

		mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, MostrarPush.class);
		notificationIntent.putExtra("titulo", titulo);
		notificationIntent.putExtra("msg", msg);
		notificationIntent.putExtra("id", idLlega);
		// The id as request code gives each notification its own PendingIntent.
		PendingIntent contentIntent =
				PendingIntent.getActivity(context, Integer.parseInt(idLlega), notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder =
				new Notification.Builder(context).setContentIntent(contentIntent)
						.setSmallIcon(android.R.drawable.ic_notification_overlay)
						.setAutoCancel(true).setContentTitle(titulo).setContentText(msg);
		// idLlega must be a decimal integer string or parseInt throws NumberFormatException.
		// Posting again with the same id replaces the earlier notification.
		mNotificationManager.notify(Integer.parseInt(idLlega), builder.build());
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		detenElHilo();
	}

	/**
	 * Draws character codes from 0 to 254 and keeps only digits and uppercase letters until
	 * longitud are accepted; a longitud of zero or less returns "". The seed is the current time
	 * in milliseconds, so two calls in the same millisecond return the same string.
	 */
	public String getCadenaAlfanumAleatoria(int longitud) {
		long semilla = (new GregorianCalendar()).getTimeInMillis();
		Random rand = new Random(semilla); // inicializo
		String cad_ale = "";
		char alea;
		int i = 0;
		while (i < longitud) {
			alea = (char) rand.nextInt(255);
			if ((alea >= '0' && alea <= '9') || (alea >= 'A' && alea <= 'Z')) {
				cad_ale += alea;
				i++;
			}
		}
		return cad_ale;
	}

}
