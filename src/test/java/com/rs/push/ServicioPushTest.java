/*
 * Runs the push plugin's service jobs through CordovaHost and reads their effects from the host's
 * transcript, where each posted notification appears as a "notification id: title | text" line.
 * Reflection gives access to ServicioPush's static vectorThread list, so the tests can wait for
 * worker threads to end. It also gives access to the Cordova bridge, so calls can be made from a
 * thread other than the test's. The tests cover the first load, the status answers, stopping,
 * reprogramming, and the plugin's public start and restart methods.
 */
package com.rs.push;

import static com.rs.push.NotificadorPushRSTest.DUE;
import static com.rs.push.NotificadorPushRSTest.FUTURE;
import static com.rs.push.NotificadorPushRSTest.ids;
import static com.rs.push.NotificadorPushRSTest.push;
import static com.rs.push.NotificadorPushRSTest.rows;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.cordova.hellocordova.CordovaHost;

/** The push plugin's jobs that start, report and stop ServicioPush, run from the app in its host. */
@RunWith(RobolectricTestRunner.class)
public class ServicioPushTest {

    private static void assertPosted(CordovaHost host, String... lines) {
        for (String line : lines) {
            // Each line must appear whole between newlines, so an expected line cannot match just
            // the start of a longer one.
            assertTrue(host.transcript.toString(), host.transcript.toString().contains("\nnotification " + line + "\n"));
        }
    }

    /** The service's worker threads now. */
    private static List<Thread> threads() {
        // The list is copied, so the threads held here can still be checked after the service
        // replaces or clears its own list.
        return new ArrayList<>(ReflectionHelpers.<List<Thread>>getStaticField(ServicioPush.class, "vectorThread"));
    }

    private static void assertEnded(List<Thread> threads) throws Exception {
        // An empty list would pass the loop without checking anything, so at least one thread is
        // required.
        assertFalse(threads.isEmpty());
        for (Thread t : threads) {
            // Waits up to two seconds for each thread before checking that it has ended.
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    /** Makes the calls "callbackId args" one after another on the bridge's own thread, as on a device, then settles. */
    private static void fromBridge(CordovaHost host, String... calls) throws Exception {
        // appView is read by reflection to reach the PluginManager, whose exec takes the service,
        // action, callback id and raw argument string.
        PluginManager plugins = ReflectionHelpers.<CordovaWebView>getField(host.top(), "appView").getPluginManager();
        Thread bridge = new Thread(() -> {
            for (String c : calls) {
                // Each call string is split at its first space, so "activo [{...}]" gives the
                // callback id activo and that argument array.
                plugins.exec("NotificadorPushRS", "writePush", c.substring(0, c.indexOf(' ')), c.substring(c.indexOf(' ') + 1));
            }
        });
        bridge.start();
        // join waits only until the calls have been made; settle then lets the replies and any
        // posts come through.
        bridge.join();
        host.settle();
    }

    @Test
    public void cargaInicialPostsTheDueRowsOnly() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            // Rows a and d are due and b starts later; c's repeat value x is not a number.
            push(host, "registroNotificaciones", rows("a " + DUE + " 1", "b " + FUTURE + " 1", "c " + DUE + " x", "d " + DUE + " 0"));
            // cargaInicial sends no reply of its own, and its effects show in the transcript.
            assertTrue(push(host, "cargaInicial", "").isEmpty());
            // Lines posted by cargaInicial end with "ID" and the row id, so "texto a" reads "texto
            // aID 1".
            assertPosted(host, "1: Ta | texto aID 1", "4: Td | texto dID 4");
            // every 0: once
            assertEquals(host.transcript.indexOf("notification 4:"), host.transcript.lastIndexOf("notification 4:"));
            assertFalse(host.transcript.toString().contains("notification 2:"));
            assertFalse(host.transcript.toString().contains("notification 3:"));
            // Row c's every value fails to parse, so the service shows a toast with the exception
            // text instead of posting it.
            assertTrue(ShadowToast.showedToast("Tiempo de ejecucion en registro de base de datos incorrecto "
                    + "java.lang.NumberFormatException: For input string: \"x\""));
            // Only posted rows are marked executed, which leaves b and c.
            assertEquals("bc", ids(push(host, "getNotificacionesNOEjecutadas", "")));
        }
    }

