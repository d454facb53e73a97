/*
 * Builds a new PDF with one page per input image, in the order of the inputFiles array, and saves
 * it.
 */
package org.brarilio.commandhandlers;

import com.google.gson.JsonElement;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.brarilio.CommandHandler;

public class ImagesToPdfHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    try (PDDocument doc = new PDDocument ())
    {
      for (final JsonElement e : cmdObj.get ("inputFiles").getAsJsonArray ())
      {
        BufferedImage image = ImageIO.read (new File (e.getAsString ()));
        // The image's pixel width and height are used as the page size, so a 5×8 image yields a
        // 5×8-point page.
        addImagePage (doc, image, image.getWidth (), image.getHeight ());
      }
      saveOutput (doc);
    }
  }
}
