/*
 * Keeps the signed-in account in memory as three records: user, baby and ucenter. Each record is
 * also written to two local stores, PC_KeyChainUtils keys and KeyValueStore slots under "aif". The
 * init block calls loadLocalData to restore that state. syncOrCheckUser then either uploads
 * pending local settings or checks the session with checkUser, which retries with a growing delay.
 * Server answers reach saveLoginInfo through the nested observers, and saveLoginInfo writes every
 * record back. logout clears memory and both stores at once and then broadcasts the change over
 * RxBus.
 */
package com.jalnoren.plugin.account.json

import android.os.Handler
import android.text.TextUtils
import com.jalnoren.analytics.AiolosAnalytics
import com.jalnoren.app.App
import com.jalnoren.bean.BaseRespBean
import com.jalnoren.plugin.account.api.AccountApiProvider
import com.jalnoren.plugin.account.bean.BabyInfoBean
import com.jalnoren.plugin.account.bean.LoginInfoBean
import com.jalnoren.plugin.account.bean.UcenterBean
import com.jalnoren.plugin.account.bean.UserInfoBean
import com.jalnoren.plugin.account.store.KeyValueStore
import com.jalnoren.plugin.account.store.SyncManager
import com.jalnoren.plugins.pao.AdManagerPao
import com.jalnoren.plugins.pao.ParentCenterPao
import com.jalnoren.plugins.pao.TimerPao
import com.jalnoren.utils.LogUtil
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.PC_KeyChainUtils
import com.jalnoren.utils.RxBus
import com.jalnoren.utils.ToastUtil
import com.jalnoren.utils.deviceutils.DeviceUtil
import com.google.gson.reflect.TypeToken
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 登录管理类，同时负责用户设置的本地存储和云端更新。
 */
object LoginManager {
    /**
     * checkUser returns without a request once attempt reaches this value, so requests are sent
     * for attempts 0, 1 and 2 only.
     */
    val retryCount: Int = 3
    /**
     * The retry delay is this value multiplied by the attempt that just failed, so it grows with
     * each retry.
     */
    val retryDelay: Long = 1000

    /**
     * Null means logged out. isLoggedIn and phone read it. saveLoginInfo and loadLocalData set it,
     * and logout clears it.
     */
    var userInfo: UserInfoBean? = null
    /**
     * Can hold a baby even when userInfo has no user_baby entries; saveLoginInfo and saveBabyInfo
     * copy it back into that list.
     */
    var babyInfo: BabyInfoBean? = null
    var ucenter: UcenterBean? = null

    /**
     * Runs on first access to the object, so the first read of any member already sees the
     * persisted state.
     */
    init {
        loadLocalData()
    }

    /**
     * Gives an empty string rather than null when no user is loaded.
     */
    val phone: String get() = if (userInfo == null) "" else userInfo!!.phone.toString()

    /**
     * 是否已登录
     */
    val isLoggedIn get() = userInfo != null

    /**
     * "1" under PC_Updateinfo marks local settings as not yet sent. UpdateInfoObserver and logout
     * reset it to "0", so pending edits are pushed before any session check.
     */
    fun syncOrCheckUser() {
        if ("1" == PC_KeyChainUtils.getValues("PC_Updateinfo")) {
            LogUtil.e("updateUserInfo")
            uploadUserSettings()
        } else {
            LogUtil.e("checkUser")
            checkUser()
        }
    }

    fun checkUser() {
        checkUser(0)
    }

    /**
     * Does nothing when logged out, offline, or when the retries are used up.
     */
    private fun checkUser(attempt: Int) {
        LogUtil.e("checkUser $attempt")
        if (userInfo == null || !NetUtil.isNetActive() || attempt >= retryCount) return

        val phone = userInfo!!.phone
        val device_id = DeviceUtil.getDeviceId(App.get())
        LogUtil.e("phone")
        AccountApiProvider.getAccountApi().checkUser(phone, device_id)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(UserCheckObserver(attempt))
    }

    /**
     * Each retry builds a new observer that carries the next attempt number.
     */
    class UserCheckObserver(val attempt: Int) : Observer<Any> {


