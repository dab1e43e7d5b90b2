package belvidor.realtime.sdk.jndi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.naming.BinaryRefAddr;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.ContextNotEmptyException;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;
import javax.naming.NotContextException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.naming.spi.NamingManager;

import belvidor.realtime.sdk.util.convert.Base64;
import belvidor.realtime.sdk.xml.XmlObjectFactory;
import belvidor.realtime.sdk.xml.jndi.Binding;
import belvidor.realtime.sdk.xml.jndi.Bindings;
import belvidor.realtime.sdk.xml.jndi.RefAddr;
import belvidor.realtime.sdk.xml.jndi.RefAddrs;

/**
 * JNDI context backed by a directory tree: each sub-context is a directory, and the references
 * bound in a directory live as XML in that directory's ".bindings" file. Binding names are matched
 * case-insensitively in lookup, unbind and the existence check.
 */
public class ReferenceContext implements Context {
    // --------------------------Constructors------------------------------------

    /**
     * Creates an instance of the ReferenceContext, configuring it with a given context path location and enviroment. If the
     * given environment is null, an empty environment is used.
     *
     * @param base_directory A <code>String</code> containing the path (in the file system) that this context points to.
     *
     * @param environment A <code>Hashtable</code> contains the environment properties used to create this context.
     *
     * @exception NamingException the base directory could not be turned into a composite name
     */
    public ReferenceContext(String base_directory, Hashtable environment) throws NamingException {
        // The string is only wrapped in a File; an empty string yields an empty path, which the
        // other constructor keeps out of composite_name.
        this(new File(base_directory), environment);
    } // end public ReferenceContext(String base_directory, Hashtable environment)

    /**
     * Creates an instance of the ReferenceContext, configuring it with a given context path location and enviroment. If the
     * given environment is null, an empty environment is used.
     *
     * @param base_directory A <code>File</code> containing the path (in the file system) that this context points to.
     *
     * @param environment A <code>Hashtable</code> contains the environment properties used to create this context.
     *
     * @exception NamingException the base directory could not be turned into a composite name
     */
    public ReferenceContext(File base_directory, Hashtable environment) throws NamingException {
        // The caller's Hashtable is kept by reference, not copied, so addToEnvironment and
        // removeFromEnvironment change the caller's table and every child context made by
        // createContext.
        this.environment = environment;
        if(this.environment == null) {
            this.environment = new Hashtable();
        } // end if(this.environment == null)

        // A fresh File is built from the path string, so this context never holds the caller's
        // File instance.
        this.base_directory = new File(base_directory.toString());

        // create an internal composite name from base_directory
        composite_name = new CompositeName();
        // only add the base directory to the composite name if it's not empty
        if(! base_directory.toString().equals("")) composite_name.add(base_directory.toString());
    } // end public ReferenceContext(File base_directory, Hashtable environment)

    // -------------------------------Public Methods-----------------------------------

    /**
     * Retrieves the named object.<br>
     *
     * If the name refers to a directory, a new context for that directory is returned. Otherwise the binding with the given
     * name is looked up and an object instance is created from its reference using NamingManager.getObjectInstance.<br>
     *
     * @param name the name of the object to look up
     *
     * @return the retrieved object
     *
     * @exception NamingException if a naming exception is encountered
     */
    public Object lookup(Name name) throws NamingException {
        // in case this looks up a sub-context, try that 
        try {
            // First try the name as a directory. Any NamingException here is swallowed, so a
            // missing path simply falls through to the binding search below.
            File file = getFile(name);
            ensureFileExists(file);
            // A directory wins over a binding of the same name in the parent's ".bindings" file,
            // so it shadows that binding.
            if(file.isDirectory()) return createContext(file);
        } // end try
        catch(NamingException e) {
            // it's ok to catch this exception, and not rethrow e as we want to catch a name mismatch
        } // end catch(NamingException e)

        // in case this looks up a reference, get the bindings for this binding and try to find the reference
        String binding_name = getBindingName(name);
        // The prefix picks which directory's ".bindings" file to read. For "a/b/c" it is "a/b";
        // for a single-component name it is the empty name, meaning this context's own directory.
        Name binding_prefix = getBindingPrefix(name);
        // A missing, unreadable or zero-length ".bindings" file loads as an empty Bindings, so an
        // unknown name ends up as NameNotFoundException below.
        Bindings bindings = loadBindings(binding_prefix);

        // look for the binding
        Binding binding = null;
        // Stops at the first case-insensitive match, so if two bindings differ only in case the
        // earlier one in the file is used.
        for(Iterator binding_iter = bindings.getBinding().iterator(); binding_iter.hasNext();) {
            binding = (Binding)binding_iter.next();
            if(binding.getName().equalsIgnoreCase(binding_name)) break;
            // Reset so that binding is null after the loop exactly when nothing matched.
            binding = null;
        } // end for(Iterator binding_iter = bindings.getBinding().iterator() binding_iter.hasNext();)

        // if could not find the name throw a name not found exception
        if(binding == null) throw new NameNotFoundException(); 

        // construct the reference
        String binding_class_name = binding.getClassName();
        // The factory location is copied as stored, and may be null if none was saved at bind
        // time.
        String binding_factory_location = binding.getFactoryLocation();
        String binding_factory_name = null;

        // we will work out the factor name by first looking into the map of specific classes and factory names, if the environment contains one
        Map<String, String> class_factory_map = (Map)environment.get(BINDINGS_OBJECT_FACTORY_MAP);
        // The environment entry under BINDINGS_OBJECT_FACTORY_MAP must be a Map from class name to
        // factory class name, or the cast fails. When it has an entry for this class, it overrides
        // the factory stored in the binding.
        if(class_factory_map != null) binding_factory_name = class_factory_map.get(binding_class_name);

        // Use the stored factory name only when the map is absent or has no entry for this class.
        if(binding_factory_name == null) binding_factory_name = binding.getFactoryName();

        // Reference(className, factoryName, factoryLocation) is the standard javax.naming
        // constructor. The factory name or location may be null here.
        Reference reference = new Reference(binding_class_name, binding_factory_name, binding_factory_location);

        // load the ref addrs and add them to the reference
        RefAddr ref_addr = null;
        // A binding with no ref addrs relies on getRefAddrs() returning a non-null wrapper. bind
        // only sets the wrapper when the reference has at least one address.
        for(Iterator ref_addr_iter = binding.getRefAddrs().getRefAddr().iterator(); ref_addr_iter.hasNext();) {
            ref_addr = (RefAddr)ref_addr_iter.next();
            // Only the "String" and "Base64" encodings are rebuilt; any other encoding is dropped
            // silently. bind writes "Base64" for an address whose content is a byte array, which
            // comes back as a BinaryRefAddr, and "String" for every other address, which comes
            // back as a StringRefAddr.
            if(ref_addr.getEncoding().equalsIgnoreCase("String")) reference.add(new StringRefAddr(ref_addr.getType(), ref_addr.getContent()));
            else if(ref_addr.getEncoding().equalsIgnoreCase("Base64")) reference.add(new BinaryRefAddr(ref_addr.getType(), Base64.base64ToByteArray(ref_addr.getContent())));
        } // end for(Iterator ref_addr_iter = binding.getRefAddrs().getRefAddr().iterator() ; ref_addr_iter.hasNext();)

        // try to turn the reference into an object
        try { return NamingManager.getObjectInstance(reference, name, this, environment); }
        catch(Exception e) { throw createNamingException(e); }
    } // end public Object lookup(Name name)

