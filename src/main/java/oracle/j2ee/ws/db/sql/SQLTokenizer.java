/*
 * Turns a SQL string into an Enumeration of SQLToken objects, each holding a token's text,
 * beginLine and a type label. Without caching, tokens are pulled from SQLUtilTokenManager and
 * wrapped one at a time. With caching, the whole list is built at once into a Vector. That Vector
 * is kept in a one-entry static cache keyed by the exact String object, and later tokenizers given
 * that same object enumerate the shared Vector. free clears the cache.
 */
package oracle.j2ee.ws.db.sql;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class provides an Enumeration that returns the SQL tokens of a
 * statement in order, each tagged with its token type.
 */
public class SQLTokenizer implements Enumeration, SQLParserConstants
{

  /**
   * Initialize the Tokenizer
   */
  public SQLTokenizer(ErrorLog el, String sql)
  {
    this(el, sql, false);
  }

  /**
   * Initialize the Tokenizer
   */
  public SQLTokenizer(ErrorLog el, String sql, boolean cacheing)
  {
    m_cacheing = cacheing;
    if (m_cacheing)
    {
      // A cache miss reads every token up front and then replaces the single cached entry.
      if ( (m_vector = getTokenVector(sql)) == null)
      {
        Enumeration e = (new SQLUtilTokenManager(el, sql)).getTokens();
        m_vector = new Vector();
        while (e.hasMoreElements())
          m_vector.addElement(new SQLToken( (Token) e.nextElement()));
        setTokenVector(sql, m_vector);
      }
      m_tokens = m_vector.elements();
    }
    else
      m_tokens = (new SQLUtilTokenManager(el, sql)).getTokens();
  }

  /**
   * Return a boolean indicating whether there are more elements
   */
  public boolean hasMoreElements()
  {
    return m_tokens.hasMoreElements();
  }

  /**
   * Return the next element as an SQLToken.
   */
  public Object nextElement()
  {
    // Cached elements are already SQLToken, while uncached ones are wrapped here on demand.
    return m_cacheing ? m_tokens.nextElement() :
    new SQLToken( (Token) m_tokens.nextElement());
  }

  private Enumeration m_tokens;
  private Vector m_vector;
  private boolean m_cacheing;

  class SQLToken
  {
    SQLToken(Token vp_tt)
    {
      m_tt = vp_tt;
      // Sorts each token into one of five labels. Comments, host variables and string literals get
      // their own labels. Identifiers and the listed keywords become "identifier". Everything
      // else, including WITH and DOUBLE_STRING_LITERAL, becomes "other".
      m_ttype=vp_tt.kind==COMMENT ? "comment" :
              (vp_tt.kind==HOSTVARIABLE ? "hostvariable": 
	               (vp_tt.kind==STRING_LITERAL ? "string" :
		              (vp_tt.kind==IDENTIFIER ||
                   vp_tt.kind==SELECT ||
                   vp_tt.kind==FROM ||
                   vp_tt.kind==WHERE ||
                   vp_tt.kind==UNION ||
                   vp_tt.kind==MINUS ||
                   vp_tt.kind==INTERSECT ||
                   vp_tt.kind==START ||
                   vp_tt.kind==CONNECT ||
                   vp_tt.kind==GROUP ||
                   vp_tt.kind==HAVING ||
                   vp_tt.kind==ORDER ||
                   vp_tt.kind==FOR ? "identifier" : "other")));
    }

    public String tokenText()
    {
      return m_tt.image;
    }

    public int tokenPosition()
    {
      return m_tt.beginLine;
    }

    public String tokenType()
    {
      return m_ttype;
    }

    private Token  m_tt;
    private String m_ttype;
  }

  private static synchronized Vector getTokenVector(String sql)
  {
    // Compares references, not contents, so an equal SQL string held in a different object misses
    // the cache.
    return (sql == lastSQL) ? lastTokens : null;
  }

  private static synchronized void setTokenVector(String sql, Vector v)
  {
    lastSQL = sql;
    lastTokens = v;
  }

  public static synchronized void free()
  {
    lastSQL = null;
    lastTokens = null;
  }

  // Private data used for caching
  private static String lastSQL = null;
  private static Vector lastTokens = null;

}
