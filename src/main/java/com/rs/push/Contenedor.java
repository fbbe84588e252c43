package com.rs.push;

import android.content.Context;

import java.util.Vector;

/**
 * The one-place buffer between ProductorNotificacion, which puts each notification of vt into
 * it, and ConsumidorNotificacion, which takes them out.
 */
public class Contenedor {
	public Vector<NotificacionDTO> vt;
	private NotificacionDTO notificacion;

	public Contenedor(Context ctx, Vector<NotificacionDTO> vt) {
		this.vt = vt;
	}

	/**
	 * Waits while the buffer is full; an interrupt leaves without putting dto.
	 */
	public synchronized void colocarNotificacaion(NotificacionDTO dto) {
		while (notificacion != null) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
		notificacion = dto;
		notifyAll();
	}

	/**
	 * Waits until there is a notification in the buffer and takes it out.
	 */
	public synchronized NotificacionDTO sacarNotificacion() throws InterruptedException {
		while (notificacion == null) {
			wait();
		}
		NotificacionDTO dto = notificacion;
		notificacion = null;
		notifyAll();
		return dto;
	}
}
