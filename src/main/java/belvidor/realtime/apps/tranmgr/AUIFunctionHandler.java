package belvidor.realtime.apps.tranmgr;

/**
 * Tranmgr handler for a UI function (e.g. Customer Query).
 */

public abstract class
AUIFunctionHandler
{
    /**
     * Holds every UI function type this handler serves; the array is returned as is, without a
     * copy.
     */
    protected
    int[]
    function_types;

    /**
     * Constructs the handler for the specified type of UI function.
     *
     * @param function_type An integer identifying a UI function (e.g. Customer
     *                      Query).
     */
    protected
    AUIFunctionHandler(int function_type)
    {
        this.function_types = new int[] { function_type };
    }

    protected
    AUIFunctionHandler(int... function_types)
    {
        // The varargs array is stored directly; a caller that passes its own array shares it with
        // this handler.
        this.function_types = function_types;
    }


    /**
     * Method to get an array of the function types handled by this handler.
     *
     * @return The function types handled by this function handler
    */
    protected
    int[] getFunctionTypesHandled()
    {
        return function_types;
    }

    /**
     * Processes a UI function request.
     *
     * @param functionContainer Container wrapping the request.
     *
     * @exception Exception Implementator to specify declared and runtime exceptions that may be thrown.
     */
    public
    abstract
    void
    process(final UIFunctionContainer functionContainer)
    throws Exception;
}
