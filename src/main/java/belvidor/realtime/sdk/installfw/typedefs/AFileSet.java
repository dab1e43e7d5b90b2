package belvidor.realtime.sdk.installfw.typedefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import belvidor.realtime.sdk.installfw.core.AttributeNotSetException;
import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.typedefs.scanners.IFileScanner;
import belvidor.realtime.sdk.installfw.typedefs.scanners.ISelectorScanner;
import belvidor.realtime.sdk.installfw.typedefs.selectors.AndSelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.ContainsSelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.DateSelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.FilenameSelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.IFileSelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.ISelectorContainer;
import belvidor.realtime.sdk.installfw.typedefs.selectors.MajoritySelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.NoneSelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.NotSelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.OrSelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.SelectSelector;
import belvidor.realtime.sdk.installfw.typedefs.selectors.SizeSelector;

/**
 * AFileSet represents a set of files as a "dir" attribute plus include/exclude
 * patterns and selectors for files beneath this directory.
 * <p>
 * It is allowed to specify zero or more name patterns as nested name elements
 * or patternset elements.
 */
public class AFileSet extends ADataType implements ISelectorContainer
{
	private String             base_dir;                 // The default directory include/exclude patterns are relative to. (this can be a unix or windows path to a file or directory).
	private PatternSet         default_pattern_set;      // Builds up the patterns defined using attributes and nested include/exclude elements.
	private List<PatternSet>   nested_partern_sets;      // All nested <patternset> elements 
	private List               selectors;                // List of selectors
	private boolean            case_sensitive;           // Flag for case-sensitivity

	/**
	 * Add a selector to the set.
	 */
	@Override
	public void addAndSelector(AndSelector selector) 
	{
		appendSelector(selector);
	}
	
	/**
	 * Add a contains selector entry on the selector list.
	 */
	@Override
	public void addContainsSelector(ContainsSelector selector) 
	{
		appendSelector(selector);
	}

	/**
	 * Add a date selector entry on the selector list.
	 */
	@Override
	public void addDateSelector(DateSelector selector) 
	{
		appendSelector(selector);
	}

	/**
	 * Add a name selector entry on the selector list.
	 */
	@Override
	public void addFilenameSelector(FilenameSelector selector) 
	{
		appendSelector(selector);
	}

	/**
	 * Add a majority selector entry on the selector list.
	 */
	@Override
	public void addMajoritySelector(MajoritySelector selector) 
	{
		appendSelector(selector);
	}

	/**
	 * Add a selector container to the set.
	 */
	@Override
	public void addNoneSelector(NoneSelector selector) 
	{
		appendSelector(selector);
	}

	/**
	 * Add a selector container to the set.
	 */
	@Override
	public void addNotSelector(NotSelector selector) 
	{
		appendSelector(selector);
	}

	/**
	 * Add a selector container to the set.
	 */
	@Override
	public void addOrSelector(OrSelector selector) 
	{
		appendSelector(selector);
	}

    /**
	 * Add a new selector into this container.
	 */
	@Override
	public void addSelector(IFileSelector selector) 
	{
		appendSelector(selector);
	}

	/**
	 * Add a selector container to the set.
	 */
	@Override
	public void addSelectSelector(SelectSelector selector) 
	{
		appendSelector(selector);
	}

	/**
	 * Add a size selector entry on the selector list.
	 */
	@Override
	public void addSizeSelector(SizeSelector selector) 
	{
		appendSelector(selector);
	}

	/**
	 * Create a name entry in the exclude list.
	 */
	public PatternSet.NameEntry createExclude()
	{
		// A referring fileset takes all its content from the referenced one, so nested elements
		// are rejected here and in the other create methods.
		if ( this.isReference() ) throw new NoChildrenAllowedException();
		return ( default_pattern_set.createExclude() );
	}

	/**
	 * Create an excludesfile entry.
	 */
	public PatternSet.NameEntry createExcludesFile()
	{
		if ( this.isReference() ) throw new NoChildrenAllowedException();
		return ( default_pattern_set.createExcludesFile() );
	}

	/**
	 * Create a name entry in the include list.
	 */
	public PatternSet.NameEntry createInclude()
	{
		if ( this.isReference() ) throw new NoChildrenAllowedException();
		return ( default_pattern_set.createInclude() );
	}

	/**
	 * Create an includesfile entry.
	 */
	public PatternSet.NameEntry createIncludesFile()
	{
		if ( this.isReference() ) throw new NoChildrenAllowedException(); 
		return ( default_pattern_set.createIncludesFile() );
	}

