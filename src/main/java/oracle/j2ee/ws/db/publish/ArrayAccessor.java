/*
 * Generates Java source text for array accessor methods that a generated wrapper class exposes
 * over its _array field: getArray, setArray, getElement and setElement, plus their index and slice
 * forms. The package-private constructor calls getDecls twice, once for full method bodies and
 * once for signatures only, and stores the results in m_declaration and m_declarationSig. getDecls
 * chooses by typecode between primitiveGetDecls, which boxes elements through a wrapper class, and
 * objectGetDecls, which calls the Oracle or Object array methods of _array, optionally through
 * style-map conversion helpers. When bean generation is on, the generated code keeps a cached
 * array field, and most generated methods write it into _array before touching _array.
 */
package oracle.j2ee.ws.db.publish;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;

/**
 * This is the Accessor to use for array fields; its generated declarations
 * come from the getDecls call for the element type.
 */
public class ArrayAccessor extends Accessor
{
    /**
     * This constructor builds no declarations; only the constructor that takes element and target
     * types fills m_declaration and m_declarationSig.
     */
    public ArrayAccessor(Options options)
    {
        super(options);
    }

    /**
     * Creates an accessor whose element type and target type are the same name from
     * map.writeTypeName. Because the two names are equal, objectGetDecls generates no
     * toTargetArray or toOriginalArray conversion for accessors made here.
     */
    @Override
    protected Accessor newAccessor(Type javaType, int typecode, int idx,
                                   String attName, Name oracleType, Map map,
                                   Options options)
    {
        String eltType = map.writeTypeName(javaType);
        return new ArrayAccessor(eltType, eltType, typecode, map.getMapping(), map,
                                 options);
    }

    //----------------------------------------------------------------------
    // Builds the Java source of the array accessor methods for the given
    // element typecode. eltType is the Java element type name, targetType
    // the type exposed by the generated getArray/setArray methods.
    //----------------------------------------------------------------------

    private String getDecls(String eltType, String targetType, int typecode,
                            int mapping, boolean signatureOnly)
    {
        // Typecodes fall into four groups: primitives, the "Oracle" array kind, the "Object" array
        // kind, and typecode 22, which is the "Object" kind with customization. Any other typecode
        // is reported as an error.
        switch (typecode)
        {
        case 2:
        case 3:
        case 4:
        case 5:
            // targetType, not eltType, is passed as the element name, so primitive accessors
            // always expose the target type.
            return primitiveGetDecls(targetType, typecode, signatureOnly);
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 19:
        case 20:
        case 21:
            // arrayKind becomes part of the generated call names, so "Oracle" produces calls such
            // as _array.getOracleArray and _array.setOracleElement.
            return objectGetDecls(eltType, targetType, mapping, "Oracle",
                                  signatureOnly, false);
        case 15:
        case 16:
        case 17:
        case 18:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 31:
        case 32:
        case 37:
            return objectGetDecls(eltType, targetType, mapping, "Object",
                                  signatureOnly, false);
        case 22:
            // Customization makes the generated getters pass a freshly sized targetType array to
            // the array getter instead of calling it without arguments.
            return objectGetDecls(eltType, targetType, mapping, "Object",
                                  signatureOnly, true);
        default:
            try
            {
                // The exception is thrown and caught at once so that the publisher's
                // handleException reports it. Generation then continues with a source comment in
                // place of the accessors, and this happens for both the body and the signature
                // declarations.
                throw new JPubException(((JPubMessages)Messages.getMessages())
                                    .badArrayEltType(eltType + "(typecode " + typecode + ")"));
            }
            catch (Exception e)
            {
                Publisher.getPublisher().handleException(e);
                return "  /* unsupported element type: " + eltType + " */\n\n";
            }
        }
    }

