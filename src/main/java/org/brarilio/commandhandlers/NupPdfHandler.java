/*
 * Places several input pages on each output sheet in a grid of cols by rows, 2×1 by default. Each
 * sheet is the first input page's size times the grid. Every input page is imported as a form and
 * drawn into its cell, filling left to right and then from the top row down.
 */
package org.brarilio.commandhandlers;

import org.apache.pdfbox.multipdf.LayerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.util.Matrix;
import org.brarilio.CommandHandler;

public class NupPdfHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    int cols = cmdObjEx.getInt ("cols", 2);
    int rows = cmdObjEx.getInt ("rows", 1);
    try (PDDocument in = loadInput (); PDDocument out = new PDDocument ())
    {
      // Only the first page's media box sets the cell size; later pages are drawn unscaled into
      // cells of that size.
      PDRectangle box = in.getPage (0).getMediaBox ();
      LayerUtility layerUtility = new LayerUtility (out);
      PDPageContentStream cs = null;
      for (int i = 0; i < in.getNumberOfPages (); i++)
      {
        // slot is the cell index on the current sheet; it wraps to 0 every cols*rows pages, and
        // that starts a new sheet.
        int slot = i % (cols * rows);
        if (slot == 0)
        {
          // The previous sheet's stream is closed before the next sheet's stream is opened.
          if (cs != null)
            cs.close ();
          PDPage page = new PDPage (new PDRectangle (box.getWidth () * cols, box.getHeight () * rows));
          out.addPage (page);
          cs = new PDPageContentStream (out, page);
        }
        // Saving and restoring the state stops one cell's translation from adding to the next.
        cs.saveGraphicsState ();
        // The column is slot % cols and the row from the top is slot / cols, flipped because PDF y
        // grows upward: with 2×2, slot 2 is column 0, row 1, so it lands at x=0, y=0, the
        // bottom-left cell.
        cs.transform (Matrix.getTranslateInstance (slot % cols * box.getWidth (),
          (rows - 1 - slot / cols) * box.getHeight ()));
        cs.drawForm (layerUtility.importPageAsForm (in, i));
        cs.restoreGraphicsState ();
      }
      // Closes the last sheet's stream, which the loop leaves open.
      cs.close ();
      saveOutput (out);
    }
  }
}
