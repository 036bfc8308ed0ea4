// Stand-in for HMS's pay sign helper, doing the real work with java.security: the sign string is
// the name=value pairs of an object's non-empty text and number fields but sign, sorted by name
// and joined by '&'; signs are SHA256withRSA with Base64 keys (PKCS#8 private, X.509 public).
package com.huawei.android.hms.agent.pay;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

public class PaySignUtil {

    public static String getStringForSign(Object data) {
        Map<String, String> pairs = new TreeMap<>();
        try {
            for (Field field : data.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                Object value = field.get(data);
                if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("sign")
                        && (value instanceof Number || value instanceof String && !((String) value).isEmpty())) {
                    pairs.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            content.append(content.length() == 0 ? "" : "&").append(pair.getKey()).append('=').append(pair.getValue());
        }
        return content.toString();
    }

    // null when the key doesn't fit
    public static String rsaSign(String content, String privateKey) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(privateKey))));
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            return null;
        }
    }

    // false when the key or the result's sign doesn't fit
    public static boolean checkSign(Object result, String publicKey) {
        try {
            Field sign = result.getClass().getDeclaredField("sign");
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            signature.update(getStringForSign(result).getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode((String) sign.get(result)));
        } catch (Exception e) {
            return false;
        }
    }
}