        override fun onNext(t: Any?) {
            val response = t as BaseRespBean<List<LoginInfoBean>>?
            handleResponse(response)
        }

        override fun onCompleted() {

        }

        override fun onError(e: Throwable?) {
            // A network error schedules the next attempt. Failing attempt 0 retries after 0 ms,
            // attempt 1 after 1000 ms, attempt 2 after 2000 ms. That last retry calls
            // checkUser(3), which stops because 3 reaches retryCount.
            Handler().postDelayed({ LoginManager.checkUser(attempt + 1) }, LoginManager.retryDelay * attempt)
        }

        /**
         * Code "1" saves the returned login, and code "0" marks the login expired and logs out. A
         * failed response, null data or any other code falls through to the retry at the end.
         */
        private fun handleResponse(response: BaseRespBean<List<LoginInfoBean>>?) {
            if (response?.isSuccess() == true && response.data != null) {
                LogUtil.e("code ${response.data[0].code} info ${response.info}")
                when (response.data[0].code) {
                    "1" -> {
                        LoginManager.saveLoginInfo(response.data[0])
                        return
                    }
                    "0" -> {
                        PC_KeyChainUtils.setKeyData("LOGIN_HAS_EXPIRED", "1")
                        LoginManager.logout()
                        return
                    }
                    else -> {

                    }
                }
            }
            // Same back-off as onError. It is reached only when neither code branch returned.
            Handler().postDelayed({ LoginManager.checkUser(attempt + 1) }, LoginManager.retryDelay * attempt)
        }
    }

