// Stand-in for the javax.comm SerialPort class (Java Communications API): an RS-232 port with
// its line settings, control lines and event notification. Only a port driver creates one.
package javax.comm;

import java.util.TooManyListenersException;

public abstract class SerialPort extends CommPort
{
    public abstract void setSerialPortParams(int baud_rate, int data_bits, int stop_bits, int parity)
        throws UnsupportedCommOperationException;

    public abstract void setDTR(boolean dtr);

    public abstract void setRTS(boolean rts);

    public abstract boolean isRTS();

    public abstract boolean isCTS();

    public abstract void addEventListener(SerialPortEventListener listener) throws TooManyListenersException;

    public abstract void removeEventListener();

    public abstract void notifyOnDataAvailable(boolean enable);

    public abstract void notifyOnBreakInterrupt(boolean enable);

    public abstract void notifyOnRingIndicator(boolean enable);

    public abstract void notifyOnCTS(boolean enable);

    public abstract void notifyOnDSR(boolean enable);

    public abstract void notifyOnCarrierDetect(boolean enable);

    public abstract void notifyOnParityError(boolean enable);

    public abstract void notifyOnOverrunError(boolean enable);

    public abstract void notifyOnFramingError(boolean enable);
}
