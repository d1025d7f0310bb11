package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;

/**
 * Rewrites a method of a user subclass, for example its OUT arguments into holders.
 */
public interface SqlMethodRewriter {

  /**
   * Returns the rewritten method, a new one; null drops the method.
   */
  public SqlJavaMethod rewrite(SqlJavaMethod method, boolean isConnScopeMethod);
}
