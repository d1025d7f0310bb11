package oracle.j2ee.ws.db.sqlrefl;

/**
 * The type of a PL/SQL argument that has a default value: it holds the type of the value.
 */
public class DefaultArgsHolderType extends SqlType
{
  public DefaultArgsHolderType(SqlType valueType, SqlReflector reflector)
  {
    // The holder takes the SQL name and typecode of its value type, so it reads as that type
    // wherever only these are asked. It is never generated itself.
    super(valueType.getSqlName(), valueType.getTypecode(), false, null, reflector);
    m_valueType = valueType;
  }

  public SqlType getValueType()
  {
    return m_valueType;
  }

  /**
   * The type of the value: of a defaulted argument, the type it holds; else the type itself.
   */
  public static Type valueOf(Type type)
  {
    // Any type that isn't a holder comes back as it is, null included.
    return (type instanceof DefaultArgsHolderType) ? ((DefaultArgsHolderType) type).getValueType() : type;
  }

  private SqlType m_valueType;
}
