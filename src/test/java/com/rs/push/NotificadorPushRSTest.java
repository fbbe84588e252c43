/*
 * Calls the push plugin's writePush action through CordovaHost, choosing the job with the accion
 * key, and checks the replies. A reply starts with "S11 ", then t or f for a boolean, or s before
 * a string. Rows are stored in the app's SQLite table and listed by their seen or executed state.
 * DUE is a start time already past and FUTURE one still ahead, which decides whether cargaInicial
 * posts a row. The last tests tap posted notifications and check which screens open and which rows
 * are marked seen.
 */
package com.rs.push;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import io.cordova.hellocordova.CordovaHost;
import io.cordova.hellocordova.MainActivity;

/** The push plugin's storing, listing and marking jobs, and the screens a tapped notification opens. */
@RunWith(RobolectricTestRunner.class)
public class NotificadorPushRSTest {

    static final String DUE = "1700000000000", FUTURE = "4102444800000";
    /**
     * This is the answer a list gives when it is empty: one object with resultado "false" and
     * total 0.
     */
    static final String NONE = "S11 s[{\"resultado\":\"false\",\"total\":0}]";

    static List<String> push(CordovaHost host, String accion, String more) throws Exception {
        // Builds the single options object from the accion key plus the extra keys in more, which
        // must begin with a comma.
        return host.call("NotificadorPushRS", "writePush", new JSONArray("[{accion:'" + accion + "'" + more + "}]"), null);
    }

    /** The notificaciones argument; each row is "id at every", with title "T" + id and text "texto " + id. */
    static String rows(String... rows) {
        StringBuilder s = new StringBuilder();
        for (String row : rows) {
            // Each row splits on spaces into id, at and every, so "a DUE 1" gives
            // {id:'a',title:'Ta',text:'texto a',at:DUE,every:'1'}.
            String[] r = row.split(" ");
            s.append(s.length() == 0 ? "" : ",").append("{id:'").append(r[0]).append("',title:'T").append(r[0])
                    .append("',text:'texto ").append(r[0]).append("',at:'").append(r[1]).append("',every:'").append(r[2]).append("'}");
        }
        // The leading comma lets push append this result straight after accion.
        return ",notificaciones:[" + s + "]";
    }

    /** The ids of a list's rows, each checked to carry the list's total. */
    static String ids(List<String> replies) throws Exception {
        assertEquals(1, replies.size());
        // substring(5) drops "S11 s", so the payload parses as a JSON array.
        JSONArray list = new JSONArray(replies.get(0).substring(5));
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.length(); i++) {
            // Every row carries the list's length as total; in a two-row list, each row has total
            // 2.
            assertEquals(list.length(), list.getJSONObject(i).getInt("total"));
            ids.append(list.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    @Test
    public void registroNotificacionesStoresTheRows() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            // Registers a due row a and a future row b; both are unseen and come back in insertion
            // order.
            assertEquals(singletonList("S11 t"), push(host, "registroNotificaciones", rows("a " + DUE + " 1", "b " + FUTURE + " 5")));
            List<String> unseen = push(host, "getNotificacionesNOLeidas", "");
            assertEquals("ab", ids(unseen));
            JSONObject b = new JSONArray(unseen.get(0).substring(5)).getJSONObject(1);
            // Reads back b's stored fields, where fue_vista starts at "0" and resultado is "true".
            assertEquals("Tb|texto b|" + FUTURE + "|5|0|true", b.getString("title") + "|" + b.getString("text") + "|"
                    + b.getString("at") + "|" + b.getString("every") + "|" + b.getString("fue_vista") + "|" + b.getString("resultado"));

            // an entry missing a key
            assertEquals(singletonList("S11 f"), push(host, "registroNotificaciones", ",notificaciones:[{id:'c',title:'Tc'}]"));
            // an insert that fails
            new DatabaseSQLite(host.top()).getWritableDatabase().execSQL("DROP TABLE " + Notificacion.TABLA);
            // A failed insert answers f, the same as an entry with a missing key.
            assertEquals(singletonList("S11 f"), push(host, "registroNotificaciones", rows("d " + DUE + " 1")));
        }
    }

