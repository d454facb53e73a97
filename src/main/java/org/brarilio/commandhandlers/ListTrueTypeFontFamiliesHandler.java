/*
 * Writes the distinct font family names found by scanFonts as a sorted JSON array, reusing the
 * parent's scan and writeOutput.
 */
package org.brarilio.commandhandlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.TreeSet;

public class ListTrueTypeFontFamiliesHandler extends ListTrueTypeFontsHandler
{
  @Override
  public void doRun () throws Exception
  {
    // The TreeSet drops duplicates, so two files of one family give one entry, and it keeps the
    // names sorted.
    TreeSet<String> families = new TreeSet<> ();
    for (final JsonElement font : scanFonts ())
      families.add (font.getAsJsonObject ().get ("family").getAsString ());

    JsonArray list = new JsonArray ();
    families.forEach (list::add);
    writeOutput (list);
  }
}
