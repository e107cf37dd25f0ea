/*
 * Names the user logger after the hierarchy's SYSTEMUSER constant.
 */
package jeus.util;

import jeus.util.logging.JeusLoggerHierachy;

public class UserLogger {
	public static final String USER_LOGGER_NAME = JeusLoggerHierachy.SYSTEMUSER;
}
