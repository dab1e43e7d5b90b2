/*
 * Single-letter codes for the refer, decline, authorize and undetermined risk analysis outcomes.
 */
package belvidor.realtime.apps.tranmgr;

public class RiskAnalysisDispositions
{
    public static final String REFER        = "R";
    public static final String DECLINE      = "D";
    public static final String AUTHORIZE    = "A";
    public static final String UNDETERMINED = "U";

}
