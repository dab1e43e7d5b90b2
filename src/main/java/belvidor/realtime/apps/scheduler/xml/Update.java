/*
 * Wraps exactly one required scheduled_job element as the payload of an update command, bound
 * through its field by JAXB.
 */
package belvidor.realtime.apps.scheduler.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "update",
         propOrder = { "scheduledJob" })
public class Update {
	@XmlElement(name = "scheduled_job", required = true)
	protected ScheduledJob scheduledJob;

	public ScheduledJob getScheduledJob() {
		return scheduledJob;
	}

	public void setScheduledJob(ScheduledJob value) {
		this.scheduledJob = value;
	}

}
