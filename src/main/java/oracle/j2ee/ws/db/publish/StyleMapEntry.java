/*
 * Holds one style-map rule that maps a set of source type names to a target type template and to
 * named code-text properties such as IN, OUT and HOLDER. isSourceType decides whether the rule
 * applies to a name or a reflected Type. It matches by exact name, by a java.lang-prefixed name,
 * by interface assignability, by SQL collection unwrapping, or by any SqlType when the rule is
 * ORAData-like. getTargetType and getProp then build target names and code text with type-name
 * macros replaced, and they add per-element loops when the name is the first source type followed
 * by []. Both expect setSourceType to have been called, since they read the first source type.
 */
package oracle.j2ee.ws.db.publish;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.j2ee.ws.db.sqlrefl.Map;
import oracle.j2ee.ws.db.sqlrefl.SqlCollectionType;
import oracle.j2ee.ws.db.sqlrefl.SqlType;
import oracle.j2ee.ws.db.sqlrefl.Type;

public class StyleMapEntry
{
    /**
     * Owning style map; it records which entries are used and substitutes variables into property
     * text.
     */
    private StyleMap m_styleMap;
    /**
     * Used only to turn a reflected Type into the type name that the string lookups compare
     * against.
     */
    private Map m_map;

    /**
     * When true, only the first source type is loaded as an interface by isSourceType(String).
     */
    private boolean m_isSourceTypeInterface;
    private String[] m_sourceTypes;
    private String m_targetSuffix = "";
    /**
     * Stays true unless setCondition finds a listed class that cannot be loaded.
     */
    private boolean m_condition = true;
    private String m_holderType;
    private String m_holderFileName;
    private String m_targetType;
    /**
     * Values are code-text Strings, except NEED_CONNECTION, which holds a Boolean; Hashtable
     * rejects null, so passing null text to a setter throws NullPointerException.
     */
    private MyHashtable m_props;  // property name to property value
    /**
     * Created lazily by addUse, so it stays null until the first use is added.
     */
    private Vector m_uses;
    private boolean m_isUnwrapSqlCollection = false;

    public StyleMapEntry(StyleMap sm, Map map)
    {
        m_props = new MyHashtable();

        m_styleMap = sm;
        m_map = map;
    }

    public void setSourceType(String sourceType, boolean isInterface)
    {
        // A comma-separated list of types, for example
        //        class_like_types="XMLCONTEXT,XMLTYPE"
        //        -> XMLCONTEXT XMLTYPE
        // is split into m_sourceTypes
        sourceType = sourceType.replace(',', ' ');
        // Commas have already become spaces, so "A, B" and "A B" both yield the two tokens A and
        // B.
        StringTokenizer stnz = new StringTokenizer(sourceType);
        // countTokens sizes the array exactly, so the fill loop below never overruns it.
        m_sourceTypes = new String[stnz.countTokens()];
        int i = 0;
        while(stnz.hasMoreTokens()) {
            m_sourceTypes[i++] = stnz.nextToken();
        }
        m_isSourceTypeInterface = isInterface;
    }     

    /**
     * The first listed type serves as the primary name for interface loading and for
     * array-dimension arithmetic.
     */
    public String getSourceType()
    {
        if (m_sourceTypes != null)
            return m_sourceTypes[0];
        else
            return null;
    }
    
    // the only unwrap type is: SqlCollectionType
    public boolean isUnwrapSqlCollection() {
        return m_isUnwrapSqlCollection;
    }
    
    public void setUnwrapSqlCollection(boolean isUnwrap) { 
        m_isUnwrapSqlCollection = isUnwrap;
    } 

    String[] getSourceTypes()
    {
        return m_sourceTypes;
    }
    
