/*
 * Builds the IFileMapper for a file mapping in one of three ways: a named type from MapperType, a
 * class name, or nested mappers gathered into a composite. getImplementation follows references
 * first and returns the composite when one exists. Otherwise it creates a new instance on each
 * call, registers it with the project and passes on from and to. Setters and add throw on a
 * reference object, so a referencing mapper carries no settings of its own.
 */
package belvidor.realtime.sdk.installfw.typedefs;

import java.util.Properties;
import java.util.Stack;

import belvidor.realtime.sdk.installfw.core.InstallException;
import belvidor.realtime.sdk.installfw.core.Project;
import belvidor.realtime.sdk.installfw.typedefs.mappers.CompositeFileMapper;
import belvidor.realtime.sdk.installfw.typedefs.mappers.IFileMapper;

/**
 * This object groups together file mappers for reference purposes and allows build file configuration to query for
 * mappers to use. It does not implement FileMapper itself.
 */
public class Mapper
	extends ADataType
{
	private MapperType type = null;
	private String class_name = null;

	private String from = null;
	private String to = null;

	/**
	 * Composite to which nested mappers are added.
	 */
	private CompositeFileMapper composite_mapper = null;

	public Mapper()
	{
		
	}

	public Mapper(Project project)
	{
		setProject(project);
	}

	public void add(IFileMapper mapper)
	{
		if (isReference())
			throw new NoChildrenAllowedException();

		// The composite is created on the first nested mapper. If a type or class name is set,
		// that implementation must itself be a CompositeFileMapper and becomes the container, so
		// type or class name has to be set before nested mappers are added.
		if (composite_mapper == null)
		{
			if (type != null || class_name != null)
			{
				IFileMapper custom_mapper = getImplementation();
				if (custom_mapper instanceof CompositeFileMapper)
					composite_mapper = (CompositeFileMapper) custom_mapper;
				else
					throw new InstallException(this, "Mapper implementation does not support nested mappers.", 1);
			}
			else
				composite_mapper = new CompositeFileMapper();
		}
		composite_mapper.add(mapper);
	}

	public IFileMapper getImplementation()
	{
		if (isReference())
			return getReferenceObject().getImplementation();

		if (type == null && class_name == null && composite_mapper == null)
			throw new InstallException(this, "Unable to retrieve mapper implementation; " +
				"a nested mapper or one of the attributes \"type\" or \"classname\" is required.", 1);

		// An existing composite takes priority over type and class name, and from and to are not
		// passed to it.
		if (composite_mapper != null)
			return composite_mapper;
		else
		{
			if (type != null && class_name != null)
				throw new InstallException(this, "The \"type\" and \"classname\" attributes should not both be specified for the \"mapper\" type.", 1);

			try
			{
				// newInstance needs a public no-argument constructor, and any failure here,
				// including an unknown class name, is wrapped in an InstallException.
				IFileMapper mapper = (IFileMapper) getImplementationClass().newInstance();
				getProject().setProjectReference(mapper);

				mapper.setFrom(from);
				mapper.setTo(to);
				return mapper;
			}
			catch (Throwable e)
			{
				throw new InstallException(this, "Error occurred while creating mapper instance.", 1, e);
			}
		}
	}

	public void setClassName(String class_name)
	{
		if (isReference())
			throw new TooManyAttributesException();

		this.class_name = class_name;
	}

	public void setFrom(String from)
	{
		if (isReference())
			throw new TooManyAttributesException();

		this.from = from;
	}

	public void setTo(String to)
	{
		if (isReference())
			throw new TooManyAttributesException();

		this.to = to;
	}

	public void setType(MapperType type)
	{
		if (isReference())
			throw new TooManyAttributesException();
		this.type = type;
	}

	protected Class getImplementationClass()
		throws ClassNotFoundException
	{
		String class_name = this.class_name;
		// A type overrides the class name; for example, "flatten" becomes the FlatFileMapper class
		// name held in MapperType.
		if (type != null)
			class_name = type.getImplementation();
		return Class.forName(class_name);
	}

	protected Mapper getReferenceObject()
	{
		// The circular reference check runs only while isChecked is false, starting the chain with
		// this object on the stack.
		if (!isChecked())
		{
			Stack stack = new Stack();
			stack.push(this);
			checkCircularReference(stack);
		}

		Object object = getRefId().getReferencedObject();
		if (object instanceof Mapper)
			return (Mapper) object;
		else
			throw new InstallException(this, "Referenced object \"" + getRefId().getReferenceId() +
				"\" is not a valid mapper.", 1);
	}
	
	public static class MapperType
		extends AEnumeratedAttribute
	{
		private Properties mapper_impls = new Properties();
		
		public MapperType()
		{
			// Keys must match the values in getValues, because a value with no entry makes
			// getImplementation return null.
			mapper_impls.put("flatten", "belvidor.realtime.sdk.installfw.typedefs.mappers.FlatFileMapper");
			mapper_impls.put("identity", "belvidor.realtime.sdk.installfw.typedefs.mappers.IdentityFileMapper");
		}
		
		public String getImplementation()
		{
			return mapper_impls.getProperty(getValue());
		}
		
		public String[] getValues()
		{
			return new String[]{
				"identity",
				"flatten",
			};
		}
	}
}
