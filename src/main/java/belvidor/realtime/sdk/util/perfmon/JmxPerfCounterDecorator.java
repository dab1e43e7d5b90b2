/*
 * Exposes one PerfCounter to JMX as a read-only dynamic MBean with a single attribute, whose value
 * comes through an ICounterValueStrategy. The MBean description and ObjectName are computed once,
 * at construction, from language resources. The counter's resource supplies the help text and
 * counter name, the owning object's resource supplies the object name, and the instance definition
 * supplies the instance name. getAttributes reuses getAttribute for each name, and every operation
 * and every write is rejected with an exception.
 */
package belvidor.realtime.sdk.util.perfmon;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InvalidAttributeValueException;
import javax.management.JMRuntimeException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * A decorator to a {@code PerfCounter} which is also an {@code MBean}.
 * <p>
 * The decorator only supports a single attribute of type double, which will be
 * the counter value.
 */
class JmxPerfCounterDecorator implements DynamicMBean {

    /**
     * Matched case-insensitively by getAttribute, so "CounterValue" also reads the value.
     */
    private static final String ATTRIBUTE_COUNTER_VALUE = "counterValue";

    private final PerfCounter realCounter;
    private final MBeanInfo beanInfo;
    private final ObjectName objectName;
    private final ICounterValueStrategy counterStrategy;

    /**
     * Shared by every decorator; the attribute is readable only, in line with the setters below,
     * which always throw.
     */
    private static final MBeanAttributeInfo[] DEFAULT_MBEAN_ATTRIBUTE_INFO = {
        new MBeanAttributeInfo(
        ATTRIBUTE_COUNTER_VALUE,
        "Double",
        "The value of the performance counter when sampled",
        true, // isReadable
        false, // isWritable
        false) // isIs
    };

    JmxPerfCounterDecorator(
            PerfCounter realCounter, ICounterValueStrategy counterStrategy, ALanguageResources languageResources) {
        this.realCounter = realCounter;
        this.counterStrategy = counterStrategy;
        // buildMBeanInfo and buildObjectName read this.realCounter rather than their parameter, so
        // that field must be assigned first.
        this.beanInfo = buildMBeanInfo(realCounter, languageResources);
        this.objectName = buildObjectName(realCounter, languageResources);
    }

    @Override
    public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {
        // A null or unknown name fails this test and ends in AttributeNotFoundException.
        if (ATTRIBUTE_COUNTER_VALUE.equalsIgnoreCase(attribute)) {
            return this.getCounterValue();
        }
        // We certainly want to throw an attribute not found exception
        throw new AttributeNotFoundException(String.format("Attribute [%s] is invalid.", attribute));
    }

    @Override
    public AttributeList getAttributes(String[] attributeNames) {
        AttributeList attributes = new AttributeList();

        // A null name array gives an empty list rather than an error.
        if (attributeNames == null) {
            return attributes;
        }

        for (String attributeName : attributeNames) {
            try {
                Object attributeValue = this.getAttribute(attributeName);
                Attribute attribute = new Attribute(attributeName, attributeValue);
                attributes.add(attribute);
            } catch (MBeanException | ReflectionException | AttributeNotFoundException mbrex) {
                JMRuntimeException jmrtex = new JMRuntimeException("Failure whilst collecting attributes");
                jmrtex.initCause(mbrex);
                throw jmrtex;
            }
        }
        return attributes;
    }

    @Override
    public MBeanInfo getMBeanInfo() {
        return this.beanInfo;
    }

    @Override
    public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        UnsupportedOperationException usex = new UnsupportedOperationException("Invoking an operation is not allowed.");
        // Wrapped in MBeanException so callers receive a declared JMX exception whose cause is the
        // unsupported-operation error.
        throw new MBeanException(usex, usex.getMessage());
    }

    @Override
    public void setAttribute(Attribute attribute) throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {
        UnsupportedOperationException usex = new UnsupportedOperationException("Setting the value of an attribute is not allowed.");
        throw new MBeanException(usex, usex.getMessage());
    }

    @Override
    public AttributeList setAttributes(AttributeList attributes) {
        UnsupportedOperationException usex = new UnsupportedOperationException("Setting the value of attributes is not allowed.");
        // setAttributes declares no checked exceptions, so the rejection is an unchecked
        // JMRuntimeException rather than an MBeanException.
        JMRuntimeException jmrtex = new JMRuntimeException("Cannot set multiple attributes.");
        jmrtex.initCause(usex);
        throw jmrtex;
    }

    ObjectName getObjectName() {
        return this.objectName;
    }

    /**
     * Example: object "A:B", counter "x,y" and instance "i" give
     * "Belvidor.Perfmon:00=A-B,01=x;y,name=i".
     */
    private ObjectName buildObjectName(PerfCounter counter, ALanguageResources languageResources) {
        // Format of Object name:
        // Belvidor.Perfmon:00=[object name],01=[counter name],name=[instance name]
        // counter representation
        CounterDefn counterDef = this.realCounter.getCounterDefn();
        ObjectDefn objDfn = counterDef.getObjectDefinition();
        ObjectID objectId = counterDef.getID();
        // The counter name comes from the resource for the counter's own ID; the object name comes
        // from the resource for the parent object's ID.
        LanguageResource counterRes = languageResources.getResource(objectId);
        String counterId = counterRes.getName();
        // instance 
        InstanceDefn instanceDefn = this.realCounter.getInstanceDefn();
        String performanceInstance = instanceDefn.getName();
        // parent object
        LanguageResource parentObject = languageResources.getResource(objDfn.getID());
        String objName = parentObject.getName();

        // Textual description .. make sure we exclude unfriendly contexts such as : ,
        String name = String.format("Postilion.Perfmon:00=%s,01=%s,name=%s",
                objName.replace(':', '-').replace(',', ';'),
                counterId.replace(':', '-').replace(',', ';'),
                performanceInstance.replace(':', '-').replace(',', ';'));
        // Only ':' and ',' are replaced, with '-' and ';' respectively; for example, instance
        // "q:1,2" yields name=q-1;2. Other characters that an unquoted ObjectName value cannot
        // hold, such as '=', still fail parsing and surface as XSoftwareFailure.
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException mnex) {
            throw new XSoftwareFailure("Error whilst creating the MBean ObjectName.", mnex);
        }
    }

    private Double getCounterValue() {
        // The strategy decides how the counter's reading becomes the Double reported to JMX.
        return this.counterStrategy.getValue(this.realCounter);
    }

    private MBeanInfo buildMBeanInfo(PerfCounter counter, ALanguageResources languageResources) {
        // The reported class name is PerfCounter's own, whatever the concrete counter class is.
        String managedClassName = PerfCounter.class.getName();
        // Counter Help
        CounterDefn counterDef = this.realCounter.getCounterDefn();
        counterDef.getObjectDefinition();
        ObjectID objectId = counterDef.getID();
        LanguageResource counterResources = languageResources.getResource(objectId);
        String counterHelp = counterResources.getHelp();

        MBeanInfo info = new MBeanInfo(managedClassName, counterHelp,
                DEFAULT_MBEAN_ATTRIBUTE_INFO, null, null, null);
        return info;
    }
}
