package belvidor.realtime.sdk.installfw.typedefs;

/**
 * A <code>FileSet</code> provides a mechanism for selecting a set of files
 * using wildcard expressions.
 *
 */
public class FileSet extends AFileSet {
}
