/*
 * Resizes every page of the input PDF to the given width and height in points, scaling the
 * existing content uniformly so it fits, centring it, and then saving the result.
 */
package org.brarilio.commandhandlers;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.util.Matrix;
import org.brarilio.CommandHandler;

public class ChangePdfPageSizeHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    float width = cmdObj.get ("width").getAsFloat ();
    float height = cmdObj.get ("height").getAsFloat ();
    try (PDDocument doc = loadInput ())
    {
      for (final PDPage page : doc.getPages ())
      {
        PDRectangle box = page.getMediaBox ();
        // The smaller ratio keeps the aspect ratio and fits both sides: A4 (595×842) into 300×300
        // gives min(0.504, 0.356), which is 0.356.
        float scale = Math.min (width / box.getWidth (), height / box.getHeight ());
        // PREPEND puts the transform ahead of the page's own content so that it applies to all of
        // it; the final true compresses the new stream.
        try (PDPageContentStream cs = new PDPageContentStream (doc, page, AppendMode.PREPEND, true))
        {
          // The translation centres the scaled box and cancels a non-zero lower-left origin; for
          // A4 into 300×300 the x offset is (300 − 595×0.356)/2, which is about 44.
          cs.transform (new Matrix (scale, 0, 0, scale,
            (width - box.getWidth () * scale) / 2 - box.getLowerLeftX () * scale,
            (height - box.getHeight () * scale) / 2 - box.getLowerLeftY () * scale));
        }
        page.setMediaBox (new PDRectangle (width, height));
        // With no crop box, the new media box becomes the visible area; an old crop box would
        // still use the unscaled coordinates.
        page.setCropBox (null);
      }
      saveOutput (doc);
    }
  }
}
