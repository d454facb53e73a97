/*
 * Writes a page label on every page of the input PDF using drawCentredText, then saves the result.
 */
package org.brarilio.commandhandlers;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.brarilio.CommandHandler;

public class AddPageNumbersToPdfHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    String format = cmdObjEx.getString ("format", "%d");
    try (PDDocument doc = loadInput ())
    {
      int count = doc.getNumberOfPages ();
      for (int i = 0; i < count; i++)
        drawCentredText (doc, doc.getPage (i), String.format (format, i + 1, count), 10, 0, 0, 20);
      saveOutput (doc);
    }
  }
}
