/*
 * Shared base for the app's Robolectric tests. It holds one server for all tests, resets the
 * stored user before each test, and has helpers that drive screens the way a user would. The
 * system properties are set inside the static initializer so they exist before any test touches
 * app code. Tests type and click, then call idleUntil or awaitToast so that asynchronous HTTP
 * callbacks get to run on the main looper.
 */
package cn.com.fenvolio.yzcjpancun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import cn.com.fenvolio.ltcommon.model.UserEntity;
import cn.fenvolio.ltplatform.Const;
import cn.fenvolio.ltplatform.R;
import cn.fenvolio.ltplatform.activity.login.LTLoginActivity;
import cn.fenvolio.ltplatform.utils.LTSharedPreUtil;
import cn.fenvolio.ltplatform.utils.LTSysDbUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/**
 * Runs the app under Robolectric against stubs/server/StandInServer, started once on a free port
 * before the app's classes read their server settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The field is not final because a test that stops the server assigns a new one on the same
     * port, so read it fresh each time rather than keeping a copy.
     */
    protected static StandInServer server = startServer(0);

    /**
     * Port 0 lets the OS pick a free port. Passing a known port restarts on it, so URLs the app
     * already read keep pointing at a live server.
     */
    protected static StandInServer startServer(int port) {
        try {
            StandInServer started = new StandInServer(port, Path.of("stubs/server/seed.txt"));
            String base = "http://127.0.0.1:" + started.port();
            // Both settings share the one host and port and differ only in path, and both are
            // rewritten on every restart.
            System.setProperty("api.base.url", base + "/api/");
            System.setProperty("pancun.server", base + "/mes/yzcj/fabPanCun");
            return started;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** xUtils' database and the auto-login preference outlive each test's Application. */
    @Before
    public void clearStoredUser() throws Exception {
        LTSysDbUtil.Companion.get().delete(UserEntity.class);
        LTSharedPreUtil.Companion.get().setAutoLogin(false);
    }

    /** Runs the main looper, where HTTP callbacks and toasts arrive, until done holds. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The budget is ten seconds of wall-clock time. The looper is idled before each check, so
        // a condition that already holds returns without sleeping.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which is the only way out of the loop other than
                // the condition holding.
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    protected static void awaitToast(String text) throws InterruptedException {
        // Only the latest toast is compared, so a matching toast that a later one has replaced
        // never satisfies this wait.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap, with the time a hand takes around it: xUtils drops a click within 300 ms of the last. */
    protected static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(301);
        ((Button) activity.findViewById(id)).performClick();
        Thread.sleep(301);
    }

    protected static LTLoginActivity openLogin() {
        // The module id extra is required; LTLoginActivityTest shows that opening the screen
        // without it throws.
        return Robolectric.buildActivity(LTLoginActivity.class,
                new Intent().putExtra(Const.moduleId, "Mobile.WS.YZCJ.FabPanCun")).setup().get();
    }

    protected static LTLoginActivity login(String userName, String password) throws InterruptedException {
        LTLoginActivity login = openLogin();
        type(login, R.id.et_login_username, userName);
        type(login, R.id.et_login_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    /** Signs in through the login screen as a user whose module needs no SMS code. */
    protected static void signIn() throws Exception {
        LTLoginActivity login = login("zhangsan", "123456");
        // isFinishing becomes true once the login succeeds and the screen closes. A login that
        // needs an SMS code does not finish here and would end in the timeout.
        idleUntil(login::isFinishing);
    }
}
