/*
 * Loops until ConsumidorNotificacion.isContinuar() returns false, then calls detenerHilo, stop and
 * destroy on the consumer and ends its own run the same way; errors are only logged.
 */
package com.rs.push;

import android.util.Log;

public class VerificaContinuacion extends Thread {
	private ConsumidorNotificacion consumidor;

	public VerificaContinuacion(ConsumidorNotificacion dt) {
		consumidor = dt;
	}

	@Override
	public void run() {
		try {
			while (consumidor != null) {
				if (ConsumidorNotificacion.isContinuar() == true) {
					// Espera activa mientras el consumidor deba continuar
				} else {
					consumidor.detenerHilo();
					consumidor.stop();
					consumidor.destroy();
					break;
				}
			}

		} catch (Exception e) {
			Log.d("Error en monitoreo dee consumidor ", " " + e);
		}

		try {
			finalize();
			stop();
			
			destroy();
		} catch (Throwable e1) {
			Log.d("Error2 en monitoreo dee consumidor ", " " + e1);
		}
	}

}
