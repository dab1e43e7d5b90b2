/*
 * Describes one scheduled job as JAXB-bound XML: identifying names, enabled and monitored flags,
 * optional free-text and plugin settings, and two required wrapper elements holding its schedules
 * and its ordered steps. JAXB fills the fields directly. The wrapper classes expose their lists
 * only through lazily created getters, which callers fill in place.
 */
package belvidor.realtime.apps.scheduler.xml;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the element sequence from name through steps. Any new field must be added to
 * this array, or the JAXB context will reject the class.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "scheduled_job",
         propOrder = { "name", "displayName", "enabled", "monitored", "applicationData", "customJobRunner", "description",
                       "uiPlugin", "schedules", "steps" })
public class ScheduledJob {
	@XmlElement(required = true)
	protected String name;

	@XmlElement(name = "display_name", required = true)
	protected String displayName;

	// enabled and monitored are primitive booleans, so a missing element reads false.
	protected boolean enabled;

	protected boolean monitored;

	@XmlElement(name = "application_data")
	protected String applicationData;

	@XmlElement(name = "custom_job_runner")
	protected String customJobRunner;

	protected String description;

	@XmlElement(name = "ui_plugin")
	protected String uiPlugin;

	// schedules and steps are required wrapper elements. The repeated schedule and step children
	// sit one level down, inside Schedules and Steps.
	@XmlElement(required = true)
	protected ScheduledJob.Schedules schedules;

	@XmlElement(required = true)
	protected ScheduledJob.Steps steps;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String value) {
		this.displayName = value;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		this.enabled = value;
	}

	public boolean isMonitored() {
		return monitored;
	}

	public void setMonitored(boolean value) {
		this.monitored = value;
	}

	public String getApplicationData() {
		return applicationData;
	}

	public void setApplicationData(String value) {
		this.applicationData = value;
	}

	public String getCustomJobRunner() {
		return customJobRunner;
	}

	public void setCustomJobRunner(String value) {
		this.customJobRunner = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getUiPlugin() {
		return uiPlugin;
	}

	public void setUiPlugin(String value) {
		this.uiPlugin = value;
	}

	public ScheduledJob.Schedules getSchedules() {
		return schedules;
	}

	public void setSchedules(ScheduledJob.Schedules value) {
		this.schedules = value;
	}

	public ScheduledJob.Steps getSteps() {
		return steps;
	}

	public void setSteps(ScheduledJob.Steps value) {
		this.steps = value;
	}

	// The list element type Schedule is referenced without an import, so it resolves to a class in
	// this package. java.util.List is spelled out in full to keep it apart from a same-package
	// List type.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "",
	         propOrder = { "schedule" })
	public static class Schedules {
		@XmlElement(required = true)
		protected java.util.List<Schedule> schedule;

		// Creates the list on first access and returns the live instance, never a copy. There is
		// no setter, so callers add or remove entries on the returned list, and JAXB fills the
		// field directly during unmarshalling.
		public java.util.List<Schedule> getSchedule() {
			if (schedule == null) {
				schedule = new ArrayList<Schedule>();
			}
			return this.schedule;
		}

	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "",
	         propOrder = { "step" })
	public static class Steps {
		@XmlElement(required = true)
		protected java.util.List<Step> step;

		// Same lazy pattern as getSchedule. The list keeps insertion order, which is the order the
		// step elements appear in the XML.
		public java.util.List<Step> getStep() {
			if (step == null) {
				step = new ArrayList<Step>();
			}
			return this.step;
		}

	}

}
