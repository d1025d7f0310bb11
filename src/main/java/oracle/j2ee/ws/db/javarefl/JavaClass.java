package oracle.j2ee.ws.db.javarefl;

/**
 * A reflection view of a Java class, based on class names rather than loaded classes.
 * Implementations also generate source text that converts between the public type and its
 * generated wrapper, named by the target name.
 */
public interface JavaClass
{

  /**
   * Gets the public name of this class.
   */
  public String getName();
  
  /**
   * Gets the public modifiers of this class.
   */
  public int getModifiers();
  
  /** 
   * @return true if this class is an interface.
   */
  public boolean isInterface();
    
  /**
   * Gets the name of the super class.
   */
  public String getSuperclass();
      
  /** 
   * get all declared interfaces for this class.
   */
  public String[] getInterfaces();
        
 /**
   * Gets all the methods that are declared in this class.
   */
  public JavaMethod[] getDeclaredMethods();
  
   /**
   * Gets all the constructors that are declared in this class.
   */
  public JavaMethod[] getDeclaredConstructors();
    
  /** 
   * Gets the JavaClass of the super class.
   */
  public JavaClass getSuperJavaClass();
  
  /**
   * @return true if this is java.io.Serializable
   */
  public boolean isSerializable();

  /** 
   * get the target class name
   */
  public String getTargetName(String pkg);
 
  /** 
   * get the target interface name
   */
  public String getTargetInterface();
 
  /**
   * set the target class name, or null for default
   * @param targetName to be used, or default will be used.
   */
  public void setTargetName(String targetName);
 
  /**
   * set the target interface name, or null for default
   * @param targetInterface the Name of the target interface
   */
  public void setTargetInterface(String targetInterface);
    
    
  /**
   * generates code that unwraps a private type into variable name.
   *
   * @param prefix prefix for each generated line
   * @param name object name.
   * @param wrapperName container of object.
   * @return String containing unwrapped variable.
   */
  public String unwrap(String prefix, String name, String wrapperName);
  
  /**
   * generates code that wraps a public type back into the private type.
   * 
   * @param prefix prefix text for all generated lines of text
   * @param name the variable name for the object
   * @param wrapperName the wrapper class name
   * @param pkg the Database package where the wrapper is placed
   * @return the generated line of code properly tabbed and NLed.
   */
  public String wrap(String prefix, String name, String wrapperName, String pkg);
  
}
