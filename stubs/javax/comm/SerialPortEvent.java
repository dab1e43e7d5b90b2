// Stand-in for the javax.comm SerialPortEvent class (Java Communications API): an event raised by
// a SerialPort, with the event type constants of that API.
package javax.comm;

import java.util.EventObject;

public class SerialPortEvent extends EventObject
{
    public static final int DATA_AVAILABLE = 1;
    public static final int OE = 7;
    public static final int PE = 8;
    public static final int FE = 9;
    public static final int BI = 10;

    private int event_type;

    public SerialPortEvent(SerialPort source, int event_type)
    {
        super(source);
        this.event_type = event_type;
    }

    public int getEventType()
    {
        return event_type;
    }
}
