package belvidor.realtime.sdk.installfw.typedefs.mappers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import belvidor.realtime.sdk.installfw.typedefs.Mapper;

/**
 * Allows the composition of mappers that will be executed sequentially.
 */
public class CompositeFileMapper
  implements IFileMapper 
{
  /** The list of mappers that will be executed in order when a mapping
      is required. */
  private List<IFileMapper> mappers = new ArrayList<IFileMapper>();

  /**
   * Allows the addition of another mapper to the composite. Intended to 
   * be invoked when the composite mapper is supplied as an internal element
   * of an xml configuration. Will use the wrapped mapper's 
   * {@link belvidor.realtime.sdk.installfw.typedefs.Mapper#getImplementation}
   * method to retrieve the "real" mapper that is requested.
   * @param mapper the Mapper whose implementation will be added.
   */
  public void addConfiguredMapper(Mapper mapper) {
    // The wrapped Mapper is unwrapped first, so the cycle check in add sees the real
    // implementation.
    add(mapper.getImplementation());
  }

  /**
   * Adds a mapper to the execution chain.
   * @param mapper the IFileMapper that will be added. This cannot be a reference
   * to "this" and cannot be a CompositeMapper that already references "this".
   */
  public void add(IFileMapper mapper) {
    // Rejects only direct cycles: this mapper itself, or a composite whose nested mappers already
    // include this one. The same mapper may still be added twice.
    if ((this == mapper) ||
        ((mapper instanceof CompositeFileMapper)&&
         (((CompositeFileMapper)mapper).contains(this))))
    {
      // Failing here leaves the list unchanged, so a rejected add never leaves a cycle behind.
      throw new IllegalArgumentException("Circular mapper condition detected.");
    }

    // Mappers are kept in insertion order, which is the order they are meant to run in.
    mappers.add(mapper);
  }

  /**
   * Checks if the supplied mapper is contained inside "this" mapper. This
   * will recursively check any nested CompositeFileMapper inside of
   * "this" mapper.
   * @param mapper the IFileMapper that will be searched for.
   * @return true if the supplied IFileMapper is contained in any of its
   * nested mappers.
   */
  protected boolean contains(IFileMapper mapper) {
    boolean contains_mapper = false;
    //check to see if the mapper is the current mapper or allow a recursive check
    //if a composite inside "this" composite is found as well.
    for(Iterator<IFileMapper> mapper_iter = mappers.iterator(); mapper_iter.hasNext();) {
      IFileMapper current_mapper = mapper_iter.next();
      // Uses identity (==), not equals, and keeps scanning after a match; nested composites are
      // searched recursively, which terminates because add refuses cycles.
      contains_mapper |= ((current_mapper == mapper) || 
        ((current_mapper instanceof CompositeFileMapper)&&
         ((CompositeFileMapper)current_mapper).contains(mapper)));
    }
    // An empty composite contains nothing, so it returns false.
    return contains_mapper;
  }

  /** {@inheritDoc} */
  public String[] map(String source_filename) {
    // Returns null for every input, whatever mappers have been added.
    return null;
  }

  /** {@inheritDoc} */
  public void setFrom(String from) {
    //this method intentionally does nothing 

  }
  
  /** {@inheritDoc} */
  public void setTo(String to) {
    //this method intentionally does nothing    
  }
}
