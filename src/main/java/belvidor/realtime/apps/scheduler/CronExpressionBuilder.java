/*
 * Reads a scheduler command from a fixed file path, parses it, and prints the first schedule's
 * cron expression, its start and end dates, the command result XML and the job XML.
 */
package belvidor.realtime.apps.scheduler;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Reads a scheduler command from an XML file and prints the resulting CRON
 * expression, dates and XML.
 */
public class CronExpressionBuilder
{
  public CronExpressionBuilder()
  {
  }

  public static void main(String[] args)
  throws Exception
  {
    StringBuffer s = new StringBuffer();
    BufferedReader reader = new BufferedReader(new FileReader("c:\\test.xml"));
    // Lines are joined without separators, so the XML must not depend on line breaks.
    while(reader.ready())
    {
      s.append(reader.readLine());
    }
    reader.close();
    String xml_data = s.toString();

    SchedulerCommandDefn command = new SchedulerCommandDefn();

    try
    {
      command.fromXml(xml_data);
    }
    catch(Exception e)
    {
      // A parse failure is only printed; execution goes on with whatever the command holds.
      e.printStackTrace();
    }

    ScheduledJobDefn schedule = ((ASchedulerCommandRequest)command.getCommand())
                                     .getScheduledJob();
    AScheduleDefn schedule_defn = schedule.getSchedule(0);

    // The first schedule must be a RecurringScheduleDefn, or this cast throws ClassCastException.
    RecurringScheduleDefn recurring_schedule_defn = (RecurringScheduleDefn)
        schedule_defn;

    System.err.println("CRON expression:");
    System.out.println(recurring_schedule_defn.getCronExpression());
    System.out.println("start: " + recurring_schedule_defn.getStartDate().
        getTime().toString());
    System.out.println("end: " + recurring_schedule_defn.getEndDate().getTime().
        toString());

    System.out.println("command result");
    System.out.println(command.toXmlResult());

    System.out.println("schedule");
    System.out.println(schedule.toXml());
  }

}
