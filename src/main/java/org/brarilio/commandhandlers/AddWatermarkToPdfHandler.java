/*
 * Draws the required text as a watermark on every page of the input PDF and saves the result; the
 * font size is 60 unless fontSize is given.
 */
package org.brarilio.commandhandlers;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.brarilio.CommandHandler;

public class AddWatermarkToPdfHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    String text = cmdObj.get ("text").getAsString ();
    int fontSize = cmdObjEx.getInt ("fontSize", 60);
    try (PDDocument doc = loadInput ())
    {
      for (final PDPage page : doc.getPages ())
        drawCentredText (doc, page, text, fontSize, 0.8f, Math.PI / 4, page.getMediaBox ().getHeight () / 2);
      saveOutput (doc);
    }
  }
}