    @Test
    public void statusFollowsTheService() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            // Each pair holds the expected answers of estaNotificadorActivo and
            // estaNotificadorDesactivado. between holds the job run after each check, so the
            // states go off, then on after cargaInicial, then off after detenerServicio.
            String[][] states = {{"f", "t"}, {"t", "f"}, {"f", "t"}};
            String[] between = {"cargaInicial", "detenerServicio", null};
            for (int i = 0; i < states.length; i++) {
                assertEquals(singletonList("S11 " + states[i][0]), push(host, "estaNotificadorActivo", ""));
                assertEquals(singletonList("S11 " + states[i][1]), push(host, "estaNotificadorDesactivado", ""));
                if (between[i] != null) {
                    push(host, between[i], "");
                }
            }
            // a reply goes to its own call, though the next call came before it
            fromBridge(host, "activo [{accion:'estaNotificadorActivo'}]", "leidas [{accion:'getNotificacionesLeidas'}]");
            // The transcript pairs each callback id with its answer, so activo receives f and not
            // the list meant for leidas.
            assertTrue(host.transcript.toString(), host.transcript.toString().contains(" S11 activo f"));
        }
    }

    @Test
    public void detenerServicioEndsItsThreads() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            push(host, "registroNotificaciones", rows("a " + DUE + " 1", "b " + DUE + " 1"));
            push(host, "cargaInicial", "");
            // The threads are captured before stopping so they can still be joined afterwards.
            List<Thread> threads = threads();
            // detenerServicio answers t and ends each worker thread captured before it.
            assertEquals(singletonList("S11 t"), push(host, "detenerServicio", ""));
            assertEnded(threads);
        }
    }

    @Test
    public void reprogramarReplacesTheRowsAndRestarts() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            push(host, "registroNotificaciones", rows("a " + DUE + " 1"));
            push(host, "cargaInicial", "");
            List<Thread> threads = threads();
            // reprogramar goes through the bridge thread and replaces row a with rows d and e.
            fromBridge(host, "re [{accion:'reprogramar'" + rows("d " + DUE + " 10", "e " + FUTURE + " 10") + "}]");
            // The answer t arrives under the callback id re.
            assertTrue(host.transcript.toString().contains(" S11 re t"));
            // The old threads end when the service restarts.
            assertEnded(threads);
            // Row d is due and posts as 2, because AUTOINCREMENT does not reuse a's id 1.
            assertPosted(host, "2: Td | texto dID 2");
            // Only the new rows remain, so a was removed.
            assertEquals("de", ids(push(host, "getNotificacionesNOLeidas", "")));
            // The service is running again after reprogramming.
            assertTrue(ServicioPush.isEncendido());
        }
    }

    @Test
    public void publicCallsStartRestartAndProcessNewRows() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            // The plugin is taken from the PluginManager so its public methods can be called
            // directly, with the current activity as context.
            CordovaWebView appView = ReflectionHelpers.getField(host.top(), "appView");
            NotificadorPushRS plugin = (NotificadorPushRS) appView.getPluginManager().getPlugin("NotificadorPushRS");

            push(host, "registroNotificaciones", rows("a " + DUE + " 1"));
            // activarServicio posts the due row a as notification 1.
            plugin.activarServicio(host.top());
            host.settle();
            assertPosted(host, "1: Ta | texto aID 1");

            // a running service posts the rows not yet executed, even those still to come
            push(host, "registroNotificaciones", rows("b " + FUTURE + " 1"));
            // reiniciarServicio posts b even though its start is in the future, with no "ID 2"
            // suffix in the text, and marks it executed, which leaves the not-executed list empty.
            plugin.reiniciarServicio(host.top());
            host.settle();
            assertPosted(host, "2: Tb | texto b");
            assertEquals(singletonList(NotificadorPushRSTest.NONE), push(host, "getNotificacionesNOEjecutadas", ""));

            push(host, "registroNotificaciones", rows("c " + DUE + " 1"));
            // The threads are captured before reiniciarServicio2 so the ones it replaces can be
            // joined.
            List<Thread> threads = threads();
            // reiniciarServicio2 ends the old threads and starts new ones, which post the due row
            // c with the ID suffix.
            plugin.reiniciarServicio2(host.top());
            host.settle();
            assertEnded(threads);
            assertPosted(host, "3: Tc | texto cID 3");
            // The service is still on after the second restart.
            assertTrue(ServicioPush.isEncendido());
        }
    }
}
