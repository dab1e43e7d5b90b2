/*
 * Builds a system information report from plug-in collectors loaded from two custom class
 * categories. The constructor loads, validates and initialises every enabled section collector and
 * additional info collector, and it computes two orders over the same section details objects: one
 * for running the collectors and one for displaying their sections. collect() runs the section
 * collectors in execution order and replaces each failure with an error section. It then rebuilds
 * the page with the heading and the sections in display order. Last, it runs the additional info
 * collectors against items looked up by path in that final page. Building the execution order uses
 * static state in SectionCollectorExecution, so the constructor holds that class's lock while the
 * order is built.
 */
package belvidor.realtime.apps.systeminfo.infocollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import belvidor.realtime.apps.systeminfo.ASystemInfoExecutionPhase;
import belvidor.realtime.apps.systeminfo.SystemInfoConfig;
import belvidor.realtime.apps.systeminfo.XPlugInInit;
import belvidor.realtime.apps.systeminfo.infocollection.collectors.AAdditionalInfoCollector;
import belvidor.realtime.apps.systeminfo.infocollection.collectors.ASectionCollector;
import belvidor.realtime.apps.systeminfo.infocollection.helpers.InfoCollectionHelper;
import belvidor.realtime.apps.systeminfo.infocollection.items.AInfoItem;
import belvidor.realtime.apps.systeminfo.infocollection.items.Heading;
import belvidor.realtime.apps.systeminfo.infocollection.items.InfoPage;
import belvidor.realtime.apps.systeminfo.infocollection.items.Property;
import belvidor.realtime.apps.systeminfo.infocollection.items.Section;
import belvidor.realtime.sdk.env.customclasses.ACustomClassSource;
import belvidor.realtime.sdk.env.customclasses.CustomClass;
import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.env.customclasses.CustomClassSourceFactory;
import belvidor.realtime.sdk.eventrecorder.AContext;
import belvidor.realtime.sdk.eventrecorder.EventRecorder;
import belvidor.realtime.sdk.eventrecorder.contexts.ExceptionContext;
import belvidor.realtime.sdk.eventrecorder.events.InfoCollectionPluginNotFound;
import belvidor.realtime.sdk.util.XBelvidor;

/**
 * Drives the collection of system information
 * 
 */
public class SystemInfoCollector extends ASystemInfoExecutionPhase {
    public static final String MAIN_INFO_PAGE_NAME = "SystemInfo";

    /**
     * Category names passed to CustomClassSourceFactory to fetch each kind of collector, one
     * category per collector kind.
     */
    public static final String SECTION_COLLECTORS_CLASS_CATEGORY = "SYSINFO SECTION COLLECTORS";
    public static final String ADDINFO_COLLECTORS_CLASS_CATEGORY = "ADDITIONAL INFO COLLECTORS";

    private SystemInfoConfig config = null;

    /**
     * Holds the collectors in the order built from their collection_order parameters; pending
     * collectors whose reference was never placed are not in it.
     */
    private SectionCollectorExecution[] section_collectors_execute = null;
    /**
     * Holds the same SectionCollectorDetails objects as the execution array, sorted by position,
     * so a section stored during execution is what the display pass reads.
     */
    private SectionCollectorDetails[] section_collectors_display = null;
    private AddInfoCollectorDetails[] add_info_collectors = null;

    /**
     * Create a SystemInfoCollector plug-in and initialise all plugged-in
     * collectors.
     * 
     * @param a_config
     *            configuration used - expected to contain acceptable
     *            configuration
     * @throws XPlugInInit
     *             if a collector could not be initialised
     */
    public SystemInfoCollector(SystemInfoConfig a_config) throws XPlugInInit {
        config = a_config;

        // The ordering lists are static, so they are cleared and filled under the class lock;
        // without the clear, entries from an earlier construction would remain in this collector's
        // execution order.
        synchronized (SectionCollectorExecution.class) {
            SectionCollectorExecution.pending.clear();
            SectionCollectorExecution.ordered.clear();
            SectionCollectorExecution.ordered_names.clear();
            initSectionCollectors();
        }
        // Additional info collectors share no static state, so they are initialised outside the
        // lock.
        initAdditionalInfoCollectors();

    }

