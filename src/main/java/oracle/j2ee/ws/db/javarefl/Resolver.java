package oracle.j2ee.ws.db.javarefl;

import java.util.Hashtable;

/**
 * Resolves class names to JavaClass reflectors and caches them. A name is looked up in the
 * cache first; a name ending in brackets, such as "a.B[][]", gives a JavaArrayClass on the
 * resolved base class; any other name is loaded through the class loader of the resolving class.
 * Subclasses add other sources (ClassFileResolver reads class files).
 */
public class Resolver
{
  /**
   * The class whose class loader loads the classes.
   */
  protected Class m_class;
  /**
   * The resolved classes by name.
   */
  protected Hashtable m_classes = new Hashtable();

  public Resolver(Class c)
  {
    m_class = c;
  }

  /**
   * Returns the JavaClass of a class name, or null when neither the cache nor the class loader
   * knows it.
   */
  public JavaClass getClass(String name) throws ClassNotFoundException
  {
    JavaClass res = (JavaClass) m_classes.get(name);
    if (res != null)
      return res;
    if (name.endsWith("[]"))
    {
      // The base ends at the first '['. For "a.B[][]" the base ends at 3 and the length is 7, so
      // (7-3)/2 gives 2 dimensions.
      int base = name.indexOf('[');
      JavaClass c = getClass(name.substring(0, base));
      if (c == null)
        return null;
      res = new JavaArrayClass(c, (name.length() - base) / 2);
    }
    else
    {
      try
      {
        // Loaded without running the class's static initializers.
        res = new JavaBaseClass(this, Class.forName(name, false, m_class.getClassLoader()));
      }
      catch (ClassNotFoundException e)
      {
        // A missing class gives null, not the exception, and is not cached, so a later lookup
        // tries again.
        return null;
      }
    }
    // Cached under the full name, brackets included.
    putClass(name, res);
    return res;
  }

  /**
   * Registers a class under a name, so that getClass returns it.
   */
  public void putClass(String name, JavaClass c)
  {
    m_classes.put(name, c);
  }
}
