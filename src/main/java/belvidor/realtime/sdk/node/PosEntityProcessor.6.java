package belvidor.realtime.sdk.node;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import belvidor.realtime.sdk.AVersion;
import belvidor.realtime.sdk.activelink.ActiveLink;
import belvidor.realtime.sdk.config.ParticipantCfgManager;
import belvidor.realtime.sdk.crypto.CryptoManager;
import belvidor.realtime.sdk.env.App;
import belvidor.realtime.sdk.env.AppProcessor;
import belvidor.realtime.sdk.env.SystemProperties;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ApplicationContext;
import belvidor.realtime.sdk.eventrecorder.contexts.EndpointContext;
import belvidor.realtime.sdk.eventrecorder.events.NodePosEntityUserEvent;
import belvidor.realtime.sdk.eventrecorder.events.TraceClearCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceNewCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOffCommandReceived;
import belvidor.realtime.sdk.eventrecorder.events.TraceOnCommandReceived;
import belvidor.realtime.sdk.ipc.CollatedEndpoint;
import belvidor.realtime.sdk.ipc.IEndpoint;
import belvidor.realtime.sdk.message.Validator;
import belvidor.realtime.sdk.message.bitmap.Iso8583Post;
import belvidor.realtime.sdk.util.SnapshotIterator;
import belvidor.realtime.sdk.util.XSoftwareFailure;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * Handles trace, active/active forwarding and version commands and POS entity user events; trace
 * state is static, so it is shared by every processor in the process.
 */
public class PosEntityProcessor extends AppProcessor
{
	/**
	 * Synchronized sets, because they are static and reached through this shared state.
	 */
	private static Set<PosEntityId> trace_entities = Collections.synchronizedSet(new HashSet<>(20));
	private static Set<Integer> trace_instances = Collections.synchronizedSet(new HashSet<>(20));
	private static boolean trace_all = false;
	private static boolean trace_app = false;
	private static ApplicationContext app_context = null;
	private static Hashtable<Integer, SourceNodeInfo> participants_to_source_nodes = new Hashtable<>();
	private static ParticipantIntegrationDriverManager integration_driver_manager = null;
	static ParticipantCfgManager participant_cfg_mgr = null;
	private static ActiveLink active_link = null;
	/**
	 * Per processor state for the entity being handled; it is replaced by each newPosEntity call.
	 */
	private APosEntity current_pos_entity = null;
	private SourceNodeInfo current_source_node_info = null;
	/**
	 * Set after the current entity has been committed.
	 */
	private boolean current_pos_entity_committed = false;

