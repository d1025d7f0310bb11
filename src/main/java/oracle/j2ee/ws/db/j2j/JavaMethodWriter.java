package oracle.j2ee.ws.db.j2j;

import java.lang.reflect.Modifier;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.JavaMethod;
import oracle.j2ee.ws.db.mesg.AbstractMessages;
import oracle.j2ee.ws.db.publish.ConnectionWriter;
import oracle.j2ee.ws.db.publish.MethodWriter;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.util.Util;

/*
  Publishing support methods for writing for SqlJavaMethod objects.
*/

public class JavaMethodWriter {
  Options m_options;
  AbstractMessages m_mesg;
  ConnectionWriter m_connectionWriter;

  public JavaMethodWriter(ConnectionWriter connWriter, Options options, 
                          AbstractMessages mesg) {
    m_options  = options;
    m_mesg     = mesg;
    m_connectionWriter = connWriter;
  }

  /*
    Lower level method that actually declares specific user method, add the logic
    around the code body depending on specific mapping.
    @param javaMethod the method to be implemented.
    @param cb buffer receiving the implementation of the method.
    @param ib buffer receiving the interface declaration of the method.
    @param caller the name of the instance implementing the user method.
  */
  public void userMethodDeclaration(JavaMethod javaMethod, StringBuffer cb, StringBuffer ib, 
                                    String caller, boolean generateIntf, 
                                    boolean isConnScopeMethod) {
                                   
    /* Generate stubs with proper types, and call through to the closure
     * method 
     */
    if (javaMethod.isConstructor()) {
      cb.append("   public "+Util.getClassName(caller)+"(");
    } else {
      cb.append(" public "+Util.printClass(javaMethod.getReturnTypeName())+" "+
                javaMethod.getUserName()+"(");
      if (generateIntf) {
        ib.append(" public "+Util.printClass(javaMethod.getReturnTypeName())+" "+
                  javaMethod.getUserName()+"(");
      }
    }
    
    String[] args = javaMethod.getParamTypeNames();
    for (int i=0;i<args.length;i++) {
      // In a connection-scope method the parameter whose name equals the generated connection name
      // is left out of the signature, because the body declares and opens that connection itself.
      if (!(isConnScopeMethod && m_connectionWriter.connection(isConnScopeMethod).equals(javaMethod.getParamNames()[i]))) {
        // A comma goes ahead of every parameter but the first one written, so a skipped
        // parameter at index 0 leaves none.
        if (cb.charAt(cb.length()-1) != '(') {
          cb.append(",");
        }
        cb.append(Util.printClass(args[i])+" "+javaMethod.getParamNames()[i]);
        if (!javaMethod.isConstructor() && generateIntf) {
          if (ib.charAt(ib.length()-1) != '(') {
            ib.append(",");
          }
          ib.append(Util.printClass(args[i])+" "+javaMethod.getParamNames()[i]);
        }
      }
    }
    
    cb.append(")\n");
    if (!javaMethod.isConstructor() && generateIntf) {
      ib.append(")");
    }
    
    // When the style map names a subclass exception, it replaces every declared exception and the
    // body wraps all throwables into it.
    String mappedException = (StyleMapFactory.getSubclassStyleMap()).getSubclassException();
    
    String [] thr =javaMethod.getExceptionTypes();
    
    if (((thr.length>0) || (mappedException != null))) {
      cb.append("      throws "+((mappedException == null) ? "" : mappedException));
      if (!javaMethod.isConstructor() && generateIntf) {
        ib.append("      throws "+((mappedException == null) ? "" : mappedException));
      }
      // Add other exceptions from directives and from SQL ones
      for (int i=0;  mappedException == null && i<thr.length; i++) {
        if (!thr[i].equals(mappedException) ) {
          if ((mappedException != null) || (i>0)) {
            cb.append(", ");
          }
          cb.append(Util.printClass(thr[i]));
          if (!javaMethod.isConstructor() && generateIntf) {
            if ((mappedException != null) || (i>0)) {
              ib.append(", ");
            }
            ib.append(Util.printClass(thr[i]));
          }
        }
      }
    }
    
    if (!javaMethod.isConstructor() && generateIntf) {
      ib.append(";\n");
    }
    
    String pad = "      ";
    cb.append("\n   {\n");
    
    // Now write out the call instructions for instance implementations.
    cb.append(pad + javaMethod.getBodyDeclReturn());
    
    if (isConnScopeMethod) {
      cb.append(pad+"java.sql.Connection "+m_connectionWriter.connection(isConnScopeMethod)+"=null;\n");
    }
    
    // A try block opens when exceptions are mapped or a connection must be closed afterwards.
    if (mappedException != null || isConnScopeMethod) {
      if (!javaMethod.getBodyDeclReturn().equals("")) {
        cb.append(pad);
      }
      cb.append("try {\n  "+pad);
    }
    
    // The connection is obtained inside the try so the finally block can close it even if the call
    // fails.
    if (isConnScopeMethod) {
      cb.append(pad+m_connectionWriter.connection(isConnScopeMethod)+"="+m_connectionWriter.dataSource()+".getConnection();\n");
    }
    
    cb.append(javaMethod.getBodyBeforeCall());
    
    if (javaMethod.isConstructor()) {
      cb.append("    m_instance = new "+javaMethod.getDeclaringClass()+"(");
    } else {
      if (javaMethod.getCallResultName() != null && javaMethod.getReturnTypeName() != null && 
          !javaMethod.getReturnTypeName().equals("void")) {
        cb.append("    "+javaMethod.getCallResultName()+" = ");
      }
      cb.append(((caller == null) ? "" : caller+".")+javaMethod.getName()+"(");
    }
    
    // The call passes every parameter, including a skipped connection parameter, which then refers
    // to the local connection variable.
    for (int i=0;i<(javaMethod.getBodyCallParamNames() == null ? args : javaMethod.getBodyCallParamNames()).length;i++) {
      if (i>0) {
        cb.append(",");
      }
      // Rewriters may supply substitute argument names, such as temporaries that unwrap holders;
      // otherwise the declared names are passed.
      if (javaMethod.getBodyCallParamNames() == null) {
        cb.append(javaMethod.getParamNames()[i]);
      } else {
        cb.append(javaMethod.getBodyCallParamNames()[i]);
      }
    }
    cb.append(");\n");
    
    cb.append(javaMethod.getBodyAfterCall());
    cb.append(javaMethod.getBodyBeforeReturn());
    // The catch wraps any throwable in the mapped exception with the cause kept. It is emitted
    // whenever a connection scope applies; with no exception mapped it wraps in the default one.
    if (mappedException != null || isConnScopeMethod) {
      cb.append( "      } catch (java.lang.Throwable e) {\n");
      cb.append( "         throw new "+(mappedException == null ? MethodWriter.DEFAULT_EXCEPTION : mappedException)+"(\"Exception caught\",e);\n");
    }
    
    if (isConnScopeMethod) {
      cb.append("      } finally {\n");
      // Close failures are swallowed so they do not hide the result or the original exception;
      // a connection that was never obtained is not closed.
      cb.append(" try { if ("+m_connectionWriter.connection(isConnScopeMethod)+" != null) "+m_connectionWriter.connection(isConnScopeMethod)+".close(); } catch (java.sql.SQLException sqle) { }");
      cb.append("      }\n");
    } else {
      if (mappedException != null) {
        cb.append("      }\n");
      }
    }
    
    // The return follows the try block and returns the variable declared before it.
    if (javaMethod.getReturnTypeName() != null && 
        !javaMethod.getReturnTypeName().equals("void")) {
      cb.append("      return "+javaMethod.getReturnName()+";\n");
    }
    cb.append( "   }\n\n");
  }
  
