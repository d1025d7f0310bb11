/*
 * Rewrites a method so that each OUT or IN OUT parameter whose base type has a holder type in the
 * subclass style map is taken as that holder. rewrite lets the superclass run the chain first,
 * then edits a new method object built from its result. It swaps in holder types and new inbound
 * names, and adds generated code around the call that moves values between the holder and a local
 * of the original type.
 */
package oracle.j2ee.ws.db.j2j;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.javarefl.SqlJavaMethod;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.MethodWriter;
import oracle.j2ee.ws.db.publish.StyleMapFactory;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;

/*
  Rewriters of method with out and in/out parameters (of basic types)
  into the form with Holder objects.
*/

public class OutHolderSqlMethodRewriter extends AbstractSqlMethodRewriter implements SqlMethodRewriter {

  public OutHolderSqlMethodRewriter(SqlMethodRewriter next, Options options, 
                                    SqlReflector reflector,
                                    Messages mesg) {
    super(next, options, reflector, mesg); 
  }

  /*
    @param origJavaMethod Original Java method object with possibly simple out
                          parameters.
    @return New method object of the Holder-based type.
   */
  @Override
  public SqlJavaMethod rewrite(SqlJavaMethod origJavaMethod,
                               boolean isConnScopeMethod) {
    // A null result from the chain means the method is dropped, and that null is passed on
    // unchanged.
    SqlJavaMethod javaMethod = super.rewrite(origJavaMethod, isConnScopeMethod);
    if (javaMethod == null) {
      return null;
    }

    // The chain's result stays as the source of the names the wrapped call uses, while the new
    // object receives the edits.
    origJavaMethod        = javaMethod;
    javaMethod            = new SqlJavaMethod(javaMethod);

    String[]       paramTypeNames    = javaMethod.getParamTypeNames();
    String[]       paramBaseTypes    = javaMethod.getParamBaseTypes();
    int[]          paramModes        = javaMethod.getParamModes();

    String []     newParamBaseTypes  = new String[paramTypeNames.length];
    String []     newParamTypes     = new String[paramTypeNames.length];
    String []     inboundParamNames = new String[paramTypeNames.length]; 
    // Outbound names come from the chain's result; the generated local for a holder parameter is
    // declared under that name.
    String []     outboundParamNames = origJavaMethod.getInboundParamNames();

    for (int i=0; i<paramTypeNames.length; i++) {
      newParamTypes[i]    = paramTypeNames[i];
      newParamBaseTypes[i] = paramBaseTypes[i];

      // Every mode but IN with a holder type gets rewritten
      if (paramModes[i] != MethodWriter.MODE_IN &&
          (StyleMapFactory.getSubclassStyleMap()).getHolderType(newParamBaseTypes[i]) != null) {
        inboundParamNames[i]   = getTempName();
        // Substitute new parameters for holed outputs, and add respective
        // holder types.
        newParamTypes[i] = (StyleMapFactory.getSubclassStyleMap()).getHolderType(newParamBaseTypes[i]);
        // With no earlier name a temp name is made, so the local can still be declared.
        if (outboundParamNames[i] == null) {
          outboundParamNames[i] = getTempName();
        }
        (StyleMapFactory.getSubclassStyleMap()).addUsedHolder(newParamBaseTypes[i]);
        // IN OUT parameters use the INOUT_BEFORE_CALL entry of the style map and OUT ones the
        // OUT_BEFORE_CALL entry; both use the same OUT entry after the call.
        String smEntryKey = "OUT_BEFORE_CALL";
        if (javaMethod.getParamModes()[i] == MethodWriter.MODE_INOUT) {
          smEntryKey = "INOUT_BEFORE_CALL";
        } 
        String outBeforeCall = "";
        outBeforeCall = outBeforeCall+"       "+paramTypeNames[i]+" "+outboundParamNames[i]+";\n";
        outBeforeCall = outBeforeCall+(StyleMapFactory.getSubclassStyleMap()).getHolderProp(newParamBaseTypes[i],
                                                      smEntryKey,
                                                      inboundParamNames[i],
                                                      outboundParamNames[i],
                                                      null, newParamTypes[i],
                                                      paramTypeNames[i], isConnScopeMethod);
        javaMethod.prependBodyBeforeCall(outBeforeCall);
        javaMethod.appendBodyAfterCall((StyleMapFactory.getSubclassStyleMap()).getHolderProp(
               newParamBaseTypes[i], "OUT",inboundParamNames[i], outboundParamNames[i], null, 
               newParamTypes[i], paramTypeNames[i], isConnScopeMethod));
      } else {
        // Parameters left alone keep the inbound name the chain gave them.
        inboundParamNames[i] = origJavaMethod.getInboundParamNames()[i];
      }
    }

    // Set the new values of args.
    javaMethod.setParamBaseTypes(newParamBaseTypes);
    // Only types and inbound names change; the parameter count and the parameter names stay as
    // they were.
    javaMethod.setParamTypes(newParamTypes);
    javaMethod.setInboundParamNames(inboundParamNames);

    return javaMethod;    
  }
}