	private final void processTraceCommand(String parm[], IEndpoint ep) throws Exception
	{
		// check for trace parms
		if(parm == null || parm.length == 0)
		{
			ep.send("Not enough parameters.");
		}

		// See if they are looking for a global trace command
		else if(parm.length == 1)
		{
			/* -------------------------------------------------
			 * process global trace command
			 * ------------------------------------------------- */
			processTraceAllCommand(parm[0], ep);
		}

		// They specified an entity to apply trace to,
		// or they specified an instance/participant...
		else
		{
			/* -------------------------------------------------
			 * check for global-global trace commands e.g. all/app/hsm
			 * ------------------------------------------------- */
			if(parm[0].equalsIgnoreCase("ALL"))
			{
				// "ALL ON" behaves like the single parameter form "ON"; any further parameters are
				// ignored.
				processTraceAllCommand(parm[1], ep);
			}
			else if(parm[0].equalsIgnoreCase("APP"))
			{
				processTraceAppCommand(parm[1], ep);
			}
			else if(parm[0].equalsIgnoreCase("HSM"))
			{
				CryptoManager.processTraceCommand(parm[1], ep);
			}

			// These commands are more specific depending on trace level,
			// but do not involve an entity
			else
			{
				//is this a multi-tenant participant specific command
				Integer participant_id = null;
				// Starts as the raw parameters and is replaced when an INSTANCE prefix is removed.
				String[] params = parm;

				if(isInstanceCommand(params[0]))
				{
					String instance = getInstanceFromCommand(params[0], ep);
					if (instance == null)
					{
						return;
					}
					// DEFAULT leaves the participant null, which selects the default instance.
					if(instance.equalsIgnoreCase("DEFAULT")==false)
					{
						participant_id = getParticipantIdForInstance(instance, ep);

						if(participant_id == null)
						{
							return;
						}
					}
					// Drops the INSTANCE token so the remaining parameters line up with a plain
					// command, e.g. {"INSTANCE:7", "T1", "ON"} becomes {"T1", "ON"}.
					params = removeInstanceFromCmdParameters(parm);
				}
				else if (SystemProperties.isMultiTenantEnvironment())
				{
					// In a multi-tenant environment every instance level command must name its
					// instance.
					ep.send("INSTANCE:<participant_name/participant_id> must be specified in a multi-tenant environment.");
					return;
				}

				// After any INSTANCE prefix is removed, a target and an operation are both
				// required.
				if(params.length < 2)
				{
					ep.send("Incorrect number of parameters.");
					return;
				}

				
				// Attempt to retrieve the node info for the specified participant...
				initSourceNodeInfo(participant_id);

				// Pipeline commands are matched before ALL and before entity ids, so a target the
				// integration driver manager claims is never treated as a terminal.
				if (integration_driver_manager.isCommandForPipeline(params[0]))
				{
					processTraceIntegrationCommand(params, ep);
				}
				else if("ALL".equalsIgnoreCase(params[0]))
				{
					// TRACE ALL per instance is only accepted for a named participant in a
					// multi-tenant environment.
					if(SystemProperties.isMultiTenantEnvironment())
					{
						if(participant_id == null)
						{
							ep.send("TRACE ALL is not supported for the default instance in a multi-tenant environment.");
							return;
						}
						else
						{
							processTraceInstanceAllCommand(params[1], participant_id, ep);
						}
					}
					else
					{
						ep.send("TRACE ALL is not supported per instance in a non multi-tenant environment.");
					}
					return;
				}
				else
				{
					//it could only be a pos entity command
					PosEntityId pos_entity_id = null;
					// The entity id takes its participant from the source node info chosen just
					// above, so that lookup must run first; a null participant selects the default
					// instance.
					pos_entity_id = PosEntityProcessor.createPosEntityId(
						params[0],
						current_source_node_info.getParticipantId());
					processTraceTerminalCommand(params[1], pos_entity_id, ep);
				}
			}
		}
	}

	/**
	 * Needs at least one element, since the result is one shorter; the caller only reaches here
	 * with two or more, so the result may hold a single entry, which the length check after it
	 * rejects.
	 */
	private String[] removeInstanceFromCmdParameters(String[] parameters)
	{
		String[] params = new String[parameters.length - 1];
		for(int i=1; i<parameters.length; i++)
		{
			params[i-1] = parameters[i];
		}
		return params;
	}

	/**
	 * param can be null
	 */
	private boolean isInstanceCommand(String param)
	{
		if(param == null)
		{
			return false;
		}

		// Case-insensitive prefix test, so "instance:x" also matches; the colon is checked later.
		return param.toUpperCase().startsWith("INSTANCE");
	}

	/**
	 * A configured name is tried before a numeric id, so a participant named "12" wins over
	 * participant id 12. The id must also exist and have a source node in this application,
	 * otherwise the user is told why and null is returned.
	 */
	private Integer getParticipantIdForInstance(String instance, IEndpoint ep)
	{
		Integer participant_id = null;

		participant_id = participant_cfg_mgr.getParticipantId(instance);
		if(participant_id == null)
		{
			//name lookup failed, try to interpret instance as id
			try
			{
				participant_id = Integer.valueOf(instance);
			}
			catch(NumberFormatException nfe)
			{
				ep.send ("Unknown Participant: " + instance);
				return null;
			}
		}

		if(participant_cfg_mgr.doesParticipantExist(participant_id) == false)
		{
			ep.send ("Unknown Participant with ID: " + participant_id);
			return null;
		}

		if(participants_to_source_nodes.containsKey(participant_id) == false)
		{
			ep.send (
				app_context.getName() +
				" has no participant instance configured for participant with ID " +
				participant_id +
				".");
			return null;
		}
		return participant_id;
	}