    /**
     * Retrieves the named object.<br>
     *
     * If the name refers to a directory, a new context for that directory is returned. Otherwise the binding with the given
     * name is looked up and an object instance is created from its reference using NamingManager.getObjectInstance.<br>
     *
     * @param name the name of the object to look up
     *
     * @return the retrieved object
     *
     * @exception NamingException if a naming exception is encountered
     */
    public Object lookup(String name) throws NamingException { return lookup(name_parser.parse(name)); }

    /**
     * Binds a name to an object.
     *
     * @param name the name to bind; may not be empty
     *
     * @param obj the object to bind; must be a Reference or Referenceable
     *
     * @exception OperationNotSupportedException if arbitrary objects are bound 
     *
     * @exception NamingException
     */
    public void bind(Name name, Object obj) throws NamingException {
        // Only a Reference or a Referenceable can be stored, because only a reference's class,
        // factory and addresses can be written to the XML file.
        Reference reference = null;

        // try to get the reference from the given obj
        if(obj instanceof Referenceable) reference = ((Referenceable)obj).getReference();
        else if(obj instanceof Reference) reference = (Reference)obj;
        else throw new OperationNotSupportedException("Unable to bind arbitary objects with ReferenceContext.");

        // An empty name has no last component. getBindingName would index position -1, so it is
        // rejected before any name splitting.
        ensureNameNotEmpty(name);

        // ensure the file doesn't exist
        ensureNameDoesNotExist(name);

        // determine the name (i.e. the last element of the name) and the prefix (i.e. everything except the name) of the name being bound
        String binding_name = getBindingName(name);
        // The new binding is written to the ".bindings" file of the prefix directory; that
        // directory must already exist for the write to succeed.
        Name binding_prefix = getBindingPrefix(name);

        // get the bindings for the binding prefix, this will be inspected
        Bindings bindings = loadBindings(binding_prefix);

        // The binding stores only the last name component. Its location is implied by which
        // ".bindings" file holds it.
        Binding binding = new Binding();
        binding.setName(binding_name);

        // set all the binding details from the reference
        String class_name = reference.getClassName();
        // A reference without a class name is refused, so every stored binding has a class name
        // for lookup to pass on.
        if(class_name != null) binding.setClassName(class_name);
        else throw new NamingException("Unable to bind reference without a class name.");

        String factory_class_name = reference.getFactoryClassName();
        // A null factory is left unset, and lookup then builds the Reference with whatever
        // getFactoryName returns.
        if(factory_class_name != null) binding.setFactoryName(factory_class_name);

        String factory_class_location = reference.getFactoryClassLocation();
        if(factory_class_location != null) binding.setFactoryLocation(factory_class_location);

        // With no addresses the RefAddrs wrapper is not set at all.
        if(reference.size() > 0) {
            // create the ref addr wrapper
            RefAddrs ref_addrs = new RefAddrs();

            // The loop follows the reference's own index order, so addresses are rebuilt in the
            // same order on lookup.
            for(int i = 0; i < reference.size(); i++) {
                javax.naming.RefAddr ref_addr = reference.get(i);

                // if the ref addr is a string then set it as string encoded
                if(ref_addr instanceof StringRefAddr) {
                    RefAddr string_ref_addr = new RefAddr();

                    string_ref_addr.setType(ref_addr.getType());
                    string_ref_addr.setEncoding("String");

                    // A null content leaves the XML content unset.
                    if(ref_addr.getContent() != null) string_ref_addr.setContent(ref_addr.getContent().toString());

                    ref_addrs.getRefAddr().add(string_ref_addr);
                } // end if(ref_addr instanceof StringRefAddr)
                else {
                    // other ref addrs are stored base 64 encoded if their content is a byte array
                    RefAddr base64_ref_addr = new RefAddr();

                    // A byte array, such as a BinaryRefAddr holds, is saved as base 64 text tagged
                    // "Base64". Other non-string addresses are still tagged "String" and saved as
                    // content.toString(); on lookup they come back as StringRefAddr holding that
                    // text, not as their original type.
                    base64_ref_addr.setType(ref_addr.getType());
                    base64_ref_addr.setEncoding(ref_addr.getContent() instanceof byte[] ? "Base64" : "String");

                    if(ref_addr.getContent() instanceof byte[]) base64_ref_addr.setContent(Base64.byteArrayToBase64((byte[])ref_addr.getContent()));
                    else if(ref_addr.getContent() != null) base64_ref_addr.setContent(ref_addr.getContent().toString());

                    ref_addrs.getRefAddr().add(base64_ref_addr);
                } // end else
            } // end for(int i = 0; i < reference.size(); i++)

            binding.setRefAddrs(ref_addrs);
        } // end if(reference.size() > 0)

        // add the new binding to the bindings and store the bindings
        bindings.getBinding().add(binding);
        // The whole file is rewritten with every binding of that prefix, not appended to.
        storeBindings(binding_prefix, bindings);
    } // end public void bind(Name name, Object obj)

