package oracle.j2ee.ws.db.javarefl;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import oracle.j2ee.ws.db.JPubException;
import oracle.j2ee.ws.db.Options;
import oracle.j2ee.ws.db.mesg.JPubMessages;
import oracle.j2ee.ws.db.mesg.Messages;
import oracle.j2ee.ws.db.publish.JavaPublisher;
import oracle.j2ee.ws.db.publish.Publisher;
import oracle.j2ee.ws.db.sqlrefl.SqlReflector;

/**
 * A ClassFileResolver is a Resolver which resolves java class files by reading the bytecode directly.
 * The reflection part is to reflect upon classes using only their bytecode.
 */

public class ClassFileResolver extends Resolver implements ClassFileConstants
{       
  /**
   * One reader is shared by every class this resolver parses. describeClass keeps its parse state
   * in fields, so only one class can be read at a time.
   */
  private ClassFileReader m_cfr;
    
  /**
   * Creates a ClassFileResolver with default class loader and class path.
   */
  public ClassFileResolver()
  {
    this(ClassFileResolver.class);
  }
  
  /**
   * Creates a ClassFileResolver with specific class and class path.
   */
  public ClassFileResolver(Class c)
  {
    super(c);
    m_cfr = new ClassFileReader(c);
  }
  
  /**
   * Returns the Java reflection class corresponding to className.
   * Cache any allocated structures for later use.
   * @return JavaClass for the specified className.
   */
  public JavaClass getClass(String name) throws ClassNotFoundException
  {  
   
    // Classes that are already registered are returned without touching the file system.
    JavaClass res = super.getClass(name);
    if (res == null)
    {
      // The class name becomes a relative file path. For example, "a.b.C" or "a.b.C.class" both
      // become "a/b/C.class" where the separator is '/'. The ".class" suffix is removed first so
      // that its dot is not turned into a separator.
      String file;
      if (name.endsWith(".class"))
        file =
          name.substring(0, name.length() - ".class".length()).replace('.', File.separatorChar) + ".class";
      else
        file = name.replace('.', File.separatorChar) + ".class";
      // If the file cannot be opened, the failure is reported to the Publisher and res stays null.
      InputStream is = null;
      try
      {
        is = new FileInputStream(new File(file));
      }
      catch (Exception e)
      {
        System.out.println("Cannot find class " + file);
        Publisher.getPublisher().
          handleException(new JPubException("Cannot find class "+file+": "+e.getMessage()));
        
      }
      // The class is registered under the name asked for, and the lookup that follows uses that
      // same key.
      if (is != null)
      {
        putClass(name, is);
        res = super.getClass(name);
      }
    }
    return res;
    
  }

  /**
   * Reads a class from a stream of class file bytes and registers it
   * under the given name, so that it can later be resolved.
   */
  public void putClass(String name, InputStream stream)
  {  
    JavaClass res = null;
    if (res == null)
    {
      
      try 
      {
        // describeClass must run first, because the getters below return what it stored.
        m_cfr.describeClass(name, stream);
        res =
          new JavaBaseClass(
            this, 
            name,
            m_cfr.getSuperclassName(),
            m_cfr.getModifiers(),
            m_cfr.getDeclaredMethods(),
            m_cfr.getDeclaredConstructors(),
            m_cfr.getInterfaces()); 
      }
      catch (Throwable t) {System.out.println("Problem with: "+name+" error: "+t); t.printStackTrace(System.out);}
      
      if (res != null)
      {
        // Registration happens only when parsing produced a class.
        super.putClass(name, res);
      }
    }
      
  }

