/*
 * Carries one notification row as plain strings between DatabaseSQLite, the threads that post
 * notifications and the tests. It holds no logic beyond its getters and setters.
 */
package com.rs.push;

/**
 * One row of Notificacion.TABLA. id is the row's _id; idApp is the id the app gave the
 * notification.
 */
public class NotificacionDTO {
	/**
	 * Every field is a String because the table stores text, so whoever reads a numeric field such
	 * as repetir_cada has to parse it.
	 */
	private String id;
	private String idApp;
	private String titulo;
	private String texto;
	private String fechaInicio;
	private String repetir_cada;
	/**
	 * Holds "0" or "1", the values that DatabaseSQLite's seen and unseen searches filter on.
	 */
	private String fue_vista;
	private String seEjecuto;
	private String vecesEjecutadas;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIdApp() {
		return idApp;
	}

	public void setIdApp(String idApp) {
		this.idApp = idApp;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getTexto() {
		return texto;
	}

	public void setTexto(String texto) {
		this.texto = texto;
	}

	public String getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public String getRepetir_cada() {
		return repetir_cada;
	}

	public void setRepetir_cada(String repetir_cada) {
		this.repetir_cada = repetir_cada;
	}

	public String getFue_vista() {
		return fue_vista;
	}

	public void setFue_vista(String fue_vista) {
		this.fue_vista = fue_vista;
	}

	public String getSeEjecuto() {
		return seEjecuto;
	}

	public void setSeEjecuto(String seEjecuto) {
		this.seEjecuto = seEjecuto;
	}

	public void setVecesEjecutadas(String vecesEjecutadas) {
		this.vecesEjecutadas = vecesEjecutadas;
	}
}