    /**
     * Merges a server login payload into memory and both stores. The payload's user must have a
     * non-empty phone, or nothing after the field updates is written.
     */
    fun saveLoginInfo(loginInfo: LoginInfoBean) {
        // PC_User is empty after logout or before any login, so the rest/use timer resets only
        // when a user arrives with nothing stored before.
        if (TextUtils.isEmpty(PC_KeyChainUtils.getValues("PC_User", "")) && !loginInfo.userinfo.isEmpty()) {
            TimerPao.resetRestUseTime()
        }
        if (loginInfo.ucenter != null && !loginInfo.ucenter.isEmpty()) {
            ucenter = loginInfo.ucenter[0]
            saveUcenter(ucenter!!)
        }
        if (loginInfo.userinfo != null && !loginInfo.userinfo.isEmpty()) {
            // If the payload has no userinfo, the user already in memory stays and is saved again
            // below.
            userInfo = loginInfo.userinfo[0]
        }

        userInfo?.let { userInfo ->
            if (!TextUtils.isEmpty(userInfo.phone)) {

                // Clears the expiry flag that UserCheckObserver sets when it gets code "0".
                PC_KeyChainUtils.setKeyData("LOGIN_HAS_EXPIRED", "0")

                //保存用户信息
                PC_KeyChainUtils.setKeyData("PC_TimeSetting", userInfo.setting_type!!)
                // These are the same keys uploadUserSettings reads back, so server values
                // overwrite local settings here. Every nested time_setting and rest_reminder
                // object must be present, since each !! throws on null.
                PC_KeyChainUtils.setKeyData("PC_Daily_UseTime", userInfo.time_setting!!.everyday!!.use_time)
                PC_KeyChainUtils.setKeyData("PC_Daily_RestTime", userInfo.time_setting!!.everyday!!.rest_time)
                PC_KeyChainUtils.setKeyData("PC_PR_Weekday_UseTime", userInfo.time_setting!!.workday!!.use_time)
                PC_KeyChainUtils.setKeyData("PC_PR_Weekday_RestTime", userInfo.time_setting!!.workday!!.rest_time)
                PC_KeyChainUtils.setKeyData("PC_PR_Weekend_UseTime", userInfo.time_setting!!.weekend!!.use_time)
                PC_KeyChainUtils.setKeyData("PC_PR_Weekend_RestTime", userInfo.time_setting!!.weekend!!.rest_time)
                PC_KeyChainUtils.setKeyData("PC_NightRest", userInfo.rest_reminder!!.night!!.status!!)
                PC_KeyChainUtils.setKeyData("PC_WakeTime", userInfo.rest_reminder!!.night!!.getup_time!!)
                PC_KeyChainUtils.setKeyData("PC_SleepTime", userInfo.rest_reminder!!.night!!.sleep_time!!)
                PC_KeyChainUtils.setKeyData("PC_BabyAlarm", userInfo.rest_reminder!!.alarm!!.status!!)
                PC_KeyChainUtils.setKeyData("PC_BrushTip", userInfo.rest_reminder!!.alarm!!.brush_time!!)
                PC_KeyChainUtils.setKeyData("PC_EatTip", userInfo.rest_reminder!!.alarm!!.eat_time!!)
                PC_KeyChainUtils.setKeyData("PC_NoonTip", userInfo.rest_reminder!!.alarm!!.lunch_time!!)
                PC_KeyChainUtils.setKeyData("PC_SittingTip", userInfo.rest_reminder!!.sitting!!.status!!)

                //保存宝宝信息
                run {
                    // The first baby in the list wins. Without one, the baby already in memory is
                    // appended so the saved user JSON still holds it.
                    if (userInfo.user_baby != null && !userInfo.user_baby!!.isEmpty()) {
                        babyInfo = userInfo.user_baby!![0]
                    } else {
                        if (userInfo.user_baby == null) {
                            userInfo.user_baby = ArrayList()
                        }
                        babyInfo?.let {
                            userInfo.user_baby!!.add(it)
                        }
                    }
                }
                babyInfo?.run {
                    // The birthday is in seconds; 0 counts as unset. The value is multiplied by
                    // 1000 for Date and formatted in the device's default time zone.
                    if (birthday != 0L) {
                        val df = SimpleDateFormat("yyyyMMdd")
                        val birthdayDate = Date(birthday * 1000)
                        val birthdayText = df.format(birthdayDate)
                        PC_KeyChainUtils.setKeyData("PCData_Birthday", birthdayText)
                    }
                }
                // Each record goes to both stores. loadLocalData reads the KeyValueStore slot
                // first and falls back to the PC_ key.
                PC_KeyChainUtils.setKeyData("PC_User", GsonUtil.toJson(userInfo))
                KeyValueStore.putString("aif", "0001", GsonUtil.toJson(userInfo))
                babyInfo?.let {
                    PC_KeyChainUtils.setKeyData("PC_BabyInfo", GsonUtil.toJson(it))
                    KeyValueStore.putString("aif", "0002", GsonUtil.toJson(it))
                }
                // Passes this user's account fields to SyncManager.
                SyncManager.getInstance().updateAccount(userInfo.account_id, userInfo.account_sign_type, userInfo.account_sign)
                // LOGIN true here pairs with LOGIN false posted by logout.
                RxBus.get().post("LOGIN", true)

                ToastUtil.debugToast(userInfo.is_pay + "==")
                LogUtil.e("this.userInfo!!.is_pay " + userInfo.is_pay)
                // Only the exact value "1" removes the banners.
                if (userInfo.is_pay == "1") {
                    AdManagerPao.removeAllBanner()
                }
            }
        }
    }

    /**
     * Keeps memory and both stores in step; slot "0003" is the one loadLocalData reads first.
     */
    fun saveUcenter(ucenter: UcenterBean) {
        this.ucenter = ucenter
        PC_KeyChainUtils.setKeyData("PC_Ucenter", GsonUtil.toJson(ucenter))
        KeyValueStore.putString("aif", "0003", GsonUtil.toJson(ucenter))
    }