  // This class is used to read bytes from a stream and 
  // decode the byte array according to bytecode structure for
  // class file.
  //
  // The basic interface to this class is to instantiate it and 
  // call describeClass(name, stream).
  //
  // After instantiation, several getXXXs can be used to access information
  // about the class.
  static public class ClassFileReader
  {
    // Global reader variables from class file.
    private DataInputStream m_in; 
    // The constant pool has most of the major class information
    // within it.  As each element of the constant pool is parsed
    // index of the constant pool is used to reference strings and 
    // class names.
    // Points into the constant pool for class names.
    private String[] m_cpStrings = null;
    /**
     * Indexed by constant pool slot. For a CONSTANT_Class entry, the slot holds the index of its
     * Utf8 name. Every other slot stays 0.
     */
    private int[] m_cpClassNames = null;
    // This contains all the declared classnames
    // as found in InnerClasses section of reader.
    // as well as the declaring class name.
    private String m_className = null;
    private Vector m_declaredClasses = new Vector();
    private Vector m_declaredClassNames = new Vector();
    private String m_declaringClassName = null;
    private String m_declaringClass = null;
    private boolean m_declaringDirty = false;
    private boolean m_declaredDirty = false;
    private String m_class = null; // The name of the class currently loaded
    private int  m_modifiers = 0; // accumulated modifiers for this class
    private Object m_classPath = null;
    private Class m_resolvingClass; // The class which hosts this resolver.
    // Contents of the described class.
    private Vector m_sclassMethods;
    private Vector m_sclassConstructors;
    private int m_sclassModifiers;
    private String m_sclassSuperclass;
    private String[] m_sclassInterfaces;
    // Exception class names collected from the Exceptions attribute
    // of the method currently being read; they are passed into
    // the JavaMethod reflector.
    private Vector m_methodExceptions;
        

    /**
     * Constructor for ClassFileReader created with specified class.
     * 
     * @param c The class for the resolving class.
     */
    public ClassFileReader(Class c)
    {
      m_resolvingClass = c;
    }
    
    public JavaMethod[] getDeclaredMethods()
    {
      JavaMethod[] sm = new JavaMethod[m_sclassMethods.size()];
      m_sclassMethods.copyInto(sm);
      return sm;
    }

    public JavaMethod[] getDeclaredConstructors()
    {
      JavaMethod[] sm = new JavaMethod[m_sclassConstructors.size()];
      m_sclassConstructors.copyInto(sm);
      return sm;
    }

    /**
     * Get the describedee modifiers.
     */
    public int getModifiers()
    {
      return m_sclassModifiers;
    }

    public String getClassName()
    {
      return m_className;
    }

    /**
     * Get the describedee superclass name.
     */
    public String getSuperclassName()
    {
      return m_sclassSuperclass;
    }

    /**
     * Get the array of describedee interfaces.
     */
    public String[] getInterfaces()
    {
      return m_sclassInterfaces;
    }

    /**
     * Read the class file bytes for a class and provide reflectors for it.
     */
    public void describeClass(String cls, InputStream is) throws SecurityException
    {
      // The reset below must come before readClass, so that nothing from the previously described
      // class leaks into this one.
      m_class = cls;
      m_declaredDirty = true;
      m_declaringDirty = true;
      m_sclassMethods = new Vector();
      m_sclassConstructors = new Vector();
      m_sclassModifiers = 0;
      m_sclassSuperclass = null;
      m_declaringClass = null;
      m_declaredClasses.removeAllElements();
      m_declaredClassNames.removeAllElements();
      m_declaringClassName = null;
      m_className = null;
      m_modifiers = 0;

      try
      {
        // All u1/u2/u4 reads come from this stream, in class-file order.
        m_in = new DataInputStream(is);
   
        try
        {
          readClass();
        }
        catch (IOException ex)
        {
          ex.printStackTrace();
          // An I/O failure while reading is reported as ClassFormatError, carrying the class name.
          throw new ClassFormatError(m_class);
        }
        finally
        {
          // The stream is closed whether the parse succeeded or failed.
          try { m_in.close(); } catch (IOException doesNotHappen) {}
        }
      }
      finally
      {
        if (m_classPath != null)
        {
          try
          {
            // A ClassPath opened by getInputStream is closed through reflection and then dropped,
            // so the next lookup opens a new one.
            Class.forName("sun.tools.java.ClassPath").getDeclaredMethod("close").invoke(m_classPath);
          }
          catch (Exception ignore) {}
          m_classPath = null;
        }
      }

      m_declaredDirty = false;
      m_declaringDirty = false;
    }

