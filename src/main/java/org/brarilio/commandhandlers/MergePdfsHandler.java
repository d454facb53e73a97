/*
 * Concatenates the pages of the inputFiles PDFs, in array order, into outputFile using
 * PdfPageMerger.
 */
package org.brarilio.commandhandlers;

import com.google.gson.JsonElement;

import java.io.File;
import java.util.ArrayList;

import org.brarilio.CommandHandler;
import org.brarilio.commons.tools.PdfPageMerger;

public class MergePdfsHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    ArrayList<File> inputFiles = new ArrayList<> ();
    for (final JsonElement e : cmdObj.get ("inputFiles").getAsJsonArray ())
      inputFiles.add (new File (e.getAsString ()));

    PdfPageMerger merger = new PdfPageMerger ();
    // The inputs are loaded here and stay open through merge until close, because the imported
    // pages still read from them when the output is saved.
    merger.initWithMethodConcatenate (inputFiles);
    merger.merge (getFile ("outputFile"));
    merger.close ();
  }
}
