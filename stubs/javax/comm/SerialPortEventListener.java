// Stand-in for the javax.comm SerialPortEventListener interface (Java Communications API).
package javax.comm;

import java.util.EventListener;

public interface SerialPortEventListener extends EventListener
{
    void serialEvent(SerialPortEvent event);
}
