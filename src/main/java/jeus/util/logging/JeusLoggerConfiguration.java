package jeus.util.logging;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import jeus.util.StringUtil;
import jeus.util.UserLogger;
import jeus.util.xml.XMLUtils;
import jeus.xml.binding.jeusDD.CommonHandlerType;
import jeus.xml.binding.jeusDD.FileHandlerType;
import jeus.xml.binding.jeusDD.HandlerPropertySetType;
import jeus.xml.binding.jeusDD.HandlerType;
import jeus.xml.binding.jeusDD.PropertyType;
import jeus.xml.binding.jeusDD.SmtpHandlerType;
import jeus.xml.binding.jeusDD.SocketHandlerType;
import jeus.xml.binding.jeusDD.SystemLoggingType;
import jeus.xml.binding.jeusDD.UserHandlerType;

public class JeusLoggerConfiguration {
	/**
	 * Logger name to default subdirectory and base file name; addFileHandler reads it when a file
	 * handler has no file name. Filled by initDefaultLoggerSettings and putDefaultFilePath.
	 */
	public static final ConcurrentMap<String, LoggerSetting> defaultLoggerSetting = new ConcurrentHashMap<>();
	
	/**
	 * Loaded by reflection in setSmtpHandler to decrypt the SMTP sender password; Class.forName
	 * throws there if the class cannot be found.
	 */
	public static final String ENCRYPTION_UTIL_CLASS_NAME =
			"jeus.util.security.encrypt.EncryptionUtil";

	/**
	 * Domain-wide log file permission; a handler's own permission value takes precedence in
	 * setLogFilePermission, and when both are null no permission entry is produced.
	 */
	public static String domainLogPermission;

	/**
	 * Domain-wide log file owner, resolved against the handler's own value in setLogFileChown the
	 * same way as the permission.
	 */
	public static String domainLogChown;

	public static void setDomainLogPermission(String permission) {
		domainLogPermission = permission;
	}

	public static void setDomainLogChown(String chown) {
		domainLogChown = chown;
	}

	/**
	 * Default location: dir is relative to the base log directory, with empty meaning the base
	 * directory itself; fileName has no extension because setFileHandler appends ".log".
	 */
	public static class LoggerSetting {
		public final String dir;
		public final String fileName;

		LoggerSetting(String dir, String fileName) {
			this.dir = dir;
			this.fileName = fileName;
		}
	}

	/**
	 * Registers defaults for the core loggers, overwriting existing entries for these names; e.g.
	 * the access logger maps to baseDir/servlet/access.log before a time pattern is added.
	 */
	public static void initDefaultLoggerSettings() {
		defaultLoggerSetting.put("jeus", new LoggerSetting("", "JeusServer"));
		defaultLoggerSetting.put(JeusLoggerHierachy.SYSTEMUSER, new LoggerSetting("", "UserLog"));
		defaultLoggerSetting.put(JeusLoggerHierachy.ACCESS, new LoggerSetting("servlet", "access"));
		defaultLoggerSetting.put(JeusLoggerHierachy.SYSTEMUSER_WEBUSER,
				new LoggerSetting("servlet", "user"));
		defaultLoggerSetting.put(JeusLoggerHierachy.LOGGING_STATUS, new LoggerSetting("", "JeusLoggerStatus"));
	}

	/**
	 * Adds or replaces the default for any logger name; only file handlers created after this call
	 * see it.
	 */
	public static void putDefaultFilePath(String loggerName, String dir, String fileName) {
		defaultLoggerSetting.put(loggerName, new LoggerSetting(dir, fileName));
	}

	/**
	 * Acts only when no handler element is configured; otherwise handler setup is left to
	 * configLogger.
	 */
	public static void createDefaultConsoleHandler(SystemLoggingType logging) throws JAXBException {
		HandlerType handlers = logging.getHandler();
		if (handlers == null) {
			JeusLogger.createDefaultConsoleJeusLogger(logging.getName());
		}
	}

	/**
	 * Convenience overload using a new PatternFormatter and ErrorHandlerFactory.handlerFactory.
	 */
	public static void configLogger(Logger logger, SystemLoggingType loggingType, ClassLoader loader, String baseLogDir)
			throws Exception {
		configLogger(logger, loggingType, new PatternFormatter(), ErrorHandlerFactory.handlerFactory, loader,
				baseLogDir);
	}