    /**
     * @return configuration to be used for this plug-in
     */
    @Override
    public SystemInfoConfig getConfig() {
        return config;
    }

    /**
     * Execute system information collection in specific order and return the
     * resulting info page structure.
     * 
     * @return resulting info page structure
     * @throws XInfoCollection
     */
    public InfoPage collect() throws XInfoCollection {
        InfoPage system_info = new InfoPage(MAIN_INFO_PAGE_NAME);

        Heading heading = new Heading("Belvidor SystemInfo Report",
                InfoCollectionHelper.getInstance().getHostName(), InfoCollectionHelper.getInstance().getDateString());

        system_info.addHeading(heading);

        // Each collector receives the page built so far, so it already holds the sections of
        // collectors that ran earlier in execution order.
        for (int i = 0; i < section_collectors_execute.length; i++) {
            SectionCollectorDetails details = section_collectors_execute[i].getSectionCollectorDetails();

            try {
                details.collect(system_info);
            } catch (Exception e) {
                // Any other exception is wrapped, so the recorded event is always an
                // XInfoCollection with its InfoCollectionFailed record.
                if (!(e instanceof XInfoCollection)) {
                    EventRecorder.recordEvent(new XInfoCollection("An unexpected exception occurred", e));
                } else {
                    EventRecorder.recordEvent(e);
                }

                // The error section is not added to the page here; setSection stores it in the
                // shared details, so the display pass shows it at that collector's position.
                Section section = new Section("(Error retrieving section information)");

                section.addProperty(new Property(
                        "There was an error retrieving the information for this section ("
                                + section_collectors_execute[i].getSectionCollectorDetails().getCustomClassUniqueName()
                                + ").  Please see the Realtime Monitor or application event log which may contain information regarding the cause of the problem.",
                        null));

                // Metadata flag marking the section as a placeholder for a failed collection.
                section.putMetaData("x_info_collection", true);

                section_collectors_execute[i].getSectionCollectorDetails().setSection(section);
            }
        }

        // Clearing drops the sections added in execution order; the heading is added again so the
        // page starts over before the sections are re-added in display order.
        system_info.clearChildItems();
        system_info.addHeading(heading);

        // The display order comes from compareTo, which sorts by position and then by unique name;
        // for example, positions 10 "b", 10 "a" and 5 "c" give c, a, b.
        for (SectionCollectorDetails details : section_collectors_display) {
            Section section = details.getSection();

            // A section is null when its collector returned null or was never executed because its
            // ordering reference was unmet.
            if (section != null) {
                system_info.addSection(section);
            }
        }

        // Additional collectors run after the final layout, so their paths resolve against the
        // page as it is returned; if no item matches a path, that collector is skipped without any
        // event.
        for (int i = 0; i < add_info_collectors.length; i++) {
            AddInfoCollectorDetails add_info_collector_details = add_info_collectors[i];

            String item_path = add_info_collector_details.getItemPath();

            AInfoItem target_item = system_info.lookUpItem(item_path);

            if (target_item != null) {
                AAdditionalInfoCollector add_info_collector = add_info_collector_details
                        .getAddInfoCollectorInstance();

                try {
                    add_info_collector.collect(target_item);
                } catch (Exception e) {
                    if (!(e instanceof XInfoCollection)) {
                        EventRecorder.recordEvent(new XInfoCollection("An unexpected exception occurred", e));
                    } else {
                        EventRecorder.recordEvent(e);
                    }

                    // A second event names the custom class and the target path, since the target
                    // item may have been left partly changed.
                    EventRecorder.recordEvent(new XInfoCollection(
                            "An error occurred during the additonal information retrieval done by custom class '"
                                    + add_info_collector_details.getCustomClassUniqueName()
                                    + "'.  Information may or may not have been added to the the target item: '"
                                    + add_info_collector_details.getItemPath() + "'.", e));
                }
            }
        }

        return system_info;
    }

