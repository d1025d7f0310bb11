package oracle.j2ee.ws.db;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.j2ee.ws.db.publish.JavaPublisher;

/**
 * One run of the start on the H2 stand-in: the schema script holds rows of the dictionary tables
 * of stubs/oracle-dictionary.sql, and real tables where a statement needs them.
 */
public class Run
{
  /**
   * Each run gets a new in-memory database name, so runs in one JVM share no tables.
   */
  private static int s_count;

  public final File dir;
  public final String out;
  public final String err;

  /** Runs with -user, -url and -dir (a new folder) ahead of the arguments given. */
  public static Run publish(String schema, String... args) throws IOException
  {
    File dir = Files.createTempDirectory("backend").toFile();
    return publish(dir, schema, args);
  }

  public static Run publish(File dir, String schema, String... args) throws IOException
  {
    File script = new File(dir, "schema.sql");
    Files.write(script.toPath(), schema.getBytes("UTF-8"));
    // The escaped \; lets INIT run two scripts: the dictionary rows first, then this run's schema.
    // Backslashes in the path become slashes so the quoted SQL string keeps them.
    List<String> all = new ArrayList<String>(Arrays.asList("-user=scott/tiger", "-dir=" + dir,
      "-url=jdbc:h2:mem:run" + (s_count++) + ";MODE=Oracle;INIT=RUNSCRIPT FROM " +
      "'stubs/oracle-dictionary.sql'\\;RUNSCRIPT FROM '" + script.getPath().replace('\\', '/') + "'"));
    all.addAll(Arrays.asList(args));
    return run(dir, all.toArray(new String[0]));
  }

  /** Runs the start with exactly the arguments given. */
  public static Run run(File dir, String... args)
  {
    // Output is caught by swapping System.out and System.err; the finally block puts them back
    // even when main throws.
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
    System.setOut(new PrintStream(o, true));
    System.setErr(new PrintStream(e, true));
    try
    {
      JavaPublisher.main(args);
    }
    finally
    {
      System.setOut(out);
      System.setErr(err);
    }
    return new Run(dir, o.toString(), e.toString());
  }

  private Run(File dir, String out, String err)
  {
    this.dir = dir;
    this.out = out;
    this.err = err;
  }

  /** A file written by the run, "" when there is none. */
  public String file(String path) throws IOException
  {
    File f = new File(dir, path);
    return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
  }

  /** Rows of ALL_TYPES and ALL_TYPE_ATTRS for an object type: attributes "NAME TYPE[(p[,s])]". */
  public static String objectType(String name, String... attrs)
  {
    StringBuilder b = new StringBuilder("INSERT INTO ALL_TYPES (OWNER, TYPE_NAME, TYPECODE) VALUES ('SCOTT', '"
                                        + name + "', 'OBJECT');\n");
    for (int i = 0; i < attrs.length; i++)
    {
      // Splits on blanks, parentheses and commas: "PRICE NUMBER(7,2)" gives PRICE, NUMBER, 7 and
      // 2.
      String[] a = attrs[i].split("[ (,)]+");
      // A precision without a scale gets scale 0, and no precision gives NULL for both. ATTR_NO
      // counts from 1.
      b.append("INSERT INTO ALL_TYPE_ATTRS (OWNER, TYPE_NAME, ATTR_NAME, ATTR_TYPE_NAME, \"PRECISION\", SCALE, ATTR_NO)"
               + " VALUES ('SCOTT', '" + name + "', '" + a[0] + "', '" + a[1] + "', "
               + (a.length > 2 ? a[2] : "NULL") + ", " + (a.length > 3 ? a[3] : a.length > 2 ? "0" : "NULL")
               + ", " + (i + 1) + ");\n");
    }
    return b.toString();
  }
}