	/**
	 * Applies loggingType to logger in steps: 1 parent handlers, 2 filter and formatter, 3 new
	 * handlers, 4 removal of old handlers, 5 level. The step value tells the catch block how much
	 * to undo.
	 */
	public synchronized static void configLogger(Logger logger, SystemLoggingType loggingType, JeusFormatter formatter,
			HandlerFactory factory, ClassLoader loader, String baseLogDir) throws Exception {
		int step = 0;
		boolean setLevel = false;
		// Snapshot of the original state for rollback; for a JeusLogger its default handlers, not
		// getHandlers, count as the originals that step 4 removes or reformats.
		boolean originUseParentHandlers = logger.getUseParentHandlers();
		Filter originFilter = logger.getFilter();
		Handler[] originHandlers = logger.getHandlers();
		if (logger instanceof JeusLogger) {
			originHandlers = ((JeusLogger) logger).getDefaultHandlers();
		}

		Level originLevel = logger.getLevel();
		try {
			step = 1;

			// From here settings are read from this clone, and handler names and file settings are
			// edited through it.
			SystemLoggingType cloneLoggingType = (SystemLoggingType) loggingType.clone();

			Boolean useParentHandler = cloneLoggingType.getUseParentHandlers();
			String loggerName = logger.getName();
			// The root "jeus" logger never forwards to parents; any other logger with no handler
			// element forwards regardless of the configured flag, so its records reach ancestor
			// handlers.
			if (loggerName.equals(JeusLoggerHierachy.ROOT)) {
				useParentHandler = false;
			} else {
				if (loggingType.getHandler() == null) {
					useParentHandler = true;
				}
			}
			logger.setUseParentHandlers(useParentHandler);

			step = 2;

			String filter = cloneLoggingType.getFilterClass();
			// A filter class that fails to load or instantiate leaves the logger without a filter
			// instead of aborting the configuration.
			if (filter != null) {
				try {
					logger.setFilter((Filter) loader.loadClass(filter).newInstance());
				} catch (Exception e) {
					logger.setFilter(null);
				}
			}

			// The pattern is set on the formatter object that is passed to every handler created
			// below; the cast requires a PatternFormatter.
			if (cloneLoggingType.isSetFormatterPattern()) {
				String formatterPattern = cloneLoggingType.getFormatterPattern();
				if (formatter == null) {
					formatter = new PatternFormatter();
				}
				((PatternFormatter) formatter).setLOGGING_PATTERN(formatterPattern);
			}

			step = 3;

			HandlerType handlerType = cloneLoggingType.getHandler();
			Level defaultLoggerLevel = Level.SEVERE;

			if (handlerType != null) {
				List<CommonHandlerType> loggingHandlers = getLoggerHandlers(handlerType);
				List<String> handlerNames = new ArrayList<>();

				// Indices follow getLoggerHandlers order: file, SMTP, socket, then user handlers.
				for (int i = 0; i < loggingHandlers.size(); i++) {
					CommonHandlerType loggingHandlerType = loggingHandlers.get(i);
					String handlerName = loggingHandlerType.getName();

					// Missing, empty or repeated names are replaced by the simple class name of
					// the handler container plus the index; e.g. the third entry (i=2) of a
					// HandlerType instance becomes "HandlerType-2".
					if (handlerName == null || handlerName.equals("") || handlerNames.contains(handlerName)) {
						String className = handlerType.getClass().getName();
						handlerName = className.substring(className.lastIndexOf('.') + 1) + "-" + i;
						loggingHandlerType.setName(handlerName);
					}
					handlerNames.add(handlerName);

					if (loggingHandlerType instanceof FileHandlerType) {
						// The status logger's file handler uses its default path and never
						// rotates, whatever the configuration says.
						if (logger.getName().equals(JeusLoggerHierachy.LOGGING_STATUS)) {
							((FileHandlerType) loggingHandlerType).setFileName(null);
							((FileHandlerType) loggingHandlerType).setEnableRotation(false);
						}
						// Null directory and file name make addFileHandler take them from
						// defaultLoggerSetting or the logger name.
						addFileHandler(logger, (FileHandlerType) loggingHandlerType, null, null, formatter, factory,
								baseLogDir);
					} else if (loggingHandlerType instanceof SmtpHandlerType) {
						addSmtpHandler(logger, (SmtpHandlerType) loggingHandlerType, formatter);
					} else if (loggingHandlerType instanceof SocketHandlerType) {
						addSocketHandler(logger, (SocketHandlerType) loggingHandlerType, formatter);
					} else if (loggingHandlerType instanceof UserHandlerType) {
						addUserHandler(logger, (UserHandlerType) loggingHandlerType, loader);
					}

					// Lower intValue is more verbose, so e.g. a FINE handler (500) replaces the
					// SEVERE start value (1000); each handler must have a level or this line
					// throws.
					Level level = JeusLevel.parse(loggingHandlerType.getLevel().value());
					if (level.intValue() < defaultLoggerLevel.intValue()) {
						defaultLoggerLevel = level;
					}
				}
			}

			step = 4;

			// New handlers are already attached at this point. Old non-console handlers are
			// dropped and closed, while console handlers stay and take the new formatter, except on
			// the user logger.
			if (originHandlers != null) {
				for (Handler originHandler : originHandlers) {
					if (!(originHandler instanceof ConsoleHandler)) {
						logger.removeHandler(originHandler);
						originHandler.close();
					} else {
						if (!logger.getName().equals(UserLogger.USER_LOGGER_NAME)) {
							originHandler.setFormatter(formatter);
						}
					}
				}
			}

			// The originals came from the default handler list, so that list is cleared once they
			// have been removed or reformatted.
			if (logger instanceof JeusLogger) {
				((JeusLogger) logger).clearDefaultHandlers();
			}

			step = 5;

			// A logger with a predefined level keeps it; only otherwise is the configured level
			// applied and setLevel recorded for rollback.
			if (JeusLogger.getPredefinedLevel(loggerName) == null) {
				setConfiguredLevel(cloneLoggingType, logger);
				setLevel = true;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			// roll back what was changed up to the step that failed
			switch (step) {
			case 1:
				break;
			// A failure in the filter/formatter step restores only the filter here, plus the
			// parent flag after the switch.
			case 2:
				try { logger.setFilter(originFilter); } catch (Throwable t2) {  }
				break;
			// From step 3 on, all attached handlers are detached, those not among the originals
			// are closed, the originals are reattached and the filter restored.
			case 3:
			case 4:
			case 5:
			case 6:
				// The level is put back only if this call set it and there was a non-null original
				// level.
				if (!setLevel) {
					// do nothing
				} else if (originLevel != null) {
					try { logger.setLevel(originLevel); } catch (Throwable t2) {  }
				}
				Handler[] currentHandlers = logger.getHandlers();
				if (currentHandlers != null ) {
					for (Handler currentHandler : currentHandlers) {
						try { logger.removeHandler(currentHandler); } catch (Throwable t2) {  }
						// Handlers this configuration created are closed, so their files and sockets
						// are released.
						if (originHandlers == null || !Arrays.asList(originHandlers).contains(currentHandler)) {
							try { currentHandler.close(); } catch (Throwable t2) {  }
						}
					}
				}
				if (originHandlers != null) {
					for (Handler originHandler : originHandlers) {
						try { logger.addHandler(originHandler); } catch (Throwable t2) {  }
					}
				}
				try { logger.setFilter(originFilter); } catch (Throwable t2) {  }
				break;
			default:
				throw ex;
			}
			// Reached for every handled step; the parent-handler flag is restored before the
			// exception is rethrown.
			try { logger.setUseParentHandlers(originUseParentHandlers); } catch (Throwable t2) {  }

			throw ex;
		}
		step = 6;
	}

	/**
	 * A null or empty level string leaves the logger level unchanged; getLevel() itself must not
	 * return null.
	 */
	private static void setConfiguredLevel(SystemLoggingType loggingType, Logger logger) {
		String levelString = loggingType.getLevel().value();
		if ((levelString != null) && !"".equals(levelString)) {
			logger.setLevel(JeusLevel.parse(levelString));
		}
	}

	/**
	 * With send-for-all-messages the handler is attached like any other. Otherwise it is only
	 * handed to a JeusLogger through setSmtpHandler, and a plain Logger gets no SMTP handler.
	 */
	public static void addSmtpHandler(Logger logger, SmtpHandlerType smtpHandler, JeusFormatter formatter)
			throws Exception {
		Handler handler = new SmtpHandler();
		setSmtpHandler(smtpHandler, handler, formatter);
		if (smtpHandler.getSendForAllMessages()) {
			logger.addHandler(handler);
		} else {
			if (logger instanceof JeusLogger) {
				((JeusLogger) logger).setSmtpHandler(handler);
			}
		}
	}

	public static void setSmtpHandler(SmtpHandlerType handlerType, Handler handler, JeusFormatter formatter)
			throws Exception {
		// Configured properties override the "mail.smtp.auth" default, while the fixed keys put
		// after the loop override configured properties of the same name.
		Map<String, Object> propertyMap = new HashMap<>();
		propertyMap.put("mail.smtp.auth", "true");
		for (PropertyType prop : handlerType.getProperty()) {
			propertyMap.put(prop.getKey(), prop.getValue());
		}

		Class clazz = Class.forName(ENCRYPTION_UTIL_CLASS_NAME);
		Method decryptPasswordMethod = clazz.getMethod("decryptPassword", String.class);
		// invoke with a null target, so decryptPassword must be a static method taking one String.
		String decryptedPassword = (String) decryptPasswordMethod
				.invoke(null, new Object[] { handlerType.getSenderPassword() });
		propertyMap.put("password", decryptedPassword);

		propertyMap.put("username", handlerType.getSenderId());
		propertyMap.put("mail.smtp.host", handlerType.getSmtpHostAddress());
		propertyMap.put("mail.from.address", handlerType.getFromAddress());
		propertyMap.put("mail.to.recipients", handlerType.getToAddress());
		propertyMap.put("mail.to.ccrecipients", handlerType.getCcAddress());
		propertyMap.put("mail.to.bccrecipients", handlerType.getBccAddress());
		// SMTP and socket handlers get no formatter properties.
		Map formatterPropertyMap = Collections.emptyMap();
		setCommonHandler(handlerType, handler, propertyMap, formatter, formatterPropertyMap);
	}

	public static void addSocketHandler(Logger logger, SocketHandlerType socketHandler, JeusFormatter formatter)
			throws Exception {
		Handler handler = new SocketHandler();
		setSocketHandler(socketHandler, handler, formatter);
		logger.addHandler(handler);
	}

	public static void setSocketHandler(SocketHandlerType handlerType, Handler handler, JeusFormatter formatter)
			throws Exception {
		Map<String, Object> propertyMap = new HashMap<>();

		propertyMap.put("socket.host.addr", handlerType.getAddress());
		propertyMap.put("socket.host.port", handlerType.getPort());
		Map formatterPropertyMap = Collections.emptyMap();

		setCommonHandler(handlerType, handler, propertyMap, formatter, formatterPropertyMap);
	}

	/**
	 * Order: handler properties, formatter properties, formatter, then level, filter and encoding,
	 * each skipped when null. The handler must be a JeusHandler or the cast throws. Unlike the
	 * logger filter in configLogger, a filter class is loaded with the context class loader and a
	 * load failure propagates.
	 */
	private static void setHandlerSetting(Handler handler, Map propertyMap, JeusFormatter formatter,
			Map formatterPropertyMap, String level, String filter, String encoding) throws Exception {
		((JeusHandler) handler).setProperty(propertyMap);
		// In one configLogger call the same formatter object reaches every handler, so this runs
		// on it once per handler.
		formatter.setProperty(formatterPropertyMap);
		handler.setFormatter(formatter);
		if (level != null) {
			handler.setLevel(JeusLevel.parse(level));
		}
		if (filter != null) {
			handler.setFilter(
					(Filter) Thread.currentThread().getContextClassLoader().loadClass(filter).newInstance());
		}
		if (encoding != null) {
			handler.setEncoding(encoding);
		}
	}

	/**
	 * A null handlerType is accepted and leaves name, level, filter and encoding unset; setting a
	 * name also requires a JeusHandler.
	 */
	private static void setCommonHandler(CommonHandlerType handlerType, Handler handler, Map propertyMap,
			JeusFormatter formatter, Map formatterPropertyMap) throws Exception {
		String level = null;
		String filter = null;
		String encoding = null;

		if (handlerType != null) {
			if (handlerType.getName() != null) {
				((JeusHandler) handler).setName(handlerType.getName());
			}
			if (handlerType.getLevel() != null) {
				level = handlerType.getLevel().value();
			}
			filter = handlerType.getFilterClass();
			encoding = handlerType.getEncoding();
		}
		setHandlerSetting(handler, propertyMap, formatter, formatterPropertyMap, level, filter, encoding);
	}
	
	/**
	 * Explicit defaults win, then the logger's defaultLoggerSetting entry; a logger without an
	 * entry gets no subdirectory and its own name, e.g. "jeus.ejb" with validDay 1 becomes
	 * baseDir/jeus.ejb_%d{1}.log.
	 */
	public static void addFileHandler(Logger logger, FileHandlerType handlerType, String defaultDirectory,
			String defaultFileName, JeusFormatter formatter, HandlerFactory factory, String baseDir)
			throws Exception {

		LoggerSetting loggerSetting = defaultLoggerSetting.get(logger.getName());

		if (defaultDirectory == null) {
			if (loggerSetting != null) {
				defaultDirectory = loggerSetting.dir;
			}
		}

		if (defaultFileName == null) {
			if (loggerSetting != null) {
				defaultFileName = loggerSetting.fileName;
			} else {
				defaultFileName = logger.getName();
			}
		}

		// The handler is attached only after setFileHandler has configured it without throwing.
		Handler handler = factory.createFileHandler(formatter);
		setFileHandler(handlerType, defaultDirectory, defaultFileName, handler, formatter, baseDir);
		logger.addHandler(handler);
	}

	public static void setFileHandler(FileHandlerType handlerType, String defaultDir, String defaultFileName,
			Handler handler, JeusFormatter formatter, String baseDir) throws Exception {
		// validDay falls back to the schema default from XMLUtils; hour and size fall back to 0,
		// meaning not set.
		int day = (handlerType.getValidDay() == null
				? (Integer) XMLUtils.getDefaultValue(handlerType.getClass(), "validDay", Integer.class)
				: handlerType.getValidDay());
		int hour = (handlerType.getValidHour() == null ? 0 : handlerType.getValidHour());
		int size = (handlerType.getValidSize() == null ? 0 : handlerType.getValidSize());
		String fileName = handlerType.getFileName();
		String pattern = "";

		// Without a configured name the path is built from base dir, default dir and default file
		// name plus ".log".
		if (fileName == null) {
			if (defaultFileName != null) {
				if (defaultDir == null || defaultDir.equals("")) {
					fileName = baseDir + File.separator + defaultFileName + ".log";
				} else {
					fileName = baseDir + File.separator + defaultDir + File.separator + defaultFileName + ".log";
				}
			}
			// The time pattern goes before the last dot and a name without a dot gets it at the
			// end; e.g. day 1 turns base/JeusServer.log into base/JeusServer_%d{1}.log.
			int index = fileName.lastIndexOf(".");
			if (index < 0) {
				index = fileName.length();
			}
			pattern = attachTimePattern(day, fileName.substring(0, index), hour) + fileName.substring(index);
		} else {
			// A configured name that already contains %d is kept as given and pattern stays empty.
			// Otherwise relative names are resolved under base dir (and default dir), absolute
			// ones are canonicalized, and the pattern is built the same way.
			if (!fileName.contains("%d")) {
				File f = new File(fileName);
				if (!f.isAbsolute()) {
					if ((defaultDir == null) || defaultDir.equals("")) {
						fileName = baseDir + File.separator + fileName;
					} else {
						fileName = baseDir + File.separator + defaultDir + File.separator + fileName;
					}
				} else {
					fileName = new File(fileName).getCanonicalPath();
				}
				int index = fileName.lastIndexOf(".");
				if (index < 0) {
					index = fileName.length();
				}
				pattern = attachTimePattern(day, fileName.substring(0, index), hour) + fileName.substring(index);
			}
		}

		int rotationCount = (handlerType.getRotationCount() == null ? 0 : handlerType.getRotationCount());
		String rotationDir = handlerType.getRotationDir();

		// Unset means the log file's own directory; the literal "${SERVER_HOME}/logs" means
		// canonical baseDir; a relative value is placed under the log file's directory; an
		// absolute one is canonicalized.
		if (rotationDir == null) {
			rotationDir = new File(fileName).getParent();
		} else if (rotationDir.equals("${SERVER_HOME}/logs")) {
			rotationDir = new File(baseDir).getCanonicalPath();
		} else {
			if (!new File(rotationDir).isAbsolute()) {
				rotationDir = new File(fileName).getParent() + File.separator + rotationDir;
			} else {
				rotationDir = new File(rotationDir).getCanonicalPath();
			}
		}

		// The schema default applies unless enableRotation is set explicitly.
		boolean enableRotation = (Boolean) XMLUtils.getDefaultValue(handlerType.getClass(), "enableRotation",
				Boolean.class);
		if (handlerType.isSetEnableRotation()) {
			enableRotation = handlerType.getEnableRotation();
		}

		Map<String, Object> propertyMap = new HashMap<>();
		propertyMap.put("enableRotation", enableRotation);
		propertyMap.put("rotationDir", rotationDir);
		propertyMap.put("rotationCount", rotationCount);
		propertyMap.put("fileName", fileName);
		propertyMap.put("pattern", pattern);
		propertyMap.put("bufferSize",
				(handlerType.isSetBufferSize() ? handlerType.getBufferSize()
						: XMLUtils.getDefaultValue(handlerType.getClass(), "bufferSize", Integer.class)));

		boolean isAppend;
		// An explicit append value wins; otherwise append is true only when rotation is off and
		// the schema default for append is true.
		if (handlerType.isSetAppend()) {
			isAppend = handlerType.getAppend();
		} else {
			isAppend = !enableRotation
					&& (Boolean) XMLUtils.getDefaultValue(handlerType.getClass(), "append", Boolean.class);
		}
		propertyMap.put("append", isAppend);

		// Priority size, hour, day
		if (size > 0) {
			propertyMap.put("validSize", size);
		} else if (hour > 0) {
			propertyMap.put("validHour", hour);
		} else {
			// Reached when size and hour are both 0 or negative, so only one validity key is ever
			// put; day itself may be 0 here.
			propertyMap.put("validDay", day);
		}

		setLogFilePermission(handlerType, propertyMap);
		setLogFileChown(handlerType, propertyMap);

		Map formatterPropertyMap = Collections.EMPTY_MAP;

		setCommonHandler(handlerType, handler, propertyMap, formatter, formatterPropertyMap);
	}

	/**
	 * The handler value overrides the domain value; when both are null no "permission" key is
	 * added.
	 */
	private static void setLogFilePermission(FileHandlerType handlerType, Map<String, Object> propertyMap) {
		String handlerLogPermission = handlerType.getPermission();
		if (Objects.isNull(domainLogPermission) && Objects.isNull(handlerLogPermission))
			return;
		String logPermission = Objects.isNull(handlerLogPermission) ? domainLogPermission : handlerLogPermission;
		propertyMap.put("permission", logPermission);
	}

	/**
	 * Same resolution as setLogFilePermission, producing the "chown" key.
	 */
	private static void setLogFileChown(FileHandlerType handlerType, Map<String, Object> propertyMap) {
		String handlerLogChown = handlerType.getChown();
		if (Objects.isNull(domainLogChown) && Objects.isNull(handlerLogChown))
			return;
		String logChown = Objects.isNull(handlerLogChown) ? domainLogChown : handlerLogChown;
		propertyMap.put("chown", logChown);
	}

	/**
	 * Day outranks hour here, unlike the size/hour/day order of the validity keys; e.g. day 7
	 * gives name_%d{7}, day 0 with hour 6 gives name_%d{1}_%h{6}, and both 0 return the name
	 * unchanged.
	 */
	public static String attachTimePattern(int day, String fileName, int hour) {
		// Priority day, hour
		if (day > 0) {
			fileName = fileName + "_%d{" + day + "}";
		} else if (hour > 0) {
			fileName = fileName + "_%d{1}_%h{" + hour + "}";
		}
		return fileName;
	}

	/**
	 * Cuts everything from the first "_%d", extension included; e.g. "app_%d{1}.log" becomes
	 * "app". When day or hour is positive the name must contain "_%d", or substring(0, -1) throws.
	 */
	public static String detachTimePattern(int day, String fileName, int hour) {
		if (day > 0 || hour > 0) {
			int index = fileName.indexOf("_%d");
			fileName = fileName.substring(0, index);
		}
		return fileName;
	}

	/**
	 * The class is loaded through the given loader and needs a public no-arg constructor; it is
	 * configured before being attached.
	 */
	public static void addUserHandler(Logger logger, UserHandlerType handlerType, ClassLoader loader) throws Exception {
		String className = handlerType.getHandlerClass();
		Handler handler = (Handler) loader.loadClass(className).newInstance();

		setUserHandler(handlerType, handler, loader);
		logger.addHandler(handler);
	}

	/**
	 * User handlers get their own new PatternFormatter set up with the configured formatter
	 * properties, not the shared formatter; the handler class must be a JeusHandler for
	 * setHandlerSetting's cast.
	 */
	public static void setUserHandler(UserHandlerType handlerType, Handler handler, ClassLoader loader)
			throws Exception {

		Map propertyMap = makePropertyMap(handlerType.getHandlerProperty());
		Map formatterPropertyMap = makePropertyMap(handlerType.getFormatterProperty());
		JeusFormatter formatter = new PatternFormatter();

		setCommonHandler(handlerType, handler, propertyMap, formatter, formatterPropertyMap);
	}

	/**
	 * A null property set yields an immutable empty map; for duplicate keys the last one wins.
	 */
	public static Map makePropertyMap(HandlerPropertySetType propertySet) {
		if (propertySet == null) {
			return Collections.EMPTY_MAP;
		}

		List<PropertyType> property = propertySet.getProperty();
		Map<String, Object> map = new HashMap<>();
		for (PropertyType propertyType : property) {
			map.put(propertyType.getKey(), propertyType.getValue());
		}
		return map;
	}

	/**
	 * The target ends up with the source's handler objects, which stay attached to the source as
	 * well; the target's old handlers are detached but not closed.
	 */
	public static void replaceHandlers(Logger target, Logger source) {
		Handler[] oldHandlers = target.getHandlers();
		for (Handler oldHandler : oldHandlers) {
			target.removeHandler(oldHandler);
		}

		Handler[] handlers = source.getHandlers();
		for (Handler handler : handlers) {
			target.addHandler(handler);
		}
	}

	/**
	 * Prints to standard output, then walks up the parent chain while use-parent-handlers is true,
	 * following where records would also be published.
	 */
	public static void printLoggerInformation(Logger logger) {
		StringBuffer buffer = new StringBuffer("***** logger name : ").append(logger.getName()).append(
				StringUtil.lineSeparator);
		buffer.append("\t logger level : ").append(logger.getLevel()).append(StringUtil.lineSeparator);
		Handler[] handlers = logger.getHandlers();
		buffer.append("\t logger handlers : ").append(handlers.length).append(StringUtil.lineSeparator);
		for (Handler handler : handlers) {
			buffer.append("\t\t handler toString() : ").append(handler).append(StringUtil.lineSeparator);
			buffer.append("\t\t handler class : ").append(handler.getClass()).append(StringUtil.lineSeparator);
			buffer.append("\t\t handler level : ").append(handler.getLevel()).append(StringUtil.lineSeparator);
		}
		buffer.append("\t use parent handler : ").append(logger.getUseParentHandlers()).append(StringUtil.lineSeparator);
		Logger parent = logger.getParent();
		buffer.append("\t parent logger : ").append((parent == null ? "null" : parent.getName())).append(StringUtil.lineSeparator);
		System.out.print(buffer);

		if (logger.getUseParentHandlers() && (parent != null)) {
			printLoggerInformation(parent);
		}
	}

	/**
	 * This method extracts all the logging handlers defined in a particular
	 * {@link HandlerType} and puts them in a list. Extracted handlers are:
	 * <ul>
	 * <li>file Handlers
	 * <li>smtp Handlers
	 * <li>socket Handlers
	 * <li>user Handlers
	 * </ul>
	 * 
	 * @param handlerType
	 *            from which all handlers are to be extracted
	 * @return the list of all extracted handlers
	 */
	public static List<CommonHandlerType> getLoggerHandlers(HandlerType handlerType) {
		// Order is file, SMTP, socket, then user handlers; configLogger's generated handler names
		// use indices into this list.
		List<CommonHandlerType> loggingHandlers = new ArrayList<>();
		loggingHandlers.addAll(handlerType.getFileHandler());
		loggingHandlers.addAll(handlerType.getSmtpHandler());
		loggingHandlers.addAll(handlerType.getSocketHandler());
		loggingHandlers.addAll(handlerType.getUserHandler());
		return loggingHandlers;
	}
}
