/*
 * Runs an Android started service that loads unexecuted notification records from SQLite, marks
 * each one whose start time has passed with se_ejecuto = 1, and starts one thread per record that
 * posts a system notification and repeats it every repetir_cada minutes. The context, database
 * helper, record vector, thread vector and encendido flag are static, so static methods such as
 * procesarNuevosRegistros reach the same data as the running instance. onCreate resets that state,
 * onStart builds the helpers and runs procesoNotificacion, and onDestroy clears encendido and
 * interrupts every thread so their loops end. Toasts and notifications are posted to the main
 * looper because worker threads call them.
 */
package com.rs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.sql.Timestamp;
import java.util.Timer;
import java.util.Vector;

// 1. Buscar registros de sqLite que no esten ejecutadas
// 2. Comparar si el tiempo actual es mayor al almacenado en SQLite
// 3. Cambiar se_ejecuto a 1 (Para indicar que la ejecutó)
// 4. Ejecutar el servicio con base al campo repetir_cada
// 5. Fin
public class ServicioPush extends Service{
	private Notification mNotification;
	/**
	 * Assigned on the main thread by enviarNotificacion and enviarNotificacion2 just before each
	 * notify call; enviarNotificacionPushPeriodica reads it without assigning it.
	 */
	private static NotificationManager mNotificationManager;
	private int counter = 0;
	static final int UPDATE_INTERVAL = 1000;
	private Timer timer=null;
	/**
	 * Records loaded by buscarTodasNotificacionesNoEjecutadas; emptied at each start and at
	 * destroy, and read by the static procesarNuevosRegistros as well as procesoNotificacion.
	 */
	private static  Vector<NotificacionDTO>vtNotificaciones;
	private static DatabaseSQLite objCrearBD;
	private static Context ctx;
	/**
	 * Set true only at the end of onStart and false in onCreate and onDestroy; every worker loop
	 * and several posted runnables test it, so clearing it ends the repetitions.
	 */
	private static boolean encendido;
	/**
	 * huboStop is true after onDestroy and false again after onCreate or onStart; yaCreoHilos is
	 * reset to false in onCreate.
	 */
	private static boolean yaCreoHilos, huboStop;
	private static Contenedor contenedor;
	/**
	 * Each thread started by lanzarHiloNotificacion or procesoNuevoReg is added here so onDestroy
	 * can interrupt it; it is created in onStart.
	 */
	private static Vector <Thread>vectorThread;
	

	

	public static Vector<NotificacionDTO> getVtNotificaciones() {
		return vtNotificaciones;
	}

	public static void setVtNotificaciones(Vector<NotificacionDTO> vtNotificaciones) {
		ServicioPush.vtNotificaciones = vtNotificaciones;
	}

	public static boolean isYaCreoHilos() {
		return yaCreoHilos;
	}

	public static void setYaCreoHilos(boolean yaCreoHilos) {
		ServicioPush.yaCreoHilos = yaCreoHilos;
	}
	
	public static boolean isHuboStop() {
		return huboStop;
	}

	public static void setHuboStop(boolean huboStop) {
		ServicioPush.huboStop = huboStop;
	}

	/**
	 * Returning null means clients cannot bind; the service is driven only through start requests.
	 */
	@Override
	public IBinder onBind(Intent arg0) {		
		return null;
	}
	
	public static boolean isEncendido() {
		return encendido;
	}

	public static void setEncendido(boolean encendido) {
		ServicioPush.encendido = encendido;
	}

	@Override
	public void onCreate() {
		// Static fields outlive a service instance while the process lives, so each new instance
		// resets them here.
		encendido=false;
		// Kept static so static methods and posted runnables can build toasts, intents and
		// notifications.
		ctx = getBaseContext();
		timer = new Timer();
		setYaCreoHilos(false);
		vtNotificaciones=new Vector<NotificacionDTO>();
		contenedor = null;
		ServicioPush.setHuboStop(false);
		vectorThread = null;
	}

	/**
	 * Called for each start request: rebuilds the database helper, Timer and Contenedor, empties
	 * the records, turns encendido on and runs one pass of procesoNotificacion. An exception while
	 * building those objects only shows a toast, and the method still goes on.
	 */
	@Override
	public void onStart(Intent ii, int startId) {
		try{
			objCrearBD= new DatabaseSQLite(this);
			// A cancelled Timer ends its background thread and cannot schedule again, so a new one
			// replaces it.
			timer.cancel();
			timer = new Timer();
			contenedor=new Contenedor(ServicioPush.ctx, ServicioPush.vtNotificaciones);
			setHuboStop(false);
			// A start while running keeps the threads of the earlier starts, so onDestroy ends them too.
			if(vectorThread == null)
				vectorThread = new Vector <Thread>();
		}catch(Exception ex){
			Toast.makeText(this, "Error al crear bd "+ ex, Toast.LENGTH_LONG).show();
		}		
		try{
			// Removes records left from an earlier start before procesoNotificacion reloads them.
			if(vtNotificaciones != null)
				vtNotificaciones.removeAllElements();
		}catch(Exception ex){
			Log.d("ServicioPrincipal","error "+ex);
			System.out.print("Error bd "+ ex);
			Toast.makeText(this, "Error al actualizar registro "+ ex, Toast.LENGTH_LONG).show();
		}

		// procesoNotificacion does nothing unless this is true, so it is set only after the setup
		// above.
		encendido = true;	
		procesoNotificacion();
	}
	
