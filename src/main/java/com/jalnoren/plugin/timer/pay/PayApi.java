/*
 * Lazily builds one shared PayService through ApiManager and picks the pay endpoint root from the
 * app's debug flag.
 */
package com.jalnoren.plugin.timer.pay;

import com.jalnoren.app.App;
import com.jalnoren.utils.downloadutils.ApiManager;

public class PayApi {

    private static volatile PayService apiService;

    /**
     * Double-checked locking: the volatile field lets later callers skip the lock once the service
     * exists, and the second null check inside the lock stops two threads from both creating it.
     */
    public static PayService getInstance() {
        if (apiService == null) {
            synchronized (PayService.class) {
                if (apiService == null) {
                    apiService = ApiManager.get().create(PayService.class);
                }
            }
        }
        return apiService;
    }

    public static String getBaseUrl() {
        return App.get().debug ? "https://beta.pay.kidsapp.example/V2/" : "https://pay.kidsapp.example/V2/";
    }

}
