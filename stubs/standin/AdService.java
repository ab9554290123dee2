package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's ad service: the server's RSA public key, the token exchange (the
 * app's AES key comes RSA-encrypted, the device number AES-encrypted; the token comes back signed
 * with the app's private key inside the server's public key), the AES-encrypted ad list of every
 * point put here, and the third-party ad config (startup, banner, switches).
 */
public final class AdService {

    private static final KeyPair SERVER_KEYS = keys();

    /** token -> the public key of the app it was issued to */
    public static final Map<String, PublicKey> tokens = new ConcurrentHashMap<>();
    /** point -> {"ad":[..],"common":[..],"specage":[..]} */
    public static final Map<String, String> points = new ConcurrentHashMap<>();
    /** the decrypted "list" field of each accepted ad-list request */
    public static final List<String> lists = new CopyOnWriteArrayList<>();
    /** the data of the ad config: {"startup":[..],"banner":[..],"switches":{..}} */
    public static volatile String config;
    /** ad-list requests are answered with success and an empty body */
    public static volatile boolean emptyList;

    static {
        reset();
    }

    public static void reset() {
        tokens.clear();
        points.clear();
        lists.clear();
        config = "{\"startup\":[],\"banner\":[],\"switches\":{}}";
        emptyList = false;
    }

    static void register(StandInServer server) {
        server.route("api.php/v4/get_pub_key", r -> StandInServer.Reply.json("{\"status\":\"1\",\"data\":{\"pubkey\":\"-----BEGIN PUBLIC KEY-----\\n"
                + Base64.getEncoder().encodeToString(SERVER_KEYS.getPublic().getEncoded()) + "\\n-----END PUBLIC KEY-----\"}}"));
        server.route("api.php/v4/get_token", AdService::token);
        server.route("api.php/v4/get_ad_list", AdService::adList);
        server.route("api.php/v4/get_ad_config", r -> StandInServer.Reply.json("{\"status\":\"1\",\"data\":" + config + "}"));
    }

    private static StandInServer.Reply token(StandInServer.Request request) {
        try {
            String aesKey = rsa(Cipher.DECRYPT_MODE, SERVER_KEYS.getPrivate(), request.param("key"));
            aes(Cipher.DECRYPT_MODE, aesKey, request.param("dsn"));
            PublicKey client = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(request.param("client_pub_key"))));
            String token = UUID.randomUUID().toString();
            tokens.put(token, client);
            return StandInServer.Reply.json("{\"status\":\"1\",\"data\":{\"token\":\"" + token + "\"}}");
        } catch (Exception e) {
            return StandInServer.Reply.json("{\"status\":\"0\"}");
        }
    }

    private static StandInServer.Reply adList(StandInServer.Request request) {
        if (emptyList) {
            return StandInServer.Reply.text("");
        }
        String aesKey;
        try {
            aesKey = rsa(Cipher.DECRYPT_MODE, SERVER_KEYS.getPrivate(), request.param("key"));
        } catch (Exception e) {
            return StandInServer.Reply.status(400);
        }
        try {
            if (!validToken(rsa(Cipher.DECRYPT_MODE, SERVER_KEYS.getPrivate(), request.param("token")))) {
                return StandInServer.Reply.text(aes(Cipher.ENCRYPT_MODE, aesKey, "{\"status\":\"1007\"}"));
            }
            String list = JsonParser.parseString(aes(Cipher.DECRYPT_MODE, aesKey, request.param("data"))).getAsJsonObject().get("list").getAsString();
            lists.add(list);
            JsonArray data = new JsonArray();
            for (Map.Entry<String, String> point : points.entrySet()) {
                JsonObject item = JsonParser.parseString(point.getValue()).getAsJsonObject();
                item.addProperty("type", point.getKey());
                data.add(item);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "1");
            reply.add("data", data);
            return StandInServer.Reply.text(aes(Cipher.ENCRYPT_MODE, aesKey, new Gson().toJson(reply)));
        } catch (Exception e) {
            return StandInServer.Reply.status(500);
        }
    }

    /** The token, signed with the app's private key, opens with the public key it was issued to. */
    private static boolean validToken(String signed) {
        for (Map.Entry<String, PublicKey> entry : tokens.entrySet()) {
            try {
                if (entry.getKey().equals(rsa(Cipher.DECRYPT_MODE, entry.getValue(), signed))) {
                    return true;
                }
            } catch (Exception ignored) {
                // another app's key
            }
        }
        return false;
    }

    private static String rsa(int mode, Key key, String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        byte[] data = Base64.getMimeDecoder().decode(base64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String aes(int mode, String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
