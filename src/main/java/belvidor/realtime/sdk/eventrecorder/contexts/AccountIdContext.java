package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Context to construct part of the parameter part for event records that make
 * reference to a source or destination account id.
 * <p>
 * 
 * @see belvidor.realtime.sdk.eventrecorder.EventRecorder
 */
public class AccountIdContext extends AContext {
    private String account_id;

    /**
     * Substituted for a null account id, so the field is never null and equals, hashCode and
     * masking can call methods on it without a check.
     */
    public static final String null_account_id_string = "NIL";

    /**
     * Constructs the context.
     * <p>
     * 
     * @param account_id the account id; "NIL" is used if it is null
     */
    public AccountIdContext(String account_id) {
        if (account_id == null) {
            account_id = null_account_id_string;
        }
        this.account_id = account_id;
    }

    public String toParameterString() {
        return account_id;
    }

   /**
    * Sensitized output keeps only the length: an account id of 10 characters becomes 10 asterisks.
    */
   public String toParameterString(boolean sensitized) {
       if (!sensitized) {
           return toParameterString();
       } else {
           try {
               return Pack.resize("", account_id.length(), '*', true);
           } catch (Exception ex) {
               EventRecorder.recordEvent(ex);
               return Pack.resize("", null_account_id_string.length(), '*', true);
           }
       }
   }

    public boolean equals(Object other) {
        if ((other == null) || (other.getClass() != getClass())) {
            return false;
        }
        return account_id.equals(((AccountIdContext) other).account_id);
    }

    public int hashCode() {
        return account_id.hashCode();
    }
}
