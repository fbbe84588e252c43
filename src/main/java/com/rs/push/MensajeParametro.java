/*
 * Keeps a title and a message in static fields, so one pair is shared by every caller in the
 * process and each setter replaces the previous value.
 */
package com.rs.push;

public class MensajeParametro {
	private static String tituloEnviado;
	private static String mensajeEnviado;

	public static String getTituloEnviado() {
		return tituloEnviado;
	}

	public static void setTituloEnviado(String tituloEnviado) {
		MensajeParametro.tituloEnviado = tituloEnviado;
	}

	public static String getMensajeEnviado() {
		return mensajeEnviado;
	}

	public static void setMensajeEnviado(String mensajeEnviado) {
		MensajeParametro.mensajeEnviado = mensajeEnviado;
	}

}
