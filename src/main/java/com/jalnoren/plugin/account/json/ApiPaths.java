/*
 * Holds the relative endpoint paths that the Retrofit interface methods name in their POST
 * annotations. Each has no leading slash, so it is resolved against the base URL. loginPath serves
 * both password login and code login.
 */
package com.jalnoren.plugin.account.json;

public class ApiPaths {

    public static final class UserPaths {
        public static final String sendCodePath = "User/sendCode/flag/1";
        public static final String checkUserPath = "User/checkUser/flag/1";
        public static final String updatePasswordPath = "User/updatePassword/flag/1";
        public static final String loginPath = "User/login/flag/1";
        public static final String offDevicePath = "User/offDevice/flag/1";
        public static final String updateUserPath = "User/updateUser/flag/1";
        public static final String logoutPath = "User/logout/flag/1";
        public static final String resetPasswordPath = "User/resetPassword/flag/1";

    }
}
