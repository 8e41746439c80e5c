/*
 * Drives MainActivity against StandInServer. It covers loading areas into the spinner, the
 * continuous and discontinuous query modes, camera and hardware-scanner input, the permission
 * gate, and logout. Each test starts signed in with the camera and network-state permissions
 * granted, so MainActivity finds nothing missing unless a test denies one. Saves on the server are
 * read from server.counts, keyed as "area|bill". The sound played is read from the activity's
 * private SoundPool through reflection. Helpers wait on the main looper through idleUntil because
 * HTTP replies arrive asynchronously.
 */
package cn.com.fenvolio.yzcjpancun.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.com.fenvolio.ltcommon.model.UserEntity;
import cn.com.fenvolio.yzcjpancun.AppTest;
import cn.com.fenvolio.yzcjpancun.R;
import cn.com.fenvolio.yzcjpancun.permission.PermissionActivity;
import cn.fenvolio.ltplatform.activity.login.LTLoginActivity;
import cn.fenvolio.ltplatform.utils.LTSharedPreUtil;
import cn.fenvolio.ltplatform.utils.LTSysDbUtil;

import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Before
    public void signedInWithPermissions() throws Exception {
        // Permissions are granted before signIn, so every MainActivity built afterwards passes its
        // permission check without starting PermissionActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE);
        signIn();
    }

    /** Opens the screen and waits for the two seed areas. */
    private static MainActivity open() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Spinner areas = main.findViewById(R.id.spinner_pcqy);
        // The spinner reaching two entries shows that the areas reply has been handled.
        idleUntil(() -> areas.getCount() == 2);
        return main;
    }

    /**
     * Rewrites only the stored key and leaves the user row in place, so the screen still opens but
     * the next areas request is refused.
     */
    private static void useExpiredKey() throws Exception {
        UserEntity user = LTSysDbUtil.Companion.get().findFirst(UserEntity.class);
        user.setUserKey("expired");
        LTSysDbUtil.Companion.get().saveOrUpdate(user);
    }

    private static void query(MainActivity main, String billNO) throws InterruptedException {
        type(main, R.id.cet_billno, billNO);
        click(main, R.id.btn_query);
    }

    private static String awaitResult(MainActivity main) throws Exception {
        TextView result = main.findViewById(R.id.tv_result);
        // The result text starts empty, so any text at all means a reply has been shown.
        idleUntil(() -> result.getText().length() > 0);
        return result.getText().toString();
    }

    private static String billNO(MainActivity main) {
        return ((TextView) main.findViewById(R.id.cet_billno)).getText().toString();
    }

    private static boolean played(MainActivity main, int sound) throws Exception {
        // The field is looked up by the name "sp" and cast to SoundPool, so renaming or retyping
        // it in MainActivity makes this helper fail at runtime.
        Field soundPool = MainActivity.class.getDeclaredField("sp");
        soundPool.setAccessible(true);
        return shadowOf((SoundPool) soundPool.get(main)).wasResourcePlayed(sound);
    }

    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Consumes the next started intent and returns null when the screen has started nothing
        // since the last call.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void areasComeFromTheServer() throws Exception {
        Spinner areas = open().findViewById(R.id.spinner_pcqy);
        assertEquals("一号仓库", areas.getItemAtPosition(0));
        assertEquals("二号仓库", areas.getItemAtPosition(1));
    }

    @Test
    public void continuousQuerySavesTheCountThenScansOn() throws Exception {
        MainActivity main = open();
        ((Spinner) main.findViewById(R.id.spinner_pcqy)).setSelection(1);
        query(main, "YB2024001");
        assertEquals("单号【YB2024001】的数据盘存成功!", awaitResult(main));
        assertTrue(played(main, R.raw.success));
        assertEquals(Integer.valueOf(1), server.counts.get("二号仓库|YB2024001"));
        // In continuous mode, a saved count is followed by starting the camera scanner for the
        // next bill.
        assertEquals(CaptureActivity.class.getName(), started(main));

        // A fresh screen is used for the unknown bill, whose reply plays the error sound instead
        // of the success one.
        main = open();
        query(main, "NOPE");
        assertEquals("未找到单号NOPE", awaitResult(main));
        assertTrue(played(main, R.raw.error));
    }

    @Test
    public void emptyBillOrRefusedAreasToastAndSendNothing() throws Exception {
        MainActivity main = open();
        // An empty bill is rejected on the device with a toast, and no request is sent.
        query(main, "");
        awaitToast("验布流水号或装箱单号不能为空，请输入数据！");

        useExpiredKey();
        // The screen is built without open() because, with the areas request refused, the spinner
        // never reaches two entries.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitToast("获取盘存区域失败：未登录或登录已过期");
        // With no area to choose, the query stops at the area check, and the count for this key
        // stays absent.
        query(main, "ZX2024002");
        awaitToast("请输入盘存区域！");
        assertNull(server.counts.get("一号仓库|ZX2024002"));
    }

    @Test
    public void discontinuousQueryShowsTheBillWithoutSaving() throws Exception {
        MainActivity main = open();
        ((RadioButton) main.findViewById(R.id.radiobtn_discontinue)).setChecked(true);
        query(main, "ZX2024002");
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);

        // Building DetailActivity from the captured intent carries the pcqy and result extras
        // across, as a real start would.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = detail.findViewById(R.id.lv_detail);
        ListAdapter adapter = rows.getAdapter();
        // Five rows: the area row plus the four fields of this bill's data object.
        assertEquals(5, adapter.getCount());
        ViewGroup area = (ViewGroup) adapter.getView(0, null, rows);
        assertEquals("盘存区域", ((TextView) area.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("一号仓库", ((TextView) area.findViewById(R.id.tv_value)).getText().toString());
        ViewGroup name = (ViewGroup) adapter.getView(1, null, rows);
        assertEquals("品名", ((TextView) name.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("涤纶斜纹布", ((TextView) name.findViewById(R.id.tv_value)).getText().toString());
        assertFalse(name.findViewById(R.id.tv_value).isEnabled());
        assertNull(server.counts.get("一号仓库|ZX2024002"));
    }

    @Test
    public void modeIsKeptAndContinuousIsTheDefault() {
        // open() is skipped because this test only reads the radio buttons and needs no server
        // reply.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.radiobtn_continue)).isChecked());
        ((RadioButton) main.findViewById(R.id.radiobtn_discontinue)).setChecked(true);
        // The choice is written at once to the "lttc" preferences as "0" for discontinuous mode,
        // and the next screen reads it back.
        assertEquals("0", main.getSharedPreferences("lttc", 0).getString("continueFlag", null));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((RadioButton) main.findViewById(R.id.radiobtn_discontinue)).isChecked());
    }

    @Test
    public void cameraScanFillsTheBillAndQueries() throws Exception {
        MainActivity main = open();
        click(main, R.id.btn_scan);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        // The capture screen is reached by position: child 0 takes the text and child 1 confirms
        // it, so these indices must match CaptureActivity's view order.
        ViewGroup screen = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) screen.getChildAt(0)).setText("YB2024001");
        screen.getChildAt(1).performClick();
        assertTrue(capture.isFinishing());

        // Robolectric does not deliver the capture result by itself, so the result code and intent
        // are passed to MainActivity here.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        assertEquals("YB2024001", billNO(main));
        assertEquals("单号【YB2024001】的数据盘存成功!", awaitResult(main));
    }

    @Test
    public void scannerBroadcastFillsTheBillAndQueries() throws Exception {
        MainActivity main = open();
        // The length extra must fit the bytes sent. Length 10 for these 9 bytes leaves the bill
        // empty, while 9 of the 11 bytes below give exactly the code without its line ending.
        main.sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", "YB2024001".getBytes()).putExtra("length", 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", billNO(main));

        main.sendBroadcast(new Intent("scan.rcv.message").putExtra("barocode", "YB2024001\r\n".getBytes()).putExtra("length", 9));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("YB2024001", billNO(main));
        assertEquals("单号【YB2024001】的数据盘存成功!", awaitResult(main));
        // Unlike the button query, a save triggered by the broadcast starts no camera scan
        // afterwards.
        assertNull(started(main));
    }

    @Test
    public void refusedPermissionClosesTheScreenAndAGrantedOneKeepsIt() throws Exception {
        // The camera stays denied in both rounds, so each new MainActivity starts
        // PermissionActivity; only the faked answer differs between rounds.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        for (int grant : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowActivity.IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(PermissionActivity.class.getName(), ask.intent.getComponent().getClassName());

            PermissionActivity permission = Robolectric.buildActivity(PermissionActivity.class, ask.intent).setup().get();
            ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
            // The system dialog is skipped by calling the callback directly with the chosen
            // result.
            permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant});
            assertTrue(permission.isFinishing());

            // The permission screen's result is passed back here. RESULT_CANCELED finishes
            // MainActivity, and RESULT_OK keeps it open.
            shadowOf(main).receiveResult(ask.intent, shadowOf(permission).getResultCode(), null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(grant == PackageManager.PERMISSION_DENIED, main.isFinishing());
        }
        // Only the refused round shows this toast, and it is still the latest after the granted
        // round.
        assertEquals("缺少必要的权限，程序无法运行！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksThenTurnsAutoLoginOffAndShowsTheLoginScreen() throws Exception {
        // Auto-login is turned on first so the test can see logout turn it off.
        LTSharedPreUtil.Companion.get().setAutoLogin(true);
        MainActivity main = open();
        click(main, R.id.btn_logout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确认注销登录吗？", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only dismisses the dialog; nothing is started and nothing is
        // cleared.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(started(main));

        click(main, R.id.btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(LTSharedPreUtil.Companion.get().getAutoLogin());
        // The user row stays with its key cleared, so the login screen can still fill in the
        // stored name.
        assertNull(LTSysDbUtil.Companion.get().findFirst(UserEntity.class).getUserKey());
        Intent init = shadowOf(main).getNextStartedActivity();
        // CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to
        // MainActivity.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, init.getFlags());
        InitActivity screen = Robolectric.buildActivity(InitActivity.class, init).setup().get();
        // InitActivity now opens the login screen because the auto-login flag is off.
        assertEquals(LTLoginActivity.class.getName(), started(screen));
    }
}
