/*
 * Lets an operator pick an inventory area and submit a bill number, then queries a server for that
 * number and either saves the inventory record or shows its details. The area list is fetched on a
 * background thread in onCreate. A bill number can arrive three ways: typed in, from a
 * hardware-scanner broadcast, or from the camera scanner's activity result. All three go through
 * btnQuery.performClick into onQueryClick, which makes the blocking HTTP calls on worker threads
 * and posts the outcome to mHandler on the main thread. The continueFlag radio choice decides
 * between auto-saving and opening DetailActivity, and mIsBroadcast/mIsKeepScan decide whether the
 * camera scanner reopens after a result.
 */
package cn.com.fenvolio.yzcjpancun.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.fenvolio.ltcommon.model.UserEntity;
import cn.com.fenvolio.yzcjpancun.ClearEditText;
import cn.com.fenvolio.yzcjpancun.R;
import cn.com.fenvolio.yzcjpancun.permission.PermissionActivity;
import cn.com.fenvolio.yzcjpancun.permission.PermissionChecker;
import cn.com.fenvolio.yzcjpancun.utils.TokenInterceptor;
import cn.fenvolio.ltplatform.utils.LTSharedPreUtil;
import cn.fenvolio.ltplatform.utils.LTSysDbUtil;

import com.hjq.toast.ToastUtils;
import com.xys.libzxing.zxing.activity.CaptureActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.Event;
import org.xutils.x;

public class MainActivity extends AppCompatActivity {
    /**
     * Request codes that tell the permission result and the camera-scan result apart in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 0;
    private static final int REQUEST_CODE_QRCODE = 1;
    /**
     * Checked on every onResume, so revoking a permission while the app is in the background sends
     * the user back through PermissionActivity.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE};

    private PermissionChecker mPermissionChecker;
    /**
     * Set when a camera-initiated query finishes; consumed either in onResume or in the handler's
     * success case to relaunch the camera scanner once. It is always reset to false before
     * performClick, so a cancelled scan ends the loop.
     */
    private boolean mIsKeepScan = false;
    /**
     * True when the last bill number came from the hardware broadcast and false after the camera
     * button; a broadcast-driven query never reopens the camera scanner.
     */
    private boolean mIsBroadcast = false;

    /**
     * Base URL, overridable by a system property; /getPanCunArea, /getData and /saveData are
     * appended to it.
     */
    private static final String APPSERVER = System.getProperty("pancun.server", "https://api.pancun-server.example/mes/yzcj/fabPanCun");
    /**
     * One client shared by every request here; each call passes through TokenInterceptor and is
     * limited to HTTP/1.1.
     */
    private final OkHttpClient okhttp = new OkHttpClient.Builder()
            .addInterceptor(new TokenInterceptor())
            .protocols(Arrays.asList(Protocol.HTTP_1_1))
            .build();

    private TextView tvPcqy;
    private Spinner spinnerPcqy;
    private Button btnScan;
    private TextView tvBillNO;
    private ClearEditText cetBillNO;
    private Button btnQuery;
    private Button btnLogout;
    private TextView tvResult;
    private RadioGroup rgScanFlag;
    private RadioButton rbContinue, rbDisContinue;
    /**
     * Filled on a background thread in initSpinner and then handed to the spinner's adapter on the
     * UI thread.
     */
    private final ArrayList<String> listPcqy = new ArrayList<>();
    /**
     * "1" means a successful query is saved automatically, and "0" means its details are shown;
     * persisted under the "lttc" preferences.
     */
    private String continueFlag;

    /**
     * Loaded in initSoundPool and released in onDestroy; after release it must not be used again.
     */
    private final SoundPool sp = new SoundPool.Builder().setMaxStreams(4).build();
    /**
     * Sound ids returned by SoundPool.load; they stay 0 until initSoundPool runs.
     */
    private int spSuccess = 0;
    private int spError = 0;
    private void initSoundPool(){
        spSuccess = sp.load(this, R.raw.success, 1);
        spError = sp.load(this, R.raw.error, 1);
    }
    /**
     * Unloads both samples, then releases the pool, so this belongs only at the end of the
     * activity's life.
     */
    private void destroySoundPool(){
        sp.unload(spSuccess);
        sp.unload(spError);
        sp.release();
    }
    /**
     * Plays at the current music-stream volume on both channels, once (loop 0) at normal rate. For
     * example, a volume of 6 on a stream whose maximum is 15 gives 0.4 for left and right.
     */
    private void playSound(int id) {
        // getSystemService获得的AudioManager是Android中提供的一个音频管理器，它提供了很多方法用于音频的控制、
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // 返回当前 AudioManager 对象的最大音量值
        float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // 返回当前 AudioManager 对象的音量值
        float volumnCurrent = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        // 把音量值进行归一化处理，便于在程序中使用
        float volumnRatio = volumnCurrent / audioMaxVolumn;
        //加载音频播放
        sp.play(id, volumnRatio, volumnRatio, 1, 0, 1);
        System.out.println("播放声音：" + id);
    }

