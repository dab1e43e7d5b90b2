/*
 * Holds three ISO 8583 response codes and renders them, with an approve or decline verdict, as an
 * event-record parameter string. The verdict depends only on the primary code. Any null code is
 * shown as "(none)". equals and hashCode go through the same substitution, so a null code and a
 * literal "(none)" code count as equal.
 */
package belvidor.realtime.sdk.eventrecorder.contexts;

import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.message.bitmap.Iso8583;

/**
 * Use this context to describe the result of an authorization process.
 */
public class AuthorizationContext extends AContext {

   private String rspCode;

   private String extendedRspCode;

   private String originalRspCode;

   public AuthorizationContext(String rspCode, String extendedRspCode, String originalRspCode) {
      this.rspCode = rspCode;
      this.extendedRspCode = extendedRspCode;
      this.originalRspCode = originalRspCode;
   }

   public AuthorizationContext(String rspCode) {
      this(rspCode, null, null);
   }

   public String getRspCode() {
      return rspCode;
   }

   public String getExtendedRspCode() {
      return extendedRspCode;
   }

   public String getOriginalRspCode() {
      return originalRspCode;
   }

   /**
    * A null primary code is reported as a decline without calling the ISO 8583 check.
    */
   public boolean isApproved() {
      return rspCode == null ? false : Iso8583.RspCode.isApprove(rspCode);
   }

   public String toParameterString() {

      String authorization = isApproved() ? "Approve" : "Decline";

      StringBuilder builder = new StringBuilder();

      // For an approving code c with the other two null, this gives "Approve. Response code: c.
      // Extended response code: (none). Original response code: (none).".
      builder.append(authorization).append(". ").append("Response code: ").append(codeOrNone(rspCode)).append(". ")
            .append("Extended response code: ").append(codeOrNone(extendedRspCode)).append(". ")
            .append("Original response code: ").append(codeOrNone(originalRspCode)).append(".");

      return builder.toString();

   }

   public boolean equals(Object other) {

      if (other == null || !(other instanceof AuthorizationContext)) {
         return false;
      }

      AuthorizationContext o = (AuthorizationContext) other;

      return (codeOrNone(getRspCode()).equals(codeOrNone(o.getRspCode())))
            && (codeOrNone(getExtendedRspCode()).equals(codeOrNone(o.getExtendedRspCode())))
            && (codeOrNone(getOriginalRspCode()).equals(codeOrNone(o.getOriginalRspCode())));

   }

   public int hashCode() {

      // The three hashes are XORed after the same null substitution that equals uses, which keeps
      // equal contexts at equal hashes.
      return codeOrNone(rspCode).hashCode() ^ codeOrNone(extendedRspCode).hashCode()
            ^ codeOrNone(originalRspCode).hashCode();

   }

   private String codeOrNone(String code) {
      return code == null ? "(none)" : code;
   }

}
