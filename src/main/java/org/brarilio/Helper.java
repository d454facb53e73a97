/*
 * Re-decodes the command-line arguments in place when sun.jnu.encoding differs from the default
 * charset: each argument is turned back into bytes and then read again in the default charset.
 */
package org.brarilio;

import java.nio.charset.Charset;

public class Helper
{
  public static void fixCmdLineArgsEnc (final String [] args)
  {
    Charset jnu = Charset.forName (System.getProperty ("sun.jnu.encoding", Charset.defaultCharset ().name ()));
    if (jnu.equals (Charset.defaultCharset ()))
      return;

    // The JVM decoded the arguments with sun.jnu.encoding, but paths are in the default charset.
    for (int i = 0; i < args.length; i++)
      args [i] = new String (args [i].getBytes (jnu), Charset.defaultCharset ());
  }
}
