package belvidor.realtime.sdk.eventrecorder.contexts;

import java.io.PrintWriter;
import java.io.StringWriter;

import belvidor.realtime.sdk.eventrecorder.AContext;

/**
 * Context holding the success and failure output of a process phase, cut to the event record
 * parameter limit.
 */
public class ProcessPhaseDetailContext extends AContext {
	private String success_output_lines = "<empty>";
	private String failure_output_lines = "<empty>";

	public final static int MAX_PARAMETER_LENGTH = 4000;
	/**
	 * Appended after cutting; its length is subtracted from the limit.
	 */
	public final static String MAX_PARAMETER_LENGTH_MARKER = "\n\n<Truncated>\n\n";

	public ProcessPhaseDetailContext(String success_output_lines_p,
			String failure_output_lines_p) {
		success_output_lines = success_output_lines_p;
		failure_output_lines = failure_output_lines_p;
	}

	public String toParameterString() {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		pw.println("[output]");
		// Null or empty output is shown as "(none)", so each section header always has a body
		// line.
		if ((success_output_lines != null) && (success_output_lines.length() > 0)) {
			pw.println(success_output_lines);
		} else {
			pw.println("(none)");
		}

		pw.println("[failure output]");
		if ((failure_output_lines != null) && (failure_output_lines.length() > 0)) {
			pw.println(failure_output_lines);
		} else {
			pw.println("(none)");
		}

		// The whole report, both headers included, is trimmed as one string, so long success
		// output can push out the failure section.
		return trimParameter(sw.toString());
	}

	/**
	 * This overides the equals method in Object for the purposes of using
	 * hashmaps. Two ProcessPhaseDetailContext objects are the same if they have
	 * the same output. You cannot compare a ProcessPhaseDetailContext with
	 * anything but another ProcessPhaseDetailContext. Anything else will cause
	 * the comparison to be false.
	 * 
	 * @param other
	 *            The object to compare this to - this should also be a
	 *            ProcessPhaseDetailContext. null causes false to be returned.
	 * @return Comparison result.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof ProcessPhaseDetailContext)) {
			return false;
		}
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}

		ProcessPhaseDetailContext other_as_ph = (ProcessPhaseDetailContext) other;
		return (other_as_ph.success_output_lines == null ? success_output_lines == null
				: other_as_ph.success_output_lines.equals(success_output_lines))
				&& (other_as_ph.failure_output_lines == null ? failure_output_lines == null
						: other_as_ph.failure_output_lines.equals(failure_output_lines));
	}

	/**
	 * Similar to equals, this provides a hash for the Phase detail context. The
	 * output hashCode is returned
	 * 
	 * @return hashcode of the phase output
	 */
	public int hashCode() {
		// XOR is symmetric, so swapping the success and failure outputs gives the same hash. That
		// is allowed, because equals still tells them apart.
		return ((success_output_lines == null) ? 0 : success_output_lines
				.hashCode())
				^ ((failure_output_lines == null) ? 0 : failure_output_lines
						.hashCode());
	}

	public String getOutputLines() {
		return success_output_lines;
	}

	/**
	 * Ensures that parameter does not exceed the event record limit of 4000
	 * characters. This method truncates the parameter to ensure the limit is
	 * not exceeded, and appends a MAX_PARAMETER_LENGTH_MARKER to the end of the
	 * truncated parameter.
	 * 
	 * @param parameter
	 *            the parameter that may potentially exceed the limit
	 * @return the parameter, truncated if necessary
	 */
	protected String trimParameter(String parameter) {
		if (parameter == null)
			return null;
		if (parameter.length() == 0)
			return parameter;
		int length = parameter.length(); 
		// 4000 minus the 15-character marker is 3985. A 5000-character parameter becomes 3985
		// characters plus the marker, 4000 characters in total.
		int max_length = ProcessPhaseDetailContext.MAX_PARAMETER_LENGTH
				- ProcessPhaseDetailContext.MAX_PARAMETER_LENGTH_MARKER.length();
		int end = Math.min(length, max_length);
		parameter = parameter.substring(0, end);
		// The marker is added only when something was actually cut off.
		if (end < length) {
			parameter = parameter
					+ ProcessPhaseDetailContext.MAX_PARAMETER_LENGTH_MARKER;
		}
		return parameter;
	}
}
