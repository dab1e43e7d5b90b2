/*
 * Turns each event into a short text entry and writes it to a PrintWriter, which is standard
 * output by default. recordEvent builds the entry from the event id, the title and, for error,
 * warning and informational events only, the formatted message. It then passes the entry to print
 * with a short category tag. print wraps the text into lines: the first line of an entry is
 * prefixed with a time stamp and the tag, padded to 14 characters. The whole entry is written and
 * flushed in one go.
 */
package belvidor.realtime.sdk.eventrecorder.scribes;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.regex.Pattern;

import belvidor.realtime.sdk.env.customclasses.CustomClassParameters;
import belvidor.realtime.sdk.eventrecorder.ACategory;
import belvidor.realtime.sdk.eventrecorder.AEventRecord;
import belvidor.realtime.sdk.eventrecorder.AScribe;
import belvidor.realtime.sdk.eventrecorder.categories.Informational;
import belvidor.realtime.sdk.eventrecorder.categories.Warning;
import belvidor.realtime.sdk.util.DateTime;
import belvidor.realtime.sdk.util.convert.Pack;

/**
 * This scribe is not intended for live environments. It is used to log trace
 * and other information for debugging and development purposes.
 */
public class DebugScribe extends AScribe {
    /**
     * Cache of message libraries.
     */
    private Hashtable message_libs = new Hashtable();

    /**
     * Receives every formatted entry; stays unassigned if the file constructor cannot open its
     * file.
     */
    private PrintWriter out;

    private static final char CHAR_NEW_LINE = '\n';

    private static final char CHAR_SPACE = ' ';

    /**
     * Tab followed by "at " at the start of the remaining text marks a stack frame line, which is
     * never re-wrapped.
     */
    private static final Pattern STACK_TRACE_LEAD = Pattern.compile("^\\tat ");

    /**
     * Construct a debug scribe.
     */
    public DebugScribe() {
        this(System.out);
    }

    public DebugScribe(OutputStream os) {
        out = new PrintWriter(os);
    }

    protected DebugScribe(String filename) {
        try {
            out = new PrintWriter(new FileWriter(filename));
        } catch (IOException ioe) {
            // The failure is only reported on standard output; no exception leaves the
            // constructor.
            System.out.println("[Error]   Unable to open log file \"" + filename + "\"");
        }
    }

    /**
     * Implementation of interface <b>IScribe</b>.
     * 
     * @param event
     * @throws Exception
     */
    @Override
    public void recordEvent(AEventRecord event) throws Exception {
        // Only the low word of the event id is shown, resized to five characters with '0' as the
        // fill.
        String event_id = Pack.resize(String.valueOf(AEventRecord.getLowWord(event.getEventId())), 5, '0', false);
        String event_title = event.getFormattedTitle();
        String event_description = event.getFormattedMessage();

        // Fully qualified because an unqualified Error would resolve to java.lang.Error.
        if (event.belongsTo(belvidor.realtime.sdk.eventrecorder.categories.Error.class)) {
            print("e", event_id + " : " + event_title + CHAR_NEW_LINE + event_description);
        } else if (event.belongsTo(Warning.class)) {
            print("w", event_id + " : " + event_title + CHAR_NEW_LINE + event_description);
        } else if (event.belongsTo(Informational.class)) {
            print("i", event_id + " : " + event_title + CHAR_NEW_LINE + event_description);
        } else {
            // - it is not an error, warning or informational event
            print("other", event_id + " : " + event_title);
        }
    }

    /**
     * Takes no custom parameters.
     */
    @Override
    public void init(CustomClassParameters ccp) throws Exception {
    }

    /**
     * @see belvidor.realtime.sdk.eventrecorder.AScribe#describe()
     */
    @Override
    public String describe() {
        return "Debug Scribe";
    }

    /**
     * Holds no state worth keeping across a scribe reload.
     */
    @Override
    public void copyStateInformationFrom(AScribe old_scribe) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class[] getDefaultCategories() {
        // Subscribes to the base category class ACategory by default.
        return new Class[] { ACategory.class };
    }

    private void print(String category, String str) {
        // No left or right indent.
        print(category, str, 0, 0);
    }

    private void print(String category, String str, int indent_left, int indent_right) {
        StringBuffer str_buf = new StringBuffer();
        int line_count = 0;
        // Text width is 68 when a category prefix of 14 characters is printed, 78 when not, less
        // the right indent.
        int max_width = (category == null ? 78 : 68) - indent_right;

        while (str.length() > 0) {
            if (category != null) {
                // - print the time stamp and category name.
                //
                if (line_count == 0) {
                    if (category.length() != 0) {
                        // Reassigned only while building the first line, so continuation lines get
                        // a blank 14-character prefix instead.
                        category = " " + new DateTime().get("HH:mm:ss") + " [" + category + "]";
                    } else {
                        category = " ";
                    }
                    str_buf.append(Pack.resize(category, 14, CHAR_SPACE, true));
                } else {
                    str_buf.append(Pack.resize("", 14, CHAR_SPACE, false));
                }
            } else {
                // - indent on the left hand side with spaces.
                //
                str_buf.append(Pack.resize("", indent_left, CHAR_SPACE, false));
            }

            // Word wrapping leaves the break space at the start of the next chunk; dropping it
            // keeps continuation lines aligned.
            if (str.indexOf(' ') == 0) {
                // - lose the leading space because the line feed included one
                //
                str = str.substring(1);
            }

            int pos_newline = str.indexOf(CHAR_NEW_LINE);
            // Splits at an embedded newline if it falls within the width, or always when the text
            // starts with a stack frame.
            if (pos_newline != -1 && (pos_newline <= max_width + 1
                    || STACK_TRACE_LEAD.matcher(str).find())) {
                str_buf.append(str.substring(0, pos_newline));
                str = str.substring(pos_newline + 1);
            } else if (str.length() <= max_width) {
                str_buf.append(str);
                str = "";
            } else {
                // Word wrap, e.g. max_width 10 and "abc def ghijkl": appends "abc", then " def",
                // and leaves " ghijkl" for the next line. With no space within the width, the line
                // is hard cut at max_width.
                int pos_space = str.indexOf(' ');
                int prev_pos_space = 0;
                if (pos_space == -1 || pos_space > max_width) {
                    str_buf.append(str.substring(0, max_width));
                    str = str.substring(max_width);
                } else {
                    while (pos_space <= max_width && pos_space != -1) {
                        str_buf.append(str.substring(prev_pos_space, pos_space));
                        prev_pos_space = pos_space;
                        pos_space = str.indexOf(' ', pos_space + 1);
                    }
                    str = str.substring(prev_pos_space);
                }
            }
            // Every line, including the last, ends with a newline.
            str_buf.append(CHAR_NEW_LINE);
            line_count++;
        }

        out.print(str_buf);
        out.flush();
    }
}
