package oracle.j2ee.ws.db.sqlrefl;

import oracle.j2ee.ws.db.publish.MethodWriter;
import oracle.j2ee.ws.db.publish.StyleMapFactory;

/**
 * The Java names of a published thing: the class that is generated (decl), the class that the
 * program uses (use, a user subclass when one is given), their packages and interfaces. The
 * context and simple name are the names it has in the database or in Java.
 */
public class Name
{
  protected String m_context;
  protected String m_simpleName;
  /**
   * The packages start as "" rather than null, so getUseClass(String) works before setJavaNames is
   * called.
   */
  protected String m_declPackage = "";
  protected String m_declClass;
  protected String m_declItf;
  protected String m_usePackage = "";
  protected String m_useClass;
  protected String m_useItf;

  public Name(String context, String simpleName)
  {
    m_context = context;
    m_simpleName = simpleName;
  }

  /**
   * A Java name written "a.b.Class" gives package a.b and class Class.
   */
  public Name(String javaName)
  {
    // This Name has no context.
    this(null, javaName);
    setJavaNames(javaName, null, "");
  }

  /**
   * Sets the generated and the user class, each "Class[#Interface]" and possibly qualified; a
   * name without a package takes defaultPackage. A null use leaves no user class.
   */
  public void setJavaNames(String decl, String use, String defaultPackage)
  {
    String[] d = split(decl, defaultPackage);
    m_declPackage = d[0];
    m_declClass = d[1];
    m_declItf = d[2];
    if (use == null)
    {
      // Without a user class the use package follows the generated one, and getUseClass falls back
      // to the generated class.
      m_usePackage = m_declPackage;
      m_useClass = null;
      m_useItf = null;
    }
    else
    {
      String[] u = split(use, defaultPackage);
      m_usePackage = u[0];
      m_useClass = u[1];
      m_useItf = u[2];
    }
  }

  private static String[] split(String name, String defaultPackage)
  {
    String itf = null;
    // The interface is cut off first, so a dot inside it doesn't move the package. "a.b.Gen#Itf"
    // gives {"a.b", "Gen", "Itf"}.
    int hash = name.indexOf('#');
    if (hash >= 0)
    {
      itf = name.substring(hash + 1);
      name = name.substring(0, hash);
    }
    int dot = name.lastIndexOf('.');
    // A null default package becomes "".
    if (dot < 0)
      return new String[] { defaultPackage == null ? "" : defaultPackage, name, itf };
    return new String[] { name.substring(0, dot), name.substring(dot + 1), itf };
  }

  public String getContextName()
  {
    return m_context;
  }

  public String getSimpleName()
  {
    return m_simpleName;
  }

  public String getDeclPackage()
  {
    return m_declPackage;
  }

  public String getDeclClass()
  {
    return m_declClass;
  }

  public boolean hasDeclItf()
  {
    // An empty interface name counts as none.
    return m_declItf != null && !m_declItf.equals("");
  }

  public String getDeclItf()
  {
    return m_declItf;
  }

  public String getUsePackage()
  {
    return m_usePackage;
  }

  /**
   * The class the program uses: the user subclass when one is given, else the generated class.
   */
  public String getUseClass()
  {
    return m_useClass == null ? m_declClass : m_useClass;
  }

  /**
   * The use class, qualified unless it lies in the package given.
   */
  public String getUseClass(String currentPackage)
  {
    // With use package a.b, a current package a.b gives "Gen" and c gives "a.b.Gen". An empty use
    // package is never qualified.
    if (m_usePackage == null || m_usePackage.equals("") || m_usePackage.equals(currentPackage))
      return getUseClass();
    return m_usePackage + "." + getUseClass();
  }

  public String getUseClass(boolean qualified)
  {
    // Passing null, which equals no package, makes the name qualified whenever it has a package.
    return getUseClass(qualified ? null : m_usePackage);
  }

  /**
   * True when a user subclass, apart from the generated class, is given.
   */
  public boolean hasUseClass()
  {
    return m_useClass != null;
  }

  public boolean hasUseItf()
  {
    return m_useItf != null && !m_useItf.equals("");
  }

  public String getUseItf()
  {
    return m_useItf;
  }

  /**
   * The prefix of the generated class's renamed accessors and methods, which the user subclass
   * converts through the style in force; "" when they keep their names.
   */
  public String renameJavaMethodPrefix()
  {
    // Accessors are renamed only when there is a user class and the style map in force has
    // entries.
    return (hasUseClass() && StyleMapFactory.getSubclassStyleMap().hasEntries()) ?
      MethodWriter.RENAME_PREFIX : "";
  }

  public String toString()
  {
    return getUseClass(true);
  }
}
