/*
 * Covers the shared login screen. It checks what the screen does with a stored user on opening,
 * and what a right or wrong password leaves in the user table and preferences. It also covers how
 * the screen behaves with the server down, and the SMS branch that starts LTLoginVerifyActivity
 * before finishing. storedUsers maps a null table result to an empty list, so isEmpty is a valid
 * check even when no rows exist.
 */
package cn.fenvolio.ltplatform.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.fenvolio.ltcommon.model.UserEntity;
import cn.com.fenvolio.yzcjpancun.AppTest;
import cn.fenvolio.ltplatform.R;
import cn.fenvolio.ltplatform.utils.LTSharedPreUtil;
import cn.fenvolio.ltplatform.utils.LTSysDbUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LTLoginActivityTest extends AppTest {

    private static List<UserEntity> storedUsers() throws Exception {
        List<UserEntity> users = LTSysDbUtil.Companion.get().findAll(UserEntity.class);
        return users == null ? List.of() : users;
    }

    @Test
    public void opensWithStoredNameClearsItsKeyAndNeedsModuleId() throws Exception {
        UserEntity user = new UserEntity();
        user.setUserGuid("guid");
        user.setLocalUserName("zhangsan");
        user.setUserKey("key");
        LTSysDbUtil.Companion.get().saveOrUpdate(user);

        LTLoginActivity login = openLogin();
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.et_login_username)).getText().toString());
        // Opening clears the stored key but keeps the row and its name.
        assertNull(storedUsers().get(0).getUserKey());

        // Without the module id extra, the screen throws while being set up.
        assertThrows(RuntimeException.class, () -> Robolectric.buildActivity(LTLoginActivity.class).setup());
    }

    @Test
    public void rightPasswordStoresTheUserAloneAndFinishesWithOne() throws Exception {
        // A second row with another guid lets the test show that a successful login leaves exactly
        // one row.
        UserEntity other = new UserEntity();
        other.setUserGuid("other");
        LTSysDbUtil.Companion.get().saveOrUpdate(other);

        LTLoginActivity login = openLogin();
        ((CheckBox) login.findViewById(R.id.cb_auto_login)).setChecked(true);
        type(login, R.id.et_login_username, "zhangsan");
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login);
        idleUntil(login::isFinishing);

        assertEquals(1, shadowOf(login).getResultCode());
        List<UserEntity> users = storedUsers();
        assertEquals(1, users.size());
        assertEquals("zhangsan", users.get(0).getLocalUserName());
        // The password is not kept locally, while the key returned by the server is.
        assertNull(users.get(0).getLocalPassword());
        assertNotNull(users.get(0).getUserKey());
        assertTrue(LTSharedPreUtil.Companion.get().getAutoLogin());
    }

    @Test
    public void wrongPasswordOrNoServerToastsAndStoresNothing() throws Exception {
        login("zhangsan", "wrong");
        awaitToast("登录失败：用户名或密码错误");
        assertTrue(storedUsers().isEmpty());

        // The port is kept so the restarted server listens where the app's URLs still point.
        int port = server.port();
        server.stop();
        try {
            login("zhangsan", "123456");
            // The network toast adds error detail after its prefix, so only the prefix is matched.
            // String.valueOf turns a missing toast into "null", so startsWith cannot throw.
            idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络错误："));
        } finally {
            // The restart sits in finally so that a failure here does not leave later tests
            // without a server.
            server = startServer(port);
        }
        assertTrue(storedUsers().isEmpty());
    }

    @Test
    public void smsUserVerifiesBeforeTheLoginFinishes() throws Exception {
        // This account's module needs an SMS code, so the login starts the verify screen under
        // request code 120 instead of finishing.
        LTLoginActivity login = login("lisi", "654321");
        idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult verify = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(120, verify.requestCode);
        // The extras carry the account's bound phone, the module id and the user key that the
        // verify screen sends with its requests.
        assertEquals("13987654321", verify.intent.getStringExtra("Phone"));
        assertEquals("Mobile.WS.YZCJ.FabPanCun", verify.intent.getStringExtra("ModuleId"));
        assertNotNull(verify.intent.getStringExtra("UserKey"));

        // A verify result of 0 sets the login result to 0, and no user is stored.
        shadowOf(login).receiveResult(verify.intent, 0, null);
        assertEquals(0, shadowOf(login).getResultCode());
        assertTrue(storedUsers().isEmpty());

        LTLoginActivity again = login("lisi", "654321");
        idleUntil(() -> shadowOf(again).peekNextStartedActivityForResult() != null);
        // A verify result of 1 completes the login: the result is 1, the screen finishes and the
        // user row is stored.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivityForResult().intent, 1, null);
        assertEquals(1, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
        assertEquals("lisi", storedUsers().get(0).getLocalUserName());
    }
}
