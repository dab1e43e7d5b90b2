/*
 * Wraps another Publisher and forwards packing, flushing and every Impl factory call to it, but
 * builds each PerfCounter itself so it can also be exposed as a JMX MBean. Each new counter gets a
 * historical value buffer sized by the configured refresh interval. It is then wrapped in a
 * JmxPerfCounterDecorator and registered with the platform MBean server, replacing any MBean
 * already under the same name. The wrapper needs the English language resources, which are loaded
 * on the initial pack, so a counter built before that pack gets no MBean. Registration failures
 * are recorded as events and do not stop the counter from being returned.
 */
package belvidor.realtime.sdk.util.perfmon;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import belvidor.realtime.apps.systeminfo.XIllegalMethodParameter;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;

/**
 * A publisher to support the JMX performance counters.
 */
class JmxDecoratorPublisher extends Publisher {

    /**
     * The wrapped publisher; the constructor refuses another JmxDecoratorPublisher here.
     */
    private Publisher realPublisher;
    /**
     * Chooses how a counter's value is read, keyed by the counter's runtime class.
     */
    private CounterValueStrategyFactory counterValueStrategyFactory;
    /**
     * Null until the first initial pack; every MBean wrapper reads names and help text from it.
     */
    private ALanguageResources languageResources;
    private boolean initialPacking;

    /**
     * Create a new instance of this publisher.
     */
    JmxDecoratorPublisher(PerfMap perf_map, Publisher publisher) {
        super(perf_map);

        if (publisher instanceof JmxDecoratorPublisher) {
            String class_SUN_MBEAN_PERF_PUBLISHER = String.format(
                    "Cannot wrap an instance of the same class as [%s]", this.getClass());
            throw new XIllegalMethodParameter("publisher", class_SUN_MBEAN_PERF_PUBLISHER);
        }
        this.realPublisher = publisher;
        this.counterValueStrategyFactory = new CounterValueStrategyFactory();
    }

    /**
     * Delegates packing to the wrapped publisher. On the initial packing the
     * English language resources are loaded first.
     *
     * @param initial_packing whether this is the initial packing after
     * publisher init or not.
     */
    @Override
    protected void pack(boolean initial_packing) {
        if (initial_packing) {
            PerfMap perfMap = getPerfMap();
            // Loaded before delegating, so the resources are in place for counters created from
            // here on; later non-initial packs keep these resources.
            this.languageResources = perfMap.loadEnglishResources();
        }
        this.realPublisher.pack(initial_packing);
    }

    @Override
    protected void flush() {
        this.realPublisher.flush();
    }

    @Override
    protected void initCompleted() {
        this.realPublisher.initCompleted();
    }

    // ------------------------------------------ Impl-related Factory methods
    @Override
    protected long getBaseIndex() {
        // The base index and all Impl factories come from the wrapped publisher unchanged; only
        // newPerfCounter adds behaviour.
        return this.realPublisher.getBaseIndex();
    }

    @Override
    protected PerfCounterImpl newPerfCounterNumericImpl() {
        return this.realPublisher.newPerfCounterNumericImpl();
    }

    @Override
    protected PerfCounterImpl newPerfCounterFractionalImpl() {
        return this.realPublisher.newPerfCounterFractionalImpl();
    }

    @Override
    protected CounterDefnImpl newCounterDefnImpl(ObjectID id, long default_scale, DetailLevel detail_level, CounterType counter_type, int size) {
        return this.realPublisher.newCounterDefnImpl(id, default_scale, detail_level, counter_type, size);
    }

    @Override
    protected InstanceDefnImpl newInstanceDefnImpl(ObjectDefn object_defn, String name, PerfCounter[] counter_list) throws OutOfMapSpaceException {
        return this.realPublisher.newInstanceDefnImpl(object_defn, name, counter_list);
    }

