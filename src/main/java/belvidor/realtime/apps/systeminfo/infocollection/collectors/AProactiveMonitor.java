package belvidor.realtime.apps.systeminfo.infocollection.collectors;

import java.util.ArrayList;
import java.util.Iterator;

import belvidor.realtime.apps.systeminfo.infocollection.XInfoCollection;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.apps.systeminfo.infocollection.proactivemonitoring.ProactiveMonitoringFlag;
import belvidor.realtime.apps.systeminfo.infocollection.proactivemonitoring.ProactiveMonitoringFlag.ESeverity;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.events.ProactiveMonitorError;
import belvidor.realtime.sdk.eventrecorder.events.ProactiveMonitorWarning;

/**
 * The base class for all proactive monitoring data miners.
 * 
 */
public abstract class AProactiveMonitor extends ASectionCollector {

    /**
     * Flags accumulate for the life of the instance and are never cleared here, so calling collect
     * twice on one instance reports the first run's flags again.
     */
    private ArrayList<ProactiveMonitoringFlag> flags = new ArrayList<ProactiveMonitoringFlag>();

    /**
     * Applies the given severity rating to the given info item. Any parent
     * items (up to the root) will also be marked with the given severity.
     * 
     * @param item
     * @param severity
     *            The severity rating to apply.
     */
    public void paintSeverity(AInfoItem item, ESeverity severity) {

        AInfoItem parent = item;

        // Walks from the item up to the root, so a flag on a leaf also colours every enclosing
        // section.
        while (parent != null) {
            Object metadata_severity;
            metadata_severity = parent.getMetaData("severity");

            // ERROR is sticky: once an item or any ancestor is marked ERROR, a later WARNING never
            // downgrades it, while any other existing value is overwritten.
            if (metadata_severity != ESeverity.ERROR) {
                parent.putMetaData("severity", severity);
            }

            parent = parent.getParent();
        }
    }

    /**
     * Returns an array of all flags identified by this instance.
     * 
     * @return An array of all flags identified by this instance.
     */
    public ProactiveMonitoringFlag[] getFlags() {
        // The result is a fresh array sized to the current flags; changing it does not affect this
        // monitor.
        return flags
                .toArray(new ProactiveMonitoringFlag[flags.size()]);
    }

    /**
     * Returns the name of this data miner's section/report.
     * 
     * @return The name of this data miner's section/report.
     */
    public abstract String getSectionName();

    /**
     * All implementations of this class must implement this method, which does
     * the actual work of mining the collected data and raising the relevant
     * flags.
     * 
     * @param system_info
     *            A reference to the root item of the SystemInfo report (which
     *            contains all other data - those already collected and those yet
     *            to be collected).
     * 
     * @see raiseFlag(AInfoItem, ProactiveMonitoringFlag)
     * @see raiseFlag(ProactiveMonitoringFlag)
     * 
     * @throws XInfoCollection
     */
    protected abstract void mine(InfoPage system_info) throws XInfoCollection;

    /**
     * Raises the given flag and associates it with the given info item.
     * 
     * @param item
     *            The info item to associate the given flag with. This info item
     *            will be flagged with the flag's severity rating. If the given
     *            item is null, the given flag will not be associated with any
     *            items.
     * @param flag
     *            The flag to raise.
     */
    protected void raiseFlag(AInfoItem item, ProactiveMonitoringFlag flag) {

        // The flag is recorded even when item is null, so it still appears in the report and the
        // published event.
        this.flags.add(flag);

        if (item != null) {
            paintSeverity(item, flag.getSeverity());
        }
    }

    /**
     * Raises the given flag, which is not associated with any information item.
     * 
     * @param flag
     *            The flag to raise.
     */
    protected void raiseFlag(ProactiveMonitoringFlag flag) {
        raiseFlag(null, flag);
    }

