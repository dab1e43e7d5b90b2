package belvidor.realtime.sdk.util.perfmon;

/**
 * The publisher-side view of an instance; its counter block is set after construction.
 */
class InstanceDefnImpl {

    private String name;

    private CounterBlockImpl counter_block_impl;

    InstanceDefnImpl(String name) {
        this.name = name;
    }

    /* Returns the name associated with this instance. */
    String getName() {
        return this.name;
    }

    /* A PerfmonPublisher must register a CounterBlockImpl (via this method) for
     * this InstanceImpl. */
    void registerCounterBlockImpl(CounterBlockImpl impl) {
        // Until a block is registered, getCounterBlockImpl returns null.
        this.counter_block_impl = impl;
    }

    CounterBlockImpl getCounterBlockImpl() {
        return this.counter_block_impl;
    }

    @Override
    public String toString() {
        return "Instance details: name="
                + this.getName();
    }
}
