package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;

/*
  Rewriter of a method of a generated AQ class into the method of its user subclass,
  as AQTypeWriter.userMethodDeclarations hands it to JavaMethodWriter.
*/

public class ParamMethodRewriter implements JavaMethodRewriter {
  Options m_options;
  SqlReflector m_reflector;
  JPubMessages m_mesg;

  public ParamMethodRewriter(Options options, SqlReflector reflector, JPubMessages mesg) {
    m_options   = options;
    m_reflector = reflector;
    m_mesg      = mesg;
  }

  /*
    The user subclass declares the method under its user name with the same parameters, so the
    inbound names are the parameter names; in a connection-scope method JavaMethodWriter leaves
    the connection parameter out of the signature and opens it in the body.
    The body calls the method of the generated superclass: JavaMethodWriter calls getName() on
    no instance, so the rewritten method is named "super." + name, with "super." + prefix as its
    prefix, which keeps its user name.
    @param jmOrigin a method of the generated class.
    @return the method of the user subclass.
  */
  public JavaMethod rewrite(JavaMethod jmOrigin, boolean isConnScopeMethod) {
    String name   = jmOrigin.getName();
    // The leading part of the name before the user name. For example, name "gen_put" with user
    // name "put" gives prefix "gen_".
    String prefix = name.substring(0, name.length() - jmOrigin.getUserName().length());
    // The rewritten name is "super.gen_put" with prefix "super.gen_", so getUserName() still gives
    // "put". The body parts of jmOrigin are not carried over; the new method starts with the
    // defaults.
    return new JavaMethod(jmOrigin.getModifiers(), jmOrigin.getReturnTypeName(), "super." + name,
                          jmOrigin.getParamTypeNames(), jmOrigin.getParamNames(),
                          jmOrigin.getExceptionTypes(), "super." + prefix,
                          jmOrigin.getDeclaringClass());
  }
}
