/*
 * Splits the input PDF into files of pagesPerFile pages each, 1 by default, named after the input
 * file and written into outputDir.
 */
package org.brarilio.commandhandlers;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.multipdf.Splitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.brarilio.CommandHandler;

public class SplitPdfHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    // Only the last extension is removed, so n.pdf becomes n and its parts become n-1.pdf, n-2.pdf
    // and so on.
    String name = FilenameUtils.removeExtension (getFile ("inputFile").getName ());
    try (PDDocument doc = loadInput ())
    {
      Splitter splitter = new Splitter ();
      // With 5 pages and 2 per file, the parts hold 2, 2 and 1 pages, the last one being n-3.pdf.
      splitter.setSplitAtPage (cmdObjEx.getInt ("pagesPerFile", 1));
      List<PDDocument> parts = splitter.split (doc);
      for (int i = 0; i < parts.size (); i++)
        try (PDDocument part = parts.get (i))
        {
          // Each part is closed by its try block right after it is saved.
          part.save (new File (getFile ("outputDir"), name + "-" + (i + 1) + ".pdf"));
        }
    }
  }
}
