/*
 * Turns a method with OUT or IN OUT parameters into one that takes only its IN and IN OUT values
 * and returns a generated bean holding every output and any non-void return value. rewrite lets
 * the superclass run the chain first, registers the bean type with the reflector and narrows the
 * parameter list. It then adds body code that passes one-element arrays to the wrapped call and
 * copies their contents into the bean afterwards. newReturnTypeName names each bean, reusing a
 * name when the same method name and parameter types come again.
 */
package oracle.j2ee.ws.db.j2j;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.JavaMap;
import oracle.j2ee.ws.db.publish.MethodWriter;
import oracle.j2ee.ws.db.sqlrefl.Field;
import oracle.j2ee.ws.db.sqlrefl.JavaBaseType;
import oracle.j2ee.ws.db.sqlrefl.JavaType;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Method;
import oracle.j2ee.ws.db.sqlrefl.SqlName;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 *  This rewriter converts SqlJavaMethod objects into new Java wrapping
 * classes
 */

public class OutReturnSqlMethodRewriter extends AbstractSqlMethodRewriter
             implements SqlMethodRewriter {

  private SqlName m_sqlName;

  public OutReturnSqlMethodRewriter(SqlName sqlName, SqlReflector reflector,
     SqlMethodRewriter next, Options options, Messages mesg) {
    super(next, options, reflector, mesg); 
    m_sqlName        = sqlName;
    // The name table and counter live as long as the instance, so bean names are shared across
    // every method this rewriter handles.
    returnTypesDefined = new Hashtable();
    returnTypesNo      = 0;
  }

  /**
     Rewrite out and in/out parameters and the return value into a
     JavaBean returned by the method.
     @param origJavaMethod The original method to be converted
     @return JavaBean method
   */

  @Override
  public SqlJavaMethod rewrite(SqlJavaMethod origJavaMethod,
                               boolean isConnScopeMethod) {
    SqlJavaMethod javaMethod = super.rewrite(origJavaMethod, isConnScopeMethod);
    if (javaMethod == null) {
      return null;
    }
    origJavaMethod = javaMethod;
    javaMethod     = new SqlJavaMethod(javaMethod);
    int[]     paramModes         = javaMethod.getParamModes();
    Type[]    paramTypes         = javaMethod.getParamTypes();
    String[]  paramTypeNames     = javaMethod.getParamTypeNames();
    String[]  paramBaseTypes     = javaMethod.getParamBaseTypes();
    String[]  paramNames         = javaMethod.getParamNames();

    Type      returnType         = javaMethod.getReturnType();
    String    returnTypeName     = javaMethod.getReturnTypeName();
    String    returnName         = javaMethod.getReturnName();
    String    javaMethodName     = javaMethod.getName();

    // Example: modes IN, OUT, IN OUT give numOutParams 2 and numNewParams 2, so the new method has
    // two parameters and the bean two output fields.
    int  numOutParams   = 0; // Params with mode out (2) or inout (3)
    int  numNewParams   = 0; // Params with mode in (1) or inout (3)
    for (int i=0; i<paramTypes.length; i++) {
      if ( paramModes[i] == MethodWriter.MODE_INOUT ||
           paramModes[i] == MethodWriter.MODE_OUT) {
        numOutParams++;
      } 
      if (paramModes[i] == MethodWriter.MODE_IN ||
          paramModes[i] == MethodWriter.MODE_INOUT) {
        numNewParams++;
      }
    }

    String []   newParamNames   = new String[numNewParams];
    String []   newParamTypes   = new String[numNewParams];
    String []   newParamBaseTypes   = new String[numNewParams];
    String []   inboundParamNames   = new String[numNewParams];
    String []   outboundParamNames   = origJavaMethod.getInboundParamNames();


    //get the parameter name, types. 
    int newParamsIdx = 0;
    // OUT parameters are dropped from the new signature; newParamsIdx is the position in the
    // shorter arrays.
    for (int i=0; i<paramTypes.length; i++) {
      if (paramModes[i] == MethodWriter.MODE_IN  ||
          paramModes[i]   == MethodWriter.MODE_INOUT ) {
        newParamNames[newParamsIdx] = paramNames[i];

        // An IN OUT parameter is now passed in as a plain value of its base type, under a temp
        // name made from its own name; the generated body copies it into the one-element array
        // before the call.
        if (paramModes[i] == MethodWriter.MODE_INOUT) {
          newParamBaseTypes[newParamsIdx] = paramBaseTypes[i];
          newParamTypes[newParamsIdx] = paramBaseTypes[i];
          inboundParamNames[newParamsIdx] = getTempName(paramNames[i]);
        } else {
          newParamBaseTypes[newParamsIdx] = paramBaseTypes[i];
          newParamTypes[newParamsIdx] = paramTypeNames[i];
          inboundParamNames[newParamsIdx] =
             origJavaMethod.getInboundParamNames()[i];
        }
        newParamsIdx++; 
      }
    }

    /*************** Determine return type ****************************/

    String   newReturnName = returnName;
    String   newReturnTypeName = returnTypeName;
    Type     newReturnType = returnType;
    Map      map = null;
    // With no OUT or IN OUT parameters the return type and name stay as they were, and only the
    // parameter list is narrowed.
    if (numOutParams > 0) {
      newReturnName   = getTempName();
      // One field per output, plus one for the return value unless it is void: two outputs and an
      // int return give three fields.
      Field  outFields[] = new Field[numOutParams+
                                     (returnTypeName.equals("void") ? 0 : 1)];

      int  outParamsIdx = 0;

      // Add out parameters
      for (int i=0; i<paramTypes.length; i++) {
        if (paramModes[i] == MethodWriter.MODE_OUT ||
            paramModes[i] == MethodWriter.MODE_INOUT) {

          Field field = new Field(paramNames[i], 
                 new JavaBaseType(
                   paramBaseTypes[i], null, null, returnType),
              0, 0, 0, null, m_reflector);
          outFields[outParamsIdx++] = field;
        }
      }

      // Add return parameter
      if (!returnTypeName.equals("void")) {
        outFields[numOutParams] = new Field("__return", returnType, 0, 0, 0,
                                            null, m_reflector);
      }
      newReturnTypeName = newReturnTypeName(m_sqlName, javaMethodName,
                                            paramTypeNames);

      // The type's registered Java name replaces the candidate name, and the map supplies the
      // setter suffix for each field.
      try {
        newReturnType = m_reflector.addJavaType(newReturnTypeName, 
                                                outFields, new Method[0], 
                                                false, returnType);
        newReturnTypeName = ((JavaType) newReturnType).getJavaName().toString();
        map = new JavaMap(newReturnType, m_reflector);
      } catch (SQLException e) {
        // Without its bean type the method is left as the next rewriter gave it.
        m_mesg.printError(JPubMessages.addJavaTypeForOut(e.getMessage()));
        // On failure an error is printed and the chain's result is returned without the bean
        // rewrite.
        return origJavaMethod;
      }

      newParamsIdx = 0;
      for (int i=0; i<paramTypes.length; i++) {
        if (paramModes[i] == MethodWriter.MODE_OUT && map != null) {
          // An OUT parameter gets a one-element array under its outbound name for the call, and a
          // second one under its own name, which the new signature no longer declares; after the
          // call element 0 is stored in the bean.
          javaMethod.prependBodyBeforeCall("    "+paramTypeNames[i]+" "+
             outboundParamNames[i]+" = new "+insertDimOne(paramBaseTypes[i], "[1]")+";\n"+
             " "+paramTypeNames[i]+" "+paramNames[i]+" = new "+insertDimOne(paramBaseTypes[i],"[1]")+";\n");
          javaMethod.appendBodyAfterCall(" "+newReturnName+
            ".set"+map.getMemberNameAsSuffix(paramNames[i])+"("+outboundParamNames[i]+"[0]);\n");
        } else if (paramModes[i] == MethodWriter.MODE_INOUT && map != null) {
          // An IN OUT parameter's array is seeded from the incoming value before the call, and
          // element 0 goes into the bean afterwards.
          javaMethod.prependBodyBeforeCall("    "+paramTypeNames[i]+" "+
             outboundParamNames[i]+" = new "+insertDimOne(paramBaseTypes[i], "[1]")+";\n"+
             " "+outboundParamNames[i]+"[0] = "+
             inboundParamNames[newParamsIdx]+";\n");
          javaMethod.appendBodyAfterCall(" "+newReturnName+
            ".set"+map.getMemberNameAsSuffix(paramNames[i])+"("+outboundParamNames[i]+"[0]);\n");
        }
        // newParamsIdx moves in step with the new parameter arrays, so the seed above reads the
        // right incoming name.
        if (paramModes[i]  == MethodWriter.MODE_IN  ||
            paramModes[i]   == MethodWriter.MODE_INOUT ) {
          newParamsIdx++;
        }
      }
      // Add the new holder declaration before the method call.
      javaMethod.appendBodyDeclReturn(" "+newReturnTypeName+" "+
           newReturnName+" = new "+newReturnTypeName+"();\n");

      // Add the return expression before return in the wrapped method body.
      if (!returnTypeName.equals("void")) {
        if (map != null) {
          // The original result, still held under the old return name, is stored in the bean's
          // __return member before returning.
          javaMethod.appendBodyBeforeReturn(" "+newReturnName+".set"+
             map.getMemberNameAsSuffix("__return")+"("+returnName+");\n");
        }
      }
    }

    // Set the new values of new args and return params.
    javaMethod.setReturnType(newReturnType);
    javaMethod.setReturnTypeName(newReturnTypeName);
    javaMethod.setReturnName(newReturnName);
    javaMethod.setParamTypes(newParamTypes);
    javaMethod.setParamNames(newParamNames);
    javaMethod.setInboundParamNames(inboundParamNames);

    return javaMethod;

  }

  /**
   * Inserts a dimension before the first '[': with "[1]", "int" becomes "int[1]" and "int[]"
   * becomes "int[1][]", so the allocation makes a one-element outer array; a null argument returns
   * baseType as is.
   */
  protected String insertDimOne(String baseType, String dim) {
    if (baseType != null && dim != null) {
      int idx = baseType.indexOf('[');
      if (idx == -1) {
        return baseType+dim;
      } else {
        return (baseType.substring(0,idx))+dim+baseType.substring(idx);
      }
    } else {
      return baseType; 
    } 
  }

  // Gives the name of the bean type holding the out values; a name generated
  // earlier for the same method base name and parameter types is reused.
  protected String newReturnTypeName(SqlName sqlName, String javaMethodName, 
                                     String[] paramTypes) {
    // The class prefix is the use class, else the declaring class, else empty.
    String javaName = sqlName.getUseClass("");
    if (javaName == null || javaName.equals("")) {
      javaName = sqlName.getDeclClass();
    }
    if (javaName == null) {
      javaName = "";
    }
    String returnTypeBase = 
      javaName + javaMethodName + "_"+"Out";

    String returnType = returnTypeBase;

    // Example: the first Empfoo_Out request takes the base name; a later one with other parameter
    // types gets the base name plus the shared counter, such as Empfoo_Out0, and an exact repeat
    // returns the name it was given before.
    if (returnTypesDefined.containsKey(returnTypeBase)) {
      Vector vec = (Vector) returnTypesDefined.get(returnTypeBase);
      for (int i=0; i<vec.size(); i++) {
        returnType = (String) ((Object[])(vec.elementAt(i)))[0];
        String[] paramTypesHashed = (String[]) ((Object[])(vec.elementAt(i)))[1];
        boolean matched = (paramTypes.length == paramTypesHashed.length);
        for (int ii=0; matched && paramTypes != null && ii<paramTypes.length; ii++) {
          // A null parameter type never matches, so such a method never reuses a name.
          if (paramTypes[ii] == null || !paramTypes[ii].equals(paramTypesHashed[ii])) {
            matched = false;
          }
        }
        if (matched) {
          return returnType; // reuse existing type   
        }
      }
      returnType = returnTypeBase + returnTypesNo++;
      vec.addElement(new Object [] { returnType, paramTypes });
    } else {
      Vector vec = new  Vector ();
      vec.addElement(new Object [] { returnType, paramTypes });
      returnTypesDefined.put(returnType, vec);
    }
    return returnType;
  }
  protected Hashtable returnTypesDefined; // base type name -> Vector of Object[] {type name, param types}
  /**
   * A single counter serves every base name, so suffixes are unique across this instance but are
   * not numbered per method.
   */
  protected int returnTypesNo = 0; 

}
