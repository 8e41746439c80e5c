/*
 * Adds the stored user's key as the token header on every outgoing OkHttp request, reading it from
 * the first UserEntity record each time a request passes through.
 */
package cn.com.fenvolio.yzcjpancun.utils;

import cn.com.fenvolio.ltcommon.model.UserEntity;
import cn.fenvolio.ltplatform.utils.LTSysDbUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {

        String token = LTSysDbUtil.Companion.get().findFirst(UserEntity.class).getUserKey();
        Request request = chain.request();
        // Removing first leaves exactly one token header even when the caller already set one.
        Request requestNew = request.newBuilder()
                .removeHeader("token")
                .addHeader("token", token)
                .build();
        return chain.proceed(requestNew);
    }
}
