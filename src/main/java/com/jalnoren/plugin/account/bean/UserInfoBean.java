/*
 * Models the signed-in user's profile as nested objects: daily time limits, rest reminders, babies
 * and account signature data. Durations are strings of minutes, clock times are HH:mm strings and
 * switches are string flags, so all comparisons are textual. Setters exist only for the setting
 * type, the baby list and the fields of the nested time and reminder objects; every other field
 * keeps whatever it was built with.
 */
package com.jalnoren.plugin.account.bean;

import java.util.List;

/**
 * 账号用户信息：手机号、时间设置、休息提醒、宝宝、账号签名与付费状态
 */
public class UserInfoBean {

    private String phone;
    /** 0:每日设置;1:工作日/周末分别设置 */
    private String setting_type;
    /**
     * Which branch applies follows setting_type: "0" reads everyday, "1" reads workday and
     * weekend, and the unused branch may be null.
     */
    private TimeSettingBean time_setting;
    private RestReminderBean rest_reminder;
    /**
     * Replaceable through setUser_baby; null when the reply has no babies.
     */
    private List<BabyInfoBean> user_baby;
    private String account_id;
    private String account_sign_type;
    /**
     * Sign type and sign are kept as opaque strings; nothing here checks or decodes them.
     */
    private String account_sign;
    /** "1" 为已付费 */
    private String is_pay;
    /** "1" 为已绑定小程序 */
    private String is_binding_smallprogram;

    public String getPhone() {
        return phone;
    }

    public String getSetting_type() {
        return setting_type;
    }

    public void setSetting_type(String setting_type) {
        this.setting_type = setting_type;
    }

    public TimeSettingBean getTime_setting() {
        return time_setting;
    }

    public RestReminderBean getRest_reminder() {
        return rest_reminder;
    }

    public List<BabyInfoBean> getUser_baby() {
        return user_baby;
    }

    public void setUser_baby(List<BabyInfoBean> user_baby) {
        this.user_baby = user_baby;
    }

    public String getAccount_id() {
        return account_id;
    }

    public String getAccount_sign_type() {
        return account_sign_type;
    }

    public String getAccount_sign() {
        return account_sign;
    }

    public String getIs_pay() {
        // Returns the raw flag with no boolean helper, so compare it with "1" yourself.
        return is_pay;
    }

    public boolean isBindingSmallprogram() {
        // Literal-first equals treats null or any value other than "1" as not bound.
        return "1".equals(is_binding_smallprogram);
    }

    /** 时间设置：每日、工作日、周末 */
    public static class TimeSettingBean {
        /**
         * Any of the three periods is null when the source omits it, so guard before reading
         * times.
         */
        private TimeBean everyday;
        private TimeBean workday;
        private TimeBean weekend;

        public TimeBean getEveryday() {
            return everyday;
        }

        public TimeBean getWorkday() {
            return workday;
        }

        public TimeBean getWeekend() {
            return weekend;
        }
    }

    /** 玩耍和休息时长（分钟） */
    public static class TimeBean {
        /**
         * Minutes kept as strings, e.g. "30"; parse before doing arithmetic and guard against null
         * or non-numeric text.
         */
        private String use_time;
        private String rest_time;

        public String getUse_time() {
            return use_time;
        }

        public void setUse_time(String use_time) {
            this.use_time = use_time;
        }

        public String getRest_time() {
            return rest_time;
        }

        public void setRest_time(String rest_time) {
            // No format check, so any string, including an empty one, is accepted.
            this.rest_time = rest_time;
        }
    }

    /** 休息提醒：夜间休息、宝宝闹钟、久坐 */
    public static class RestReminderBean {
        /**
         * Each reminder group is independent and may be null when the source omits it.
         */
        private NightBean night;
        private AlarmBean alarm;
        private SittingBean sitting;

        public NightBean getNight() {
            return night;
        }

        public AlarmBean getAlarm() {
            return alarm;
        }

        public SittingBean getSitting() {
            return sitting;
        }
    }

    /** 夜间休息：开关、起床和睡觉时间（HH:mm） */
    public static class NightBean {
        /**
         * Switch flag kept as a string; compare it as text.
         */
        private String status;
        /**
         * Both times are HH:mm strings, and sleep may be later in the day than getup when the
         * window crosses midnight.
         */
        private String getup_time;
        private String sleep_time;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getGetup_time() {
            return getup_time;
        }

        public void setGetup_time(String getup_time) {
            this.getup_time = getup_time;
        }

        public String getSleep_time() {
            return sleep_time;
        }

        public void setSleep_time(String sleep_time) {
            // Stored as given; the HH:mm format is not enforced here.
            this.sleep_time = sleep_time;
        }
    }

    /** 宝宝闹钟：开关、刷牙、吃饭、午睡时间（HH:mm） */
    public static class AlarmBean {
        /**
         * Master switch for the three alarm times below, compared as text.
         */
        private String status;
        /**
         * Each alarm time is an HH:mm string with no validation.
         */
        private String brush_time;
        private String eat_time;
        private String lunch_time;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getBrush_time() {
            return brush_time;
        }

        public void setBrush_time(String brush_time) {
            this.brush_time = brush_time;
        }

        public String getEat_time() {
            return eat_time;
        }

        public void setEat_time(String eat_time) {
            this.eat_time = eat_time;
        }

        public String getLunch_time() {
            return lunch_time;
        }

        public void setLunch_time(String lunch_time) {
            this.lunch_time = lunch_time;
        }
    }

    /** 久坐提醒开关 */
    public static class SittingBean {
        /**
         * Single flag string; sitting reminders carry no times.
         */
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
