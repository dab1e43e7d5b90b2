package belvidor.realtime.apps.tranmgr;

/**
 * Decline transaction due to Post Authorization Risks Event
 */
public class XTmPostAuthRiskAnalysisDecline extends XTmRiskAnalysisDecline
{  
   /**
    * Creates a new instance of Risk decline
    */
   XTmPostAuthRiskAnalysisDecline()
   {

   }
   
   /**
    * Creates a new instance of PostAuth Risk Decline
    * @param tran
    * @param rsp_code
    * @param event_class
    * @param detail
    */
   public XTmPostAuthRiskAnalysisDecline (Tran tran, String rsp_code, Class event_class, String [] detail)
   {
      super (tran, rsp_code, event_class, detail);      
   }
   /**
    * Does nothing
    * @param tran
    */
   @Override
   protected void initAuthInfo(Tran tran)
   {
            
   }
   
   /**
    * Does Nothing
    */
   @Override
   protected void reverseAuthInfo()
   {
     
   }

}
