package belvidor.realtime.apps.tranmgr;

/**
 * Decline transaction due to Risk Event
 */
public class XTmRiskAnalysisDecline extends XTmDeclineTran
{
   /**
    * Creates a new instance of Risk decline
    */
   XTmRiskAnalysisDecline()
   {

   }
   
   /**
    * Creates a new instance of Risk Decline
    * @param tran
    * @param rsp_code
    * @param event_class
    * @param detail
    */
   public XTmRiskAnalysisDecline (Tran tran, String rsp_code, Class event_class, String [] detail)
   {
      super (tran, rsp_code, event_class, detail);      
   }
   
   /**
    * Creates a new instance of Risk Decline with a linking 'cause' exception
    * @param tran
    * @param rsp_code
    * @param event_class
    * @param detail
    * @param cause
    */
   public XTmRiskAnalysisDecline (Tran tran, String rsp_code, Class event_class, String [] detail, Throwable cause)
   {
      this (tran, rsp_code, event_class, detail);
      initCause (cause);      
   }
   
   /**
    * Creates a new instance of Risk Decline
    * @param tran
    * @param rsp_code
    * @param event_class
    * @param detail
    */
   public XTmRiskAnalysisDecline (AuthorizingTranProxy tran, String rsp_code, Class event_class, String [] detail)
   {
      // Unwraps the proxy to its transaction and builds the same decline as the Tran constructor.
      this (tran.getTran(), rsp_code, event_class, detail);      
   } 
   
   /**
    * Creates a new instance of Risk Decline with a linking 'cause' exception
    * @param tran
    * @param rsp_code
    * @param event_class
    * @param detail
    * @param cause
    */
   public XTmRiskAnalysisDecline (AuthorizingTranProxy tran, String rsp_code, Class event_class, String [] detail, Throwable cause)
   {
      this (tran.getTran(), rsp_code, event_class, detail);
      initCause (cause);      
   } 
}
