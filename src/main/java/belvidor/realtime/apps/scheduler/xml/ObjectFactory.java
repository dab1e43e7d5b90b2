package belvidor.realtime.apps.scheduler.xml;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the belvidor.realtime.apps.scheduler.xml
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * An empty namespace URI matches the unqualified element names declared in the schema
     * fragments.
     */
    private final static QName _ScheduledJob_QNAME = new QName("", "scheduled_job");
    private final static QName _SchedulerCommand_QNAME = new QName("", "scheduler_command");

    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: belvidor.realtime.apps.scheduler.xml
     *
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Step }
     *
     */
    public Step createStep() {
        return new Step();
    }

    /**
     * Create an instance of {@link ScheduleTypeRecurring }
     *
     */
    public ScheduleTypeRecurring createScheduleTypeRecurring() {
        return new ScheduleTypeRecurring();
    }

    /**
     * Create an instance of {@link ScheduleTypeRecurring.Time }
     *
     */
    public ScheduleTypeRecurring.Time createScheduleTypeRecurringTime() {
        return new ScheduleTypeRecurring.Time();
    }

    /**
     * Create an instance of
     * {@link ScheduleTypeRecurring.Time.Recurring }
     *
     */
    public ScheduleTypeRecurring.Time.Recurring createScheduleTypeRecurringTimeRecurring() {
        return new ScheduleTypeRecurring.Time.Recurring();
    }

    /**
     * Create an instance of{@link ScheduleTypeRecurring.Date }
     *
     */
    public ScheduleTypeRecurring.Date createScheduleTypeRecurringDate() {
        return new ScheduleTypeRecurring.Date();
    }

    /**
     * Create an instance of {@link ScheduleTypeRecurring.Date.Month }
     *
     */
    public ScheduleTypeRecurring.Date.Month createScheduleTypeRecurringDateMonth() {
        return new ScheduleTypeRecurring.Date.Month();
    }

    /**
     * Create an instance of {@link Result }
     *
     */
    public Result createResult() {
        return new Result();
    }

    /**
     * Create an instance of {@link ScheduledJob }
     *
     */
    public ScheduledJob createScheduledJob() {
        return new ScheduledJob();
    }

    /**
     * Create an instance of {@link SchedulerCommand }
     *
     */
    public SchedulerCommand createSchedulerCommand() {
        return new SchedulerCommand();
    }

    /**
     * Create an instance of {@link Update }
     *
     */
    public Update createUpdate() {
        return new Update();
    }

    /**
     * Create an instance of {@link Control }
     *
     */
    public Control createControl() {
        return new Control();
    }

    /**
     * Create an instance of {@link Schedule }
     *
     */
    public Schedule createSchedule() {
        return new Schedule();
    }

    /**
     * Create an instance of {@link Delete }
     *
     */
    public Delete createDelete() {
        return new Delete();
    }

    /**
     * Create an instance of {@link ScheduleTypeFixed }
     *
     */
    public ScheduleTypeFixed createScheduleTypeFixed() {
        return new ScheduleTypeFixed();
    }

    /**
     * Create an instance of {@link List }
     *
     */
    public List createList() {
        return new List();
    }

    /**
     * Create an instance of {@link Add }
     *
     */
    public Add createAdd() {
        return new Add();
    }

    /**
     * Create an instance of {@link Step.OsCommand }
     *
     */
    public Step.OsCommand createStepOsCommand() {
        return new Step.OsCommand();
    }

    /**
     * Create an instance of {@link Step.SqlStatement }
     *
     */
    public Step.SqlStatement createStepSqlStatement() {
        return new Step.SqlStatement();
    }

    /**
     * Create an instance of {@link ScheduleTypeRecurring.ActivePeriod }
     *
     */
    public ScheduleTypeRecurring.ActivePeriod createScheduleTypeRecurringActivePeriod() {
        return new ScheduleTypeRecurring.ActivePeriod();
    }

    /**
     * Create an instance of {@link ScheduleTypeRecurring.Time.Fixed }
     *
     */
    public ScheduleTypeRecurring.Time.Fixed createScheduleTypeRecurringTimeFixed() {
        return new ScheduleTypeRecurring.Time.Fixed();
    }

    /**
     * Create an instance of
     * {@link ScheduleTypeRecurring.Time.Recurring.Second }
     *
     */
    public ScheduleTypeRecurring.Time.Recurring.Second createScheduleTypeRecurringTimeRecurringSecond() {
        return new ScheduleTypeRecurring.Time.Recurring.Second();
    }

    /**
     * Create an instance of
     * {@link ScheduleTypeRecurring.Time.Recurring.Minute }
     *
     */
    public ScheduleTypeRecurring.Time.Recurring.Minute createScheduleTypeRecurringTimeRecurringMinute() {
        return new ScheduleTypeRecurring.Time.Recurring.Minute();
    }

    /**
     * Create an instance of
     * {@link ScheduleTypeRecurring.Time.Recurring.Hour }
     *
     */
    public ScheduleTypeRecurring.Time.Recurring.Hour createScheduleTypeRecurringTimeRecurringHour() {
        return new ScheduleTypeRecurring.Time.Recurring.Hour();
    }

    /**
     * Create an instance of {@link ScheduleTypeRecurring.Date.Day }
     *
     */
    public ScheduleTypeRecurring.Date.Day createScheduleTypeRecurringDateDay() {
        return new ScheduleTypeRecurring.Date.Day();
    }

    /**
     * Create an instance of {@link ScheduleTypeRecurring.Date.Week }
     *
     */
    public ScheduleTypeRecurring.Date.Week createScheduleTypeRecurringDateWeek() {
        return new ScheduleTypeRecurring.Date.Week();
    }

    /**
     * Create an instance of
     * {@link ScheduleTypeRecurring.Date.Month.Fixed }
     *
     */
    public ScheduleTypeRecurring.Date.Month.Fixed createScheduleTypeRecurringDateMonthFixed() {
        return new ScheduleTypeRecurring.Date.Month.Fixed();
    }

    /**
     * Create an instance of
     * {@link ScheduleTypeRecurring.Date.Month.Recurring }
     *
     */
    public ScheduleTypeRecurring.Date.Month.Recurring createScheduleTypeRecurringDateMonthRecurring() {
        return new ScheduleTypeRecurring.Date.Month.Recurring();
    }

    /**
     * Create an instance of {@link Result.ScheduledJobs }
     *
     */
    public Result.ScheduledJobs createResultScheduledJobs() {
        return new Result.ScheduledJobs();
    }

    /**
     * Create an instance of{@link ScheduledJob.Schedules }
     *
     */
    public ScheduledJob.Schedules createScheduledJobSchedules() {
        return new ScheduledJob.Schedules();
    }

    /**
     * Create an instance of {@link ScheduledJob.Steps }
     *
     */
    public ScheduledJob.Steps createScheduledJobSteps() {
        return new ScheduledJob.Steps();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link ScheduledJob }{@code >}}
     *
     *
     * @param value
     *      Java instance representing xml element's value.
     * @return the new instance of {@link JAXBElement }{@code <}
     * {@link ScheduledJob }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "scheduled_job")
    public JAXBElement<ScheduledJob> createScheduledJob(ScheduledJob value) {
        // The scope argument is null, so the element is treated as global rather than local to an
        // enclosing type.
        return new JAXBElement<ScheduledJob>(_ScheduledJob_QNAME, ScheduledJob.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}
     * {@link SchedulerCommand }{@code >}}
     *
     *
     * @param value
     *      Java instance representing xml element's value.
     * @return the new instance of {@link JAXBElement }{@code <}
     * {@link SchedulerCommand }{@code >}}
     */
    @XmlElementDecl(namespace = "", name = "scheduler_command")
    public JAXBElement<SchedulerCommand> createSchedulerCommand(SchedulerCommand value) {
        // Wraps a command with the root element name scheduler_command, which a marshaller needs
        // because SchedulerCommand is registered here as an element declaration.
        return new JAXBElement<SchedulerCommand>(_SchedulerCommand_QNAME, SchedulerCommand.class, null, value);
    }

}