    // 扫描广播接收器
    private BroadcastReceiver mScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Marked before the query runs, so the handler will not reopen the camera scanner for
            // this result.
            mIsBroadcast = true;
            // Cleared first, so an unusable broadcast leaves the field empty instead of showing
            // the previous number.
            cetBillNO.setText("");

            String scanResult = "";
            // Some device models deliver the scan as a string extra under a model-specific key;
            // every other model falls back to the byte-array extra "barocode".
            if (Build.MODEL.equals("EDA61K")) {
                // DataWedge接收方式
                scanResult = intent.getStringExtra("data");
            } else if (Build.MODEL.equals("MC33")) {
                // DataWedge接收方式
                scanResult = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
            } else if (Build.MODEL.equals("MC3300x")) {
                // DataWedge接收方式
                scanResult = intent.getStringExtra("com.motorolasolutions.emdk.datawedge.data_string");
            } else {
                // 广播接收方式
                final byte[] barcode = intent.getByteArrayExtra("barocode");
                // A missing array or a length outside 0..array length drops the broadcast
                // silently. For example, a length of 12 with a 10-byte array returns here instead
                // of letting the String constructor throw.
                int barcodeLength = intent.getIntExtra("length", 0);
                if (barcode == null || barcodeLength < 0 || barcodeLength > barcode.length) {
                    return;
                }
                // Decodes with the platform default charset. A length of 0 gives an empty string,
                // which onQueryClick then rejects.
                scanResult = new String(barcode, 0, barcodeLength);
            }

            cetBillNO.setText(scanResult);
            Log.d("pancun", "onReceive: " + scanResult);

            // Runs the same validation and query as a manual tap on the query button.
            btnQuery.performClick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Binds the @Event methods to their buttons; it must come after setContentView so the
        // views exist.
        x.view().inject(this);

        tvPcqy = findViewById(R.id.tv_pcqy);
        spinnerPcqy = findViewById(R.id.spinner_pcqy);
        btnScan = findViewById(R.id.btn_scan);
        tvBillNO = findViewById(R.id.tv_billno);
        cetBillNO = findViewById(R.id.cet_billno);
        btnQuery = findViewById(R.id.btn_query);
        btnLogout = findViewById(R.id.btn_logout);
        rgScanFlag = findViewById(R.id.rg_scanflag);
        rbContinue = findViewById(R.id.radiobtn_continue);
        rbDisContinue = findViewById(R.id.radiobtn_discontinue);
        tvResult = findViewById(R.id.tv_result);

        btnLogout.setText(btnLogout.getText() + ".当前版本：1.0");

        mPermissionChecker = new PermissionChecker(this);

        initSoundPool();

        // This local sp shadows the SoundPool field of the same name inside onCreate.
        SharedPreferences sp =  getSharedPreferences("lttc", MODE_PRIVATE);
        continueFlag = sp.getString("continueFlag", "");
        // A missing or unrecognised stored value falls back to continuous mode. Because the change
        // listener is attached only afterwards, this default is not written back until the user
        // changes the radio choice.
        if (continueFlag.equals("1")) {
            rbContinue.setChecked(true);
        } else if (continueFlag.equals("0")) {
            rbDisContinue.setChecked(true);
        } else {
            rbContinue.setChecked(true);
            continueFlag = "1";
        }

        // Returns at once; the spinner stays without an adapter until the background fetch
        // succeeds.
        initSpinner();

        rgScanFlag.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the continue button counts as "0". Switching to detail
                // mode clears the last save message.
                continueFlag = checkedId == R.id.radiobtn_continue ? "1" : "0";
                if (continueFlag.equals("0")) {
                    tvResult.setText(null);
                }

