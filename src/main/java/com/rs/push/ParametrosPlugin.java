/*
 * Holds one static flag; because the field is shared, creating any instance resets it to false for
 * every reader.
 */
package com.rs.push;

public class ParametrosPlugin {
    private static boolean notificadorPushActivo;

    public static boolean isNotificadorPushActivo() {
        return notificadorPushActivo;
    }

    public static void setNotificadorPushActivo(boolean notificadorPushActivo) {
        ParametrosPlugin.notificadorPushActivo = notificadorPushActivo;
    }

    public ParametrosPlugin(){
        notificadorPushActivo=false;
    }
}
