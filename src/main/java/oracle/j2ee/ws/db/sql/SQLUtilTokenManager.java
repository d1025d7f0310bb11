package oracle.j2ee.ws.db.sql;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Utility to obtain tokens from a CharStream without a Parser.
 */

class SQLUtilTokenManager extends SQLParserTokenManager
{

    public SQLUtilTokenManager(ErrorLog el, CharStream stream)
    {
       super(stream);
       m_el=el;
       m_errcount=0;
       m_got_tokens=false;
    }

    public SQLUtilTokenManager(ErrorLog el, String sql)
    {
       this(el, new CharStream(sql));
    }

   /**
    * Get an Enumeration of Tokens.
    */
   public Enumeration getTokens()
   {
     // The token manager reads its CharStream once, so a second enumeration would see no tokens.
     if (m_got_tokens)
     {
        throw new IllegalArgumentException(
         "SQLUtilTokenManager: tried to call getTokens() more than once.");
     }
     m_got_tokens=true;
     return new TokenEnum();
   }

  /* Supports the getTokens() method. */
  class TokenEnum implements Enumeration
  {
    /* look ahead one token */
    private Token m_next_token;
    /* true iff we have read an EOF token */
    private boolean m_seen_eof;

    TokenEnum()
    {
      // Leading whitespace is skipped so the first lookahead is a real token or EOF.
      m_next_token = getNextToken();
      while (m_next_token!=null && 
             m_next_token.kind == WHITE_SPACE)
      {
        m_next_token = getNextToken();
      }

      m_seen_eof = (m_next_token == null ||
                    m_next_token.kind == EOF);
    }

    public boolean hasMoreElements()
    {
      if (m_seen_eof)
      {
        return false;
      }

      // We've looked ahead to see if there was another token.
      if (m_next_token!=null)
      {
        return true;
      }

      // Otherwise, pull the next token
      try
      {
        m_next_token = getNextToken();
        while (m_next_token!=null && 
               m_next_token.kind == WHITE_SPACE)
        {
          m_next_token = getNextToken();
        }
      }
      catch (Exception exn)
      {
        // A tokenizer failure is read as end of input, ending the enumeration without an error.
        m_next_token=null;
      }

      if (m_next_token==null || 
          m_next_token.kind == EOF)
      {
        m_next_token = null;
        m_seen_eof = true;
      }

      return !m_seen_eof;
    }

    public Object nextElement()
    {
      // hasMoreElements() fills the lookahead, which is then cleared so the next call reads a new
      // token.
      if (hasMoreElements())
      {
        Token next_token=m_next_token;
        m_next_token = null;
        return next_token;
      }
      else
      {
        throw new NoSuchElementException(
          "SQLUtilTokenManager.getTokens().nextElement()");
      }
    }
  }

   public int getErrorCount()
   {
     return m_errcount;
   }


   // Private data:
   private ErrorLog m_el;
   private int m_errcount;
   /* Keep things from calling getTokens() twice. */
   private boolean m_got_tokens;

}