    /**
     * Get an appropriate input stream for a class.
     * @return an input stream for the bytes corresponding to cls.
     * @throws SecurityException if no appropriate input stream can be found.
     */
    protected DataInputStream getInputStream(String cls) throws SecurityException
    {
      // The leading '/' makes the resource path absolute, not relative to the resolving class's
      // package. For example, "a.b.C" becomes "/a/b/C.class".
      String filename = "/" + cls.replace('.', '/') + ".class";

      InputStream is = null;

      try
      {
        // first try to load the class bytes as a resource of the resolving class
        is = m_resolvingClass.getResourceAsStream(filename);
      }
      catch (SecurityException ignore) {}
      catch (IllegalArgumentException ignore) {}

      if (is == null)
      {
        // fall back to sun.tools.java.ClassPath on the system class path
        try
        {
          filename = cls.replace('.', File.separatorChar) + ".class";
          if (m_classPath == null)
          {
            try
            { 
              // sun.tools.java.ClassPath is reached only through reflection. If it cannot be
              // built, NoClassDefFoundError is thrown, which is swallowed below so that the final
              // null check reports the failure.
              m_classPath = Class.forName("sun.tools.java.ClassPath").getConstructor(String.class).newInstance(System.getProperty("java.class.path"));
            }
            catch (Exception ex)
            {
              throw new NoClassDefFoundError();
            }
          }
          Object cf = null;
          try
          {
            cf = Class.forName("sun.tools.java.ClassPath").getDeclaredMethod("getFile", String.class).invoke(m_classPath, filename); 
          }
          catch (Exception e)
          {
            // Reflection failures are turned into IOException, which the outer catch rethrows as
            // SecurityException.
            throw new IOException(e.getMessage());
          }
          if (cf != null)
          {
            try
            { 
              is = (InputStream)Class.forName("sun.tools.java.ClassFile").getDeclaredMethod("getInputStream").invoke(cf);
            }
            catch (Exception e)
            {
              throw new IOException(e.getMessage());
            }
          }
        }
        catch (IOException ex)
        {
          throw new SecurityException(ex.getMessage());
        }
        catch (NoClassDefFoundError ignore) {} // ClassPath not available
      }

      if (is == null)
      {
        // This is reached when neither the resource lookup nor the class path found the bytes.
        throw new SecurityException("unable to load bytecode for " + cls);
      }

      return new DataInputStream(is);
    }

    /**
     * Overall structure of class file, with reflection bits highlighted.
     */
    public void readClass() throws IOException
    {
      // 8 bytes are skipped: u4 magic, u2 minor and u2 major. Every read after this depends on
      // strict file order: constant pool, flags, this/super, interfaces, fields, methods, then
      // attributes.
      m_in.skipBytes(8); // skip magic, minor_version, major_version
      // The constant pool has most of the class information stored
      // within it, so I'll need to parse this first.
      int count = u2();
      // Valid constant pool indices run from 1 to count-1. Slot 0 is never filled, so className(0)
      // yields null.
      m_cpStrings = new String[count];
      m_cpClassNames = new int[count];
      
      // cp_info returns the next index, because Long and Double entries take two slots.
      for (int i = 1; i < count; )
        i = cp_info(i);
      
      m_sclassModifiers = u2(); // access_flags: and class or-ed modifiers
      int ndx = u2(); // this_class: points to constant pool class entry
      m_className = 
      dottedClassName(ndx);
      ndx = u2(); // super_class
      // For a class with no superclass, super_class is 0, and className(0) is null.
      m_sclassSuperclass = dottedClassName(ndx);
      count = u2(); // count of interfaces implemented by this class
      Vector v = new Vector();
      for (int i = 0; i < count; i++)
      {
        ndx = u2(); // interface index
        v.addElement(dottedClassName(ndx));
      }
      // interfaces.
      m_sclassInterfaces = new String[v.size()];
      v.copyInto(m_sclassInterfaces);
      
      count = u2(); // field count
      for (int i = 0; i < count; i++)
        field_info();

      count = u2(); // method count
      for (int i = 0; i < count; i++)
        method_info();

      count = u2(); // class attributes
      for (int i = 0; i < count; i++)
        attribute_info(1); // class attribute
    }

