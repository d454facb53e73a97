/*
 * Embeds an invoice XML file into a PDF with the Mustang ZUGFeRD exporter and writes the result to
 * outputFile, where the XML ends up as factur-x.xml.
 */
package org.brarilio.commandhandlers;

import org.apache.commons.io.FileUtils;
import org.brarilio.CommandHandler;
import org.mustangproject.ZUGFeRD.ZUGFeRDExporterFromA3;

public class CreateElectronicInvoiceHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    try (ZUGFeRDExporterFromA3 exporter = new ZUGFeRDExporterFromA3 ())
    {
      // The input and output paths go in as raw strings; only xmlFile is resolved through getFile.
      exporter.load (cmdObj.get ("inputFile").getAsString ());
      exporter.setXML (FileUtils.readFileToByteArray (getFile ("xmlFile")));
      exporter.export (cmdObj.get ("outputFile").getAsString ());
    }
  }
}