    /**
     * Initialise all section collectors that belong to this installation
     * 
     * @throws XPlugInInit
     */
    private void initSectionCollectors() throws XPlugInInit {
        ACustomClassSource collectors_class_source = null;

        try {
            collectors_class_source = CustomClassSourceFactory.getCustomClassSource(SECTION_COLLECTORS_CLASS_CATEGORY);
        } catch (XBelvidor e) {
            throw new XPlugInInit("Error occurred while loading section collector custom classes.", e);
        }

        // The enumeration order of Hashtable keys is not defined, so collectors reach the ordering
        // code in no fixed order; the pending mechanism handles a reference to a name that has not
        // been placed yet.
        Hashtable collector_custom_classes = collectors_class_source.getAllCustomClassesByUniqueName();
        Enumeration unique_names_enum = collector_custom_classes.keys();

        ArrayList<SectionCollectorExecution> section_collectors_execute_list = new ArrayList<SectionCollectorExecution>();
        ArrayList<SectionCollectorDetails> section_collectors_display_list = new ArrayList<SectionCollectorDetails>();

        while (unique_names_enum.hasMoreElements()) {
            String unique_name = (String) unique_names_enum.nextElement();

            CustomClass custom_class = (CustomClass) collector_custom_classes.get(unique_name);

            // A collector reported as disabled here is skipped before its class is loaded or any
            // of its parameters are checked.
            if (isPlugInDisabled(custom_class.getUniqueName())) {
                continue;
            }

            Class collector_class_defn;
            ASectionCollector section_collector;

            // A class that cannot be loaded is recorded and skipped, while a failure to
            // instantiate it or to read its parameters aborts the whole initialisation.
            try {
                collector_class_defn = custom_class.getClassDefinition();
                section_collector = null;
            } catch (Exception e) {
                EventRecorder.recordEvent(new InfoCollectionPluginNotFound(
                        new AContext[] { new ExceptionContext(e) }, new String[] { "Section collector custom class '"
                                + unique_name + "'" }));

                continue;
            }

            CustomClassParameters parameters;

            try {
                section_collector = (ASectionCollector) collector_class_defn.newInstance();
                parameters = null;
            } catch (InstantiationException e) {
                throw new XPlugInInit("Could not instantiate section collector custom class '" + unique_name + "'.", e);
            } catch (IllegalAccessException e) {
                throw new XPlugInInit("Could not instantiate section collector custom class '" + unique_name + "'.", e);
            }

            try {
                parameters = new CustomClassParameters(custom_class.getParameters());
            } catch (XBelvidor e) {
                throw new XPlugInInit("Error occurred while loading parameters for section collector custom class '"
                        + unique_name + "'.", e);
            }

            // The position parameter is required and may be any int, negative values included;
            // when it is missing or is not numeric, the constructor fails.
            int position = Integer.MAX_VALUE;
            String position_str = parameters.getParameterValue("position");

            if (position_str == null) {
                throw new XPlugInInit("The 'position' parameter of section collector custom class '" + unique_name
                        + "' is not configured.");
            }

            try {
                position = Integer.parseInt(position_str);
            } catch (NumberFormatException e) {
                throw new XPlugInInit("The 'position' parameter of section collector custom class '" + unique_name
                        + "' is not an integer.", e);
            }

            // When collection_order is missing it defaults to "first"; the keyword is
            // case-insensitive, but the referenced section name is kept exactly as written.
            String collection_order = parameters.getParameterValue("collection_order");
            String referenced_name = "";

            if (collection_order == null) {
                collection_order = "first";
            }

            // The text is split at its first colon, so "After:Memory" gives the keyword "after"
            // and the referenced name "Memory"; for "first" and "last" the referenced name stays
            // "".
            if (collection_order.toLowerCase().startsWith("before:") || collection_order.toLowerCase().startsWith("after:")) {
                int colon_index = collection_order.indexOf(':');
                referenced_name = collection_order.substring(colon_index + 1);
                collection_order = collection_order.substring(0, colon_index).toLowerCase();
            } else {
                collection_order = collection_order.toLowerCase();

                if (!collection_order.equals("first") && !collection_order.equals("last")) {
                    throw new XPlugInInit(
                            "The 'collection_order' parameter of section collector custom class '"
                                    + unique_name
                                    + "' must be set to 'first', 'last', 'before:(section name)' or 'after:(section name)' (case insensitive keyword, case sensitive section name).");
                }
            }

            // The enabled parameter is required and must pass isValidBooleanOption; new
            // Boolean(String) then yields true only for "true" in any letter case.
            boolean enabled = false;
            String enabled_str = parameters.getParameterValue("enabled");

            if (enabled_str == null) {
                throw new XPlugInInit("The 'enabled' parameter of section collector custom class '" + unique_name
                        + "' is not configured.");
            }

            if (!SystemInfoConfig.isValidBooleanOption(enabled_str)) {
                throw new XPlugInInit(
                        "The 'enabled' parameter of section collector custom class '"
                                + unique_name
                                + "' must be set to 'True' or 'False' (case insensitive).");
            }

            enabled = new Boolean(enabled_str);

            // Only enabled collectors are initialised and registered; a collector disabled through
            // this parameter has been instantiated but its init is never called.
            if (enabled) {
                section_collector.init(config);

                SectionCollectorDetails details = new SectionCollectorDetails(position, unique_name, section_collector);
                section_collectors_display_list.add(details);

                // Constructing the execution object inserts it into the static order as a side
                // effect; the order uses the associated name, which other collectors refer to in
                // before:/after:, while the display sort uses the unique name.
                section_collectors_execute_list.add(new SectionCollectorExecution(collection_order, referenced_name,
                        custom_class.getAssociatedName(), details));
            }
        }

        // The check counts collectors created, not collectors placed, so it can pass even when
        // every collector ends up pending and nothing runs.
        if (section_collectors_execute_list.size() == 0) {
            throw new XPlugInInit("No registered section collectors found that are enabled.");
        }

        Collections.sort(section_collectors_display_list);

        // Collectors still pending are reported here and left out of execution; their details stay
        // in the display list with a null section.
        section_collectors_execute = SectionCollectorExecution.getExecutionOrder();

        section_collectors_display = section_collectors_display_list
                .toArray(new SectionCollectorDetails[section_collectors_display_list.size()]);

    }

