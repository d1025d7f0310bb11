package oracle.j2ee.ws.db.publish;

import java.util.Vector;

import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.sqlrefl.Accessor;
import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.Name;
import oracle.j2ee.ws.db.sqlrefl.Type;

// =============================================================================
// SqlAccessor
// =============================================================================

public class SqlAccessor extends Accessor
{
    // constructor
    public SqlAccessor(Options options)
    {
        super(options);
    }

    private SqlAccessor(String javaType, String decl, String declSig, String[][] declSigArr,
        String subclassDecl, String subclassDeclSig, String[][] subclassDeclSigArr, 
        String subclassDeclHelper, Map map, Options options)
    {
        super(javaType, decl, declSig, declSigArr, subclassDecl, subclassDeclSig, subclassDeclSigArr,
           subclassDeclHelper, map, options);
    }


    // A factory method
    @Override
    protected Accessor newAccessor(
        Type        sqlType,
        int         sqlSubtype,
        int         parameterMode,
        java.lang.String nameVM,           // name of the member variable
        Name        name,
        Map         map,
        Options     options)
    {
        // This builds the accessor's getter and setter source plus their signatures, and
        // separately the subclass wrapper source, its signatures and any deferred helper code.
        String renameJavaMethodPrefix = name.renameJavaMethodPrefix();
        String   javaType      = map.writeTypeName( sqlType );
        String javaName = map.getMemberName(nameVM, name);
        String javaNameSuffix = map.getMemberNameAsSuffix(nameVM);
        int mapping = map.getMapping();
        // This must be set before the helper calls below, because they read m_map rather than the
        // map parameter.
        m_map = map;

        // A member named "null" gets an accessor with empty declarations and no signatures.
        if (javaName.equals("null"))
        {
            return new SqlAccessor(javaType, "",  "", null, "",  "", null,
                "", map, options);
        }

        // Set declaration, declSig
        java.lang.String  declStr = "";
        // These one-element arrays act as out-parameters: the helpers append to element 0 and add
        // name arrays to the vectors.
        java.lang.String[] declSig = {""};
        Vector declSigV = new Vector();
        // Set getter
        declStr += getterDecl( sqlType, sqlSubtype, javaName, javaNameSuffix, mapping,
                               parameterMode, renameJavaMethodPrefix, declSig, declSigV );
        declStr += "\n\n";
        // Set setter
        declStr += setterDecl( sqlType, sqlSubtype, javaName, javaNameSuffix, mapping,
                               parameterMode, renameJavaMethodPrefix, declSig, declSigV );
        declStr +=  "\n\n";
        // Getter entries are {name} and setter entries are {name, type}. For prefix "" and suffix
        // Foo that gives {"getFoo"} and {"setFoo", <java type>}.
        java.lang.String[][] declSigArr = new java.lang.String[declSigV.size()][];
        for (int i=0; i<declSigV.size(); i++)
            declSigArr[i] = (java.lang.String[])declSigV.elementAt(i);

        java.lang.String[] subclassDeclSig = {""};
        Vector subclassDeclSigV = new Vector();
        // This collects code that applies pending bean values. It stays "" unless a deferred
        // conversion is generated.
        java.lang.String[] subclassDeclHelper = {""};
        String subclassDecl = subclassDecl( sqlType, javaName, javaNameSuffix,
                                            renameJavaMethodPrefix, subclassDeclSig, subclassDeclSigV,
                                            subclassDeclHelper );
        java.lang.String[][] subclassDeclSigArr = new java.lang.String[subclassDeclSigV.size()][];
        for (int i=0; i<subclassDeclSigV.size(); i++)
            subclassDeclSigArr[i] = (java.lang.String[])subclassDeclSigV.elementAt(i);

        return new SqlAccessor(javaType, declStr, declSig[0], declSigArr,
                               subclassDecl, subclassDeclSig[0], subclassDeclSigArr,
                               subclassDeclHelper[0], map, options);

    } // end factory Method