    /**
     * Copies the locally stored settings into userInfo, then sends it. UpdateInfoObserver handles
     * the answer. Does nothing when logged out.
     */
    fun uploadUserSettings() {
        userInfo?.let {
            it.setting_type = PC_KeyChainUtils.getValues("PC_TimeSetting")
            it.time_setting!!.everyday!!.use_time = PC_KeyChainUtils.getValues("PC_Daily_UseTime")
            it.time_setting!!.everyday!!.rest_time = PC_KeyChainUtils.getValues("PC_Daily_RestTime")
            it.time_setting!!.workday!!.use_time = PC_KeyChainUtils.getValues("PC_PR_Weekday_UseTime")
            it.time_setting!!.workday!!.rest_time = PC_KeyChainUtils.getValues("PC_PR_Weekday_RestTime")
            it.time_setting!!.weekend!!.use_time = PC_KeyChainUtils.getValues("PC_PR_Weekend_UseTime")
            it.time_setting!!.weekend!!.rest_time = PC_KeyChainUtils.getValues("PC_PR_Weekend_RestTime")
            it.rest_reminder!!.night!!.status = PC_KeyChainUtils.getValues("PC_NightRest")
            it.rest_reminder!!.night!!.getup_time = PC_KeyChainUtils.getValues("PC_WakeTime")
            it.rest_reminder!!.night!!.sleep_time = PC_KeyChainUtils.getValues("PC_SleepTime")
            it.rest_reminder!!.alarm!!.status = PC_KeyChainUtils.getValues("PC_BabyAlarm")
            it.rest_reminder!!.alarm!!.brush_time = PC_KeyChainUtils.getValues("PC_BrushTip")
            it.rest_reminder!!.alarm!!.eat_time = PC_KeyChainUtils.getValues("PC_EatTip")
            it.rest_reminder!!.alarm!!.lunch_time = PC_KeyChainUtils.getValues("PC_NoonTip")
            it.rest_reminder!!.sitting!!.status = PC_KeyChainUtils.getValues("PC_SittingTip")
            // With setting_type "0", the workday values are set to the everyday values before
            // upload. Weekend values are left as read.
            if ("0" == it.setting_type) {
                it.time_setting!!.workday!!.setUse_time(it.time_setting!!.everyday!!.use_time)
                it.time_setting!!.workday!!.setRest_time(it.time_setting!!.everyday!!.rest_time)
            }

            // The user is serialized as a one-element array, not a bare object.
            val infoList = arrayOf<UserInfoBean>(it)

            val jsonInfos = GsonUtil.toJson(infoList)
            AccountApiProvider.getAccountApi().updateUserInfo(jsonInfos)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(UpdateInfoObserver())
        }
    }

