/*
 * Keeps an in-memory registry of installed applications keyed by name, each holding its patches,
 * application dependencies, metadata tags, and lists of rollback and uninstall scripts and
 * classpath entries, and converts that registry to and from XML binding objects. load parses the
 * XML and rebuilds the map through the ApplicationDefn, PatchDefn and related constructors. store
 * walks the map back into fresh binding objects and writes them out. The registry-level add, get
 * and remove methods look up the application, and where needed the patch, by key and delegate to
 * the nested definition classes. When a key is missing they do nothing, return null, or return a
 * new empty collection.
 */
package belvidor.realtime.sdk.env;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belvidor.realtime.sdk.xml.XXmlValidationFailed;
import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.applicationregistry.Application;
import belvidor.realtime.sdk.xml.applicationregistry.ApplicationDependencies;
import belvidor.realtime.sdk.xml.applicationregistry.ApplicationDependency;
import belvidor.realtime.sdk.xml.applicationregistry.Applications;
import belvidor.realtime.sdk.xml.applicationregistry.Classpaths;
import belvidor.realtime.sdk.xml.applicationregistry.Metadata;
import belvidor.realtime.sdk.xml.applicationregistry.Metadatatag;
import belvidor.realtime.sdk.xml.applicationregistry.Patch;
import belvidor.realtime.sdk.xml.applicationregistry.PatchDependencies;
import belvidor.realtime.sdk.xml.applicationregistry.PatchDependency;
import belvidor.realtime.sdk.xml.applicationregistry.Patches;
import belvidor.realtime.sdk.xml.applicationregistry.Scripts;

/**
 * The application registry, read from and written to XML.
 *  <p>
 *  The registry contains one or more application definitions. Each 
 *  application can have zero or more patches. Applications and
 *  patches can have zero or more child elements. These child elements are
 *  also represented internally as hashmaps wrapped in some add, remove,
 *  and other methods.
 *  <p>  
 */
public class ApplicationRegistry 
{
	
	/**
	 * Add the application defnition to the registry.
	 * 
	 * @param application_defn
	 */
	public void addApplicationDefn(ApplicationDefn application_defn)
	{
		// The key is the name at the time of this call. A definition already registered under that
		// name is replaced, and renaming the definition later through setName leaves it filed
		// under the old key.
		applications_map.put(application_defn.getName(), application_defn);
	}

	public void addApplicationDependency
		(String  dependant
		,ApplicationDependencyDefn app_dependency_defn
		)
	{
		// If no application is registered under dependant, the dependency is dropped without
		// error. Dependencies are keyed by the depended-on name, so adding A at 2.0 and then A at
		// 3.0 leaves one entry for A with minimum version 3.0.
		ApplicationDefn application_defn = this.getApplicationDefn(dependant);
		
		if (application_defn != null)
		{
			application_defn.addDependency(app_dependency_defn);
		}
	}

	/**
	 *  see addDependency
	 * 
	 * @param dependant
	 *        the application that is the dependant
	 * @param application
	 *        the application that defines the dependency
	 * @param minimum_version
	 *        the minimum required version of the application on which the 
	 *        dependant depends.
	 */
	public void addApplicationDependency
		(String dependant
		,String application
		,String minimum_version
		)
	{
		// Wraps the two strings and routes through the overload above, so the unknown-dependant
		// case is handled in one place.
		ApplicationDependencyDefn application_dependency_defn
			= new ApplicationDependencyDefn(application,minimum_version);
		
		this.addApplicationDependency(dependant,application_dependency_defn);
	}
	
	/**
	 * Add a metadata tag to the specified patch
	 * 
	 * @param application
	 *          Name of application 
	 * @param patch_number
	 *          Patch number
	 * @param metadata_tag
	 *          tag definition to add
	 */
	public void addPatchMetadataTag(String application, String patch_number, MetadataTagDefn metadata_tag)
	{
		// Both the application and the patch must already exist, otherwise the tag is discarded.
		// Tags are keyed by name within the patch, so reusing a name overwrites the earlier value.
		ApplicationDefn application_defn = getApplicationDefn(application);
		if (application_defn != null)
		{
			PatchDefn patch_defn = application_defn.getPatch(patch_number);
			
			if (patch_defn != null)
			{
				patch_defn.addPatchMetadataTag(metadata_tag);
			}
		}
	}	
	
	public void addMetadataTag(String application, String tag_name, String tag_value)
	{
		// Wraps the name and value in a MetadataTagDefn. As with the overload below, the tag is
		// discarded if the application is unknown.
		addMetadataTag(application, new MetadataTagDefn(tag_name,tag_value));
	}

