/*
 * Delivers log records synchronously on the caller's thread. Each log overload builds a
 * JeusLogRecord, fills it through initRecord and hands it to log(LogRecord). log(LogRecord)
 * applies the level check and then the filter check, and publishes straight to this logger's
 * handlers and then to those of its ancestors.
 */
package jeus.util.logging;

import java.util.logging.Filter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class JeusSyncLogger extends JeusLogger {

    protected JeusSyncLogger(String name) {
        super(name);
    }

    @Override
    public void log(LogRecord record) {
        if(!super.isLoggable(record.getLevel()))
        {
            return;
        }

        // If it is loggable, then we serialize it through
        // all our handlers.
        Filter theFilter = getFilter();
        if (theFilter != null && !theFilter.isLoggable(record))
        {
            return;
        }

        // Post the LogRecord to all our Handlers, and then to
        // our parents' handlers, all the way up the tree.

        Logger logger = this;
        while (logger != null)
        {
            Handler[] targets = logger.getHandlers();
            if (targets != null) {
                for (Handler target : targets) {
                    // Handlers are called one after another on this thread; an exception thrown by
                    // a handler propagates out of log and skips the remaining handlers.
                    target.publish(record);
                }
            }

            // The walk stops after the first logger, this one included, whose useParentHandlers is
            // false; otherwise it goes on until getParent returns null.
            if (!logger.getUseParentHandlers())
            {
                break;
            }

            logger = logger.getParent();
        }
    }

    @Override
    public void log(Level level, String sourceClass, String sourceMethod,
                    int msgNum, Object[] params, Throwable thrown) {
        JeusLogRecord record = JeusLogRecord.newErrorRecord(level, msgNum);
        initRecord(sourceClass, sourceMethod, params, thrown, record);
        log(record);
    }

    @Override
    public void log(Level level, String sourceClass, String sourceMethod,
                    String msg, Object[] params, Throwable thrown, JeusLogRecord.Type type, boolean isRaw) {
        JeusLogRecord record = JeusLogRecord.newGeneralRecord(level, msg, type, isRaw);
        initRecord(sourceClass, sourceMethod, params, thrown, record);
        log(record);

    }

    @Override
    public void accessLog(Object request, Object response, long processingTime, long lastCompletionTime) {
        JeusLogRecord record = JeusLogRecord.newAccessRecord(request, response, processingTime, lastCompletionTime);
        // The record's timestamp becomes the request's completion time instead of the moment of
        // logging, so a date in the formatted line shows when the request finished.
        record.setMillis(lastCompletionTime);
        log(record);
    }

    /**
     * Only non-null arguments overwrite what the factory method put on the record, while the
     * logger name is set in every case.
     */
    private void initRecord(String sourceClass, String sourceMethod, Object[] params, Throwable thrown, JeusLogRecord record) {
        if(sourceClass != null){
            record.setSourceClassName(sourceClass);
        }
        if(sourceMethod != null){
            record.setSourceMethodName(sourceMethod);
        }
        if(params != null){
            record.setParameters(params);
        }
        if(thrown != null){
            record.setThrown(thrown);
        }
        record.setLoggerName(getName());
    }
}
