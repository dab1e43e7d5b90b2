/*
 * Creates a Windows shortcut in one step at construction: the class loads its native library once,
 * each path is normalised with null becoming empty, a .lnk suffix is added when absent, the link's
 * parent folders are created, and then the native routine writes the shortcut.
 */
package belvidor.realtime.sdk.util.win32;

import java.io.File;
import java.io.IOException;

public class WindowsShortcut
{
	static
	{
		System.loadLibrary("post_win32");
	}
			
	/**
	 * Constructor
	 * Create a Windows shortcut.
	 */
	public WindowsShortcut(String full_link_path, String full_target_path, String arguments, String working_directory_path, String icon_file_path)
		throws IOException
	{
		String link_file = constructPath(full_link_path);
		String target_file = constructPath(full_target_path);
		String wkdr_file = constructPath(working_directory_path);
		String icon_file = constructPath(icon_file_path);

		// The suffix test ignores case, so "App.LNK" is kept as is while "App" becomes "App.lnk".
		if (!link_file.toLowerCase().endsWith(".lnk"))
		{
			link_file += ".lnk";
		}
		File link_parent = new File(link_file).getParentFile();
		if (link_parent != null)
		{
			link_parent.mkdirs();
		}

		createShortcut(target_file, arguments==null ? "" : arguments, wkdr_file, link_file, icon_file);
	}

	private String constructPath(String path)
	{
		// Return "" instead of null
		return path==null ? "" : new File(path).getPath();
	}

	private final native void createShortcut(String target_file, String arguments,
		String wkdr_file, String link_file, String icon_file)
		throws IOException;
}