	/**
	 * Returns the text after the ':' of an INSTANCE:<name/id> parameter, or null if none is given.
	 */
	private String getInstanceFromCommand(String param, IEndpoint ep)
	{
		// Everything after the first colon is the instance, so "INSTANCE:acme" gives "acme" and
		// "INSTANCE:a:b" gives "a:b"; a missing colon or an empty remainder both report the
		// expected format and return null.
		int index = param.indexOf(':');
		if(index > 0)
		{
			String instance = param.substring(index+1);
			if(instance.length() == 0)
			{
				ep.send ("A participant name must be specified in the format INSTANCE:<participant_name/participant_id>.");
				return null;
			}
			return instance;
		}
		else
		{
			ep.send ("A participant name must be specified in the format INSTANCE:<participant_name/participant_id>.");
			return null;
		}
	}

	private void processTraceInstanceAllCommand(String operation, Integer participant_id, IEndpoint ep) throws Exception
	{
		// Replies are gathered and sent once at the end.
		CollatedEndpoint collated_ep = new CollatedEndpoint(ep);
		// The static trace sets are changed below, so the application is kept single threaded for
		// this command.
		singleThreadApp();		//make sure we are single threaded

		if(operation.equalsIgnoreCase("ON"))
		{
			trace_instances.add(participant_id);
			integration_driver_manager.enablePipelineTracing(participant_id);
			collated_ep.send("Instance: OK");
		}
		else if(operation.equalsIgnoreCase("OFF"))
		{
			//turn off tracing on all entities of this participant
			SnapshotIterator iterator = new SnapshotIterator(trace_entities);
			while(iterator.hasNext())
			{
				PosEntityId pos_entity_id = (PosEntityId)iterator.next();
				Integer pos_entity_participant_id = null;
				if(pos_entity_id instanceof ParticipantPosEntityId)
				{
					pos_entity_participant_id = ((ParticipantPosEntityId)pos_entity_id).getParticipantId();
				}
				// Entities that are not ParticipantPosEntityId leave the participant null, and
				// equals on null is false, so they are never touched by a per-instance command.
				if(participant_id.equals(pos_entity_participant_id))
				{
					stopTerminalTrace(pos_entity_id, ep);
				}
			}
			trace_instances.remove(participant_id);
			integration_driver_manager.disablePipelineTracing(participant_id);
			collated_ep.send("Instance: OK");
		}
		else if(operation.equalsIgnoreCase("CLEAR"))
		{
			String participant_name = participant_cfg_mgr.getParticipantName(participant_id);

			cleanParticipantTerminalTraces(participant_name, collated_ep);

			// Entity ids of this participant are dropped from the trace set only while the
			// instance or global trace is on.
			if(trace_instances.contains(participant_id) || trace_all)
			{
				SnapshotIterator iterator = new SnapshotIterator(trace_entities);
				while(iterator.hasNext())
				{
					PosEntityId pos_entity_id = (PosEntityId)iterator.next();
					Integer pos_entity_participant_id = null;
					if(pos_entity_id instanceof ParticipantPosEntityId)
					{
						pos_entity_participant_id = ((ParticipantPosEntityId)pos_entity_id).getParticipantId();
					}
					if(participant_id.equals(pos_entity_participant_id))
					{
						trace_entities.remove(pos_entity_id);
					}
				}
			}
			collated_ep.send("Instance: " + participant_name + " entity traces cleared.");
		}
		else if(operation.equalsIgnoreCase("NEW"))
		{
			SnapshotIterator iterator = new SnapshotIterator(trace_entities);
			while(iterator.hasNext())
			{
				PosEntityId pos_entity_id = (PosEntityId)iterator.next();
				Integer pos_entity_participant_id = null;
				if(pos_entity_id instanceof ParticipantPosEntityId)
				{
					pos_entity_participant_id = ((ParticipantPosEntityId)pos_entity_id).getParticipantId();
				}
				if(participant_id.equals(pos_entity_participant_id))
				{
					startNewTerminalTrace(pos_entity_id, ep);
				}
			}
			collated_ep.send("Instance: OK");
		}
		else if(operation.equalsIgnoreCase("?"))
		{
			//report whether we trace this instance
			if(trace_all)
			{
				collated_ep.send ("Tracing is currently enabled for all entities.");
			}
			else
			{
				String instance_name = participant_cfg_mgr.getParticipantName(participant_id);
				if(instance_name == null)
				{
					instance_name = "Participant ID: " + participant_id;
				}

				if(trace_instances.contains(participant_id))
				{
					collated_ep.send ("Global: OFF; Instances: Tracing enabled for instance " + instance_name + ".");
				}
				else
				{
					collated_ep.send ("Global: OFF; Instances: Tracing disabled for instance " + instance_name + ".");
				}
			}
		}
		else
		{
			collated_ep.send ("Unknown parameter");
		}

		ep.send(collated_ep.getCollatedData());
	}

