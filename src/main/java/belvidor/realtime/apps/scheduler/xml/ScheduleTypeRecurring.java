/*
 * Binds the XML description of a recurring schedule to Java objects through JAXB: the window of
 * dates in which it is active, the calendar pattern (day, week or month), and the time of day (one
 * fixed time or a repeating interval between a start and an end). JAXB reads and writes the fields
 * directly, so the getters and setters are for application code only. The nested classes mirror
 * the nesting of the XML elements one to one. Every reference field starts null, and every int
 * field starts at 0 until JAXB or a caller fills it.
 */
package belvidor.realtime.apps.scheduler.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * propOrder fixes the element sequence as active_period, date, time. Reordering the array changes
 * the sequence that gets written, and the sequence a generated schema expects.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "schedule_type_recurring",
         propOrder = { "activePeriod", "date", "time" })
public class ScheduleTypeRecurring {
	// required=true only marks the element as mandatory (minOccurs 1 in a generated schema). The
	// field is still null if an unvalidated document leaves it out, so readers should null-check
	// it.
	@XmlElement(name = "active_period", required = true)
	protected ScheduleTypeRecurring.ActivePeriod activePeriod;

	@XmlElement(required = true)
	protected ScheduleTypeRecurring.Date date;

	@XmlElement(required = true)
	protected ScheduleTypeRecurring.Time time;

	public ScheduleTypeRecurring.ActivePeriod getActivePeriod() {
		return activePeriod;
	}

	public void setActivePeriod(ScheduleTypeRecurring.ActivePeriod value) {
		this.activePeriod = value;
	}

	public ScheduleTypeRecurring.Date getDate() {
		return date;
	}

	public void setDate(ScheduleTypeRecurring.Date value) {
		this.date = value;
	}

	public ScheduleTypeRecurring.Time getTime() {
		return time;
	}

	public void setTime(ScheduleTypeRecurring.Time value) {
		this.time = value;
	}

