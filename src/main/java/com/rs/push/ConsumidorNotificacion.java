package com.rs.push;

import android.content.Context;

/**
 * Takes the notifications that ProductorNotificacion puts into the Contenedor and sends each
 * through its TareaPeriodica, until detenerHilo ends it. continuar is static: every new consumer
 * sets it to true, and VerificaContinuacion stops a consumer once it turns false.
 */
public class ConsumidorNotificacion extends Thread {
	private Contenedor contenedor;
	private int idconsumidor;
	private TareaPeriodica tarea;
	private static volatile boolean continuar;

	public ConsumidorNotificacion(Contenedor contenedor, int id, TareaPeriodica tarea, Context ctx) {
		this.contenedor = contenedor;
		idconsumidor = id;
		this.tarea = tarea;
		continuar = true;
	}

	@Override
	public void run() {
		try {
			while (true) {
				NotificacionDTO dto = contenedor.sacarNotificacion();
				System.out.println("El consumidor " + idconsumidor + " saca notificacion: " + dto.getId());
				tarea.enviarNotificacionPushPeriodica(dto);
			}
		} catch (InterruptedException e) {
			System.out.println("El consumidor " + idconsumidor + " termina");
		}
	}

	public void detenerHilo() {
		interrupt();
	}

	public static boolean isContinuar() {
		return continuar;
	}

	public static void setContinuar(boolean continuar) {
		ConsumidorNotificacion.continuar = continuar;
	}
}