    private String subclassDecl(Type                sqlType,
                                String              name,
                                String              nameSuffix,
                                String              renameJavaMethodPrefix,
                                String[]            subclassDeclSig,
                                Vector              subclassDeclSigV,
                                String[]            subclassDeclHelper)
    {
      // sets
      String startComment = "";
      String endComment = "";

      if ((JavaPublisher.getGenerateSubclass() != JavaPublisher.GENSUBCLASS_CALL_SUPER) &&
          (renameJavaMethodPrefix.equals("")))
      {
        startComment = "/*\n";
        endComment = " */\n";
      } else {
        startComment = "";
        endComment = "\n";
      }

      String setType = m_map.writeTypeName(sqlType);
      // For name foo, suffix Foo and prefix "_", the default body is " { super._setFoo(foo); }".
      String setBody = " { super." + renameJavaMethodPrefix + "set" + nameSuffix + "(" +
        name + "); }\n";
      // remember these in case we also have a get method
      String nameHelper = null;
      String nameHelperSet = null;


      // if we have a rename, see if there is a conversion for the arg
      if (!renameJavaMethodPrefix.equals("")) {
        // A conversion is looked up only when there is a rename prefix. The IN entry gives the
        // public setter's argument type.
        StyleMapEntry smEntry = StyleMapFactory.getSubclassStyleMap().getEntry(
          sqlType, "IN");

        if (smEntry != null) {
          setType = smEntry.getTargetType(
            sqlType);

          // see if there is actually a conversion
          String setTypeConv =
            StyleMapFactory.getSubclassStyleMap().findProp(sqlType,
              "IN", "__jPt_0", name,
              null, m_map.writeTypeName(sqlType), setType, false);


          // with -bean, a conversion that needs a connection is deferred:
          //  the value is kept in a helper field and converted later
          if (m_options.getGenerateBean() && setTypeConv.indexOf("_getConnection()") > -1) {
            // For name foo these become "_fooHelper" and "_fooHelperSet".
            nameHelper = "_" + name + "Helper";
            nameHelperSet = "_" + name + "HelperSet";

            // The method closes before the helper field declarations, so the setter just stores
            // the value and raises the flag, and the fields land in the class body.
            setBody =
              " { \n " +
              nameHelper + " = " + name + ";\n" +
              " " + nameHelperSet + " = true;\n" +
              " }\n" +
              " " + setType + " " + nameHelper + ";\n" +
              "  boolean " + nameHelperSet + " = false;\n";

            // now, we cannot use the temp var __jPt_0, we have to set an instance
            //  variable we are holding.  So, change setTypeConv.
            setTypeConv =
              StyleMapFactory.getSubclassStyleMap().findProp(sqlType,
                "IN", "__jPt_0", nameHelper,
                null, m_map.writeTypeName(sqlType), setType, false);

            // once the setter has been called, the helper flag is reset

            subclassDeclHelper[0] = subclassDeclHelper[0] +
              " if (" + nameHelperSet + ")\n" +
              " { " + m_map.writeTypeName(sqlType) + " __jPt_0;\n" +
              " " + setTypeConv + " super." + renameJavaMethodPrefix + "set" +
              nameSuffix + "(__jPt_0); \n" +
              " " + nameHelperSet + " = false;\n" +
              "   };\n";
          } else {

            // Without the bean deferral, the value is converted at once into the local __jPt_0 and
            // passed to the super setter.
            setBody =
               " { \n " +
               m_map.writeTypeName(sqlType) + " __jPt_0;\n" +
               setTypeConv + "   super." + renameJavaMethodPrefix + "set" +
               nameSuffix + "(__jPt_0); \n" +
               "  }\n";
          }
        }
      }

      // similarly with get
      String getType = m_map.writeTypeName(sqlType);
      String getBody = "  { return super." + renameJavaMethodPrefix + "get" +
        nameSuffix + "(); }\n";

      if (!renameJavaMethodPrefix.equals("")) {
        // A RETURN entry is preferred and OUT is the fallback. The key found is reused by findProp
        // below.
        String smEntryKey = "RETURN";
        StyleMapEntry smEntry = StyleMapFactory.getSubclassStyleMap().getEntry(
          sqlType, smEntryKey);
        if (smEntry == null) {
          smEntryKey = "OUT";
          smEntry = StyleMapFactory.getSubclassStyleMap().getEntry(
            sqlType, smEntryKey);
        }


        if (smEntry != null) {
          getType = smEntry.getTargetType(
            sqlType);

          // In bean mode, a pending value of the same type is returned directly, so a set that has
          // not yet been converted is still visible.
          getBody =
            " {\n" +
            ((m_options.getGenerateBean() && nameHelperSet != null && setType.equals(getType)) ?
             ("   if (" + nameHelperSet + ") return " + nameHelper + ";\n") : "") +
            " " + m_map.writeTypeName(sqlType) + " __jRt_0;\n" +
            " __jRt_0 = super." + renameJavaMethodPrefix + "get" +
            nameSuffix + "(); \n" +
            " " + getType + " __jRt_1;\n" +
            StyleMapFactory.getSubclassStyleMap().findProp(sqlType,smEntryKey,
              "__jRt_0", "__jRt_1",
              null, m_map.writeTypeName(sqlType), getType, false) +
            "   return __jRt_1;\n" +
            "  }\n";


        }
      }


      //
      // handle errors
      //
      String subclassDecl = "";

      // see if there are errors
      String inError =
        StyleMapFactory.getSubclassStyleMap().findProp(sqlType,
          "IN_ERROR", null, null,
          null, null, null, false);

      String outError =
        StyleMapFactory.getSubclassStyleMap().findProp(sqlType,
          "OUT_ERROR", null, null,
          null, null, null, false);



      // build up setter info

      String subSetterBase =
        "  " + m_options.getJavaUserAccess() + "void set" + nameSuffix + "(" + setType + " " + name + ")\n";

      // An IN_ERROR entry removes the subclass setter and its signature, and OUT_ERROR does the
      // same for the getter, so either side may be missing.
      if (inError == null)
      {
          subclassDecl +=
             subSetterBase +
             setBody + "\n";
          subclassDeclSig[0] += subSetterBase + ";\n";
          subclassDeclSigV.addElement(new java.lang.String[] {
          "set" + nameSuffix, setType});
      }

      // build up getter info
      String subGetterBase = "  " + m_options.getJavaUserAccess() +  getType + " " + "get" + nameSuffix + "() ";

      if (outError == null)
      {
          subclassDecl += subGetterBase + getBody;
          subclassDeclSig[0] += subGetterBase + ";\n";
          subclassDeclSigV.addElement(new java.lang.String[] {
            "get" + nameSuffix});
      }

      // The comment markers wrap both accessors, but not subclassDeclHelper.
      subclassDecl = startComment + subclassDecl + endComment;
      return subclassDecl;
    }


