/*
 * Tests the SMS verification screen: how it shows the phone number, the sixty-second resend
 * countdown, and checking a typed code against the one StandInServer sent. openVerify reaches the
 * screen through a real login, so its intent carries a user key the server knows. The refused case
 * builds its own intent with a key the server does not know. server.captchas maps each user key to
 * the code last sent for it.
 */
package cn.fenvolio.ltplatform.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import cn.com.fenvolio.yzcjpancun.AppTest;
import cn.fenvolio.ltplatform.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LTLoginVerifyActivityTest extends AppTest {

    /** Signs in as the user whose module needs the SMS code and opens the screen it asks for. */
    private static LTLoginVerifyActivity openVerify() throws Exception {
        LTLoginActivity login = login("lisi", "654321");
        idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LTLoginVerifyActivity.class, intent).setup().get();
    }

    @Test
    public void masksThePhoneAndWithoutOneDoesNothing() {
        LTLoginVerifyActivity verify = Robolectric.buildActivity(LTLoginVerifyActivity.class,
                new Intent().putExtra("Phone", "13812345678")).setup().get();
        // For an eleven-digit number, the first three and last four digits stay visible and the
        // middle four become asterisks.
        assertEquals("138****5678", ((EditText) verify.findViewById(R.id.et_login_phonenumber)).getText().toString());

        verify = Robolectric.buildActivity(LTLoginVerifyActivity.class).setup().get();
        // Idling lets the toast that was posted during setup appear.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未绑定手机号，无法发送验证码", ShadowToast.getTextOfLatestToast());
        // Without a phone, neither button gets a listener, so taps do nothing.
        assertFalse(verify.findViewById(R.id.btn_sendcatpcha).hasOnClickListeners());
        assertFalse(verify.findViewById(R.id.btn_verify).hasOnClickListeners());
    }

    @Test
    public void sendCountsDownSixtySecondsAndARefusalToasts() throws Exception {
        LTLoginVerifyActivity verify = openVerify();
        Button send = verify.findViewById(R.id.btn_sendcatpcha);
        send.performClick();
        // The button is disabled once the server accepts the send, and the countdown then runs on
        // the main looper's clock.
        idleUntil(() -> !send.isEnabled());
        assertEquals("60秒后重新发送", send.getText().toString());
        // idleFor advances Robolectric's paused clock, so the label drops by one per second of
        // fake time with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新发送", send.getText().toString());
        // Once the remaining seconds pass, the button is enabled again and its label restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals("发送验证码", send.getText().toString());

        LTLoginVerifyActivity refused = Robolectric.buildActivity(LTLoginVerifyActivity.class,
                new Intent().putExtra("Phone", "13812345678").putExtra("UserKey", "unknown")).setup().get();
        click(refused, R.id.btn_sendcatpcha);
        awaitToast("用户未登录或登录已过期");
        // A refused send leaves the button enabled and starts no countdown.
        assertTrue(refused.findViewById(R.id.btn_sendcatpcha).isEnabled());
    }

    @Test
    public void verifyChecksTheCodeThatWasSent() throws Exception {
        LTLoginVerifyActivity verify = openVerify();
        String userKey = verify.getIntent().getStringExtra("UserKey");
        click(verify, R.id.btn_verify);
        // An empty code is rejected before any request is sent.
        awaitToast("请输入验证码");

        click(verify, R.id.btn_sendcatpcha);
        idleUntil(() -> server.captchas.containsKey(userKey));
        // Prefixing "x" produces a code that cannot match the one sent.
        type(verify, R.id.et_login_catpcha, "x" + server.captchas.get(userKey));
        click(verify, R.id.btn_verify);
        awaitToast("验证码错误");
        assertFalse(verify.isFinishing());

        type(verify, R.id.et_login_catpcha, server.captchas.get(userKey));
        click(verify, R.id.btn_verify);
        idleUntil(verify::isFinishing);
        assertEquals(1, shadowOf(verify).getResultCode());
    }
}