  /**
   * Builds the declaration line of the original method with its modifiers. The mapped exception
   * applies only to user methods.
   */
  public String getHeader(JavaMethod javaMethod) {
    // First the static method executing all logic: it's contents is going to
    // be the takeover for the logic of the original sql-based method.
    StringBuffer ib = new StringBuffer();
    ib.append(Modifier.toString(javaMethod.getModifiers())+" "+
              Util.printClass(javaMethod.getReturnTypeName())+" "+
              javaMethod.getName()+"(");
    String [] args =javaMethod.getParamTypeNames();
    
    for (int i=0;i<args.length;i++) {
      if (i>0) {
        ib.append(",");
      }
      ib.append(Util.printClass(args[i])+" "+javaMethod.getParamNames()[i]);
    }
    ib.append(")");

    String mappedException = null;
    if (javaMethod.isUserMethod()) {
      mappedException = (StyleMapFactory.getSubclassStyleMap()).
          getSubclassException();
    }

    String [] thr =javaMethod.getExceptionTypes();

    // " throws" is appended only when there is something to list.
    if (thr.length>0 || mappedException != null) {
      ib.append(" throws "+((mappedException == null) ? "" : mappedException));
    }
    
    // Add other exceptions from directives and from SQL ones
    for (int i=0;  mappedException == null && i<thr.length; i++) {
      if (!thr[i].equals(mappedException) ) {
        if ((mappedException != null) || (i>0)) {
          ib.append(", ");
        }
        ib.append(Util.printClass(thr[i]));
      }
    }
    return ib.toString();
  }


}