    /**
     * Builds the same request as the no-argument overload, but hands the result to the caller's
     * observer. saveLoginInfo and the PC_Updateinfo reset therefore run only if that observer does
     * them.
     */
    fun uploadUserSettings(ob: Observer<BaseRespBean<List<LoginInfoBean>>>) {
        userInfo?.let {
            it.setting_type = PC_KeyChainUtils.getValues("PC_TimeSetting")
            it.time_setting!!.everyday!!.use_time = PC_KeyChainUtils.getValues("PC_Daily_UseTime")
            it.time_setting!!.everyday!!.rest_time = PC_KeyChainUtils.getValues("PC_Daily_RestTime")
            it.time_setting!!.workday!!.use_time = PC_KeyChainUtils.getValues("PC_PR_Weekday_UseTime")
            it.time_setting!!.workday!!.rest_time = PC_KeyChainUtils.getValues("PC_PR_Weekday_RestTime")
            it.time_setting!!.weekend!!.use_time = PC_KeyChainUtils.getValues("PC_PR_Weekend_UseTime")
            it.time_setting!!.weekend!!.rest_time = PC_KeyChainUtils.getValues("PC_PR_Weekend_RestTime")
            it.rest_reminder!!.night!!.status = PC_KeyChainUtils.getValues("PC_NightRest")
            it.rest_reminder!!.night!!.getup_time = PC_KeyChainUtils.getValues("PC_WakeTime")
            it.rest_reminder!!.night!!.sleep_time = PC_KeyChainUtils.getValues("PC_SleepTime")
            it.rest_reminder!!.alarm!!.status = PC_KeyChainUtils.getValues("PC_BabyAlarm")
            it.rest_reminder!!.alarm!!.brush_time = PC_KeyChainUtils.getValues("PC_BrushTip")
            it.rest_reminder!!.alarm!!.eat_time = PC_KeyChainUtils.getValues("PC_EatTip")
            it.rest_reminder!!.alarm!!.lunch_time = PC_KeyChainUtils.getValues("PC_NoonTip")
            it.rest_reminder!!.sitting!!.status = PC_KeyChainUtils.getValues("PC_SittingTip")
            if ("0" == it.setting_type) {
                it.time_setting!!.workday!!.setUse_time(it.time_setting!!.everyday!!.use_time)
                it.time_setting!!.workday!!.setRest_time(it.time_setting!!.everyday!!.rest_time)
            }
            val infoList = arrayOf<UserInfoBean>(it)

            val jsonInfos = GsonUtil.toJson(infoList)
            AccountApiProvider.getAccountApi().updateUserInfo(jsonInfos)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ob)
        }
    }

    /**
     * Errors are ignored, so PC_Updateinfo keeps its value and syncOrCheckUser tries the upload
     * again on its next call.
     */
    class UpdateInfoObserver : Observer<Any?> {
        override fun onCompleted() {

        }

        override fun onError(e: Throwable?) {

        }

        override fun onNext(t: Any?) {
            // A null response returns before handleResponse.
            val response = t as BaseRespBean<List<LoginInfoBean>>? ?: return
            handleResponse(response)
        }

        private fun handleResponse(response: BaseRespBean<List<LoginInfoBean>>?) {
            if (response?.isSuccess() == true && response.data != null) {
                val loginInfo = response.data[0]
                LoginManager.saveLoginInfo(loginInfo)
                // The pending flag is cleared only after the server's copy has been saved.
                PC_KeyChainUtils.setKeyData("PC_Updateinfo", "0")
            }
        }
    }

    /**
     * Stores the baby in memory, replaces the first user_baby slot or appends to an empty list,
     * and saves the user. It then sends the baby fields to analytics, saves the baby, and uploads
     * the settings.
     */
    fun saveBabyInfo(babyInfoBean: BabyInfoBean) {
        babyInfo = babyInfoBean
        userInfo?.let {
            if (it.user_baby == null) {
                it.user_baby = ArrayList()
            }
            if (it.user_baby!!.isEmpty()) {
                babyInfo?.let { baby ->
                    it.user_baby!!.add(baby)
                }
            } else {
                babyInfo?.let { baby ->
                    it.user_baby!!.set(0, baby)
                }
            }
            PC_KeyChainUtils.setKeyData("PC_User", GsonUtil.toJson(userInfo!!))
            KeyValueStore.putString("aif", "0001", GsonUtil.toJson(userInfo!!))
        }
        babyInfo?.run {
            // One timestamp yields two formats: dashed for analytics and compact for
            // PCData_Birthday, the same format saveLoginInfo uses.
            if (birthday > 0) {
                var df = SimpleDateFormat("yyyy-MM-dd")
                var birthdayDate = Date(birthday * 1000)
                var birthdayText = df.format(birthdayDate)
                AiolosAnalytics.get().setCS("bym", birthdayText)

                df = SimpleDateFormat("yyyyMMdd")
                birthdayDate = Date(birthday * 1000)
                birthdayText = df.format(birthdayDate)
                PC_KeyChainUtils.setKeyData("PCData_Birthday", birthdayText)
            }
            if (!TextUtils.isEmpty(name)) {
                AiolosAnalytics.get().setCS("bna", name)
            }
            if (!TextUtils.isEmpty(sex)) {
                // "1" maps to 1 and any other non-empty value to 2.
                val sexCode = if ("1" == sex) 1 else 2
                AiolosAnalytics.get().setCS("bsx", sexCode.toString())
            }
            PC_KeyChainUtils.setKeyData("PC_BabyInfo", GsonUtil.toJson(babyInfo!!))
            KeyValueStore.putString("aif", "0002", GsonUtil.toJson(babyInfo!!))
        }
        // When logged out, this call does nothing because uploadUserSettings needs userInfo.
        uploadUserSettings()
    }

    /**
     * The server logout is sent only with a non-empty phone. Local state is cleared right away
     * without waiting for its answer.
     */
    fun logout() {
        val phone = userInfo?.phone
        if (!TextUtils.isEmpty(phone)) {
            AccountApiProvider.getAccountApi().logout(phone, DeviceUtil.getDeviceId(App.get()))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(LogoutObserver())
        }

        // Clearing these fields makes isLoggedIn false and phone empty for every later caller.
        userInfo = null
        babyInfo = null
        ucenter = null
        PC_KeyChainUtils.setKeyData("PC_User", "")
        PC_KeyChainUtils.setKeyData("PC_BabyInfo", "")
        PC_KeyChainUtils.setKeyData("PC_Ucenter", "")
        // These keys are reset to "0". PC_Updateinfo "0" means no pending upload is carried over
        // to the next account; the other time keys keep their values.
        PC_KeyChainUtils.setKeyData("PC_TimeSetting", "0")
        PC_KeyChainUtils.setKeyData("PC_BabyAlarm", "0")
        PC_KeyChainUtils.setKeyData("PC_SittingTip", "0")
        PC_KeyChainUtils.setKeyData("PC_Updateinfo", "0")
        // Empty slots make loadLocalData fall back to the PC_ keys, which were emptied above, so
        // all three records load as null.
        KeyValueStore.putString("aif", "0001", "")
        KeyValueStore.putString("aif", "0002", "")
        KeyValueStore.putString("aif", "0003", "")
        //重置所有状态
        ParentCenterPao.logout()
        // Listeners of LOGIN see false here, matching the true posted by saveLoginInfo.
        RxBus.get().post("SHOWHIDEWRTIP", false)
        RxBus.get().post("LOGIN", false)

        AiolosAnalytics.get().setCS("uco", "")
        AiolosAnalytics.get().setCS("uct", "")
        AiolosAnalytics.get().setCS("pho", "")
    }

    /**
     * SyncManager is reset whether the server call completes or fails. The response body is not
     * used.
     */
    class LogoutObserver : Observer<Any?> {
        override fun onCompleted() {
            SyncManager.getInstance().reset()
        }

        override fun onError(e: Throwable) {
            SyncManager.getInstance().reset()
        }

        override fun onNext(t: Any?) {
            val response = t as BaseRespBean<*>? ?: return
            handleResponse(response)
        }

        private fun handleResponse(response: BaseRespBean<*>?) {

        }
    }

    /**
     * Each record is read from its KeyValueStore slot first, then from its PC_ key; empty in both
     * gives null.
     */
    fun loadLocalData() {
        var infoStr = KeyValueStore.getString("aif", "0001")
        if (TextUtils.isEmpty(infoStr)) {
            infoStr = PC_KeyChainUtils.getValues("PC_User")
        }
        if (!TextUtils.isEmpty(infoStr)) {
            val type = object : TypeToken<UserInfoBean>() {}.type
            userInfo = GsonUtil.fromJsonWithType(infoStr, type)
        } else {
            userInfo = null
        }

        // With a user loaded, the baby comes only from its user_baby list, and the separate baby
        // record is read only when no user exists. An empty list leaves babyInfo unchanged.
        if (userInfo != null) {
            if (!userInfo!!.user_baby.isNullOrEmpty()) {
                babyInfo = userInfo?.user_baby?.get(0)
            }
        } else {
            infoStr = KeyValueStore.getString("aif", "0002")
            if (TextUtils.isEmpty(infoStr)) {
                infoStr = PC_KeyChainUtils.getValues("PC_BabyInfo")
            }
            if (!TextUtils.isEmpty(infoStr)) {
                val type = object : TypeToken<BabyInfoBean>() {}.type
                babyInfo = GsonUtil.fromJsonWithType(infoStr, type)
            } else {
                babyInfo = null
            }
        }

        // The ucenter record loads whether or not a user was found.
        infoStr = KeyValueStore.getString("aif", "0003")
        if (TextUtils.isEmpty(infoStr)) {
            infoStr = PC_KeyChainUtils.getValues("PC_Ucenter")
        }
        if (!TextUtils.isEmpty(infoStr)) {
            val type = object : TypeToken<UcenterBean>() {
            }.type
            ucenter = GsonUtil.fromJsonWithType(infoStr, type)
        } else {
            ucenter = null
        }
    }
}
