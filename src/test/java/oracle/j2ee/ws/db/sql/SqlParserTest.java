/*
 * Tests the SQL helpers of this package. These are SQLUtil's rewriting of a query with an
 * always-false (1 = 2) condition and its reversal, SQLTokenizer's tokens and its per-string cache,
 * CharStream's decoding, and CheckerOptions' parsing of option and warning flags. The Log subclass
 * of ErrorLog records each message, so tests can count and read what was reported. texts collects
 * everything SQLUtil.queryText enumerates into a list, so a whole result can be compared at once.
 */
package oracle.j2ee.ws.db.sql;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import org.junit.Test;

public class SqlParserTest
{
  /** Keeps the errors it is given. */
  static class Log extends ErrorLog
  {
    /**
     * Messages are kept in arrival order; the failure test expects exactly one.
     */
    List<String> errors = new ArrayList<String>();

    public void addError(String msg)
    {
      errors.add(msg);
    }
  }

  /**
   * For a query, the list holds the rewritten text and then the original; for other statements it
   * holds only the original.
   */
  private static List<Object> texts(String sql) throws SQLException
  {
    return Collections.list(new SQLUtil(new Log(), sql).queryText());
  }

  // SQLUtil: where and nowhere images

  @Test
  public void conditionGoesAheadOfAnExistingOne() throws SQLException
  {
    String sql = "select ename, sal from emp where deptno = ? order by ename";
    // The condition goes right after "where" and is joined to the existing one with "and", so the
    // existing condition and its ? are kept.
    assertEquals(Arrays.asList(
      "select ename, sal from emp where (1 = 2) and deptno = ? order by ename", sql), texts(sql));
  }

  @Test
  public void selectWithoutWhereGetsOne() throws SQLException
  {
    // When there is no where clause, one is added after the last table and comment but before
    // GROUP BY, with a trailing space.
    assertEquals("select a from t where (1 = 2) ", texts("select a from t").get(0));
    assertEquals("SELECT a FROM t /* c */ where (1 = 2) GROUP BY a",
                 texts("SELECT a FROM t /* c */ GROUP BY a").get(0));
  }

  @Test
  public void eachBranchOfASetOperationGetsItsOwn() throws SQLException
  {
    // Each branch of the union all gets its own (1 = 2), and the second branch also keeps its b >
    // 0.
    assertEquals("select a from t where (1 = 2) union all select b from u where (1 = 2) and b > 0",
                 texts("select a from t union all select b from u where b > 0").get(0));
    // subqueries in parentheses are left alone, parenthesised branches are not
    assertEquals("(select a from (select a from v where x = 1) t where (1 = 2) )\n"
                 + "MINUS select a from w where (1 = 2) and x in (select 1 from dual)",
                 texts("(select a from (select a from v where x = 1) t)\n"
                       + "MINUS select a from w where x in (select 1 from dual)").get(0));
  }

  @Test
  public void otherStatementsAreKeptAsTheyAre() throws SQLException
  {
    // The unbalanced parenthesis raises no error, which shows that a non-query comes back without
    // being rewritten.
    String sql = "update emp set sal = ? where (empno = ?";
    assertEquals(Arrays.asList(sql), texts(sql));
  }

  @Test
  public void malformedQueryGivesTheParserMessage()
  {
    // The parse failure is raised as a SQLException whose message is the parser's own.
    SQLException e = assertThrows(SQLException.class, () -> texts("select a from (b"));
    assertTrue(e.getMessage(), e.getMessage().startsWith("Encountered \"<EOF>\""));
  }

  @Test
  public void removeWhereGivesTheQueryBack() throws SQLException
  {
    for (String sql : new String[] {
           "select ename from emp where deptno = ? order by ename",
           "select a from t union select b from u for update",
           "select a from t\nwhere\tx = 1 -- end",
           "select a from t -- end" })
    {
      // removeWhere takes the first, rewritten text and must drop every inserted condition,
      // including one added before a trailing comment.
      String back = SQLUtil.removeWhere((String) texts(sql).get(0));
      assertFalse(back, back.contains("(1 = 2)"));
      // Spacing may change across the rewrite and its removal, so both sides are compared with
      // each whitespace run collapsed and the result trimmed.
      assertEquals(sql.replaceAll("\\s+", " "), back.replaceAll("\\s+", " ").trim());
    }
  }

  // SQLTokenizer

