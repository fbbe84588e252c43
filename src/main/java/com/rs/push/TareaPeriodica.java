/*
 * Defines a TimerTask whose run has no body; its work is done by two
 * enviarNotificacionPushPeriodica overloads, which post a notification for its NotificacionDTO on
 * the main thread, and by notificar, which hands the DTO to HiloNotificador. One
 * Notification.Builder and one NotificationManager are made in the constructor and reused for
 * every send. The static continuar flag decides, when a posted runnable runs, whether to notify or
 * call finalize() instead. Because the flags are static, each new TareaPeriodica sets continuar
 * true and seInterrumpio false for every existing task.
 */
package com.rs.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;
import java.util.TimerTask;

public class TareaPeriodica extends TimerTask
{
	private long tiempoEjecucion, tiempoAux= 0;
	private ConsumidorNotificacion hc;
	private NotificacionDTO ndto=null;
	private Notification mNotification;
	private Intent i;
	private Context ctx;
	private static NotificationManager mNotificationManager2;
	private NotificationManager mNotificationManager1;
	/**
	 * One builder per task, reused on each send; every send sets all its fields again before
	 * build.
	 */
	private Notification.Builder builder;
	private PendingIntent pendingIntent;
	/**
	 * Shared by all instances; the constructor sets continuar to true and seInterrumpio to false.
	 */
	private static boolean continuar, seInterrumpio;
	private Date now;
	private Contenedor contendor;
	
	public long getTiempoAux() {
		return tiempoAux;
	}

	public void setTiempoAux(long tiempoAux) {
		this.tiempoAux = tiempoAux;
	}

	public ConsumidorNotificacion getHc() {
		return hc;
	}

	public void setHc(ConsumidorNotificacion hc) {
		this.hc = hc;
	}

	
	
	public static boolean isSeInterrumpio() {
		return seInterrumpio;
	}

	public static void setSeInterrumpio(boolean seInterrumpio) {
		TareaPeriodica.seInterrumpio = seInterrumpio;
	}

	public static boolean isContinuar() {
		return continuar;
	}

	public static void setContinuar(boolean continuar) {
		TareaPeriodica.continuar = continuar;
	}

	public long getTiempoEjecucion() {
		return tiempoEjecucion;
	}

	public void setTiempoEjecucion(long tiempoEjecucion) {
		this.tiempoEjecucion = tiempoEjecucion;
	}

	public NotificacionDTO getNdto() {
		return ndto;
	}

	public void setNdto(NotificacionDTO ndto) {
		this.ndto = ndto;
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Constructor
	 */
	public TareaPeriodica(long tiempoEjecucion,NotificacionDTO notDTO, Context ctx, Contenedor c,ConsumidorNotificacion hc2) {
		this.tiempoEjecucion=tiempoEjecucion;
		ndto = notDTO;
		this.ctx = ctx;
		// Created once here and reused by both send overloads.
		builder = new Notification.Builder(ctx);
		mNotificationManager1 = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		i=null;
		pendingIntent=null;
		setContinuar(true);
		setSeInterrumpio(false);
		contendor = c;		
		hc = hc2;
	}
	
	/**
	 * Cancels the TimerTask so a Timer will not run it again, then calls finalize() directly; any
	 * Throwable from that is only printed.
	 */
	public void detenerHilo(){		
		cancel();
		try {
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run(){
	}
	
	/**
	 * Title and body come from the arguments, while the request code and notification number come
	 * from ndto.getId(), which must parse as an int. Example: ndto id "5" with id argument "9"
	 * puts "9" in the extras but shows notification number 5.
	 */
	public synchronized void enviarNotificacionPushPeriodica(final String titulo,
			final String cuerpo, final String id, final boolean deuna){
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {     		
            		if(isContinuar()==true){
                		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(),
        						android.R.drawable.ic_dialog_alert);
                		
                		
                		i = new Intent(ctx,MostrarPush.class);
                		i.putExtra("titulo", titulo);
                		i.putExtra("msg", cuerpo);
                		i.putExtra("id", id);
                		
                		i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                		
                		// The notification's id as request code: FLAG_CANCEL_CURRENT replaces only
                		// this notification's PendingIntent, not another task's.
                		pendingIntent = PendingIntent.getActivity(ctx,Integer.parseInt(ndto.getId()),i,PendingIntent.FLAG_CANCEL_CURRENT);		
                        Uri retSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  								
        				builder.setContentIntent(pendingIntent);
        				builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        				builder.setAutoCancel(true);
        				builder.setVibrate(new long[]{100, 250, 100, 500});
        				builder.setSound(retSoundUri);
        				builder.setLargeIcon(bm);
        				builder.setContentTitle(titulo);
        				builder.setContentText(cuerpo);
        				
        				// The number stays the same on every call, so each send replaces this
        				// task's shown notification.
        				mNotificationManager1.notify(Integer.parseInt(ndto.getId()), builder.build());	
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
	 * Shows the content of the dto argument, but numbers the notification with the field ndto, so
	 * its id decides which notification is replaced.
	 */
	public synchronized void enviarNotificacionPushPeriodica(final NotificacionDTO dto){
    	Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {     		
            		if(isContinuar()==true){
                		Bitmap bm = BitmapFactory.decodeResource(ctx.getResources(),
        						android.R.drawable.ic_dialog_alert);
                		
                		i = new Intent(ctx,MostrarPush.class);
                		i.putExtra("titulo", dto.getTitulo());
                		i.putExtra("msg", dto.getTexto());
                		i.putExtra("id", dto.getId());
                		
                		i.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);                			  
                		pendingIntent = PendingIntent.getActivity(ctx,Integer.parseInt(ndto.getId()),i,PendingIntent.FLAG_CANCEL_CURRENT);		
                        Uri retSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);  								
        				builder.setContentIntent(pendingIntent);
        				builder.setSmallIcon(android.R.drawable.ic_dialog_alert);
        				builder.setAutoCancel(true);
        				builder.setVibrate(new long[]{100, 250, 100, 500});
        				builder.setSound(retSoundUri);
        				builder.setLargeIcon(bm);
        				builder.setContentTitle(dto.getTitulo());
        				builder.setContentText(dto.getTexto());
        				mNotificationManager1.notify(Integer.parseInt(ndto.getId()), builder.build());	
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
	 * Any exception from creating or starting HiloNotificador is logged and shown as a toast.
	 */
	public void notificar() {	
		try{
			HiloNotificador hn=new HiloNotificador(ctx);
			hn.setNdto(ndto);
			hn.execute();		
			}catch(Exception e){
		Log.d("TareaPeriodica","error: "+e);
		postToastMessage("Error en TP "+e);
			}
	}
	
	/**
	 * Shows the toast on the main looper, using this task's context.
	 */
	public void postToastMessage(final String message) {
    	Handler handler2 = new Handler(Looper.getMainLooper());
        handler2.post(new Runnable() {
            public void run() {
            	Toast.makeText(ctx,message,Toast.LENGTH_LONG).show();
            }
        });
    }
}
