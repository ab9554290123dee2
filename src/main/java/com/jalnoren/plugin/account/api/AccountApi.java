package com.jalnoren.plugin.account.api;

import com.jalnoren.bean.BaseRespBean;
import com.jalnoren.plugin.account.bean.LoginInfoBean;
import com.jalnoren.plugin.account.json.ApiPaths;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 类描述：账号相关 API
 */
public interface AccountApi {
    /**
     * 发送验证码
     *
     * @param phone 手机号
     * @return 服务的响应结果
     */
    @FormUrlEncoded
    @POST(ApiPaths.UserPaths.sendCodePath)
    Observable<BaseRespBean> sendVerificationCode(@Field("phone") String phone);

    /**
     * 验证用户
     *
     * @param phone 手机号
     * @param ident 设备唯一标识符
     * @return 服务的响应结果
     */
    @FormUrlEncoded
    @POST(ApiPaths.UserPaths.checkUserPath)
    Observable<BaseRespBean<List<LoginInfoBean>>> checkUser(@Field("phone") String phone, @Field("ident") String ident);

    /**
     * 修改密码
     *
     * @param phone       手机号
     * @param oldPassword 原密码
     * @param newPassword 新密码
     * @return 服务器的响应结果
     */
    @FormUrlEncoded
    @POST(ApiPaths.UserPaths.updatePasswordPath)
    Observable<BaseRespBean<List<LoginInfoBean>>> updatePassword(@Field("phone") String phone, @Field("password") String oldPassword, @Field("new_password") String newPassword);

    /**
     * 用户登录注册
     *
     * @param phone      手机号
     * @param ident      设备唯一标识符
     * @param platform   平台号
     * @param deviceName 设备名称
     * @param password   用户密码
     * @return 服务器的响应结果
     */
    @FormUrlEncoded
    @POST(ApiPaths.UserPaths.loginPath)
    Observable<BaseRespBean<List<LoginInfoBean>>> login(@Field("phone") String phone, @Field("ident") String ident, @Field("platform") String platform, @Field("device_name") String deviceName, @Field("password") String password);

    /**
     * 设备解绑
     *
     * @param phone      手机号
     * @param ident      设备唯一标识符
     * @param platform   平台号
     * @param deviceName 设备名称
     * @param code       设备解绑验证码
     * @return 服务器的响应结果
     */
    @FormUrlEncoded
    @POST(ApiPaths.UserPaths.offDevicePath)
    Observable<BaseRespBean<List<LoginInfoBean>>> offDevice(@Field("phone") String phone, @Field("ident") String ident, @Field("platform") String platform, @Field("device_name") String deviceName, @Field("code") String code);

    /**
     * 修改账户信息
     *
     * @param userInfo 账号的变更信息
     * @return 服务器的响应结果
     */
    @FormUrlEncoded
    @POST(ApiPaths.UserPaths.updateUserPath)
    Observable<BaseRespBean<List<LoginInfoBean>>> updateUserInfo(@Field("userinfo") String userInfo);

    /**
     * 注销
     *
     * @param phone 手机号
     * @param ident 设备唯一标识符
     * @return 服务的响应结果
     */
    @FormUrlEncoded
    @POST(ApiPaths.UserPaths.logoutPath)
    Observable<BaseRespBean> logout(@Field("phone") String phone, @Field("ident") String ident);

    /**
     * 重置密码
     *
     * @param phone       手机号
     * @param code        验证码
     * @param newPassword 新密码
     * @return 服务的响应结果
     */
    @FormUrlEncoded
    @POST(ApiPaths.UserPaths.resetPasswordPath)
    Observable<BaseRespBean<List<LoginInfoBean>>> resetPassword(@Field("phone") String phone, @Field("code") String code, @Field("new_password") String newPassword);

    /**
     * 用户登录注册（验证码）
     *
     * @param phone      手机号
     * @param ident      设备唯一标识符
     * @param platform   平台号
     * @param deviceName 设备名称
     * @param code       验证码
     * @return 服务器的响应结果
     */
    @FormUrlEncoded
    @POST(ApiPaths.UserPaths.loginPath)
    Observable<BaseRespBean<List<LoginInfoBean>>> loginWithCode(@Field("phone") String phone, @Field("ident") String ident, @Field("platform") String platform, @Field("device_name") String deviceName, @Field("code") String code);

}
