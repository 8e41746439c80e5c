/*
 * Checks where InitActivity sends the user. With no stored user, it starts the login screen for a
 * result. With both the auto-login flag and a stored user key, it goes straight to MainActivity
 * and finishes. After a login, it opens MainActivity only when the result code is 1. AppTest
 * clears the stored user and turns the flag off before each test, so every test starts from the
 * no-user case.
 */
package cn.com.fenvolio.yzcjpancun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.com.fenvolio.ltcommon.model.UserEntity;
import cn.com.fenvolio.yzcjpancun.AppTest;
import cn.fenvolio.ltplatform.Const;
import cn.fenvolio.ltplatform.activity.login.LTLoginActivity;
import cn.fenvolio.ltplatform.utils.LTSharedPreUtil;
import cn.fenvolio.ltplatform.utils.LTSysDbUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class InitActivityTest extends AppTest {

    private static InitActivity start() {
        return Robolectric.buildActivity(InitActivity.class).setup().get();
    }

    @Test
    public void withoutStoredUserOpensLoginForResult() {
        ShadowActivity.IntentForResult login = shadowOf(start()).getNextStartedActivityForResult();
        assertEquals(LTLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // 110 is the request code that the login result comes back under.
        assertEquals(110, login.requestCode);
        assertEquals("Mobile.WS.YZCJ.FabPanCun", login.intent.getStringExtra(Const.moduleId));
    }

    @Test
    public void autoLoginNeedsTheFlagAndAStoredKey() throws Exception {
        UserEntity user = new UserEntity();
        user.setUserGuid("guid");
        user.setUserKey("key");
        LTSysDbUtil.Companion.get().saveOrUpdate(user);
        // A stored key alone is not enough: with the flag still off, the login screen opens again.
        assertEquals(LTLoginActivity.class.getName(),
                shadowOf(start()).getNextStartedActivity().getComponent().getClassName());

        LTSharedPreUtil.Companion.get().setAutoLogin(true);
        InitActivity init = start();
        assertEquals(MainActivity.class.getName(),
                shadowOf(init).getNextStartedActivity().getComponent().getClassName());
        assertTrue(init.isFinishing());
    }

    @Test
    public void loginResultOneOpensMainAndAnyOtherCloses() {
        InitActivity init = start();
        ShadowActivity shadow = shadowOf(init);
        // The intent started in onCreate is passed back to receiveResult, so the result matches
        // that request and delivers code 1.
        shadow.receiveResult(shadow.getNextStartedActivity(), 1, null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(init.isFinishing());

        init = start();
        shadow = shadowOf(init);
        // Any code other than 1, such as 0 here, starts nothing further and still finishes the
        // screen.
        shadow.receiveResult(shadow.getNextStartedActivity(), 0, null);
        assertNull(shadow.getNextStartedActivity());
        assertTrue(init.isFinishing());
    }
}
