/*
 * Exercises the push plugin's helpers under Robolectric without the Cordova bridge:
 * HiloNotificador and TareaPeriodica posting notifications, ProductorNotificacion feeding a
 * Contenedor, and VerificaContinuacion stopping a ConsumidorNotificacion. Posting happens on other
 * threads, so assertPosted polls the shadow NotificationManager and idles the main looper until
 * the expected title and text show up. The continuar flags are static and shared across threads,
 * so each test sets them itself before relying on them.
 */
package com.rs.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push plugin's helper classes, as ServicioPush's threads use them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets only the id, title, text and repeat interval; the other fields stay null.
     */
    private static NotificacionDTO dto(String id, String titulo, String texto, String repetirCada) {
        NotificacionDTO dto = new NotificacionDTO();
        dto.setId(id);
        dto.setTitulo(titulo);
        dto.setTexto(texto);
        dto.setRepetir_cada(repetirCada);
        return dto;
    }

    /** Waits for notification id to read "title | text". */
    private void assertPosted(String expected, int id) throws Exception {
        String seen = null;
        // Runs at most 200 rounds of 10 ms, about two seconds. Each round idles the main looper so
        // that queued posts run, then reads notification id, and the loop stops early once the
        // text matches.
        for (int i = 0; i < 200 && !expected.equals(seen); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
            // Builds "title | text" from the notification's extras, or null while nothing is
            // posted under that id.
            seen = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
        }
        assertEquals(expected, seen);
    }

    /** What tapping notification id opens; an earlier notification's tap must still work. */
    private Intent tapped(int id) {
        PendingIntent tap = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id).contentIntent;
        // getSavedIntent returns the Intent that the tap would deliver, and the callers check its
        // "id" extra.
        assertFalse(shadowOf(tap).isCanceled());
        return shadowOf(tap).getSavedIntent();
    }

    @Test
    public void hiloNotificadorPostsItsNotification() throws Exception {
        HiloNotificador hilo = new HiloNotificador(app);
        hilo.setNdto(dto("5", "Hola", "Mundo", "3"));
        hilo.execute();
        // The text ends in "RC: " plus the repeat interval 3, and the notification is posted under
        // the DTO's id 5.
        assertPosted("Hola | MundoRC: 3", 5);
        assertEquals("5", tapped(5).getStringExtra("id"));
    }

    @Test
    public void tareaPeriodicaPostsUnderItsOwnIdWhileItContinues() throws Exception {
        TareaPeriodica tarea = new TareaPeriodica(0, dto("6", "Aviso", "Pago", "2"), app, null, null);
        // The notification goes under 6, the id of the DTO the task was built with, not the "9"
        // passed in.
        tarea.enviarNotificacionPushPeriodica("Titulo", "Cuerpo", "9", true);
        assertPosted("Titulo | Cuerpo", 6);
        // A DTO with id 7 still lands under 6, because this task posts under its own id whatever
        // it is given.
        tarea.enviarNotificacionPushPeriodica(dto("7", "Otro", "Hola", "1"));
        assertPosted("Otro | Hola", 6);
        // A second task built for id 7 posts under 7 and leaves 6 alone. Afterwards, tapping
        // notification 6 carries the id "7".
        new TareaPeriodica(0, dto("7", "Otro", "Hola", "1"), app, null, null).enviarNotificacionPushPeriodica("T", "C", "7", true);
        assertPosted("T | C", 7);
        assertEquals("7", tapped(6).getStringExtra("id"));
        // notificar posts the task's own DTO under 6 again, with the "RC: " suffix.
        tarea.notificar();
        assertPosted("Aviso | PagoRC: 2", 6);

        // Once the static flag is cleared, a send posts nothing, so notification 6 keeps its
        // earlier text.
        TareaPeriodica.setContinuar(false);
        tarea.enviarNotificacionPushPeriodica("Titulo", "Cuerpo", "9", true);
        assertPosted("Aviso | PagoRC: 2", 6);
    }

    @Test
    public void productorPutsTheContainersNotificationsInTurn() throws Exception {
        NotificacionDTO a = dto("1", "A", "a", "1"), b = dto("2", "B", "b", "1");
        // The producer cycles through its container's vt, so a and b come out in turn and then a
        // again.
        Contenedor contenedor = new Contenedor(app, new Vector<>(Arrays.asList(a, b)));
        ProductorNotificacion productor = new ProductorNotificacion(contenedor, 1);
        ProductorNotificacion.setContinuar(true);
        productor.start();
        // sacarNotificacion blocks until the producer has put something in, so this also waits for
        // the thread to start.
        assertSame(a, contenedor.sacarNotificacion());
        // a second producer, whose container holds no notifications yet
        ProductorNotificacion otro = new ProductorNotificacion(new Contenedor(app, null), 2);
        // Starting this producer must leave the first one running, which the isAlive check after
        // 300 ms confirms.
        otro.start();
        Thread.sleep(300);
        assertTrue(productor.isAlive());
        assertSame(b, contenedor.sacarNotificacion());
        // After b the producer starts over at a, and it keeps looping over vt until told to stop.
        assertSame(a, contenedor.sacarNotificacion());
        // Clearing the static flag ends both producers, including the one with no rows, within the
        // join timeout.
        ProductorNotificacion.setContinuar(false);
        productor.join(2000);
        otro.join(2000);
        assertFalse(productor.isAlive() || otro.isAlive());
    }

    @Test
    public void verificaContinuacionStopsTheConsumer() throws Exception {
        Contenedor contenedor = new Contenedor(app, new Vector<>());
        // The task shares the consumer's container; the consumer takes each notification from it
        // and sends it through this task.
        TareaPeriodica tarea = new TareaPeriodica(0, dto("8", "Aviso", "Pago", "1"), app, contenedor, null);
        ConsumidorNotificacion consumidor = new ConsumidorNotificacion(contenedor, 1, tarea, app);
        consumidor.start();
        new VerificaContinuacion(consumidor).start();
        // The notification is put in after both threads start. The consumer takes it and the task
        // posts it under 8.
        contenedor.colocarNotificacaion(dto("8", "Aviso", "Hola", "1"));
        assertPosted("Aviso | Hola", 8);

        // After the 200 ms wait the consumer is still alive, because VerificaContinuacion leaves
        // it running while continuar is true; clearing the flag ends the thread.
        Thread.sleep(200);
        assertTrue(consumidor.isAlive());
        ConsumidorNotificacion.setContinuar(false);
        consumidor.join(2000);
        assertFalse(consumidor.isAlive());
    }
}