	public void notificar() {
		new HiloNotificador(this.getBaseContext()).execute();
	}
	
    /**
     * Stops the service: encendido is cleared first, so a thread woken from sleep by the interrupt
     * sees it false and leaves its loop instead of sending once more.
     */
    @Override  
    public void onDestroy() {  
        encendido = false;  
        timer.cancel();
        if(vectorThread != null){
        	// A thread inside Thread.sleep gets InterruptedException, which its loop catches
        	// before testing encendido again.
        	for(int m=0;m<vectorThread.size();m++){
        		try{
        			vectorThread.get(m).interrupt();
        		}catch(Exception e){
        			postToastMessage("error en interrumpir hiloe "+e);
        		}
        	}
        }
        this.huboStop = true;
        if(vtNotificaciones!=null)
        	vtNotificaciones.removeAllElements();
        super.onDestroy();  
    }
    
    // Funcion para ver si hay que ejecutar con base a la comparaciones de bd y datos traidos del .json
	private void procesoNotificacion(){
		if(encendido==true){
			try {
				objCrearBD.buscarTodasNotificacionesNoEjecutadas(ServicioPush.vtNotificaciones);		
			} catch (Exception e1) {
				Log.d("MensajeServicio", "Error buscando registros de bd "+ e1);
				postToastMessage("Error buscando registros de bd "+ e1);
			}
			if(ServicioPush.vtNotificaciones.size() > 0){
				if(encendido){
					// Recorre los registros de la bd
					for(int i=0;i < ServicioPush.vtNotificaciones.size();i++){
						try{
							NotificacionDTO notDTO,notSQL;
							// notSQL and notDTO refer to the same vector element.
							notSQL = ServicioPush.vtNotificaciones.get(i);
							notDTO = ServicioPush.vtNotificaciones.get(i);
							Timestamp tsBD = null;
							try{
								tsBD = new Timestamp(Long.parseLong(notDTO.getFechaInicio()));
							}catch(Exception e){
								Log.d("ServicioPush", "Error registro id: "+notDTO.getId()+" tiene formato timestand incorrecto desde su json");
								postToastMessage("Error marca de tiempo "+ e);
							}
							Timestamp tsNow = new Timestamp(System.currentTimeMillis());// tiempo actual
							if(tsBD != null){
								if(tsNow.before(tsBD)){
									postToastMessage("tiempo actual es menor a bd ");
								}
								else{
									// The parsed value is not used further; a non-numeric
									// repetir_cada throws here and the catch below skips the
									// record before it is marked or started.
									Long tiempoEjecucion = Long.parseLong(notSQL.getRepetir_cada());
									
									ContentValues cv = new ContentValues();					
									cv.put("se_ejecuto", "1");
									// The record is marked before its thread is launched, so it
									// stays marked even if launching fails.
									objCrearBD.actualizarNotificacion(cv, "_id = ?",
											new String[] { notSQL.getId() });
									
									// Procede a ejecutar el hilo dependona el tiempo de repeticion
									try{
										if(encendido==true)
											lanzarHiloNotificacion(notDTO);
									}catch(Exception ee){
										Log.d("MensajeServicio", "error hilo2 "+ ee);
										postToastMessage("Error en proceso notificacion, hilo 2 "+ ee);
									}
								}
							}
						}catch(Exception ee){
							Log.d("MensajeServicio", "errorDatos "+ ee);
							postToastMessage("Tiempo de ejecucion en registro de base de datos incorrecto "+ee);
						}
					}
				}
			}

		}
	}
	/**
	 * Starts one thread per record. It sends at once, then repeats every repetir_cada minutes
	 * (never for 0) until encendido is false. vectorThread must already exist from onStart.
	 */
	public void lanzarHiloNotificacion(final NotificacionDTO dto1) {
		Thread hilo = new Thread(){
			@Override
	        public void run() {

	          while(encendido){
	        	  // The body gets the id appended: texto "Hola" with id "7" is shown as "HolaID
	        	  // 7".
	        	  enviarNotificacion(dto1.getTitulo(),dto1.getTexto()+"ID "+dto1.getId(),dto1.getId());
	        	  if(encendido){
	        		  // Tiempo en milisegundos
		        	  long ms = Long.parseLong(dto1.getRepetir_cada()) * 60 * 1000;
		        	  // every 0: sent once
		        	  if(ms == 0)
		        		  break;
		        	  try {
		        		  Thread.sleep(ms);
		        	  } catch (InterruptedException e) {
		        		  e.printStackTrace();
		        	  }
	        	  }
	          }
	        }
		};
		
		// Registered before start so onDestroy can reach the thread as soon as it runs.
		vectorThread.add(hilo);
		hilo.start();
	}
	