	// Anonymous type (name "") nested inside active_period. Only start_date is marked required, so
	// endDate may come back null, and consumers must handle a period with no end.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "",
	         propOrder = { "startDate", "endDate" })
	public static class ActivePeriod {
		// Mapped as xs:date, so the calendar carries year, month, day and possibly a timezone,
		// with the hour, minute and second fields left undefined.
		@XmlElement(name = "start_date", required = true)
		@XmlSchemaType(name = "date")
		protected XMLGregorianCalendar startDate;

		@XmlElement(name = "end_date")
		@XmlSchemaType(name = "date")
		protected XMLGregorianCalendar endDate;

		public XMLGregorianCalendar getStartDate() {
			return startDate;
		}

		public void setStartDate(XMLGregorianCalendar value) {
			this.startDate = value;
		}

		public XMLGregorianCalendar getEndDate() {
			return endDate;
		}

		public void setEndDate(XMLGregorianCalendar value) {
			this.endDate = value;
		}

	}

	// Holds three optional patterns, none marked required, so any of them may be null. Nothing
	// here limits how many are set, and the code that evaluates a schedule has to decide what a
	// combination means. Without XmlElement names, the element names are the field names day, week
	// and month.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "",
	         propOrder = { "day", "week", "month" })
	public static class Date {
		protected ScheduleTypeRecurring.Date.Day day;

		protected ScheduleTypeRecurring.Date.Week week;

		protected ScheduleTypeRecurring.Date.Month month;

		public ScheduleTypeRecurring.Date.Day getDay() {
			return day;
		}

		public void setDay(ScheduleTypeRecurring.Date.Day value) {
			this.day = value;
		}

		public ScheduleTypeRecurring.Date.Week getWeek() {
			return week;
		}

		public void setWeek(ScheduleTypeRecurring.Date.Week value) {
			this.week = value;
		}

		public ScheduleTypeRecurring.Date.Month getMonth() {
			return month;
		}

		public void setMonth(ScheduleTypeRecurring.Date.Month value) {
			this.month = value;
		}

		// interval is a primitive int, so a missing interval element reads back as 0 instead of
		// null. Callers cannot tell "absent" from an explicit 0.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "",
		         propOrder = { "interval" })
		public static class Day {
			protected int interval;

			public int getInterval() {
				return interval;
			}

			public void setInterval(int value) {
				this.interval = value;
			}

		}

		// Offers two alternative monthly forms, fixed and recurring. Either one may be null, and
		// both may be set, since the class enforces neither case.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "",
		         propOrder = { "fixed", "recurring" })
		public static class Month {
			protected ScheduleTypeRecurring.Date.Month.Fixed fixed;

			protected ScheduleTypeRecurring.Date.Month.Recurring recurring;

			public ScheduleTypeRecurring.Date.Month.Fixed getFixed() {
				return fixed;
			}

			public void setFixed(ScheduleTypeRecurring.Date.Month.Fixed value) {
				this.fixed = value;
			}

			public ScheduleTypeRecurring.Date.Month.Recurring getRecurring() {
				return recurring;
			}

			public void setRecurring(ScheduleTypeRecurring.Date.Month.Recurring value) {
				this.recurring = value;
			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "",
			         propOrder = { "interval", "dayOfMonth" })
			public static class Fixed {
				protected int interval;

				@XmlElement(name = "day_of_month")
				protected int dayOfMonth;

				public int getInterval() {
					return interval;
				}

				public void setInterval(int value) {
					this.interval = value;
				}

				public int getDayOfMonth() {
					return dayOfMonth;
				}

				public void setDayOfMonth(int value) {
					this.dayOfMonth = value;
				}

			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "",
			         propOrder = { "interval", "relativeInterval", "dayOfMonth" })
			public static class Recurring {
				protected int interval;

				@XmlElement(name = "relative_interval")
				protected int relativeInterval;

				@XmlElement(name = "day_of_month")
				protected int dayOfMonth;

				public int getInterval() {
					return interval;
				}

				public void setInterval(int value) {
					this.interval = value;
				}

				public int getRelativeInterval() {
					return relativeInterval;
				}

				public void setRelativeInterval(int value) {
					this.relativeInterval = value;
				}

				public int getDayOfMonth() {
					return dayOfMonth;
				}

				public void setDayOfMonth(int value) {
					this.dayOfMonth = value;
				}

			}

		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "",
		         propOrder = { "interval", "dayOfWeek" })
		public static class Week {
			protected int interval;

			@XmlElement(name = "day_of_week")
			protected int dayOfWeek;

			public int getInterval() {
				return interval;
			}

			public void setInterval(int value) {
				this.interval = value;
			}

			public int getDayOfWeek() {
				return dayOfWeek;
			}

			public void setDayOfWeek(int value) {
				this.dayOfWeek = value;
			}

		}

	}

	// Offers two alternatives, one fixed time of day or a recurring pattern. Both are optional and
	// nullable, and neither excludes the other.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "",
	         propOrder = { "fixed", "recurring" })
	public static class Time {
		protected ScheduleTypeRecurring.Time.Fixed fixed;

		protected ScheduleTypeRecurring.Time.Recurring recurring;

		public ScheduleTypeRecurring.Time.Fixed getFixed() {
			return fixed;
		}

		public void setFixed(ScheduleTypeRecurring.Time.Fixed value) {
			this.fixed = value;
		}

		public ScheduleTypeRecurring.Time.Recurring getRecurring() {
			return recurring;
		}

		public void setRecurring(ScheduleTypeRecurring.Time.Recurring value) {
			this.recurring = value;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "",
		         propOrder = { "time" })
		public static class Fixed {
			@XmlElement(required = true)
			@XmlSchemaType(name = "time")
			protected XMLGregorianCalendar time;

			public XMLGregorianCalendar getTime() {
				return time;
			}

			public void setTime(XMLGregorianCalendar value) {
				this.time = value;
			}

		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "",
		         propOrder = { "startTime", "endTime", "second", "minute", "hour" })
		public static class Recurring {
			@XmlElement(name = "start_time", required = true)
			@XmlSchemaType(name = "time")
			protected XMLGregorianCalendar startTime;

			@XmlElement(name = "end_time", required = true)
			@XmlSchemaType(name = "time")
			protected XMLGregorianCalendar endTime;

			protected ScheduleTypeRecurring.Time.Recurring.Second second;

			protected ScheduleTypeRecurring.Time.Recurring.Minute minute;

			protected ScheduleTypeRecurring.Time.Recurring.Hour hour;

			public XMLGregorianCalendar getStartTime() {
				return startTime;
			}

			public void setStartTime(XMLGregorianCalendar value) {
				this.startTime = value;
			}

			public XMLGregorianCalendar getEndTime() {
				return endTime;
			}

			public void setEndTime(XMLGregorianCalendar value) {
				this.endTime = value;
			}

			public ScheduleTypeRecurring.Time.Recurring.Second getSecond() {
				return second;
			}

			public void setSecond(ScheduleTypeRecurring.Time.Recurring.Second value) {
				this.second = value;
			}

			public ScheduleTypeRecurring.Time.Recurring.Minute getMinute() {
				return minute;
			}

			public void setMinute(ScheduleTypeRecurring.Time.Recurring.Minute value) {
				this.minute = value;
			}

			public ScheduleTypeRecurring.Time.Recurring.Hour getHour() {
				return hour;
			}

			public void setHour(ScheduleTypeRecurring.Time.Recurring.Hour value) {
				this.hour = value;
			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "",
			         propOrder = { "interval" })
			public static class Hour {
				protected int interval;

				public int getInterval() {
					return interval;
				}

				public void setInterval(int value) {
					this.interval = value;
				}

			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "",
			         propOrder = { "interval" })
			public static class Minute {
				protected int interval;

				public int getInterval() {
					return interval;
				}

				public void setInterval(int value) {
					this.interval = value;
				}

			}

			@XmlAccessorType(XmlAccessType.FIELD)
			@XmlType(name = "",
			         propOrder = { "interval" })
			public static class Second {
				protected int interval;

				public int getInterval() {
					return interval;
				}

				public void setInterval(int value) {
					this.interval = value;
				}

			}

		}

	}

}
