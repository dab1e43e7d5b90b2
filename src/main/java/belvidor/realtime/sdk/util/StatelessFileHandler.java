package belvidor.realtime.sdk.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.ErrorManager;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * A logging handler that writes each record to a file which it opens for that record and closes
 * again, so it holds no open file and no lock between records: other processes may write to the
 * same file, and it may be moved or deleted while the application runs.
 */
public class StatelessFileHandler extends Handler
{
    private String filename;

    /**
     * @param filename the file to write to.
     * @param append   <code>true</code> to add to the file as it is; <code>false</code> to empty
     *                 it first.
     */
    public StatelessFileHandler(String filename, boolean append) throws IOException
    {
        this.filename = filename;
        // The default formatter, unless replaced with setFormatter.
        setFormatter(new SimpleFormatter());
        if (!append)
        {
            // Empties the file once, at construction; every record after that is appended.
            new FileOutputStream(filename, false).close();
        }
    }

    @Override
    public synchronized void publish(LogRecord record)
    {
        if (!isLoggable(record))
        {
            return;
        }

        String text;
        try
        {
            text = getFormatter().format(record);
        }
        catch (Exception e)
        {
            // Errors are passed to the ErrorManager and not thrown, so a failing record does not
            // disturb the code that logged it.
            reportError(null, e, ErrorManager.FORMAT_FAILURE);
            return;
        }

        try
        {
            // Opened in append mode for each record and closed at once, so nothing is held between
            // records.
            OutputStream out = new FileOutputStream(filename, true);
            try
            {
                // Without an encoding set on the handler, the platform default charset is used.
                out.write(getEncoding() == null ? text.getBytes() : text.getBytes(getEncoding()));
            }
            finally
            {
                // Closed even when the write fails, so a failed record leaves no file open.
                out.close();
            }
        }
        catch (Exception e)
        {
            reportError(null, e, ErrorManager.WRITE_FAILURE);
        }
    }

    /** Nothing is held between records, so there is nothing to flush. */
    @Override
    public void flush()
    {
    }

    /** Nothing is held between records, so there is nothing to close. */
    @Override
    public void close()
    {
    }
}
