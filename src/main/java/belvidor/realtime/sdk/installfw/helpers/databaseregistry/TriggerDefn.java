package belvidor.realtime.sdk.installfw.helpers.databaseregistry;

/**
 * Holds a trigger name and the SQL lines of its definition. Both are passed unchanged to the base
 * class.
 */
public class TriggerDefn extends ADatabaseObjectDefn
{
    /**
     * @param trig_name is the name of the trigger.
     * @param defn is the trigger definition.
     */
    public TriggerDefn(String trig_name, String[] defn)
    {
        super(trig_name, defn);
    }
}
