/*
 * Publisher-side state for one ObjectDefn; destroyInstance uses removeInstance to drop an instance
 * by position.
 */
package belvidor.realtime.sdk.util.perfmon;

abstract class ObjectDefnImpl
{
    private ObjectDefn object_defn;

    ObjectDefnImpl(ObjectDefn object_defn)
    {
        this.object_defn = object_defn;
    }

    ObjectDefn getObjectDefn()
    {
        return object_defn;
    }

    abstract void removeInstance(InstanceDefnImpl[] instance_defns, int i);
}
