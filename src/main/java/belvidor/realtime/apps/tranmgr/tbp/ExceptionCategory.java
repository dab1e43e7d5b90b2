package belvidor.realtime.apps.tranmgr.tbp;

import belvidor.realtime.apps.tranmgr.tranprofile.TranProfile;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * Exception Category encapsulation.
 * 
 */
public class ExceptionCategory implements Comparable<ExceptionCategory> {
    /** Designator for billable transactions. */
    static final String NOT_AN_EXCEPTION_CATEGORY = "Billable";

    private int priority;
    private Integer participantId;
    private String category;
    private String description;
    /**
     * Holds the Base64 keyed hash that the manager checks against the hashes of "enabled" and
     * "disabled".
     */
    private String secureValue;
    private boolean enabled;

    private TranProfile tranProfile;
    private String tranProfileName;

    /** Enabled/disabled status representations. */
    static class Status {
        /** Disabled representation. */
        static final byte[] DISABLED = Transform.getData("disabled");
        /** Enabled representation. */
        static final byte[] ENABLED = Transform.getData("enabled");
    }

    /**
     * Constructor for instances when a {@link TranProfile} instance is already
     * available.
     * 
     * @param priority
     *            the TBP exception category's priority
     * @param participantId
     *            the TBP exception category's participant ID
     * @param category
     *            the TBP exception category's category descriptor
     * @param tranProfile
     *            the TBP exception category's TranProfile instance
     * @param description
     *            the TBP exception category's description
     * @param secureValue
     *            the TBP exception category's secured enabled/disabled value
     * @param enabled
     *            the TBP exception category's enabled/disabled setting
     */
    public ExceptionCategory(int priority, Integer participantId, String category, TranProfile tranProfile,
            String description, String secureValue, boolean enabled) {
        // The profile name is taken from the instance before delegating, so a null tranProfile
        // throws here rather than leaving an unnamed category.
        this(priority, participantId, category, tranProfile.getProfileName(), description, secureValue);
        this.tranProfile = tranProfile;
        // Only this constructor sets enabled; the name-only constructor leaves it false, so such
        // categories count as disabled until replaced.
        this.enabled = enabled;
    }

    /**
     * Constructor for instances when only a {@link TranProfile} name is
     * available.
     * 
     * @param priority
     *            the TBP exception category's priority
     * @param participantId
     *            the TBP exception category's participant ID
     * @param category
     *            the TBP exception category's category descriptor
     * @param tranProfileName
     *            the TBP exception category's TranProfile name
     * @param description
     *            the TBP exception category's description
     * @param secureValue
     *            the TBP exception category's secured enabled/disabled value
     */
    public ExceptionCategory(int priority, Integer participantId, String category, String tranProfileName,
            String description, String secureValue) {
        this.priority = priority;
        this.participantId = participantId;
        this.category = category;
        // No profile is resolved here; getTranProfile returns null until a profile instance is
        // supplied.
        this.tranProfile = null;
        this.tranProfileName = tranProfileName;
        this.description = description;
        this.secureValue = secureValue;
    }

    /**
     * The priority of the exception category, where lower values indicate
     * greater importance.
     * 
     * @return the TBP exception category's priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * The exception category's participant ID, if applicable. If not set, this
     * exception category is defined globally.
     * 
     * @return the TBP exception category's participant ID
     */
    public Integer getParticipantId() {
        return participantId;
    }

    /**
     * The exception category's category.
     * 
     * @return the TBP exception category's category
     */
    public String getCategory() {
        return category;
    }

    /**
     * The {@link TranProfile} used to evaluate transactions in this exception
     * category (if loaded).
     * 
     * @return the TBP exception category's tran profile instance (or
     *         <code>null</code>)
     */
    public TranProfile getTranProfile() {
        return tranProfile;
    }

    /**
     * The name of the {@link TranProfile} used to evaluate transactions in this
     * category.
     * 
     * @return the TBP exception category's tran profile name
     */
    public String getTranProfileName() {
        return tranProfileName;
    }

    /**
     * The description of this exception category.
     * 
     * @return the TBP exception category's description
     */
    public String getDescription() {
        return description;
    }

    /**
     * A secured enabled/disabled flag for this exception category.
     * 
     * @return the TBP exception category's secured enabled/disabled value
     */
    public String getSecureValue() {
        return secureValue;
    }

    /**
     * The exception category's enabled/disabled flag.
     * 
     * @return the TBP exception category's enabled/disabled value
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Orders by priority only, lowest value first, so the TreeSet in the manager iterates the most
     * important category first. Two categories with equal priority compare as equal and the
     * TreeSet keeps only the first one added.
     */
    @Override
    public int compareTo(ExceptionCategory o) {
        // Integer.compare avoids the overflow that subtraction would give for priorities of
        // opposite sign.
        return Integer.compare(priority, o.getPriority());
    }
}
