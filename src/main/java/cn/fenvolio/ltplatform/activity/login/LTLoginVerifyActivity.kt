/*
 * SMS verification step of login. It shows a masked form of the Phone extra and asks
 * SMSVerify/SendCaptcha to send a code. It then posts the typed code to SMSVerify/VerifyCaptcha;
 * both requests carry the UserKey extra as a header. After a successful send, a 60-second
 * CountDownTimer disables the send button and shows the seconds left, and onDestroy cancels it. A
 * successful verify sets result 1 and finishes, which LTLoginActivity treats as login complete.
 */
package cn.fenvolio.ltplatform.activity.login

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Button
import android.widget.EditText

import cn.fenvolio.ltplatform.BuildConfig
import cn.fenvolio.ltplatform.Const
import cn.fenvolio.ltplatform.R
import cn.fenvolio.ltplatform.databinding.ActivityLoginphoneBinding
import cn.fenvolio.ltplatform.utils.ToastUtil

import org.json.JSONException
import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.http.RequestParams
import org.xutils.x

/**
 * 短信验证码登录
 */
class LTLoginVerifyActivity : Activity() {

    private var phone: String? = null
    private var userkey: String? = null
    private var appModuleId: String? = null
    /**
     * Holds the latest countdown so onDestroy can cancel it; each successful send replaces the
     * reference.
     */
    private var timer: CountDownTimer? = null

    private lateinit var edt_login_phone: EditText
    lateinit var btn_sendcatpcha: Button
    private lateinit var et_login_catpcha: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = ActivityLoginphoneBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 绑定控件
        edt_login_phone = binding.etLoginPhonenumber
        btn_sendcatpcha = binding.btnSendcatpcha
        et_login_catpcha = binding.etLoginCatpcha

        // Filled by LTLoginActivity from the phoneNumber field of GetCaptchaSetting.
        phone = intent.getStringExtra("Phone")
        //检查手机号是否为空
        if (phone.isNullOrEmpty()) {
            ToastUtil.showToast(getString(R.string.login_phonenull))
            edt_login_phone.isFocusable = false
            // Returning here skips attaching the click listeners, so neither button reacts and the
            // user can only leave the screen.
            return
        } else {
            // Keeps the first three characters and everything from index 7 onward. For example,
            // "12345678901" becomes "123****8901". A value shorter than 7 characters makes
            // substring throw.
            edt_login_phone.setText(
                phone!!.substring(0, 3) + "****" + phone!!.substring(7, phone!!.length)
            )
        }

        // Both come from LTLoginActivity and are used as request header and parameter in the two
        // network calls.
        userkey = intent.getStringExtra("UserKey")
        appModuleId = intent.getStringExtra("ModuleId")

        binding.btnSendcatpcha.setOnClickListener { sendcatpcha() }

        binding.btnVerify.setOnClickListener { verify() }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from updating the button after the activity is gone.
        timer?.cancel()
    }

    private fun sendcatpcha() {
        val params = RequestParams(BuildConfig.API_BASE_URL + "SMSVerify/SendCaptcha")
        params.addHeader("UserKey", userkey)
        params.addParameter("moduleId", appModuleId)
        x.http().get(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                try {
                    val json = JSONObject(result)
                    if (Const.api_code_success == json.getString(Const.api_key_code)) {
                        // Runs 60000 ms with 1000 ms ticks, so the label counts down from about 60
                        // using whole seconds (millisUntilFinished / 1000 truncates). onFinish
                        // then restores the send text and re-enables the button.
                        timer = object : CountDownTimer(60000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                // onTick runs immediately on start(), so the button is disabled
                                // from the first moment of the countdown.
                                btn_sendcatpcha.isEnabled = false
                                btn_sendcatpcha.text =
                                    String.format(
                                        getString(R.string.login_resendcatpcha),
                                        millisUntilFinished / 1000
                                    )
                            }

                            override fun onFinish() {
                                btn_sendcatpcha.isEnabled = true
                                btn_sendcatpcha.text = getString(R.string.login_sendcatpcha)
                            }
                        }.start()
                    } else {
                        // Any code other than "0000" shows the server's Msg text and leaves the
                        // button free to retry.
                        ToastUtil.showToast(
                            applicationContext,
                            json.getString(Const.api_key_msg)
                        )
                    }
                } catch (e: JSONException) {
                }
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                ToastUtil.showToast(getString(R.string.error) + ex.message)
            }

            override fun onCancelled(cex: Callback.CancelledException) {}

            override fun onFinished() {}


        })
    }

    private fun verify() {
        // An empty code is rejected locally with a toast and no request is sent.
        if (et_login_catpcha.text.isNullOrEmpty()) {
            ToastUtil.showToast(this, getString(R.string.login_verify_notinput))
            return
        }

        val params = RequestParams(BuildConfig.API_BASE_URL + "SMSVerify/VerifyCaptcha")
        params.addHeader("UserKey", userkey)
        // Unlike SendCaptcha, this call carries only the user key and the typed code, with no
        // moduleId.
        params.addParameter("captcha", et_login_catpcha.text)

        x.http().get(params, object : Callback.CommonCallback<String>{
            override fun onSuccess(result: String?) {
                try {
                    val json = JSONObject(result)
                    if (Const.api_code_success == json.getString(Const.api_key_code)) {
                        // Result 1 is what LTLoginActivity's onActivityResult checks for request
                        // code 120 before saving the user.
                        setResult(1)
                        finish()
                    } else {
                        ToastUtil.showToast(
                            applicationContext,
                            json.getString(Const.api_key_msg)
                        )
                    }
                } catch (e: JSONException) {
                }
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                ToastUtil.showToast(getString(R.string.error) + ex.message)
            }

            override fun onCancelled(cex: Callback.CancelledException) {
            }

            override fun onFinished() {
            }

        })
    }
}