    @Test
    public void updateNotiComoLeidaMovesTheRowsToTheSeenList() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            push(host, "registroNotificaciones", rows("a " + FUTURE + " 1", "b " + FUTURE + " 1", "c " + FUTURE + " 1"));
            // Ids can come in any order, and one call marks them all and answers t.
            assertEquals(singletonList("S11 t"), push(host, "updateNotiComoLeida", ",notificaciones:[{id:'c'},{id:'a'}]"));
            // An id with no row answers f, because no row changed.
            assertEquals(singletonList("S11 f"), push(host, "updateNotiComoLeida", ",notificaciones:[{id:'z'}]"));
            // The seen list comes back in _id order, a then c, not in the order the rows were
            // marked.
            assertEquals("ac", ids(push(host, "getNotificacionesLeidas", "")));
            assertEquals("b", ids(push(host, "getNotificacionesNOLeidas", "")));
            List<String> notExecuted = push(host, "getNotificacionesNOEjecutadas", "");
            // Marking a row seen leaves its executed flag alone, so all three rows stay in the
            // not-executed list with fue_ejecutada "0".
            assertEquals("abc", ids(notExecuted));
            assertEquals("0", new JSONArray(notExecuted.get(0).substring(5)).getJSONObject(0).getString("fue_ejecutada"));
        }
    }

    @Test
    public void vaciarBaseDATOSEmptiesEveryList() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            push(host, "registroNotificaciones", rows("a " + FUTURE + " 1", "b " + FUTURE + " 1"));
            push(host, "updateNotiComoLeida", ",notificaciones:[{id:'a'}]");
            // After the table is emptied, each list answers NONE.
            assertEquals(singletonList("S11 t"), push(host, "vaciarBaseDATOS", ""));
            for (String list : new String[] {"getNotificacionesLeidas", "getNotificacionesNOLeidas", "getNotificacionesNOEjecutadas"}) {
                assertEquals(singletonList(NONE), push(host, list, ""));
            }
        }
    }

    @Test
    public void otherActionsAnswerThatNoMessageIsSet() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            // Here both the action and accion are ready, and the plugin answers S11 with a string
            // saying that no JSON message is set.
            assertEquals(singletonList("S11 s{\"resultado\":\"NO SE HA ESTABLECIDO NINGUN MENSAJE JSON\"}"),
                    host.call("NotificadorPushRS", "ready", new JSONArray("[{accion:'ready'}]"), null));
        }
    }

    @Test
    public void tappedNotificationMarksItsRowSeen() throws Exception {
        try (CordovaHost host = new CordovaHost()) {
            push(host, "registroNotificaciones", rows("a " + DUE + " 1", "b " + DUE + " 1", "c " + DUE + " 1"));
            // cargaInicial posts the three due rows as notifications 1 to 3, so tap(n) taps the
            // row whose _id is n.
            push(host, "cargaInicial", "");
            host.tap(2);
            host.tap(1);
            host.tap(3);
            // As the transcript shows, consecutive taps open MostrarPush and then MostrarPush2,
            // and after the third tap MainActivity is on top again.
            assertTrue(host.transcript.toString(), host.transcript.toString().contains("> tap notification 2\nscreen com.rs.push.MostrarPush\n"
                    + "> tap notification 1\nscreen com.rs.push.MostrarPush2\n"));
            assertTrue(host.top() instanceof MainActivity);
            // Each tap marked its row seen, so all three rows are in the seen list.
            assertEquals("abc", ids(push(host, "getNotificacionesLeidas", "")));

            push(host, "vaciarBaseDATOS", "");
            host.tap(1);
            // With the table emptied, a tap finds no row to update, and the toast reports this,
            // starting with the id.
            assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("no update: 1 "));
        }
    }

    @Test
    public void salirClosesTheScreen() {
        // without the extras of a notification the screen stays open
        MostrarPush screen = Robolectric.buildActivity(MostrarPush.class).setup().get();
        ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0).performClick();
        // Clicking the first child of the content frame finished the activity.
        assertTrue(screen.isFinishing());
    }
}