    /**
     * Initialise all additional info collectors that belong to this
     * installation
     * 
     * @throws XPlugInInit
     */
    private void initAdditionalInfoCollectors() throws XPlugInInit {
        // Loads the additional collectors with the same skip and failure rules as the section
        // collectors, but with no position or ordering.
        ACustomClassSource collectors_class_source = null;

        try {
            collectors_class_source = CustomClassSourceFactory.getCustomClassSource(ADDINFO_COLLECTORS_CLASS_CATEGORY);
        } catch (XBelvidor e) {
            throw new XPlugInInit("Error occurred while loading additional info collector custom classes.", e);
        }

        Hashtable collector_custom_classes = collectors_class_source.getAllCustomClassesByUniqueName();
        Enumeration unique_names_enum = collector_custom_classes.keys();

        ArrayList<AddInfoCollectorDetails> add_info_collectors_list = new ArrayList<AddInfoCollectorDetails>();

        while (unique_names_enum.hasMoreElements()) {
            String unique_name = (String) unique_names_enum.nextElement();

            CustomClass custom_class = (CustomClass) collector_custom_classes.get(unique_name);

            if (isPlugInDisabled(custom_class.getUniqueName())) {
                continue;
            }

            Class collector_class_defn;
            AAdditionalInfoCollector add_info_collector;

            try {
                collector_class_defn = custom_class.getClassDefinition();
                add_info_collector = null;
            } catch (Exception e) {
                EventRecorder.recordEvent(new InfoCollectionPluginNotFound(
                        new AContext[] { new ExceptionContext(e) }, new String[] { "Additional info collector custom class '"
                                + unique_name + "'" }));

                continue;
            }

            CustomClassParameters parameters;

            try {
                add_info_collector = (AAdditionalInfoCollector) collector_class_defn.newInstance();
                parameters = null;
            } catch (InstantiationException e) {
                throw new XPlugInInit("Could not instantiate additional info collector custom class '" + unique_name
                        + "'.", e);
            } catch (IllegalAccessException e) {
                throw new XPlugInInit("Could not instantiate additional info collector custom class '" + unique_name
                        + "'.", e);
            }

            try {
                parameters = new CustomClassParameters(custom_class.getParameters());
            } catch (XBelvidor e) {
                throw new XPlugInInit(
                        "Error occurred while loading parameters for additional info collector custom class '"
                                + unique_name + "'.",
                        e);
            }

            // The target path is required but is not checked here; it is resolved only in
            // collect(), and a path that matches nothing there silently skips the collector.
            String target_item_path = parameters.getParameterValue("target_itempath");

            if (target_item_path == null) {
                throw new XPlugInInit(
                        "The 'target_itempath' parameter of additional info collector custom class '" + unique_name
                                + "' is not configured.");
            }

            boolean enabled = false;
            String enabled_str = parameters.getParameterValue("enabled");

            if (enabled_str == null) {
                throw new XPlugInInit("The 'enabled' parameter of additional info collector custom class '"
                        + unique_name + "' is not configured.");
            }

            if (!SystemInfoConfig.isValidBooleanOption(enabled_str)) {
                throw new XPlugInInit(
                        "The 'enabled' parameter of additional info collector custom class '"
                                + unique_name
                                + "' must be set to 'True' or 'False' (case insensitive).");
            }

            enabled = new Boolean(enabled_str);

            if (enabled) {
                // Only enabled additional collectors are initialised and kept; disabled ones are
                // dropped after instantiation.
                add_info_collector.init(config);

                add_info_collectors_list.add(new AddInfoCollectorDetails(unique_name, target_item_path,
                        add_info_collector));
            }
        }

        add_info_collectors = add_info_collectors_list.toArray(new AddInfoCollectorDetails[add_info_collectors_list
                .size()]);

    }

