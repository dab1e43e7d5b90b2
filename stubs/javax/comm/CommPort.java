// Stand-in for the javax.comm CommPort class (Java Communications API): the port returned by
// CommPortIdentifier.open. No serial driver is installed here, so no port object is ever created.
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CommPort
{
    public abstract String getName();

    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void enableReceiveTimeout(int rcv_timeout) throws UnsupportedCommOperationException;

    public abstract void disableReceiveTimeout();

    public abstract boolean isReceiveTimeoutEnabled();

    public abstract void close();
}