  private static final String STMT = "select 'x', n -- c\n from t where a = ? and b > 1.5";
  /**
   * Each entry is text@offset followed by type, and whitespace is never a token. For example,
   * "select" takes offsets 0 to 5, so 'x' starts at 7 and its comma at 10, and the comment ends
   * before the newline, putting "from" at 20.
   */
  private static final List<String> TOKENS = Arrays.asList(
    "select@0 identifier", "'x'@7 string", ",@10 other", "n@12 identifier",
    "-- c@14 comment", "from@20 identifier", "t@25 identifier", "where@27 identifier",
    "a@33 identifier", "=@35 other", "?@37 hostvariable", "and@39 identifier",
    "b@43 identifier", ">@45 other", "1.5@47 other");

  private static List<Object> tokens(SQLTokenizer tokenizer, List<String> described)
  {
    List<Object> list = Collections.list(tokenizer);
    for (Object o : list)
    {
      SQLTokenizer.SQLToken t = (SQLTokenizer.SQLToken) o;
      described.add(t.tokenText() + "@" + t.tokenPosition() + " " + t.tokenType());
    }
    return list;
  }

  @Test
  public void tokenizerGivesTextPositionAndType()
  {
    List<String> described = new ArrayList<String>();
    tokens(new SQLTokenizer(new Log(), STMT), described);
    assertEquals(TOKENS, described);
  }

  @Test
  public void cachingTokenizerReusesTheTokensOfTheSameString()
  {
    // A distinct String with equal content checks that the cache matches strings by content and
    // does not need the same object.
    String sql = new String(STMT);
    List<String> described = new ArrayList<String>();
    List<Object> first = tokens(new SQLTokenizer(new Log(), sql, true), described);
    List<Object> second = tokens(new SQLTokenizer(new Log(), sql, true), new ArrayList<String>());
    // The cache is freed before any assertion runs, so a failing check cannot leave it filled for
    // later tests.
    SQLTokenizer.free();
    assertEquals(TOKENS, described);
    assertEquals(first.size(), second.size());
    for (int i = 0; i < first.size(); i++)
      assertSame(first.get(i), second.get(i));
  }

  @Test
  public void streamIsReadAsTextInItsEncoding() throws Exception
  {
    String sql = "select '\u00e9' from t";
    // The two UTF-8 bytes of é come back as one char, and reading past the end raises IOException.
    CharStream s = new CharStream(new ByteArrayInputStream(sql.getBytes("UTF-8")), "UTF-8", null);
    for (int i = 0; i < sql.length(); i++)
      assertEquals(sql.charAt(i), s.readChar());
    assertThrows(IOException.class, s::readChar);
  }

  // CheckerOptions

  @Test
  public void setOptionsSetsTheNamedFlags() throws Exception
  {
    Properties props = new Properties();
    // A flag given with an empty value is switched on, while parse keeps its value as a string.
    props.setProperty("verbose", "");
    props.setProperty("cast", "");
    props.setProperty("parse", "online");
    CheckerOptions opts = new CheckerOptions();
    opts.setOptions(props, new Log());
    assertTrue(opts.getVerbose() && opts.getCast());
    assertFalse(opts.getNull() || opts.getPrecision() || opts.getPortable() || opts.getStrict());
    assertEquals("online", opts.getParse());
  }

  @Test
  public void setWarningsAppliesFlagsLeftToRight()
  {
    CheckerOptions opts = new CheckerOptions();
    // Commas and spaces both separate flags, and flags apply in order: all sets every warning,
    // then nonulls and noverbose clear two of them.
    assertTrue(opts.setWarnings(new Log(), "all,nonulls noverbose"));
    assertTrue(opts.getPrecision() && opts.getPortable() && opts.getStrict() && opts.getCast());
    assertFalse(opts.getNull() || opts.getVerbose());
    // none clears every flag before strict is set again.
    assertTrue(opts.setWarnings(new Log(), "none,strict"));
    assertTrue(opts.getStrict());
    assertFalse(opts.getPrecision() || opts.getPortable() || opts.getCast());
  }

  @Test
  public void unknownOptionOrWarnFlagIsLoggedAndFails()
  {
    // The second case shows that for warn the message names the unknown flag "loud" and not the
    // option itself.
    for (String[] option : new String[][] { { "bogus", "" }, { "warn", "all,loud" } })
    {
      Properties props = new Properties();
      props.setProperty(option[0], option[1]);
      Log log = new Log();
      assertThrows(Exception.class, () -> new CheckerOptions().setOptions(props, log));
      assertEquals(1, log.errors.size());
      assertTrue(log.errors.get(0), log.errors.get(0).contains(option[0].equals("warn") ? "loud" : "bogus"));
    }
  }
}
