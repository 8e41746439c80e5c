package cn.fenvolio.ltplatform

/**
 * Response keys and codes shared by API calls. Codes are compared as strings.
 */
object Const {
    //  程序调试模式
    const val isDebug = true

    // api 成功返回码
    const val api_code_success = "0000"

    // api 用户未登录返回码
    const val api_code_unlogin = "030"

    // api KEY：code
    const val api_key_code = "Code"

    // api KEY：data
    const val api_key_data = "Result"

    // api KEY：msg
    const val api_key_msg = "Msg"

    // route moduleId
    const val moduleId = "moduleId"
}
