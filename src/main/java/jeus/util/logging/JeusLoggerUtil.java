/*
 * Prepares logging for one JVM: calls JeusPrintStream.setJeusStream, registers default logger file
 * settings and stores the JVM id in JeusLogRecord.
 */
package jeus.util.logging;

import jeus.util.JeusPrintStream;

public class JeusLoggerUtil {

	public static void initializeLogger(String jvmid)
	{
		JeusPrintStream.setJeusStream();
		
		JeusLoggerConfiguration.initDefaultLoggerSettings();
		JeusLogRecord.JVM_ID = jvmid;
	}
}
