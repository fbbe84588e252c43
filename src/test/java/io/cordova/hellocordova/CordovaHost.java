package io.cordova.hellocordova;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.Closeable;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import brileto.barcode.scanner.plugin.activities.BarcodeCaptureActivity;

/**
 * The app in its host, as a device runs it. Robolectric starts MainActivity, and call() makes each
 * call as cordova.js makes it: the "gap_init" prompt once, then exec(secret, service, action,
 * callbackId, args) on the "_cordovaNative" interface. Every reply is printed as the bridge hands it
 * to JavaScript.
 *
 * Between calls settle() does what Android and the device do and Robolectric doesn't: it starts each
 * activity and service that the app started, hands an activity's result back to the activity that
 * asked for it, destroys each service that was stopped and prints each notification posted; tap()
 * opens a posted notification.
 *
 * Stand-ins for the device, not the real thing: its back camera is Robolectric's shadow camera, which
 * feeds the call's "picture" to the scanner screen as preview frames; its camera app writes the
 * call's "picture" to the file that CameraActivity hands it. A call may say "cancel" (back is pressed
 * on the scanner, the camera app cancels) and "flash" (the device has a flash). Its speaker is
 * Robolectric's shadow media player.
 */
public class CordovaHost implements Closeable {

    /** An activity on the screen, with the one that started it for a result. */
    private static class Open {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Activity requester;
    }

    public final StringBuilder transcript = new StringBuilder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Open> screen = new ArrayDeque<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final Map<Integer, Object> shown = new HashMap<>();
    private final Deque<Intent> starting = new ArrayDeque<>();
    private final ExposedJsApi bridge;
    private final int secret;
    private int callbackId = 1;
    private int startId;
    private JSONObject current = new JSONObject();
    private List<String> replies = new ArrayList<>();
    private byte[] frame;

