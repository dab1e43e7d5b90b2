/*
 * Builds one instance of a performance object. For each counter definition of its ObjectDefn it
 * creates a PerfCounter, keeping the counters both in definition order and keyed by counter ID,
 * then asks the perf map's publisher for the matching InstanceDefnImpl. The counters have to exist
 * before that request, because the publisher receives the counter array. A second constructor
 * builds a placeholder instance under a fixed name to hold the counters of objects that have no
 * instances.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.util.Hashtable;

/*
 * Each InstanceDefn maintains its own set of counters
 */
class InstanceDefn {

    /**
     * Name given to every placeholder instance made by the one-argument constructor.
     */
    static final String DUMMY_INSTANCE_NAME = "<DummyTotalInstance>";

    private InstanceDefnImpl impl;

    private Publisher publisher;

    private String name;
    private ObjectDefn object_defn;
    private Hashtable counter_map = new Hashtable();
    private PerfCounter[] counter_list;

    InstanceDefn(String name, ObjectDefn object_defn) throws OutOfMapSpaceException {
        this.name = name;
        this.object_defn = object_defn;
        this.publisher = object_defn.getPerfMap().getPublisher();

        // Order matters: initImpl passes counter_list to the publisher, and only initCounters
        // fills that array.
        this.initCounters();
        this.initImpl();
    }

    /*
     * Dummy InstanceDefn to act as a container for instanceless counters
     */
    InstanceDefn(ObjectDefn object_defn) {
        this.name = InstanceDefn.DUMMY_INSTANCE_NAME;
        this.object_defn = object_defn;
        this.publisher = object_defn.getPerfMap().getPublisher();

        this.initCounters();
        try {
            this.initImpl();
        } catch (OutOfMapSpaceException e) {
            // This constructor declares no checked exception, so running out of map space becomes
            // an unchecked failure here.
            throw new RuntimeException(e.toString());
        }
    }

    /* Returns the name of this instance. */
    String getName() {
        return name;
    }

    PerfCounter getCounter(ObjectID counter_id) {
        return (PerfCounter) counter_map.get(counter_id);
    }

    /*
     * Invalidates all the counters of this instance. The action will only
     * be performed if this is a multi-instance object.
     */
    synchronized void invalidateCounters() {
        // Single-instance objects keep their counter values; only multi-instance ones are reset.
        if (!object_defn.allowInstances()) {
            return;
        }

        for (int i = 0; i < counter_list.length; i++) {
            counter_list[i].invalidate();
        }
    }

    InstanceDefnImpl getImpl() {
        return this.impl;
    }
    // --------------------------------------------------------- Private Methods

    private PerfCounter[] initCounters() {
        CounterDefn[] ctr_defns = object_defn.getCounterDefns();
        counter_list = new PerfCounter[ctr_defns.length];

        for (int i = 0; i < ctr_defns.length; i++) {
            counter_list[i] = ctr_defns[i].newPerfCounter(this);
            // A later definition with an equal ID replaces the earlier entry in counter_map, but
            // both stay in counter_list.
            counter_map.put(ctr_defns[i].getID(), counter_list[i]);
        }

        return counter_list;
    }

    private void initImpl() throws OutOfMapSpaceException {

        impl = publisher.newInstanceDefnImpl(
                object_defn, name, counter_list);

    }


}
