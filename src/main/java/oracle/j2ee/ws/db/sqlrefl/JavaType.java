package oracle.j2ee.ws.db.sqlrefl;

/**
 * A Java class that is published without a SQL type behind it, such as the bean that returns the
 * OUT arguments of a method, or the row of a query.
 */
public class JavaType extends Type
{
  public JavaType(Name name, Field[] fields, Method[] methods)
  {
    // Typed as a STRUCT, so the map and writers treat it as a user-defined class.
    super(name, Type.STRUCT);
    m_fields = fields;
    m_methods = methods;
  }

  public Name getJavaName()
  {
    return m_name;
  }

  public Field[] getFields(boolean publishedOnly)
  {
    // publishedOnly is not looked at: every field is returned.
    return m_fields;
  }

  public Method[] getDeclaredMethods()
  {
    return m_methods;
  }

  private Field[] m_fields;
  private Method[] m_methods;
}
