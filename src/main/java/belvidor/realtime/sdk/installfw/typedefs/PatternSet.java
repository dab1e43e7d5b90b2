package belvidor.realtime.sdk.installfw.typedefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import belvidor.realtime.sdk.installfw.core.AComponent;
import belvidor.realtime.sdk.installfw.core.InstallException;

/**
 * A set of include and exclude name patterns.
 * <p>
 * Patterns are given as attributes (a list separated by commas or spaces), as nested
 * include/exclude elements, or as files holding one pattern per line
 * (includesfile/excludesfile).
 */
public class PatternSet extends ADataType
{
	private List<NameEntry> include_list;        // Nested include elements and "includes" attribute entries.
	private List<NameEntry> exclude_list;        // Nested exclude elements and "excludes" attribute entries.
	private List<NameEntry> includes_file_list;  // Files holding include patterns, one a line.
	private List<NameEntry> excludes_file_list;  // Files holding exclude patterns, one a line.

	/**
	 * A single pattern, or the name of a file of patterns.
	 */
	public static class NameEntry extends AComponent
	{
		private String name = null;

		/**
		 * Set the pattern or file name.
		 */
		public void setName(String name)
		{
			this.name = name;
		}

		/**
		 * Get the pattern or file name with its properties replaced.
		 */
		public String getName()
		{
			return replaceProperties(name);
		}

		@Override
		public String toString()
		{
			return getName();
		}
	}

	/**
	 * Add all include and exclude patterns of another pattern set to this one.
	 */
	public void append(PatternSet other)
	{
		// A reference takes all its patterns from the referenced set, so patterns added locally
		// would be ignored; they are refused instead.
		if ( isReference() ) throw new InstallException( this , "Cannot append to a reference." , 1 );

		// The other set's patterns are taken now, with its pattern files already read. Later
		// changes to it or to its files are not seen here. The names are also run through property
		// replacement again when this set is read.
		String[] includes = other.getIncludePatterns();
		if ( includes != null )
		{
			for ( int i = 0 ; i < includes.length ; i++ ) createInclude().setName( includes[i] );
		}

		String[] excludes = other.getExcludePatterns();
		if ( excludes != null )
		{
			for ( int i = 0 ; i < excludes.length ; i++ ) createExclude().setName( excludes[i] );
		}
	}

	/**
	 * Create a name entry in the exclude list.
	 */
	public NameEntry createExclude()
	{
		// Nested elements are refused on a reference for the same reason as in append.
		if ( isReference() ) throw new NoChildrenAllowedException();
		return addPatternToList( exclude_list );
	}

	/**
	 * Create a name entry in the excludes file list.
	 */
	public NameEntry createExcludesFile()
	{
		if ( isReference() ) throw new NoChildrenAllowedException();
		return addPatternToList( excludes_file_list );
	}

	/**
	 * Create a name entry in the include list.
	 */
	public NameEntry createInclude()
	{
		if ( isReference() ) throw new NoChildrenAllowedException();
		return addPatternToList( include_list );
	}

	/**
	 * Create a name entry in the includes file list.
	 */
	public NameEntry createIncludesFile()
	{
		if ( isReference() ) throw new NoChildrenAllowedException();
		return addPatternToList( includes_file_list );
	}

	/**
	 * Return the exclude patterns, those read from the excludes files included;
	 * null when there are none.
	 */
	public String[] getExcludePatterns()
	{
		// A reference answers from the referenced set. Its own lists stay empty because patterns
		// are refused both before and after the refid.
		if ( isReference() ) return getReferenceObject().getExcludePatterns();
		return makeArray( exclude_list , excludes_file_list );
	}

	/**
	 * Return the include patterns, those read from the includes files included;
	 * null when there are none, which a scanner takes as "include everything".
	 */
	public String[] getIncludePatterns()
	{
		if ( isReference() ) return getReferenceObject().getIncludePatterns();
		return makeArray( include_list , includes_file_list );
	}

	/**
	 * True if this set holds any pattern or pattern file.
	 */
	public boolean hasPatterns()
	{
		if ( isReference() ) return getReferenceObject().hasPatterns();
		// This counts entries, not their contents. An entry with an empty name, or an empty
		// pattern file, still makes this true.
		return ( !include_list.isEmpty() || !exclude_list.isEmpty()
		      || !includes_file_list.isEmpty() || !excludes_file_list.isEmpty() );
	}

	/**
	 * Set the exclude patterns, separated by commas or spaces.
	 */
	public void setExcludes(String excludes)
	{
		// Attributes are refused on a reference, just as nested elements are.
		if ( isReference() ) throw new TooManyAttributesException();
		addPatterns( exclude_list , excludes );
	}

	/**
	 * Set the file from which to read exclude patterns.
	 */
	public void setExcludesFile(File excludes_file)
	{
		if ( isReference() ) throw new TooManyAttributesException();
		// A null file throws NullPointerException here.
		createExcludesFile().setName( excludes_file.getPath() );
	}

