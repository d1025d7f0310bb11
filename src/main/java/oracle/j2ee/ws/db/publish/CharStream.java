package oracle.j2ee.ws.db.publish;

import java.io.IOException;

/**
 * The character input of a generated token manager. Unlike java.io.Reader
 * it can back up, and it gives the image and position of the token being
 * matched.
 */
public interface CharStream
{
    /**
     * Read the next character; at the end of input this throws IOException.
     */
    char readChar() throws IOException;

    /**
     * Column of the last character read.
     */
    int getColumn();

    /**
     * Line of the last character read.
     */
    int getLine();

    /**
     * Column of the last character of the current token.
     */
    int getEndColumn();

    /**
     * Line of the last character of the current token.
     */
    int getEndLine();

    /**
     * Column of the first character of the current token, as marked by BeginToken.
     */
    int getBeginColumn();

    /**
     * Line of the first character of the current token.
     */
    int getBeginLine();

    /**
     * Go back amount characters, to be read again.
     */
    void backup(int amount);

    /**
     * Mark the start of a new token and return its first character.
     */
    char BeginToken() throws IOException;

    /**
     * The characters read since the last BeginToken().
     */
    String GetImage();

    /**
     * The last len characters of the current token.
     */
    char[] GetSuffix(int len);

    /**
     * Release the input; the stream is not used afterwards.
     */
    void Done();
}
