package belvidor.realtime.apps.cbp.termcounts;

import java.security.Key;

import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Represents a terminal count for a specific participant and terminal type on a certain date
 */
public class TerminalCount {
    private int count;
    private String date;
    private int termType, participantId;
    /**
     * Shared by all instances; built once when the class loads.
     */
    private static SecurityManager securityManager = null;

    // Create the SecurityManager instance that is used to generate hashes of terminal counts.
    // If this instance can't be created for some reason, throw an exception.
    static {
        try {
            securityManager = new SecurityManager();
        } catch (Exception e) {
            // Failing here makes loading the class fail, so no TerminalCount can exist without a
            // SecurityManager.
            throw new XSoftwareFailure("Could not initialise a SecurityManager instance", e);
        }
    }

    public TerminalCount(int participantId, int termType, int count, String date) {
        this.count = count;
        this.date = date;
        this.participantId = participantId;
        this.termType = termType;
    }

    /**
     * The participant and terminal type joined into one string; it forms part of the key material
     * for the count hash.
     */
    public String getKey() {
        return getKey(getParticipantId(), getTerminalType());
    }

    public int getCount() {
        return this.count;
    }

    public int getTerminalType() {
        return this.termType;
    }

    public void setTerminalType(int terminalType) {
        this.termType = terminalType;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getParticipantId() {
        return this.participantId;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    /**
     * Returns an HMAC of the terminal count, keyed on the date, participant and terminal type
     *
     * @return String  - the Base64 encoded HMAC of the terminal count
     */
    public String getHashedCount() throws Exception {
        // The key material is the date followed by the participant and type, so the same count
        // hashes differently for each of them.
        String keyOnDate = getDate() + getKey();
        String value = Integer.toString(getCount());
        // Generate a PBE key that will be based on the date, participant and terminal type
        Key key = SecurityManager.generatePBEKey(keyOnDate);
        // The result must equal the stored secure value exactly for the count to be treated as
        // untampered.
        return Base64.byteArrayToBase64(securityManager.hash(key, Transform.getData(value),
                SecurityManager.DigestAlgorithm.HMAC_SHA256));
    }

    /**
     * Plain concatenation with no separator, so participant 1 with type 23 and participant 12 with
     * type 3 both give "123".
     */
    public static String getKey(int participantId, int termType) {
        Integer partId = Integer.valueOf(participantId);
        Integer termTypeObj = Integer.valueOf(termType);
        return partId.toString() + termTypeObj.toString();  // simply a concatenation of the two values
    }
}
