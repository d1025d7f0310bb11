package oracle.j2ee.ws.db.javarefl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import oracle.j2ee.ws.db.util.Util;

/**
 * Reflection class for a java class, built either from a java.lang.Class
 * or from data read out of a class file.
 */
public class JavaBaseClass implements JavaClass
{
  protected String m_name;
  protected int m_modifiers;
  protected boolean m_isInterface;
  protected String m_superclass = null;
  protected String[] m_interfaces;
  protected JavaMethod[] m_declaredMethods;
  protected JavaMethod[] m_declaredConstructors;
  protected Vector m_methodV;
  protected Vector m_constructorV;
  protected Resolver m_resolver;
  protected boolean m_isInvalid;
  protected Boolean m_isSerializable;
  /**
   * These are shared, zero-length arrays.
   */
  protected static final JavaMethod[] EMPTY_METHODS = new JavaMethod[] {};
  protected static final JavaMethod[] EMPTY_CONSTRUCTORS = new JavaMethod[] {};
  private String m_targetName;
  private String m_targetInterface;

  /**
   * Built from a loaded Class. Only public methods and constructors are kept, and they are
   * collected into vectors that are turned into arrays on first access.
   */
  JavaBaseClass(Resolver r, Class c)
  {
    m_resolver = r;
    m_name = c.getName();
    m_modifiers = c.getModifiers();
    if (c.getSuperclass() != null)
      setSuperclass(c.getSuperclass().getName());
    Class[] interfaces = c.getInterfaces();
    m_interfaces = new String[interfaces.length];    
    for (int i = 0; i < interfaces.length; i++)
      m_interfaces[i] = interfaces[i].getName();
    m_methodV = new Vector();
    Method[] methods = c.getDeclaredMethods();
    for (int i = 0; i < methods.length; i++)
    {
      if (Modifier.isPublic(methods[i].getModifiers()))
      {
        m_methodV.addElement(new JavaMethod(methods[i]));
      }
    }
    m_constructorV = new Vector();
    Constructor[] constrs = c.getDeclaredConstructors();
    for (int i = 0; i < constrs.length; i++)
    {
      if (Modifier.isPublic(constrs[i].getModifiers()))
      {
        m_constructorV.addElement(new JavaMethod(constrs[i]));   
      }
    }
  }
  
  /**
   * Built from class-file data. The method arrays are given directly, so m_methodV and
   * m_constructorV stay null.
   */
  JavaBaseClass(
    Resolver r,
    String name,
    String superclass,
    int modifiers,
    JavaMethod[] methods,
    JavaMethod[] constructors,
    String[] interfaces)
  {
    m_resolver = r;
    m_name = name;
    // name may have the form class:targetName#targetInterface
    int delim = m_name.indexOf(':');
    if (delim>=0)
    {
      m_targetName = m_name.substring(delim+1);
      m_name = m_name.substring(0,delim);
    }
    if (m_targetName != null)
    {
      delim = m_targetName.indexOf('#');
      if (delim>=0)
      {
        m_targetInterface = m_targetName.substring(delim+1);
        m_targetName = m_targetName.substring(0,delim);
      }
    }
    else
    {      
      m_targetName = null;      
    }
    m_isInvalid = false;
    m_modifiers = modifiers;
    m_superclass = superclass;
    m_declaredMethods = methods;
    m_declaredConstructors = constructors;
    m_interfaces = interfaces;    
  }
                             
  /**
   * Gets the public name of this class.
   */
  public String getName()
  {
    return m_name;
  }
  
  /**
   * Gets the public modifiers of this class.
   */
  public int getModifiers()
  {
    return m_modifiers;
  }
  
  /** 
   *@return true if this class is an interface.
   */
  public boolean isInterface()
  {
    return Modifier.isInterface(getModifiers());
  }
  
  /**
   * Gets the name of the super class.
   * @return the name of the superclass, or java.lang.Object if none is set.
   */
  public String getSuperclass()
  {
    // A null superclass is reported as Object, but getSuperJavaClass still returns null for it.
    return m_superclass == null ? "java.lang.Object" : m_superclass;
  }
    
  /** 
   * get all declared interfaces for this class.
   */
  public String[] getInterfaces()
  {
    if (m_interfaces == null)
      m_interfaces = new String[] {};
    return m_interfaces;
  }
    
  /**
   * Gets all the methods that are declared in this class, sorted.
   */
  public JavaMethod[] getDeclaredMethods()
  {
    // The array is built once from the vector and reused. Every call passes it through Util.sort.
    if (m_declaredMethods == null)
    {
      m_declaredMethods = new JavaMethod[m_methodV.size()];
      if (m_declaredMethods.length>0)
        m_methodV.copyInto(m_declaredMethods);      
    } 
    return Util.sort(m_declaredMethods);
  }
  
   /**
   * Gets all the constructors that are declared in this class.
   */
  public JavaMethod[] getDeclaredConstructors()
  {
    if (m_declaredConstructors == null)
    {
      m_declaredConstructors = new JavaMethod[m_constructorV.size()];
      if (m_declaredConstructors.length>0)
        m_constructorV.copyInto(m_declaredConstructors);
    }
    return m_declaredConstructors;    
  }
  
  public boolean equals(Object subject)
  {
    // Equality and hashCode use only the class name, so target names and contents play no part.
    return subject != null &&
           subject instanceof JavaBaseClass &&
           m_name.equals(((JavaBaseClass)subject).getName());
  }
  
  public String toString()
  {
    return isInvalid() ? "<"+getName()+">" : getName();
  }
  
  public int hashCode()
  {
    // The hash is built from a prefixed string, so it is not equal to the hash of the bare name
    // string.
    return ("JavaBaseClass"+m_name).hashCode();
  }
  
