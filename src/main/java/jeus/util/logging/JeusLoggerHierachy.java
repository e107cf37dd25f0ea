/*
 * Dotted logger names under the "jeus" root, composed with compose; e.g. SYSTEMUSER is
 * "jeus.systemuser" and SYSTEMUSER_WEBUSER is "jeus.systemuser.webuser".
 */
package jeus.util.logging;

/**
 * class defining logger hierarchies used by JEUS
 * */
public class JeusLoggerHierachy {

	public static final String ROOT = "jeus";
	public static final String SYSTEMUSER = compose(ROOT, "systemuser");
	public static final String SYSTEMUSER_WEBUSER = compose(SYSTEMUSER, "webuser");
	public static final String ACCESS = "jeus.webaccess";
	public static final String LOGGING_STATUS = "jeus.logger.status";

	private static String compose(String... args) {
		// At least two parts are needed when assertions are enabled.
		assert (args.length > 1);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < args.length - 1; i++) {
			builder.append(args[i]);
			builder.append(".");
		}
		builder.append(args[args.length - 1]);
		
		return builder.toString();
	}
}
