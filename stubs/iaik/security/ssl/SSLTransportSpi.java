// Stand-in for the IAIK iaik.security.ssl.SSLTransportSpi class: the transport an SSLTransport runs
// the SSL protocol over; a subclass supplies the raw (encrypted) input and output streams.
package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class SSLTransportSpi
{
    private final SSLContext context;
    private final boolean use_client_mode;

    /**
     * @param context the context of the connection.
     * @param use_client_mode true to act as the SSL client, false as the server.
     */
    public SSLTransportSpi(SSLContext context, boolean use_client_mode)
    {
        this.context = context;
        this.use_client_mode = use_client_mode;
    }

    SSLContext getContext()
    {
        return context;
    }

    boolean getUseClientMode()
    {
        return use_client_mode;
    }

    protected abstract InputStream engineGetInputStream() throws IOException;

    protected abstract OutputStream engineGetOutputStream() throws IOException;

    protected abstract void engineClose() throws IOException;
}
