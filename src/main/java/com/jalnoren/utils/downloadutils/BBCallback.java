/*
 * Adapts Retrofit's Callback into onSuccess and onFail. An HTTP error or a null body goes to
 * onFail as code_message, for example "404_Not Found". A transport failure gives "-1_" plus the
 * exception message. Exceptions thrown by either hook are logged and not rethrown.
 */
package com.jalnoren.utils.downloadutils;

import com.jalnoren.utils.LogUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求回调：成功且有内容时 onSuccess，否则 onFail("错误码_说明")，网络失败的错误码为 -1
 */
public abstract class BBCallback<T> implements Callback<T> {

    protected abstract void onSuccess(Call<T> call, Response<T> response) throws Exception;

    protected abstract void onFail(String msg) throws Exception;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        try {
            if (response.isSuccessful() && response.body() != null) {
                onSuccess(call, response);
            } else {
                onFail(response.code() + "_" + response.message());
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        try {
            onFail("-1_" + t.getMessage());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
