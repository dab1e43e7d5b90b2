package belvidor.realtime.sdk.scope.node;

import java.util.Enumeration;
import java.util.Vector;

import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.env.customclasses.XCustomClassException;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.node.AIntegrationDriver;
import belvidor.realtime.sdk.node.AIntegrationDriverEnvironment;
import belvidor.realtime.sdk.node.Action;
import belvidor.realtime.sdk.scope.RealtimeViewManager;
import belvidor.realtime.sdk.scope.events.IntegrationDriverConnectedEvent;
import belvidor.realtime.sdk.scope.events.IntegrationDriverDataEvent;
import belvidor.realtime.sdk.scope.events.IntegrationDriverDisconnectedEvent;
import belvidor.realtime.sdk.scope.util.Parameters;
import belvidor.realtime.sdk.util.XBelvidor;
import belvidor.realtime.sdk.util.XSoftwareFailure;

/**
 * Integration driver that publishes connect, disconnect and message events for one node to the
 * realtime view, optionally wrapping another integration driver named by the CustomClass
 * parameter. When one is wrapped, every callback is passed to it and its returned Action is still
 * published, so the view shows what the wrapped driver actually sent.
 */
public class PostViewIntegrationDriver extends AIntegrationDriver {
    private static final String ENTITY_TYPE = "IntegrationDriver";
    private static final String NAME_LABEL = "Name";
    private static final String CUSTOM_CLASS_LABEL = "CustomClass";
    private static final String PARAMETERS_LABEL = "Parameters";
    private static final String INTEGRATION_DRIVER_CATEGORY = "NODE INTEGRATION";
    private static final String SOURCE_SUFFIX = ".source";
    private static final String SINK_SUFFIX = ".sink";

    private String name;
    private AIntegrationDriver decorated_integration_driver;
    private String decorated_integration_driver_unique_name;

    /**
     * initialize the delegate decorator integration driver
     */
    @Override
    public void init(AIntegrationDriverEnvironment environment, String integration_driver_parameters,
            String integration_driver_custom_class_parameters) throws Exception {
        // The name must be set before the view entries are registered, because every published
        // entry is keyed as name plus ".source" or ".sink".
        this.name = getName(environment, integration_driver_parameters);
        // Both the source and sink entries are registered and activated up front, whichever side
        // this node turns out to be, so that later isPublishing checks for either suffix can
        // succeed.
        RealtimeViewManager.getInstance().setShouldPublish(true);
        RealtimeViewManager.getInstance().register(name + SOURCE_SUFFIX);
        RealtimeViewManager.getInstance().activate(name + SOURCE_SUFFIX);
        RealtimeViewManager.getInstance().register(name + SINK_SUFFIX);
        RealtimeViewManager.getInstance().activate(name + SINK_SUFFIX);

        // if no custom class parameter, just create a normal postview
        // integration driver
        String real_custom_class = getRealCustomClassName(environment, integration_driver_parameters);
        // A null class name leaves decorated_integration_driver null, and every callback then
        // falls back to the AIntegrationDriver base behaviour.
        if (real_custom_class != null) {
            // decorate node's real custom integration
            CustomClass cc = getRealCustomClass(real_custom_class);
            Class integration_driver_class = cc.getClassDefinition();
            // The unique name is stored so processResyncCommand can tell whether the configured
            // class has changed; it has the form "NODE INTEGRATION:" followed by the associated
            // name.
            this.decorated_integration_driver_unique_name = INTEGRATION_DRIVER_CATEGORY + ':' + cc.getAssociatedName();
            // The wrapped driver receives only the value of the Parameters entry plus the custom
            // class's own parameters, not the full parameter string given to this driver.
            this.decorated_integration_driver = (AIntegrationDriver) integration_driver_class.newInstance();
            String real_integration_driver_parameters = getRealIntegrationDriverParameters(environment,
                    integration_driver_parameters);
            // init nested integration driver
            this.decorated_integration_driver.init(environment, real_integration_driver_parameters, cc.getParameters());
        }
    }