    private String primitiveGetDecls(String eltType, int typecode,
                                     boolean signatureOnly)
    {
        // Typecode 5 reads the element through an Integer wrapper, so the value is unboxed with
        // intValue() and then narrowed with a "(short) " cast.
        String ifShort = "";
        String valueType = eltType;
        if (typecode == 5)
        {
            ifShort = "(short) ";
            valueType = "int";
        }
        // The wrapper boxes elements for getObjectElement and setObjectElement. For example,
        // typecode 2 with eltType "double" generates "((Double)
        // _array.getObjectElement(index)).doubleValue()" and "new Double(a)".
        String wrapperType =
        typecode == 2 ? "Double" :
        typecode == 3 ? "Float" : "Integer";
        String getArrayText = null;
        String getArrayHead = "  public " + eltType + "[] getArray(";
        String getArrayBody = ") throws SQLException\n  {\n";

        // In bean mode getArray returns the cached array if one is set. Otherwise it fetches from
        // _array and stores the result in the cache before returning it.
        if(m_options.getGenerateBean())
          getArrayBody += "    if (array!=null) { return array; }\n    return array=(" + eltType + "[]) _array.getArray(";
        else
          getArrayBody += "    return (" + eltType + "[]) _array.getArray(";

          getArrayText = getArrayHead + (signatureOnly ?
                                      ") throws SQLException; \n" :
                                     getArrayBody + ");\n" + "}\n\n");

          // The slice getter first writes any cached array into _array and then clears the cache,
          // so the slice reflects values given to the bean setter.
          String getSliceBody = ") throws SQLException\n {\n" +
                              ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
                              "    return (" + eltType + "[]) _array.getArray(";
        getArrayText +=
            getArrayHead + "long index, int count" + (signatureOnly ?
                                                   ") throws SQLException; \n" :
                                                   getSliceBody + "index, count);\n" + "  }\n\n");
        String setArrayText = null;
        String setArrayTextIndex = null;
        // In bean mode the public setArray(a) only stores into the cache field, and the method
        // that writes _array is renamed _setArray. The flush code in other methods calls that
        // renamed method.
        setArrayText =
            ( m_options.getGenerateBean() ? " private " + eltType + "[] array;\n" : "" ) +
            ( m_options.getGenerateBean() ? " public void setArray(" + eltType + "[] a) { array = a; };\n" : "" ) +
            " public void " + ( m_options.getGenerateBean() ? "_" : "" ) + "setArray(" + eltType +
            "[] a) throws SQLException";
        // The indexed setter keeps the name setArray in both modes and gets the cache flush only
        // in its body.
        setArrayTextIndex =
            "  public void setArray(" + eltType                         +
            "[] a, long index) throws SQLException";
        if (signatureOnly)
        {
            setArrayText      += "; \n";
            setArrayTextIndex += "; \n";
        }
        else
        {
            setArrayText      += "\n  {\n    _array.setArray(a);\n  }\n\n";
            setArrayTextIndex += "\n {\n" +
                                 ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
                                 "    _array.setArray(a, index);\n" + "  }\n\n";
        }
        // getElement and setElement follow the same bean rule: in bean mode they get a leading
        // underscore and flush the cache before using _array.
        return
        getArrayText +
        setArrayText +
        setArrayTextIndex +
        " public " + eltType + " " + ( m_options.getGenerateBean() ? "_" : "" ) + "getElement(long index) " + "throws SQLException" +
        (signatureOnly ? "; \n" :
         "\n {\n" +
         ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
         " return " + ifShort +
         "((" + wrapperType + ") _array.getObjectElement(index))." + valueType +
         "Value();\n" + " }\n\n") +
        " public void " + ( m_options.getGenerateBean() ? "_" : "" ) + "setElement(" + eltType +
        " a, long index) throws SQLException" +
        (signatureOnly ? "; \n" :
         "\n {\n" +
         ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
         " _array.setObjectElement(new " + wrapperType +
         "(a), index);\n" +
         "  }\n\n");
    }

