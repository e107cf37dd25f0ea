package jeus.util.security.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Looked up by name when an SMTP handler's sender password is read.
 */
public class EncryptionUtil {
	private static final String BASE64_PREFIX = "{base64}";

	/**
	 * A value written {base64}... is decoded; any other value is plain text and returned as it is.
	 */
	public static String decryptPassword(String password) {
		if (password != null && password.startsWith(BASE64_PREFIX)) {
			return new String(Base64.getDecoder().decode(password.substring(BASE64_PREFIX.length())),
					StandardCharsets.UTF_8);
		}
		return password;
	}
}
