/*
 * Joins the PDFs listed in "inputFiles" into "outputFile". Each entry is a path string or an
 * object with "path". The files are first merged into a temp file by PDFBox's merger. If that
 * throws, or the file is missing afterwards, the pages are concatenated into the same temp file by
 * a second merger. When "createBookmarks" is true, the merged file is reloaded and given one
 * outline entry per input, then saved to a new temp file. Whichever temp file results is copied to
 * the output path.
 */
package org.brarilio.commandhandlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.brarilio.CommandHandler;
import org.brarilio.commons.tools.PdfPageMerger;

public class JoinPdfsHandler extends CommandHandler
{
  @Override
  public void doRun () throws IOException
  {
    ArrayList<File> inputFiles = new ArrayList<> ();

    JsonArray inFiles = cmdObj.get ("inputFiles").getAsJsonArray ();
    // An entry that is neither a string nor an object ends the process via doInputError.
    for (final JsonElement e : inFiles)
    {
      if (e.isJsonPrimitive ())
      {
        inputFiles.add (new File (e.getAsString ()));
      }
      else if (e.isJsonObject ())
      {
        String filePath = e.getAsJsonObject ().get ("path").getAsString ();
        inputFiles.add (new File (filePath));
      }
      else
      {
        doInputError ("Invalid input files element: " + e);
      }
    }

    File tempFile = createTempFile (".pdf");

    try
    {
      PDFMergerUtility merger = new PDFMergerUtility ();
      // Lets the merge carry on when combining the inputs' form fields fails, instead of aborting.
      merger.setIgnoreAcroFormErrors (true);
      merger.setDestinationFileName (tempFile.getPath ());
      merger.setDestinationDocumentInformation (getDocInfo());
      for (final File input : inputFiles)
      {
        merger.addSource (input);
      }
      // Buffers merge data in temp files rather than main memory, so large inputs don't have to
      // fit in the heap.
      merger.mergeDocuments (MemoryUsageSetting.setupTempFileOnly ());

      // A missing result file is treated like a thrown error, so control reaches the fallback
      // below.
      if (!tempFile.exists ())
      {
        throw new RuntimeException ("Error merging files");
      }
    }
    catch (Exception e)
    {
      // Fall back to page-by-page concatenation
      e.printStackTrace ();
      System.err.println ("Error occurred, trying alternative merger");

      // The fallback writes to the same tempFile, so the code after the catch works the same
      // whichever merger produced it.
      PdfPageMerger pageMerger = new PdfPageMerger ();
      pageMerger.initWithMethodConcatenate (inputFiles);
      pageMerger.merge (tempFile);
      pageMerger.close ();
    }

    // An absent key or a false value skips the outline.
    if (cmdObj.has ("createBookmarks") && cmdObj.get ("createBookmarks").getAsBoolean ())
    {
      tempFile = createBookmarks (tempFile);
    }

    File outFile = new File (cmdObj.get ("outputFile").getAsString ());
    // Replaces any existing output file with the temp result.
    FileUtils.copyFile (tempFile, outFile);
  }

  /**
   * Walks "inputFiles" again in the same order as the merge and assumes the merged pages follow
   * that order. Each bookmark points at the running sum of earlier inputs' page counts, so inputs
   * of 3 and 5 pages get bookmarks at page indexes 0 and 3.
   */
  private File createBookmarks (File outFile) throws IOException
  {
    try (PDDocument doc = PDDocument.load (outFile))
    {
      PDDocumentOutline outline = new PDDocumentOutline ();
      doc.getDocumentCatalog ().setDocumentOutline (outline);

      int destPageIndex = 0;
      JsonArray inFiles = cmdObj.get ("inputFiles").getAsJsonArray ();
      for (final JsonElement e : inFiles)
      {
        String inName = null;
        File inFile = null;
        if (e.isJsonPrimitive ())
        {
          inFile = new File (e.getAsString ());
          inName = inFile.getName ();
          // A bare path becomes a title by dropping the extension and turning underscores into
          // spaces, so "annual_report.pdf" becomes "annual report".
          inName = FilenameUtils.removeExtension (inName).replace ('_', ' ');
        }
        else if (e.isJsonObject ())
        {
          JsonObject o = e.getAsJsonObject ();

          inFile = new File (o.get ("path").getAsString ());
          // "outlineName" is used verbatim; "name" and the file name go through the same extension
          // and underscore cleanup.
          if (o.has ("outlineName"))
          {
            inName = o.get ("outlineName").getAsString ();
          }
          else if (o.has ("name"))
          {
            inName = o.get ("name").getAsString ();
            inName = FilenameUtils.removeExtension (inName).replace ('_', ' ');
          }
          else
          {
            inName = inFile.getName ();
            inName = FilenameUtils.removeExtension (inName).replace ('_', ' ');
          }
        }
        else
        {
          doInputError ("Invalid input files element: " + e);
        }

        // Each input is reopened only to count its pages for the next bookmark's start index.
        try (PDDocument in = PDDocument.load (inFile))
        {
          // Opening the bookmark scrolls to the input's first page, zoomed to fit its width.
          PDPageDestination dest = new PDPageFitWidthDestination ();
          dest.setPage (doc.getPage (destPageIndex));

          PDOutlineItem bookmark = new PDOutlineItem ();

          bookmark.setDestination (dest);
          bookmark.setTitle (inName);
          outline.addLast (bookmark);

          destPageIndex += in.getNumberOfPages ();
        }
      }

      // The loaded document still reads from outFile, so it is saved to a fresh temp file instead
      // of over its own source.
      File newOutFile = createTempFile (".pdf");
      doc.save (newOutFile);
      return newOutFile;
    }
  }

  private PDDocumentInformation getDocInfo()
  {
    // The creation date is the moment of the merge. Creator and producer get a fixed label.
    PDDocumentInformation info = new PDDocumentInformation();
    info.setCreator("PDF24");
    info.setProducer("PDF24");
    info.setCreationDate(Calendar.getInstance ());

    return info;
  }
}
