/*
 * A Cordova plugin that answers one action name, writePush, by branching on the "accion" string in
 * the first object of the argument array. The branches do one of four things: read the static
 * on/off state of ServicioPush, stop the notification consumer and open AuxActividad, open
 * ActividadPush, or insert, update, list or delete notification rows through DatabaseSQLite. Every
 * reply goes out through an enviar* helper that sets keepCallback, so one JavaScript callback can
 * receive several results, usually a NO_RESULT followed by a boolean or a JSON string. The
 * database object is shared in objCrearBD, which must be assigned before registrarNotificacion or
 * actualizarNotificacionComoLeida runs. All the work, including the Thread.sleep pauses in
 * reprogramar, happens on the thread that calls execute.
 */
package com.rs.push;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Vector;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificadorPushRS extends CordovaPlugin {
    private static final String TAG = "PluginPushRS";
    public static final String ACTION_SEND = "writePush";
    private CallbackContext callbackContext;
    private String accionEjecutarEnviado;
    private DatabaseSQLite objCrearBD;
    private Context context;
    private CallbackContext mMyCallbackContext = null;
    private ActividadPush ap = null;
    private static boolean logroEjecutarServicio;
    private static boolean logroApagarServicio;
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        // Stored in a field because the enviar* helpers reply through it, so every reply is sent
        // before execute returns, while the field still holds this call's callback.
        this.callbackContext=callbackContext;
        // Sent as the "total" of the single-object reply that the list branches build when they
        // find no rows or fail.
        Integer sinReg=0;
        String resultado=null;
        // Read before the action name is checked. An empty data array or a missing "accion" key
        // throws JSONException out of execute before any reply is sent.
        accionEjecutarEnviado=data.getJSONObject(0).getString("accion");


        this.mMyCallbackContext=callbackContext;
        // The application context is only used to build the Intents; the activities are always
        // started through the current Activity.
        context = getActivity().getApplicationContext();
        // The branches below are separate ifs, but accion holds one string, so at most one runs.
        // An accion that matches none of them returns true without sending any reply.
        if (ACTION_SEND.equals(action)) {

            // This query and the next reply once with their boolean and send no NO_RESULT first.
            if(accionEjecutarEnviado.equals("estaNotificadorActivo")){
                ejecutarConsultaNotificadorActivo(context);
            }

            if(accionEjecutarEnviado.equals("estaNotificadorDesactivado")){
                ejecutarConsultaNotificadorDesactivado(context);
            }

            // The NO_RESULT keeps the JavaScript callback pending; the boolean from
            // ejecutarDetenerServicio follows.
            if(accionEjecutarEnviado.equals("detenerServicio")){
                enviarNoResult();
                ejecutarDetenerServicio(context);
            }

            // Each entry needs an "id" key. The reply is the result of the last update only, so
            // with entries A and B, a failed A and a successful B report true. An empty array
            // reports false.
            if(accionEjecutarEnviado.equals("updateNotiComoLeida")){
                enviarNoResult();
                boolean registro=false;
                try{
                    JSONArray arreglo=data.getJSONObject(0).getJSONArray("notificaciones");
                    // Must be assigned before the loop, because actualizarNotificacionComoLeida
                    // reads the field instead of taking the database as an argument.
                    objCrearBD=new DatabaseSQLite(getActivity());
                    for(int i=0;i<arreglo.length();i++){
                        JSONObject obj = arreglo.getJSONObject(i);
                        NotificacionDTO container=new NotificacionDTO();
                        container.setIdApp(obj.getString("id"));
                        try {
                            registro=actualizarNotificacionComoLeida(container.getIdApp());
                        } catch (Exception e) {
                            registro=false;
                            Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en array json: " + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Procesar update de Registro de Notificaciones: " + e, Toast.LENGTH_SHORT).show();
                    registro=false;
                }
                enviarResultadoBoolean(registro);
            }

            // Sends only the NO_RESULT. The callback never receives a final value for this action,
            // even when startActivity fails.
            if(accionEjecutarEnviado.equals("cargaInicial")){
                enviarNoResult();
                try {
                    Intent intent = new Intent(context, ActividadPush.class);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: " + e, Toast.LENGTH_SHORT).show();
                }
            }

            // Each entry needs the keys id, title, text, at and every. A missing key throws to the
            // outer catch, which stops the remaining entries and reports false, although earlier
            // entries stay inserted. Otherwise the reply is whether the last entry was inserted; an
            // empty array also reports false.
            if(accionEjecutarEnviado.equals("registroNotificaciones")){
                enviarNoResult();
                boolean registro=false;
                try{
                    JSONArray arreglo=data.getJSONObject(0).getJSONArray("notificaciones");
                    // Assigned before the loop, because registrarNotificacion inserts through this
                    // field.
                    objCrearBD=new DatabaseSQLite(getActivity());
                    for(int i=0;i<arreglo.length();i++){
                        JSONObject obj = arreglo.getJSONObject(i);
                        NotificacionDTO container=new NotificacionDTO();
                        container.setIdApp(obj.getString("id"));
                        container.setTitulo(obj.getString("title"));
                        container.setTexto(obj.getString("text"));
                        container.setFechaInicio(obj.getString("at"));
                        container.setRepetir_cada(obj.getString("every"));
                        container.setFue_vista("0");
                        container.setSeEjecuto("0");
                        container.setVecesEjecutadas("0");
                        try {
                            registro=registrarNotificacion(container);
                            // The index is zero-based, so the first of three entries shows "nro 0
                            // de un total de 3".
                            Toast.makeText(cordova.getActivity().getApplicationContext(), "Registro posi nro " + i + " de un total de " + arreglo.length(), Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            registro=false;
                            Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en array json: " + e, Toast.LENGTH_SHORT).show();
                        }
                    }
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "fin de registrar" + arreglo.length(), Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones: " + e, Toast.LENGTH_SHORT).show();
                    registro=false;
                }
                enviarResultadoBoolean(registro);
            }

            // The reply is a JSON array sent as a string. With rows, every element repeats
            // resultado "true" and the row count, so two rows give two objects that each carry
            // total 2. With no rows, or on any exception, the array holds one object with
            // resultado "false" and total 0.
            if(accionEjecutarEnviado.equals("getNotificacionesLeidas")){
                enviarNoResult();
                Vector<NotificacionDTO> vectorNotificaciones=new Vector<>();
                JsonArray array=new JsonArray();
                JsonObject json = new JsonObject();
                try {
                    objCrearBD=new DatabaseSQLite(getActivity());
                    objCrearBD.buscarNotificacionesObservadas(vectorNotificaciones);
                    if(vectorNotificaciones.size()>0) {
                        for(NotificacionDTO con : vectorNotificaciones){
                            json = new JsonObject();
                            json.addProperty("resultado", "true");
                            json.addProperty("total", vectorNotificaciones.size());
                            json.addProperty("id", con.getIdApp());
                            json.addProperty("title", con.getTitulo());
                            json.addProperty("text",con.getTexto());
                            json.addProperty("at",con.getFechaInicio());
                            json.addProperty("every",con.getRepetir_cada());
                            json.addProperty("fue_vista",con.getFue_vista());
                            array.add(json);
                        }
                    } else {
                        json=new JsonObject();
                        json.addProperty("resultado", "false");
                        json.addProperty("total", sinReg);
                        array.add(json);
                    }
                }catch (Exception e){
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones: " + e, Toast.LENGTH_SHORT).show();
                    json=new JsonObject();
                    json.addProperty("resultado", "false");
                    json.addProperty("total", sinReg);
                    array.add(json);
                }
                enviarResultadoArrayJson(array);
            }

            // Same reply shape as getNotificacionesLeidas; only the query differs.
            if(accionEjecutarEnviado.equals("getNotificacionesNOLeidas")){
                enviarNoResult();
                Vector<NotificacionDTO> vectorNotificaciones=new Vector<>();
                JsonArray array=new JsonArray();
                JsonObject json = new JsonObject();
                try {
                    objCrearBD=new DatabaseSQLite(getActivity());
                    objCrearBD.buscarNotificacionesNOObservadas(vectorNotificaciones);
                    if(vectorNotificaciones.size()>0) {
                        for(NotificacionDTO con : vectorNotificaciones){
                            json = new JsonObject();
                            json.addProperty("resultado", "true");
                            json.addProperty("total", vectorNotificaciones.size());
                            json.addProperty("id", con.getIdApp());
                            json.addProperty("title", con.getTitulo());
                            json.addProperty("text",con.getTexto());
                            json.addProperty("at",con.getFechaInicio());
                            json.addProperty("every",con.getRepetir_cada());
                            json.addProperty("fue_vista",con.getFue_vista());
                            array.add(json);
                        }
                    } else {
                        json=new JsonObject();
                        json.addProperty("resultado", "false");
                        json.addProperty("total", sinReg);
                        array.add(json);
                    }
                }catch (Exception e){
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones: " + e, Toast.LENGTH_SHORT).show();
                    json=new JsonObject();
                    json.addProperty("resultado", "false");
                    json.addProperty("total", sinReg);
                    array.add(json);
                }
                enviarResultadoArrayJson(array);
            }

            // Same reply shape as the other list branches, plus a fue_ejecutada field taken from
            // getSeEjecuto.
            if(accionEjecutarEnviado.equals("getNotificacionesNOEjecutadas")){
                enviarNoResult();
                Vector<NotificacionDTO> vectorNotificaciones=new Vector<>();
                JsonArray array=new JsonArray();
                JsonObject json = new JsonObject();
                try {
                    objCrearBD=new DatabaseSQLite(getActivity());
                    objCrearBD.buscarTodasNotificacionesNoEjecutadas(vectorNotificaciones);
                    if(vectorNotificaciones.size()>0) {
                        for(NotificacionDTO con : vectorNotificaciones){
                            json = new JsonObject();
                            json.addProperty("resultado", "true");
                            json.addProperty("total", vectorNotificaciones.size());
                            json.addProperty("id", con.getIdApp());
                            json.addProperty("title", con.getTitulo());
                            json.addProperty("text",con.getTexto());
                            json.addProperty("at",con.getFechaInicio());
                            json.addProperty("every",con.getRepetir_cada());
                            json.addProperty("fue_vista",con.getFue_vista());
                            json.addProperty("fue_ejecutada",con.getSeEjecuto());
                            array.add(json);
                        }
                    } else {
                        json=new JsonObject();
                        json.addProperty("resultado", "false");
                        json.addProperty("total", sinReg);
                        array.add(json);
                    }
                }catch (Exception e){
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones: " + e, Toast.LENGTH_SHORT).show();
                    json=new JsonObject();
                    json.addProperty("resultado", "false");
                    json.addProperty("total", sinReg);
                    array.add(json);
                }
                enviarResultadoArrayJson(array);
            }

            if(accionEjecutarEnviado.equals("vaciarBaseDATOS")){
                enviarNoResult();
                boolean registro=false;
                try{
                    objCrearBD=new DatabaseSQLite(getActivity());
                    // With "_id >= ?" bound to "0", the delete matches every row whose _id is zero
                    // or more. The boolean reply is whatever eliminarNotificacion returns.
                    registro=objCrearBD.eliminarNotificacion("_id >= ?",new String[]{"0"});
                }catch (Exception e){
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en vaciar base de datos: " + e, Toast.LENGTH_SHORT).show();
                    registro=false;
                }
                enviarResultadoBoolean(registro);
            }

            // Runs in order, all on this thread: stop (no reply), delete all rows, re-insert the
            // notifications passed in, start ActividadPush.
            if(accionEjecutarEnviado.equals("reprogramar")){
                enviarNoResult();
                boolean registro=false;
                try{
                    // The reply-less variant is used, so no boolean reaches the callback before
                    // the final one at the end of this branch.
                    ejecutarDetenerServicio2(getActivity());
                    Thread.sleep(100);
                    enviarNoResult();
                    // Reassigns the shared field. The insert loop below creates its own
                    // instance.
                    objCrearBD = new DatabaseSQLite(getActivity());
                    String[] argumentos = new String[]{"0"};
                    try {
                        // A failed delete is only printed. The re-insert still runs, so rows that
                        // were not deleted stay next to the new ones.
                        objCrearBD.eliminarNotificacion("_id >= ?", argumentos);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    enviarNoResult();
                    Thread.sleep(100);
                    enviarNoResult();
                    try{
                        // A missing key in any entry jumps to the inner catch below, which skips
                        // the remaining entries but leaves the branch's final reply at true.
                        JSONArray arreglo=data.getJSONObject(0).getJSONArray("notificaciones");
                        objCrearBD=new DatabaseSQLite(getActivity());
                        for(int i=0;i<arreglo.length();i++){
                            JSONObject obj = arreglo.getJSONObject(i);
                            NotificacionDTO container=new NotificacionDTO();
                            container.setIdApp(obj.getString("id"));
                            container.setTitulo(obj.getString("title"));
                            container.setTexto(obj.getString("text"));
                            container.setFechaInicio(obj.getString("at"));
                            container.setRepetir_cada(obj.getString("every"));
                            container.setFue_vista("0");
                            container.setSeEjecuto("0");
                            container.setVecesEjecutadas("0");
                            try {
                                // The insert result is ignored, so registro ends true even if
                                // every insert fails. It is false only when something reaches the
                                // outer catch, for example an interrupted Thread.sleep or a
                                // failing DatabaseSQLite constructor.
                                registrarNotificacion(container);
                                enviarNoResult();
                            } catch (Exception e) {
                                Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en array json: " + e, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }catch (Exception e){
                        Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Procesar Registro de Notificaciones REPROGRAMAR: " + e, Toast.LENGTH_SHORT).show();
                    }
                    Thread.sleep(100);
                    enviarNoResult();
                    try {
                        Intent intent = new Intent(context, ActividadPush.class);
                        getActivity().startActivity(intent);
                        enviarNoResult();
                    } catch (Exception e) {
                        Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad EN REPROGRAMAR: " + e, Toast.LENGTH_SHORT).show();
                    }
                    registro=true;
                }catch (Exception e){
                    Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en vaciar base de datos: " + e, Toast.LENGTH_SHORT).show();
                    registro=false;
                }
                enviarResultadoBoolean(registro);
            }

            return true;
        } else {
            // Any other action name gets an OK reply whose string is {"resultado": message}, built
            // by enviarResultadoMensaje.
            resultado="NO SE HA ESTABLECIDO NINGUN MENSAJE JSON";
            enviarResultadoMensaje(resultado);
            return true;
        }
    }

    /**
     * Sets fue_vista to "1" on the rows whose idapp equals id and returns whatever
     * actualizarNotificacion reports. If objCrearBD was never assigned, the NullPointerException
     * is caught here and the method returns false after a toast.
     */
    public boolean actualizarNotificacionComoLeida(String id){
        boolean registro=false;
        try{
            ContentValues contentValues=new ContentValues();
            contentValues.put("fue_vista","1");
            String[] argumentos=new String[]{id};
            registro=objCrearBD.actualizarNotificacion(contentValues,"idapp = ?",argumentos);
        }catch (Exception e){
            Log.d("ServicioPrincipal", "error "+e);
            System.out.print("Error bd "+e);
            Toast.makeText(getActivity(), "Error al actualizar registro como leido " + e, Toast.LENGTH_LONG).show();
        }
        return registro;
    }

    /**
     * The three status columns are always written as "0", whatever the DTO holds. Success means
     * the returned row id is above zero, so an insert that returns -1 yields false. Any exception
     * is logged and shown as a toast and also yields false.
     */
    public boolean registrarNotificacion(NotificacionDTO dto){
        boolean registro=false;
        try{
            long vr=objCrearBD.insertarNotificacion(dto.getIdApp(), dto.getTitulo(), dto.getTexto(), dto.getFechaInicio(), dto.getRepetir_cada(), "0", "0", "0");
            if(vr<=0){
                registro=false;
                Toast.makeText(cordova.getActivity().getApplicationContext(), "Error: No se pudo insertar", Toast.LENGTH_SHORT).show();
            }else{
                registro=true;
            }
        }catch (Exception e){
            Log.d(TAG, "error al registrar " + e);
            System.out.print("Error bd "+e);
            Toast.makeText(cordova.getActivity().getApplicationContext(), "Error al crear bd " + e, Toast.LENGTH_LONG).show();
        }
        return registro;
    }

    /**
     * Sends true when ServicioPush.isEncendido() reports on, false otherwise.
     * ejecutarConsultaNotificadorDesactivado sends the inverse.
     */
    public void ejecutarConsultaNotificadorActivo(Context cnx){
        Log.d(TAG, "ejecutando metodo consultar si el notificador esta activo");
        if(!ServicioPush.isEncendido()){
            enviarResultadoBoolean(false);
        }else{
            enviarResultadoBoolean(true);
        }
        System.out.println("finalizo metodo consulta si esta activo");
    }

    public void ejecutarConsultaNotificadorDesactivado(Context cnx){
        Log.d(TAG, "ejecutando metodo consultar si el notificador esta desactivado");
        if(!ServicioPush.isEncendido()){
            enviarResultadoBoolean(true);
        }else{
            enviarResultadoBoolean(false);
        }
        System.out.println("finalizo metodo consulta desactivado");
    }

    /**
     * Loads the rows not yet executed into a new vector, hands it to ServicioPush through a static
     * setter, then asks ServicioPush to process it. It sends no reply, and errors are only logged.
     */
    public void reiniciarServicio(Context cnx){
        try {
            Vector<NotificacionDTO> vt=new Vector<NotificacionDTO>();
            objCrearBD=new DatabaseSQLite(getActivity());
            objCrearBD.buscarTodasNotificacionesNoEjecutadas(vt);
            ServicioPush.setVtNotificaciones(vt);
            ServicioPush.procesarNuevosRegistros();
        } catch (Exception e) {
            Log.d("MensajeServicio","Error buscando registros de bd desde plugin " + e);
        }
    }

    /**
     * Posts the stop and the start as two separate runnables to the UI thread. They run in posting
     * order, so the consumer flag is cleared before ActividadPush is started. If the caller is
     * already on the UI thread, runOnUiThread runs each runnable at once.
     */
    public void reiniciarServicio2(Context cnx){
        try {
            Runnable runnable = new Runnable() {
                public void run() {
                    ejecutarDetenerServicio2(getActivity());
                }
            };
            cordova.getActivity().runOnUiThread(runnable);

            Runnable runnable2 = new Runnable() {
                public void run() {
                    activarServicio2(getActivity());
                }
            };
            cordova.getActivity().runOnUiThread(runnable2);

        } catch (Exception e) {
            try {
                Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: " + e, Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                Toast.makeText(cordova.getActivity().getApplicationContext(), "Error al detener Servicio: " + e1, Toast.LENGTH_SHORT).show();
            }
        }
        Log.d(TAG, "finalizo metodo reiniciarr servicio");
    }

    /**
     * Starts ActividadPush without replying; activarServicio below does the same and then replies
     * with a boolean.
     */
    public void activarServicio2(Context cnx){
        try {
            Intent intent = new Intent(cnx, ActividadPush.class);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: " + e, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replies true only if startActivity returned without throwing.
     */
    public void activarServicio(Context cnx){
        boolean operacionEjecutada=false;
        try {
            Intent intent = new Intent(cnx, ActividadPush.class);
            getActivity().startActivity(intent);
            operacionEjecutada=true;
        } catch (Exception e) {
            Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: " + e, Toast.LENGTH_SHORT).show();
            operacionEjecutada=false;
        }
        enviarResultadoBoolean(operacionEjecutada);
    }

    /**
     * The ConsumidorNotificacion built here is not stored. setContinuar is static, so the false it
     * sets applies to the class, not to that object. The reply is true only when the construction,
     * the flag change and the AuxActividad launch all succeed. If the error toast itself throws, a
     * second toast is tried.
     */
    public void ejecutarDetenerServicio(Context cnx){
        Log.d(TAG, "ejecutando metodo detener servicio");
        boolean operacionEjecutada=false;
        try {
            new ConsumidorNotificacion(null,1,null,getActivity());
            ConsumidorNotificacion.setContinuar(false);
            Intent intent = new Intent(cnx, AuxActividad.class);
            getActivity().startActivity(intent);
            operacionEjecutada=true;
        } catch (Exception e) {
            try {
                Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: " + e, Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                Toast.makeText(cordova.getActivity().getApplicationContext(), "Error al detener Servicio: " + e1, Toast.LENGTH_SHORT).show();
            }
        }
        enviarResultadoBoolean(operacionEjecutada);
        Log.d(TAG, "finalizo metodo detener servicio");
    }

    /**
     * Same steps as ejecutarDetenerServicio but sends no reply, so reprogramar can go on without
     * an early boolean reaching the callback.
     */
    public void ejecutarDetenerServicio2(Context cnx){
        Log.d(TAG, "ejecutando metodo detener servicio");
        try {
            new ConsumidorNotificacion(null,1,null,getActivity());
            ConsumidorNotificacion.setContinuar(false);
            Intent intent = new Intent(cnx, AuxActividad.class);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            try {
                Toast.makeText(cordova.getActivity().getApplicationContext(), "Error en Iniciaer Actividad: " + e, Toast.LENGTH_SHORT).show();
            } catch (Exception e1) {
                Toast.makeText(cordova.getActivity().getApplicationContext(), "Error al detener Servicio: " + e1, Toast.LENGTH_SHORT).show();
            }
        }
        Log.d(TAG, "finalizo metodo detener servicio");
    }

    /**
     * NO_RESULT with keepCallback leaves the JavaScript callback open for a later result. This
     * helper and the other enviar* helpers use the callbackContext field, so they only work after
     * execute has assigned it.
     */
    public PluginResult enviarNoResult(){
        PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
        return r;
    }

    public PluginResult enviarResultadoBoolean(boolean resultado){
        PluginResult r = new PluginResult(PluginResult.Status.OK,resultado);
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
        return r;
    }

    /**
     * The Gson array is sent as its string form, so the JavaScript side receives text to parse,
     * not an array value.
     */
    public PluginResult enviarResultadoArrayJson(JsonArray resultado){
        PluginResult r = new PluginResult(PluginResult.Status.OK, resultado.toString());
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
        return r;
    }

    /**
     * Wraps the message as {"resultado": message}. If the put fails, the error is logged and an
     * empty object is sent.
     */
    public PluginResult enviarResultadoMensaje(String resultado){
        JSONObject json=new JSONObject();
        try{
            json.put("resultado",resultado);
        }catch (Exception e){
            Log.d(TAG,"Error en asignar Mensaje " + e);
        }
        PluginResult r = new PluginResult(PluginResult.Status.OK, json.toString());
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
        return r;
    }

    public PluginResult enviarResultadoJSON(JSONObject resultado){
        PluginResult r = new PluginResult(PluginResult.Status.OK, resultado.toString());
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
        return r;
    }

    /**
     * Only logs the plugin's pause and resume; no state is saved or restored.
     */
    @Override
    public void onPause(boolean multitasking){
        Log.d(TAG, "Actividad Principal de plugin en pausa " + getIntent());
        Log.d(TAG, "termino pausa de plugin");
    }

    @Override
    public void onResume(boolean multitasking){
        Log.d(TAG, "Actividad principal de plugin en resumen " + getIntent());
        Log.d(TAG, "termino estado resumen de plugin");
    }

    /**
     * ERROR status but still keeps the callback. The text joins sentencia and the exception with
     * no separator between them.
     */
    public PluginResult enviarResultadoException(Exception e,String sentencia){
        PluginResult r = new PluginResult(PluginResult.Status.ERROR, "Problema en Plugin: " + sentencia + e.toString());
        r.setKeepCallback(true);
        callbackContext.sendPluginResult(r);
        return r;
    }

    private Activity getActivity() {
        return cordova.getActivity();
    }

    private Intent getIntent()
    {
        return getActivity().getIntent();
    }

    private void setIntent(Intent newIntent)
    {
        getActivity().setIntent(newIntent);
    }

}
