/*
 * Handler delegate whose output goes through a JeusOutputStreamWriter, with record writes, flushes
 * and closes all run under this object's monitor so they never interleave. writeRecord formats
 * with the handler's formatter and then writes under that lock. flushAndClose completes the head
 * and tail framing before closing the writer.
 */
package jeus.util.logging;

import java.io.OutputStream;
import java.util.logging.ErrorManager;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import jeus.util.logging.properties.JeusLoggerProperties;

public class JeusSyncStreamHandlerDelegator extends StreamHandlerDelegator {

	public JeusSyncStreamHandlerDelegator(StreamHandler handler) {
		super(handler);
	}

	@Override
	public synchronized void flush() {
		if(writer != null){
			try{
				writer.flush();
			}catch (Exception ex) {
				reportError(null, ex, ErrorManager.FLUSH_FAILURE);
			}
		}
	}
	
	@Override
	public synchronized void flushAndClose() throws SecurityException {
		if(writer != null){
			try{
				// When doneHeader is still false the head is written ahead of the tail, so a
				// writer closed with nothing logged still gets both.
				if(!doneHeader){
					writer.write(handler.getFormatter().getHead(handler));
					doneHeader = true;
				}
				writer.write(handler.getFormatter().getTail(handler));
				writer.flush();
				writer.close();	
			}catch (Exception ex) {
				reportError(null, ex, ErrorManager.CLOSE_FAILURE);
			}
			// Cleared even when closing failed, so later flush and flushAndClose calls skip the
			// old writer.
			writer = null;
		}
	}
	
	@Override
	public synchronized void close() throws SecurityException {
		if(JeusLoggerProperties.DEBUG_HANDLER_CLOSE){
			LogRecord record = new LogRecord(Level.SEVERE, "close console handler");
			record.setThrown(new Exception("For close handler stack trace"));
			this.handler.publish(record);
		}
	    flushAndClose();	
	}
	
	@Override
	public void setWriter(OutputStream out, String encoding, int size){
		// Resetting doneHeader marks the new stream as having no head written yet.
		doneHeader = false;
        this.writer = new JeusOutputStreamWriter(out, encoding, size);
	}
	@Override
    public void writeRecord(LogRecord record, String formatMsg) {
        String msg;
        try
        {
        	msg = handler.getFormatter().format(record);
        }
        catch (Exception ex)
        {
            // We don't want to throw an exception here, but we
            // report the exception to any registered ErrorManager.
        	reportError(null, ex, ErrorManager.FORMAT_FAILURE);
            return;
        }

        try
        {
            synchronized( this )
            {
                writeMsg(msg, record);
            }
        }
        catch (Exception ex)
        {
        	// makeLogFile runs before the failure is reported, and the record that failed to write
        	// is not retried here.
        	makeLogFile();
        	reportError(null, ex, ErrorManager.WRITE_FAILURE);
        }   
	}
}
