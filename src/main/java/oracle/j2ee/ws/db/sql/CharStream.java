package oracle.j2ee.ws.db.sql;

import java.io.IOException;
import java.io.InputStream;

/**
 * A simple character input reader. Unlike java.io.Reader this lower-level
 * CharStream has methods for accessing the prefix and suffix of the
 * character image of the most recently matched token.
 * <p>
 * This class is used internally by generated parsers. Reading past the end
 * of the input throws an IOException.
 * This CharStream implementation takes input from a String.
 */
public class CharStream implements oracle.j2ee.ws.db.publish.CharStream
{
    /**
     * A null input is read as the empty string, so the first readChar() or BeginToken() throws
     * IOException at once.
     */
    public CharStream(String s) 
    {
        m_s = s;
        if (s == null)
            m_s = "";

        m_pos = 0;
        m_begin_token = 0;
        m_length = m_s.length();
    }

    /**
     * Read one character from the input stream.
     */
    public char readChar() throws IOException 
    {
        if (m_pos >= m_length)
            throw new IOException("Reading past end of string");
        
        return m_s.charAt(m_pos++);
    }

    /**
     * Get the column number (always 0 here)
     */
    public int getColumn() 
    { 
        return getEndColumn(); 
    }

    public int getLine() 
    { 
        return getEndLine();
    }

    public int getEndColumn() 
    { 
        return 0;
    }

    /**
     * Positions are reported as the character offset into the string, exposed as the "line";
     * columns are always 0.
     */
    public int getEndLine() 
    { 
        return m_pos;
    }

    public int getBeginColumn() 
    {
        return 0;
    }

    public int getBeginLine() 
    {
        return m_begin_token;
    }

    /**
     * Retreat a number of characters. This is called in preparing for reading
     * the next token and in doing a multi-character backup in a tokenizer.
     */
    public void backup(int amount) 
    {
        // A backup larger than the current offset clamps at offset 0 and does not throw.
        m_pos -= amount;

        // never move before the start of the string
        if (m_pos < 0)
            m_pos = 0;
    }

    /**
     * Marks the start of a new token and returns its first character.
     */
    public char BeginToken() throws IOException 
    {
        // The token's start is fixed before the read, so GetImage() covers every character read
        // since this call.
        m_begin_token = m_pos;
        return readChar();
    }

    /**
     * Return the image of the most recent token.
     */
    public String GetImage() 
    {
        return m_s.substring(m_begin_token, m_pos);
    }


    /**
     * Returns an array of characters that make up the suffix of the match.
     * The array is a fresh copy so it can be kept in the token for later
     * reference.
     */
    public char[] GetSuffix(int len) 
    {
        // len must not exceed m_pos, or substring throws StringIndexOutOfBoundsException.
        return m_s.substring(m_pos - len, m_pos).toCharArray();
    }

    public void Done() 
    {
    }

    /** The buffer containing the character stream. */
    private String m_s;

    /** The current position in the buffer. */
    private int m_pos;

    /** The position where the current token starts. */
    private int m_begin_token;

    /** The length of the input string. */
    private int m_length;

    /**
     * This constructor is here to match the prototype for corresponding
     * constructor in generated token manager classes. The ErrorLog parameter
     * is meaningless and its value is ignored.
     */
    public CharStream(String s, ErrorLog el)
    {
        this(s);
    }

    /**
     * This constructor is here to match the prototype for corresponding
     * constructor in generated token manager classes. The input is the
     * stream's bytes in the given encoding (the default one for null); the
     * ErrorLog parameter is ignored.
     */
    public CharStream(InputStream is, String encoding, ErrorLog el) throws IOException
    {
        this(encoding == null ? new String(is.readAllBytes()) : new String(is.readAllBytes(), encoding));
    }
}
