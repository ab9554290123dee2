/*
 * Fetches a country, province, city and carrier lookup from a remote endpoint, caches each
 * non-empty part in AiolosPrefs and serves the cached values through getters. init stores the
 * context and starts the request, and the HTTP callback parses the JSON and writes the prefs
 * later. Getters called before any response has been saved return the placeholder "未设置". Every
 * getter needs init to have set context first.
 */
package com.jalnoren.aiolos;

import android.content.Context;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONObject;

/**
 * 功能：远程区域参数配置
 */
class RemoteAreaConfig {
	private Context	context;
	private String	appKey;
	private String	channel;

	private String	countryKey	= "areaLogic_country";
	private String	provinceKey	= "areaLogic_province";
	private String	cityKey		= "areaLogic_city";
	private String	carrierKey	= "areaLogic_carrier";

	private RemoteAreaConfig() {
	}

	/**
	 * The lazy holder class creates the single instance on first access.
	 */
	public static synchronized RemoteAreaConfig getInstance() {
		return InstanceHolder.INSTANCE;
	}

	/**
	 * Exceptions raised while building the URL are printed and swallowed, so init never throws.
	 * Request failures are handled separately in the callback.
	 */
	public void init(Context context, String appKey, String channel) {
		this.context = context;

		this.appKey = appKey;
		this.channel = channel;

		try {
			fetchAreaConfig();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 抓取最新的区域配置
	 *
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	private void fetchAreaConfig() throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException {
		// The endpoint is AiolosConfig.areaUrl decrypted with a key that is itself decrypted
		// first. Any crypto exception propagates to init.
		String url = AesHelper.decrypt(AiolosConfig.areaUrl, AesHelper.decrypt("PtCRj9kd9FRV80HiAEJedV=="));
		HttpRequester.getInstance().get(url, new Callback() {
			// A failed request leaves the cached prefs untouched, so the getters keep returning
			// the last saved values or the placeholder.
			@Override
			public void onFailure(Call call, IOException e) {
			}

			@Override
			public void onResponse(Call call, Response response) {
				// A missing or unsuccessful response is dropped in the same way.
				if (response == null || !response.isSuccessful()) {
					return;
				}
				try {
					String result = response.body().string();
					JSONObject object = new JSONObject(result);
					// Only status "1" counts as success. getString throws if a key is absent, and
					// that exception is caught below.
					String status = object.getString("status");
					if ("1".equals(status)) {
						String data = object.getString("data");
						if (data == null || "".equals(data)) {
							return;
						}
						// data arrives as a bracketed, quoted, comma-separated list. For example,
						// ["A","B","C","D"] loses its first and last characters, then its quotes,
						// and splits into country A, province B, city C and carrier D, the carrier
						// always being the last element.
						data = data.substring(1, data.length() - 1);
						data = data.replace("\"", "");
						String[] arr = data.split(",");

						String country = arr[0]; // 国家
						String province = arr[1]; // 省
						String city = arr[2]; // 市
						String carrier = arr[arr.length - 1]; // 运营商

						// Each part is saved only when non-empty, so an empty field keeps the
						// earlier cached value rather than blanking it.
						if (country != null && !"".equals(country)) {
							AiolosPrefs.saveString(context, countryKey, country);
						}

						if (province != null && !"".equals(province)) {
							AiolosPrefs.saveString(context, provinceKey, province);
						}

						if (city != null && !"".equals(city)) {
							AiolosPrefs.saveString(context, cityKey, city);
						}

						if (carrier != null && !"".equals(carrier)) {
							AiolosPrefs.saveString(context, carrierKey, carrier);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns true once a non-empty country has been cached. getCountry maps null or empty to the
	 * placeholder, so the placeholder check is what decides.
	 */
	public boolean hasCountry() {
		String country = getCountry();
		return country != null && !"未设置".equals(country) ? true : false;
	}

	/**
	 * A null or empty stored value becomes "未设置". The three getters below apply the same rule to
	 * their own keys.
	 */
	public String getCountry() {
		String country = AiolosPrefs.getString(context, countryKey, "");
		return country == null || "".equals(country) ? "未设置" : country;
	}

	public String getProvince() {
		String province = AiolosPrefs.getString(context, provinceKey, "");
		return province == null || "".equals(province) ? "未设置" : province;
	}

	public String getCity() {
		String city = AiolosPrefs.getString(context, cityKey, "");
		return city == null || "".equals(city) ? "未设置" : city;
	}

	public String getCarrier() {
		String carrier = AiolosPrefs.getString(context, carrierKey, "");
		return carrier == null || "".equals(carrier) ? "未设置" : carrier;
	}

	private static class InstanceHolder {

		private static final RemoteAreaConfig INSTANCE = new RemoteAreaConfig();
	}
}
