package oracle.j2ee.ws.db.javarefl;

/**
 * Reflection class for Java array class.
 */
public class JavaArrayClass implements JavaClass
{
  private JavaBaseClass m_base;
  private int m_dim;
  
  JavaArrayClass(JavaClass base, int dim)
  {
    // A base that is not a JavaBaseClass throws ClassCastException here.
    m_base = (JavaBaseClass)base; // assumes the base is a JavaBaseClass
    m_dim = dim;
  }
  
  /**
   * Gets the public name of this class.
   */
  public String getName()
  {
    // The brackets are added after the base name. For example, with dim 2, "a.B" becomes
    // "a.B[][]".
    return m_base.getName()+getBrackets(m_dim);  
  }
  
  /**
   * Gets the public modifiers of this class.
   */
  public int getModifiers()
  {
    return m_base.getModifiers(); 
  }
  
  /** 
   * @return true if this class is an interface.
   */
  public boolean isInterface()
  {
    return m_base.isInterface();
  }  
  
  /**
   * Gets the name of the super class.
   */
  public String getSuperclass()
  {
    // Arrays report Object as their superclass and declare no interfaces, methods or constructors.
    return "java.lang.Object";
  }
  
  /** 
   * get all declared interfaces for this class.
   */
  public String[] getInterfaces()
  {
    return new String[0];
  }
  
  /**
   * Gets all the methods that are declared in this class.
   */
  public JavaMethod[] getDeclaredMethods()
  {
    return new JavaMethod[0];
  }
  
   /**
   * Gets all the constructors that are declared in this class.
   */
  public JavaMethod[] getDeclaredConstructors()
  {
    return new JavaMethod[0];
  }
  
  /** 
   * Gets the JavaClass of the super class.
   */
  public JavaClass getSuperJavaClass()
  {
    return null;
  }
  
  /**
   * @return true if the base class implements java.io.Serializable
   */
  public boolean isSerializable()
  {  
    // Serializability follows the base class. The array's own Serializable status is not
    // considered.
    return m_base.isSerializable(); 
  }

  /** 
   * get the target class name
   */
  public String getTargetName(String pkg)
  {
    return m_base.getTargetName(pkg)+getBrackets(m_dim);
  }
 
  /** 
   * get the target interface name
   */
  public String getTargetInterface()
  {
    return m_base.getTargetInterface()+getBrackets(m_dim);
  }
 
  /**
   * ignored for array classes
   */
  public void setTargetName(String targetName)
  {
  }
 
  /**
   * ignored for array classes
   */
  public void setTargetInterface(String targetInterface)
  {
  }

  private String getBrackets(int dim)
  {
    String brackets = "";
    for (int i=0; i<dim; i++)
    {
      // dim 0 gives "", dim 2 gives "[][]".
      brackets += "[]";
    }
    return brackets;
  }
  
  /**
   * get the base class
   */
  public JavaBaseClass getBase()
  {
    return m_base;
  }
  
  /**
   * generates code that unwraps a private type into variable name.
   *
   * @param prefix prefix for each generated line
   * @param name object name.
   * @param wrapperName container of object.
   * @return String containing unwrapped variable.
   */
  public String unwrap(String prefix, String name, String wrapperName)
  {
    // This emits the declaration and then the assignment code. For example, with dim 1, name x and
    // wrapper w, it emits "T[] x = null;", then "x = new T[w.length];", then a loop over x_1
    // assigning x[x_1] = w[x_1].m_instance.
    return prefix+getName()+" "+name+" = null; \n"+
      unwrap(prefix, name, wrapperName, m_dim);
  }
  
  private String unwrap(String prefix, String name, String wrapperName, int dim)
  {
    String text = "";
    if (dim==0) // ie. base class: unwrap regularly
    {
      text += prefix+name+" = "+wrapperName+"."+"m_instance"+";\n";
    }
    else // array: unwrap element by element
    {
      // The loop variable is suffixed with the current dim, so nested loops get distinct names
      // such as x_2 and then x_1. It is built from name without its brackets.
      String idx = name.replaceAll("\\[.*", "")+"_"+dim;
      // The first dimension is sized from the wrapper, and the remaining dim-1 dimensions are left
      // empty, to be filled by the inner loop.
      text += prefix+name+" = new "+m_base.getName()+"["+wrapperName+".length]"+getBrackets(dim-1)+";\n";
      text += prefix+"for (int "+idx+"=0; "+idx+"<"+wrapperName+".length; "+idx+"++)\n";
      text += prefix+"{\n";
      text += unwrap(prefix+"  ", name+"["+idx+"]", wrapperName+"["+idx+"]", dim-1)+"\n";
      text += prefix+"}\n";
    }
    return text;
  }
  
  /**
   * generates code that wraps a public type back into the private type.
   * 
   * @param prefix prefix text for all generated lines of text
   * @param name the variable name for the object
   * @param wrapperName the wrapper class name
   * @param pkg the Database package where the wrapper is placed
   * @return the generated line of code properly tabbed and NLed.
   */
  public String wrap(String prefix, String name, String wrapperName, String pkg)
  {
    return wrap(prefix, name, wrapperName, m_dim, pkg);
  }
    
  private String wrap(String prefix, String name, String wrapperName, int dim, String pkg)
  {
    String text = "";
    if (dim==0) // ie. base class: wrap regularly
    {
      text += m_base.wrap(prefix, name, wrapperName, pkg);
    }
    else // array: wrap element by element
    {
      // In wrap the roles are reversed. The loop runs over the source name's length, and the new
      // array uses the base's target type.
      String idx = wrapperName.replaceAll("\\[.*", "")+"_"+dim;
      text += prefix+wrapperName+" = new "+m_base.getTargetName(pkg)+"["+name+".length]"+getBrackets(dim-1)+";\n";
      text += prefix+"for (int "+idx+"=0; "+idx+"<"+name+".length; "+idx+"++)\n";
      text += prefix+"{\n";
      text += wrap(prefix+"  ", name+"["+idx+"]", wrapperName+"["+idx+"]", dim-1, pkg)+"\n";
      text += prefix+"}\n";
    }
    return text;
  }
}