    /**
     * Binds a name to an object.
     *
     * @param name the name to bind; may not be empty
     *
     * @exception OperationNotSupportedException if arbitrary objects are bound
     *
     * @param obj the object to bind; must be a Reference or Referenceable
     *
     * @exception NamingException
     */
    public void bind(String name, Object obj) throws NamingException { bind(name_parser.parse(name), obj); }

    /**
     * Binds a name to an object, overwriting any existing binding.
     *
     * @param name the name to bind; may not be empty
     *
     * @param obj the object to bind; must be a Reference or Referenceable
     *
     * @exception OperationNotSupportedException if arbitrary objects are bound
     *
     * @exception NamingException
     */
    public void rebind(Name name, Object obj) throws NamingException { 
        // Unbinding a name that is not bound is silently ignored, so rebind also works as a plain
        // bind.
        unbind(name);
        // If bind fails, for example on an unsupported object or a name held by a file, the old
        // binding has already been removed and is not restored.
        bind(name, obj);
    } // end public void rebind(Name name, Object obj) throws NamingException

    /**
     * Binds a name to an object, overwriting any existing binding.
     *
     * @param name the name to bind; may not be empty
     *
     * @param obj the object to bind; must be a Reference or Referenceable
     *
     * @exception OperationNotSupportedException if arbitrary objects are bound
     *
     * @exception NamingException
     */
    public void rebind(String name, Object obj) throws NamingException { rebind(name_parser.parse(name), obj); }

    /**
     * Unbinds the named object.
     *
     * @param name the name to unbind; may not be empty
     *
     * @exception NamingException
     */
    public void unbind(Name name) throws NamingException {
        // Every binding whose name matches case-insensitively is removed, not only the first one.
        ensureNameNotEmpty(name);
        // determine the name (i.e. the last element of the name) and the prefix (i.e. everything except the name) of the name being unbound
        String binding_name = getBindingName(name);
        Name binding_prefix = getBindingPrefix(name);

        // get the bindings for the binding prefix, this will be inspected
        Bindings bindings = loadBindings(binding_prefix);

        for(Iterator bindings_iter = bindings.getBinding().iterator(); bindings_iter.hasNext(); ) {
            Binding binding = (Binding)bindings_iter.next();
            if(binding.getName().equalsIgnoreCase(binding_name)) bindings_iter.remove();
        } // end for(Iterator bindings_iter = bindings.getBinding().iterator(); bindings_iter.hasNext(); )

        // The file is stored even when nothing matched. If the list ends up empty, storeBindings
        // deletes the file instead.
        storeBindings(binding_prefix, bindings);
    } // end public void unbind(Name name)

    /**
     * Unbinds the named object.
     *
     * @param name the name to unbind; may not be empty
     *
     * @exception NamingException
     */
    public void unbind(String name) throws NamingException { unbind(name_parser.parse(name)); }

    /**
     * Binds the object bound to the old name to the new name, and unbinds the old name.
     *
     * @param old_name the name to unbind; may not be empty
     *
     * @param new_name the name to bind; may not be empty
     *
     * @exception NamingException
     */
    public void rename(Name old_name, Name new_name) throws NamingException {
        // The target is checked before anything is removed, so an occupied new_name leaves
        // old_name in place.
        ensureNameDoesNotExist(new_name);
        // The old name is resolved into an object through its factory, and that object is bound
        // again. It must therefore come out as a Reference or Referenceable, or bind refuses it
        // after old_name has already been unbound.
        Object obj = lookup(old_name);
        unbind(old_name);
        bind(new_name, obj);
    } // end public void rename(Name old_name, Name new_name) throws NamingException

    /**
     * Binds the object bound to the old name to the new name, and unbinds the old name.
     *
     * @param old_name the name to unbind; may not be empty
     *
     * @param new_name the name to bind; may not be empty
     *
     * @exception NamingException
     */
    public void rename(String old_name, String new_name) throws NamingException { rename(name_parser.parse(old_name), name_parser.parse(new_name)); }

    /**
     * Lists the contents of this context. Two pieces of information for each named object are: the name (a String), and the
     * object's class name (a String).  If more detailed information is required, use Context.listBindings. Note that there is no
     * guarantee that this list will be sorted in any way; it may be, but it may not be.
     *
     * @param name the name of the context to list
     *
     * @return an enumeration of the names and class names of the bindings in this context. Each element of the enumeration is of
     *         type NameClassPair.
     *
     * @exception NamingException if a naming exception is encountered
     */
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
        // The whole name is the directory, so list("a/b") reads the bindings of "a/b".
        // An empty name lists this directory.
        Name binding_prefix = name;
        Bindings bindings = loadBindings(binding_prefix);

        // for each binding build up a list of the names in the bindings
        Iterator bindings_iter = bindings.getBinding().iterator();
        // Only names are collected here; each element's class is resolved lazily in
        // ListOfNames.next by a full lookup.
        ArrayList names = new ArrayList();
        while(bindings_iter.hasNext()) {
            Binding binding = (Binding)bindings_iter.next();
            names.add(binding.getName());
        } // end while(bindings_iter.hasNext())

