package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.sqlrefl.Method;

/**
 * Decides which methods of a type or package are published.
 */
public abstract class MethodFilter
{
  /**
   * @param method the method to be approved or not approved
   * @param preApprove early stage, when only the name is known to decide by
   * @return true if the method is published
   */
  public abstract boolean acceptMethod(Method method, boolean preApprove);
}