	/**
	 * Marks and starts a thread for every record now in vtNotificaciones, without the fechaInicio
	 * check of procesoNotificacion. It is static, so it depends on objCrearBD and vectorThread
	 * having been set by onStart. A non-numeric repetir_cada skips that record before it is
	 * marked.
	 */
	public static void procesarNuevosRegistros(){

			if(ServicioPush.vtNotificaciones.size() > 0){
				if(encendido){
					// Recorre los registros de la bd
					for(int i=0;i < ServicioPush.vtNotificaciones.size();i++){
						try{
							NotificacionDTO notSQL = ServicioPush.vtNotificaciones.get(i);		
							Long tiempoEjecucion = Long.parseLong(notSQL.getRepetir_cada());
							
							ContentValues cv = new ContentValues();					
							cv.put("se_ejecuto", "1");
							objCrearBD.actualizarNotificacion(cv, "_id = ?",
									new String[] { notSQL.getId() });
						
							try{
								if(encendido==true)
									ServicioPush.procesoNuevoReg(notSQL);
							}catch(Exception ee){
								Log.d("MensajeServicio", "error hilo2 "+ ee);
								postToastMessage2("Error en proceso notificacion, hilo 2 "+ ee);
							}
						}catch(Exception ee){
							Log.d("MensajeServicio", "errorDatos "+ ee);
							postToastMessage2("Tiempo de ejecucion en registro de base de datos incorrecto "+ee);
						}
					}
				}
			}

		
	}
	/**
	 * Starts a repeating thread like lanzarHiloNotificacion, but sends through the static
	 * enviarNotificacion2, with the body not carrying the id suffix.
	 */
	public static void procesoNuevoReg(final NotificacionDTO dto2) {
		
		Thread nr = new Thread(){
			
			private NotificacionDTO dto3 = null;
			
			public void setDTO(NotificacionDTO dto3){
				this.dto3 = dto3; 
			}
			@Override
	        public void run() {
			setDTO(dto2);
	          while(encendido){
	        	  enviarNotificacion2(dto3.getTitulo(),dto3.getTexto(),dto3.getId());
	        	  if(encendido){
	        		  // Tiempo en milisegundos
		        	  long ms = Long.parseLong(dto3.getRepetir_cada()) * 60 * 1000;
		        	  if(ms == 0)
		        		  break;
		        	  try {
		        		  Thread.sleep(ms);
		        	  } catch (InterruptedException e) {
		        		  e.printStackTrace();
		        	  }
	        	  }
	          }
	        }
		};
		
		vectorThread.add(nr);
		nr.start();
	}
	
