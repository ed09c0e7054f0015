package standin.appserver;

/*
 * Stand-in app server (no registry serves the app's server): the AES and RSA of the app's wire
 * format, on the JDK only. AES as the app's AESUtil: AES-256/CBC/PKCS5Padding, zero IV, key = the
 * first 32 UTF-8 bytes of the key text (0-padded), URL-safe Base64. RSA: the stand-in's own key
 * pair; the app's string resource "publickey" holds its public half.
 */

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

    /** public half, X.509, Base64: the value of the app's R.string.publickey */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCstAf94U9LzDmVl2cBayshFyjz/Vaapk3NtLLkOnj2ro3Kc9iII2w2QvGCWhxZjhtmEzznNDAUvQ9cPRu7dcWepMFNzXyWGcPoobH2QX0KoQubMcxLDiU7KErjJKBAVHpIhjfklip6OkGlN6ehvrFFvtDn5uyg5eqaoWvj58y9GQIDAQAB";

    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAKy0B/3hT0vMOZWXZwFrKyEXKPP9VpqmTc20suQ6ePaujcpz2IgjbDZC8YJaHFmOG2YTPOc0MBS9D1w9G7t1xZ6kwU3NfJYZw+ihsfZBfQqhC5sxzEsOJTsoSuMkoEBUekiGN+SWKno6QaU3p6G+sUW+0Ofm7KDl6pqha+PnzL0ZAgMBAAECgYBdsdJAH1No2ORIzvn4IA8nBayXKlMo1Z6SQj1nan2jvzF3q3/G5AjaK1lhEcgdoeYla7x35q1LIwLJVPHNsuhB85E9SBd+lI2mZuIDzm6iwCyxUaQ70jcyBez+wVggoNrTfnygc/2WMWzpwJ1PsyoOdCedUgjJfpsEq8sl9ih2cQJBAODO1VTN1sPZjMBuvBFrBLYAM4GxxUp1nXrOhuuzNUVTJKPYIeoMTNy187iTEg2KoG+VPl13Qnkjd1F2KPg6TT0CQQDEqnEWwz+cyq3BenJ7c9BQjkVOEfGgRL4xSKE2HmZxcg/hTr1j5K0AcLS/P0yEyvZWimnlzmxY29JmGf3jMSUNAkEAyeW3/iOnH9l/6UsKKHJ+lp3zpCTt1QNwXVyiG4ik7Q/Qtj1jp/lIBmh67GdZLUQ09kGI8xQqZPUPMd/2x4hE2QJAbmghRN4oACXolg3f516FPDQixElelNMC0zgrCO7YJCgcsig6OrJOTUj4r8UheAtZcAwUl2bjfJ8r5xYAamNUoQJAJ3RuH/o+Gw2zhVca9oMuAfL8WUGxZz103SJl+HhzE4aK3uKt9oIi7O43xe9moSluOuMJ/sokdEN1F30qi594/w==";

    private Crypto() {
    }

    /** AES-encrypt text with the key, URL-safe Base64 (the app's AESUtil.decode reads it) */
    public static String aesEncrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(new byte[16]));
            return Base64.getUrlEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** AES-decrypt what the app's AESUtil.encode wrote; null when the key doesn't fit */
    public static String aesDecrypt(String key, String data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            String b64 = data.replaceAll("\\s", "").replace('+', '-').replace('/', '_');
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.getUrlDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec aesKey(String key) {
        return new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32), "AES");
    }

    /**
     * Undo HttpUtil.toHex (each char's hex code without padding): Base64 text chars are two hex
     * digits (0x2b..0x7a); a line break of Android's Base64 is the single digit "a".
     */
    public static String unhex(String hex) {
        if (hex == null || !hex.matches("[0-9a-f]+")) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < hex.length()) {
            if (hex.charAt(i) == 'a') {
                sb.append('\n');
                i++;
            } else if (i + 1 < hex.length()) {
                sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
                i += 2;
            } else {
                return null;
            }
        }
        return sb.toString();
    }

    /** decrypt what RSAUtil.encryptPublicKey wrote with the public key; null when it doesn't fit */
    public static String rsaDecrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            return new String(blocks(cipher, Base64.getMimeDecoder().decode(data), 128), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    private static byte[] blocks(Cipher cipher, byte[] input, int size) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < input.length; offset += size) {
            out.write(cipher.doFinal(input, offset, Math.min(size, input.length - offset)));
        }
        return out.toByteArray();
    }

    /** lower-case hex MD5, as the app sends passwords (EyouthTools.encrypt) */
    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    /** lower-case hex MD5 of bytes, as the log upload sends its file's (FileUtils.encodeFileMD5) */
    public static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