                SharedPreferences sp =  getSharedPreferences("lttc", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("continueFlag", continueFlag);
                // apply() writes the preference asynchronously.
                editor.apply();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 校验权限
        if (mPermissionChecker.lacksPermissions(this, PERMISSIONS)) {
            PermissionActivity.startActivityForResult(this, REQUEST_CODE_PERMISSION, PERMISSIONS);
        } else if (mIsKeepScan) {
            mIsKeepScan = false;
            btnScan.performClick();
        }

        // 扫描广播接收器注册
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("scan.rcv.message");
        // Registered on every resume and unregistered on every pause, so registrations stay paired
        // and broadcasts are handled only while the activity is in the foreground.
        registerReceiver(mScanReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mScanReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroySoundPool();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // A cancelled permission request closes the activity; any other result returns, and
            // the next onResume checks again.
            if (resultCode == RESULT_CANCELED) {
                ToastUtils.show("缺少必要的权限，程序无法运行！");
                this.finish();
            }

            return;
        }
        if (requestCode == REQUEST_CODE_QRCODE) {
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK starts a query. A missing bundle puts a fixed error text into the
                // field, and that text is still sent as the bill number.
                Bundle bundle = data.getExtras();
                String scanResult = bundle != null
                        ? bundle.getString("result")
                        : "扫描异常";
                cetBillNO.setText(scanResult);
                btnQuery.performClick();
            }

            return;
        }
    }

    @Event(R.id.btn_scan)
    private void onScanClick(View view){
        // Marks the camera path, so a successful result may relaunch the scanner.
        mIsBroadcast = false;
        Intent intent = new Intent(this, CaptureActivity.class);
        startActivityForResult(intent, REQUEST_CODE_QRCODE);
    }

    @Event(R.id.btn_query)
    private void onQueryClick(View view) {
        // The selection is null while the area list is still loading or after loading failed,
        // because no adapter has been set yet.
        Object pcqy = spinnerPcqy.getSelectedItem();
        if (pcqy == null || pcqy.equals("")) {
            ToastUtils.show("请输入盘存区域！");
            return;
        }

        String billNO = cetBillNO.getText().toString();
        if (billNO.equals("")) {
            ToastUtils.show("验布流水号或装箱单号不能为空，请输入数据！");
            return;
        }

        // The network call runs off the main thread, and every outcome comes back through
        // mHandler. continueFlag is read when the response arrives, not when the button was
        // pressed.
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                try {
                    String responseBody = requestData(billNO);
                    JSONObject jsonObject = new JSONObject(responseBody);
                    // The code is compared as a string, so both a numeric 0 and the text "0" count
                    // as success.
                    if (jsonObject.get("code").toString().equals("0")) {
                        // 查询成功，判断是否自动存储数据盘点
                        if (continueFlag.equals("1")) {
                            // 自动保存数据盘点
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String params = "?billNO=" + billNO + "&pcqy=" + pcqy;
                                            Log.d("pancun", "网络请求参数： " + params);
                                            try {
                                                // 查询参数经编码后拼接
                                                HttpUrl url = HttpUrl.parse(APPSERVER + "/saveData").newBuilder()
                                                        .addQueryParameter("billNO", billNO)
                                                        .addQueryParameter("pcqy", String.valueOf(pcqy))
                                                        .build();
                                                Request request = new Request.Builder()
                                                        .url(url)
                                                        .build();
                                                Response response = okhttp.newCall(request).execute();
                                                // A non-2xx status closes the response and throws;
                                                // the catch below turns that into an error message
                                                // (what -1).
                                                if (!response.isSuccessful()) {
                                                    response.close();
                                                    throw new IOException("网络请求SaveData方法失败：" + response);
                                                } else {
                                                    String strData = Objects.requireNonNull(response.body()).string();
                                                    JSONObject jo = new JSONObject(strData);
                                                    Log.d("pancun", "网络请求结果： " + strData);
                                                    // The server's own code decides the outcome: "0"
                                                    // reports success (what 1), and anything else shows
                                                    // the server's msg as an error.
                                                    if (!jo.get("code").toString().equals("0")) {
                                                        // 保存数据盘点失败
                                                        msg.obj = "单号【" + billNO + "】的数据盘存出错：" + jo.get("msg");
                                                        msg.what = -1;
                                                        mHandler.sendMessage(msg);
                                                    } else {
                                                        // 保存数据盘点成功
                                                        msg.obj = "单号【" + billNO + "】的数据盘存成功!";
                                                        msg.what = 1;
                                                        mHandler.sendMessage(msg);
                                                    }
                                                }
                                            } catch (Exception e) {
                                                msg.obj = "单号【" + billNO + "】的数据盘存出错：" + e.getMessage();
                                                Log.d("pancun", "单号【" + billNO + "】的数据盘存出错：" + e.getMessage());
                                                msg.what = -1;
                                                mHandler.sendMessage(msg);
                                            }
                                        }
                                    }).start();
                                }});
                        } else {
                            // 展示数据信息
                            msg.obj = responseBody;
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                        }
                    } else {
                        // 查询返回不规范数据，提示
                        String message = jsonObject.get("msg").toString();
                        msg.obj = message;
                        msg.what = -1;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    msg.obj = "查询出错！" + e.getMessage();
                    msg.what = -1;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Created on the main thread without a Looper argument, so messages run there. what -1 plays
     * the error sound and shows the text, 0 opens the details, and 1 plays the success sound and
     * shows the text.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    // 播放错误提示音，展示错误信息
                    playSound(spError);
                    tvResult.setText(msg.obj.toString());
                    break;
                case 0:
                    // 展示数据信息
                    Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                    intent.putExtra("result", (String)msg.obj);
                    // The area is read from the spinner again when the message is handled, not
                    // taken from the query itself.
                    intent.putExtra("pcqy", spinnerPcqy.getSelectedItem().toString());
                    // The camera scanner is relaunched by onResume once the user returns from
                    // DetailActivity, but only if this query came from the camera.
                    mIsKeepScan = !mIsBroadcast;
                    startActivity(intent);
                    break;
                case 1:
                    // 播放正确提示音，展示正确信息
                    playSound(spSuccess);
                    tvResult.setText(msg.obj.toString());
                    // A save result stays on this screen, so a camera-initiated save reopens the
                    // scanner immediately.
                    mIsKeepScan = !mIsBroadcast;
                    if (mIsKeepScan) {
                        mIsKeepScan = false;
                        btnScan.performClick();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Event(R.id.btn_logout)
    private void onLogoutClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认注销登录吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // 设置setUserKey和setLocalPassword为null
                    UserEntity user = LTSysDbUtil.Companion.get().findFirst(UserEntity.class);
                    if (user != null) {
                        user.setUserKey(null);
                        user.setLocalPassword(null);
                        LTSysDbUtil.Companion.get().saveOrUpdate(user);
                    }
                    // 设置setAutoLogin为false
                    LTSharedPreUtil.Companion.get().setAutoLogin(false);
                    // 跳转至InitActivity，忽略已打开的所有Activity
                    Intent intent = new Intent(getApplicationContext(), InitActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (DbException e) {
                    ToastUtils.show(getApplicationContext().getResources().getString(R.string.main_logout_fail));
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the area list once per onCreate. Every element of the response's "data" array is
     * appended as its toString() form, and server or network errors are reported only by toast.
     */
    private void initSpinner() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(APPSERVER + "/getPanCunArea")
                            .build();
                    Response response = okhttp.newCall(request).execute();
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("网络请求GetPanCunArea方法失败：" + response);
                    }

                    String result = response.body().string();
                    JSONObject jsonObject = new JSONObject(result);
                    if (!jsonObject.get("code").toString().equals("0")) {
                        String message = jsonObject.get("msg").toString();
                        ToastUtils.show("获取盘存区域失败：" + message);
                        return;
                    }

                    JSONArray jsonData = jsonObject.getJSONArray("data");
                    for (int i=0; i<jsonData.length(); i++) {
                        String data = jsonData.get(i).toString();
                        listPcqy.add(data);
                    }

                    // With an empty list no adapter is set, so the selection stays null and
                    // onQueryClick refuses every query.
                    if (listPcqy.size() == 0) {
                        ToastUtils.show("未配置盘存区域的辅助资料，请联系管理员配置！");
                        return;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                                    MainActivity.this, android.R.layout.simple_spinner_item, listPcqy);
                            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerPcqy.setAdapter(arrayAdapter);
                            // The first area is preselected, so a query can run without the user
                            // opening the spinner.
                            spinnerPcqy.setSelection(0);
                        }
                    });
                } catch (Exception e) {
                    ToastUtils.show("访问网络出错：" + e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Blocking call that must run off the main thread. It returns the /getData body as a string,
     * and a non-2xx status closes the response and throws an IOException.
     */
    private String requestData(String billNO) throws IOException {
        // 查询参数经编码后拼接
        HttpUrl url = HttpUrl.parse(APPSERVER + "/getData").newBuilder()
                .addQueryParameter("billNO", billNO)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Response response = okhttp.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("网络请求GetData方法失败：" + response);
        }

        return response.body().string();
    }
}
