/*
 * Holds the table name and column names for stored push notifications. MostrarPush and
 * MostrarPush2 use ID in the WHERE clause and FUE_VISTA as the column they set.
 */
package com.rs.push;

public class Notificacion {

  public static final String TABLA = "t_notificaciones_push";

  public static final String ID = "_id";	//ID DE CADA REGISTRO
  public static final String IDAPP = "idapp";

  public static final String TITULO = "titulo";
  public static final String TEXTO = "texto";
  public static final String FUE_VISTA = "fue_vista";
	public static final String REPETIR_CADA = "repetir_cada";
	public static final String FECHA_INICIO = "fecha_inicio";
	public static final String VECES_EJECUTADAS = "veces_ejecutadas";
	public static final String SE_EJECUTO = "se_ejecuto";

}
