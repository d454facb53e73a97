/*
 * Scans fontDir and all its subfolders for .ttf files and writes a JSON array with one object per
 * font to outputFile. scanFonts and writeOutput are protected so that a subclass can reuse the
 * scan and change what gets written, as the family list does.
 */
package org.brarilio.commandhandlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.brarilio.CommandHandler;

public class ListTrueTypeFontsHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    writeOutput (scanFonts ());
  }

  protected JsonArray scanFonts () throws Exception
  {
    JsonArray fonts = new JsonArray ();
    // The final true makes listFiles search subfolders as well.
    for (final File file : FileUtils.listFiles (getFile ("fontDir"), new String [] {"ttf"}, true))
    {
      // Each font is closed once its naming table has been read; a file that fails to parse aborts
      // the whole scan with that exception.
      try (TrueTypeFont ttf = new TTFParser ().parse (file))
      {
        // Each entry holds path, family and PostScript name in that order, e.g.
        // {"path":".../b.ttf","family":"Liberation Sans",...}.
        JsonObject font = new JsonObject ();
        font.addProperty ("path", file.getPath ());
        font.addProperty ("family", ttf.getNaming ().getFontFamily ());
        font.addProperty ("name", ttf.getNaming ().getPostScriptName ());
        fonts.add (font);
      }
    }
    return fonts;
  }

  protected void writeOutput (final JsonArray list) throws Exception
  {
    // The array is written as compact JSON in UTF-8, replacing any existing file.
    FileUtils.writeStringToFile (getFile ("outputFile"), list.toString (), StandardCharsets.UTF_8);
  }
}
