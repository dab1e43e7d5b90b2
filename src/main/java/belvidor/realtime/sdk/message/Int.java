package belvidor.realtime.sdk.message;

/**
 * Class Int
 *
 * A mutable holder for an int value, so that methods can return a value
 * through an argument.
 */
public final class Int
{
    /**
     * The public field lets a callee write a result back to its caller.
     */
    public int  data = 0;

    public Int()
    {
	super();
    }

    /**
     * @param val
     */
    public Int(int val)
    {
    	data = val;
    }

} // class Int
