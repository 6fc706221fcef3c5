/*
 * Stand-in for the password cipher of Oracle's spatial library: AES with a random IV under a
 * key of this stand-in, written as lower-case hex (always longer than 31 characters).
 */
package oracle.spatial.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ChecksumHelper {
  private static final String KEY_SEED = "oracle.spatial.security.ChecksumHelper";

  public static String encAsc(String plain) {
    try {
      byte[] iv = new byte[16];
      new SecureRandom().nextBytes(iv);
      byte[] enc = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : iv) sb.append(String.format("%02x", b));
      for (byte b : enc) sb.append(String.format("%02x", b));
      return sb.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static String decAsc(String hex) {
    try {
      byte[] all = new byte[hex.length() / 2];
      for (int i = 0; i < all.length; i++)
        all[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
      byte[] plain = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(all, 16))
          .doFinal(Arrays.copyOfRange(all, 16, all.length));
      return new String(plain, StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new IllegalArgumentException("not a value made by encAsc", e);
    }
  }

  private static Cipher cipher(int mode, byte[] iv) throws Exception {
    byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256")
        .digest(KEY_SEED.getBytes(StandardCharsets.UTF_8)), 16);
    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
    c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
    return c;
  }
}
