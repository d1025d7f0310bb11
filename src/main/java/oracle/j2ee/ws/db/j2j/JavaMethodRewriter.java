package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.javarefl.JavaMethod;

/**
 * Externally called object that basically takes a given java method
 * reflection object and rewrites it.
 */

public interface JavaMethodRewriter {

  /**
   * Returns the rewritten method; the connection-scope flag is passed so a rewriter can treat the
   * connection parameter specially.
   */
  public JavaMethod rewrite(JavaMethod jmOrigin, boolean isConnScopeMethod);
}
