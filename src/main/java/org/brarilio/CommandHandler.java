/*
 * Runs one JSON command, read either from a file or from standard input when the single argument
 * is "-", by looking up its "action" in a static registry and building a fresh handler for it.
 * handleCommand creates the handler reflectively, hands it the command with setCommand and then
 * calls run, which wraps the subclass's doRun. The protected helpers read the stored command, so
 * setCommand must come before any of them. Every failure path, whether bad input, an unknown
 * action or an exception from doRun, prints a message and ends the JVM with status -1.
 */
package org.brarilio;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.util.Matrix;
import org.brarilio.commandhandlers.AddPageNumbersToPdfHandler;
import org.brarilio.commandhandlers.AddWatermarkToPdfHandler;
import org.brarilio.commandhandlers.ApplyBlackenSecurityHandler;
import org.brarilio.commandhandlers.ChangePdfPageSizeHandler;
import org.brarilio.commandhandlers.CreateElectronicInvoiceHandler;
import org.brarilio.commandhandlers.CreatePdfOutlineHandler;
import org.brarilio.commandhandlers.ImagesToPdfHandler;
import org.brarilio.commandhandlers.JoinPdfsHandler;
import org.brarilio.commandhandlers.ListTrueTypeFontFamiliesHandler;
import org.brarilio.commandhandlers.ListTrueTypeFontsHandler;
import org.brarilio.commandhandlers.MergePdfsHandler;
import org.brarilio.commandhandlers.NupPdfHandler;
import org.brarilio.commandhandlers.OverlayPdfHandler;
import org.brarilio.commandhandlers.SetPdfMetadataHandler;
import org.brarilio.commandhandlers.SplitPdfHandler;
import org.brarilio.commons.tools.FileHelper;
import org.brarilio.misc.JsonObjectEx;

public abstract class CommandHandler implements Runnable
{
  /**
   * Maps each action name to its handler class. Lookups are exact and case-sensitive, and both
   * "imageToPdf" and "imagesToPdf" map to the same class.
   */
  protected static HashMap<String, Class<? extends CommandHandler>> cmdHandlerReg =
    new HashMap<>();

  static
  {
    cmdHandlerReg.put ("joinPdfs", JoinPdfsHandler.class);
    cmdHandlerReg.put ("createPdfOutline", CreatePdfOutlineHandler.class);
    cmdHandlerReg.put ("setPdfMetadata", SetPdfMetadataHandler.class);
    cmdHandlerReg.put ("imageToPdf", ImagesToPdfHandler.class);
    cmdHandlerReg.put ("imagesToPdf", ImagesToPdfHandler.class);
    cmdHandlerReg.put ("listTrueTypeFontFamilies", ListTrueTypeFontFamiliesHandler.class);
    cmdHandlerReg.put ("listTrueTypeFonts", ListTrueTypeFontsHandler.class);
    cmdHandlerReg.put ("addWatermarkToPdf", AddWatermarkToPdfHandler.class);
    cmdHandlerReg.put ("addPageNumbersToPdf", AddPageNumbersToPdfHandler.class);
    cmdHandlerReg.put ("overlayPdf", OverlayPdfHandler.class);
    cmdHandlerReg.put ("splitPdf", SplitPdfHandler.class);
    cmdHandlerReg.put ("nupPdf", NupPdfHandler.class);
    cmdHandlerReg.put ("applyBlackenSecurity", ApplyBlackenSecurityHandler.class);
    cmdHandlerReg.put ("changePdfPageSize", ChangePdfPageSizeHandler.class);
    cmdHandlerReg.put ("mergePdfs", MergePdfsHandler.class);
    cmdHandlerReg.put ("createElectronicInvoice", CreateElectronicInvoiceHandler.class);
  }

  /**
   * Both command views stay null until setCommand runs; the helpers below read cmdObj and throw if
   * called earlier.
   */
  protected JsonObject cmdObj;
  protected JsonObjectEx cmdObjEx;

  protected void setCommand (final JsonObject cmdObj)
  {
    this.cmdObj = cmdObj;
    this.cmdObjEx = new JsonObjectEx (cmdObj);
  }

  /**
   * Never returns normally, because System.exit ends the whole process.
   */
  protected void doInputError (final String msg)
  {
    System.err.println (msg);
    System.exit (-1);
  }

  protected void doError (final Throwable e)
  {
    e.printStackTrace ();
    System.exit (-1);
  }

  protected File createTempFile (final String suffix) throws IOException
  {
    return createTempFile ("pdf24_", suffix);
  }

  /**
   * Without "tempFileDir" the directory is null, and File.createTempFile then uses the JVM's
   * default temp directory. deleteOnExit removes the file when the JVM shuts down, including
   * through System.exit.
   */
  protected File createTempFile (final String prefix, final String suffix) throws IOException
  {
    File dir = null;
    if (cmdObj.has ("tempFileDir"))
      dir = new File (cmdObj.get ("tempFileDir").getAsString ());

    File file = File.createTempFile (prefix, suffix, dir);
    file.deleteOnExit ();

    return file;
  }

