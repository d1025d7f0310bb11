package oracle.j2ee.ws.db.sqlrefl;

/**
 * An attribute of a type, or an argument or result that is published as one.
 */
public class Field
{
  private String m_name;
  private Type m_type;
  private String m_charSetName;

  /**
   * Length, precision and scale are those of the SQL type, which the reflector has already turned
   * into the type's JDBC typecode. charSetName is the attribute's CHARACTER_SET_NAME: NCHAR_CS for
   * the national character set.
   */
  public Field(String name, Type type, int length, int precision, int scale, String charSetName,
               SqlReflector reflector)
  {
    // Length, precision, scale and the reflector are not kept.
    m_name = name;
    m_type = type;
    m_charSetName = charSetName;
  }

  public String getName()
  {
    return m_name;
  }

  void setName(String name)
  {
    m_name = name;
  }

  public Type getType()
  {
    return m_type;
  }

  public boolean isNChar()
  {
    // A null character set name gives false.
    return "NCHAR_CS".equals(m_charSetName);
  }

  /**
   * An attribute of a type that couldn't be read is kept in the struct but not published.
   */
  public boolean isPublished()
  {
    // This compares by identity with the one shared UNKNOWN_TYPE object.
    return m_type != SqlReflector.UNKNOWN_TYPE;
  }
}