    /**
     * Places each section collector into the shared execution order as it is constructed, relative
     * to the front, the end or another collector's display name.
     */
    private static class SectionCollectorExecution {

        /**
         * Pending and ordered state is static, so it is shared by every instance in the JVM; each
         * constructed collector clears it and builds its order while holding the lock on this
         * class, and getExecutionOrder returns the order built for that collector.
         */
        private static Hashtable<String, ArrayList<SectionCollectorExecution>> pending = new Hashtable<String, ArrayList<SectionCollectorExecution>>();
        /**
         * The execution order being built; a reference is resolved by the index its name has in
         * ordered_names at the moment of insertion.
         */
        private static ArrayList<SectionCollectorExecution> ordered = new ArrayList<SectionCollectorExecution>();
        // kept parallel to 'ordered' so that indexes match
        private static ArrayList<String> ordered_names = new ArrayList<String>();

        private String order_keyword;
        private String display_name;
        private String reference_display_name;
        private SectionCollectorDetails details;

        public SectionCollectorExecution(String order_keyword, String reference_display_name, String display_name,
                SectionCollectorDetails details) {
            this.reference_display_name = reference_display_name;
            this.order_keyword = order_keyword;
            this.display_name = display_name;
            this.details = details;

            insert();
        }

        /**
         * A "first" entry goes to the front and a "last" entry to the end, so a later "first" runs
         * before an earlier one. Before/after entries are placed relative to the referenced name,
         * and they wait in pending when that name is not placed yet. Example: A "after:B" arrives
         * first and is parked under "B"; when B "first" arrives, ordered becomes [B], then A is
         * released and inserted, giving [B, A].
         */
        private void insert() {
            boolean inserted = false;

            if (order_keyword.equals("first")) {
                ordered.add(0, this);
                ordered_names.add(0, display_name);
                inserted = true;
            } else if (order_keyword.equals("last")) {
                ordered.add(this);
                ordered_names.add(display_name);
                inserted = true;
            } else if (ordered_names.contains(reference_display_name)) {
                // indexOf returns the earliest match, so with duplicate display names the
                // reference resolves to the one nearest the front.
                int index = ordered_names.indexOf(reference_display_name);

                if (order_keyword.equals("before")) {
                    ordered.add(index, this);
                    ordered_names.add(index, display_name);
                } else {
                    // Insertion directly after the reference means two collectors "after:X" end in
                    // reverse arrival order: X, then P gives [X, P], then Q gives [X, Q, P].
                    ordered.add(index + 1, this);
                    ordered_names.add(index + 1, display_name);
                }

                inserted = true;
            }

            if (inserted) {
                ArrayList<SectionCollectorExecution> pending_list;

                // Removing the list ensures each waiting group is released once; each released
                // entry runs insert again, which can release further chains.
                pending_list = pending.remove(display_name);

                if (pending_list != null) {
                    for (SectionCollectorExecution execution : pending_list) {
                        execution.insert();
                    }
                }
            } else {
                pending();
            }
        }

