/*
 * Login screen that posts the typed username and password as JSON to Account/Login and parses
 * Result into a UserEntity. It then asks SMSVerify/GetCaptchaSetting whether this module needs an
 * SMS check. If isVerify is "1", it starts LTLoginVerifyActivity under request code 120 and ends
 * once that screen reports back. Otherwise it saves the user and returns result 1 straight away.
 * The user field is shared by these callbacks and saveUserInfo, so a successful login must set it
 * before either save path runs.
 */
package cn.fenvolio.ltplatform.activity.login

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import cn.com.fenvolio.ltcommon.model.UserEntity
import cn.fenvolio.ltplatform.BuildConfig
import cn.fenvolio.ltplatform.Const
import cn.fenvolio.ltplatform.R
import cn.fenvolio.ltplatform.databinding.ActivityLoginBinding
import cn.fenvolio.ltplatform.utils.GsonFactory
import cn.fenvolio.ltplatform.utils.LTSharedPreUtil
import cn.fenvolio.ltplatform.utils.LTSysDbUtil
import cn.fenvolio.ltplatform.utils.LogUtil
import cn.fenvolio.ltplatform.utils.ToastUtil

import com.hjq.toast.ToastUtils

import org.json.JSONObject
import org.xutils.common.Callback
import org.xutils.ex.DbException
import org.xutils.http.RequestParams
import org.xutils.x

/**
 * 登录界面
 */
class LTLoginActivity : AppCompatActivity(){

    /**
     * Assigned only when Account/Login returns "0000"; reading it before that throws, as with any
     * unset lateinit.
     */
    lateinit var user: UserEntity

    /**
     * Captured from the text fields on each login attempt; saveUserInfo stores localUserName so
     * the next visit can prefill it.
     */
    private var localUserName: String? = null
    private var localPassword: String? = null
    private lateinit var edt_login_username: EditText
    private lateinit var edt_login_password: EditText
    private lateinit var cb_auto_login: CheckBox

    private var appModuleId: String? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        edt_login_username = binding.etLoginUsername
        edt_login_password = binding.etLoginPassword
        cb_auto_login = binding.cbAutoLogin

        try {
            val user = LTSysDbUtil.get().findFirst(UserEntity::class.java)
            if (user != null) {
                edt_login_username.setText(user.localUserName)
                edt_login_password.requestFocus()
                // Clearing the saved key stops InitActivity from auto-logging in until a new login
                // stores a fresh one.
                user.userKey = null
                LTSysDbUtil.get().saveOrUpdate(user)
            }

        } catch (e: DbException) {
            e.printStackTrace()
        }

        // Throws a RuntimeException when the moduleId extra is absent or empty, so the screen
        // cannot be used without it.
        getModuleId()

        binding.btnLogin.setOnClickListener {
            login()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 120 is the code handleVerify uses for LTLoginVerifyActivity; result 1 means the SMS
        // check passed, and the user is saved only then.
        if (requestCode == 120) {
            if (resultCode == 1) {
                saveUserInfo()
                setResult(1)
            } else {
                setResult(0)
            }
            finish()
        }
    }

    private fun getModuleId() {
        // isNullOrEmpty rejects both a missing extra and an empty string.
        if (intent == null || intent.getStringExtra(Const.moduleId).isNullOrEmpty()) {
            throw RuntimeException("参数未提示：${Const.moduleId}")
        } else {
            appModuleId = intent.getStringExtra(Const.moduleId)
        }
    }

    private fun login() {
        localUserName = edt_login_username.text.toString()
        localPassword = edt_login_password.text.toString()

        try {
            val json = JSONObject()
            json.put("userName", localUserName)
            json.put("password", localPassword)

            val params = RequestParams(BuildConfig.API_BASE_URL + "Account/Login")
            // Sends the JSON text as the request body rather than as form fields.
            params.isAsJsonContent = true
            params.bodyContent = json.toString()

            x.http().post(params, object : Callback.CommonCallback<String>{
                override fun onSuccess(result: String?) {
                    try {
                        val json = JSONObject(result)
                        // Any code other than "0000" throws; the catch below shows it as a toast,
                        // prefixed with the login-failed text.
                        if (Const.api_code_success != json.getString(Const.api_key_code)) {
                            throw RuntimeException(this@LTLoginActivity.getString(R.string.login_userpassword))
                        } else {
                            // Result is itself read as a string and parsed again by Gson; the
                            // server-issued userKey arrives inside it.
                            user = GsonFactory.get().fromJson(json.getString(Const.api_key_data), UserEntity::class.java)

                            handleVerify(user)
                        }
                    } catch (e: Exception) {
                        ToastUtil.showToast(this@LTLoginActivity.getString(R.string.login_failed) + e.message)
                    }
                }

                override fun onError(ex: Throwable, isOnCallback: Boolean) {
                    ToastUtil.showToast(this@LTLoginActivity.getString(R.string.error) + ex.message)
                }

                override fun onCancelled(cex: Callback.CancelledException) {
                }

                override fun onFinished() {
                }

            })

        } catch (e: Exception) {}
    }

    private fun handleVerify(user: UserEntity) {
        val params = RequestParams(BuildConfig.API_BASE_URL + "SMSVerify/GetCaptchaSetting")
        // The new userKey authorises the request, and moduleId selects which module's captcha
        // setting comes back.
        params.addHeader("UserKey", user.userKey)
        params.addParameter("moduleId", appModuleId)

        x.http().get(params, object : Callback.CommonCallback<String> {
            override fun onSuccess(result: String?) {
                LogUtil.d(result)
                try {
                    val json = JSONObject(result)
                    if (Const.api_code_success == json.getString(Const.api_key_code)) {
                        val verifyJson = JSONObject(json.getString(Const.api_key_data))
                        // For example, {"isVerify":"1",...} leads to the SMS screen, while "0" or
                        // any other value finishes login here.
                        if ("1" == verifyJson.getString("isVerify")) {
                            val intent_phone = Intent(applicationContext, LTLoginVerifyActivity::class.java)
                            intent_phone.putExtra("ModuleId", appModuleId)
                            intent_phone.putExtra("UserKey", user.userKey)
                            intent_phone.putExtra("Phone", verifyJson.getString("phoneNumber"))
                            startActivityForResult(intent_phone, 120)
                        } else {
                            val intent = Intent()
                            // Only this path returns the user as an extra; the verified path in
                            // onActivityResult sets result 1 with no data.
                            intent.putExtra("user", user)
                            saveUserInfo()
                            setResult(1, intent)
                            finish()
                        }
                    } else {
                        ToastUtil.showToast(json.getString(Const.api_key_msg))
                    }
                } catch (e: Exception) {
                    val msg = "处理验证请求异常：" + e.message
                    LogUtil.e(msg)
                    ToastUtils.show(msg)
                }
            }

            override fun onError(ex: Throwable, isOnCallback: Boolean) {
                LogUtil.d(ex.message)
            }

            override fun onCancelled(cex: Callback.CancelledException) {
            }

            override fun onFinished() {
            }

        })
    }

    /**
     * Keeps one stored user by deleting every UserEntity row, then saving the new one with the
     * typed username and localPassword set to null. It also records the auto-login checkbox.
     */
    private fun saveUserInfo() {
        user.localUserName = localUserName
        user.localPassword = null

        try {
            LTSysDbUtil.get().delete(UserEntity::class.java)
            LTSysDbUtil.get().saveOrUpdate(user)
            // InitActivity reads this flag together with the saved userKey to decide whether to
            // skip login.
            LTSharedPreUtil.get().autoLogin = cb_auto_login.isChecked

        } catch (e: DbException) {
        }
    }
}
