/*
 * Lazily creates one AccountApi proxy from RetrofitClient's shared Retrofit, checking before and
 * inside the class lock so later calls skip locking.
 */
package com.jalnoren.plugin.account.api;

public class AccountApiProvider {

    private static AccountApi accountApi;

    public static AccountApi getAccountApi() {
        if (accountApi == null) {
            synchronized (AccountApiProvider.class) {
                if (accountApi == null) {
                    accountApi = RetrofitClient.getRetrofit().create(AccountApi.class);
                }
            }
        }
        return accountApi;
    }

}
