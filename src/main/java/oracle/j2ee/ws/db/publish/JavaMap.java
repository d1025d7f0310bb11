package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * The map of a Java type that is published without a SQL type, such as a bean of OUT arguments.
 */
public class JavaMap extends Map
{
  /**
   * The type is not kept; the map is built from the reflector alone.
   */
  public JavaMap(Type type, SqlReflector reflector)
  {
    super(reflector);
  }
}