	/**
	 * Create a nested patternset element.
	 */
	public PatternSet createPatternSet()
	{
		if ( this.isReference() ) throw new NoChildrenAllowedException(); 		
		PatternSet p = new PatternSet();
		this.nested_partern_sets.add(p);
		return (p);
	}

	/**
	 * Return the directory of this fileset.
	 */
	public File getDir()
	{
		// Without a dir attribute this returns null; getDirectoryScanner turns that into an
		// AttributeNotSetException.
		if ( isReference() ) return getReferenceObject().getDir();
		if ( base_dir == null ) return null;
		else                    return resolveFile( replaceProperties(base_dir) );
	}

	/**
	 * Return a DirectoryScanner for the fileset.
	 */
	public DirectoryScanner getDirectoryScanner() 
	{
		if ( isReference() ) return getReferenceObject().getDirectoryScanner();		
		// The dir is checked for existence and then for being a directory, with status 1 and 2 to
		// tell the two failures apart.
		if ( this.base_dir == null ) throw new AttributeNotSetException( this , "basedir" );
		if ( !this.getDir().exists()          ) throw new InstallException( this , "Base directory \"" + this.getDir().getPath() + "\" not found."     , 1 );
		if ( !this.getDir().isDirectory()     ) throw new InstallException( this , "Base directory \"" + this.getDir().getPath() + "\" is not a " +
			                                                                   "directory."                                                             , 2 );

		DirectoryScanner directory_scanner = new DirectoryScanner();
		this.initDirectoryScanner(directory_scanner);
		directory_scanner.scan();
		return ( directory_scanner );
	}

	/**
	 * Return the set of selectors as an array.
	 */
	@Override
	public IFileSelector[] getSelectors() 
	{
		if ( isReference() ) return getReferenceObject().getSelectors();		
		// The array is a new copy; changing it does not change the selector list.
		return (( (IFileSelector[]) selectors.toArray(new IFileSelector[selectors.size()])));
	}

	/**
	 * Not supported; always returns null. 
	 */
	public IFileSelector[] getSelectors(Project project) 
	{
		return ( null );
	}

	/**
	 * True if there are patterns or pattern sets associated with this fileset.
	 */
	public boolean hasPatterns() 
	{
		if ( isReference() ) return getReferenceObject().hasPatterns();		

		// Nested pattern sets count even before initDirectoryScanner has merged them into the
		// default set.
		if ( this.default_pattern_set.hasPatterns() ) return true;

		Iterator pattern_set_iter = this.nested_partern_sets.iterator();
		while ( pattern_set_iter.hasNext() )
		{
			PatternSet pattern_set = (PatternSet) pattern_set_iter.next();
			if ( pattern_set.hasPatterns() ) return true;
		}
		return false;		
	}

	/**
	 * True if there are file selector associated with this file set.
	 */
	@Override
	public boolean hasSelectors() 
	{
		if ( isReference() ) return getReferenceObject().hasSelectors();		
		return ( !this.selectors.isEmpty() );
	}

	/** 
	 * Initialize the defaultPatterns and setup the scanner.
	 * This might be useful for a subclass that wants to probe into the directory scanner before the scan.
	 */
	public void initDirectoryScanner(IFileScanner scanner) 		
	{
		// The referenced fileset configures the scanner with its own dir, patterns and selectors.
		if ( isReference() ) { getReferenceObject().initDirectoryScanner(scanner); return; }
		if ( scanner == null ) throw new IllegalArgumentException("scanner may not be null");

		// Set the scanners base directory.
		scanner.setBaseDir( this.getDir() );

		// Append the nested pattern sets.
		Iterator pattern_set_iter = this.nested_partern_sets.iterator();
		while ( pattern_set_iter.hasNext() )
		{			
			// The nested sets are appended to the default set itself, so calling this again
			// appends them again.
			this.default_pattern_set.append( (PatternSet) pattern_set_iter.next() );
		}
		// getDir must not be null here; a fileset without a dir fails at this line.
		this.log( "Setup scanner for base directory \"" + this.getDir().getPath() + "\" with " + this.default_pattern_set.toString() , 5 );

		// Push the default include/exclude patterns into the scanner.
		scanner.setIncludes( this.default_pattern_set.getIncludePatterns() );
		scanner.setExcludes( this.default_pattern_set.getExcludePatterns() );

		// Setup the selectors on the scanner
		if ( scanner instanceof ISelectorScanner ) ((ISelectorScanner) scanner).setSelectors( this.getSelectors() );

		// Pass in case sensitivity
		scanner.setCaseSensitive(this.case_sensitive);
	}

