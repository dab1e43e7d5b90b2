package belvidor.realtime.sdk.extract;

import java.sql.Timestamp;

import belvidor.realtime.apps.tranmgr.SinkNode;
import belvidor.realtime.apps.tranmgr.xml.externalprocessing.ExtProcTran;
import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * Encapsulates an External Processing Transaction within the External
 * Processing Info structure as provided by a Sink Node.
 */
public class ExternalProcessingTranState implements Comparable<ExternalProcessingTranState> {

    /**
     * Usage to set or compare against the externalProcessingType value. A set of
     * External Processing Types as defined by the Sink Node.
     */
    public static class ExternalProcessingType {

        /**
         * Names are taken from the Sink Node enumeration, so string comparisons against
         * getProcessingType match the values the Sink Node writes.
         */
        public static final String RISK_ANALYSIS = SinkNode.EExternalProcessingType.RISK_ANALYSIS.getUniqueName();

        public static final String POST_AUTH_RISK_ANALYSIS = SinkNode.EExternalProcessingType.POST_AUTH_RISK_ANALYSIS
                .getUniqueName();

        public static final String DYNAMIC_CURRENCY_CONVERSION = SinkNode.EExternalProcessingType.DYNAMIC_CURRENCY_CONVERSION
                .getUniqueName();
    }

    /**
     * Every getter and setter reads or writes this object directly; there is no separate copy of
     * the field values.
     */
    private ExtProcTran xmlExtProcTran;

    /**
     * Allocates a new empty instance.
     */
    public ExternalProcessingTranState() {
        xmlExtProcTran = new ExtProcTran();
    }

    /**
     * Allocates a new instance having the given predecoded info.
     * 
     * @param xmlExtProcTran
     *            the encapsulated external processing transaction instance
     */
    ExternalProcessingTranState(ExtProcTran xmlExtProcTran) {

        // Package-private wrapper used when parsing; a null would fail later on every getter call,
        // so it is rejected here.
        if (xmlExtProcTran == null) {
            throw new XInvalidInput("Method parameter 'xmlExtProcTran' may not be null.");
        }

        this.xmlExtProcTran = xmlExtProcTran;
    }

    /**
     * Returns the internal External Processing Transaction instance encapsulated by
     * this instance.
     * 
     * @return the internal External Processing Transaction instance
     */
    ExtProcTran getExtProcTran() {

        // Returns the live object, not a copy; ExternalProcessingInfo adds it to the XML list so
        // the XML and the wrapper stay linked.
        return xmlExtProcTran;
    }

    public long getTranNr() {

        return xmlExtProcTran.getTranNr();
    }

    public String getSinkNodeName() {

        return xmlExtProcTran.getSink();
    }

    public String getProcessingType() {

        return xmlExtProcTran.getType();
    }

    public int getState() {

        return xmlExtProcTran.getState();
    }

    public String getResponseCode() {

        return xmlExtProcTran.getRspCode();
    }

    public int getPipelinePos() {

        return xmlExtProcTran.getEppp();
    }

    public Timestamp getExtProcReqOutTimestamp() {

        if (xmlExtProcTran == null) {
            return null;
        }

        // Times are stored as epoch milliseconds and may be absent; absent maps to a null
        // Timestamp.
        Long milis = xmlExtProcTran.getReqOut();

        if (milis != null) {

            return new Timestamp(milis.longValue());
        }

        return null;
    }

    public Timestamp getExtProcRspInTimestamp() {

        if (xmlExtProcTran == null) {
            return null;
        }

        Long milis = xmlExtProcTran.getRspIn();

        if (milis != null) {

            return new Timestamp(milis.longValue());
        }

        return null;
    }

    public void setTranNr(long tranNr) {

        xmlExtProcTran.setTranNr(tranNr);
    }

    public void setSinkNodeName(String sinkNodeName) {

        xmlExtProcTran.setSink(sinkNodeName);
    }

    public void setProcessingType(String processingType) {

        xmlExtProcTran.setType(processingType);
    }

    public void setState(int state) {

        xmlExtProcTran.setState(state);
    }

    public void setResponseCode(String responseCode) {

        xmlExtProcTran.setRspCode(responseCode);
    }

    public void setPipelinePos(int pipelinePos) {

        xmlExtProcTran.setEppp(pipelinePos);
    }

    public void setExtProcReqOutTimestamp(Timestamp timestamp) {

        // A null argument leaves any existing value in place, so this setter cannot clear a stored
        // time.
        if (timestamp == null) {
            return;
        }

        // Timestamp.getTime keeps millisecond precision only; finer nanoseconds are lost on the
        // round trip.
        long milis = timestamp.getTime();
        xmlExtProcTran.setReqOut(milis);
    }

    public void setExtProcRspInTimestamp(Timestamp timestamp) {

        // As with the request time, null is ignored instead of clearing the value.
        if (timestamp == null) {
            return;
        }

        long milis = timestamp.getTime();
        xmlExtProcTran.setRspIn(milis);
    }

    @Override
    public int compareTo(ExternalProcessingTranState other) {

        // Generic comparator of the Tran Nr.
        long tranNr1 = this.getTranNr();
        // Ordering depends on Tran Nr alone, so states with the same Tran Nr compare equal and a
        // TreeSet keeps only one. Explicit comparisons avoid the overflow that subtracting two
        // longs could cause.
        long tranNr2 = other.getTranNr();

        if (tranNr1 < tranNr2) {

            return -1;

        } else if (tranNr1 > tranNr2) {

            return 1;
        }

        return 0;
    }
}
