/*
 * Pairs a function name with its SQL definition lines.
 */
package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

public class FunctionDefn extends ADatabaseObjectDefn
{
    public FunctionDefn(String func_name, String[] defn)
    {
        super(func_name, defn);
    }
}
