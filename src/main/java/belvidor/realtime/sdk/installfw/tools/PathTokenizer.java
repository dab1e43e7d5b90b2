package belvidor.realtime.sdk.installfw.tools;

import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

import belvidor.realtime.sdk.installfw.helpers.PlatformHelper;

/**
 * Platform independent tokenizer.
 */
public class PathTokenizer implements Enumeration
{
  /** The tokenizer. */
  private StringTokenizer tokenizer = null;

  /** The look ahead string. */
  private String look_ahead = null;

  /** Is DOS file system. */
  private boolean dos_file_system = true;

  /** Is current platform a NetWare. */
  private boolean on_netware = false;

  /**
   * Constructs a new path tokenizer.
   * <p>
   * @param path the system path.
   */
  public PathTokenizer ( String path )
  {
    // On NetWare the delimiters are returned as tokens, so the "vol:path" volume syntax can be
    // rebuilt from its pieces.
    on_netware = PlatformHelper.getInstance ().isFamily ( "netware" );

    if ( on_netware )
      tokenizer = new StringTokenizer ( path, ":;", true );
    else
      tokenizer = new StringTokenizer ( path, ":;", false );

    // A ';' path separator is taken to mean drive-letter paths, where a single letter followed by
    // a path starting with a slash is joined back together, as in "C" and "\tmp" giving "C:\tmp".
    dos_file_system = File.pathSeparatorChar == ';';
  }

  @Override
  public boolean hasMoreElements()
  {
  	return hasMoreTokens ();
  }

  /**
   * Has more tokens.
   * <br><br>
   * <p>
   * @return <b>true</b> if there are more tokens.
   * <br>
   * <P>
   */
  public boolean hasMoreTokens()
  {
    if ( look_ahead != null )
      return true;

    return tokenizer.hasMoreElements ();
  }

  @Override
  public Object nextElement()
  {
  	return nextToken ();
  }

  /**
   * Gets the next token.
   * <br><br>
   * <p>
   * @return the next token.
   * <br>
   * <P>
   */
  public String nextToken()
  {
    String token = null;

    if ( look_ahead == null )
      token = tokenizer.nextToken ().trim ();
    else
    {
      token = look_ahead;
      look_ahead = null;
    }

    // Non-NetWare platforms.
    if ( !on_netware )
    {
    	// Check for look ahead only for windows-type platforms.
      if ( token.length () == 1 && Character.isLetter ( token.charAt ( 0 ) ) && dos_file_system )
      {
        if ( tokenizer.hasMoreElements () )
        {
          String next_token = tokenizer.nextToken ().trim ();

          // A following token that does not start with a slash is a separate entry, so it is held
          // back and returned next time rather than lost.
          if ( !( next_token.startsWith ( "\\" ) || next_token.startsWith ( "/" ) ) )
            look_ahead = next_token;
          else
            token += ":" + next_token;
        }
      }
    }
    else
    {
      if ( token.equals ( File.pathSeparator ) || token.equals ( ":" ) )
        token = tokenizer.nextToken ().trim ();

      if ( tokenizer.hasMoreElements () )
      {
        String next_token = tokenizer.nextToken ().trim ();

        if ( !( next_token.equals ( File.pathSeparator ) ) )
        {
          if ( next_token.equals ( ":" ) )
          {
            if ( !( token.startsWith ( "/" ) || token.startsWith ( "\\" )
                    || token.startsWith ( "." ) || token.startsWith ( ".." ) ) )
            {
              // This assumes another token follows the colon; when the path ends right after it,
              // StringTokenizer throws NoSuchElementException.
              String next_next_token = tokenizer.nextToken ().trim ();

              if ( next_next_token.equals ( File.pathSeparator ) )
                token += ":" + next_next_token;
              else
              {
                // The volume keeps its colon and the following path piece is held back for the
                // next call.
                token += ":";
                look_ahead = next_next_token;
              }
            }
          }
          else
            look_ahead = next_token;
        }
      }
    }

    return token;
  }

}