    // Checks whether this StyleMapEntry applies to the given type.
    // If the source type is an interface, classes implementing it also match.
    public boolean isSourceType(String sourceType)
    {

        // An entry with no source types set matches nothing.
        if (m_sourceTypes == null)
            return false;

        if (sourceType == null)
            return false;

        // Strip whitespace, since all source types stored without white space
        sourceType = StyleMap.substitute(sourceType, " ", "");

        for (int i=0; i<m_sourceTypes.length; i++) {
            // Stored names have no spaces, so this exact compare sees the caller's name with its
            // spaces stripped.
            if (m_sourceTypes[i].equals(sourceType))
                return true;

            // If typename has no dots, then try and prepend 'java.lang.' to it,
            // this makes primitive types work with these rules.
            
            if (sourceType.indexOf(".") == -1 &&
                m_sourceTypes[i].equals("java.lang."+sourceType))
                return true;
        }

        // Only the first source type is loaded as the interface. A class matches when it
        // declares the interface, or gets it through a superclass or a superinterface.
        if (m_isSourceTypeInterface) {
          // Both names must load through Class.forName; any failure, such as
          // ClassNotFoundException, makes the rule not match rather than propagate.
          try {
            //check whether sourceType implements sourceInterface
            Class sourceClass = Class.forName(sourceType);
            Class sourceInterface = Class.forName(getSourceType());
            return sourceInterface.isAssignableFrom(sourceClass);
 
          } catch (Exception e) {
              // could not load sourceType or the source interface
              return false;
          }   
        } else {
           return false;
        }
    }
    
    public boolean isSourceType(Type sourceType)
    {
        // Name matching runs first; the Type-specific checks below only widen the match.
        String sourceTypeName = m_map.writeTypeName(sourceType);

        if (isSourceType(sourceTypeName))
            return true;
            
        // Any SQL collection matches an unwrapping entry, whatever its name.
        if (isUnwrapSqlCollection()) {
            if (sourceType instanceof SqlCollectionType)
                return true;
        }

        // Be more elaborate with ORAData, CustomDatum, and OracleData:
        if (("oracle.sql.ORAData".equals( getSourceType() ) ||
            "oracle.sql.CustomDatum".equals( getSourceType() ) ||
            "oracle.jdbc.OracleData".equals( getSourceType() )) &&
            sourceType instanceof SqlType)
            return true;

        return false;
    }

    // If isUnwrapSqlCollection() is true, the target type is
    // an array of the collection's element type.
    public String getTargetType(Type sourceType)
    {
        // When the flag is set, the cast assumes the caller passes a SqlCollectionType.
        if (isUnwrapSqlCollection()) {
            SqlCollectionType coll = (SqlCollectionType)sourceType;
            try {
                Type elem = coll.getComponentType();
                // For example, element type java.math.BigDecimal yields "java.math.BigDecimal[]".
                return m_map.writeTypeName(elem) + "[]";
            } catch (Exception e) {
                // After an error, the method falls through and maps the collection by its own
                // name.
                System.err.println("Error unwrap SQL collection type " + m_map.writeTypeName(sourceType));
            }
        }

        return getTargetType(m_map.writeTypeName(sourceType));
    }

    String getProp(String key, Type sourceType)
    {
        return getProp( key, m_map.writeTypeName(sourceType) );
    }

  /**
   * Resolves the property text for the type, then lets the style map fill in variable, connection
   * and type names.
   */
  public String getProp(Type javaType, String key, String var1, 
                        String var2, String conn, 
                        String type1, String type2, boolean connScope)
  {
    String text = getProp(key, javaType);
    return m_styleMap.propSubstitute(text, var1, var2, 
                                     conn, type1, type2, connScope); 
  }


    public boolean isSourceTypeInterface ()
    {
        return m_isSourceTypeInterface;
    }
    
    public void setTargetType(String targetType)
    {
      m_targetType = targetType;
    }
    