	/**
	 * Not supported; always returns null.
	 */
	@Override
	public Iterator iterator() 
	{
		return null;
	}

	/**
	 * Set whether or not name matching should be case sensitive.
	 */
	public void setCaseSensitive(boolean case_sensitive) 
	{
		if ( isReference() ) throw new TooManyAttributesException();
		this.case_sensitive = case_sensitive;
	}  

	/**
	 * Set the directory to use as the base directory for the dataType.
	 * This may be either a unix file or windows file path.
	 */
	public void setDir(String base_dir) 
	{
		// Unlike the other setters this one does not check isReference; setRefId checks base_dir
		// instead, which covers a dir set before refid.
		this.base_dir = base_dir;
	}

	/**
	 * Set the name patterns to be excluded.
	 */
	public void setExcludes(String excludes) 
	{
		if ( isReference() ) throw new TooManyAttributesException();
		this.default_pattern_set.setExcludes(excludes);
	}

	/**
	 * Set the file from which to read excludes patterns.
	 */
	public void setExcludesFile(File excludes_file) 
	{
		if ( isReference() ) throw new TooManyAttributesException();
		this.default_pattern_set.setExcludesFile(excludes_file);
	}

	/** 
	 * Add a new single file into this fileset.
	 */
	public void setFile(File file) 
	{
		if ( isReference() ) throw new NoChildrenAllowedException();
		
		// Set the file's parent directory as the directory this fileset refers to.
		if ( file.getParent() != null && file.getParentFile().getPath() != null )
		{
			this.setDir( file.getParentFile().getPath() );
			// Add in the filename to the list of include paterns
			PatternSet.NameEntry name_entry = this.createInclude();
			name_entry.setName( file.getName() );
		}
	}

	/**
	 * Set the name patterns to be included.
	 */
	public void setIncludes(String includes) 
	{
		// This throws NoChildrenAllowedException, where the other attribute setters throw
		// TooManyAttributesException.
		if ( isReference() ) throw new NoChildrenAllowedException();
		this.default_pattern_set.setIncludes(includes);
	}	

	/**
	 * Set the file from which to read include patterns.
	 */
	public void setIncludesFile(File includes_file) 
	{
		if ( isReference() ) throw new TooManyAttributesException();
		this.default_pattern_set.setIncludesFile(includes_file);
	}	

	@Override
	public void setRefId(Reference reference) 
	{
    	// A refid is accepted only while nothing else has been set. This holds whether refid is
    	// set before or after the other attributes.
    	if ( this.base_dir != null || this.default_pattern_set.hasPatterns() ) throw new TooManyAttributesException();
		if ( !this.nested_partern_sets.isEmpty() ) throw new NoChildrenAllowedException();
		if ( !this.selectors.isEmpty()           ) throw new NoChildrenAllowedException(); 
    	super.setRefId(reference);
	}
	
	/**
	 * Return the total number of selectors (this configured set).
	 */
	@Override
	public int size() 
	{
		return (selectors.size());
	}

	//
	// Append a selector to this set.
	//
	// @param the selector to append.
	// @exception NoChildrenAllowedException if this set is a reference.
	//
	protected void appendSelector(IFileSelector selector) 
	{
		if ( isReference() ) throw new NoChildrenAllowedException();
		this.selectors.add(selector);
	}
	
	/**
	 * Performs the check for circular references and returns the reference object.
	 */
	protected AFileSet getReferenceObject()
	{
    	if ( !this.isChecked() )                         
        {
    		Stack stack = new Stack();
    		stack.push(this);
    		this.checkCircularReference(stack);
        }    	
    	Object obj = this.getRefId().getReferencedObject(); 
    	// The referenced object must be this fileset's own runtime class or a subclass of it, not
    	// just any AFileSet.
    	if ( !getClass().isAssignableFrom(obj.getClass()) )
    	{
    		throw new InstallException( this , "Referenced object \"" + this.getRefId().getReferenceId() + "\" " +
    				                           "is not a valid fileset.", 1 );
    	}
    	return ( (AFileSet) obj );
	}

    //---------------------------------------------------------------------------------------
	// Constructor
	//---------------------------------------------------------------------------------------
	
	public AFileSet() 
	{ 
		super();
		this.base_dir             	= null;
		this.default_pattern_set  	= new PatternSet();
		this.nested_partern_sets  	= new ArrayList<PatternSet>(); 
	    this.selectors            	= new ArrayList();
	    this.case_sensitive      	= true;
	}
}