    /**
     * Parse one constant pool entry.
     * Return the index of the next constant pool entry.
     */
    public int
      cp_info(int ndx)
      throws IOException
    {
      // Each entry's size is set by its tag, so the tag must be read first to stay aligned. Only
      // Utf8 strings and Class name indices are kept.
      int tag = u1();
      switch (tag)
      {
        case CONSTANT_Utf8:
        {
          m_cpStrings[ndx] = m_in.readUTF();
        }
          break;
        case CONSTANT_Integer:
        case CONSTANT_Float:
        case CONSTANT_Fieldref:
        case CONSTANT_Methodref:
        case CONSTANT_InterfaceMethodref:
        case CONSTANT_NameAndType:
        case 17: // CONSTANT_Dynamic
        case 18: // CONSTANT_InvokeDynamic
          m_in.skipBytes(4);
          break;
        case CONSTANT_Long:
        case CONSTANT_Double:
          // 8-byte constants take up two constant pool slots
          m_in.skipBytes(8);
          // The extra increment skips the unusable slot after an 8-byte constant. For example, a
          // Long at 5 makes the next entry 7.
          ndx++;
          break;
        case CONSTANT_Class:
          m_cpClassNames[ndx] = u2();
          break;
        case CONSTANT_String:
        case 16: // CONSTANT_MethodType
        case 19: // CONSTANT_Module
        case 20: // CONSTANT_Package
          m_in.skipBytes(2);
          break;
        case 15: // CONSTANT_MethodHandle
          m_in.skipBytes(3);
          break;
        default:
          // Any tag not listed here stops parsing, because its size is unknown.
          throw new IllegalArgumentException("tag " + tag + " at ndx " + ndx);
      }
      return ndx+1;
    }

    public String className(int ndx)
    {
      // This makes two lookups. The class slot gives a Utf8 index, and that slot gives the name in
      // internal form with '/' separators.
      return m_cpStrings[m_cpClassNames[ndx]];
    }

    /**
     * The class name in dotted form, null for index 0 (no class).
     */
    public String dottedClassName(int ndx)
    {
      return (ndx == 0) ? null : className(ndx).replace('/', '.');
    }

    /**
     * Return all classnames as found in class level constant pool
     * as array of strings.
     */
    public String[] cpClassNames()
    {
      Vector namesV = new Vector();
      for (int i = 0; i < m_cpClassNames.length; i++)
      {
        // Slots that are not Class entries map to index 0, whose string is null, so the null check
        // filters them out.
        if (className(i) != null)
          namesV.addElement(className(i));
      }
      String[] names = new String[namesV.size()];
      for (int i = 0; i < names.length; i++)
      {
        names[i] = (String)namesV.elementAt(i);
      }
      return names;
    }

    /**
     * Overall structure of field_info inside a class
     */
    public void field_info() throws IOException
    {
      // 6 bytes are skipped: u2 access_flags, name_index and descriptor_index. Fields are
      // otherwise ignored apart from their attributes.
      m_in.skipBytes(6);
      
      int count = u2();
      for (int i = 0; i < count; i++)
        attribute_info(2); // field attribute
    }

    /**
     * Overall structure of method_info inside a class
     */
    public void method_info() throws IOException
    {
      int access = u2();
      int name = u2();
      int descriptor = u2();

      // The list is created anew for each method, so exceptions collected for one method never
      // carry over to the next.
      m_methodExceptions = new Vector();

      int count = u2();
      for (int i = 0; i < count; i++)
        attribute_info(3); // method attribute
      String[] exceptions = new String[m_methodExceptions.size()];
      m_methodExceptions.copyInto(exceptions);
      // Methods named "<init>" are treated as constructors. Everything else, including "<clinit>",
      // goes to the methods list.
      if (m_cpStrings[name].equals("<init>"))
      {
        m_sclassConstructors.
          addElement(
            new JavaMethod(
              access,
              m_cpStrings[name],
              m_cpStrings[descriptor],
              exceptions,
              m_className));
      }
      else
      {
        m_sclassMethods.
          addElement(
            new JavaMethod(
              access, 
              m_cpStrings[name],
              m_cpStrings[descriptor],
              exceptions,
              m_className));
      }
    
    }

