/*
 * Flattens a PDF into pictures: each input page is rendered to a bitmap at the requested DPI (150
 * by default) and added as an image page to a new document, so no extractable text is left.
 */
package org.brarilio.commandhandlers;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.brarilio.CommandHandler;

public class ApplyBlackenSecurityHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    int dpi = cmdObjEx.getInt ("dpi", 150);
    try (PDDocument in = loadInput (); PDDocument out = new PDDocument ())
    {
      PDFRenderer renderer = new PDFRenderer (in);
      for (int i = 0; i < in.getNumberOfPages (); i++)
      {
        PDRectangle box = in.getPage (i).getCropBox ();
        // The crop box's size is passed rather than the bitmap's pixel size, so the new page keeps
        // the visible area's dimensions whatever the DPI.
        addImagePage (out, renderer.renderImageWithDPI (i, dpi), box.getWidth (), box.getHeight ());
      }
      saveOutput (out);
    }
  }
}
