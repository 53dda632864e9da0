package cn.com.belterix.clover;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import android.widget.EditText;

import com.iflytek.JXTMain;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.belterix.clover.view.LoginView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

/** What the job tests share: signing in, waiting for the stand-ins' answers on the main looper, reading toasts and screens. */
public final class Jobs {

    private Jobs() {
    }

    /** Idles the main looper until the condition holds (HTTP answers and AsyncTasks come back there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the given one started, once it has started one. */
    public static Intent nextStarted(Activity from) {
        waitFor("an activity started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The bytes of the file an intent hands to another app, read through its URI as that app reads it. */
    public static byte[] openedFile(Intent intent) throws java.io.IOException {
        try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(intent.getData())) {
            return in.readAllBytes();
        }
    }

    /** Opens the activity an intent names, as the system would: the activity gets its own copy of the intent and its extras. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity(type, copy).setup().get();
    }

    /** All the text of the latest toast, whether it shows a plain text or a view of its own. */
    public static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        if (toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        StringBuilder text = new StringBuilder();
        collectText(toast.getView(), text);
        return text.toString();
    }

    public static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /** The id names of the views a tree shows: those visible with every parent up to the root, the system's own left out. */
    public static java.util.Set<String> shownIds(View view) {
        java.util.Set<String> out = new java.util.TreeSet<>();
        collectShownIds(view, out);
        return out;
    }

    private static void collectShownIds(View view, java.util.Set<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.getId() != View.NO_ID && view.getId() >>> 24 == 0x7f) {
            out.add(view.getResources().getResourceEntryName(view.getId()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectShownIds(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The names of those of the given views that a row or screen shows (as {@link #shownIds} finds them), in the given order. */
    public static java.util.List<String> shownAmong(View row, int... ids) {
        java.util.Set<String> shown = shownIds(row);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int id : ids) {
            String name = row.getResources().getResourceEntryName(id);
            if (shown.contains(name)) {
                out.add(name);
            }
        }
        return out;
    }

    /**
     * Signs in on the login screen with a seeded account of the backend stand-in (password 123456) and
     * opens the main screen the login leads to.
     */
    public static JXTMain signIn(String username) throws ClassNotFoundException {
        newProcess();
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        ((EditText) login.findViewById(R.id.view_login_username)).setText(username);
        ((EditText) login.findViewById(R.id.view_login_password)).setText("123456");
        login.findViewById(R.id.view_login_submit).performClick();
        return (JXTMain) open(nextStarted(login));
    }

    /**
     * Waits until the main screen's own load of the class list (jx.class.list) has answered: until then the
     * app reads the classes the login stored, which lack the school and the subjects.
     */
    public static void waitForClassList() {
        waitFor("the class list from the server", () -> {
            java.util.List<com.iflytek.eclass.models.UserClazzModel> classes =
                    com.iflytek.eclass.mvc.EClassApplication.getApplication().getClassList();
            return !classes.isEmpty() && classes.get(0).getSchoolName() != null;
        });
    }

    private static final String[] APP_PACKAGES = {"cn/com/belterix/", "com/iflytek/", "com/tools/", "com/utils/",
            "com/widget/", "com/media/", "http/", "com/elrazo/", "com/torrevio/", "com/valtanex/", "com/lidroid/"};

    /**
     * Each test gets a new application, but the app's singletons are static and outlive it in the test JVM
     * (on a device they die with the process). This forgets them as a new process would: a static field
     * of a class already initialised that holds an instance of its own class or a Toast is cleared, and one that holds
     * a Context is pointed at the new application.
     */
    public static void newProcess() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        File root = new File("target/classes");
        reset(root, root, app);
        // the library's default event bus too: a main-thread event that a test's end dropped from the looper would
        // leave it waiting for that delivery, so that it handed no later event to the main thread
        resetClass("de.greenrobot.event.EventBus", app);
        // and the file provider's roots, read once a process: each test has its own external storage
        try {
            Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void reset(File root, File dir, android.app.Application app) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String path = f.getPath().substring(root.getPath().length() + 1).replace(File.separatorChar, '/');
            if (f.isDirectory()) {
                boolean inApp = false;
                for (String p : APP_PACKAGES) {
                    inApp |= p.startsWith(path + "/") || (path + "/").startsWith(p);
                }
                if (inApp) {
                    reset(root, f, app);
                }
            } else if (path.endsWith(".class")) {
                resetClass(path.substring(0, path.length() - 6).replace('/', '.'), app);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void resetClass(String name, android.app.Application app) {
        try {
            Class<?> type = Class.forName(name, false, Jobs.class.getClassLoader());
            if (UNSAFE.shouldBeInitialized(type)) {
                return;
            }
            for (Field field : type.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value == null || value == app) {
                    continue;
                }
                if (value instanceof android.content.Context && field.getType().isInstance(app)) {
                    field.set(null, app);
                } else if (field.getType() == type || value instanceof Toast) {
                    field.set(null, null);
                }
            }
        } catch (Throwable ignored) {
            // a class that can't be read has nothing to forget
        }
    }

    private static final sun.misc.Unsafe UNSAFE;

    static {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }
}
