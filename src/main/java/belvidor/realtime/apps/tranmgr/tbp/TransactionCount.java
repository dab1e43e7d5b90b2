package belvidor.realtime.apps.tranmgr.tbp;

import java.security.Key;

import belvidor.realtime.sdk.ipc.SecurityManager;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.util.convert.Transform;

/**
 * A utility class used to count transactions of a specific type (exception
 * category, message type and transaction type) for a specific participant (or
 * all).
 * 
 */
public class TransactionCount implements Comparable<TransactionCount> {

    private String date;
    private int messageType;
    private String category;
    private String tranType;
    private int count;
    private boolean persisted;

    private Integer participantId;

    /**
     * Creates a new instance of this counter.
     * 
     * @param date
     *            date in format <code>yyyyMMdd</code>
     * @param participantId
     *            the participant ID related to the transactions we are
     *            counting.
     * @param category
     *            exception category descriptor
     * @param messageType
     *            ISO message type
     * @param tranType
     *            ISO tran type
     * @param count
     *            the initial count
     */
    public TransactionCount(String date, Integer participantId, String category, int messageType, String tranType,
            int count) {
        this.date = date;
        this.participantId = participantId;
        this.category = category;
        this.messageType = messageType;
        this.tranType = tranType;
        this.count = count;
        // A new counter is unpersisted; the loader sets it to true after building a counter from a
        // stored row.
        persisted = false;
    }

    /**
     * Adjusts the in-memory count by the supplied value.
     * 
     * @param updateValue
     *            instructs the adjustment to be made (+ve or -ve)
     */
    public synchronized void updateCount(int updateValue) {
        // The increment and the reset of persisted are done under one lock, so the persistor
        // cannot see the new value with a stale persisted flag.
        count += updateValue;
        // Any change, even a zero adjustment, marks the count for the next persistence run.
        this.persisted = false;
    }

    /**
     * Whether the current count has been persisted.
     * 
     * @return <code>true</code> if the count is persisted
     */
    public synchronized boolean isPersisted() {
        return persisted;
    }

    /**
     * @param persisted
     *            the persisted to set
     */
    public synchronized void setPersisted(boolean persisted) {
        this.persisted = persisted;
    }

    /**
     * Composite key for record in the cache. The key consists of the
     * participant ID, the category, message type and tran type.
     * 
     * @return the TBP transaction count's key
     */
    public String getKey() {
        return getKey(participantId, category, messageType, tranType);
    }

    /**
     * The current tran counter's value.
     * 
     * @return the TBP transaction count's value
     */
    public int getCount() {
        return count;
    }

    /**
     * The message type for the tran counter.
     * 
     * @return the TBP transaction count's message type
     */
    public int getMessageType() {
        return messageType;
    }

    /**
     * @param messageType
     *            the messageType to set
     */
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    /**
     * The category (either {@link ExceptionCategory#NOT_AN_EXCEPTION_CATEGORY}
     * or the name of the exception category) for this tran counter.
     * 
     * @return the TBP transaction count's category
     */
    public String getCategory() {
        return category;
    }

    /**
     * Category descriptor
     * 
     * @param category
     *            to set transaction
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Gets the tran type to count transactions by.
     * 
     * @return tran type
     */
    public String getTranType() {
        return tranType;
    }

    /**
     * @param tranType
     *            the tranType to set
     */
    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    /**
     * The date the count is for (in the format {@link TransactionCountManager.ConfigData#KEY_DATE_FORMAT_PATTERN}).
     * 
     * @return the TBP transaction count's date
     */
    public String getDate() {
        return date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The participant ID for the count. If this is <code>null</code>, this tran
     * count was on all participants.
     * 
     * @return the TBP transaction count's participant ID
     */
    public Integer getParticipantId() {
        return participantId;
    }

    /**
     * @param participantId
     *            the participantId to set
     */
    public void setParticipantId(Integer participantId) {
        this.participantId = participantId;
    }

    /**
     * Returns a Base64-encoded HMAC-SHA-256 digest of the tran count.
     * 
     * @param securityManager
     *            the security manager instance
     * @param tranCountSample
     *            the tran count sample
     * @return Base64-encoded HMAC-SHA-256 digest
     * @throws Exception
     *             if an error occurs whilst preparing signing key or computing
     *             digest
     */
    public String getHashedCount(SecurityManager securityManager, int tranCountSample) throws Exception {
        // The date and the composite key form the key password, so the same count value hashes
        // differently for each date, participant, category, message type and tran type.
        String password = date + getKey();
        String value = Integer.toString(tranCountSample);

        // A fresh key is derived on every call, so the same inputs always give the same digest and
        // a stored digest can be checked on load.
        Key key = SecurityManager.generatePBEKey(password);
        return Base64.byteArrayToBase64(
                securityManager.hash(key, Transform.getData(value), SecurityManager.DigestAlgorithm.HMAC_SHA256));
    }

    /**
     * Composite key for record in the cache. The key consists of the
     * participant ID, the category, message type and tran type.
     * 
     * @param participantId
     *            the TBP transaction count's participant ID (may be
     *            <code>null</code>)
     * @param category
     *            the TBP transaction count's category which is either
     *            {@link ExceptionCategory#NOT_AN_EXCEPTION_CATEGORY} or the name of an exception category.
     * @param messageType
     *            the TBP transaction count's message type
     * @param tranType
     *            the TBP transaction count's tran type
     * @return the composite key as a string
     */
    public static String getKey(Integer participantId, String category, int messageType, String tranType) {
        // Concatenation with no separator: a null participant adds nothing, so participant 1 with
        // category "2Billable" gives the same key as participant 12 with category "Billable". The
        // date is not part of the key because counts are already grouped by date.
        return (participantId == null ? "" : participantId.toString()) + category
                + Iso8583Post.MsgType.toString(messageType) + tranType;
    }

    /**
     * Orders by date, message type, tran type, category and then participant ID. Participant IDs
     * are compared as strings, so 10 sorts before 9. A null argument sorts after any instance.
     */
    @Override
    public int compareTo(TransactionCount tranCount2) {
        int result = 0;
        if (tranCount2 == null) {
            return 1;
        }

        // 1: date
        result = compare(getDate(), tranCount2.getDate());
        if (result != 0) {
            return result;
        }

        // 2: message type
        if (getMessageType() < tranCount2.getMessageType()) {
            return -1;
        } else if (getMessageType() > tranCount2.getMessageType()) {
            return 1;
        }

        // 3: tran type
        result = compare(getTranType(), tranCount2.getTranType());
        if (result != 0) {
            return result;
        }

        // 4: category
        result = compare(getCategory(), tranCount2.getCategory());
        if (result != 0) {
            return result;
        }

        // 5: participant ID
        result = compare(getParticipantId() == null ? null : getParticipantId().toString(),
                tranCount2.getParticipantId() == null ? null : tranCount2.getParticipantId().toString());
        if (result != 0) {
            return result;
        }

        return 0;
    }

    /**
     * @param value1
     *            value to compare
     * @param value2
     *            value with which to compare
     * @return see {@link String#compareTo(String)}; <code>null</code> sorts first
     */
    private static int compare(String value1, String value2) {
        // Null is lower than any string, and two nulls compare as equal.
        if (value1 == null) {
            if (value2 != null) {
                return -1;
            } else {
                return 0;
            }
        }
        if (value2 == null) {
            return 1;
        }
        return value1.compareTo(value2);
    }
}
