package com.ralmenix.communitystaff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmenix.communitystaff.db.ServerConfigDAO;
import com.ralmenix.communitystaff.service.XMPPService;
import com.ralmenix.communitystaff.util.PrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.uums.UumsServer;

/**
 * Plays Android's part for the tests under Robolectric: runs the activities and services that the app starts, binds
 * its services, and starts the server replacements (UUMS in this JVM, Prosody once per run).
 */
public final class AppHost {
    public static final File BASE = new File(System.getProperty("user.dir"));
    public static UumsServer uums;
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Map<String, Service> services = new HashMap<>();
    /** For each activity started for a result: who asked, with which intent. */
    private static final Map<Activity, Sent> asked = new HashMap<>();
    /** Intents handed to outside apps (dialer, camera, installer), oldest first. */
    public static final List<Sent> outside = new ArrayList<>();

    /** An intent an activity started, with its request code (-1: no result wanted). */
    public static final class Sent {
        public final Activity from;
        public final Intent intent;
        public final int requestCode;

        Sent(Activity from, Intent intent, int requestCode) {
            this.from = from;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        /** The result comes back to the asking screen, as Android delivers it. */
        public void reply(int resultCode, Intent data) {
            shadowOf(from).receiveResult(intent, resultCode, data);
            pump();
        }
    }
    private static int startId;

    private AppHost() {
    }

    /** Starts the servers and points the app at the UUMS replacement, as the server setting screen does. */
    public static void start() throws Exception {
        stack.clear();
        services.clear();
        asked.clear();
        outside.clear();
        shadowApp().setUnbindServiceCallsOnServiceDisconnected(false); // as Android: only a lost service disconnects
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // as a phone
        // as Android: any sound (the notification tone, a voice note) plays for a second
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        System.setProperty("uums.xmppPort", String.valueOf(xmppPort()));
        System.setProperty("uums.xmppRegister", new File(BASE, "stubs/xmpp/register.sh").getPath());
        // each test is a new process: the singletons that would keep the last test's Application start afresh
        for (String f : new String[]{"controller.GuestureController.instance", "controller.NotifierManager.instance",
                "controller.NotifierManager.nm", "controller.UpdateController.updateManager",
                "controller.ActivityController.instance", "service.MainService.instance", "util.FileCache.instance"}) {
            int dot = f.lastIndexOf('.');
            java.lang.reflect.Field field = Class.forName("com.ralmenix.communitystaff." + f.substring(0, dot))
                    .getDeclaredField(f.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        uums = UumsServer.start(0, new File(BASE, "stubs/uums/seed.json"));
        Application app = RuntimeEnvironment.getApplication();
        // each test is a fresh process: the app's DAO singletons must not keep the last test's context
        for (Class<?> dao : new Class<?>[] {com.ralmenix.communitystaff.db.ChatDAO.class, ServerConfigDAO.class}) {
            java.lang.reflect.Field instance = dao.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        PrefUtils.putString(app, "pref_server_address", "http://127.0.0.1");
        PrefUtils.putInt(app, "pref_server_port", uums.getPort());
        MerchantApp.getInstance().getUUMS().setBaseURL("http://127.0.0.1", uums.getPort());
        ServerConfigDAO.getInstance(app).deleteAll();
        // Android creates the providers at the process start, on the main thread
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
        }
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Android hands the app's own broadcasts to the receivers of its manifest (targetSdk 22); Robolectric here does not
        for (android.content.pm.ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_RECEIVERS).receivers) {
            android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver) Class.forName(r.name).newInstance();
            for (android.content.IntentFilter f : shadowOf(app.getPackageManager())
                    .getIntentFiltersForReceiver(new ComponentName(app, r.name))) {
                app.registerReceiver(receiver, f);
            }
        }
        // BIND_AUTO_CREATE: the chat service exists for whoever binds it
        service(XMPPService.class, null);
    }