    /**
    * This method returns the declaration of the getter method
    * @param sqlType type of the field
    * @param sqlSubtype subtype with which this type is used
    * @param name java identifier for field
    * @param nameSuffix suffix used in the method name
    * @param mapping type mapping in use
    * @param parameterMode parameter mode of the field
    * @param renameJavaMethodPrefix prefix for the generated method name
    * @param declSig collects the method signature
    * @param declSigV collects the method name
    *
    * @return String representing declaration
    **/
    private String getterDecl(Type                sqlType,
                              int                 sqlSubtype,
                              String              name,
                              String              nameSuffix,
                              int                 mapping,
                              int                 parameterMode,
                              String              renameJavaMethodPrefix,
                              java.lang.String[]        declSig,
                              Vector              declSigV)
    {
        // See if there is an error conversion
        String outError =
          StyleMapFactory.getSubclassStyleMap().findProp(sqlType,
            "OUT_ERROR", null, null,
            null, null, null, false);
        // The getter becomes a single comment line carrying the message, and nothing is added to
        // declSig or declSigV.
        if (outError != null)
          return "// " + JPubMessages.getterOutError(sqlType.toString(),
            outError);

        String returnTypeName = m_map.writeTypeName( sqlType );
        String getterDeclBase =
          "  " + getJavaAccess(renameJavaMethodPrefix) +  returnTypeName + " " + renameJavaMethodPrefix +
           "get" + nameSuffix + "()";
        declSig[0] += getterDeclBase + "; \n"      ;
        declSigV.addElement(new java.lang.String[] {renameJavaMethodPrefix + "get" + nameSuffix});
        // For name foo the body is "{ return m_foo; }", so the generated class must declare m_foo.
        return  getterDeclBase + "\n  { return m_" + name + "; }";
    }

    /**
    * This method returns the declaration of the setter method
    * @param sqlType type of the field
    * @param sqlSubtype subtype with which this type is used
    * @param name java identifier for field
    * @param nameSuffix suffix used in the method name
    * @param mapping type mapping in use
    * @param parameterMode parameter mode of the field
    * @param renameJavaMethodPrefix prefix for the generated method name
    * @param declSig collects the method signature
    * @param declSigV collects the method name and argument type
    *
    * @return String representing declaration
    **/

    private String setterDecl(Type                sqlType,
                              int                 sqlSubtype,
                              String              name,
                              String              nameSuffix,
                              int                 mapping,
                              int                 parameterMode,
                              String              renameJavaMethodPrefix,
                              java.lang.String[]        declSig,
                              Vector              declSigV)
    {
      // See if there is an error conversion
        String inError =
          StyleMapFactory.getSubclassStyleMap().findProp(sqlType,
            "IN_ERROR", null, null,
            null, null, null, false);
        // As with the getter, an IN_ERROR entry turns the setter into a comment and records no
        // signature.
        if (inError != null)
          return "// " + JPubMessages.setterInError(sqlType.toString(),
            inError);

      String setterDeclBase =
        " " + getJavaAccess(renameJavaMethodPrefix) + "void " + renameJavaMethodPrefix + "set" + nameSuffix +
        "(" + m_map.writeTypeName(sqlType) + " " + name + ")";
      declSig[0] += setterDeclBase  + "; \n"     ;
      declSigV.addElement(new java.lang.String[] {renameJavaMethodPrefix + "set" + nameSuffix,
                         m_map.writeTypeName(sqlType)});
      // For name foo the body is "{ m_foo = foo; }".
      return  setterDeclBase + "\n  { m_" + name + " = " + name + "; }";
    }

}
