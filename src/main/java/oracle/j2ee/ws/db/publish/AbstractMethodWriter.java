package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Name;

/**
 * The base of the method writers.
 */
public abstract class AbstractMethodWriter implements MethodWriter
{
  /**
   * Registers the accessors of a class whose methods are written next.
   */
  public static void addAccessorMethods(Name className, Accessor[] accessors)
  {
  }
}
