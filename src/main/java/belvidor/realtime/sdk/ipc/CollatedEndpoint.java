package belvidor.realtime.sdk.ipc;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Wrapper for an existing <code>IEndpoint</code>, that collates and traps all
 * possible data sent through its <code>send</code> method.
 * @see IEndpoint
 */
public class CollatedEndpoint implements IEndpoint {

    /**
     * The target endpoint to which all our calls will be passed.
     */
    private IEndpoint target_ep;

    /**
     * Queues all data sent.
     */
    private Vector sent_data;

    /**
     * Holds the size of all our collated sent data so far.
     */
    private int size;

    /**
     * Optimising container for the data array for all the data that has been
     * sent to us so far.
     */
    private byte [] raw_data;

    /**
     * Creates the encapsulating class.
     * @param target_ep the <code>IEndpoint</code> to encapsulate.
     */
    public CollatedEndpoint(IEndpoint target_ep) {
        // The target is not checked for null. close, getId, getRemoteAddress, hashCode and equals
        // all delegate to it.
        this.target_ep = target_ep;
        sent_data = new Vector();
    }

    /**
     * Closes the target endpoint.
     * @see IEndpoint#close
     */
    public void close() {
        target_ep.close();
    }

    /**
     * Returns the size of the collated data associated with this endpoint
     * @return the size of the collated data associated with this endpoint
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the unique id of the endpoint.
     * @return the unique id of the endpoint.
     * @see IEndpoint#getId
     */
    public int getId() {
        return target_ep.getId();
    }

    /**
     * Collates the supplied string. This method converts the supplied
     * <i>str</i> to byte data since internally there is only a byte based
     * <i>send</i> method.
     * @param str the data in string format.
     * @throws XPacketTooLarge declared by <code>IEndpoint</code>.
     */
    public void send(String str) throws XPacketTooLarge {
        // A null string is ignored, the same way a null array is ignored below.
        if (str != null) {
            send(Transform.getData(str));
        }
    }

    /**
     * Collates the supplied data. The data is not passed on to the target
     * endpoint.
     * @param data the data to collate.
     * @throws XPacketTooLarge declared by <code>IEndpoint</code>.
     * @see IEndpoint#send(byte[])
     */
    public void send(byte [] data) throws XPacketTooLarge  {
        if (data != null) {
            // The array reference is stored, not copied, so changes the caller makes to it before
            // getCollatedData runs show up in the result.
            sent_data.addElement(data);
            // An empty array is queued but adds 0 to size.
            size+=data.length;
        }
    }

    /**
     * Returns the target address.
     * @return the IP address of the target endpoint.
     * @see IEndpoint#getRemoteAddress
     */
    public String getRemoteAddress() {
        return target_ep.getRemoteAddress();
    }

    /**
     * Returns the collated data that was sent to this point.
     * @return the collated data that was sent to this point.
     * <b>Note:</b>The data is built on the first call and cached; data sent
     * afterwards is not included in later results.
     */
    public byte[] getCollatedData() {
        // The result is built once. For example, sends of 3 and then 5 bytes give an 8-byte array
        // in send order. Data sent after that first call still increases getSize but does not
        // appear in later results.
        if (raw_data == null) {
            raw_data = new byte[size];
            int idx = 0;
            byte[] b;
            Enumeration e = sent_data.elements();
            while (e.hasMoreElements()) {
                b = (byte[]) e.nextElement();
                System.arraycopy(b, 0, raw_data, idx, b.length);
                idx += b.length;
            }
        }
        return raw_data;
    }

    /**
     * Returns a hash code for this object.
     * @return a hash code for this object, derived from the wrapped endpoint.
     */
    public int hashCode() {
        // Hash code and equality depend only on the wrapped endpoint, so two wrappers of the same
        // endpoint are equal whatever data they have collected.
        return target_ep.hashCode();
    }

    /**
     * Checks for equality with another object.
     * @param other the object to be compared with this.
     * @return <code>true</code> iff:
     *         <code>other instanceof CollatedEndpoint
     *         && target_ep.equals(((CollatedEndpoint)other).target_ep)</code>
     */
    public boolean equals(Object other) {
        if (! (other instanceof CollatedEndpoint)) {
            return false;
        }
        return target_ep.equals(((CollatedEndpoint) other).target_ep);
    }
}