  /** 
   * Gets the JavaClass of the super class.
   */
  public JavaClass getSuperJavaClass()
  {
    if (m_superclass == null)
      return null;
    try
    {
      // A superclass that cannot be resolved yields null and is not treated as an error.
      return m_resolver.getClass(m_superclass);
    }
    catch (ClassNotFoundException cnf)
    {}
    return null;
  }
  
  public boolean isInvalid()
  {
    return m_isInvalid;
  }  

  /**
   * @return true if this class implements java.io.Serializable
   */
  public boolean isSerializable()
  {
    // The result is computed once and cached. A Serializable superclass makes this class
    // Serializable; one that can't be resolved doesn't. Otherwise only this class's own
    // interfaces are checked for java.io.Serializable; inherited interfaces are not.
    if (m_isSerializable == null)
    {
      if (m_superclass==null || getSuperJavaClass() == null || !getSuperJavaClass().isSerializable())
      {
        for (int i=0; i<getInterfaces().length; i++)
        {
          if (getInterfaces()[i].equals("java.io.Serializable"))
          {
            m_isSerializable = Boolean.TRUE;
            break;
          }
        }
        if (m_isSerializable==null)
          m_isSerializable = Boolean.FALSE;
      }
      else
      {
        m_isSerializable = Boolean.TRUE;
      }
    }
    return m_isSerializable;
  }

  /**
   * @return true iff the specified class can be assigned to
   * this class or if consists of the same class name.
   */
  public boolean isAssignableTo(String className)
  {
    // A null or empty name, Object, or this class's own name always counts as assignable.
    if (className == null ||
      className.equals(getName()) || 
      className.equals("java.lang.Object") ||
      className.equals(""))
    {
        
      return true;
    } 
    
    for (int i=0; i<getInterfaces().length; i++)
    {
      if (className.equals(getInterfaces()[i]))
      {
        return true;
      }
    }
            
    if (m_superclass==null)
    {
      return false;
    }
    else
    {
      if (m_superclass.equals("java.lang.Object"))
      {
        return false;
      }
      else
      {
        if (getSuperJavaClass() == null)
          return false;
        else
          return ((JavaBaseClass)getSuperJavaClass()).isAssignableTo(className);
      }
    }
    
  }

  public String getAttribute(String name)
  {
    if (name == null || isInvalid())
      return null;
    // The first letter is capitalised to form the accessor names. For example, "foo" becomes
    // getFoo and setFoo. A null name or an invalid class yields null.
    String aname = name.substring(0,1).toUpperCase()+name.substring(1);
    String getter = "get"+aname;
    String setter = "set"+aname;

    boolean foundGetter = false;
    boolean foundSetter = false;

    String type = null;
    JavaClass klasse = this;
    // The search walks up the superclasses, stopping at Object, or when both accessors are found.
    while (klasse != null && !klasse.getName().equals("java.lang.Object")
           && (!foundGetter || !foundSetter))
    {
      JavaMethod[] sm = klasse.getDeclaredMethods();
      for (int i=0; i<sm.length; i++)
      {
        if ((sm[i].getName().equals(getter) || sm[i].getName().equals(setter)) &&
            Modifier.isPublic(sm[i].getModifiers()) &&
            !Modifier.isStatic(sm[i].getModifiers()))
        {
          // The getter takes no arguments and the setter takes exactly one. The type comes from
          // whichever is found first, in the order methods are listed, starting with the nearest
          // class.
          if (!foundGetter && sm[i].getName().equals(getter) && sm[i].getParamTypeNames().length == 0)
          {
            foundGetter = true;
            if (type == null)
              type = sm[i].getReturnTypeName();
          }
          if (!foundSetter && sm[i].getName().equals(setter) && sm[i].getParamTypeNames().length == 1)
          {
            foundSetter = true;
            if (type == null)
              type = sm[i].getParamTypeNames()[0];
          }
        }
      }
      klasse = klasse.getSuperJavaClass();       
    }    
    return type;  
  }

  void setSuperclass(String superclass)
  {
    m_superclass = superclass;
  }
  
  void setInterfaces(String s)
  {
    m_interfaces = Util.getClasses(s);    
  }
  
  void addMethod(JavaMethod sm)
  {
    m_methodV.addElement(sm);
  }
  
  void addConstr(JavaMethod sm)
  {
    m_constructorV.addElement(sm);
  }

  /**
   * get the target class name
   */
  public String getTargetName(String pkg)
  {
    if (m_targetName != null) return m_targetName;
    // With no package, the default keeps the full name, for example "a.BJPub". With a package,
    // only the simple name is kept, for example "BJPub".
    if (pkg == null) return m_name+"JPub";
    String targetName = m_name+"JPub";
    int idx = targetName.lastIndexOf(".");
    if (idx > -1) targetName = targetName.substring(idx+1);
    return targetName;
  }
 
  /**
   * get the target interface name
   */
  public String getTargetInterface()
  {
    return m_targetInterface;
  }
 
  /**
   * set the target class name, or null for default
   */
  public void setTargetName(String targetName)
  {
    m_targetName = targetName;
  }
 
  /**
   * set the target interface name, or null for default
   * @param targetInterface the Name of the target interface
   */
  public void setTargetInterface(String targetInterface)
  {
    m_targetInterface = targetInterface;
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
    return prefix+getName()+" "+name+" = "+wrapperName+"."+"m_instance"+";\n";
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
    // The constructor called is the wrapper target class, which takes the public value.
    return prefix+" "+wrapperName+" = new "+getTargetName(pkg)+"("+name+");\n";
  }
  
}