    @Override
    protected PerfCounter newPerfCounter(CounterDefn ctrDefn, CounterDefn baseDefn, InstanceDefn instDefn) {
        // The Counter decorator.
        int perfrmonRefreshInterval = SystemProperties.getPerfmonRefreshInterval();
        // The refresh interval is read from system properties each time a counter is created, so
        // each counter's buffer uses the value current at its creation.
        PerfmonValueBufferBuilder valueBufferBuilder = new PerfmonValueBufferBuilder(perfrmonRefreshInterval, PerfmonValueBufferType.HistoricalValueBuffer);

        PerfCounterBuilder perfCounterBuilder = new PerfCounterBuilder();
        PerfCounter perfCounter = perfCounterBuilder.buildPerfCounter(ctrDefn, baseDefn, instDefn, valueBufferBuilder);
        // Registration errors are recorded as events and the counter is returned either way, so a
        // JMX problem does not block counter creation.
        try {
            try {
                // Register the MBean.
                this.registerMBean(perfCounter);
            } catch (Throwable ex) {
                EventRecorder.recordEvent(ex);
            }
            return perfCounter;
        } catch (Throwable e) {
            return perfCounter;
        }
    }

    private void registerMBean(PerfCounter perfCounter) {
        try {
            // Counter strategy.
            ICounterValueStrategy counterValueStrategy = this.counterValueStrategyFactory.getCounterValueStrategy(perfCounter.getClass());
            // Create the MBean wrapper.
            MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();

            JmxPerfCounterDecorator mxBeanWrapper = new JmxPerfCounterDecorator(
                    perfCounter, counterValueStrategy, this.languageResources);

            ObjectName objectName = mxBeanWrapper.getObjectName();

            // An MBean already under this name is swapped for the new wrapper, so the server
            // points at the newest counter object for that object, counter and instance name.
            if (!mBeanServer.isRegistered(objectName)) {
                // The MBean is not registered - register it.
                registerMBean(mBeanServer, mxBeanWrapper);
            } else {
                // The MBean is already registered - re-register it.
                reRegisterMBean(mBeanServer, mxBeanWrapper);
            }
        } catch (Throwable t) {
            // This also covers a wrapper that cannot be built, for example with languageResources
            // still null or a name that fails to parse; the event is recorded and nothing is
            // thrown.
            EventRecorder.recordEvent(t);
        }
    }

    // ATM No need to do anything here ...
    @Override
    protected ObjectDefnImpl newObjectDefnImpl(ObjectDefn object_defn, ObjectID id, ObjectID default_counter, DetailLevel detail_level, CounterDefn[] counter_defns, int num_counters, long num_instances) {
        return this.realPublisher.newObjectDefnImpl(object_defn, id, default_counter, detail_level, counter_defns, num_counters, num_instances);
    }

    private void registerMBean(MBeanServer mBeanServer, JmxPerfCounterDecorator mbeanWrapper) {
        ObjectName objectName = mbeanWrapper.getObjectName();

        try {
            mBeanServer.registerMBean(mbeanWrapper, objectName);
        } catch (Throwable t) {
            String canonicalName = objectName.getCanonicalName();
            // The failure carries the canonical name, so the recorded event identifies which
            // counter could not be exposed.
            XJmxMbeanRegistrationFailure mbrf = new XJmxMbeanRegistrationFailure(canonicalName, t);
            EventRecorder.recordEvent(mbrf);
        }
    }

    private void reRegisterMBean(MBeanServer mBeanServer, JmxPerfCounterDecorator mbeanWrapper) {
        // The recovery route taken is to unregister the MBean and register it again.
        ObjectName objectName = mbeanWrapper.getObjectName();

        try {
            //The MBean is already registered - un-register and register it again.
            mBeanServer.unregisterMBean(objectName);
            // If unregistering succeeds but registering then fails, no MBean remains under this
            // name until a later counter with the same name registers one.
            mBeanServer.registerMBean(mbeanWrapper, objectName);
        } catch (Throwable t) {
            String canonicalName = objectName.getCanonicalName();
            XJmxMbeanReRegistrationFailure mbrrf = new XJmxMbeanReRegistrationFailure(canonicalName, t);
            EventRecorder.recordEvent(mbrrf);
        }
    }
}