	private void processTraceIntegrationCommand(String[] params, IEndpoint ep) throws Exception
	{
		integration_driver_manager.processTraceIntegrationCommand(params, ep, new PosEntityProcessorIntegrationEnvironment(this));
	}

	private void processTraceTerminalCommand(String param, PosEntityId pos_entity_id, IEndpoint ep) throws Exception
	{
		// A fresh entity is set up for the id; an unknown id reports the error and stops.
		newPosEntity();
		if(initPosEntity(pos_entity_id) == false)
		{
			ep.send ("Unknown entity '" + pos_entity_id + "'");
			return;
		}

		// The entity state is committed in finally, so trace changes made before a failure are
		// still stored; an unknown entity returns before this block and commits nothing.
		try
		{
			if(param.equalsIgnoreCase("ON"))
			{
				startTerminalTrace(pos_entity_id, ep);
				ep.send("OK");
			}
			else if(param.equalsIgnoreCase("OFF"))
			{
				// OFF for one entity is refused while global tracing is on, because that entity
				// would still be traced.
				if(trace_all)
				{
					ep.send("ERROR\nTracing is currently enabled for all entities.");
				}
				else
				{
					stopTerminalTrace(pos_entity_id, ep);
					ep.send("OK");
				}
			}
			else if(param.equalsIgnoreCase("CLEAR"))
			{
				clearTerminalTrace(pos_entity_id, ep);
				ep.send("OK");
			}
			else if(param.equalsIgnoreCase("NEW"))
			{
				startNewTerminalTrace(pos_entity_id, ep);
				ep.send("OK");
			}
			else if(param.equalsIgnoreCase("?"))
			{
				//test if we will trace this entity
				if(trace_all)
				{
					ep.send ("Tracing is currently enabled for all entities.");
				}
				else if(trace_entities.contains(pos_entity_id))
				{
					ep.send ("ON");
				}
				else
				{
					ep.send ("OFF");
				}
			}
			else
			{
				ep.send ("UNKNOWN PARAMETER");
			}
		}
		finally
		{
			//commit the state of the current PosEntity
			current_pos_entity.commit(current_source_node_info);
			current_pos_entity_committed = true;
		}
	}

