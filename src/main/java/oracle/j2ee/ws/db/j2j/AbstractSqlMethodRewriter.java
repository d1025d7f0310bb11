package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;

/**
 * The base of the rewriters, which form a chain: rewrite hands the method to the next rewriter
 * first, and a subclass reshapes what that one returns.
 */
public abstract class AbstractSqlMethodRewriter implements SqlMethodRewriter {

  protected SqlMethodRewriter m_next;
  protected Options m_options;
  protected SqlReflector m_reflector;
  protected Messages m_mesg;
  /**
   * Counts up per rewriter and is never reset, so the names one instance hands out don't repeat.
   */
  private int m_tempCount;

  /**
   * @param next the rewriter that runs first, null for none
   */
  public AbstractSqlMethodRewriter(SqlMethodRewriter next, Options options,
                                   SqlReflector reflector, Messages mesg) {
    m_next = next;
    m_options = options;
    m_reflector = reflector;
    m_mesg = mesg;
  }

  /**
   * The method as the next rewriter returns it, the method itself when there is none.
   */
  public SqlJavaMethod rewrite(SqlJavaMethod method, boolean isConnScopeMethod) {
    // With no next rewriter the same object is returned, not a copy.
    return (m_next == null) ? method : m_next.rewrite(method, isConnScopeMethod);
  }

  /**
   * A name for a new local variable of the body, one that no other takes.
   */
  protected String getTempName() {
    return "__jTmp" + (m_tempCount++);
  }

  /**
   * A new local name for the value of the parameter name.
   */
  protected String getTempName(String name) {
    // The first call on a rewriter with name "x" gives "__jTmp0_x".
    return getTempName() + "_" + name;
  }
}