        /**
         * Groups waiting entries by the display name they reference, so a single insertion
         * releases all of them.
         */
        private void pending() {

            if (!pending.containsKey(reference_display_name)) {
                pending.put(reference_display_name, new ArrayList<SectionCollectorExecution>());
            }

            pending.get(reference_display_name).add(this);
        }

        public SectionCollectorDetails getSectionCollectorDetails() {
            return details;
        }

        /**
         * Entries left in pending reference names that were never placed, or that form a cycle;
         * they are reported in one event and are not part of the returned array.
         */
        public static SectionCollectorExecution[] getExecutionOrder() {
            if (pending.size() > 0) {
                StringBuffer message = new StringBuffer(
                        "Execution order of section collectors could not be finalised due to unmet dependencies of the following collector(s), which will not be executed:");

                for (ArrayList<SectionCollectorExecution> pending_list : pending.values()) {
                    for (SectionCollectorExecution ex : pending_list) {
                        message.append(" '" + ex.display_name + "'");
                    }
                }

                EventRecorder.recordEvent(new InfoCollectionPluginNotFound(new String[] { message.toString() }));
            }

            return ordered.toArray(new SectionCollectorExecution[ordered.size()]);
        }

    }

    /**
     * Holds one collector's position, unique name and resulting section; one instance is shared by
     * the execution and display arrays.
     */
    private static class SectionCollectorDetails implements Comparable<SectionCollectorDetails> {
        private int position = Integer.MAX_VALUE;
        private String custom_class_unique_name = null;
        private ASectionCollector section_collector_instance = null;
        /**
         * The section stays null until collect() returns a section or setSection stores an error
         * section.
         */
        private Section section;

        public SectionCollectorDetails(int position, String custom_class_unique_name,
                ASectionCollector section_collector_instance) {
            this.position = position;
            this.custom_class_unique_name = custom_class_unique_name;
            this.section_collector_instance = section_collector_instance;
        }

        public int getPosition() {
            return position;
        }

        public String getCustomClassUniqueName() {
            return custom_class_unique_name;
        }

        /**
         * Stores the collector's result and also adds it to the page; a null result adds nothing.
         */
        public void collect(InfoPage system_info) throws XInfoCollection {
            section = section_collector_instance.collect(system_info);

            if (section != null) {
                system_info.addSection(section);
            }

        }

        public Section getSection() {
            return section;
        }

        public void setSection(Section section) {
            this.section = section;
        }

        @Override
        public int compareTo(SectionCollectorDetails other_collector) {
            if (position < other_collector.getPosition()) {
                return -1;
            } else if (position > other_collector.getPosition()) {
                return 1;
            } else {
                // Equal positions are ordered by unique name, so the display order does not depend
                // on the order in which the Hashtable enumerated the collectors.
                return custom_class_unique_name.compareTo(other_collector.getCustomClassUniqueName());
            }
        }
    }

    /**
     * Pairs an additional info collector with its unique name, which is used in error messages,
     * and with the item path it targets.
     */
    private static class AddInfoCollectorDetails {
        private String custom_class_unique_name = null;
        private String target_item_path = null;
        private AAdditionalInfoCollector add_info_collector_instance = null;

        public AddInfoCollectorDetails(String custom_class_unique_name, String target_item_path,
                AAdditionalInfoCollector add_info_collector_instance) {
            this.custom_class_unique_name = custom_class_unique_name;
            this.add_info_collector_instance = add_info_collector_instance;
            this.target_item_path = target_item_path;
        }

        public String getCustomClassUniqueName() {
            return custom_class_unique_name;
        }

        public String getItemPath() {
            return target_item_path;
        }

        public AAdditionalInfoCollector getAddInfoCollectorInstance() {
            return add_info_collector_instance;
        }
    }
}