    public CordovaHost() throws Exception {
        // Each host is a new process, but Robolectric keeps static fields between tests: the
        // FileProvider's paths would still point into the last test's files.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Granted at install, as the app targets SDK 22; the device has a back camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // its speaker plays the scanner's beep
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Open main = new Open();
        main.controller = Robolectric.buildActivity(MainActivity.class).setup();
        screen.push(main);
        CordovaWebView appView = ReflectionHelpers.getField(main.controller.get(), "appView");
        WebView web = (WebView) appView.getView();
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "", "gap_init:0", prompt);
        secret = Integer.parseInt(prompt.getStringResult());
        bridge = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
    }

    /** Runs a call file: an array of calls {service, action, args, picture, cancel, flash} and taps {tap}. */
    public void run(JSONArray calls) throws Exception {
        for (int i = 0; i < calls.length(); i++) {
            JSONObject c = calls.getJSONObject(i);
            if (c.has("tap")) {
                tap(c.getInt("tap"));
            } else {
                call(c.getString("service"), c.getString("action"), c.optJSONArray("args"), c);
            }
        }
    }

    /** Makes one call and settles; returns the replies meanwhile, each as "status payload", e.g. "S01 sOK". */
    public List<String> call(String service, String action, JSONArray args, JSONObject device) throws Exception {
        current = device == null ? new JSONObject() : device;
        frame = null;
        replies = new ArrayList<>();
        args = args == null ? new JSONArray() : args;
        log("> " + service + "." + action + " " + args);
        reply(bridge.exec(secret, service, action, service + callbackId++, args.toString()));
        settle();
        return replies;
    }

    /** Opens a posted notification, as tapping it does. */
    public void tap(int id) throws Exception {
        log("> tap notification " + id);
        shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id).contentIntent.send();
        settle();
    }

    /** The activity on top of the screen. */
    public Activity top() {
        return screen.peek().controller.get();
    }

    /** Steps until nothing has happened for a while. */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        for (int quiet = 0; quiet < 25 && System.currentTimeMillis() < end; ) {
            if (step()) {
                quiet = 0;
            } else {
                quiet++;
                // time passes on the device too
                shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        }
    }

    /** Stops the services still running, which ends their threads. */
    @Override
    public void close() {
        for (ServiceController<? extends Service> s : services.values()) {
            s.destroy();
        }
        services.clear();
    }

    private boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        boolean moved = reply(bridge.retrieveJsMessages(secret, false)) | notifications();
        // services before the next activity, stops before starts: a restart stops, then starts again
        Intent intent = shadowOf(app).getNextStoppedService();
        if (intent != null) {
            ServiceController<? extends Service> s = services.remove(intent.getComponent().getClassName());
            if (s != null) {
                s.destroy();
                // as on a device, a moment passes before the next start: the threads it interrupted see it stop
                Thread.sleep(50);
            }
            return true;
        }
        intent = shadowOf(app).getNextStartedService();
        if (intent != null) {
            String name = intent.getComponent().getClassName();
            if (!services.containsKey(name)) {
                services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
            return true;
        }
        // Robolectric hands the newest activity first: the device starts them in the order asked
        Deque<Intent> asked = new ArrayDeque<>();
        for (intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            asked.push(intent);
        }
        starting.addAll(asked);
        intent = starting.poll();
        if (intent != null) {
            open(intent);
            return true;
        }
        Open top = screen.peek();
        if (top.controller.get().isFinishing()) {
            screen.pop();
            ShadowActivity shadow = shadowOf(top.controller.get());
            top.controller.pause().stop().destroy();
            if (top.requester != null) {
                shadowOf(top.requester).receiveResult(top.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            return true;
        }
        return (top.controller.get() instanceof BarcodeCaptureActivity && feed(top.controller.get())) || moved;
    }

    private void open(Intent intent) throws Exception {
        Activity requester = top();
        ShadowActivity.IntentForResult forResult = shadowOf(app).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(intent)) {
            shadowOf(app).getNextStartedActivityForResult();
        } else {
            requester = null;
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            cameraApp(intent, requester);
            return;
        }
        if (current.optBoolean("flash")) {
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        }
        Open o = new Open();
        o.intent = intent;
        o.requester = requester;
        log("screen " + intent.getComponent().getShortClassName());
        o.controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screen.push(o);
        if (o.controller.get() instanceof BarcodeCaptureActivity) {
            // zxing previews into a TextureView, which gets no SurfaceTexture without GL.
            TextureView texture = find(o.controller.get().getWindow().getDecorView(), TextureView.class);
            SurfaceTexture surface = new SurfaceTexture(0);
            texture.setSurfaceTexture(surface);
            texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            if (current.optBoolean("cancel")) {
                o.controller.get().onBackPressed();
            }
        }
    }

    /** The device's camera app: it writes the call's picture to the output Uri, or cancels. */
    private void cameraApp(Intent intent, Activity requester) throws Exception {
        int result = Activity.RESULT_CANCELED;
        if (current.has("picture") && !current.optBoolean("cancel")) {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
                out.write(Files.readAllBytes(new File(current.getString("picture")).toPath()));
            }
            result = Activity.RESULT_OK;
        }
        shadowOf(requester).receiveResult(intent, result, null);
    }

    /** The back camera: hands the call's picture to the preview callback that zxing asked for, if any. */
    private boolean feed(Activity scanner) throws Exception {
        if (!current.has("picture")) {
            return false;
        }
        DecoratedBarcodeView view = scanner.findViewById(R.id.zxing_barcode_scanner);
        Object cameraInstance = view.getBarcodeView().getCameraInstance();
        if (cameraInstance == null) {
            return false;
        }
        Object manager = ReflectionHelpers.callInstanceMethod(cameraInstance, "getCameraManager");
        Camera camera = ReflectionHelpers.callInstanceMethod(manager, "getCamera");
        ShadowCamera shadow = camera == null ? null : shadowOf(camera);
        Camera.PreviewCallback callback = shadow == null ? null : ReflectionHelpers.getField(shadow, "previewCallback");
        if (callback == null) {
            return false;
        }
        // zxing asks for one frame at a time, but the shadow keeps the callback.
        ReflectionHelpers.setField(shadow, "previewCallback", null);
        callback.onPreviewFrame(frame(camera.getParameters().getPreviewSize(), view.getBarcodeView().getPreviewFramingRect()), camera);
        return true;
    }

    /** The picture in NV21, as the camera sees it when pointed at it: its grey levels within the scanner's frame, on white. */
    private byte[] frame(Camera.Size size, Rect aim) throws Exception {
        if (frame == null) {
            BufferedImage picture = ImageIO.read(new File(current.getString("picture")));
            BufferedImage grey = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
            Graphics2D g = grey.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size.width, size.height);
            double scale = Math.min((double) aim.width() / picture.getWidth(), (double) aim.height() / picture.getHeight());
            int w = (int) (picture.getWidth() * scale), h = (int) (picture.getHeight() * scale);
            g.drawImage(picture, aim.centerX() - w / 2, aim.centerY() - h / 2, w, h, null);
            g.dispose();
            frame = Arrays.copyOf(((DataBufferByte) grey.getRaster().getDataBuffer()).getData(), size.width * size.height * 3 / 2);
            Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        }
        return frame;
    }

    private boolean notifications() {
        boolean moved = false;
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            if (shown.put(n.getId(), n.getNotification()) != n.getNotification()) {
                log("notification " + n.getId() + ": " + n.getNotification().extras.get("android.title")
                        + " | " + n.getNotification().extras.get("android.text"));
                moved = true;
            }
        }
        return moved;
    }

    private boolean reply(String messages) {
        if (messages == null || messages.isEmpty()) {
            return false;
        }
        log("< " + messages);
        // each message is "<length> <status> <callbackId> <payload>", kept as "<status> <payload>"
        for (int at = 0; at < messages.length(); ) {
            int space = messages.indexOf(' ', at);
            at = space + 1 + Integer.parseInt(messages.substring(at, space));
            String message = messages.substring(space + 1, at);
            replies.add(message.substring(0, 3) + message.substring(message.indexOf(' ', 4)));
        }
        return true;
    }

    private void log(String line) {
        System.out.println(line);
        transcript.append(line).append('\n');
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
