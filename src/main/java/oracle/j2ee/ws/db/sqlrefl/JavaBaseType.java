package oracle.j2ee.ws.db.sqlrefl;

/**
 * A type known by its Java name alone, such as the type of a member of the bean that returns
 * the OUT arguments of a method: the Map writes it as that name.
 */
public class JavaBaseType extends Type
{
  /**
   * @param javaName the Java type, for example "String" or "java.math.BigDecimal"
   * @param context the type the member is made for, which the name does not depend on
   */
  public JavaBaseType(String javaName, Field[] fields, Method[] methods, Type context)
  {
    // The fields, methods and context are not kept. Name splits "java.math.BigDecimal" into
    // package java.math and class BigDecimal.
    super(new Name(javaName), JAVA_STRUCT);
  }
}