    /**
     * Parse an attribute. Return the name of the attribute.
     * Processes the InnerClasses attribute of a class and the
     * Exceptions attribute of a method; other attributes are skipped.
     * @param attributeType 1 for a class, 2 for a field or 3 for a method attribute
     */
    public String attribute_info(int attributeType) throws IOException
    {
      // Attribute names are strings in the constant pool.
      int ndx = u2();
      // The length is needed only to skip attributes that are not parsed. Parsed attributes are
      // read field by field instead.
      int length = u4();
      if (attributeType == 1 && 
        m_cpStrings[ndx].equals("InnerClasses"))
      {
        // Each InnerClasses entry is four u2 values: inner class, outer class, inner name and
        // access flags.
        int count = u2();
        for (int i = 0; i < count; i++)
        { 
          int innerClassNdx = u2();
          int outerClassNdx = u2();
          u2(); // skip inner name if present
          int mods = u2();
          String innerClass = dottedClassName(innerClassNdx);
          String outerClass = dottedClassName(outerClassNdx);
          // When this class is itself the inner class, its outer class and inner flags are
          // recorded. When this class is the outer one, the inner class is listed as declared.
          if (innerClass != null &&
            innerClass.equals(m_className))
          {
            m_declaringClassName = outerClass;
            m_modifiers |= mods;
          }
          else if (outerClass != null && 
            outerClass.equals(m_className))
          {
            m_declaredClassNames.addElement(innerClass);
          }
        }
      }
      else if (attributeType == 3 &&
        m_cpStrings[ndx].equals("Exceptions"))
      {
        int numOfExceptions = u2();
        for (int i = 0; i < numOfExceptions; i++)
        {
          int classNdx = u2();
          // A class index of 0 has no name, so it is skipped.
          if (classNdx != 0)
            m_methodExceptions.addElement(dottedClassName(classNdx));
        }
      }
      else
      {
        m_in.skipBytes(length);
      } 
      return m_cpStrings[ndx];
    }

    /**
     * Get a 4byte quantity.  This is endian independent.
     */
    public int u4() throws IOException
    {
      // Read big-endian and signed, so values of 2^31 and above come back negative.
      return m_in.readInt();
    }
      
    /**
     * Get an unsigned 2byte quantity.  This is endian independent.
     */
    public int u2() throws IOException
    {
      // Read big-endian, with a range of 0 to 65535.
      return m_in.readUnsignedShort();
    }
    
    /**
     * Get an unsigned 1byte quantity.  This is endian independent.
     */
    public int u1() throws IOException
    {
      return m_in.readUnsignedByte();
    }
      
  }

  public static void main(String[] args) throws Exception
  {
    // getClass reports a missing file through the publisher, which outside a publishing run is set here.
    Messages.setMessages(new JPubMessages());
    Options options = new Options(new String[0]);
    Publisher.setPublisher(new JavaPublisher(options, new SqlReflector(null, options)));
    Resolver r = new ClassFileResolver();
    for (int i = 0; i < args.length; i++)
    {
      // Each argument is a class name or a .class file path, resolved relative to the working
      // directory.
      JavaClass c = r.getClass(args[i]);
      if (c == null) continue;
      System.out.println("class " + c + " extends " + c.getSuperclass());
      System.out.println("{");
      JavaMethod[] methods = c.getDeclaredMethods();
      for (int j = 0; j < methods.length; j++)
      {
        System.out.println("   " + methods[j]);
      }
      System.out.println("}");
    }
  }
}