    public String getTargetType(String sourceType)
    {
        // The entry is recorded as used on every call, including the internal call made while
        // building array OUT code.
        m_styleMap.addUsedEntry(this);
        // compute target name: handle places of source name
        // For example: sourcetype="MyType[][][]
        //              targetType="PROXY"
        //              print out: typename.fromJDBC=PROXY[][][]
        
        int dimension=0;
        // The dimension counts trailing "[]" pairs, e.g. source "MyType" with "MyType[][][]" gives
        // (12-6)/2 = 3.
        if (sourceType.endsWith("[]") && sourceType.startsWith(getSourceType()))
          dimension = (sourceType.length()-getSourceType().length())/2;
        
        if (dimension>0) {
          
          // return ComputedLocalTypename[][]..
          
          return
            StyleMap.replaceTypeNameMacros(m_targetType, getSourceType())+
              sourceType.substring(getSourceType().length());
         
        }

        
        return StyleMap.replaceTypeNameMacros(m_targetType, sourceType);
    }

    public void setTargetSuffix(String targetSuffix)
    {
        m_targetSuffix = targetSuffix;
    }


    public String getTargetSuffix()
    {
        return m_targetSuffix;
    }

    // The condition holds only if every listed class can be loaded
    public void setCondition(String conditionText)
    {

      // A null text leaves the current condition unchanged.
      if(conditionText == null)  
        return;

      // The condition is reset first so that a later call with all classes loadable restores true.
      m_condition = true;
      conditionText = conditionText.replace(',', ' ');
 
      StringTokenizer stnz = new StringTokenizer(conditionText); 
      while (stnz.hasMoreTokens()) {
        try {
          String nextToken = stnz.nextToken();
          // Catching Throwable makes linkage errors count as failure too; later tokens are still
          // tried, but false sticks.
          Class.forName(nextToken);

        } catch (Throwable e) {
          // could not load the class
          m_condition = false;
        }
      }    
    } 


    public boolean getCondition()
    {
        return m_condition;
    }

    public void setHolderType(String holderType)
    {
        m_holderType = holderType;
    }


    public String getHolderType()
    {
        return m_holderType;
    }

    public void setHolderFileName( String holderFileName)
    {
        m_holderFileName = holderFileName;
    }

    public String getHolderFileName()
    {
        return m_holderFileName;
    }
 

    public void setHolderText(String holderText)
    {
        m_props.put("HOLDER", holderText);
    }


    public void setInText(String text)
    {
        m_props.put("IN", text);
    }


    public void setOutText(String text)
    {
        m_props.put("OUT", text);
    }
    

    public void setInAfterCallText(String text)
    {
        m_props.put("IN_AFTER_CALL", text);
    }


    public void setOutBeforeCallText(String text)
    {
        m_props.put("OUT_BEFORE_CALL", text);
    }


    public void setInoutBeforeCallText(String text)
    {
        m_props.put("INOUT_BEFORE_CALL", text);
    }


    public void setInoutAfterCallText(String text)
    {
        m_props.put("INOUT_AFTER_CALL", text);
    }


    public void setReturnText(String text)
    {
        m_props.put("RETURN", text);
    }


    public void setStaticText(String text)
    {
        m_props.put("STATIC", text);
    }


    public void setInError(String text)
    {
        m_props.put("IN_ERROR", text);
    }


    public void setOutError(String text)
    {
        m_props.put("OUT_ERROR", text);
    }


    public void setReturnError(String text)
    {
        m_props.put("RETURN_ERROR", text);
    }


    public void setNeedConnection()
    {
        m_props.put("NEED_CONNECTION", Boolean.TRUE);
    }

  
    public boolean needConnection()
    {
        // A missing key means no connection is needed.
        Boolean flag = (Boolean)m_props.get("NEED_CONNECTION");
        if (flag != null)
          return flag.booleanValue();
        else
          return false;
    }

    /**
     * Any key other than INTO_JDBC_TYPE and OUTOF_JDBC_TYPE makes hasSubclassTypeConv return true.
     */
    public void setProp(String key, String text)
    {
        m_props.put(key, text);
    }


