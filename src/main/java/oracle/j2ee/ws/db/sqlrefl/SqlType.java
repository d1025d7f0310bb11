package oracle.j2ee.ws.db.sqlrefl;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.publish.MethodFilter;

/**
 * A type that the database knows: a predefined SQL type, an object, OPAQUE or REF type, or a
 * PL/SQL package. The reflector fills in its attributes, supertype and modifiers.
 */
public class SqlType extends Type
{
  /**
   * generateMe is true for a type that is published itself, rather than used by one.
   */
  public SqlType(SqlName sqlName, int typecode, boolean generateMe, SqlType supertype,
                 SqlReflector reflector)
  {
    super(sqlName, typecode);
    m_generateMe = generateMe;
    m_supertype = supertype;
    m_reflector = reflector;
  }

  public SqlName getSqlName()
  {
    return (SqlName) m_name;
  }

  public boolean isPrimitive()
  {
    // A REF is not primitive even when its SQL name is predefined.
    return getSqlName().isPredefined() && m_typecode != REF;
  }

  public boolean isStruct()
  {
    // A PL/SQL record shares the STRUCT typecode but is not counted as a struct.
    return m_typecode == STRUCT && !m_plsqlRecord;
  }

  public boolean isPlsqlRecord()
  {
    return m_plsqlRecord;
  }

  public boolean isOpaque()
  {
    return m_typecode == OPAQUE;
  }

  public boolean isPackage()
  {
    return m_typecode == PACKAGE;
  }

  public boolean isJavaStruct()
  {
    return m_typecode == JAVA_STRUCT;
  }

  public SqlType getSupertype()
  {
    return m_supertype;
  }

  /**
   * Modifier.FINAL for a FINAL type and Modifier.ABSTRACT for a NOT INSTANTIABLE one.
   */
  public int getModifiers()
  {
    return m_modifiers;
  }

  public Field[] getFields(boolean publishedOnly) throws SQLException, JPubException
  {
    // Supertype attributes come first, recursively up the chain. For example, 2 inherited and 3
    // declared give 5, with the declared ones at indexes 2 to 4.
    Field[] inherited = (m_supertype == null) ? new Field[0] : m_supertype.getFields(publishedOnly);
    Field[] declared = getDeclaredFields(publishedOnly);
    Field[] all = new Field[inherited.length + declared.length];
    System.arraycopy(inherited, 0, all, 0, inherited.length);
    System.arraycopy(declared, 0, all, inherited.length, declared.length);
    return all;
  }

  public Field[] getDeclaredFields(boolean publishedOnly) throws SQLException, JPubException
  {
    Vector v = new Vector();
    for (int i = 0; i < m_fields.length; i++)
      if (!publishedOnly || m_fields[i].isPublished())
        v.addElement(m_fields[i]);
    Field[] fields = new Field[v.size()];
    v.copyInto(fields);
    return fields;
  }

  /**
   * The methods of a package or object type that the method filters accept, read the first time
   * they are asked for, so that only the types published read theirs.
   */
  public Method[] getDeclaredMethods() throws SQLException, JPubException
  {
    // The flag is set before reading, so a read that throws is not retried and the methods stay as
    // they were. With no reflector, only methods from addMethod are returned.
    if (!m_methodsRead && m_reflector != null)
    {
      m_methodsRead = true;
      m_methods = m_reflector.readMethods(this, m_methodFilter);
    }
    return m_methods;
  }

  /**
   * Adds a method that the reflector made itself, such as that of a SQL statement; such a type
   * reads no methods from the dictionary.
   */
  void addMethod(Method method)
  {
    // Setting the flag keeps a later getDeclaredMethods from replacing the added methods with ones
    // read from the dictionary.
    m_methodsRead = true;
    Method[] methods = new Method[m_methods.length + 1];
    System.arraycopy(m_methods, 0, methods, 0, m_methods.length);
    methods[m_methods.length] = method;
    m_methods = methods;
  }

  public Type getComponentType() throws SQLException, JPubException
  {
    return m_componentType;
  }

  /**
   * Publishes the attribute named by its SQL name under the Java name given.
   */
  public void addAttribute(String name, String javaName) throws SQLException, JPubException
  {
    // Keys are upper-cased so that setFields matches names regardless of case. A second call for
    // the same name replaces the translation, but both pairs stay in the named list.
    m_translations.put(name.toUpperCase(), javaName);
    m_namedTranslations.addElement(new String[] { name, javaName });
    // Attributes already set are renamed now; later ones are renamed by setFields.
    for (int i = 0; i < m_fields.length; i++)
      if (m_fields[i].getName().equalsIgnoreCase(name))
        m_fields[i].setName(javaName);
  }

  public Vector getNamedTranslations()
  {
    return m_namedTranslations;
  }

  public Object getAnnotation()
  {
    return null;
  }

  public void setVersion(String version)
  {
    m_version = version;
  }

  boolean isGenerated()
  {
    return m_generateMe;
  }

  void setGenerated(boolean generateMe)
  {
    m_generateMe = generateMe;
  }

  /**
   * The reflector sets the attributes, in order; a translation given before applies to them.
   */
  void setFields(Field[] fields)
  {
    m_fields = fields;
    for (int i = 0; i < fields.length; i++)
    {
      String javaName = (String) m_translations.get(fields[i].getName().toUpperCase());
      if (javaName != null)
        fields[i].setName(javaName);
    }
  }

  protected SqlReflector m_reflector;
  protected SqlType m_supertype;
  protected boolean m_generateMe;
  protected int m_modifiers;
  protected boolean m_plsqlRecord;
  protected Type m_componentType;
  protected Field[] m_fields = new Field[0];
  protected Method[] m_methods = new Method[0];
  protected MethodFilter m_methodFilter;
  private boolean m_methodsRead;
  private Hashtable m_translations = new Hashtable();
  private Vector m_namedTranslations = new Vector();
  private String m_version;
}
