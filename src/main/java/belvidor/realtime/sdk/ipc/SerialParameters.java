package belvidor.realtime.sdk.ipc;

import java.util.Hashtable;

import belvidor.realtime.sdk.util.XInvalidInput;

/**
 * Serial port parameter settings class.
 * Provides a means to set the following parameters:
 * <br>-Baud rate
 * <br>-XonXoff flow control in and out
 * <br>-RTSCTS flow control in and out
 * <br>-Number of data bits
 * <br>-Parity
 * <br>-Number of stop bits
 * <br>
 * <br>DTR and RTS are defaulted to OFF
 * <br>This class parses parameter settings which allows logical access to its setting.
 * <br>
 * <br>Flow control flags: 0x1 rts/cts in, 0x2 rts/cts out, 0x4 xon/xoff in, 0x8 xon/xoff out.
 * <br>Parity values: 0 none, 1 odd, 2 even, 3 mark, 4 space.
 * <br>Stop bit values: 1 one, 2 two, 3 one and a half.
 */
public class
SerialParameters
{
    /** Switch off
     * -used for flow switch
     * -RTS switch
     * -TO switch
     */
    public static final int SWITCH_OFF = 0;
    /** Switch on
     * -used for flow switch
     * -RTS switch
     * -TO switch
     */
    public static final int SWITCH_ON = 1;
    /** Switch flow on
     * -used for RTS switch
     * -used for DTR switch
    */
    public static final int SWITCH_FLOW = 2;
    /** Same as flow
     * -used for RTS switch
     * -used for DTR switch
    */
    public static final int SWITCH_TOGGLE = 2;

    /**
     * Timeout value applied when the mode string contains "to=on"; "to=off" sets the timeout back
     * to 0.
     */
    private final int DEF_TMOUT = 100;

    private int baud_rate = 9600;
    private int flow_control_in = 0;
    private int flow_control_out = 0;

    private int data_bits = 8;
    private int stop_bits = 1;
    private int parity = 0;


    private int time_out = 0;
    private int rts = SWITCH_OFF;
    private int dtr = SWITCH_OFF;


    /** Constructor A.*/
    public
    SerialParameters()
    {
    }

    /** Constructor B.
    * @param baud_rate the baud rate<b>
    * @param flow_control_in any combination of the flow control flags<b>
    * @param flow_control_out same as flow_control_in<b>
    * @param data_bits the number of data bits<b>
    * @param stop_bits the number of stop bits<b>
    * @param parity the parity - one of the parity values
    */
    public
    SerialParameters( int baud_rate,
                      int flow_control_in,
                      int flow_control_out,
                      int data_bits,
                      int stop_bits,
                      int parity )
    {
        this.baud_rate = baud_rate;
        this.flow_control_in = flow_control_in;
        this.flow_control_out = flow_control_out;
        this.data_bits = data_bits;
        this.stop_bits = stop_bits;
        this.parity = parity;
    }

    /** Constructor C.
     * This constructor set its parameters through string interpretation
     * Entries look like the following:
     * <br><br>baud=9600 parity=none data=8 stop=1 to=on dtr=off rts=on
     * <br><b>baud=xxxx</b> for baud rates 110,300,600,1200,2400,4800,9600,19200
     * <br><b>parity=none|even|odd|mark|space</b>
     * <br><b>data=5|6|7|8</b>
     * <br><b>stop=1|2|1.5</b>
     * <br><b>to=on|off</b>
     * <br><b>dtr=on|off|hs</b>
     * <br><b>rts=on|off|hs|tg</b>
     * <br>ordering is not significant and so is case
     * @param settings the parameters string
     */
    public
    SerialParameters( String settings )
    throws XInvalidInput
    {
        if(settings != null)
            setModeConfiguration(settings);
    }

    /**
     * Configures this instance of SerialParameters.
     * @param mode_settings defines the new settings.
     */
    public void
    setModeConfiguration(String mode_settings)
    throws XInvalidInput
    {
        String BAUD = "baud";
        String PARITY = "parity";
        String DATA_BITS = "data";
        String STOP = "stop";
        String TMOUT = "to";
        String XON = "xon";
        String ODSR = "odsr";
        String OCTS = "octs";
        String DTR = "dtr";
        String RTS = "rts";
        String IDSR = "idsr";

        if(mode_settings == null)
            return;

        // The whole string is lowercased before parsing, so keys and values match in any case.
        // Every key is removed from the table once it is handled, so whatever is left over at the
        // end is an unknown key.
        Hashtable dev_sets = getHashedSettings(mode_settings.toLowerCase());

        if(dev_sets.containsKey(BAUD))
        {
            setBaudRate((String)dev_sets.remove(BAUD));
        }

        if(dev_sets.containsKey(PARITY))
        {
            // Only the first character of the value is looked at, so "n", "none" and even "nope"
            // all select no parity.
            setParity( ((String)dev_sets.remove(PARITY)).charAt(0) );
        }

        if(dev_sets.containsKey(DATA_BITS))
        {
            setDataBits((String)dev_sets.remove(DATA_BITS));
        }

        if(dev_sets.containsKey(STOP))
        {
            setStopBits((String)dev_sets.remove(STOP));
        }

        if(dev_sets.containsKey(TMOUT))
        {
            // Either the timeout is on with the default value or it is zero; a numeric timeout
            // cannot be given here.
            time_out = isSwitchOn((String)dev_sets.remove(TMOUT)) ? DEF_TMOUT : 0;
        }

        if(dev_sets.containsKey(XON))
        {
            boolean on = isSwitchOn((String)dev_sets.remove(XON));
            if(on)
            {
                // Both directions change together, so xon=on sets 4 in the input flags and 8 in
                // the output flags.
                flow_control_in |= 4;  // xon/xoff in
                flow_control_out |= 8; // xon/xoff out
            }
            else
            {
                flow_control_in &= ~4;
                flow_control_out &= ~8;
            }
        }

        // The input RTS/CTS bit is changed only when dtr or rts appears in the string, so a string
        // that names neither leaves bit 1 as it was.
        boolean in_rts_cts_flow_enabled = false;
        boolean in_rts_cts_flow_set     = false;

        if(dev_sets.containsKey(DTR))
        {
            in_rts_cts_flow_set = true;
            String value = (String)dev_sets.remove(DTR);
            int sv = getSwitchValue(value);
            // getSwitchValue returns the same value for "hs" and "tg", so the text itself is
            // checked to refuse "tg" for DTR.
            if(sv == SWITCH_TOGGLE && value.equals("tg"))
            {
                throw new XInvalidInput( value + " is an invalid switch for DTR. Valid switches are: on|off|hs" );
            }
            // dtr=hs turns DTR on and also turns on input RTS/CTS flow control (bit 1).
            if(sv == SWITCH_FLOW)
            {
                dtr = SWITCH_ON;
                in_rts_cts_flow_enabled = true;
            }
            else
            {
                dtr = sv;
            }
        }

        if(dev_sets.containsKey(RTS))
        {
            in_rts_cts_flow_set = true;
            rts = getSwitchValue((String)dev_sets.remove(RTS));
            // Both "hs" and "tg" reach this branch because they share one value: RTS is turned on
            // and input RTS/CTS flow control is enabled.
            if(rts == SWITCH_TOGGLE)
            {
                rts = SWITCH_ON;
                in_rts_cts_flow_enabled = true;
            }
        }

        // If either dtr or rts asked for handshaking, bit 1 is set; otherwise it is cleared, even
        // when the other key said "on".
        if(in_rts_cts_flow_set)
        {
            if(in_rts_cts_flow_enabled)
                flow_control_in |= 1;  // rts/cts in
            else
                flow_control_in &= ~1;
        }

        boolean out_rts_cts_flow_enabled = false;
        boolean out_rts_cts_flow_set     = false;

        if(dev_sets.containsKey(ODSR))
        {
            out_rts_cts_flow_set = true;
            out_rts_cts_flow_enabled = isSwitchOn( (String)dev_sets.remove(ODSR) );
        }

        if(dev_sets.containsKey(OCTS))
        {
            out_rts_cts_flow_set = true;
            // The two keys are ORed, so if either odsr or octs is on, output RTS/CTS (bit 2) is
            // set.
            out_rts_cts_flow_enabled |= isSwitchOn( (String)dev_sets.remove(OCTS) );
        }

        if(out_rts_cts_flow_set)
        {
            if(out_rts_cts_flow_enabled)
                flow_control_out |= 2; // rts/cts out
            else
                flow_control_out &= ~2;
        }

        // this is ignored
        if(dev_sets.containsKey(IDSR))
        {
            dev_sets.remove(IDSR);
        }

        // if dev_sets isn't empty now there was an invalid parameter found
        if(!dev_sets.isEmpty())
            throw new XInvalidInput( "Invalid parameters found: " + dev_sets.toString() );
    }

    /**
     * Splits on runs of spaces into name=value pairs. A pair without "=" throws. When a key is
     * repeated, the later value wins. A leading space yields an empty token, and that empty token
     * throws.
     */
    private Hashtable
    getHashedSettings(String settings)
    throws XInvalidInput
    {
        Hashtable hash = new Hashtable();
        String[] params = settings.split("[ ]+");
        String[] name_value;

        for(int i = 0; i < params.length; i++)
        {
            name_value = params[i].split("=",2);
            if(name_value.length != 2)
                throw new XInvalidInput( "Error parsing settings at " + params[i] );

            hash.put(name_value[0], name_value[1]);
        }

        return hash;
    }

    /**
     * Accepts only on or off. hs and tg are valid in getSwitchValue but are refused here.
     */
    private boolean
    isSwitchOn( String value )
    throws XInvalidInput
    {
        switch(getSwitchValue(value))
        {
            case SWITCH_OFF:
                return false;
            case SWITCH_ON:
                return true;
        }
        throw new XInvalidInput( value + " is an invalid switch. Valid switches are: on|off" );
    }

    /**
     * SWITCH_FLOW and SWITCH_TOGGLE are both 2, so callers cannot tell "hs" from "tg" by the
     * return value alone.
     */
    private int
    getSwitchValue( String value )
    throws XInvalidInput
    {
        if(value.equals("off"))
            return SWITCH_OFF;
        if(value.equals("on"))
            return SWITCH_ON;
        if(value.equals("hs"))
            return SWITCH_FLOW;
        if(value.equals("tg"))
            return SWITCH_TOGGLE;
        throw new XInvalidInput( value + " is an invalid switch. Valid switches are: on|off|hs|tg." );
    }

    /** This sets the Serial baud rate
     * @param baud_rate the baud rate
     */
    public void
    setBaudRate(int baud_rate)
    {
        this.baud_rate = baud_rate;
    }

    /**
     * @param baudRate the baud rate, two digit values are expanded (e.g. 96 means 9600)
     */
    public void
    setBaudRate(String baudRate)
    {
        // A value that is not a number throws NumberFormatException, not XInvalidInput. Two-digit
        // values not listed below, such as 57, are kept as they are.
        int baud = Integer.parseInt(baudRate);
        if(baudRate.length() == 2)
        {
            switch(baud)
            {
                // 19 becomes 19200. 11, 15, 30 and 60 are multiplied by 10 (for example 30 becomes
                // 300). 12, 24, 48 and 96 are multiplied by 100 (for example 96 becomes 9600).
                case 19: baud = 19200; break;
                case 11: // fall thru
                case 15: // fall thru
                case 30: // fall thru
                case 60: baud *= 10; break;
                case 12: // fall thru
                case 24: // fall thru
                case 48: // fall thru
                case 96: baud *= 100; break;
            }
        }
        setBaudRate(baud);
    }

    /** This returns the current Serial baud rate
    * @return the baud rate
    */
    public int
    getBaudRate()
    {
        return baud_rate;
    }

    public String
    getBaudRateString()
    {
        return Integer.toString(baud_rate);
    }

    /** This sets the incoming flow control settings
    * @param flow_control_in the flow control flags
    */
    public void
    setFlowControlIn(int flow_control_in)
    {
        this.flow_control_in = flow_control_in;
    }

    public void
    setFlowControlIn(String flow_control_in)
    {
        this.flow_control_in = stringToFlow(flow_control_in);
    }

    /** This recalls the incoming flow control settings
     *  @return the flow control flags
     */
    public int
    getFlowControlIn()
    {
        return flow_control_in;
    }

    /** This recalls the incoming flow control settings
     *  @return  flow control in a string, can be "none" or whatever
     */
    public String
    getFlowControlInString()
    {
        return flowToString(flow_control_in);
    }

    /** This sets the outgoing flow control settings
    * @param flow_control_out the flow control flags
    */
    public void
    setFlowControlOut(int flow_control_out)
    {
        this.flow_control_out = flow_control_out;
    }

    public void
    setFlowControlOut(String flow_control_out)
    {
        this.flow_control_out = stringToFlow(flow_control_out);
    }

    /** This recalls the outgoing flow control settings
     *  @return the flow control flags
     */
    public int
    getFlowControlOut()
    {
        return flow_control_out;
    }

    /** This recalls the outgoing flow control settings
     *  @return the flow control in a string, can be "none" or whatever
     */
    public String
    getFlowControlOutString()
    {
        return flowToString(flow_control_out);
    }

    /** This sets the number of data bits
    * @param data_bits the number of data bits
    */
    public void
    setDataBits(int data_bits)
    {
        this.data_bits = data_bits;
    }

    public void
    setDataBits(String databits)
    throws XInvalidInput
    {
        // Only a single character from 5 to 8 is accepted; "08" is rejected.
        if(databits.length() == 1)
        {
            switch(databits.charAt(0))
            {
                case '8':
                    data_bits = 8;
                    return;
                case '7':
                    data_bits = 7;
                    return;
                case '6':
                    data_bits = 6;
                    return;
                case '5':
                    data_bits = 5;
                    return;
            }
        }
        throw new XInvalidInput("Invalid number of data bits: " + databits);
    }

    /** This recalls the number of data bits
    * @return the number of data bits
    */
    public int
    getDataBits()
    {
        return data_bits;
    }

    public String
    getDataBitsString()
    {
        switch(data_bits)
        {
            case 8:
                return "8";
            case 7:
                return "7";
            case 6:
                return "6";
            case 5:
                return "5";
        }
        return "?";
    }

    /** This sets the number of stop bits
    * @param stop_bits the number of stop bits
    */
    public void
    setStopBits(int stop_bits)
    {
        this.stop_bits = stop_bits;
    }

    public void
    setStopBits(String stop_bits)
    throws XInvalidInput
    {
        if(stop_bits.equals("1"))
            this.stop_bits = 1;
        else if(stop_bits.equals("1.5"))
            this.stop_bits = 3;
        else if(stop_bits.equals("2"))
            this.stop_bits = 2;
        else
            throw new XInvalidInput("Invalid stop bits value: " + stop_bits);
    }

    /** This recalls the number of stop bits
    * @return the number of stop bits
    */
    public int
    getStopBits()
    {
        return stop_bits;
    }

    public String
    getStopBitsString()
    {
        switch(stop_bits)
        {
            case 1:
                return "1";
            case 3:
                return "1.5";
            case 2:
                return "2";
        }
        return "?";
    }

    /** This sets the parity
    * @param parity one of the parity values
    */
    public void
    setParity(int parity)
    {
        this.parity = parity;
    }

    public void
    setParity(String parity)
    throws XInvalidInput
    {
        parity = parity.toLowerCase();
        // A one-character value is treated as an initial, so "e" means even; any other length must
        // be the full word.
        if(parity.length() == 1)
        {
            setParity(parity.charAt(0));
        }
        else
        if(parity.equals("none"))
            this.parity = 0;
        else
        if(parity.equals("even"))
            this.parity = 2;
        else
        if(parity.equals("odd"))
            this.parity = 1;
        else
        if(parity.equals("mark"))
            this.parity = 3;
        else
        if(parity.equals("space"))
            this.parity = 4;
        else
            throw new XInvalidInput("Invalid parity option: " + parity);
    }

    public void
    setParity(char parity)
    throws XInvalidInput
    {
        switch(Character.toLowerCase(parity))
        {
            case 'n': this.parity = 0; break;
            case 'e': this.parity = 2; break;
            case 'o': this.parity = 1; break;
            case 'm': this.parity = 3; break;
            case 's': this.parity = 4; break;
            default: throw new XInvalidInput("Invalid parity option: " + parity);
        }
    }

    /** This recalls the parity
    * @return the parity
    */
    public int
    getParity()
    {
        return parity;
    }

    public String
    getParityString()
    {
        switch(parity)
        {
            case 0: return "none";
            case 1: return "odd";
            case 2: return "even";
            case 3: return "mark";
            case 4: return "space";
        }
        return "?";
    }

    /**
     * Matches substrings, so any mix of phrases in any order is accepted. Text with no recognised
     * phrase gives 0, the same as "none".
     */
    private int
    stringToFlow(String flow_control)
    {
        int result = 0;
        boolean set = false;

        flow_control = flow_control.toLowerCase();
        if(flow_control.equals("none"))
        {
            return 0;
        }

        if(flow_control.indexOf("xon/xoff out") != -1)
        {
            result |= 8;
            set = true;
        }

        if(flow_control.indexOf("xon/xoff in") != -1)
        {
            result |= 4;
            set = true;
        }

        if(flow_control.indexOf("rts/cts in") != -1)
        {
            result |= 1;
            set = true;
        }

        if(flow_control.indexOf("rts/cts out") != -1)
        {
            result |= 2;
            set = true;
        }

        return set ? result : 0;
    }

    /**
     * The output can start with a space when bit 8 is clear, for example 5 gives " xon/xoff in
     * rts/cts in". Flags outside 1, 2, 4 and 8 give "?".
     */
    String
    flowToString(int flow_control)
    {
        if(flow_control == 0)
            return "none";

        String result = "";
        if((flow_control & 8) > 0)
        {
            result += "xon/xoff out";
        }
        if((flow_control & 4) > 0)
        {
            result += " xon/xoff in";
        }
        if((flow_control & 1) > 0)
        {
            result += " rts/cts in";
        }
        if((flow_control & 2) > 0)
        {
            result += " rts/cts out";
        }
        return result.equals("") ? "?" : result;
    }

    /**
     * This tells you if RTS is turned on;
     */
    public int
    getRTS()
    {
        return rts;
    }

    /**
     * This tells you if DTR is turned on;
     */
    public int
    getDTR()
    {
        return dtr;
    }

    /**
     * This tells you if Time Out is turned on;
     */
    public int
    getTimeOut()
    {
        return time_out;
    }

    static private void
    testConfigString(String params, boolean is_valid_string)
    {
        SerialParameters p = new SerialParameters();
        boolean passed;

        System.out.println("Parsing config string: " + params);
        try
        {
            p.setModeConfiguration(params);
            passed = true;
        }
        catch(Exception e)
        {
            passed = false;
            System.out.println(e.getMessage());
        }

        if(passed == is_valid_string)
            System.out.println("Test passed.\n");
        else
        {
            System.out.println("Test failed.");
            System.out.print("The string should have been ");
            System.out.println(is_valid_string ? "valid.\n" : "invalid.\n");
        }
    }

    static public void
    main(String[] argv)
    {
        System.out.println("Some simple test cases:");

        testConfigString("baud=2400 parity=n dtr=off to=on", true);
        testConfigString("baud=2400 parity=N dtr=off to=on", true);
        // A doubled space is allowed, but the unknown key xtr should make this string fail.
        testConfigString("baud=2400 parity=n     xtr=on dtr=off to=on", false);
    }
}
