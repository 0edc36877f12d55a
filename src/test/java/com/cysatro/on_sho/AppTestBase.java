package com.cysatro.on_sho;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysatro.on_sho.storage.DataBaseHandler;
import com.cysatro.on_sho.tools.LoginService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.bytecode.SandboxClassLoader;

import stubserver.StubServer;

/** Runs the app in Robolectric against the replacement server (stubs/server) on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Shared by every test in the class. It stays null when the suite runs outside the sandbox.
     */
    protected static StubServer server;
    /**
     * Lets tests pause, stop or recreate the activities they started through start(). Cleared
     * before each test.
     */
    private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // a parameterized suite runs this once more outside Robolectric's sandbox: serve only inside
        if (AppTestBase.class.getClassLoader() instanceof SandboxClassLoader) server = new StubServer().start();
    }

    @AfterClass
    public static void stopServer() {
        // Null when startServer ran outside the sandbox.
        if (server != null) server.stop();
    }

    /** What a test's screens started ends within that test, not in the next one. */
    @After
    public void settleLastTasks() {
        settle();
    }

    @Before
    public void grantAndReset() throws Exception {
        // Server data starts over for every test.
        server.reset();
        controllers.clear();
        // the app's database helper is a static singleton: each test opens its own fresh database
        for (String f : new String[]{"mDataBaseHandler", "db"}) {
            Field field = DataBaseHandler.class.getDeclaredField(f);
            field.setAccessible(true);
            // Static fields, so the target object is null.
            field.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen asks for the phone state.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Runs the main looper, its clock moving on, until the condition holds (AsyncTasks run on real threads). */
    protected static void waitUntil(BooleanSupplier done) {
        // 15 seconds of real time. On failure the message lists the requests the server saw.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; requests: " + server.requestLog());
            // Each round moves the main looper 50 ms and sleeps 20 ms of real time so AsyncTask
            // threads can make progress.
            idleFor(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets posted delays (such as the splash timer) run. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Waits until the app's running AsyncTasks have ended, then runs what they posted. */
    protected static void settle() {
        // The cast assumes the platform's shared pool is a ThreadPoolExecutor.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // getActiveCount counts running tasks only, so queued ones are not waited for.
        waitUntil(() -> pool.getActiveCount() == 0);
        // 200 ms of looper time for what the ended tasks posted.
        idleFor(200);
    }

    /** Launches the app as Android does from the launcher: the manifest's MAIN/LAUNCHER activity. */
    protected static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match. The manifest is expected to have a single launcher activity.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        return start(new Intent(main).setClassName(app, name));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        // The intent must name a component, and its class name gives the activity class.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, as a real launch would.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** The person leaves the app (home key): Android pauses and stops the activity. */
    protected static void stop(Activity a) {
        // Only activities from start() or rotate() have a controller. Others make get() return
        // null and this throws.
        controllers.get(a).pause().stop();
    }

    /** The screen turns: Android saves the activity's state, destroys it and makes it again; returns the new one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T rotate(T a) {
        // The controller moves from the destroyed activity to the one recreated in its place.
        ActivityController<T> c = (ActivityController<T>) controllers.remove(a);
        c.recreate();
        controllers.put(c.get(), c);
        return c.get();
    }

    /** Waits for the activity to start another one, and starts it as Android would. */
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent[] holder = new Intent[1];
        // getNextStartedActivity consumes the intent, so each started screen is returned once.
        waitUntil(() -> (holder[0] = shadowOf(from).getNextStartedActivity()) != null);
        return start(holder[0]);
    }

    /** Plays Android: runs the service the app started (started services do not run by themselves here). */
    protected static <T extends Service> void runStarted(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] in = new Intent[1];
        waitUntil(() -> (in[0] = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> cls.getName().equals(i.getComponent().getClassName())).findFirst().orElse(null)) != null);
        // Cleared so a later call cannot run the same start again.
        shadowOf(app).clearStartedServices();
        // onStartCommand is called once with startId 1. The service is never destroyed here.
        Robolectric.buildService(cls, in[0]).create().startCommand(0, 1);
    }

    /** Signs in on the app's login screen as a person does; returns once it has opened the home screen. */
    protected static void signIn(String mobile, String password) throws Exception {
        Activity login = start(new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class));
        ((EditText) login.findViewById(R.id.edtMobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.txtlogin).performClick();
        // The login screen finishes once it has started the home screen.
        waitUntil(login::isFinishing);
    }

    /** A pull on the layout: runs its refresh listener, as the layout does at the end of the gesture. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // The listener has no getter, so the private field is read.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** The texts a person sees on the activity's screen. */
    protected static List<String> visibleTexts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    /** The texts a person sees in one view (a list row, say). */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // INVISIBLE and GONE views are skipped with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Draws the whole window to a PNG. The NATIVE graphics mode makes the pixels real.
     */
    protected static File screenshot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        // At least 1x1, because createBitmap refuses a zero size before layout.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Relative to the working directory. The target folder must already exist.
        File f = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    protected static final String MOBILE = "09121111111", PASSWORD = "secret1";

    /** Launcher, intro pager, its last page, "skip": the home screen of a guest with its feed loaded. */
    protected static ActivityHome homeAsGuest() throws Exception {
        ActivityMyViewPager pager = next(launch());
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        pager.findViewById(R.id.first_page_skip).performClick();
        return feedShown(next(pager));
    }

    /** Launcher, intro pager, "login" with a user the server knows (MOBILE, user "sara"): the home screen, its data loaded. */
    protected static ActivityHome homeSignedIn() throws Exception {
        server.addUser(MOBILE, "sara", PASSWORD, "sara@example.org");
        ActivityMyViewPager pager = next(launch());
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(2);
        pager.findViewById(R.id.first_page_login).performClick();
        ActivityLogin login = next(pager);
        ((EditText) login.findViewById(R.id.edtMobile)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(PASSWORD);
        login.findViewById(R.id.txtlogin).performClick();
        ActivityHome home = feedShown(next(login));
        // The service must be run by hand. The test then waits until all three categories are
        // stored.
        runStarted(LoginService.class); // the user's categories, fetched again after the sign-in refresh
        waitUntil(() -> query("select count(*) from category").equals("3"));
        return home;
    }

    protected static ActivityHome home(boolean guest) throws Exception {
        return guest ? homeAsGuest() : homeSignedIn();
    }

    protected static ActivityHome feedShown(ActivityHome home) {
        ListView list = home.findViewById(R.id.home_list);
        // The home screen counts as shown once the feed list has at least one row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return home;
    }

    protected static String title(int articleId) {
        return server.store().article(articleId).title;
    }

    /** Taps the feed row at this position and waits for the full article page. */
    protected static ListView open(ActivityHome home, int position) {
        row(home.findViewById(R.id.home_list), position).findViewById(R.id.home_main_ll).performClick();
        // Both the content list and its adapter must exist before the article counts as open.
        waitUntil(() -> home.findViewById(R.id.lstContent) != null
                && ((ListView) home.findViewById(R.id.lstContent)).getAdapter() != null);
        return home.findViewById(R.id.lstContent);
    }

    /** Whether the image view shows a picture the server sent (they are 96x64). */
    protected static boolean pictureShown(ImageView v) {
        // A width of 96 tells a server picture apart from placeholders.
        return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 96;
    }

    /** The list's row at this position, scrolled into view. */
    protected static View row(ListView list, int position) {
        // getChildAt counts only the rows on screen, hence the offset. Position 12 with row 10
        // first visible is child 2.
        list.setSelection(position);
        idleFor(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** A finger drag over the view by dy pixels (down when positive). */
    protected static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // A downward drag starts 5 pixels below the top, an upward one 5 pixels above the bottom.
        float x = v.getWidth() / 2f, y = dy > 0 ? 5 : v.getHeight() - 5;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 10; k++) {
            // Ten moves 10 ms apart, each a tenth of dy. With dy 300 the finger moves 30 pixels a
            // step.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, x, y + dy * k / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // A second of looper time for scrolling and animations to end.
        idleFor(1000);
    }

    /** Whether the view shows this drawable resource (an on or off mark): its picture or background. */
    protected static boolean shows(View v, int drawable) {
        Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
        // Drawables from the same resource share a constant state.
        return d.getConstantState() == v.getContext().getDrawable(drawable).getConstantState();
    }

    /** The first column of each row of a query on the app's database, joined by ",". */
    protected static String query(String sql) {
        // Reads the app's own database through its helper. The cursor is closed but the database
        // stays open.
        android.database.Cursor c = DataBaseHandler.getInstance(G.context).getReadableDatabase().rawQuery(sql, null);
        StringBuilder b = new StringBuilder();
        while (c.moveToNext()) b.append(b.length() > 0 ? "," : "").append(c.getString(0));
        c.close();
        return b.toString();
    }

    /** The device loses its network. */
    protected static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Clears Wi-Fi, mobile and the active network, so connectivity checks find none.
        shadowOf(cm).setActiveNetworkInfo(null);
    }
}
