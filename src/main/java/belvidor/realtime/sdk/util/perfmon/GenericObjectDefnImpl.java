package belvidor.realtime.sdk.util.perfmon;

class GenericObjectDefnImpl extends ObjectDefnImpl
{
    GenericObjectDefnImpl(ObjectDefn object_defn)
    {
        super(object_defn);
    }

    /**
     * Only the name at the index is passed on; removing it from the array is left to the caller.
     */
    @Override
    void removeInstance(InstanceDefnImpl[] instance_defns, int index)
    {
        // Tell the publisher to get rid of the instance.

        ((GenericPublisher)getObjectDefn().getPerfMap().getPublisher())
            .removeInstance(getObjectDefn(), instance_defns[index].getName());
    }
}
