/*
 * Holds one state code read from tm_surcharge_states, with no setter.
 */
package belvidor.realtime.apps.tranmgr;

class SurchargeState
{
    private String state_code = null;
    
    public SurchargeState(String state_code)
    {
        this.state_code = state_code;
    }
    
    public String getStateCode() { return state_code; }
}