    private String objectGetDecls(String elemType, String targetType, int mapping, String arrayKind, boolean signatureOnly, boolean customization)
    {
        // need a StyleMap to create the Java wrapper
        String getArrayText = null;
        // The style map decides whether elemType needs a per-element conversion into and out of
        // the JDBC type. A null entry means _array is called directly.
        StyleMap sm = StyleMapFactory.getSubclassStyleMap();
        StyleMapEntry smEntryIn = sm.getEntry(elemType, "INTO_JDBC_TYPE");

        String oracleSetArray_methodName   = "_array.set"+arrayKind+"Array";
        String oracleSetElement_methodName = "_array.set"+arrayKind+"Element";
        String setHelper = "";
        if( smEntryIn != null )
        {
            oracleSetArray_methodName   = "_array_set_oracle_Array";
            oracleSetElement_methodName = "_array_set_oracle_Element";
            // jdbcType is the type the helper stores into _array. Each element is converted with
            // the code that findProp returns for the INTO_JDBC_TYPE direction.
            String jdbcType = smEntryIn.getTargetType(elemType);
            // The generated set helpers return early on a null array, so _array is left unchanged.
            // Each helper copies element by element into a new jdbcType array of the same length.
            setHelper = " private void "+oracleSetArray_methodName+"("+elemType+"[] __jPt_0) throws java.sql.SQLException \n"+
                        " {\n"+
                        " if (__jPt_0==null) return;\n"+
                        " "+jdbcType+"[] __jPt_1 = new "+jdbcType+"[__jPt_0.length];\n"+
                        " for (int i=0; i<__jPt_0.length; i++) \n"+
                        " {\n"+
                        "        "+sm.findProp(elemType, "INTO_JDBC_TYPE", "__jPt_0[i]", "__jPt_1[i]", null, elemType, jdbcType, false)+"\n"+
                        " }\n"+
                        " _array.set"+arrayKind+"Array(__jPt_1); \n"+
                        " }\n"+
                        " private void "+oracleSetArray_methodName+"("+elemType+"[] __jPt_0, long index) throws java.sql.SQLException \n"+
                        " {\n"+
                        " if (__jPt_0==null) return;\n"+
                        ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
                        " "+jdbcType+"[] __jPt_1 = new "+jdbcType+"[__jPt_0.length];\n"+
                        " for (int i=0; i<__jPt_0.length; i++) \n"+
                        " {\n"+
                        " "+sm.findProp(elemType, "INTO_JDBC_TYPE", "__jPt_0[i]", "__jPt_1[i]", null, elemType, jdbcType, false)+"\n"+
                        " }\n"+
                        " _array.set"+arrayKind+"Array(__jPt_1, index); \n"+
                        " }\n"+

                        " private void "+oracleSetElement_methodName+"("+elemType+" a, long index) throws java.sql.SQLException\n"+
                        " {\n"+
                        ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
                        " "+jdbcType+" __jPt_0;\n"+
                        " "+sm.findProp(elemType, "INTO_JDBC_TYPE", "a", "__jPt_0", null, elemType, jdbcType, false)+"\n"+
                        " _array.set"+arrayKind+"Element(__jPt_0, index); \n"+
                        "  }\n";

        }

        // The mirror of the set side: if the style map has an OUTOF_JDBC_TYPE entry, the get calls
        // go through private helpers that convert each fetched JDBC element back to elemType.
        StyleMapEntry smEntryOut = sm.getEntry(elemType, "OUTOF_JDBC_TYPE");

        String oracleGetArray_methodName   = "_array.get"+arrayKind+"Array";
        String oracleGetElement_methodName = "_array.get"+arrayKind+"Element";
        String getHelper = "";

        if( smEntryOut != null )
        {
            oracleGetArray_methodName   = "_array_get_oracle_Array";
            oracleGetElement_methodName = "_array_get_oracle_Element";

            String jdbcType = smEntryOut.getTargetType(elemType);
            // The generated get helpers return null when _array yields null. Otherwise they
            // allocate an elemType array of the fetched length and convert each element.
            getHelper = " private "+elemType+"[] "+oracleGetArray_methodName+"() throws java.sql.SQLException \n"+
                        " {\n"+
                        ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
                        " "+jdbcType+"[] __jPt_0 = ("+jdbcType+"[]) _array.get"+arrayKind+"Array();\n"+
                        " if (__jPt_0==null) return null;\n"+
                        " "+elemType+"[] __jRt_0 = new "+elemType+"[__jPt_0.length];\n"+
                        " for (int i=0; i<__jPt_0.length; i++) \n"+
                        " {\n"+
                        " "+sm.findProp(elemType, "OUTOF_JDBC_TYPE", "__jRt_0[i]", "__jPt_0[i]", null, elemType, jdbcType, false)+"\n"+
                        " }\n"+
                        " return __jRt_0; \n"+
                        " }\n"+

                        " private "+elemType+"[] "+oracleGetArray_methodName+"(long index, int count) throws java.sql.SQLException \n"+
                        " {\n"+
                        ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
                        " "+jdbcType+"[] __jPt_0 = ("+jdbcType+"[])_array.get"+arrayKind+"Array(index, count);\n"+
                        " if (__jPt_0==null) return null;\n"+
                        " "+elemType+"[] __jRt_0 = new "+elemType+"[__jPt_0.length];\n"+
                        " for (int i=0; i<__jPt_0.length; i++) \n"+
                        " {\n"+
                        " "+sm.findProp(elemType, "OUTOF_JDBC_TYPE", "__jRt_0[i]", "__jPt_0[i]", null, elemType, jdbcType, false)+"\n"+
                        " }\n"+
                        " return __jRt_0; \n"+
                        " }\n"+

                        " private "+elemType+" "+oracleGetElement_methodName+"(long index) throws java.sql.SQLException\n"+
                        " {\n"+
                        ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
                        " "+jdbcType+" __jPt_0 = ("+jdbcType+")_array.get"+arrayKind+"Element(index);\n"+
                        " "+elemType+" __jRt_0; \n"+
                        " "+sm.findProp(elemType, "OUTOF_JDBC_TYPE", "__jRt_0", "__jPt_0", null, elemType, jdbcType, false)+"\n"+
                        " return __jRt_0;\n"+
                        "  }\n";
        }

        // The comparison ignores case, so names that differ only in case are treated as the same
        // type and produce no conversion methods.
        String conversionMethods = "";
        //checks to see that the targetType is different than eltType
        if (!elemType.equalsIgnoreCase(targetType))
        {
            // toTargetArray uses findProp in the "OUT" direction and toOriginalArray uses it in
            // the "IN" direction. Both map null to null and produce arrays of the source length.
            conversionMethods =
                "  private " + targetType + "[] toTargetArray(" + elemType +"[] origArray) throws SQLException {\n" +
                "    if (origArray == null) return null;\n" +
                "    " + targetType + "[] targetArray = new " + targetType + "[origArray.length];\n" +
                "    for (int i=0; i < origArray.length; i++) {\n" +
                sm.findProp(elemType, "OUT", "origArray[i]", "targetArray[i]", null, targetType, elemType, false)+"\n" +
                "    }\n" +
                "    return targetArray;\n" +
                "  }\n\n" +
  
                "  private " + elemType + "[] toOriginalArray(" + targetType +"[] targetArray) throws SQLException {\n" +
                "    if (targetArray == null) return null;\n" +
                "    " + elemType + "[] origArray = new " + elemType + "[targetArray.length];\n" +
                "    for (int i=0; i < targetArray.length; i++) {\n" +
                sm.findProp(elemType, "IN", "origArray[i]", "targetArray[i]", null, elemType, targetType, false)+"\n" +
                "    }\n" +
                "    return origArray;\n" +
                "  }\n\n";
        }

        String getArrayHead = "  public " + targetType + "[] getArray(";
        String getArrayBody = ") throws SQLException\n  {\n";
        // bracket closes the extra toTargetArray( call. When the types differ and there is no
        // helper, the body becomes "return toTargetArray((E[])_array.getOracleArray());" for
        // arrayKind "Oracle".
        String bracket = "";
        // Bean mode adds the cache check to getArray and assigns the fetched result to the cache.
        // Otherwise the same four call shapes are produced in both branches.
        if (m_options.getGenerateBean())
        {
          getArrayBody += "    if (array!=null) { return array; }\n";

          if (!elemType.equalsIgnoreCase(targetType))
          {
            getArrayBody += "    return array=toTargetArray((" + elemType +"[])" + oracleGetArray_methodName + "(";
            bracket = ")";
          }
          else
          {
            getArrayBody += "    return array=(" + targetType + "[]) " + oracleGetArray_methodName + "(";
          }
        }
        else
        {
          //checks to see that the targetType is different than eltType
          if (!elemType.equalsIgnoreCase(targetType))
          {
            getArrayBody += "    return toTargetArray((" + elemType +"[])" + oracleGetArray_methodName + "(";
            bracket = ")";
          }
          else
          {
            getArrayBody += "    return (" + targetType + "[]) " + oracleGetArray_methodName + "(";
          }
        }

        // Three shapes result. Signature-only ends after the parameter list. Customization passes
        // "new T[_array.length()]" as the sole argument. The default form closes the getter call
        // and then the optional toTargetArray bracket, giving, for example, "return (T[])
        // _array.getObjectArray();".
        getArrayText = getArrayHead + (signatureOnly ? ") throws SQLException; \n" : 
                       (customization ?
                        ( getArrayBody + "\n      new " + targetType + "[_array.length()]);\n  }\n\n" ) :
                        ( getArrayBody + ")" + bracket + ";\n  }\n\n")))
                        ;

        String sliceBracket = "";

        // Unlike the full getArray, the slice getter never returns the cache; in bean mode it
        // flushes the cache and clears it first.
        String getSliceBody = ") throws SQLException\n {\n" +
                            ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" );

        if (!elemType.equalsIgnoreCase(targetType))
        {
          getSliceBody +=
              "    return toTargetArray((" + elemType +"[])" + oracleGetArray_methodName + "(";
          sliceBracket = ")";
        }
        else
        {
            getSliceBody +=
              "    return (" + targetType + "[]) " + oracleGetArray_methodName + "(";
        }

        getArrayText +=
            getArrayHead + "long index, int count" + (signatureOnly ? ") throws SQLException; \n" :
                                                   (customization ?
                                                    (getSliceBody + "index,\n      new " + targetType + "[_array.sliceLength(index, count)]);\n  }\n\n") :
                                                    (getSliceBody + "index, count)" + sliceBracket + ";\n" + "  }\n\n")));

        String setArrayText = null;
        String setArrayTextIndex = null;

        // The same bean scheme as the primitive case, but typed with targetType: a cache field, a
        // caching setArray, and _setArray writing through.
        setArrayText =
            ( m_options.getGenerateBean() ? " private " + targetType + "[] array;\n" : "" ) +
            ( m_options.getGenerateBean() ? " public void setArray(" + targetType + "[] a) { array = a; };\n" : "" ) +
            " public void " + ( m_options.getGenerateBean() ? "_" : "" ) + "setArray(" + targetType +
            "[] a) throws SQLException";
        setArrayTextIndex =
            "  public void setArray(" + targetType                      +
            "[] a, long index) throws SQLException";
        if (signatureOnly)
        {
            setArrayText      += "; \n";
            setArrayTextIndex += "; \n";
        }
        else 
        {
          // When the types differ, both setters convert with toOriginalArray before calling the
          // set method, which may be a style-map helper or a direct _array method.
          if (!elemType.equalsIgnoreCase(targetType))
          {
              setArrayText +=
              "\n  {\n" +
              "    " + oracleSetArray_methodName + "(toOriginalArray(a));\n" +
              "  }\n\n";
              setArrayTextIndex +=
              "\n {\n" +
              ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
              "    " + oracleSetArray_methodName + "(toOriginalArray(a), index);\n" + "  }\n\n";
          }
          else
          {
              setArrayText +=
              "\n  {\n" +
              "    " + oracleSetArray_methodName + "(a);\n" +
              "  }\n\n";
              setArrayTextIndex +=
              "\n {\n" +
              ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
              "    " +oracleSetArray_methodName + "(a, index);\n" + "  }\n\n";
          }
        }
        // getElement and setElement use elemType, not targetType, so element access bypasses the
        // toTargetArray conversion even when the types differ.
        return
        getArrayText +
        setArrayText +
        setArrayTextIndex +
        " public " + elemType + " " + ( m_options.getGenerateBean() ? "_" : "" ) + "getElement(long index) " + "throws SQLException" +
        (signatureOnly ? "; \n" :
         "\n {\n" +
         ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
         " return (" + elemType + ") " + oracleGetElement_methodName +
         "(index);\n" + " }\n\n") +
        " public void " + ( m_options.getGenerateBean() ? "_" : "" ) + "setElement(" + elemType + " a, long index) throws SQLException" +
        (signatureOnly ? "; \n" :
         "\n {\n" +
         ( m_options.getGenerateBean() ? " if (array!=null) { _setArray(array); array = null; }\n" : "" ) +
         " " + oracleSetElement_methodName + "(a, index);\n" +" }\n\n" )+
        setHelper + getHelper + (
         signatureOnly ? " \n" : conversionMethods )
         ;
    }

    ArrayAccessor(String eltType, String targetType, int typecode, int mapping,
                  Map map, Options options)
    {
        // The base accessor gets eltType and otherwise only null or empty values; this accessor's
        // generated content is carried by the two declaration fields set below.
        super(eltType, null, null, null, "", "",
              null,
              "", map, options);
        // Full method bodies are stored in m_declaration, and the signature-only form from a
        // second getDecls call is stored in m_declarationSig.
        m_declaration =
        getDecls(eltType, targetType, typecode, mapping, false);
        m_declarationSig =
        getDecls(eltType, targetType, typecode, mapping, true);
    }
}
