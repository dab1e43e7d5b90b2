package belvidor.realtime.apps.scheduler;

import java.net.URL;
import java.util.Iterator;

import belvidor.realtime.apps.scheduler.xml.Result;
import belvidor.realtime.apps.scheduler.xml.SchedulerCommand;
import belvidor.realtime.sdk.xml.XXmlValidationFailed;
import belvidor.realtime.sdk.xml.XmlObjectFactory;

/**
 * Holds one scheduler command together with its version, echo data and id, and converts it to and
 * from the XML form.
 */
public class SchedulerCommandDefn {
	// The scheduler command. This can be any one of ADD, UPDATE, LIST, DELETE or CONTROL.
	private ASchedulerCommand command;
	
	// Schema version format: v[major-revision].[minor-revision].[service-level]
	private String version = new String("v5.0.00");
	
	// Echo data received with the command. 
	private String echo_data = null;
	
	// The ID of the command
	private String id;


	public SchedulerCommandDefn() {
		this(null);
	}


	public SchedulerCommandDefn(ASchedulerCommand command) {
		this.command = command;
	}


	public void setCommand(ASchedulerCommand command) {
		this.command = command;
	}


	public ASchedulerCommand getCommand() {
		return command;
	}


	public String getVersion() {
		return version;
	}


	/**
	 * Set version schema version being used.
	 * @param version 	Schema version.
	 * @throws XSchedulerException 
	 */
	public void setVersion(String version) throws XSchedulerException {
		// Normally, we would check to see if the version was NULL. For the purposes of this implementation,
		// we _always_ expect a populated version tag.
		
		if (version == null) {
			// A missing version fails at once, so a command never carries an empty version.
			throw new IllegalArgumentException("Missing version string.");
		}
		
		// Validate the regular expression for version and throw an exception if there
		// is a mismatch.
		if (!version.matches("v\\d{1}.\\d{1}.\\d{2}")) {
			// Throws IllegalArgumentException rather than XSchedulerException, even though the
			// method declares the latter.
			throw new IllegalArgumentException("Malformed version string.");
		}
		
		this.version = version;
	}
	

	/**
	 * Set the command identifier.
	 * @param id	Command identifier.
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * Get the current command identifier.
	 * @return Current command identifier.
	 */
	public String getId() {
		return id;
	}

	
	/**
	 * Get the current echo data.
	 * @return Echo data received with this command.
	 */
	public String getEchoData() {
		return echo_data;
	}
	
	
	/**
	 * Set the echo data to return with the response.
	 * @param echo_data		The echo data.
	 */
	public void setEchoData(String echo_data) {
		this.echo_data = echo_data;
	}
	
	
	/**
	 * Configures this object to the received XML document.
	 */
	public void fromXml(String xml_data) throws XXmlValidationFailed, XSchedulerException {
		// The document is checked against the bundled XSD while it is parsed.
		URL schema = BootstrapResource.getXSDSchemaURL();
		this.fromXmlContainer((SchedulerCommand) XmlObjectFactory.fromXml(SchedulerCommand.class, xml_data, schema));
	}
	
	
	/**
	 * Configure this object using the specified XML container.
	 * @param scheduler_command_xml		XML command container.
	 * @throws XSchedulerException 
	 */
	public void fromXmlContainer(SchedulerCommand scheduler_command_xml) throws XSchedulerException {
		// The version is checked first, so a document with a bad version is rejected before the
		// command is built.
		setVersion(scheduler_command_xml.getVersion());
		setEchoData(scheduler_command_xml.getEchoData());
		setId(scheduler_command_xml.getId());
		
		//
		//	POSSIBLE COMMAND OVERLOAD. SHOULD REVIEW.
		//
		if (scheduler_command_xml.getAdd() != null) {
			this.command = new AddCommand();
			((AddCommand) command).setScheduledJob(new ScheduledJobDefn(scheduler_command_xml.getAdd().getScheduledJob()));
		}
		else if (scheduler_command_xml.getUpdate() != null) {
			this.command = new UpdateCommand();
			((UpdateCommand) command).setScheduledJob(new ScheduledJobDefn(scheduler_command_xml.getUpdate().getScheduledJob()));
		}
		else if (scheduler_command_xml.getDelete() != null) {
			this.command = new DeleteCommand();
			// A delete needs only the job name, so it is wrapped in an otherwise empty job
			// definition.
			ScheduledJobDefn delete_job = new ScheduledJobDefn();
			delete_job.setName(scheduler_command_xml.getDelete().getJobName());
			((DeleteCommand) command).setScheduledJob(delete_job);
		}
		else if (scheduler_command_xml.getList() != null) {
			this.command = new ListCommand();
			((ListCommand) command).setJobName(scheduler_command_xml.getList().getJobName());
		}
		else if (scheduler_command_xml.getControl() != null) {
			this.command = new ControlCommand();
			((ControlCommand) command).setJobName(scheduler_command_xml.getControl().getJobName());
			((ControlCommand) command).setProperty(scheduler_command_xml.getControl().getCommand());
		}
		else {
			// If the document carries none of the five command types, the command is rejected and
			// this.command is left unchanged.
			throw new XSchedulerException("No valid command type specified.");
		}
	}
	
	
	/**
	 * Takes the command result and creates an XML document with it.
	 * @return Result of scheduler command, serialized as XML.
	 * @throws Exception 
	 */
	public String toXmlResult() throws Exception {
		SchedulerCommand scheduler_cmd_xml = new SchedulerCommand();
		scheduler_cmd_xml.setVersion(getVersion());
		scheduler_cmd_xml.setEchoData(getEchoData());
		scheduler_cmd_xml.setId(getId());
		
		// A result element is written only when the command is a response; otherwise the reply
		// carries only version, echo data and id.
		if (command instanceof ASchedulerCommandResponse) {
			CommandResult result = (CommandResult) command;
			scheduler_cmd_xml.setResult(new Result());
			scheduler_cmd_xml.getResult().setMessage(result.getMessage());
			scheduler_cmd_xml.getResult().setResponseCode(result.getResponseCode());
			
			Iterator jobs = result.getResults().iterator(); 
			
			// The job list element is created only when there is at least one job, so an empty
			// result has no empty list element.
			if (jobs.hasNext()) {
				scheduler_cmd_xml.getResult().setScheduledJobs(new Result.ScheduledJobs());
			}
			
			while (jobs.hasNext()) {
				ScheduledJobDefn job_defn	= (ScheduledJobDefn) jobs.next();
				scheduler_cmd_xml.getResult().getScheduledJobs().getScheduledJob().add(job_defn.toXmlContainer());
			}
		}
		
		return XmlObjectFactory.toXmlString(scheduler_cmd_xml);
	}
}