	private final void processTraceAppCommand(String trace_switch, IEndpoint ep) throws Exception
	{
		CollatedEndpoint collated_ep = new CollatedEndpoint(ep);

		if(trace_switch.equalsIgnoreCase("ON"))
		{
			//record an event to announce the application is turning trace on
			EventRecorder.recordEvent(new TraceOnCommandReceived(
					new AContext[]{new EndpointContext(ep), app_context},
					new String[]{"TRACE_" + App.getName() + "_ON"}));
			trace_app = true;
			collated_ep.send ("Application: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("OFF"))
		{
			//record an event to announce the application is turning trace off
			EventRecorder.recordEvent(new TraceOffCommandReceived(
					new AContext[]{new EndpointContext(ep), app_context},
					new String[]{"TRACE_" + App.getName() + "_OFF"}));
			trace_app = false;
			collated_ep.send ("Application: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("CLEAR"))
		{
			//record an event to announce the application is clearing all the traces
			EventRecorder.recordEvent(new TraceClearCommandReceived(
					new AContext[]{new EndpointContext(ep), app_context},
					new String[]{"TRACE_" + App.getName() + "_CLEAR"}));
			collated_ep.send ("Application: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("NEW"))
		{
			//record an event to announce the application is starting a new trace
			EventRecorder.recordEvent(new TraceNewCommandReceived(
					new AContext[]{new EndpointContext(ep), app_context},
					new String[]{"TRACE_" + App.getName() + "_NEW"}));
			collated_ep.send ("Application: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("?"))
		{
			collated_ep.send ("Application: " + ((trace_app) ? "ON" : "OFF") + ";");
		}
		else
		{
			collated_ep.send("UNKNOWN PARAMETER");
			return;
		}

		// The HSM trace follows the same switch as the application trace, so every accepted
		// application command is applied to the crypto manager too.
		collated_ep.send("HSM: ");
		CryptoManager.processTraceCommand(trace_switch, collated_ep);
		collated_ep.send(";");
		ep.send(collated_ep.getCollatedData());
	}

	private final void processTraceAllCommand(String trace_switch, IEndpoint ep) throws Exception
	{
		CollatedEndpoint collated_ep = new CollatedEndpoint(ep);

		singleThreadApp();		//make sure we are single threaded

		// Application and HSM output go into the same collated endpoint, so one reply carries
		// Application, HSM and Global parts in that order.
		processTraceAppCommand(trace_switch, collated_ep);

		if(trace_switch.equalsIgnoreCase("ON"))
		{
			trace_all = true;
			integration_driver_manager.enablePipelineTracing();
			collated_ep.send ("Global: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("OFF"))
		{
			trace_all = false;
			integration_driver_manager.disablePipelineTracing();
			SnapshotIterator iterator = new SnapshotIterator(trace_entities);
			while(iterator.hasNext())
			{
				PosEntityId pos_entity_id = (PosEntityId)iterator.next();
				stopTerminalTrace(pos_entity_id, ep);
			}
			// Clearing the instance set turns off per-instance tracing; per-entity traces were
			// already stopped in the loop above.
			trace_instances.clear();	// this also disables tracing for all instances.
			collated_ep.send ("Global: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("CLEAR"))
		{
			int nr_terminals = 0;
			if (SystemProperties.isMultiTenantEnvironment())
			{
				nr_terminals = cleanAllExistingParticipantTerminalTraces(ep);
			}
			else
			{
				nr_terminals = cleanAllExistingTerminalTraces(ep);
			}
			// The count comes from the trace cleanup, not from this set, so the reply can report
			// cleared traces even when no entity is currently flagged.
			trace_entities.clear();
			if(nr_terminals == 0)
			{
				collated_ep.send ("Global: No entity traces cleared.;");
			}
			else
			{
				collated_ep.send ("Global: " + nr_terminals + " entity traces cleared.;");
			}
		}
		else if(trace_switch.equalsIgnoreCase("NEW"))
		{
			SnapshotIterator iterator = new SnapshotIterator(trace_entities);
			while(iterator.hasNext())
			{
				PosEntityId pos_entity_id = (PosEntityId)iterator.next();
				startNewTerminalTrace(pos_entity_id, ep);
			}
			collated_ep.send ("Global: OK;");
		}
		else if(trace_switch.equalsIgnoreCase("?"))
		{
			//report what is being traced
			if(trace_all)
			{
				collated_ep.send ("Global: ON;");
			}
			else if(trace_entities.isEmpty() == false)
			{
				// Builds a quoted list, e.g. two entities give "'A', 'B'".
				StringBuilder str = new StringBuilder();
				String separator = "";
				for(PosEntityId trace_entity : trace_entities)
				{
					str.append(separator).append("'" + trace_entity + "'");
					separator = ", ";
				}
				collated_ep.send ("Global: OFF;Entities: Tracing enabled for entities: " + str + ".;");
			}
			else
			{
				collated_ep.send ("Global: OFF;Entities: Tracing not enabled for any specific entities.;");
			}
		}
		else
		{
			collated_ep.send("UNKNOWN PARAMETER");
		}

		ep.send(collated_ep.getCollatedData());
	}

	private final void processAASfwdCommand(String[] parm, IEndpoint ep) throws Exception
	{
		if(parm == null || parm.length != 1)
		{
			ep.send("Invalid number of parameters.");
		}
		else
		{
			// All forwarding commands need an active link; without one the user is told so.
			if(active_link == null)
			{
				ep.send("Application is not configured for active/active.");
				return;
			}

			if(parm[0].equalsIgnoreCase("START"))
			{
				active_link.startQueues();
				ep.send("OK");
			}
			else if(parm[0].equalsIgnoreCase("STOP"))
			{
				active_link.stopQueues();
				ep.send("OK");
			}
			else if(parm[0].equalsIgnoreCase("STATUS"))
			{
				ep.send(active_link.getQueuesStatus());
			}
			else if(parm[0].equals("?"))
			{
				ep.send(active_link.isQueuesStopped());
			}
			else
			{
				ep.send("Invalid parameters.");
			}
		}
	}

	/**
	 * Resubmit messages based on a comma separated list of msg_nr values
	 */
	private final void processAASfwdResubmitCommand(String[] parm, IEndpoint ep) throws Exception
	{
		if(parm == null || parm.length != 1)
		{
			ep.send("Invalid number of parameters.");
		}
		else
		{
			if(active_link == null)
			{
				ep.send("Application is not configured for active/active.");
				return;
			}

			// Each comma separated number is checked with isValidN before parsing, so "12,x,15"
			// resubmits 12 and 15 and reports x as invalid.
			String[] msg_nr_list = Pack.split(parm[0], ',');
			// One reply is built for the whole list, each result on its own line.
			String responses = "";

			for(int i = 0; i < msg_nr_list.length; i++)
			{
				String msg_nr = msg_nr_list[i];
				if(Validator.isValidN(msg_nr) == false)
				{
					responses += "\nInvalid msg_nr '" + msg_nr + "'.\n";
				}
				else
				{
					if(active_link.resubmitMessage(Long.parseLong(msg_nr)))
					{
						responses += "\nMessage " + msg_nr + " resubmitted.\n";
					}
					else
					{
						responses += "\nMessage " + msg_nr + " failed to resubmit.\n";
					}
				}
			}

			ep.send(responses);
		}
	}

	/**
	 * Abort messages based on a comma separated list of message numbers
	 */
	private final void processAASfwdAbortCommand(String[] parm, IEndpoint ep) throws Exception
	{
		if(parm == null || parm.length != 1)
		{
			ep.send("Invalid number of parameters.");
		}
		else
		{
			if(active_link == null)
			{
				ep.send("Application is not configured for active/active.");
				return;
			}

			// Same format as resubmit: one reply line per number, invalid entries reported and
			// skipped.
			String[] msg_nr_list = Pack.split(parm[0], ',');
			String responses = "";

			for(int i = 0; i < msg_nr_list.length; i++)
			{
				String msg_nr = msg_nr_list[i];
				if(Validator.isValidN(msg_nr) == false)
				{
					responses += "\nInvalid tran_nr '" + msg_nr + "'.\n";
				}
				else
				{
					if(active_link.abortMessage(Long.parseLong(msg_nr)))
					{
						responses += "\nMessage " + msg_nr + " aborted.\n";
					}
					else
					{
						responses += "\nMessage " + msg_nr + " failed to abort.\n";
					}
				}
			}

			ep.send(responses);
		}
	}

	private final void processVersionCommand(IEndpoint ep) throws Exception
	{
		// Null means no version details exist, and a placeholder is sent instead.
		String global_version = AVersion.getGlobalVersionString(true);
		if(global_version == null)
		{
			ep.send("<NO VERSION INFORMATION AVAILABLE>");
		}
		else
		{
			ep.send(global_version);
		}
	}

	/**
	 * Source node info is set before the entity is created and initialised; failing to initialise
	 * aborts the event with a software failure.
	 */
	private final void processUserEvent(PosEntityEvent event) throws Exception
	{
		//find out who the event is from and initialize the source node info
		initSourceNodeInfo(event.getParticipantId());

		newPosEntity();

		if(initPosEntity(event.getPosEntityIdObject()) == false)
		{
			throw new XSoftwareFailure("PosEntityProcessor could not be initialize on a user event");
		}

		//record the user event
		recordEvent(new NodePosEntityUserEvent(new Object[]{event}));

		Action action = current_pos_entity.processUserEvent(current_source_node_info, event.getObject());
		PosEntityProcessorIntegrationEnvironment pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);

		//If a pipeline has been configured, translate the action before it is performed
		if(integration_driver_manager.hasPipeline(pep_int_env))
		{
			// The entity action is only translated when a pipeline is configured for this
			// environment.
			ActionTranslator translator = new ActionTranslator(pep_int_env);
			action = translator.translateAction(action, false);
		}
		performAction(action);
	}

	private final void processIntegrationUserEvent(IntegrationEvent event) throws Exception
	{
		newPosEntity();

		PosEntityProcessorIntegrationEnvironment pep_int_env = event.getPEPIntegrationEnv();
		initSourceNodeInfo(pep_int_env.getParticipantId());

		Action action = integration_driver_manager.processUserEvent(event, pep_int_env);

		boolean processed_by_pipeline = integration_driver_manager.wasEventProcessedByPipeline(action);

		// Events not handled by a pipeline produce no action at all.
		if(processed_by_pipeline)
		{
			Vector messages_to_remote = null;
			Vector messages_to_tranmgr = null;

			if(action != null)
			{
				messages_to_remote = action.getMsgToRemote();
				messages_to_tranmgr = action.getMsgToTranmgr();
			}

			//If there are no messages for the remote but there are messages for the
			//transaction manager, use the first of those to initialize the POS entity.
			if ((messages_to_remote == null || messages_to_remote.size() == 0)
					&& messages_to_tranmgr != null && messages_to_tranmgr.size() > 0)
			{
				// With nothing for the remote, the entity is initialised from the first
				// transaction manager message, and the environment is built again so it reflects
				// that entity.
				Iso8583Post first_msg_to_tranmgr = (Iso8583Post)messages_to_tranmgr.firstElement();
				initPosEntity(first_msg_to_tranmgr);
				pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
			}

			ActionTranslator translator = new ActionTranslator(pep_int_env);
			// Pipeline-produced actions are translated with the flag true; entity actions
			// elsewhere use false.
			action = translator.translateAction(action, true);

			if(action != null)
			{
				performAction(action);
			}
		}
	}

	private void processActiveActivePartnerConnected() throws Exception
	{
		//Process the partner connection for the default instance (null) and each participant instance
		Set<Integer> pep_instances = new HashSet<Integer>();
		// Null stands for the default instance; a HashSet holds one null, and the visiting order
		// of instances is not fixed.
		pep_instances.add(null);
		pep_instances.addAll(participants_to_source_nodes.keySet());

		// One entity object is reused for every instance in the loop.
		newPosEntity();

		PosEntityProcessorIntegrationEnvironment pep_int_env = null;

		for(Integer instance: pep_instances)
		{
			initSourceNodeInfo(instance);

			Action action = null;
			// In a non multi-tenant setup only the default instance gives the event to the POS
			// entity; participant instances still go through the pipeline.
			if (SystemProperties.isMultiTenantEnvironment() || instance == null)
			{
				action = current_pos_entity.processActiveActivePartnerConnected(current_source_node_info);
			}

			pep_int_env = new PosEntityProcessorIntegrationEnvironment(this);
			Action pipeline_action = integration_driver_manager.processActiveActivePartnerConnected(pep_int_env);

			if (integration_driver_manager.hasPipeline(pep_int_env))
			{
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				action = translator.translateAction(action, false);
			}

			if (integration_driver_manager.wasEventProcessedByPipeline(pipeline_action))
			{
				ActionTranslator translator = new ActionTranslator(pep_int_env);
				pipeline_action = translator.translateAction(pipeline_action, true);
				// When the pipeline handled the event, its translated action is merged with the
				// entity action so both are performed.
				action = IntegrationDriverManager.mergeActions(action, pipeline_action);
			}

			performAction(action);
		}
	}
}
