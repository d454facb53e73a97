/*
 * Prints an error and exits the JVM with status -1 when the file does not exist.
 */
package org.brarilio.commons.tools;

import java.io.File;

public class FileHelper
{
  public static void ensureFileExistsExit (final File file)
  {
    if (!file.exists ())
    {
      System.err.println ("File not found: " + file);
      System.exit (-1);
    }
  }
}
