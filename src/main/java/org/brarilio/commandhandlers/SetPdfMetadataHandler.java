/*
 * Sets document information entries on the input PDF from the metadata JSON object and saves it;
 * entries not named there, such as the title, keep their values.
 */
package org.brarilio.commandhandlers;

import com.google.gson.JsonElement;

import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.brarilio.CommandHandler;

public class SetPdfMetadataHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    try (PDDocument doc = loadInput ())
    {
      PDDocumentInformation info = doc.getDocumentInformation ();
      for (final Map.Entry<String, JsonElement> e : cmdObj.get ("metadata").getAsJsonObject ().entrySet ())
        info.setCustomMetadataValue (e.getKey (), e.getValue ().getAsString ());
      saveOutput (doc);
    }
  }
}
