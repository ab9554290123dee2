/*
 * Lazily creates one FeedbackService proxy per Retrofit instance from ApiClient: the pay service
 * on the Gson-based instance and the app service on the string-based one. Each is built once,
 * under a lock on FeedbackService.class.
 */
package com.jalnoren.plugin.uninstallfeedback.network;

public class FeedbackApi {

    private static FeedbackService payService;
    private static FeedbackService appService;

    public static FeedbackService getPayService(){
        if (payService==null){
            synchronized (FeedbackService.class){
                if (payService==null){
                    payService = ApiClient.getPayRetrofit().create(FeedbackService.class);
                }
            }
        }
        return payService;
    }

    public static FeedbackService getAppService(){
        if (appService==null){
            synchronized (FeedbackService.class){
                if (appService==null){
                    appService = ApiClient.getAppRetrofit().create(FeedbackService.class);
                }
            }
        }
        return appService;
    }

}