    @Override
    public void close(AIntegrationDriverEnvironment environment) {
        // publish to realtime view that the integration driver is no longer
        // connected
        String name_suffix = SOURCE_SUFFIX;
        // The side is taken from the environment: a non-null sink node name means the ".sink"
        // entry is reported as disconnected, otherwise the ".source" entry is.
        if (environment.getSinkNodeName() != null) {
            name_suffix = SINK_SUFFIX;
        }
        String final_name = name + name_suffix;
        // Publishing failures are recorded and swallowed so the wrapped driver is still closed
        // below.
        try {
            if (RealtimeViewManager.getInstance().isPublishing(final_name)) {
                RealtimeViewManager.getInstance().publish(new IntegrationDriverDisconnectedEvent(final_name, 1));

            }
        } catch (Throwable ex) {
            EventRecorder.recordEvent(new XSoftwareFailure("Error while closing in integration driver '" + final_name
                    + "'.", ex));
        }
        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            closeDecoratedIntegrationDriver(environment);
        }
    }

    /**
     * Only the wrapped driver is told about remote connects; nothing is published to the view for
     * them.
     */
    @Override
    public void processConnectedToRemote(AIntegrationDriverEnvironment environment) throws Exception {
        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            this.decorated_integration_driver.processRemoteConnected(environment);
        }
    }

    @Override
    public void processConnectedToTranmgrSinkNode(AIntegrationDriverEnvironment environment) throws Exception {
        // publish to realtime view that the integration driver connected to
        // trannode
        publishConnectedToTransactionManager(SINK_SUFFIX);

        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            this.decorated_integration_driver.processTranmgrSinkNodeConnected(environment);
        }
    }

    @Override
    public void processConnectedToTranmgrSourceNode(AIntegrationDriverEnvironment environment) throws Exception {
        // publish to realtime view that the integration driver connected to
        // trannode
        publishConnectedToTransactionManager(SOURCE_SUFFIX);


        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            this.decorated_integration_driver.processTranmgrSourceNodeConnected(environment);
        }
    }

    @Override
    public void processDisconnectedFromRemote(AIntegrationDriverEnvironment environment) throws Exception {
        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            this.decorated_integration_driver.processRemoteDisconnected(environment);
        }
    }

    @Override
    public void processDisconnectedFromTranmgrSinkNode(AIntegrationDriverEnvironment environment) throws Exception {
        // publish to realtime view that the integration driver disconnected
        // from trannode
        publishDisconnectedFromTransactionManager(SINK_SUFFIX);

        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            this.decorated_integration_driver.processTranmgrSinkNodeDisconnected(environment);
        }
    }

    @Override
    public void processDisconnectedFromTranmgrSourceNode(AIntegrationDriverEnvironment environment) throws Exception {
        // publish to realtime view that the integration driver disconnected
        // from trannode
        publishDisconnectedFromTransactionManager(SOURCE_SUFFIX);

        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            this.decorated_integration_driver.processTranmgrSourceNodeDisconnected(environment);
        }
    }

    @Override
    public String processGetCommand(AIntegrationDriverEnvironment environment, String param) throws Exception {
        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            return this.decorated_integration_driver.processGetCommand(environment, param);
        } else {
            return super.processGetCommand(environment, param);
        }
    }

    /**
     * The wrapped driver processes the message first, and publishing happens afterwards, so a
     * publishing failure cannot change the returned Action. If the wrapped driver throws, nothing
     * is published for this message.
     */
    @Override
    public Action processMessageFromTranmgrSinkNode(AIntegrationDriverEnvironment environment, Iso8583Post msg)
            throws Exception {
        Action action;

        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            action = this.decorated_integration_driver.processMessageFromTranmgrSinkNode(environment, msg);
        } else {
            action = super.processMessageFromTranmgrSinkNode(environment, msg);
        }
        // publish the msg to realtime view
        publishMessageFromTransactionManager(msg, SINK_SUFFIX);
        // publish the messages to realtime view
        publishMessagesToTransactionManager(action);
        return action;
    }

    @Override
    public Action processMessageFromTranmgrSourceNode(AIntegrationDriverEnvironment environment, Iso8583Post msg)
            throws Exception {
        Action action;

        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            action = this.decorated_integration_driver.processMessageFromTranmgrSourceNode(environment, msg);
        } else {
            action = super.processMessageFromTranmgrSourceNode(environment, msg);
        }
        // publish the msg to realtime view
        publishMessageFromTransactionManager(msg, SOURCE_SUFFIX);
        // publish the messages to realtime view
        publishMessagesToTransactionManager(action);
        return action;
    }

    /**
     * Only the outgoing messages in the Action are published; the message received from the remote
     * side is not.
     */
    @Override
    public Action processMsgFromRemote(AIntegrationDriverEnvironment environment, Iso8583Post msg) throws Exception {
        Action action;

        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            action = this.decorated_integration_driver.processMsgFromRemote(environment, msg);
        } else {
            action = super.processMsgFromRemote(environment, msg);
        }
        // publish the messages to realtime view
        publishMessagesToTransactionManager(action);
        return action;
    }

    /**
     * Resync re-reads the name but does not register new view entries for it. If the name changes,
     * later publishes go to the new name only when the view is already publishing it.
     */
    @Override
    public void processResyncCommand(AIntegrationDriverEnvironment environment, String integration_driver_parameters,
            String integration_driver_custom_class_parameters) throws Exception {
        this.name = getName(environment, integration_driver_parameters);
        // init the decorated integration driver
        if (this.decorated_integration_driver != null) {
            String new_real_custom_class = getRealCustomClassName(environment, integration_driver_parameters);
            // if no custom class to decorate the post view
            if (new_real_custom_class == null) {
                closeDecoratedIntegrationDriver(environment);
            } else {
                CustomClass cc = getRealCustomClass(new_real_custom_class);
                String new_decorated_integration_driver_unique_name = INTEGRATION_DRIVER_CATEGORY + ':' + cc.getAssociatedName();
                // The comparison uses the unique name built from the associated name, not the
                // configured class string, so two strings that resolve to the same custom class
                // count as unchanged.
                if (this.decorated_integration_driver_unique_name.equals(new_decorated_integration_driver_unique_name)) {
                    this.decorated_integration_driver.processResyncCommand(environment, getRealIntegrationDriverParameters(environment,
                            integration_driver_parameters), cc.getParameters());
                } else {
                    this.closeDecoratedIntegrationDriver(environment);
                    // init also repeats the view registration and activation for the current name,
                    // besides building the new wrapped driver.
                    this.init(environment, integration_driver_parameters, integration_driver_custom_class_parameters);
                }
            }
        } else {
            this.init(environment, integration_driver_parameters, integration_driver_custom_class_parameters);
        }
    }

    @Override
    public Action processSetCommand(AIntegrationDriverEnvironment environment, String param, String value)
            throws Exception {
        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            return this.decorated_integration_driver.processSetCommand(environment, param, value);
        } else {
            return super.processSetCommand(environment, param, value);
        }
    }

    @Override
    public Action processTimeout(AIntegrationDriverEnvironment environment, String timer_name, Object echo_data)
            throws Exception {

        // is there a custom class to decorate the post view
        if (this.decorated_integration_driver != null) {
            return this.decorated_integration_driver.processTimeout(environment, timer_name, echo_data);
        } else {
            return super.processTimeout(environment, timer_name, echo_data);
        }
    }

    //
    //
    // protected methods
    //
    //

    /**
     * Get the IntegrationDriver Name from the parameters
     */
    protected String getName(AIntegrationDriverEnvironment environment, String integration_driver_parameters) {
        return Parameters.getNamedParameter(ENTITY_TYPE, environment.getName(), integration_driver_parameters,
                NAME_LABEL);
    }

    /**
     * Get the IntegrationDriver CustomClass from the parameters
     */
    protected String getRealCustomClassName(AIntegrationDriverEnvironment environment,
            String integration_driver_parameters) {
        return Parameters.getNamedParameter(ENTITY_TYPE, environment.getName(), integration_driver_parameters,
                CUSTOM_CLASS_LABEL);
    }

    /**
     * The class is looked up by unique name within the "NODE INTEGRATION" custom class category.
     */
    protected CustomClass getRealCustomClass(String real_custom_class) throws XBelvidor, XCustomClassException {
        ACustomClassSource class_source = CustomClassSourceFactory.getCustomClassSource(INTEGRATION_DRIVER_CATEGORY);
        return class_source.getCustomClassByUniqueName(real_custom_class);
    }

    protected String getRealIntegrationDriverParameters(AIntegrationDriverEnvironment environment,
            String integration_driver_parameters) {
        return Parameters.getNamedParameter(ENTITY_TYPE, environment.getName(), integration_driver_parameters,
                PARAMETERS_LABEL);
    }

    /**
     * Callers must check that a wrapped driver exists, since it is dereferenced without a check.
     * Both fields are cleared together so that later callbacks take the base-class path.
     */
    protected void closeDecoratedIntegrationDriver(AIntegrationDriverEnvironment environment) {

        decorated_integration_driver.close(environment);
        decorated_integration_driver = null;
        decorated_integration_driver_unique_name = null;

    }

    /**
     * publish to realtime view that messages were sent to the real
     * transaction manager
     */
    protected void publishMessagesToTransactionManager(Action action) {
        // The Action's outgoing message vector may be null when there is nothing to send, and then
        // nothing is published.
        Vector msgs_to_tranmgr = action.getMsgToTranmgr();
        if (msgs_to_tranmgr != null) {
            for (Enumeration e = msgs_to_tranmgr.elements(); e.hasMoreElements();) {
                Iso8583Post msg = (Iso8583Post) e.nextElement();
                String final_name;
                // Requests are published under the ".source" entry and everything else under
                // ".sink", whichever callback produced the Action.
                if (Iso8583Post.MsgType.isRequest(msg.getMsgType())) {
                    final_name = name + SOURCE_SUFFIX;
                } else {
                    final_name = name + SINK_SUFFIX;
                }
                // Each message is published separately, so a failure on one is recorded and the
                // rest are still published.
                try {
                    if (RealtimeViewManager.getInstance().isPublishing(final_name)) {
                        RealtimeViewManager.getInstance().publish(
                                new IntegrationDriverDataEvent(final_name, 0, msg));
                    }
                } catch (Throwable ex) {
                    EventRecorder.recordEvent(new XSoftwareFailure("Error sending data from integration driver '"
                            + final_name + "'.", ex));
                }
            }
        }
    }

    /**
     * publish to realtime view that a message was received from the
     * transaction manager
     */
    protected void publishMessageFromTransactionManager(Iso8583Post msg, String name_suffix) {
        String final_name = name + name_suffix;
        try {
            if (RealtimeViewManager.getInstance().isPublishing(final_name)) {
                // The second argument to the event is 1 here and 0 for messages sent to the
                // transaction manager, which separates the two directions in the view.
                RealtimeViewManager.getInstance().publish(
                        new IntegrationDriverDataEvent(final_name, 1, msg));
            }
        } catch (Throwable ex) {
            EventRecorder.recordEvent(new XSoftwareFailure("Error sending data from integration driver '" + final_name
                    + "'.", ex));
        }
    }

    /**
     * publish to realtime view that the integration driver is disconnecting from
     * trannode
     */
    protected void publishDisconnectedFromTransactionManager(String name_suffix) {
        // publish to realtime view that the integration driver disconnected
        // from trannode
        String final_name = name + name_suffix;
        try {
            if (RealtimeViewManager.getInstance().isPublishing(final_name)) {
                // This event uses 0 while close uses 1, so the two kinds of disconnect can be told
                // apart in the view.
                RealtimeViewManager.getInstance().publish(
                        new IntegrationDriverDisconnectedEvent(final_name, 0));
            }
        } catch (Throwable ex) {
            EventRecorder.recordEvent(new XSoftwareFailure("Error while disconnecting in integration driver '"
                    + final_name + "'.", ex));
        }
    }

    /**
     * publish to realtime view that the integration driver is connecting to
     * trannode
     */
    protected void publishConnectedToTransactionManager(String name_suffix) {
        // publish to realtime view that the integration driver connected
        // to trannode
        String final_name = name + name_suffix;
        try {
            if (RealtimeViewManager.getInstance().isPublishing(final_name)) {
                RealtimeViewManager.getInstance().publish(new IntegrationDriverConnectedEvent(final_name));
            }
        } catch (Throwable ex) {
            EventRecorder.recordEvent(new XSoftwareFailure("Error while handling connect in integration driver '"
                    + final_name + "'.", ex));
        }
    }

}
