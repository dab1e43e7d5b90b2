// Stand-in for the javax.comm CommPortIdentifier class (Java Communications API). No serial port
// driver is installed in this environment, so no port is known: getPortIdentifiers() enumerates
// nothing and getPortIdentifier(name) throws NoSuchPortException for every name.
package javax.comm;

import java.util.Collections;
import java.util.Enumeration;

public abstract class CommPortIdentifier
{
    public static final int PORT_SERIAL = 1;

    /** Returns the identifiers of all ports known to the installed drivers (none here). */
    public static Enumeration getPortIdentifiers()
    {
        return Collections.enumeration(Collections.emptyList());
    }

    /** Returns the identifier of the named port; no port is known, so this always throws. */
    public static CommPortIdentifier getPortIdentifier(String port_name) throws NoSuchPortException
    {
        throw new NoSuchPortException("No port named " + port_name + " (no serial port driver installed)");
    }

    public abstract String getName();

    public abstract int getPortType();

    public abstract CommPort open(String app_name, int timeout) throws PortInUseException;
}