    /** Android's media provider as far as the framework asks it: scan_file (a camera's output file) answers with
     *  the file's own URI in place of the media entry's, so the outside app writes to the same file. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            if ("scan_file".equals(method)) out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(arg)));
            return out;
        }
        @Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(android.net.Uri u) { return null; }
        @Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        @Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        @Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** The test ends as a user leaves: the screens closed, logged out, the services closed. */
    public static void stop() {
        try {
            closeScreens(); // the user leaves the screens first: they need the login that the logout clears
            if (MerchantApp.getInstance() != null) MerchantApp.getInstance().Logout();
            pump();
            closeScreens(); // the login screen that the logout opens
            for (Service s : services.values()) s.onDestroy();
        } finally {
            if (uums != null) uums.stop();
        }
    }

    /** Android ends the process: its screens and services go without a word from the app (its memory is the caller's). */
    public static void kill() {
        closeScreens();
        for (Service s : services.values()) s.onDestroy();
        services.clear();
        service(XMPPService.class, null);
    }

    private static void closeScreens() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) stack.get(i).pause().stop().destroy();
        }
        stack.clear();
    }

    /** Prosody on a free port with the data folder in target/, started once for the whole run. */
    static synchronized int xmppPort() throws Exception {
        String port = System.getProperty("test.xmppPort");
        if (port != null) return Integer.parseInt(port);
        int p;
        try (ServerSocket s = new ServerSocket(0)) {
            p = s.getLocalPort();
        }
        File data = new File(BASE, "target/xmpp-data");
        new ProcessBuilder("rm", "-rf", data.getPath()).start().waitFor();
        ProcessBuilder pb = new ProcessBuilder(new File(BASE, "stubs/xmpp/start.sh").getPath(), String.valueOf(p));
        pb.environment().put("XMPP_DATA", data.getPath());
        pb.redirectErrorStream(true).redirectOutput(new File(BASE, "target/prosody.out"));
        Process prosody = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread(prosody::destroy));
        for (int i = 0; i < 100; i++) {
            try (java.net.Socket ignored = new java.net.Socket("127.0.0.1", p)) {
                break;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        System.setProperty("test.xmppPort", String.valueOf(p));
        return p;
    }

    /** The launcher, as the home screen starts it. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return launch(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // as Android does: the screen below is paused, the new one comes up, then the one below is stopped
            ActivityController<? extends Activity> below = stack.isEmpty() || top().isFinishing() ? null : stack.get(stack.size() - 1);
            if (below != null) below.pause();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            stack.add(controller);
            controller.setup();
            if (below != null) below.stop();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static Service service(Class<? extends Service> cls, Intent intent) {
        Service s = services.get(cls.getName());
        Intent i = intent != null ? intent : new Intent(RuntimeEnvironment.getApplication(), cls);
        if (s == null) {
            org.robolectric.android.controller.ServiceController<? extends Service> c = Robolectric.buildService(cls, i);
            s = c.get();
            services.put(cls.getName(), s);
            // the binder is handed to whoever binds, the service itself (in onCreate) included
            android.os.IBinder binder = s.onBind(i);
            if (binder != null) {
                shadowApp().setComponentNameAndServiceForBindService(new ComponentName(RuntimeEnvironment.getApplication(), cls), binder);
            }
            c.create();
        }
        if (intent != null) s.onStartCommand(intent, 0, ++startId);
        return s;
    }

    /** The user leaves the app (home button): the process drops out of the foreground, the top screen is paused and stopped. */
    public static void back(Activity top) {
        rank(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        stack.get(stack.size() - 1).pause().stop();
        pump();
    }

    /** The user comes back to the app's top screen. */
    public static void front(Activity top) {
        rank(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        stack.get(stack.size() - 1).restart().resume();
        pump();
    }

    /** How Android ranks the app's process, as ActivityManager.getRunningAppProcesses tells it. */
    private static void rank(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.os.Process.myPid(), null);
        process.importance = importance;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** The activity on top, after what the app started or finished has been run. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper and whatever the app has started or finished since, as Android would. */
    @SuppressWarnings("unchecked")
    public static void pump() {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean moved = false;
            Intent next;
            while ((next = shadowApp().getNextStartedService()) != null) {
                try {
                    service((Class<? extends Service>) Class.forName(next.getComponent().getClassName()), next);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                moved = true;
            }
            while ((next = shadowApp().getNextStartedActivity()) != null) {
                Activity from = top();
                org.robolectric.shadows.ShadowActivity.IntentForResult r;
                do { // the same start, as logged with its request code
                    r = from == null ? null : shadowOf(from).getNextStartedActivityForResult();
                } while (r != null && r.intent != next);
                Sent sent = new Sent(from, next, r == null ? -1 : r.requestCode);
                if (next.getComponent() == null) { // an outside app's intent (dial, camera, installer)
                    outside.add(sent);
                    continue;
                }
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) clearTop(next.getComponent().getClassName());
                Activity started = launch(next);
                if (sent.requestCode >= 0 && from != null) asked.put(started, sent);
                moved = true;
            }
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing() && !c.get().isDestroyed()) {
                    boolean wasTop = i == stack.size() - 1;
                    Sent sent = asked.remove(c.get());
                    // the result crosses to the caller as a parcel, as it leaves at finish()
                    Intent result = shadowOf(c.get()).getResultIntent();
                    if (result != null) {
                        android.os.Parcel p = android.os.Parcel.obtain();
                        result.writeToParcel(p, 0);
                        p.setDataPosition(0);
                        result = Intent.CREATOR.createFromParcel(p);
                        p.recycle();
                    }
                    c.pause().stop().destroy();
                    stack.remove(i);
                    if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart();
                    if (sent != null && !sent.from.isDestroyed()) {
                        shadowOf(sent.from).receiveResult(sent.intent, shadowOf(c.get()).getResultCode(), result);
                    }
                    if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).resume();
                    moved = true;
                }
            }
            if (!moved) return;
        }
    }

    /** Hands a finished activity's result to the one that started it for a result, as Android does. */
    private static void clearTop(String className) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(className)) {
                for (int j = stack.size() - 1; j >= i; j--) stack.remove(j).pause().stop().destroy();
                return;
            }
        }
    }

    /** Pumps until the condition holds; real background work (HTTP, XMPP, SIP) runs meanwhile. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(45);
        while (System.nanoTime() < end) {
            pump();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // the app's own timers go on as real time does
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(40));
        }
        throw new AssertionError("timed out waiting for " + what + "; screen: " + (top() == null ? "-" : screen(top())));
    }

    public static <T extends Activity> T waitFor(Class<T> cls) {
        waitUntil(cls.getSimpleName(), () -> top() != null && cls.isInstance(top()) && !top().isFinishing());
        return cls.cast(top());
    }

    /** The texts that the screen shows, one view after another. */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder(activity.getClass().getSimpleName()).append(":");
        texts(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    /** The texts that a dialog shows. */
    public static String screen(android.app.Dialog dialog) {
        StringBuilder sb = new StringBuilder("Dialog:");
        texts(dialog.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            if (t != null && t.length() > 0) sb.append(" [").append(t).append("]");
            else if (h != null && h.length() > 0) sb.append(" (").append(h).append(")");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    /** Draws the screen into a PNG file (with Robolectric's native graphics). */
    public static void snapshot(Activity activity, String path) throws java.io.IOException {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1),
                Math.max(root.getHeight(), 1), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(BASE, path))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void click(View v) {
        v.performClick();
        pump();
    }

    public static ShadowApplication shadowApp() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Android parses android.util.Xml with its native Expat, which Robolectric lacks: the JDK's SAX parser does it here. */
    @org.robolectric.annotation.Implements(android.util.Xml.class)
    public static class NativeXml {
        @org.robolectric.annotation.Implementation
        protected static void parse(String xml, org.xml.sax.ContentHandler handler) throws org.xml.sax.SAXException {
            try {
                javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
                reader.setContentHandler(handler);
                reader.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
            } catch (javax.xml.parsers.ParserConfigurationException | java.io.IOException e) {
                throw new org.xml.sax.SAXException(e);
            }
        }
    }
}
