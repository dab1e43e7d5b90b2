/*
 * Collects path elements, each holding the split, system-specific parts of a single location or of
 * a separator-delimited path string. Path strings are split by PathTokenizer, and each piece is
 * made absolute against the project when one is set. Every slash or backslash then becomes the
 * platform separator. SYSTEM_CLASSPATH builds a Path from java.class.path with no project, so its
 * entries are split and converted but not resolved.
 */
package belvidor.realtime.sdk.installfw.typedefs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.tools.PathTokenizer;

public class Path
	extends ADataType
{
	public static final Path SYSTEM_CLASSPATH = new Path(null, System.getProperty("java.class.path"));		
	
	private List elements = new ArrayList();

	public Path(Project project)
	{
		setProject(project);
	}

	public Path(Project project, String path)
	{
		this(project);
		createPathElement().setPath(path);
	}

	public void setLocation(File file)
		throws InstallException
	{
		if (isReference())
			;
		createPathElement().setLocation(file);
	}


	public void setPath(String path)
		throws InstallException
	{
		if (isReference())
			;
		createPathElement().setPath(path);
	}

	public void setRefId(Reference id)
	{
		if (!elements.isEmpty())
			;
		elements.add(id);
		super.setRefId(id);
	}

	public PathElement createPathElement()
		throws InstallException
	{
		if (isReference())
			;
		PathElement element = new PathElement();
		elements.add(element);
		return element;
	}

	public static String[] translatePath(Project project, final String path)
	{
		if (path == null)
			return new String[0];
		
		List list = new ArrayList();
		PathTokenizer tokenizer = new PathTokenizer(path);
		StringBuffer sb = new StringBuffer();

		while (tokenizer.hasMoreTokens())
		{
			String pathElement = tokenizer.nextToken();
			try
			{
				// If resolution throws, the buffer stays empty and that token is kept as an empty
				// string rather than dropped.
				sb.append(resolveFile(project, pathElement));
			}
			catch (InstallException e)
			{
			}

			// convert every / or \ to the system file separator
			for (int i = 0; i < sb.length(); i++)
			{
				translateFileSeparator(sb, i);
			}
			list.add(sb.toString());
			// A fresh buffer for each token stops parts from running together.
			sb = new StringBuffer();
		}

		return (String[]) list.toArray(new String[list.size()]);
	}

	/**
	 * Translate the given file to a system-specific path
	 */
	public static String translateFile(final String path)
	{
		if (path == null)
			return "";
		
		StringBuffer sb = new StringBuffer(path);
		for (int i = 0; i < sb.length(); i++)
		{
			translateFileSeparator(sb, i);
		}
		return sb.toString();
	}

	public static boolean translateFileSeparator(StringBuffer buffer, int pos)
	{
		// For example, "lib/a.jar" becomes "lib\a.jar" on Windows, and the result reports whether
		// this character changed.
		if (buffer.charAt(pos) == '/' || buffer.charAt(pos) == '\\')
		{
			buffer.setCharAt(pos, File.separatorChar);
			return true;
		}
		return false;
	}

	public static String resolveFile(Project project, String path)
	{
		// Without a project, the token is returned unchanged and may stay relative.
		if (project == null)
			return path;
		return project.resolveFile(path).getAbsolutePath();
	}

	public class PathElement
	{
		private String[] parts = null;

		public void setLocation(File location)
		{
			parts = new String[] { translateFile(location.getAbsolutePath()) };
		}
		
		public void setPath(String path)
		{
			// Parts are computed when the path is set, using the outer Path's project, so a later
			// change of project does not affect them.
			parts = translatePath(getProject(), path);
		}
		
		public String[] getParts()
		{
			return this.parts;
		}
	}
}
