package oracle.j2ee.ws.db.sqlrefl;

/**
 * A VARRAY or nested TABLE type; its component type is the type of its elements.
 */
public class SqlCollectionType extends SqlType
{
  public SqlCollectionType(SqlName sqlName, Type elementType, boolean generateMe,
                           SqlReflector reflector)
  {
    // The element type goes into m_componentType, the same field that holds the target of a REF.
    super(sqlName, Type.ARRAY, generateMe, null, reflector);
    m_componentType = elementType;
  }
}
