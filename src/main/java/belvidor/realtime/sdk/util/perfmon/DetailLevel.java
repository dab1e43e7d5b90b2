/*
 * Fixed set of counter detail levels, each carrying a number from 100 to 400. CounterDefn adds
 * this number to its hash input through toLong.
 */
package belvidor.realtime.sdk.util.perfmon;

public class DetailLevel
{
    private static final long NOVICE = 100L;

	private static final long ADVANCED = 200L;

	private static final long EXPERT = 300L;

	private static final long WIZARD = 400L;

    public static final DetailLevel PERF_DETAIL_NOVICE = new DetailLevel(NOVICE);

    public static final DetailLevel PERF_DETAIL_ADVANCED = new DetailLevel(ADVANCED);

    public static final DetailLevel PERF_DETAIL_EXPERT = new DetailLevel(EXPERT);

    public static final DetailLevel PERF_DETAIL_WIZARD = new DetailLevel(
            WIZARD);

	private DetailLevel(long level)
	{
		this.level = level;
	}

	long toLong()
	{
		return (level);
	}

	private long level;
}