    /**
     * Publishes all flags that have been identified/raised by this mining
     * instance.
     */
    protected void publishFlags() {

        // With no flags, no event is recorded at all.
        if (flags.size() > 0) {

            ProactiveMonitoringFlag flag;
            ESeverity severity = ESeverity.WARNING;

            boolean referral_added = false;

            StringBuffer description = new StringBuffer();

            String report_referral = "\n...\n\n"
                    + "Some items could not be displayed.  Please refer to the \""
                    + getSectionName()
                    + "\" section of the SystemInfo report for a complete list.";

            String flag_description;
            // Leaves room for the referral text so the event body stays within 4000 characters;
            // with a referral of about 140 characters, roughly 3860 remain for flag descriptions.
            int max_event_body = (4000 - report_referral.length());

            for (Iterator i = flags.iterator(); i.hasNext();) {
                flag = (ProactiveMonitoringFlag) i.next();
                flag_description = flag.getCompleteDescription();

                // A flag that does not fit is skipped, but later shorter flags may still be
                // appended after the referral text.
                if (description.length() + flag_description.length() <= max_event_body) {
                    description.append(flag_description);
                }
                else {
                    // The referral is appended at most once, however many flags overflow.
                    if (referral_added == false) {
                        description.append(report_referral);
                        referral_added = true;
                    }
                }

                // One ERROR flag makes the whole published event an error; otherwise it stays a
                // warning.
                if (flag.getSeverity() == ESeverity.ERROR) {
                    severity = ESeverity.ERROR;
                }
            }

            String[] detail = { description.toString() };

            switch (severity) {
            case WARNING:
                EventRecorder.recordEvent(new ProactiveMonitorWarning(detail));
                break;
            case ERROR:
                EventRecorder.recordEvent(new ProactiveMonitorError(detail));
                break;
            }
        }
    }

    /**
     * Collects all information for this data collector, creates a Section
     * containing all retrieved information, and returns this Section.
     * 
     * @return
     * @throws XInfoCollection
     */
    public Section collect(InfoPage system_info) throws XInfoCollection {

        Section monitor_section = null;

        // Mining must run first because it fills the flag list that the loop below turns into
        // properties.
        this.mine(system_info);

        // add errors and warnings subsections even if there are none.
        String description;

        ArrayList<Property> errors = new ArrayList<Property>();
        ArrayList<Property> warnings = new ArrayList<Property>();

        for (Iterator i = flags.iterator(); i.hasNext();) {
            ProactiveMonitoringFlag flag = (ProactiveMonitoringFlag) i.next();
            ESeverity severity = flag.getSeverity();

            Property warning;
            Property error;

            switch (severity) {
            case WARNING:

                description = flag.getDescription();

                if (description == null) {
                    warning = new Property(flag.getType(), flag.getMessage());
                }
                else {
                    warning = new Property(flag.getType(), flag.getMessage(),
                            description);
                }

                warnings.add(warning);
                // The property has no parent yet, so this marks only the property itself; the
                // section is marked separately below.
                paintSeverity(warning, severity);

                if (flag.getContexts() != null) {
                    warning.putMetaData("context", flag.getContexts());
                }
                break;

            case ERROR:

                description = flag.getDescription();

                if (description == null) {
                    error = new Property(flag.getType(), flag.getMessage());
                }
                else {
                    error = new Property(flag.getType(), flag.getMessage(),
                            description);
                }

                errors.add(error);
                paintSeverity(error, severity);

                if (flag.getContexts() != null) {
                    error.putMetaData("context", flag.getContexts());
                }
                break;

            // Only WARNING and ERROR are supported; any other severity aborts collection before
            // any section is built or any event is published.
            default:
                throw new XInfoCollection("Unsupported flag severity '"
                        + severity.toString() + "' encountered in '"
                        + this.getSectionName() + "' proactive"
                        + " monitoring data miner.");
            }
        }

        // creating the output starting at the leaves and working inwards.
        monitor_section = new Section(getSectionName());

        // ---- errors --------------------------------------------------------
        Section errors_section = new Section("Errors (" + errors.size() + ")");

        if (errors.size() > 0) {

            paintSeverity(errors_section, ESeverity.ERROR);

            for (Iterator i = errors.iterator(); i.hasNext();) {
                errors_section.addProperty((Property) i.next());
            }
        }
        else {
            // An empty placeholder property is added so the Errors section is always present, even
            // with a count of zero.
            errors_section.addProperty(new Property("No errors were reported",
                    ""));
        }

        monitor_section.addSection(errors_section);

        // ---- warnings ------------------------------------------------------
        Section warnings_section = new Section("Warnings (" + warnings.size()
                + ")");

        if (warnings.size() > 0) {

            paintSeverity(warnings_section, ESeverity.WARNING);

            for (Iterator i = warnings.iterator(); i.hasNext();) {
                warnings_section.addProperty((Property) i.next());
            }
        }
        else {
            warnings_section.addProperty(new Property(
                    "No warnings were reported", ""));
        }

        monitor_section.addSection(warnings_section);

        // Publishing happens last, so if mining or section building throws, no event is recorded.
        publishFlags();

        return monitor_section;
    }
}