	/**
	 * Set the include patterns, separated by commas or spaces.
	 */
	public void setIncludes(String includes)
	{
		if ( isReference() ) throw new TooManyAttributesException();
		addPatterns( include_list , includes );
	}

	/**
	 * Set the file from which to read include patterns.
	 */
	public void setIncludesFile(File includes_file)
	{
		if ( isReference() ) throw new TooManyAttributesException();
		createIncludesFile().setName( includes_file.getPath() );
	}

	@Override
	public void setRefId(Reference reference)
	{
		// A refid may only stand alone.
		if ( hasPatterns() ) throw new TooManyAttributesException();
		// Together with the isReference checks in the setters, this rejects mixing in either
		// order: patterns set before the refid fail here, patterns set after it fail in the
		// setters.
		super.setRefId(reference);
	}

	@Override
	public String toString()
	{
		// Shows the entries' names with properties replaced; the pattern files are not read.
		return "patternSet{ includes: " + include_list + " excludes: " + exclude_list
		     + " includesfiles: " + includes_file_list + " excludesfiles: " + excludes_file_list + " }";
	}

	//
	// Add a new name entry to the given list. The entry shares this set's project so that
	// its name has the project's properties replaced.
	//
	protected NameEntry addPatternToList(List<NameEntry> list)
	{
		NameEntry name_entry = new NameEntry();
		name_entry.setProject( getProject() );
		list.add( name_entry );
		return ( name_entry );
	}

	//
	// Split a list of patterns separated by commas or spaces into entries of the given list.
	//
	protected void addPatterns(List<NameEntry> list, String patterns)
	{
		// A null or empty string adds nothing and is not an error.
		if ( patterns == null || patterns.length() == 0 ) return;

		StringTokenizer tokenizer = new StringTokenizer( patterns , ", " , false );
		while ( tokenizer.hasMoreTokens() )
		{
			addPatternToList( list ).setName( tokenizer.nextToken() );
		}
	}

	//
	// Read the patterns of a file, one a line; blank lines are skipped.
	//
	protected void readPatterns(File pattern_file, List<String> patterns)
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader( new FileReader( pattern_file ) );
			for ( String line = reader.readLine() ; line != null ; line = reader.readLine() )
			{
				// Properties are replaced before trimming, so a line that expands to blank text is
				// skipped.
				line = replaceProperties( line ).trim();
				if ( line.length() > 0 ) patterns.add( line );
			}
		}
		catch ( IOException e )
		{
			throw new InstallException( this , "Unable to read pattern file \"" + pattern_file.getPath() + "\"." , 1 , e );
		}
		finally
		{
			if ( reader != null )
			{
				// A close failure is ignored so that it cannot hide a read error.
				try { reader.close(); } catch ( IOException e ) {}
			}
		}
	}

	//
	// Collect the names of the pattern list and the patterns of the pattern files into an
	// array; null when there are none.
	//
	protected String[] makeArray(List<NameEntry> list, List<NameEntry> file_list)
	{
		List<String> patterns = new ArrayList<String>();

		Iterator<NameEntry> name_iter = list.iterator();
		while ( name_iter.hasNext() )
		{
			String name = name_iter.next().getName();
			// An element whose name was never set, or whose properties expand to empty text, adds
			// no pattern.
			if ( name != null && name.length() > 0 ) patterns.add( name );
		}

		Iterator<NameEntry> file_iter = file_list.iterator();
		while ( file_iter.hasNext() )
		{
			String file_name = file_iter.next().getName();
			// A file entry with no name is skipped, while a named file that is missing fails
			// below.
			if ( file_name == null ) continue;

			// A relative name resolves against the process's working directory, as java.io.File
			// does.
			File pattern_file = new File( file_name );
			if ( !pattern_file.exists() ) throw new InstallException( this , "Pattern file \"" + pattern_file.getPath() + "\" not found." , 1 );
			readPatterns( pattern_file , patterns );
		}

		// Null rather than an empty array, since a scanner's setIncludes takes null as "include
		// everything". Listed patterns come before file patterns: includes "a,b" plus a file
		// holding c gives {a, b, c}.
		if ( patterns.isEmpty() ) return null;
		return patterns.toArray( new String[patterns.size()] );
	}

	/**
	 * Performs the check for circular references and returns the reference object.
	 */
	protected PatternSet getReferenceObject()
	{
		return (PatternSet) super.getCheckedReferenceObject( PatternSet.class , "patternset" );
	}

	//---------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------
	public PatternSet()
	{
		super();
		// The lists are never null, so hasPatterns and makeArray need no null checks.
		this.include_list       = new ArrayList<NameEntry>();
		this.exclude_list       = new ArrayList<NameEntry>();
		this.includes_file_list = new ArrayList<NameEntry>();
		this.excludes_file_list = new ArrayList<NameEntry>();
	}
}