    String getProp(String key, String sourceType)
    {
      
      int dimension=0;
      // The dimension is computed as in getTargetType(String); only IN and OUT get array loops.
      if (sourceType.endsWith("[]") && sourceType.startsWith(getSourceType()))
        dimension = (sourceType.length()-getSourceType().length())/2;
      
      // For OUT, %2 is allocated as an array of the target type, sized by %1, and the per-element
      // text runs with %1 and %2 indexed by the loop variable.
      if (dimension>0 && "OUT".equals(key)) {
          String idx ="__jAt_i";

          return
              "    if (%1!=null) %2 = new "+
              getTargetType(getSourceType())+ "["+"%1.length];\n" +
              "    for (int "+idx+"=0; %1!=null && "+idx+"<%1.length;"+idx+"++)\n" +
              "    {\n" +
              addArrayAccess(
               StyleMap.replaceTypeNameMacros((String)m_props.get(key), getSourceType()), idx) +
              "    }\n"
              ;          
      }
      else if (dimension>0 && "IN".equals(key)){
        // IN reverses the direction: %1 is allocated as a source-type array sized by %2.
        String idx ="__jAt_i";

          return
              "    if (%2!=null) %1 = new "+
              getSourceType()+ "["+"%2.length];\n" +
              "    for (int "+idx+"=0; %2!=null && "+idx+"<%2.length; "+idx+"++)\n" +
              "    {\n" +
              addArrayAccess(
               StyleMap.replaceTypeNameMacros((String)m_props.get(key), getSourceType()), idx) +
              "    }\n"
              ;                  
      }
      else
        return  StyleMap.replaceTypeNameMacros((String)m_props.get(key), sourceType);    
    }


    public void addUse(String use)
    {
        if (m_uses == null)
        {
            m_uses = new Vector();
        }

        m_uses.addElement(use);
    }


    public String[] getUses()
    {
        // Returns null rather than an empty array when no use was added; otherwise it returns a
        // new array in insertion order.
        if (m_uses == null) return null;
        String[] result = new String[ m_uses.size() ];
        for (int i=0; i<m_uses.size(); i++)
            result[i] = (String)m_uses.elementAt(i);

        return result;
    }


    // true if any property other than the JDBC type conversions is set
    boolean hasSubclassTypeConv()
    {
        if (m_props == null)
            return false;

        // An empty property map returns false.
        Enumeration e = m_props.keys();
        while (e.hasMoreElements()) {
            String ele = (String)e.nextElement();
            if (!"INTO_JDBC_TYPE".equals(ele) && !"OUTOF_JDBC_TYPE".equals(ele))
                return true;
        }
        return false;
    }


    /**
     * put and get only delegate to Hashtable, so its null-rejecting behavior applies.
     */
    class MyHashtable extends Hashtable
    {
        public Object put(Object key, Object val)
        {
            return super.put(key, val);
        }
        
        public Object get(Object key)
        {
            return super.get(key);
        }
    }

    
    /**
     * Same as the Type overload, but the caller supplies the Java type name directly.
     */
    public String getProp(String javaTypeName, String key, String var1, String var2, 
                          String conn, String type1, String type2,
                          boolean connScope)
    {
        String text = getProp(key, javaTypeName);
        
        return m_styleMap.propSubstitute(text, var1, var2, 
         conn, type1, type2, connScope);
    }
  
 
    /**
     * Appends [idx] to every %1 and then to every %2; for example, "%2 = f(%1);" with idx i
     * becomes "%2[i] = f(%1[i]);". Null text is returned unchanged.
     */
    private static String addArrayAccess(String text, String idx)
    {
        if (text==null)
          return text;
        
        // replace %1 with %1[idx] etc
        String result="";
        
        // Each pass copies the text up to a match plus its indexed form, then cuts past the
        // two-character marker; the unmatched tail is appended after the loop.
        for (int i=text.indexOf("%1"); i>-1; text=text.substring(i+2), i=text.indexOf("%1"))
          result+=text.substring(0,i)+"%1["+idx+"]";
        result+=text;
        
        text = result; result="";
        
        for (int i=text.indexOf("%2"); i>-1; text=text.substring(i+2), i=text.indexOf("%2"))
          result+=text.substring(0,i)+"%2["+idx+"]";
        result+=text;
                      
        return result;
    }

}