	public void addMetadataTag(String application, MetadataTagDefn metadata_tag_defn)
	     
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		if (application_defn != null)
		{
			// These tags go to the application's own tag map, not to any patch. A repeated tag
			// name replaces the earlier value.
			application_defn.addMetadataTag(metadata_tag_defn);
		}
	}
	
	public void addPatch
		(String application
		,String patch_number
		,String patch_description
		)
	{
		ApplicationDefn application_defn = this.getApplicationDefn(application);
		
		if (application_defn != null)
		{
			// The new patch starts with no dependencies, scripts, classpath entries or metadata.
			// Patches are keyed by number, so adding a number that already exists replaces the old
			// patch and everything attached to it.
			application_defn.addPatch
				(new PatchDefn(patch_number,patch_description,null,null,null));
		}
	}
	
	/**
	 * @param application
	 *                  Application name
	 * @param patch_number
	 *                 Patch number
	 * @param dependency
	 *        			the patch that defines a dependency
	 */
	public void addPatchDependency
		(String application
		,String patch_number
		,String dependency
		)
	{
		ApplicationDefn application_defn = this.getApplicationDefn(application);
		
		if (application_defn != null)
		{
			PatchDefn patch_defn = application_defn.getPatch(patch_number);
			
			if (patch_defn != null)
			{
				// Only the number is recorded. Nothing checks that a patch with that number
				// exists, and adding the same number twice keeps a single entry.
				patch_defn.addDependency(new PatchDependencyDefn(dependency));
			}
		}
	}
	
	public void addRollbackClasspath(String application, String rollback_entry)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			// Entries are appended in call order, and lists keep duplicates, so adding the same
			// entry twice stores it twice.
			application_defn.addRollbackClasspath(rollback_entry);
		}
	}

	public void addRollbackScript(String application, String rollback_script)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			application_defn.addRollbackScript(rollback_script);
		}		
	}
	
	/**
	 * Targets the patch's own uninstall classpath rather than the application-level list. The
	 * entry is dropped if either the application or the patch is missing.
	 */
	public void addPatchUninstallClasspath
		(String application
		,String patch
		,String uninstall_entry
		)
	{
		ApplicationDefn application_defn = this.getApplicationDefn(application);
		
		if (application_defn != null)
		{
			PatchDefn patch_defn = application_defn.getPatch(patch);
			
			if (patch_defn != null)
			{
				patch_defn.addUninstallClassPath(uninstall_entry);
			}
		}
	}
	
	public void addUninstallClasspath(String application, String uninstall_entry)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			// Application-level uninstall classpath, kept separately from each patch's uninstall
			// classpath.
			application_defn.addUninstallClasspath(uninstall_entry);
		}
	}

	public void addPatchUninstallScript
		(String application
		,String patch
		,String uninstall_script
		)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			PatchDefn patch_defn = application_defn.getPatch(patch);
			
			if (patch_defn != null)
			{
				// Appended to the patch's script list in call order. Nothing happens unless both
				// keys resolve.
				patch_defn.addUninstallScript(uninstall_script);
			}
		}
	}
	
	public void addUninstallScript(String application, String uninstall_script)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			application_defn.addUninstallScript(uninstall_script);
		}
	}
	
	public Map<String, ApplicationDefn> getApplications()
{
		// Returns the live registry map rather than a copy, so callers that put or remove entries
		// change the registry directly. load installs a new map object, so a reference obtained
		// before load stops reflecting the registry afterwards.
		return applications_map;
	}

	public ApplicationDefn getApplicationDefn(String name)
   {
		// Returns null for an unknown name, which is the case the delegating methods in this class
		// test for.
		return (ApplicationDefn) applications_map.get(name);
	}
	
	
	/**
	 * Scans every registered application and collects those whose dependency map has name as a
	 * key, keyed by the dependant's name. Only direct dependants are found: if C depends on B and
	 * B depends on A, asking for A returns B only. The result is an empty map when nothing depends
	 * on name, including when name is not registered.
	 */
	public Map getApplicationsDependantOn(String name)
	{
		Map dependants = new HashMap();
		
		Iterator application_iter = applications_map.keySet().iterator();
		
		while (application_iter.hasNext())
		{
			ApplicationDefn application = 
				(ApplicationDefn)applications_map.get(application_iter.next()); 
			
			if (application.isDependentOn(name))
			{
				dependants.put(application.getName(), application);
			}
		}
		
		return dependants;
	}
	
	public Map getApplicationDependencies(String application)
	{
		ApplicationDefn application_defn = this.getApplicationDefn(application);
		
		if (application_defn != null)
		{
			// For a known application this is the live dependency map, so changes through it
			// affect the definition.
			return application_defn.getDependencies();
		}
		// For an unknown application a new empty map is returned, so anything put into it is not
		// kept.
		return new HashMap();
	}
	
	/**
	 *  Returns a list of string values 
	 * @param application
	 * @return a list of string values
	 */
	public List getRollbackClasspath(String application)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			// Hands back the definition's own list, so additions through it are kept. The empty
			// list below for an unknown application is not attached to anything.
			return application_defn.getRollbackClasspath();
		}
		return new ArrayList();
	}

	/**
	 * @param application
	 * @return  list of rollback scripts
	 */
	public List getRollbackScripts(String application)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			return application_defn.getRollbackScripts();
		}
		return new ArrayList();
	}
	
	public List getPatchUninstallClasspath
		(String application
		,String patch
		)
	{
		// Falls back to an empty list when either the application or the patch is missing. Callers
		// therefore cannot tell a missing patch from a patch with no entries.
		ApplicationDefn application_defn = this.getApplicationDefn(application);
		
		if (application_defn != null)
		{
			PatchDefn patch_defn = application_defn.getPatch(patch);
			
			if (patch_defn != null)
			{
				return patch_defn.getUninstallClasspath();
			}
		}
		
		return new ArrayList();
	}
	
	public List getUninstallClasspath(String application)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			return application_defn.getUninstallClasspath();
		}
		return new ArrayList();
	}

	public List getPatchUninstallScripts
		(String application
		,String patch
		)
	{
		ApplicationDefn application_defn = this.getApplicationDefn(application);
		
		if (application_defn != null)
		{
			PatchDefn patch_defn = application_defn.getPatch(patch);
			
			if (patch_defn != null)
			{
				return patch_defn.getUninstallScripts();
			}
		}
		
		return new ArrayList();
	}
	
	/**
	 * Searches only the patches of the given application and returns those whose dependency map
	 * contains patch_number, keyed by their own numbers. Example: if patches 7 and 9 both list 5,
	 * asking for 5 returns 7 and 9, while a patch that depends on 7 is not included.
	 */
	public Map getPatchesDependantOn(String application,String patch_number)
	{
		Map dependants = new HashMap();
		
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			Map patches_map = application_defn.getPatches();
			
			Iterator patches_iter = patches_map.keySet().iterator();
			
			while (patches_iter.hasNext())
			{
				PatchDefn patch = (PatchDefn)patches_map.get(patches_iter.next());
				
				if (patch.isDependentOn(patch_number))
				{
					dependants.put(patch.getNumber(), patch);
				}
			}
		}
		
		return dependants;
	}
	
	public List getUninstallScripts(String application)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			return application_defn.getUninstallScripts();
		}
		return new ArrayList();
	}
	
	public Map<String, MetadataTagDefn> getMetadataTags(String application)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		if (application_defn != null)
		{
			return application_defn.getMetadataTags();
		}
		// Same fallback rule as the other getters: the live tag map for a known application, and a
		// new empty map otherwise.
		return new HashMap();
	}

	public Map<String, PatchDefn> getPatches(String application)
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		
		if (application_defn != null)
		{
			// Returns the live patch map keyed by patch number, so removing from it removes the
			// patch.
			return application_defn.getPatches();
		}
		return new HashMap();
	}
	
	public int getCount()
	{
		return applications_map.size();
	}

	public boolean isEmpty()
	{
		return applications_map.isEmpty();
	}
	
	/**
	 * Checks only for a registered name; the version is not considered.
	 */
	public boolean isInstalled(String name)
	{
		return applications_map.containsKey(name);
	}
	
	public void load(InputStream input_stream)
		throws XXmlValidationFailed
	{	
		// Parsing happens before the map is replaced, so if fromXml throws XXmlValidationFailed
		// the current registry contents stay as they were.
		Applications applications =  
			(Applications)XmlObjectFactory.fromXml(Applications.class,input_stream);
		
		// Once parsing succeeds, everything previously registered is discarded rather than merged
		// with the file's contents.
		applications_map =  new HashMap();
		
		Iterator applications_iter = applications.getApplication().iterator();
		while (applications_iter.hasNext())
		{
			Application application = (Application)applications_iter.next();
			
			// Applications with the same name in the file collapse into one entry, and the last
			// one read wins. An unrecognised database server type makes the ApplicationDefn
			// constructor throw IllegalArgumentException part-way through the loop, leaving the
			// new map partly filled.
			applications_map.put(application.getName(), new ApplicationDefn(application));
		}
    }
	
	public ApplicationDefn removeApplicationDefn(String name)
	{
		// Returns the removed definition, or null if none was registered. Other applications keep
		// their dependency entries that name it.
		return (ApplicationDefn)applications_map.remove(name);	
	}

	public ApplicationDependencyDefn removeApplicationDependency
		(String dependant
		,String application
		)
	{
		ApplicationDefn application_defn = this.getApplicationDefn(dependant);
		
		if (application_defn != null)
		{
			// Removes the dependency by the depended-on application's name. The result is null if
			// the dependant is unknown or had no such dependency.
			return application_defn.removeDependency(application);
		}
		
		return null;
	}

	public MetadataTagDefn removeMetadataTag(String application, String tag_name)
	                                 
	{
		ApplicationDefn application_defn = getApplicationDefn(application);
		if (application_defn != null)
		{
			// The result is null when either the application or the tag is absent.
			return application_defn.removeMetadataTag(tag_name);
		}
		return null;
	}

	public PatchDefn removePatch(String application, String patch_number)
	{
		ApplicationDefn application_defn = this.getApplicationDefn(application);
		
		if (application_defn != null)
		{
			// The removed patch's number may still appear in other patches' dependency maps; they
			// are not touched.
			return application_defn.removePatch(patch_number);
		}
		
		return null;
	}
	
	/**
	 * @param application
	 * @param patch_number
	 * @param dependency
	 * @return the removed item
	 */
	public PatchDependencyDefn removePatchDependency
		(String application
		,String patch_number
		,String dependency    
		)
	{
		// The result is null when the application, the patch or the dependency itself is absent.
		ApplicationDefn application_defn = this.getApplicationDefn(application);
		
		if (application_defn != null)
		{
			PatchDefn patch_defn = application_defn.getPatch(patch_number);
		
			if (patch_defn != null)
			{				
				return patch_defn.removeDependency(dependency);
			}
		}

		return null;
	}

	
	
	public void store(OutputStream output_stream)
		throws Exception
	{		
		// Builds the whole binding tree in memory from the current maps before anything is
		// written.
		Applications applications = new Applications();
	
		// Applications are visited in HashMap key order, so the written order need not match the
		// order they were loaded or added.
		Iterator applications_iter = applications_map.keySet().iterator();
		
		while (applications_iter.hasNext())
		{
			ApplicationDefn application_defn = 
				(ApplicationDefn)applications_map.get(applications_iter.next());
			
			Application application = new Application();

			application.setName(application_defn.getName());
			application.setDescription(application_defn.getDescription());
			application.setVersion(application_defn.getVersion());
			application.setPreviousVersion(application_defn.getPreviousVersion());
			application.setInstallType(application_defn.getInstallType());
			application.setEdition(application_defn.getEdition());
			// getLocation returns the path passed through Shell.normalizePath, so the normalized
			// form is written here, not the raw value given to setLocation.
			application.setLocation(application_defn.getLocation());
			// A licensed attribute that was missing on load became false, so it is written back as
			// an explicit false.
			application.setLicensed(application_defn.isLicensed());
			if (application_defn.getDatabaseServerType() != null)
			{
				// The server type is written as its description text, Local or Remote, which
				// valueOfDescription reads back on load. When the type is unset, the attribute is
				// not set at all.
				application.setDatabaseServerType(application_defn.getDatabaseServerType().toString());
			}

			Map<String, MetadataTagDefn> metadata_tags_map = application_defn.getMetadataTags();
			Metadata metadata = null;
			// An empty tag map leaves metadata as null, and setMetadata is called either way, so
			// an application without tags gets a null Metadata element rather than an empty
			// wrapper.
			if (metadata_tags_map != null && !metadata_tags_map.isEmpty())
			{
				metadata = new Metadata();
				Iterator<String> metadata_iter = metadata_tags_map.keySet().iterator();
				
				while (metadata_iter.hasNext())
				{
					MetadataTagDefn metadata_tag_defn = metadata_tags_map.get(metadata_iter.next());
					Metadatatag metadata_tag = new Metadatatag();
					metadata_tag.setName(metadata_tag_defn.getName());
					metadata_tag.setValue(metadata_tag_defn.getValue());
				
					metadata.getTag().add(metadata_tag);
				}
			}
			application.setMetadata(metadata);
			
			Map patches_map = application_defn.getPatches();
			
			Patches patches = null;
			
			if (patches_map != null)
			{
				// An empty patch map yields a null Patches element instead of an empty one.
				if (patches_map.isEmpty())
				{
					patches = null;
				}
				else
				{
					patches = new Patches();
			
					Iterator patches_iter = patches_map.keySet().iterator();
					
					while (patches_iter.hasNext())
					{
						PatchDefn patch_defn = 
							(PatchDefn)patches_map.get(patches_iter.next());
						
						Patch patch = new Patch();
						
						patch.setNumber(patch_defn.getNumber());
						patch.setDescription(patch_defn.getDescription());

						Metadata patch_metadata = null;
						// Patch tags come from the patch's own tag map, which setPatches fills on
						// load. They are visited in HashMap order.
						HashMap<String, MetadataTagDefn> patch_metadata_tags = patch_defn.getPatchMetadataTags();
						if (!patch_metadata_tags.isEmpty())
						{
							patch_metadata = new Metadata();
							for (MetadataTagDefn patch_metadata_tag : patch_metadata_tags.values())
							{
								Metadatatag tag = new Metadatatag();
								tag.setName(patch_metadata_tag.getName());
								tag.setValue(patch_metadata_tag.getValue());
								patch_metadata.getTag().add(tag);
							}
						}
						patch.setMetadata(patch_metadata);

						// Each dependency is written as a PatchDependency carrying only its
						// number.
						Map patch_dependencies_map = patch_defn.getDependencies();
						
						PatchDependencies patch_dependencies = null;
						
						if (patch_dependencies_map != null)
						{
							if (patch_dependencies_map.isEmpty())
							{
								patch_dependencies = null;
							}
							else
							{
								patch_dependencies = new PatchDependencies();
						
								Iterator patches_dependencies_iter = patch_dependencies_map.keySet().iterator();
								
								while (patches_dependencies_iter.hasNext())
								{
									PatchDependencyDefn patch_dependency_defn =
										(PatchDependencyDefn)patch_dependencies_map.get(patches_dependencies_iter.next());
									
									PatchDependency patch_dependency = new PatchDependency();
									
									patch_dependency.setNumber(patch_dependency_defn.getNumber());
									
									patch_dependencies.getPatch().add(patch_dependency);
								}
							}
						}
						
						patch.setDependencies(patch_dependencies);
						
						Scripts patch_uninstall_scripts = null;
						
						List patch_uninstall_script_list = patch_defn.getUninstallScripts();
						
						// The uninstall-scripts element is set only when the list is non-null. An
						// empty list sets it explicitly to null, and a non-empty one is copied
						// entry by entry in list order.
						if (patch_uninstall_script_list != null)
						{
							if (patch_uninstall_script_list.isEmpty())
							{
								patch_uninstall_scripts = null;
							}
							else
							{
								patch_uninstall_scripts = new Scripts();
								
								Iterator uninstall_scripts_iter = patch_uninstall_script_list.iterator();
								while (uninstall_scripts_iter.hasNext())
								{
									String uninstall_script = (String)uninstall_scripts_iter.next();
									
									patch_uninstall_scripts.getScript().add(uninstall_script);
								}
							}
							
							patch.setUninstallScripts(patch_uninstall_scripts);
						}

						Classpaths patch_uninstall_classpaths = null;
						
						List patch_uninstall_classpaths_list = patch_defn.getUninstallClasspath();
						
						// Follows the same pattern as the patch scripts above, producing a
						// Classpaths wrapper instead of a Scripts wrapper.
						if (patch_uninstall_classpaths_list != null)
						{
							if (patch_uninstall_classpaths_list.isEmpty())
							{
								patch_uninstall_classpaths = null;
							}
							else
							{
								patch_uninstall_classpaths = new Classpaths();
								
								Iterator uninstall_classpaths_iter = patch_uninstall_classpaths_list.iterator();
								while (uninstall_classpaths_iter.hasNext())
								{
									String uninstall_classpath = (String)uninstall_classpaths_iter.next();
									
									patch_uninstall_classpaths.getClasspath().add(uninstall_classpath);
								}
							}
							
							patch.setUninstallClasspath(patch_uninstall_classpaths);
						}						
						
						// Each patch is added to the wrapper only after all of its child elements
						// are attached.
						patches.getPatch().add(patch);
					}
				}
			}
			application.setPatches(patches);

			Map application_dependencies_map = application_defn.getDependencies();
			
			ApplicationDependencies app_dependencies = null;
			
			// Unlike patches and metadata, setDependencies is called only inside this non-null
			// branch. An empty map still sets the element to null.
			if (application_dependencies_map != null)
			{
				if (application_dependencies_map.isEmpty())
				{
					app_dependencies = null;
				}
				else
				{
					app_dependencies = new ApplicationDependencies();
			
					Iterator application_dependencies_iter = application_dependencies_map.keySet().iterator();
					
					while (application_dependencies_iter.hasNext())
					{
						ApplicationDependencyDefn app_dependency_defn =
							(ApplicationDependencyDefn)application_dependencies_map.get(application_dependencies_iter.next());
						
						ApplicationDependency app_dependency = new ApplicationDependency();
						
						app_dependency.setName(app_dependency_defn.getName());
						app_dependency.setMinimumVersion(app_dependency_defn.getMinimumVersion());
						
						app_dependencies.getApplicationDependencies().add(app_dependency);
					}
				}
				
				application.setDependencies(app_dependencies);
			}

			Scripts rollback_scripts = null;
			
			List rollback_script_list = application_defn.getRollbackScripts();
			
			// The four application-level lists that follow share one pattern: a non-null list
			// leads to a setter call with null when empty, or with a wrapper holding the entries
			// in list order.
			if (rollback_script_list != null)
			{
				if (rollback_script_list.isEmpty())
				{
					rollback_scripts = null;
				}
				else
				{
					rollback_scripts = new Scripts();
					
					Iterator rollback_scripts_iter = rollback_script_list.iterator();
					while (rollback_scripts_iter.hasNext())
					{
						String rollback_script = (String)rollback_scripts_iter.next();
						
						rollback_scripts.getScript().add(rollback_script);
					}
				}
				
				application.setRollbackScripts(rollback_scripts);
			}
			
			Scripts uninstall_scripts = null;
			
			List uninstall_script_list = application_defn.getUninstallScripts();
			
			if (uninstall_script_list != null)
			{
				if (uninstall_script_list.isEmpty())
				{
					uninstall_scripts = null;
				}
				else
				{
					uninstall_scripts = new Scripts();
					
					Iterator uninstall_scripts_iter = uninstall_script_list.iterator();
					while (uninstall_scripts_iter.hasNext())
					{
						String uninstall_script = (String)uninstall_scripts_iter.next();

						uninstall_scripts.getScript().add(uninstall_script);
					}
				}
				
				application.setUninstallScripts(uninstall_scripts);
			}

			Classpaths rollback_classpaths = null;
			
			List rollback_classpaths_list = application_defn.getRollbackClasspath();
			
			// Rollback classpath entries are written in list order so that the order of additions
			// is preserved in the file.
			if (rollback_classpaths_list != null)
			{
				if (rollback_classpaths_list.isEmpty())
				{
					rollback_classpaths = null;
				}
				else
				{
					rollback_classpaths = new Classpaths();
					
					Iterator rollback_classpaths_iter = rollback_classpaths_list.iterator();
					while (rollback_classpaths_iter.hasNext())
					{
						String rollback_classpath = (String)rollback_classpaths_iter.next();
						
						rollback_classpaths.getClasspath().add(rollback_classpath);
					}
				}
				
				application.setRollbackClasspath(rollback_classpaths);
			}
			
			Classpaths uninstall_classpaths = null;
			
			List uninstall_classpaths_list = application_defn.getUninstallClasspath();
			
			if (uninstall_classpaths_list != null)
			{
				if (uninstall_classpaths_list.isEmpty())
				{
					uninstall_classpaths = null;
				}
				else
				{
					uninstall_classpaths = new Classpaths();
					
					Iterator uninstall_classpaths_iter = uninstall_classpaths_list.iterator();
					while (uninstall_classpaths_iter.hasNext())
					{
						String uninstall_classpath = (String)uninstall_classpaths_iter.next();
						
						uninstall_classpaths.getClasspath().add(uninstall_classpath);
					}
				}
				
				application.setUninstallClasspath(uninstall_classpaths);
			}						
			
			
			// Each application is added to the wrapper only after all of its child elements are
			// attached.
			applications.getApplication().add(application);
		}
		
		// Writing happens only after every application has been converted, so an exception during
		// conversion means nothing reaches the stream.
		XmlObjectFactory.toXml(output_stream, applications, null, true);
    }

	public String toString()
	{
		// Concatenates each definition's multi-line description in HashMap order.
		return ApplicationRegistry.mapToString(applications_map);
	}

	/**
	 * Appends every value's toString followed by a newline and ignores the keys. A null map yields
	 * an empty string. The nested classes' toString methods use this for their patches,
	 * dependencies and metadata.
	 */
	private static String mapToString(Map map)
   {
		StringBuffer sb = new StringBuffer();
	
		if (map != null)
		{
			Iterator map_iter = map.keySet().iterator();
			
			while (map_iter.hasNext())
			{
				Object element = map.get(map_iter.next());
				
				sb.append(element.toString() + "\n");
			}
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Registry contents keyed by application name. load replaces this map wholesale; every other
	 * method changes it in place.
	 */
	private Map applications_map = new HashMap();
	
	
	/**
	 * One application's entry: scalar attributes plus patches keyed by number, dependencies keyed
	 * by the depended-on name, metadata keyed by tag name, and four ordered string lists. It is
	 * built either from a parsed Application element or directly from values.
	 */
	public static class ApplicationDefn
	{
		public ApplicationDefn(Application application)
		{
			// Collections are passed as null so the full constructor sets up empty ones, and the
			// set calls below then fill them from the XML element. A missing licensed attribute
			// counts as false, and an unrecognised server type description throws
			// IllegalArgumentException.
			this
				(application.getName()
				,application.getDescription()
				,application.getVersion()
				,application.getPreviousVersion()
				,application.getInstallType()
				,application.getEdition()
				,application.getLocation()
				,application.isLicensed() == null ? false : application.isLicensed()
				,EDatabaseServerType.valueOfDescription(application.getDatabaseServerType())
				,null
				,null
				,null
				,null
				,null
				,null
				,null
				);	
			
			// setPatches, setDependencies and setMetadataTags always install new maps, even when
			// the element is absent. The four list setters replace the constructor's empty list
			// only when their element is present.
			this.setPatches(application.getPatches());
			this.setDependencies(application.getDependencies());
			this.setMetadataTags(application.getMetadata());
			this.setRollbackScripts(application.getRollbackScripts());
			this.setRollbackClasspath(application.getRollbackClasspath());
			this.setUninstallScripts(application.getUninstallScripts());
			this.setUninstallClasspath(application.getUninstallClasspath());
		}
		
		public ApplicationDefn
			(String name
			,String description
			,String version
			,String previous_version
			,String install_type
			,String edition
			,String location
			,boolean licensed
			,Map patches
			,Map application_dependencies
			,List rollback_scripts
			,List uninstall_scripts
			,List rollback_classpath
			,List uninstall_classpath
			)
		{
			// Delegates with null for both the database server type and the metadata tags, so the
			// definition starts with no server type and an empty tag map.
			this(name, description, version, previous_version, install_type, edition,
				 location, licensed, null, patches, application_dependencies, null,
				 rollback_scripts, uninstall_scripts, rollback_classpath, uninstall_classpath);
		}

		public ApplicationDefn
			(String name
			,String description
			,String version
			,String previous_version
			,String install_type
			,String edition
			,String location
			,boolean licensed
			,EDatabaseServerType database_server_type
			,Map patches
			,Map application_dependencies
			,List rollback_scripts
			,List uninstall_scripts
			,List rollback_classpath
			,List uninstall_classpath
			)
		{

			// Same as the full constructor, but with no metadata tags.
			this(name, description, version, previous_version, install_type, edition,
					location, licensed, database_server_type, patches, application_dependencies,
					null, rollback_scripts, uninstall_scripts, rollback_classpath, uninstall_classpath);
		}
		
		public ApplicationDefn
			(String name
			,String description
			,String version
			,String previous_version
			,String install_type
			,String edition
			,String location
			,boolean licensed
			,EDatabaseServerType database_server_type
			,Map patches
			,Map application_dependencies
			,Map<String, MetadataTagDefn> metadata_tags
			,List rollback_scripts
			,List uninstall_scripts
			,List rollback_classpath
			,List uninstall_classpath
			)
		{
			// Each null collection argument is replaced by a new empty map or list before being
			// stored, so the add and has methods never meet a null collection. Non-null arguments
			// are stored by reference, so the caller's map or list becomes this definition's
			// state.
			super();
	
			this.name = name;
			this.description = description;
			this.version = version;
			this.previous_version = previous_version;
			this.install_type = install_type;
			this.edition = edition;
			this.location = location;
			this.licensed = licensed;
			this.database_server_type = database_server_type;
			
			this.patches_map = patches;
			
			if (patches == null)
			{
				patches = new HashMap();
			}
			
			if (application_dependencies == null)
			{
				application_dependencies = new HashMap();
			}
			
			if (metadata_tags == null)
			{
				metadata_tags = new HashMap();
			}
			
			if (rollback_scripts == null)
			{
				rollback_scripts = new ArrayList();
			}
			
			if (uninstall_scripts == null)
			{
				uninstall_scripts = new ArrayList();
			}
			
			if (rollback_classpath == null)
			{
				rollback_classpath = new ArrayList();
			}
			
			if (uninstall_classpath == null)
			{
				uninstall_classpath = new ArrayList();
			}
			
			// Assigned after the null replacement above, so patches_map ends up non-null.
			this.patches_map = patches;
         this.application_dependencies_map = application_dependencies;
         this.metadata_tags_map = metadata_tags;
			this.rollback_scripts = rollback_scripts;
			this.uninstall_scripts = uninstall_scripts;
			this.rollback_classpath = rollback_classpath;
			this.uninstall_classpath = uninstall_classpath;
		}

		public void addDependency(ApplicationDependencyDefn dependency)
		{
			// Keyed by the depended-on name, so there is at most one dependency per application. A
			// later add for the same name replaces the earlier minimum version.
			application_dependencies_map.put(dependency.getName(), dependency);
		}

		public void addMetadataTag(MetadataTagDefn tag)
		{
			metadata_tags_map.put(tag.getName(), tag);
		}
	
		public void addPatch(PatchDefn patch)
		{
			// Keyed by patch number; an existing patch with the same number is replaced.
			patches_map.put(patch.getNumber(), patch);
		}
		
		public void addRollbackClasspath(String rollback_entry)
		{
			rollback_classpath.add(rollback_entry);
		}

		public void addRollbackScript(String rollback_script)
		{
			rollback_scripts.add(rollback_script);
		}
		
		public void addUninstallClasspath(String uninstall_entry)
		{
			uninstall_classpath.add(uninstall_entry);
		}

		public void addUninstallScript(String uninstall_script)
		{
			uninstall_scripts.add(uninstall_script);
		}

		public EDatabaseServerType getDatabaseServerType()
      {
			return database_server_type;
      }
		
		public Map getDependencies()
		{
			// Returns the live map, which ApplicationRegistry.getApplicationDependencies and store
			// both read.
			return application_dependencies_map;
		}

		public ApplicationDependencyDefn getDependency
			(String application_name
			)
		{
			return
				(ApplicationDependencyDefn)
					application_dependencies_map.get(application_name);
		}
		
		public String getDescription()
      {
			return description;
      }
		
		public String getEdition()
      {
			return edition;
      }
		
		public String getInstallType()
      {
			return install_type;
      }
		
		public String getLocation()
      {
			// Passes the stored location through Shell.normalizePath on every read, while
			// setLocation stores the raw value.
			return Shell.normalizePath(location);
      }
		
		public MetadataTagDefn getMetadataTag(String tag_name)
		{
			return metadata_tags_map.get(tag_name);
		}
		
		public Map<String, MetadataTagDefn> getMetadataTags()
		{
			return metadata_tags_map;
		}
		
		public String getName()
		{
			return name;
		}
		
		public PatchDefn getPatch(String patch_number)
		{
			return patches_map.get(patch_number);
		}
		
		public Map<String, PatchDefn> getPatches()
		{
			return patches_map;
		}
		
		/**
		 * Performs the same direct-dependant search as the registry's getPatchesDependantOn, but
		 * over this definition's patches. Each call returns a new map.
		 */
		public Map getPatchesDependentOn(String number)
		{
			Map dependants = new HashMap();
			
			Iterator patch_iter = patches_map.keySet().iterator();
			
			while (patch_iter.hasNext())
			{
				PatchDefn patch =  patches_map.get(patch_iter.next());
				
				if (patch.isDependentOn(number))
				{
					dependants.put(patch.getNumber(), patch);
				}
			}
			
			return dependants;
		}
		
		public List getRollbackClasspath()
		{
			return rollback_classpath;
		}

		public List getRollbackScripts()
		{
			return rollback_scripts;
		}

		public List getUninstallClasspath()
		{
			return uninstall_classpath;
		}

		public List getUninstallScripts()
		{
			return uninstall_scripts;
		}

		public String getPreviousVersion()
      {
			return previous_version;
      }

		public String getVersion()
      {
			return version;
      }
		
		public boolean hasDependencies()
		{
			// True as soon as any dependency entry exists, whatever its minimum version.
			return !application_dependencies_map.isEmpty();
		}
		
		public boolean hasMetadata()
		{
			return !metadata_tags_map.isEmpty();
		}
		
		public boolean isDependentOn(String application_name)
		{
			// Looks only for a direct dependency, by key in the dependency map.
			return application_dependencies_map.containsKey(application_name);
		}

		public boolean isLicensed()
      {
			return licensed;
      }

		public boolean isPatched()
		{
			// A definition counts as patched as soon as it has any patch entry, regardless of that
			// patch's contents.
			return !patches_map.isEmpty();
		}

		public boolean isPatchInstalled(String patch_number)
		{
			return patches_map.containsKey(patch_number);
		}
		
		public boolean metadataTagExists(String tag_name)
		{
			return metadata_tags_map.containsKey(tag_name);
		}
		
		public ApplicationDependencyDefn removeDependency
			(String application_name
			)
		{
			// Returns the removed dependency, or null if there was none for that name.
			return
				(ApplicationDependencyDefn)
					application_dependencies_map.remove(application_name);
		}
		
		public MetadataTagDefn removeMetadataTag(String tag_name)
		{
			return metadata_tags_map.remove(tag_name);
		}
		
		public PatchDefn removePatch(String patch_number)
		{
			return patches_map.remove(patch_number);
		}	
		
		public void setDatabaseServerType(EDatabaseServerType db_server_type)
      {
      	database_server_type = db_server_type;
      }
		
		public void setDescription(String description)
      {
			this.description = description;
      }
		
		public void setEdition(String edition)
      {
			this.edition = edition;
      }
		
		public void setInstallType(String install_type)
      {
			this.install_type = install_type;
      }
		
		public void setLicensed(boolean licensed)
      {
			this.licensed = licensed;
      }
		
		public void setLocation(String location)
      {
			this.location = location;
      }

		public void setName(String name)
		{
			this.name = name;
		}

		public void setPreviousVersion(String previous_version)
      {
			this.previous_version = previous_version;
      }
		
		public void setVersion(String version)
      {
			this.version = version;
      }
		
		public String toString()
		{
			// Lists the scalar fields, then the nested patches, dependencies and metadata through
			// mapToString. Location, install type, server type and the four lists are not
			// included.
			StringBuffer sb = new StringBuffer();
			
			sb.append("Application Name: " + this.getName() + "\n");
			sb.append("Edition: " + this.getEdition() + "\n");
			sb.append("Version: " + this.getVersion() + "\n");
			sb.append("Previously Installed Version: " + this.getPreviousVersion() + "\n");
			sb.append("Description: " + this.getDescription() + "\n");
			sb.append("Licensed: " + Boolean.toString(this.isLicensed()) + "\n");
			sb.append("Patches: " + ApplicationRegistry.mapToString(this.getPatches()) + "\n");
			sb.append("Application Dependencies: \n" + ApplicationRegistry.mapToString(this.getDependencies()) + "\n");
			sb.append("Metadata: \n" + ApplicationRegistry.mapToString(metadata_tags_map) + "\n");
			
			return sb.toString();
		}
		
		
		protected void setDependencies(ApplicationDependencies app_dependencies)
		{		
			// Rebuilds the map from the XML element, keyed by each dependency's name, so duplicate
			// names in the file collapse to the last one. An absent element gives an empty map.
			HashMap application_dependencies_map = new HashMap();
			
			if (app_dependencies != null)
			{
				Iterator app_dependencies_iter = app_dependencies.getApplicationDependencies().iterator();
				while (app_dependencies_iter.hasNext())
				{
					ApplicationDependency app_dependency = (ApplicationDependency) app_dependencies_iter.next();
					
					application_dependencies_map.put
						(app_dependency.getName(), new ApplicationDependencyDefn(app_dependency));
				}
			}
			
			this.application_dependencies_map = application_dependencies_map;
		}
		
		protected void setMetadataTags(Metadata metadata)
		{
			// Tags from the file are keyed by name, so a repeated name keeps the last value. An
			// absent element gives an empty map.
			Map<String, MetadataTagDefn> metadata_tags_map = new HashMap<String, MetadataTagDefn>();
			
			if (metadata != null)
			{
				Iterator<Metadatatag> metadata_tags_iter = metadata.getTag().iterator();
				
				while (metadata_tags_iter.hasNext())
				{
					Metadatatag tag = metadata_tags_iter.next();
					
					metadata_tags_map.put(tag.getName(), new MetadataTagDefn(tag));
				}
			}
			
			this.metadata_tags_map = metadata_tags_map;
		}
		
		protected void setPatches(Patches patches)
		{
			HashMap patches_map = new HashMap();
			
			if (patches != null)
			{
				Iterator patches_iter = patches.getPatch().iterator();
				while (patches_iter.hasNext())
				{
					Patch patch = (Patch) patches_iter.next();
					
					// The PatchDefn constructor reads dependencies, scripts and classpath but not
					// metadata, so patch tags are copied in the loop below.
					PatchDefn patch_defn = new PatchDefn(patch);
					
					if (patch.getMetadata() != null)
					{
						for (Metadatatag patch_metadata: patch.getMetadata().getTag())
						{
							patch_defn.addPatchMetadataTag(new MetadataTagDefn(patch_metadata.getName(), patch_metadata.getValue()));
						}
					}
					// Keyed by patch number; a duplicate number in the file keeps the last patch
					// read.
					patches_map.put(patch.getNumber(), patch_defn);
				}
			}
			
			this.patches_map = patches_map;
		}
		
		protected void setRollbackClasspath(Classpaths rollback_classpath)
		{			
			if (rollback_classpath != null)
			{						
				// Adopts the list returned by getClasspath instead of copying its entries. When
				// the element is absent, the existing list, empty after construction, is kept.
				this.rollback_classpath = rollback_classpath.getClasspath();
			}
		}

		protected void setRollbackScripts(Scripts rollback_scripts)
		{			
			if (rollback_scripts != null)
			{						
				// Same rule as the classpath setter: the script list is replaced only when the
				// element is present.
				this.rollback_scripts = rollback_scripts.getScript();
			}
		}
		
		protected void setUninstallClasspath(Classpaths uninstall_classpath)
		{			
			if (uninstall_classpath != null)
			{						
				this.uninstall_classpath = uninstall_classpath.getClasspath();
			}
		}
		
		protected void setUninstallScripts(Scripts uninstall_scripts)
		{			
			if (uninstall_scripts != null)
			{						
				this.uninstall_scripts = uninstall_scripts.getScript();
			}
		}
		
		
		private String   name             = null;
		private String   description      = null;
		private String   version          = null;
		private String   install_type     = null;
		private String   previous_version = null;
		private String   edition 				 = null;
		private String   location 				 = null;
		private boolean  licensed 				 = false;

		/**
		 * Null when no server type was given; store then writes no server type attribute.
		 */
		private EDatabaseServerType database_server_type = null;	

		//  the scripts to run to rollback the application  
		private List   rollback_scripts    = new ArrayList();
		// the scripts to run to uninstall the application
		private List   uninstall_scripts    = new ArrayList();
		// the classpath to use when executing rollback scripts
		private List   rollback_classpath  = new ArrayList();
		// the classpath to use when executing uninstall scripts
		private List   uninstall_classpath = new ArrayList();
		// patches, mapped by patch number   
		private Map<String, PatchDefn>  patches_map                 = new HashMap<String, PatchDefn>();
		// application dependencies, mapped by the name of the application depended on
		private Map  application_dependencies_map = new HashMap();
		/**
		 * Application-level tags keyed by tag name. Patch tags live in each PatchDefn.
		 */
		private Map<String, MetadataTagDefn> metadata_tags_map = new HashMap<String, MetadataTagDefn>();
		private HashMap<String, HashMap<String, MetadataTagDefn>> patch_metadata_tags_map = new HashMap<String, HashMap<String, MetadataTagDefn>>();

	}
	
	/**
	 * Holds the name of the application depended on and its minimum version as a plain string;
	 * nothing here compares versions.
	 */
	public static class ApplicationDependencyDefn
	{
		public ApplicationDependencyDefn(ApplicationDependency app_dependency)
		{
			this(app_dependency.getName(), app_dependency.getMinimumVersion());
		}

		public ApplicationDependencyDefn
			(String name
			,String minimum_version
			)
		{
			super();
			this.name = name;
			this.minimum_version = minimum_version;
		}

		public String getMinimumVersion()
      {
			return minimum_version;
      }

		public String getName()
      {
			return name;
      }

		
		public void setMinimumVersion(String minimum_version)
      {
			this.minimum_version = minimum_version;
      }
		
		public void setName(String name)
      {
			this.name = name;
      }
		
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append("Dependency Application Name: " + this.getName() + "\n");
			sb.append("Minimum Required Version: " + this.getMinimumVersion() + "\n");
			
			return sb.toString();
		}
		
		private String name = null;
		private String minimum_version = null;
	}

	/**
	 * A name and value pair whose name is the key used in the tag maps. Calling setName after
	 * insertion does not re-key the entry.
	 */
	public static class MetadataTagDefn
	{
		public MetadataTagDefn(Metadatatag metadata_tag)
    	{
    		this(metadata_tag.getName(), metadata_tag.getValue());
    	}
    	
		public MetadataTagDefn
			( String name
         , String value
			)
		{
			super();
			
			this.name = name;
			this.value = value;
		}
		
		public String getValue()
      {
			return value;
      }

		public String getName()
      {
			return name;
      }

		
		public void setValue(String value)
      {
			this.value = value;
      }
		
		public void setName(String name)
      {
			this.name = name;
      }
		
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			
			sb.append("Metadata Tag Name: " + this.getName() + "\n");
			sb.append("Metadata Tag Value: " + this.getValue() + "\n");
			
			return sb.toString();
		}
		
		private String name = null;
		private String value = null;
	}

	/**
	 * One patch: its number, description, dependencies on other patch numbers, uninstall scripts
	 * and classpath, and metadata tags. The XML constructor fills everything except metadata,
	 * which ApplicationDefn.setPatches adds afterwards.
	 */
	public static class PatchDefn 
	{
		public PatchDefn(Patch patch)
		{
			// Starts from empty collections and then replaces them from the XML element.
			this(patch.getNumber(), patch.getDescription(), null, null, null);
			setDependencies(patch.getDependencies());
			setUninstallScripts(patch.getUninstallScripts());
			setUninstallClasspath(patch.getUninstallClasspath());
		}
		
		public PatchDefn
			(String number
			,String description
			,Map patch_dependencies
			,List uninstall_scripts
			,List uninstall_classpaths
			)
		{
			super();
			
			this.number = number;
			this.description = description; 

			// Null arguments become new empty collections, and non-null ones are stored by
			// reference.
			if (patch_dependencies == null)
			{
				patch_dependencies = new HashMap();
			}
			
			if (uninstall_scripts == null)
			{
				uninstall_scripts = new ArrayList();
			}

			if (uninstall_classpaths == null)
			{
				uninstall_classpaths = new ArrayList();
			}

			this.patch_dependencies_map = patch_dependencies;
			this.uninstall_scripts = uninstall_scripts;
			this.uninstall_classpath = uninstall_classpaths;
		}
		
		public PatchDependencyDefn addDependency
			(PatchDependencyDefn patch_dependency
			)
		{
			// Returns the dependency previously stored under the same number, or null if there was
			// none, as HashMap.put does.
			return 
				(PatchDependencyDefn)
					patch_dependencies_map.put
						(patch_dependency.getNumber(), patch_dependency);
		}

		public void addUninstallScript(String uninstall_script)
		{
			uninstall_scripts.add(uninstall_script);
		}

		public void addUninstallClassPath(String uninstall_entry)
		{
			uninstall_classpath.add(uninstall_entry);
		}
		
		public HashMap<String, MetadataTagDefn> getPatchMetadataTags ()
		{ return patch_metadata_tags; }
		
		public void addPatchMetadataTag(MetadataTagDefn metadata_tag)
		{
			patch_metadata_tags.put(metadata_tag.getName(), metadata_tag);
		}
		
		public Map getDependencies()
		{
			return patch_dependencies_map;
		}
		
		public PatchDependencyDefn getDependency(String number)
		{
			return (PatchDependencyDefn)patch_dependencies_map.get(number);
		}
		
		public String getDescription()
      {
			return description;
      }

		public String getNumber()
      {
			return number;
      }
		
		public List getUninstallScripts()
		{
			return uninstall_scripts;
		}

		public List getUninstallClasspath()
		{
			return uninstall_classpath;
		}
		
		public boolean hasDependencies()
		{
			return !patch_dependencies_map.isEmpty();
		}

		public boolean isDependentOn(String number)
		{
			// Looks only for a direct dependency, by patch number key.
			return patch_dependencies_map.containsKey(number);
		}
		
		public PatchDependencyDefn removeDependency(String number)
		{
			return 
				(PatchDependencyDefn) patch_dependencies_map.remove(number);
		}
		
		public void setDescription(String description)
      {
			this.description = description;
      }

		public void setNumber(String number)
      {
			this.number = number;
      }
		
		public String toString()
		{
			// Includes the number, description and dependencies only; scripts, classpath and
			// metadata are not shown.
			StringBuffer sb = new StringBuffer();
			
			sb.append("Patch number: " + this.getNumber() + "\n");
			sb.append("Description: " + this.getDescription() + "\n");
			sb.append("Patch Dependencies: \n" + ApplicationRegistry.mapToString(this.getDependencies()) + "\n");
			
			return sb.toString();
		}

		protected void setDependencies(PatchDependencies patch_dependencies)
		{		
			// Always installs a new map, keyed by dependency number, and leaves it empty when the
			// element is absent.
			HashMap patch_dependencies_map = new HashMap();
			
			if (patch_dependencies != null)
			{
				Iterator patch_dependencies_iter = patch_dependencies.getPatch().iterator();
				while (patch_dependencies_iter.hasNext())
				{
					PatchDependency patch_dependency = (PatchDependency) patch_dependencies_iter.next();
					
					patch_dependencies_map.put
						(patch_dependency.getNumber(), new PatchDependencyDefn(patch_dependency));
				}
			}
			
			this.patch_dependencies_map = patch_dependencies_map;
		}
		
		protected void setUninstallScripts(Scripts uninstall_scripts)
		{			
			if (uninstall_scripts != null)
			{						
				// Adopts the XML object's list only when the element exists, otherwise keeps the
				// current list.
				this.uninstall_scripts = uninstall_scripts.getScript();
			}
		}
		
		protected void setUninstallClasspath(Classpaths uninstall_classpath)
		{			
			if (uninstall_classpath != null)
			{						
				this.uninstall_classpath = uninstall_classpath.getClasspath();
			}
		}

		private String number = null;
		private String description = null;
		private List uninstall_classpath = new ArrayList();
		private Map  patch_dependencies_map = new HashMap();
		private List uninstall_scripts = new ArrayList();
		private HashMap<String, MetadataTagDefn> patch_metadata_tags = new HashMap<String, MetadataTagDefn>();
	}
	
	/**
	 * Holds only the number of the patch depended on; the registry matches it against patch
	 * numbers within one application.
	 */
	public static class PatchDependencyDefn
	{
		
		public PatchDependencyDefn(PatchDependency patch_dependency)
		{
			this(patch_dependency.getNumber());
		}
		
		public PatchDependencyDefn
			(String number
			)
		{
			super();
			this.number = number;
		}
		
		public String getNumber()
      {
			return number;
      }

		public void setNumber(String number)
      {
			this.number = number;
      }

		public String toString()
		{
			return "Patch number: " + this.getNumber() + "\n";
		}
		
		private String number = null;
	}
	
	/**
	 * Database server type paired with a display description. The description, not the constant
	 * name, is what store writes and load reads.
	 */
	public static enum EDatabaseServerType {
         LOCAL_SERVER("Local")
        ,REMOTE_SERVER("Remote");

    // lookup of server types by lower-case description
    private static HashMap<String, EDatabaseServerType> server_type = new HashMap<String, EDatabaseServerType>();
    static{
    	// Enum constants are initialized before this static block runs, so values() is ready here.
    	// The keys are the lower-cased descriptions, local and remote.
    	for(EDatabaseServerType type: EDatabaseServerType.values())
    		server_type.put(type.toString().toLowerCase(), type);
    }

    private String description = null;

    EDatabaseServerType(String description) {
        this.description = description;
    }

    /**
     * Returning the description rather than the constant name keeps store's toString call
     * consistent with the lookup map.
     */
    public String toString() {
        return description;
    }

    /**
     * Looks up the type by description without regard to case: Remote, REMOTE and remote all give
     * REMOTE_SERVER. Null gives null, which means no server type. Any other text throws
     * IllegalArgumentException, which propagates out of load.
     */
    public static EDatabaseServerType valueOfDescription(String description) 
    	throws IllegalArgumentException {
    		
    	if (description != null)
		{
    		EDatabaseServerType type = server_type.get(description.toLowerCase());

    		if (type == null)
    			throw new IllegalArgumentException("No enum const "+EDatabaseServerType.class+" @description." + description); 

    		return type;
		}
    	
    	return null;
    }
   }
}