	/**
     * Posts a message to the toast on the main thread.
     */
    public void postToastMessage(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
            	Toast.makeText(ServicioPush.ctx,message,Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Static twin of postToastMessage for the static methods, using the static ctx.
     */
    public static void postToastMessage2(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
            	Toast.makeText(ServicioPush.ctx,message,Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Posts to the main thread a call to notificar, made only if encendido is still true when the
     * runnable runs.
     */
    public void postNotificacion(NotificacionDTO notDTO) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
            	if(encendido){
            		notificar();
            	}
            }
        });
    }
    /**
     * Builds and shows the notification on the main thread; the PendingIntent opens MostrarPush or
     * MostrarPush2 with titulo, msg and id as extras.
     */
    public void enviarNotificacion(final String titulo,final String cuerpo,final String id) {
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {     		
            		Bitmap bm = BitmapFactory.decodeResource(getResources(),
    						android.R.drawable.ic_dialog_alert);
            		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            		Intent intent = new Intent(ctx,MostrarPush.class);
            		intent.putExtra("titulo", titulo);
            		intent.putExtra("msg", cuerpo);
            		intent.putExtra("id", id);
            		
            		Intent intent2 = new Intent(ctx,MostrarPush2.class);
            		intent2.putExtra("titulo", titulo);
            		intent2.putExtra("msg", cuerpo);
            		intent2.putExtra("id", id);
            		
            		PendingIntent contentIntent;
            		
            		// Even ids open MostrarPush. Odd or non-numeric ids open MostrarPush2.
            		// aux is the notification's number and its PendingIntent's request code, so
            		// FLAG_CANCEL_CURRENT replaces only this record's earlier one.
            		int aux = id.hashCode();
            		// Example: id "12" gives aux 12, which is even, so MostrarPush opens; id "7"
            		// gives 7 and MostrarPush2.
            		try{
            			aux = Integer.parseInt(id);
            			if((aux%2)==0){
            				contentIntent = PendingIntent.getActivity(ServicioPush.ctx,aux,intent,PendingIntent.FLAG_CANCEL_CURRENT);
            			}
            			else{
            				contentIntent = PendingIntent.getActivity(ServicioPush.ctx,aux,intent2,PendingIntent.FLAG_CANCEL_CURRENT);
            			}
            		}catch(Exception e){
            			contentIntent = PendingIntent.getActivity(ServicioPush.ctx,aux,intent2,PendingIntent.FLAG_CANCEL_CURRENT);
    				}
            		
    				
                    Uri retSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  								
    				// Auto-cancel removes the notification when it is tapped; the sound is the
    				// device's default notification sound.
    				Notification.Builder build = new Notification.Builder(ctx)
    				.setContentIntent(contentIntent)
    				.setSmallIcon(android.R.drawable.ic_dialog_alert)
    				.setAutoCancel(true)
    				.setVibrate(new long[]{100, 250, 100, 500})
    				.setSound(retSoundUri)
    				.setLargeIcon(bm)
    				.setContentTitle(titulo)
    				.setContentText(cuerpo);
    				// Posting again with the same aux replaces this record's notification, so each
    				// repeat updates one entry instead of adding another.
    				mNotificationManager.notify(aux, build.build());	
            	
            }
        });    	
    }
    /**
     * synchronized covers only posting the runnable, which runs later on the main thread. id must
     * parse as an int, since it is both the request code and the notification number. When
     * encendido is false, the runnable calls finalize() on the service instead of notifying.
     */
    public synchronized void enviarNotificacionPushPeriodica(final String titulo,final String cuerpo,
    		final String id){
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {     		
            		if(encendido==true){
                		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(),
        						android.R.drawable.ic_dialog_alert);
                		Intent i = new Intent(ctx,MostrarPush.class);
                		i.putExtra("titulo", titulo);
                		i.putExtra("msg", cuerpo);
                		i.putExtra("id", id);
                		
                		i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                		PendingIntent contentIntent = PendingIntent.getActivity(ctx,Integer.parseInt(id),i,PendingIntent.FLAG_CANCEL_CURRENT);		
                        Uri retSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  								
        				Notification.Builder build = new Notification.Builder(ctx)
        				.setContentIntent(contentIntent)
        				.setSmallIcon(android.R.drawable.ic_dialog_alert)
        				.setAutoCancel(true)
        				.setVibrate(new long[]{100, 250, 100, 500})
        				.setSound(retSoundUri)
        				.setLargeIcon(bm)
        				.setContentTitle(titulo)
        				.setContentText(cuerpo);
        				mNotificationManager.notify(Integer.parseInt(id), build.build());	
            		}else{
            			try {
							finalize();
						} catch (Throwable e) {
							e.printStackTrace();
						}
            		}
            	
            }
        }); 
    }
    /**
     * Static sender used by procesoNuevoReg; it always opens MostrarPush, and id must parse as an
     * int because it serves as request code and notification number.
     */
    public static void enviarNotificacion2(final String titulo,final String cuerpo,
    		final String id) {

    	Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {     		
            		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(),
    						android.R.drawable.ic_dialog_alert);
            		mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            		Intent i = new Intent(ctx,MostrarPush.class);
            		i.putExtra("titulo", titulo);
            		i.putExtra("msg", cuerpo);
            		i.putExtra("id", id);
            		// With SINGLE_TOP and CLEAR_TOP, a MostrarPush already on top of the task
            		// receives the intent instead of a new instance opening.
            		i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		PendingIntent contentIntent = PendingIntent.getActivity(ctx,Integer.parseInt(id),i,PendingIntent.FLAG_CANCEL_CURRENT);		
                    Uri retSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  								
    				Notification.Builder build = new Notification.Builder(ctx)
    				.setContentIntent(contentIntent)
    				.setSmallIcon(android.R.drawable.ic_dialog_alert)
    				.setAutoCancel(true)
    				.setVibrate(new long[]{100, 250, 100, 500})
    				.setSound(retSoundUri)
    				.setLargeIcon(bm)
    				.setContentTitle(titulo)
    				.setContentText(cuerpo);
    				mNotificationManager.notify(Integer.parseInt(id), build.build());	
            }
        });
    }

}