  /**
   * The key must be present, because get returns null for a missing key and the getAsString call
   * then throws.
   */
  protected File getFile (final String name)
  {
    return new File (cmdObj.get (name).getAsString ());
  }

  protected PDDocument loadInput () throws IOException
  {
    return PDDocument.load (getFile ("inputFile"));
  }

  protected void saveOutput (final PDDocument doc) throws IOException
  {
    doc.save (getFile ("outputFile"));
  }

  /**
   * Rotates about a point at the horizontal centre of the media box, y points above its lower edge
   * (angle in radians), then shifts back by half the text width and a third of the font size so
   * the text's middle sits on that point. Helvetica widths are in thousandths of the font size, so
   * a width of 2000 at size 12 is 24 points and the shift is -12.
   */
  protected void drawCentredText (final PDDocument doc, final PDPage page, final String text,
    final float size, final float gray, final double angle, final float y) throws IOException
  {
    PDRectangle box = page.getMediaBox ();
    Matrix m = Matrix.getRotateInstance (angle, box.getLowerLeftX () + box.getWidth () / 2,
      box.getLowerLeftY () + y);
    m.translate (-PDType1Font.HELVETICA.getStringWidth (text) / 2000 * size, -size / 3);
    // APPEND keeps the page's existing content; the last flag resets the graphics state so earlier
    // content transforms don't move the text.
    try (PDPageContentStream cs = new PDPageContentStream (doc, page, AppendMode.APPEND, true, true))
    {
      cs.setNonStrokingColor (gray);
      cs.beginText ();
      cs.setFont (PDType1Font.HELVETICA, size);
      cs.setTextMatrix (m);
      cs.showText (text);
      cs.endText ();
    }
  }

  /**
   * Appends a page of exactly width by height points and stretches the image to fill all of it,
   * embedding it losslessly.
   */
  protected void addImagePage (final PDDocument doc, final BufferedImage image, final float width,
    final float height) throws IOException
  {
    PDPage page = new PDPage (new PDRectangle (width, height));
    doc.addPage (page);
    try (PDPageContentStream cs = new PDPageContentStream (doc, page))
    {
      cs.drawImage (LosslessFactory.createFromImage (doc, image), 0, 0, width, height);
    }
  }

  protected abstract void doRun () throws Exception;

  /**
   * Any exception from doRun goes to doError, so run never returns after a failure.
   */
  public void run ()
  {
    try
    {
      doRun ();
    }
    catch (Exception e)
    {
      doError (e);
    }
  }

  /**
   * Returns null for an unregistered action. Otherwise it builds a new instance on each call,
   * which needs an accessible no-argument constructor; reflection failures are rethrown unchecked.
   */
  public static CommandHandler getHandlerForAction (final String action)
  {
    Class<? extends CommandHandler> cls = cmdHandlerReg.get (action);
    if (cls == null)
    {
      return null;
    }

    try
    {
      return cls.getDeclaredConstructor ().newInstance();
    }
    catch (Exception e)
    {
      throw new RuntimeException (e);
    }
  }

  public static void handleCommand (final JsonObject cmdObj)
  {
    String action = cmdObj.get ("action").getAsString ();
    // An empty action string stops the process before any lookup.
    if (action == null || action.isEmpty ())
    {
      System.err.println ("Command action can't be empty");
      System.exit (-1);
    }

    System.out.println ("Handle command with action: " + action);

    CommandHandler handler = getHandlerForAction (action);
    if (handler == null)
    {
      System.err.println ("Command handler not found");
      System.exit (-1);
    }

    // The command must be set before run, because doRun and the helpers read cmdObj.
    handler.setCommand (cmdObj);
    handler.run ();
  }

  public static void main (final String [] args) throws IOException
  {
    System.out.println ("PDF24 Command Handler");

    Helper.fixCmdLineArgsEnc (args);

    if (args.length != 1)
    {
      System.err.println ("Exactly one argument is required");
      System.exit (-1);
    }

    String commandFilePath = args [0];

    if (commandFilePath.equals ("-"))
    {
      // Standard input is decoded as UTF-8, the same as a command file.
      try (BufferedReader br = new BufferedReader (new InputStreamReader (System.in, "UTF-8")))
      {
        Gson gson = new Gson ();
        JsonObject cmdObj = gson.fromJson (br, JsonObject.class);
        handleCommand (cmdObj);
      }
    }
    else
    {
      File cmdFile = new File (commandFilePath);
      FileHelper.ensureFileExistsExit (cmdFile);
      try (BufferedReader br = new BufferedReader (new InputStreamReader (new FileInputStream (cmdFile), "UTF-8")))
      {
        Gson gson = new Gson ();
        JsonObject cmdObj = gson.fromJson (br, JsonObject.class);
        handleCommand (cmdObj);
      }
    }

    // Printed only when the handler returned without exiting the process.
    System.out.println ("Done");
  }
}
