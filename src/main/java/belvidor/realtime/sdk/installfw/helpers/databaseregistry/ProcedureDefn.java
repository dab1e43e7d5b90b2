package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

/**
 * Encapsulates a Stored Procedure definition in terms of </b><u>object name</u> and <u>definition</u> (lines of SQL). See
 * ADatabaseObjectDefn for more information.
 */
public class ProcedureDefn extends ADatabaseObjectDefn {
    /**
     * Wraps a procedure name and its SQL lines.
     */
    public ProcedureDefn(String proc_name, String[] defn) {
        super(proc_name, defn);
    }
}
