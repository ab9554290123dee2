/*
 * Supplies the token, encrypted AES key and request parameters that AdManager sends with ad-list
 * requests. International builds get a fixed token and plain JSON at once. Domestic builds reuse a
 * cached server public key and token when both exist. Otherwise they fetch the public key, then
 * post an encrypted device number, the RSA-encrypted AES key and the client public key to get a
 * token, which is wrapped, cached and returned. Results go to one listener field that each
 * requestToken call overwrites, so with overlapping requests only the last caller is answered.
 */
package com.jalnoren.plugin.admanager.service;

import android.text.TextUtils;

import com.jalnoren.app.App;
import com.jalnoren.bean.PubKeyBean;
import com.jalnoren.bean.TokenBean;
import com.jalnoren.dl.BaseManager;
import com.jalnoren.helper.RSACodeHelper;
import com.jalnoren.plugin.admanager.callback.TokenCallback;
import com.jalnoren.utils.AESUtils;
import com.jalnoren.utils.ApkUtil;
import com.jalnoren.utils.KeyChainUtil;
import com.jalnoren.utils.LogUtil;
import com.jalnoren.utils.SpUtil;
import com.jalnoren.utils.UIUtil;
import com.jalnoren.utils.UrlUtil;
import com.jalnoren.utils.UserUtil;
import com.jalnoren.utils.downloadutils.BBCallback;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TokenManager {
    private boolean requested = false;
    /**
     * Made once in the constructor; used for encryptData, decryptData and the device number, and
     * sent RSA-encrypted with every domestic token.
     */
    private String aesKey;
    private RSACodeHelper rsaHelper;
    private TokenCallback listener;

    private TokenManager() {
        initKeys();
    }

    public static TokenManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private void initKeys() {
        aesKey = AESUtils.getAESKey();
        rsaHelper = new RSACodeHelper();
        rsaHelper.init();
    }

    public void requestToken(TokenCallback listener, String showPoint) {
        // Replaced before any branch, so an exchange already in flight reports to this newest
        // listener.
        this.listener = listener;
        LogUtil.ad("token:request encrypted data", 3);
        // International builds skip the key exchange entirely: the fixed token "jalnoren", an empty
        // key and plain JSON data are returned at once.
        if (ApkUtil.isInternationalApp()) {
            this.listener.onSuccess("jalnoren", "", encryptData(showPoint));
        } else {
            // Both cached values are needed. If clearToken emptied the token, the public key is
            // fetched again even though one is stored.
            String pubKey = getStoredKey("pubKey20169");
            String token = getStoredKey("enToken20169");
            if (!TextUtils.isEmpty(pubKey) && !TextUtils.isEmpty(token)) {
                String keyAES = rsaHelper.serverPubEncrypt(aesKey, pubKey);
                this.listener.onSuccess(token, keyAES, encryptData(showPoint));
            } else {
                requestPubKey();
            }
        }
    }

    /**
     * One exchange at a time: requested is reset when the exchange ends, so a later call without
     * cached keys starts a new one.
     */
    private void requestPubKey() {
        LogUtil.ad("token:request encrypted data", 3);
        // A second call during an exchange returns without calling back; its listener still gets
        // the running exchange's result because the field was overwritten.
        if (requested) {
            LogUtil.ad("token:has requested,return", 3);
            return;
        }
        requested = true;
        Call<PubKeyBean> call = BaseManager.get().getPubKey(UrlUtil.getUrl4PublicKey());
        call.enqueue(new BBCallback<PubKeyBean>() {

            @Override
            protected void onSuccess(Call<PubKeyBean> call, Response<PubKeyBean> response) {
                LogUtil.ad("token:request encrypted data success", 2);
                requested = false;
                // A status other than "1" is reported to the listener as a failure.
                if ("1".equals(response.body().getStatus())) {
                    // Removes the PEM header and footer and trims the ends only, so any line
                    // breaks inside the key body are kept.
                    String pubKey = response.body().getData().getPubkey().replace("-----BEGIN PUBLIC KEY-----", "").trim().replace("-----END PUBLIC KEY-----", "").trim();
                    storeKey("pubKey20169", pubKey);
                    postToken(pubKey);
                } else {
                    listener.onFail("getPubKey code error");
                }
            }

            @Override
            protected void onFail(String e) {
                LogUtil.ad("token:request encrypted data fail", 2);
                requested = false;
                LogUtil.e(e);
                listener.onFail("getPubKey fail");
            }
        });
    }

    // 向服务器請求token
    private void postToken(final String serverPublicKey) {
        try {
            LogUtil.ad("token:request token", 3);
            // The device number is AES-encrypted with aesKey, and aesKey itself is RSA-encrypted
            // with the server public key.
            final String deviceNumberEncrypt = AESUtils.Encrypt(UIUtil.getDsn(), aesKey);
            final String keyAES_Encrypt = rsaHelper.serverPubEncrypt(aesKey, serverPublicKey);
            final String clientPublicKey = rsaHelper.getClentPubKey();
            Call<TokenBean> call = BaseManager.get().postToken(UrlUtil.getUrl4Token(), deviceNumberEncrypt, keyAES_Encrypt, clientPublicKey);
            call.enqueue(new BBCallback<TokenBean>() {

                @Override
                protected void onSuccess(Call<TokenBean> call, Response<TokenBean> response) {
                    LogUtil.ad("token:request token success", 2);
                    if ("1".equals(response.body().getStatus())) {
                        String token = response.body().getData().getToken();
                        // The token is encrypted with the client private key, then again with the
                        // server public key; that outer value is both cached and handed to the
                        // listener.
                        String encrptToken = rsaHelper.clientPriEncrypt(token);
                        // If private-key encryption yields an empty result, nothing is stored and
                        // the listener is told of the failure.
                        if (!TextUtils.isEmpty(encrptToken)) {
                            String encryptPubToken = rsaHelper.serverPubEncrypt(encrptToken, serverPublicKey);
                            storeKey("enToken20169", encryptPubToken);
                            // Parameters are always built for point "0" here, whatever point
                            // started the request.
                            listener.onSuccess(encryptPubToken, keyAES_Encrypt, encryptData("0"));
                        } else {
                            listener.onFail("postToken encrypt error");
                        }
                    } else {
                        listener.onFail("postToken code error");
                    }
                }

                @Override
                protected void onFail(String e) {
                    LogUtil.ad("token:request token fail", 2);
                    LogUtil.e(e);
                    listener.onFail("postToken fail");
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 服务器拒绝了缓存的 token：下次请求重新交换 */
    public void clearToken() {
        // Only the token is emptied, so the next requestToken redoes the exchange from the
        // public-key fetch.
        storeKey("enToken20169", "");
    }

    public String encryptData(String showPoint) {
        try {
            int language = UIUtil.getLanguageInt();
            // Example: UI language 1 is sent as 100 on international builds; domestic builds keep
            // 1.
            if (language == 1 && ApkUtil.isInternationalApp()) {
                language = 100;
            }
            String gender = ApkUtil.isInternationalApp() ? "0" : UserUtil.getAge4SelfAd();
            // International builds send the point alone, e.g. {"list":"19"}. Domestic builds
            // ignore the point and send package|2|channel|language|0|gender, AES-encrypted.
            String listParams = ApkUtil.isInternationalApp() ? showPoint : App.get().packName + "|" + "2" + "|" + App.get().channel + "|" + language
                    + "|" + "0" + "|" + gender;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("list", listParams);
            if (ApkUtil.isInternationalApp()) {
                return jsonObject.toString();
            } else {
                return AESUtils.Encrypt(jsonObject.toString(), aesKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers get an empty string on failure.
        return "";
    }

    public String decryptData(String content) {
        String data = "";
        try {
            data = AESUtils.Decrypt(content, aesKey);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stays empty if decryption throws.
        return data;
    }

    /**
     * 存储Key
     *
     * @param key Shared Preferences 中保存对应Key
     */
    private void storeKey(String key, String value) {
        // The store is chosen by App.writeSDCard on each call; a value written under one setting
        // is not read back under the other.
        if (App.writeSDCard) {
            KeyChainUtil.get().setKeyChain(key, value);
        } else {
            SpUtil.putString(key, value);
        }
    }

    /**
     * 获取相应Key
     *
     * @param key Shared Preferences 中保存对应Key
     */
    private String getStoredKey(String key) {
        if (App.writeSDCard) {
            return KeyChainUtil.get().getKeyChain(key);
        } else {
            return SpUtil.getString(key, "");
        }
    }

    private static class InstanceHolder {
        private static final TokenManager INSTANCE = new TokenManager();
    }
}