        // return an list of names enumeration
        return new ListOfNames(names.iterator(), binding_prefix);
    } // end public NamingEnumeration list(Name name)

    /**
     * Lists the contents of this context. Two pieces of information for each named object are: the name (a String), and the
     * object's class name (a String).  If more detailed information is required, use Context.listBindings. Note that there is no
     * guarantee that this list will be sorted in any way; it may be, but it may not be.
     *
     * @param name the name of the context to list
     *
     * @return an enumeration of the names and class names of the bindings in this context. Each element of the enumeration is of
     *         type NameClassPair.
     *
     * @exception NamingException if a naming exception is encountered
     */
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException { return list(name_parser.parse(name)); }

    /**
     * Lists the contents of this context complete with the objects bound. Each element pairs the name of a binding with the
     * stored binding itself. Note that there is no guarantee that this list will be sorted in any way; it may be, but it may not be.
     *
     * @param name the name of the context to list
     *
     * @return an enumeration of the bindings in this context. Each element of the enumeration is of type Binding.
     *
     * @exception NamingException if a naming exception is encountered
     */
    public NamingEnumeration<javax.naming.Binding> listBindings(Name name) throws NamingException {
        // As in list, the whole name is used as the directory.
        Name binding_prefix = name;
        Bindings bindings = loadBindings(binding_prefix);

        // for each binding build up a list of the names in the bindings
        Iterator bindings_iter = bindings.getBinding().iterator();
        ArrayList bindings_list = new ArrayList();
        while(bindings_iter.hasNext()) {
            Binding belvidor_binding = (Binding)bindings_iter.next();
            // The bound object is the XML Binding record itself, not the object its factory would
            // produce.
            bindings_list.add(new javax.naming.Binding(belvidor_binding.getName(), belvidor_binding));
        } // end while(bindings_iter.hasNext())

        // return an list of names enumeration
        return new NamingEnumerationAdapter<javax.naming.Binding>(bindings_list.iterator());
    } // end public NamingEnumeration listBindings(Name name) throws NamingException

    /**
     * Lists the contents of this context complete with the objects bound to those names. The objects may be retrieved by calling
     * getObject on the Bindings.  Note that there is no guarantee that this list will be sorted in any way; it may be, but it may
     * not be.<br>
     *
     * @param name the name of the context to list
     *
     * @return an enumeration of the bindings in this context. Each element of the enumeration is of type Binding.
     *
     * @exception NamingException if a naming exception is encountered
     */
    public NamingEnumeration<javax.naming.Binding> listBindings(String name) throws NamingException {
        // As in listBindings(Name), the whole parsed name is used as the directory. So
        // listBindings("a") reads "a/.bindings".
        Name binding_prefix = name_parser.parse(name);
        Bindings bindings = loadBindings(binding_prefix);

        // for each binding build up a list of the names in the bindings
        Iterator bindings_iter = bindings.getBinding().iterator();
        ArrayList bindings_list = new ArrayList();
        while(bindings_iter.hasNext()) {
            Binding belvidor_binding = (Binding)bindings_iter.next();
            bindings_list.add(new javax.naming.Binding(belvidor_binding.getName(), belvidor_binding));
        } // end while(bindings_iter.hasNext())

        // return an list of names enumeration
        return new NamingEnumerationAdapter(bindings_list.iterator());
    } // end public NamingEnumeration listBindings(String name) throws NamingException

    /**
     * Destroys the named context (i.e. deletes its directory). The context must be empty. If the context does not exist but its
     * parent does, nothing happens.<br>
     *
     * @param name The name of this context to destroy; may not be empty
     *
     * @exception NameNotFoundException if an intermediate context does not exist
     *
     * @exception NotContextException if the name is bound but does not name a context
     *
     * @exception NamingException
     */
    public void destroySubcontext(Name name) throws NamingException {
        // An empty name is rejected, so this context cannot destroy its own directory.
        ensureNameNotEmpty(name);
        File file = getFile(name);
        try { ensureFileIsDirectory(file); }
        catch(NameNotFoundException nnfe) { 
            // A missing target inside an existing parent is treated as already destroyed and
            // returns quietly; only a missing parent is reported.
            File parent_file = new File(file.getParent());
            if(parent_file.exists()) return;
            throw nnfe;
        } // end catch(NameNotFoundException nnfe) 

        // Any entry, a ".bindings" file included, makes the directory non-empty, so bindings must
        // be unbound first.
        ensureContextEmpty(file);
        ensureFileWritable(file);

        boolean deleted = false;
        try { deleted = file.delete(); }
        catch(Exception e) { throw createNamingException(e); }

        // File.delete signals failure by returning false rather than throwing, so failure is
        // turned into an exception here.
        if(! deleted) {
            NamingException ne = new NamingException("Unexpected error occurred while destroying subcontext \"" + name + "\"");
            ne.setRemainingName(name);
            ne.setResolvedName(composite_name);
            ne.setResolvedObj(this);
            throw ne;
        } // end if(! deleted)
    } // end public void destroySubcontext(Name name) throws NamingException

    /**
     * Destroys the named context (i.e. deletes its directory). The context must be empty. If the context does not exist but its
     * parent does, nothing happens.<br>
     *
     * @param name The name of this context to destroy; may not be empty
     *
     * @exception NameNotFoundException if an intermediate context does not exist
     *
     * @exception NotContextException if the name is bound but does not name a context
     *
     * @exception NamingException
     */
    public void destroySubcontext(String name) throws NamingException { destroySubcontext(name_parser.parse(name)); }

    /**
     * Creates a new context (i.e. a directory) with the given name.  All intermediate contexts must already exist.<br>
     *
     * @param name the name of the context to create
     *
     * @return the newly created context
     *
     * @exception NameAlreadyBoundException if the name is already bound
     *
     * @exception NamingException
     */
    public Context createSubcontext(Name name) throws NamingException {
        // An empty name maps to this context's own directory, which exists, so it fails with
        // NameAlreadyBoundException.
        File file = getFile(name);

        // Only the file system is checked here: a binding with the same name in the parent's
        // ".bindings" file does not block creation.
        ensureFileDoesNotExist(file);
        ensureFileWritable(file);

        boolean directory_created = false;
        // mkdir creates one level only, so missing intermediate directories make it return false
        // and end up in the error below.
        try { directory_created = file.mkdir(); }
        catch(Exception e) { throw createNamingException(e); }

        if(! directory_created) {
            NamingException ne = new NamingException("Unexpected error occurred while creating subcontext \"" + name + "\"");
            ne.setRemainingName(name);
            ne.setResolvedName(composite_name);
            ne.setResolvedObj(this);
            throw ne;
        } // end if(! directory_created)

        // The child context shares this context's environment table.
        return createContext(file);
    } // end public Context createSubcontext(Name name) throws NamingException

    /**
     * Creates a new context (i.e. a directory) with the given name.  All intermediate contexts must already exist.<br>
     *
     * @param name the name of the context to create
     *
     * @return the newly created context
     *
     * @exception NameAlreadyBoundException if the name is already bound
     *
     * @exception NamingException
     */
    public Context createSubcontext(String name) throws NamingException { return createSubcontext(name_parser.parse(name)); }

    /**
     * Retrieves the named object. Links are not supported, so this is the same as lookup.<br>
     *
     * @param name 	the name of the object to look up
     *
     * @return 	the bound object
     *
     * @exception NamingException 	if a naming exception is encountered
     */
    public Object lookupLink(Name name) throws NamingException { return lookup(name); }

    /**
     * Retrieves the named object. Links are not supported, so this is the same as lookup.<br>
     *
     * @param name 	the name of the object to look up
     *
     * @return 	the bound object
     *
     * @exception NamingException 	if a naming exception is encountered
     */
    public Object lookupLink(String name) throws NamingException { return lookupLink(name_parser.parse(name)); }

    /**
     * Returns the parser associated with the named context.  All contexts in the ReferenceContext namespace parse composite names
     * the same way.<br>
     *
     * @param name 	the name of the context to look up
     *
     * @return 	the parser
     *
     * @exception NamingException 	if a naming exception is encountered
     */
    public NameParser getNameParser(Name name) throws NamingException { return name_parser; }

    /**
     * Returns the parser associated with the named context.  All contexts in the ReferenceContext namespace parse composite names
     * the same way.<br>
     *
     * @param name 	the name of the context to look up
     *
     * @return 	the parser
     *
     * @exception NamingException 	if a naming exception is encountered
     */
    public NameParser getNameParser(String name) throws NamingException { return getNameParser(name_parser.parse(name)); }

    /**
     * Creates a name whose components are those of the prefix followed by those of the given name.  The returned name is always
     * a copy.<br>
     *
     * @param name 	A Name the name relative to this context.
     * @param prefix 	A Name the prefix relative to this context. It cannot be null.
     *
     * @return 	the composite name
     *
     * @exception NamingException 	if a naming exception is encountered
     */
    public Name composeName(Name name, Name prefix) throws NamingException {
        // The prefix is cloned so that the caller's Name is never changed.
        Name composed_name = (Name)prefix.clone();
        composed_name.addAll(name);

        return composed_name;
    } // end public Name composeName(Name name, Name prefix) throws NamingException

    /**
     * Composes a name from a prefix and a name, both given as composite name strings.<br>
     *
     * @param name - a non-null name relative to this context
     * @param prefix - the prefix to place in front of the name
     *
     * @return 	the composite name
     *
     * @exception NamingException 	if a naming exception is encountered
     */
    public String composeName(String name, String prefix) throws NamingException {
        Name composed_name = composeName(new CompositeName(name), new CompositeName(prefix));
        return composed_name.toString();
    } // end public String composeName(String name, String prefix) throws NamingException

    /**
     * Adds a new property to the environment of this context. If the property already exists, its value is overwritten.<br>
     *
     * @param name - the name of the environment property to add; may not be null
     * @param value - the value of the property to add; may not be null
     *
     * @return 	the previous value of the property, or null if the property was not in the environment before
     *
     * @exception NamingException 	if a naming exception is encountered
     */
    public Object addToEnvironment(String name, Object value) throws NamingException { return environment.put(name, value); }

    /**
     * Removes a property from the environment of this context.<br>
     *
     * @param name - the name of the environment property to remove; may not be null
     *
     * @return 	the previous value of the property, or null if the property was not in the environment
     *
     * @exception NamingException 	if a naming exception is encountered
     */
    public Object removeFromEnvironment(String name) throws NamingException { return environment.remove(name); }

    /**
     * Retrieves a copy of the environment in effect for this context.<br>
     *
     * @return 	the environment of this context; never null
     *
     * @exception NamingException 	if a naming exception is encountered
     */
    public Hashtable<?,?> getEnvironment() throws NamingException {
        // environment is null only after close(); this keeps getEnvironment from throwing
        // afterwards.
        if(environment == null) return new Hashtable();
        // This is a shallow clone: values such as the factory map are still shared with this
        // context.
        return (Hashtable)environment.clone();
    } // end public Hashtable getEnvironment() throws NamingException

    /**
     * Closes this context. This method releases this context's resources immediately, instead of waiting for them to be released
     * automatically by the garbage collector. <br>
     *
     * This method is idempotent: invoking it on a context that has already been closed has no effect. Invoking any other method on a
     * closed context is not allowed.<br>
     *
     * @exception NamingException 	if a naming exception occurs
     */
    public void close() throws NamingException {
        // Most other methods use these fields without checking, so calling them after close ends
        // in a NullPointerException.
        environment = null;
        base_directory = null;
    } // end public void close() throws NamingException

    /**
     * Retrieves the full name of this context, i.e. the absolute path of the directory this context points to.<br>
     *
     * @return 	The full name of this context within its own namespace. Never null.
     *
     * @exception NamingException 	if a naming exception occurs
     */
    public String getNameInNamespace() throws NamingException { return base_directory.getAbsolutePath(); }

    // -----------------------------------PROTECTED METHODS----------------------------

    /**
     * Creates a new context for a path in the file system.
     *
     * @param base_directory A file containing the location of the context in the file system.
     *
     * @exception NamingException
     */
    protected Context createContext(File base_directory) throws NamingException { return new ReferenceContext(base_directory, environment); }

    /**
     * Returns a File from a Name.
     *
     * @param name The name of the file.
     * 
     * @return A File instance which represents the file.
     */
    protected File getFile(Name name) { 
        // The composite name's string form, with its separators, is taken as a relative path.
        String expanded_name = name.toString();

        // on windows, a name starting with a drive letter is an absolute path
        if((File.separatorChar == '\\') && (expanded_name.length() >= 2) && (expanded_name.charAt(1) == ':')) return new File(expanded_name);

        // For example, with base "C:\jndi", the name "a/b" maps to "C:\jndi\a/b", which File
        // normalises on its own.
        return base_directory.getPath().equals("") ? new File(expanded_name) : new File(base_directory, expanded_name);
    } // end protected File getFile(Name name) 

    /**
     * Returns a File to the ".bindings" file.  The returned file is relative to the provided name.  For example, a provided name of
     * "foo/bar" will return a the file ".bindings" in the file "<base_directory>/foo/bar/".<br>
     *
     * @param name The name of binding.
     * 
     * @return A File instance which represents the ".bindings" file.
     *
     * @exception NamingException
     */
    protected File getBindingsFile(Name name) throws NamingException {
        // The name is cloned because add() would change the caller's Name.
        Name cloned_name = (Name)name.clone();
        cloned_name.add(".bindings");

        return getFile(cloned_name);
    } // end protected File getBindingsFile(Name name) throws NamingException

    /**
     * Loads the bindings from a directory specified by the name.
     *
     * @param name The name to the directory containing the bindings (a .bindings file)
     * 
     * @return A Bindings instance which represents the contents of the .bindings file.  An empty bindings instance is returned if
     *         the .bindings file does not exist.<br>
     *
     * @exception NamingException
     */
    protected Bindings loadBindings(Name name) throws NamingException {
        File bindings_file = null;
        // getBindingsFile does not currently throw NameNotFoundException; the catch only applies
        // to subclasses that override it.
        try { bindings_file = getBindingsFile(name); }
        catch(NameNotFoundException e) { return new Bindings(); }

        try { 
            // if the bindings file isn't readable or is zero bytes, then just return an empty Bindings instance
            if(! bindings_file.canRead()) return new Bindings();
            else if(bindings_file.length() == 0) return new Bindings();
        } // end try
        catch(SecurityException e) { throw createNamingException(e); }

        // Read or parse failures, such as a malformed XML file, are wrapped through
        // createNamingException. A FileNotFoundException becomes NameNotFoundException.
        try { return readBindingsFromFile(bindings_file); }
        catch(Exception e) { throw createNamingException(e); }
    } // end protected Bindings loadBindings(Name name) throws NamingException

    /**
     * Reads the Bindings instance from the given File instance.
     *
     * @param file File containing the Bindings as XML.
     *
     * @return Bindings
     *
     * @exception Exception
     */
    protected Bindings readBindingsFromFile(File file) throws Exception {
        FileInputStream input_stream = null;

        try { 
            input_stream = new FileInputStream(file);
            return (Bindings)XmlObjectFactory.fromXml(Bindings.class, input_stream);
        } // end try
        finally { if(input_stream != null) input_stream.close(); }
    } // end protected Bindings readBindingsFromFile(File file)

    /**
     * Saves the Bindings into the directory specified.
     *
     * @param name A Name where the binings will be saved.
     *
     * @param bindings Bindings instances to save.
     *
     * @exception NamingException An exception occured while trying to save the Bindings instance.
     */
    protected void storeBindings(Name name, Bindings bindings) throws NamingException { 
        // The file is resolved through getFile, so its path follows the same base-directory rule
        // as names.
        File file = getBindingsFile(name);
		// an empty set of bindings is stored by deleting the file
		if((bindings.getBinding().isEmpty()) && (file.exists())) {
			// The return value of delete is ignored, so a failed delete leaves the old bindings on
			// disk without any error.
			file.delete();
			return;
		} // end if((bindings.getBinding().isEmpty()) && (file.exists()))
			
        // When bindings are empty and no file exists, execution still reaches this point and
        // writes a file holding an empty list.
        ensureFileWritable(file);

        // FileOutputStream truncates the file, so a failure part way through can leave it empty or
        // partial; an empty file later loads as no bindings.
        try { writeBindingsToFile(file, bindings); }
        catch(Exception e) { throw createNamingException(e); }
    } // end protected void storeBindings(Name name, Bindings bindings) throws NamingException

    /**
     * Writes the Bindings instance to the given File instance.
     *
     * @param file File containing the Bindings as XML.
     *
     * @param bindings Binding which will be saved in the file.
     *
     * @exception Exception
     */
    protected void writeBindingsToFile(File file, Bindings bindings) throws Exception {
        // The stream is closed in finally even when serialisation throws.
        FileOutputStream output_stream = null;

        try { 
            output_stream = new FileOutputStream(file);
            XmlObjectFactory.toXml(output_stream, bindings, null, true); 
        } // end try
        finally { if(output_stream != null) output_stream.close(); }
    } // end protected void writeBindingsToFile(File file, Bindings bindings)

    /**
     * Ensures that a context is empty (i.e. directory is empty).
     *
     * @param file The file to be tested.
     *
     * @exception NamingException An exception occured while testing the file, or if the file is not an empty directory.
     */
    protected void ensureContextEmpty(File file) throws NamingException { 
        // File.list returns null for a non-directory or on an I/O error, and Array.getLength(null)
        // then throws. Callers check that the file is a directory first.
        if(Array.getLength(file.list()) != 0) {
            ContextNotEmptyException cnee = new ContextNotEmptyException();
            cnee.setRemainingName(new CompositeName(file.getPath()));
            cnee.setResolvedName(composite_name);
            cnee.setResolvedObj(this);
            throw cnee;
        } // end if(Array.getLength(file.list()) != 0)
    } // end protected void ensureContextEmpty(File file) throws NamingException

    /**
     * Ensures that a file exists.
     *
     * @param file The file to be tested.
     *
     * @exception NamingException An exception occured while trying to access the file, or the file does not exist.
     */
    protected void ensureFileExists(File file) throws NamingException { 
        // The missing path is reported as the remaining name, relative to this context's composite
        // name.
        if(! file.exists()) {
            NameNotFoundException nnfe = new NameNotFoundException();
            nnfe.setRemainingName(new CompositeName(file.getPath()));
            nnfe.setResolvedName(composite_name);
            nnfe.setResolvedObj(this);
            throw nnfe;
        } // end if(! file.exists())
    } // end protected void ensureFileExists(File file) throws NamingException

    /**
     * Ensures that a file does not exists.
     *
     * @param file The file to be tested.
     *
     * @exception NamingException An exception occured while testing the file, or if the file does exist.
     */
    protected void ensureFileDoesNotExist(File file) throws NamingException { 
        // A plain file or directory of this name counts as already bound.
        if(file.exists()) {
            NameAlreadyBoundException nabe = new NameAlreadyBoundException();
            nabe.setRemainingName(new CompositeName(file.getPath()));
            nabe.setResolvedName(composite_name);
            nabe.setResolvedObj(this);
            throw nabe;
        } // end if(file.exists())
    } // end protected void ensureFileDoesNotExist(File file) throws NamingException

    /**
     * Ensures that a file is a directory.
     *
     * @param file The file to be tested.
     *
     * @exception NamingException An exception occured while testing the file, or if the file is not a directory.
     */
    protected void ensureFileIsDirectory(File file) throws NamingException { 
        // A missing file raises NameNotFoundException, which destroySubcontext treats differently
        // from NotContextException.
        ensureFileExists(file);

        if(! file.isDirectory()) {
            NotContextException nce = new NotContextException();
            nce.setRemainingName(new CompositeName(file.getPath()));
            nce.setResolvedName(composite_name);
            nce.setResolvedObj(this);
            throw nce;
        } // end if(! file.isDirectory())
    } // end protected void ensureFileIsDirectory(File file)

    /**
     * Ensures that a file is writable.
     *
     * @param file The file to be tested.
     *
     * @exception NamingException An exception occured while testing the file, or if the file or its parent is not writable.
     */
    protected void ensureFileWritable(File file) throws NamingException { 
        // A non-existent file passes without any check, including its parent directory; the later
        // write or mkdir reports the failure instead.
        try { 
            // at this point it might be best to assume that a non-existent file is writable
            if(file.isDirectory() || file.exists()) {
                if(! file.canWrite()) {
                    NoPermissionException npe = new NoPermissionException();
                    npe.setRemainingName(new CompositeName(file.getPath()));
                    npe.setResolvedName(composite_name);
                    npe.setResolvedObj(this);
                    throw npe;
                } // end if(! file.canWrite())

                // The parent must also be writable, since creating or deleting an entry changes
                // the parent directory. getParent() is null for a path with no parent, and new
                // File(null) would then throw.
                File parent = new File(file.getParent());
                if(! parent.canWrite()) {
                    NoPermissionException npe = new NoPermissionException();
                    npe.setRemainingName(new CompositeName(parent.getPath()));
                    npe.setResolvedName(composite_name);
                    npe.setResolvedObj(this);
                    throw npe;
                } // end if(! parent.canWrite())
            } // end if(file.isDirectory() || file.exists())
        } // end try
        catch(SecurityException e) { 
            NoPermissionException npe = new NoPermissionException();
            npe.setRemainingName(new CompositeName(file.getPath()));
            npe.setResolvedName(composite_name);
            npe.setResolvedObj(this);
            throw npe;
        } // end catch(SecurityException e) 
    } // end protected void ensureFileWritable(File file) throws NamingException

    /**
     * Ensures that a name is not empty and not null.
     *
     * @param name A Name.
     *
     * @exception NamingException An exception occured while testing the name, or if the name is empty a NamingException is thrown.
     */
    protected void ensureNameNotEmpty(Name name) throws NamingException { 
        // setRemainingName receives the null name unchanged in the null case.
        if(name == null || name.isEmpty()) {
            InvalidNameException ine = new InvalidNameException("Name may not be empty");
            ine.setRemainingName(name);
            ine.setResolvedName(composite_name);
            ine.setResolvedObj(this);
            throw ine;
        } // end if(name == null || name.isEmpty())
    } // end protected void ensureNameNotEmpty(Name name)

    /**
     * Ensures that the binding does not already exist for a provided name.
     *
     * @param name Name to test.
     *
     * @exception NamingException An exception occured while testing the name, or if the name already exists.
     */
    protected void ensureNameDoesNotExist(Name name) throws NamingException { 
        // determine the name (i.e. the last element of the name) and the prefix (i.e. everything except the name) of the name being bound
        String binding_name = getBindingName(name);
        // The same prefix and name split as bind, so the check reads the same ".bindings" file
        // that bind will write.
        Name binding_prefix = getBindingPrefix(name);

        // load the bindings for the binding_prefix and search for the binding_name
        Bindings bindings = loadBindings(binding_prefix);
        Binding binding = null;
        for(Iterator binding_iter = bindings.getBinding().iterator(); binding_iter.hasNext();) {
            binding = (Binding)binding_iter.next();
            if(binding.getName().equalsIgnoreCase(binding_name)) break;
            binding = null;
        } // end for(Iterator binding_iter = bindings.getBinding().iterator() binding_iter.hasNext();)

        // if the binding exists then throw a NameAlreadyBoundException
        if(binding != null) throw new NameAlreadyBoundException(name.toString());

        // a file or sub-context with the same name also counts as bound
        ensureFileDoesNotExist(getFile(name));
    } // end protected void ensureNameDoesNotExist(Name name)

    /**
     * Returns the last part of a Name.  For example, "/foo/bar/bim" will return "bim" and "bop/bash" will return "bash".<br>
     *
     * @param name Name to extract subname from.
     * 
     * @return The Name of the binding.
     *
     * @exception NamingException An exception occured while parsing the name.
     */
    protected String getBindingName(Name name) throws NamingException { return name.get(name.size() - 1); }

    /**
     * Returns the prefix of a Name, excluding its last part.  For example, "/foo/bar/bim" will return "/foo/bar/" and "bop/bash" will return "bop/".<br>
     *
     * @param name Name to extract subname from.
     * 
     * @return The prefix Name of the binding.
     *
     * @exception NamingException An exception occured while parsing the name.
     */
    protected Name getBindingPrefix(Name name) throws NamingException { 
        // For an empty name, size()-1 is -1; getPrefix(-1) throws, and the catch gives the empty
        // name, meaning this directory.
        try { return name.getPrefix(name.size() - 1); }
        catch(ArrayIndexOutOfBoundsException e) { return ReferenceContextNameParser.EMPTY_NAME; }
    } // end protected Name getBindingPrefix(Name name) throws NamingException

    /**
     * Creates a NamingException with the appropriate fields set. 
     * 
     * @param cause The exception to wrap.
     * 
     * @return The NamingException with the root cause, resolved object and resolved name set.
     */
    protected NamingException createNamingException(Throwable cause) { 
        // if the cause is a naming exception, just return it without wrapping it as it will already be setup properly
        if(cause instanceof NamingException) return (NamingException)cause;

        // Naming exceptions pass through unwrapped above, so their own resolved fields are kept.
        NamingException naming_exception = null;

        // create the appropriate naming exception based on the type of the cause
        if(cause instanceof SecurityException) naming_exception = new NoPermissionException();
        else if(cause instanceof FileNotFoundException) naming_exception = new NameNotFoundException();
        else naming_exception = new NamingException("An unexpected exception occurred.");

        // set the root cause
        naming_exception.setRootCause(cause);
        // set some other useful information
        naming_exception.setResolvedObj(this);
        // The cause's message is not copied; only the root cause carries it.
        naming_exception.setResolvedName(composite_name);

        return naming_exception;
    } // end protected NamingException createNamingException(Throwable cause)

    // -----------------------------CONSTANTS--------------------------------------

    public static final String BINDINGS_OBJECT_FACTORY_MAP = "BINDINGS_OBJECT_FACTORY_MAP";

    // -----------------------------VARIABLES--------------------------------------

    private File base_directory = null;

    /**
     * Raw type; values such as the BINDINGS_OBJECT_FACTORY_MAP entry are cast when read.
     */
    private Hashtable environment = null;

    // The internal composite name which represents the base_directory in composite name syntax.
    CompositeName composite_name = null;

    // used to parse names into composite names
    NameParser name_parser = new ReferenceContextNameParser();

    // -----------------------------INNER CLASSES----------------------------------

    /**
     * This class is used to enable iteration over a list of name class pair objects.<br>
     *
     */
    class ListOfNames implements NamingEnumeration {
        /**
         * Iterates the binding names, which are Strings.
         */
        protected Iterator names;

        /**
         * The name of the listed context, under which each binding name is looked up.
         */
        protected Name prefix = new CompositeName();

        ListOfNames(Iterator names) { this.names = names; } // end public Constructor 

        ListOfNames(Iterator names, Name prefix) { this.names = names; this.prefix = prefix; }

        public boolean hasMoreElements() { 
            // Needed for the Enumeration contract, which cannot throw checked exceptions.
            try { return hasMore(); }
            catch(NamingException e) { return false; } // end catch(NamingException e) 
        } // end public boolean hasMoreElements()

        public boolean hasMore() throws NamingException { return names.hasNext(); }

        public Object next() throws NamingException { 
            String name = (String)names.next();
            // Each step performs a full lookup and builds an object through its factory, so
            // listing is as costly as looking up every entry. The name is resolved under the
            // listed prefix.
            Name full_name = (Name)prefix.clone();
            full_name.add(name);
            Object o = ReferenceContext.this.lookup(full_name);
            // The class reported is the runtime class of the built object, not the class name
            // stored in the binding.
            String className = o.getClass().getName();
            return new NameClassPair(name, className);
        } // end public Object next() throws NamingException

        public Object nextElement() { 
            // A failed lookup is turned into NoSuchElementException, because Enumeration cannot
            // throw checked exceptions.
            try { return next(); }
            catch(NamingException e) { throw new NoSuchElementException(e.toString());  } // end catch(NamingException e) 
        } // end public Object nextElement()

        /**
         * There is nothing to release; the list is fully held in memory.
         */
        public void close() {}
    } // end class ListOfNames implements NamingEnumeration

    /**
     * This class is used to upgrade an Iterator to implement NamingEnumeration.<br>
     *
     */
    class NamingEnumerationAdapter<T> implements NamingEnumeration<T> {
        /**
         * Wraps an iterator over a list built in full beforehand, so later changes to the
         * ".bindings" file are not seen.
         */
        protected Iterator<T> iterator;

        NamingEnumerationAdapter(Iterator<T> iterator) { this.iterator = iterator; } // end public Constructor 

        public void close() throws NamingException {}

        public boolean hasMore() throws NamingException { return iterator.hasNext(); }

        /**
         * An iterator at its end throws NoSuchElementException here, not a NamingException.
         */
        public T next() throws NamingException { return iterator.next(); }

        public boolean hasMoreElements() { 
            try { return hasMore(); }
            catch(NamingException e) { return false; } // end catch(NamingException e) 
        } // end public boolean hasMoreElements()

        public T nextElement() { 
            try { return next(); }
            catch(NamingException e) { throw new NoSuchElementException(e.toString());  } // end catch(NamingException e) 
        } // end public T nextElement()
    } // end class NamingEnumerationAdapter<T> implements NamingEnumeration<T>
} // end public class ReferenceContext implements Context
