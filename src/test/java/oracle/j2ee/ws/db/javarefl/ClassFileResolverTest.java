/*
 * Compiles four small sources with the system compiler into target/javarefl-test, then checks the
 * reflection built from their class files: the listing that ClassFileResolver.main prints, bean
 * attributes, Serializable and assignability through superclasses and interfaces, and the code
 * written to convert a two-dimensional array. A loaded class read through Resolver must give the
 * same kind of reflection, and JavaMethod's generated declarations are checked on their own. The
 * compile step runs once before any test, because resolver() and the command read the .class files
 * it writes; main swaps System.out and System.err to capture what the command prints.
 */
package oracle.j2ee.ws.db.javarefl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import javax.tools.ToolProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class ClassFileResolverTest
{
  /** Relative to the working directory, the project root, as the command takes its paths. */
  static final String DIR = "target/javarefl-test";

  /**
   * Pairs of simple class name and source body; compile() adds the line package p. The lambda in
   * Sub.empty makes the compiler add a private method lambda$empty$0, which the expected listing
   * includes.
   */
  static final String[][] SOURCES = {
    { "Base", "public class Base implements java.io.Serializable {\n"
      + " public String getName() { return null; }\n public int getCount() { return 0; }\n}" },
    { "Sub", "public class Sub extends Base implements Marker {\n public Sub(int n) {}\n"
      + " public void setName(String n) {}\n"
      + " public boolean empty() {\n  java.util.function.Supplier<String> s = () -> \"n\" + this;\n"
      + "  return false;\n }\n"
      + " protected static String[][] names(long a, char[] b, java.util.List c)"
      + " throws java.io.IOException, InterruptedException { return null; }\n}" },
    { "Marker", "public interface Marker {}" },
    { "Plain", "public class Plain {}" } };

  @BeforeClass
  public static void compile() throws Exception
  {
    // Four options, --release 17 and -d DIR, then one source path for each entry of SOURCES.
    String[] args = new String[SOURCES.length + 4];
    args[0] = "--release"; args[1] = "17"; args[2] = "-d"; args[3] = DIR;
    for (int i = 0; i < SOURCES.length; i++)
    {
      File f = new File(DIR + "/src/p/" + SOURCES[i][0] + ".java");
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), ("package p;\n" + SOURCES[i][1]).getBytes("UTF-8"));
      args[i + 4] = f.getPath();
    }
    // The compiler's run returns 0 only when the compile succeeds; the null streams leave its
    // output on the standard streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
  }

  /** Runs the command; returns what it printed on System.out and System.err. */
  static String[] main(String... args) throws Exception
  {
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
    System.setOut(new PrintStream(o, true));
    System.setErr(new PrintStream(e, true));
    try
    {
      ClassFileResolver.main(args);
    }
    finally
    {
      // Restored in finally, so a command that throws doesn't leave later tests writing into these
      // buffers.
      System.setOut(out);
      System.setErr(err);
    }
    return new String[] { o.toString(), e.toString() };
  }

  /**
   * The expected listing of Sub: the class as named on the command line, methods sorted by name
   * with full type names, and no constructor, though Sub declares one.
   */
  static final String SUB_LISTING = "class " + DIR + "/p/Sub.class extends p.Base\n{\n"
    + "   public boolean empty()\n"
    + "   private java.lang.String lambda$empty$0()\n"
    + "   protected static java.lang.String[][] names(long, char[], java.util.List)"
    + " throws java.io.IOException, java.lang.InterruptedException\n"
    + "   public void setName(java.lang.String)\n}\n";

  /** A resolver that knows the compiled classes under their class names. */
  static ClassFileResolver resolver() throws Exception
  {
    ClassFileResolver r = new ClassFileResolver();
    for (int i = 0; i < SOURCES.length; i++)
      r.putClass("p." + SOURCES[i][0], new FileInputStream(DIR + "/p/" + SOURCES[i][0] + ".class"));
    return r;
  }

  @Test
  public void commandListsClassSuperclassAndMethods() throws Exception
  {
    String[] run = main(DIR + "/p/Sub.class");
    assertEquals(SUB_LISTING, run[0]);
    assertEquals("", run[1]);
  }

  @Test
  public void beanPropertiesSerializableAndAssignableFollowSuperclassesAndInterfaces() throws Exception
  {
    ClassFileResolver r = resolver();
    JavaBaseClass sub = (JavaBaseClass) r.getClass("p.Sub");
    // setter in Sub, getter in Base; getter only in Base; neither
    assertEquals("java.lang.String", sub.getAttribute("name"));
    assertEquals("int", sub.getAttribute("count"));
    assertNull(sub.getAttribute("empty"));
    assertTrue(sub.isSerializable());
    assertFalse(((JavaBaseClass) r.getClass("p.Plain")).isSerializable());
    // a superclass that can't be resolved isn't Serializable
    assertFalse(new JavaBaseClass(new Resolver(Loaded.class), "p.Orphan", "p.Gone", Modifier.PUBLIC,
                                  new JavaMethod[0], new JavaMethod[0], new String[0]).isSerializable());
    // p.Marker comes from Sub's own interfaces, and java.io.Serializable from those of its
    // superclass Base.
    assertTrue(sub.isAssignableTo("p.Marker"));
    assertTrue(sub.isAssignableTo("java.io.Serializable"));
    assertFalse(sub.isAssignableTo("p.Plain"));
  }

  @Test
  public void twoDimensionalArrayIsConvertedElementByElement() throws Exception
  {
    JavaClass a = resolver().getClass("p.Base[][]");
    assertEquals("p.Base[][]", a.getName());
    // unwrap writes code that copies the wrapper array w into b, taking m_instance of each
    // element; the loop variables are named after the target and the dimension, b_2 for the outer
    // loop and b_1 for the inner one.
    assertEquals(" p.Base[][] b = null; \n"
      + " b = new p.Base[w.length][];\n for (int b_2=0; b_2<w.length; b_2++)\n {\n"
      + "   b[b_2] = new p.Base[w[b_2].length];\n   for (int b_1=0; b_1<w[b_2].length; b_1++)\n   {\n"
      + "     b[b_2][b_1] = w[b_2][b_1].m_instance;\n\n   }\n\n }\n", a.unwrap(" ", "b", "w"));
    // wrap goes the other way, putting each element of b into a new BaseJPub, with loops named
    // after w.
    assertEquals(" w = new BaseJPub[b.length][];\n for (int w_2=0; w_2<b.length; w_2++)\n {\n"
      + "   w[w_2] = new BaseJPub[b[w_2].length];\n   for (int w_1=0; w_1<b[w_2].length; w_1++)\n   {\n"
      + "      w[w_2][w_1] = new BaseJPub(b[w_2][w_1]);\n\n   }\n\n }\n", a.wrap(" ", "b", "w", "pkg"));
  }

  @Test
  public void missingClassFileIsReportedAndTheCommandGoesOn() throws Exception
  {
    String[] run = main(DIR + "/p/Missing.class", DIR + "/p/Sub.class");
    // The failure goes to System.err with its reason after the colon, and a line for it to
    // System.out, after which Sub is still listed.
    assertTrue(run[1].startsWith("Cannot find class " + DIR + "/p/Missing.class: "));
    assertEquals("Cannot find class " + DIR + "/p/Missing.class\n" + SUB_LISTING, run[0]);
  }

  /** Loaded classes: array type names, overloads sorted, constructors apart, bean found too. */
  public static class Loaded
  {
    public Loaded() {}
    public void set(String s) {}
    public void set(int[] a) {}
    public long getSize() { return 0; }
    void hidden() {}
  }

  @Test
  public void loadedClassesGiveTheSameReflectionAsClassFiles() throws Exception
  {
    JavaBaseClass c = (JavaBaseClass) new Resolver(Loaded.class).getClass(Loaded.class.getName());
    JavaMethod[] m = c.getDeclaredMethods();
    // Only the three public methods: the constructor and the package-private hidden() are left
    // out.
    assertEquals(3, m.length);
    assertEquals("public long getSize()", m[0].toString());
    // The overloads of set come in the order of their text, int[] before java.lang.String.
    assertEquals("public void set(int[])", m[1].toString());
    assertEquals("public void set(java.lang.String)", m[2].toString());
    assertTrue(c.getDeclaredConstructors()[0].isConstructor());
    // getSize alone, with no setter, gives the attribute size of type long.
    assertEquals("long", c.getAttribute("size"));
    assertFalse(c.isSerializable());
  }

  /** What the method writer declares around the call of a generated method. */
  @Test
  public void generatedMethodDeclaresItsResultAndDropsItsPrefixForTheUserName()
  {
    String[] none = new String[0];
    JavaMethod m = new JavaMethod(Modifier.PUBLIC, "int", "_send", new String[] { "int" },
                                  new String[] { "n" }, none, "_", "Q");
    // The name _send carries the prefix "_" passed after the arrays, and getUserName drops it.
    assertEquals("send", m.getUserName());
    // The result is declared as __jRt_0 with the value an unset variable of its type holds: 0 for
    // int, false for boolean, null for a class, and nothing at all for void.
    assertEquals("int __jRt_0 = 0;\n", m.getBodyDeclReturn());
    m.prependBodyBeforeCall(" b;\n");
    m.prependBodyBeforeCall(" a;\n");
    // Each prepend goes in front of the text already there, so " a", added last, comes first.
    assertEquals(" a;\n b;\n", m.getBodyBeforeCall());
    assertEquals("boolean __jRt_0 = false;\n",
      new JavaMethod(Modifier.PUBLIC, "boolean", "f", none, none, none, null, "Q").getBodyDeclReturn());
    assertEquals("java.lang.String __jRt_0 = null;\n",
      new JavaMethod(Modifier.PUBLIC, "java.lang.String", "f", none, none, none, null, "Q").getBodyDeclReturn());
    assertEquals("", new JavaMethod(Modifier.PUBLIC, "void", "f", none, none, none, null, "Q").getBodyDeclReturn());
  }
}
