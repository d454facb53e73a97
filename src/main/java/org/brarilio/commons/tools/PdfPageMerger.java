/*
 * Merges whole PDFs by importing pages. initWithMethodConcatenate opens every input, merge copies
 * their pages in order into a new document and saves it, and close releases the inputs. The calls
 * must come in that order, with close only after merge has saved.
 */
package org.brarilio.commons.tools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

public class PdfPageMerger
{
  /**
   * Holds the open inputs between the calls; repeated init calls append more documents.
   */
  private final ArrayList<PDDocument> docs = new ArrayList<> ();

  /**
   * If a file fails to load, the documents loaded before it stay in the list until close.
   */
  public void initWithMethodConcatenate (final ArrayList<File> files) throws IOException
  {
    for (final File file : files)
      docs.add (PDDocument.load (file));
  }

  public void merge (final File outFile) throws IOException
  {
    try (PDDocument out = new PDDocument ())
    {
      // Imported pages share their streams with the inputs, so these stay open until close.
      for (final PDDocument doc : docs)
        for (final PDPage page : doc.getPages ())
          out.importPage (page);
      out.save (outFile);
    }
  }

  public void close () throws IOException
  {
    for (final PDDocument doc : docs)
      doc.close ();
  }
}
