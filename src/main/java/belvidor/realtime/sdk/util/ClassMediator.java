/*
 * Loads classes and resources through one URL class loader whose search path grows on demand. A
 * requested name is looked up in the supplied mapping, its ClassPathFile is resolved to URLs, and
 * any URLs not yet added are appended before the loader is asked. Names already served are
 * remembered, so later calls go straight to the loader. Every lookup that may change the path is
 * serialized on the classes_initialized set.
 */
package belvidor.realtime.sdk.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;

public class ClassMediator {
	private DynamicURLClassLoader class_loader;		// class loader for dynamically loading classpath(s)
	private Map mapping;					// mapping between classnames and classpath resolvers, which return URLs
	private HashSet classes_initialized;			// optimization measure to remember classnames initialized by class loader
	private HashSet urls_added;				// keep track of URL added to dynamic class loader
    
    public ClassMediator(Map mapping) {
    	super();
        this.class_loader = new DynamicURLClassLoader();
    	this.classes_initialized = new HashSet();
    	this.urls_added = new HashSet();
    	this.mapping = mapping;
    }
    
    public Class forName(String class_name) throws ClassNotFoundException {
		// optimization to speed up loading of classes
		synchronized (classes_initialized) {
			// A cached name skips the mapping, because the loader already holds every URL that
			// name needed.
			if (classes_initialized.contains(class_name)) return class_loader.loadClass(class_name);
		
			// check mapping for resolver of named class
			Object value = mapping.get(class_name); 
			
			// A name with no mapping entry is still loaded, using whatever path earlier lookups
			// have built up.
			if (value != null) {
				URL [] urls = resolve(value);
			
				updateClassPath(urls);
			}
			Class c = class_loader.loadClass(class_name);
			// This is reached only when loadClass succeeded, so a name that failed is resolved
			// again on the next call.
			classes_initialized.add(class_name);
			
			return c;
		}
    }
    
    public URL getResource(String name) {
		// optimization to speed up loading of classes
		synchronized (classes_initialized) {
			if (classes_initialized.contains(name)) return class_loader.getResource(name);

			// check mapping for resolver of named class
			Object value = mapping.get(name); 
			
			if (value != null) {
				URL [] urls;
				// This method declares no checked exceptions, so a resolution failure is rethrown
				// as the unchecked MissingResourceException.
				try {
					urls = resolve(value);
				} catch (ClassNotFoundException e) {
					throw (MissingResourceException) new MissingResourceException("Resource resolution failed", name, "").initCause(e);
				}
			
				updateClassPath(urls);
			}
			URL url = class_loader.getResource(name);
			// The name is remembered even when url is null, so a missing resource is not resolved
			// again.
			classes_initialized.add(name);
			
			return url;
		}
    }
    
	/**
	 * Unlike getResource, neither this method nor findResources consults the mapping; both see
	 * only the path built so far.
	 */
	public Enumeration<URL> getResources(String application) throws IOException {
		return class_loader.getResources(application);
	}
	
	public Enumeration<URL> findResources(String application) throws IOException {
		return class_loader.findResources(application);
	}

    protected URL[] resolve(Object value) throws ClassNotFoundException {
		// Every mapping value must be a ClassPathFile; any other value fails here with a
		// ClassCastException.
		ClassPathFile cpf = (ClassPathFile) value;
		
		try {
			return toURLArray(cpf.getClassPathEntries());
		} catch (MalformedURLException e) {
			throw new ClassNotFoundException("Failed to resolve the classpath entries in [" + cpf.getFile().getPath() + "]", e);
		}
	}

	protected URL[] toURLArray(File[] files) throws MalformedURLException {
		if (files == null) return null;
		URL[] urls = new URL[files.length];
		for (int i = 0; i < files.length; i++) {
			urls[i] = files[i].toURL();
		}
		return urls;
	}

    private void updateClassPath(URL[] urls) {	    
		for (int i=0, l=urls.length; i<l; i++) {
		    // urls_added keeps the loader from receiving the same URL twice when several names
		    // share classpath entries.
		    if (!urls_added.contains(urls[i])) {
				class_loader.addURL(urls[i]);
				urls_added.add(urls[i]);
		    }
		}
    }
    
    /**
     * Widens URLClassLoader.addURL to this class so the search path can grow after construction;
     * the loader starts with no URLs.
     */
    private static class DynamicURLClassLoader extends URLClassLoader {
    	public DynamicURLClassLoader() {
    		super(new URL[0]);
    	}
    	
    	protected void addURL(URL url) {
    		super.addURL(url);
    	}
    }
}
