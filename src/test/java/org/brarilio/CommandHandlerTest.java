/*
 * End-to-end checks that build small PDFs, images and fonts in a temporary folder, run each action
 * through CommandHandler.handleCommand with a JSON command, and inspect the output's pages, text,
 * outline, metadata or JSON. pdf makes the inputs, run builds the command, and out and text read
 * back the result. Every action writes to the same file, named out, so each assertion reads the
 * latest run.
 */
package org.brarilio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandHandlerTest
{
  /**
   * JUnit creates a new temp folder for each test method, so files made in one test are not seen
   * by another.
   */
  @TempDir
  File dir;

  // NAME.pdf, titled NAME, says NAME1, NAME2, ... on its pages.
  void pdf (final String name, final int pages) throws Exception
  {
    try (PDDocument doc = new PDDocument ())
    {
      // The title lets later checks confirm that actions keep existing metadata.
      doc.getDocumentInformation ().setTitle (name);
      for (int i = 1; i <= pages; i++)
      {
        PDPage page = new PDPage (PDRectangle.A4);
        doc.addPage (page);
        try (PDPageContentStream cs = new PDPageContentStream (doc, page))
        {
          cs.beginText ();
          cs.setFont (PDType1Font.HELVETICA, 12);
          // Page text is the name plus the 1-based page number, e.g. t2 for page 2 of t, and the
          // text assertions rely on this.
          cs.showText (name + i);
          cs.endText ();
        }
      }
      doc.save (file (name + ".pdf"));
    }
  }

  File file (final String name)
  {
    return new File (dir, name);
  }

  // Paths in fields start with @ for the temp folder.
  void run (final String action, final String fields)
  {
    // Fields use single quotes and unquoted names, which works because JsonParser.parseString
    // parses leniently; outputFile is always out, so each run overwrites the previous result.
    String json = "{outputFile:'@out',action:'" + action + "'," + fields + "}";
    // Every @ becomes the temp folder plus a slash, so '@a.pdf' names a.pdf there and '@' alone
    // names the folder itself; an @ anywhere else in the command would be replaced too.
    CommandHandler.handleCommand (JsonParser.parseString (json.replace ("@", dir + "/")).getAsJsonObject ());
  }

  PDDocument out () throws Exception
  {
    return PDDocument.load (file ("out"));
  }

  String text (final int page) throws Exception
  {
    PDFTextStripper stripper = new PDFTextStripper ();
    stripper.setStartPage (page);
    stripper.setEndPage (page);
    // Whitespace is removed so that strings like t2SECRET compare without regard to layout; page
    // is 1-based.
    return stripper.getText (out ()).replaceAll ("\\s", "");
  }

  @Test
  void joinAndMerge () throws Exception
  {
    pdf ("a", 1);
    pdf ("b", 2);
    pdf ("c", 3);
    // a, b and c have 1, 2 and 3 pages; an entry can be a plain path or an object with a path plus
    // an outlineName or a name.
    run ("joinPdfs", "createBookmarks:true,inputFiles:['@a.pdf',{path:'@b.pdf',outlineName:'B_x'},{path:'@c.pdf',name:'c_d.pdf'}]");
    PDDocument doc = out ();
    String marks = "";
    for (final PDOutlineItem item : doc.getDocumentCatalog ().getDocumentOutline ().children ())
      marks += item.getTitle () + doc.getPages ().indexOf (item.findDestinationPage (doc)) + ",";
    // The bookmarks read a from the file name, B_x exactly as given by outlineName, and c d from
    // name with its extension dropped and the underscore turned into a space, pointing at page
    // indexes 0, 1 and 3.
    assertEquals ("a0,B_x1,c d3,", marks);
    // Page 6 is the last page of c, after a's 1 page and b's 2.
    assertEquals ("c3", text (6));

    run ("mergePdfs", "inputFiles:['@a.pdf','@b.pdf','@c.pdf']");
    // Merging also gives 1+2+3 pages, and page 4 is the first page of c.
    assertEquals ("c1", text (4));
  }

  @Test
  void textOnPages () throws Exception
  {
    pdf ("t", 3);
    pdf ("s", 1);
    run ("addWatermarkToPdf", "inputFile:'@t.pdf',text:'SECRET'");
    // The watermark text is extracted after the page's own text.
    assertEquals ("t2SECRET", text (2));
    run ("addPageNumbersToPdf", "inputFile:'@t.pdf',format:'Page %d of %d'");
    // Each run reads t.pdf afresh, so page 2 has its number but no watermark.
    assertEquals ("t2Page2of3", text (2));
    run ("overlayPdf", "inputFile:'@t.pdf',overlayFile:'@s.pdf',position:'background'");
    // The overlay's single page goes onto every page, here page 3, and s1 comes first in the
    // extracted text.
    assertEquals ("s1t3", text (3));
  }

  @Test
  void pageLayouts () throws Exception
  {
    pdf ("n", 5);
    run ("nupPdf", "inputFile:'@n.pdf'");
    // Two cells per sheet put pages 1–2, 3–4 and 5 on three sheets, so sheet 3 holds only n5.
    assertEquals ("n5", text (3));
    // A 2×1 grid doubles the sheet width to 2 × 595.28 points.
    assertEquals (PDRectangle.A4.getWidth () * 2, out ().getPage (2).getMediaBox ().getWidth ());
    run ("changePdfPageSize", "inputFile:'@n.pdf',width:300,height:300");
    // Every page, here the fifth, becomes 300 points high.
    assertEquals (300, out ().getPage (4).getMediaBox ().getHeight ());
    run ("applyBlackenSecurity", "inputFile:'@n.pdf',dpi:20");
    // The rasterised page has no extractable text, yet all 5 pages are still there.
    assertEquals ("", text (5));
    assertEquals (5, out ().getNumberOfPages ());
    run ("splitPdf", "inputFile:'@n.pdf',outputDir:'@',pagesPerFile:2");
    // Two pages per file split 5 pages into n-1, n-2 and n-3, and the last of these has 1 page.
    assertEquals (1, PDDocument.load (file ("n-3.pdf")).getNumberOfPages ());
  }

  @Test
  void outlineMetadataImages () throws Exception
  {
    pdf ("o", 3);
    // A1 is nested under A and points at page 3.
    run ("createPdfOutline", "inputFile:'@o.pdf',outline:[{title:'A',page:1,children:[{title:'A1',page:3}]}]");
    PDDocument doc = out ();
    PDOutlineItem child = doc.getDocumentCatalog ().getDocumentOutline ().getFirstChild ().getFirstChild ();
    // Page 3 is index 2 in the page list.
    assertEquals (2, doc.getPages ().indexOf (child.findDestinationPage (doc)));
    run ("setPdfMetadata", "inputFile:'@o.pdf',metadata:{Author:'Y'}");
    // The title set by pdf survives the metadata change, while Author comes from the new entry.
    assertEquals ("o", out ().getDocumentInformation ().getTitle ());
    assertEquals ("Y", out ().getDocumentInformation ().getAuthor ());

    // The png is 20×10 and the jpg 5×8 pixels, so page 2 of the result must be 5×8 points.
    ImageIO.write (new BufferedImage (20, 10, BufferedImage.TYPE_INT_RGB), "png", file ("i.png"));
    ImageIO.write (new BufferedImage (5, 8, BufferedImage.TYPE_INT_RGB), "jpg", file ("i.jpg"));
    run ("imagesToPdf", "inputFiles:['@i.png','@i.jpg']");
    assertEquals ("[0.0,0.0,5.0,8.0]", out ().getPage (1).getMediaBox ().toString ());
  }

  @Test
  void fontsAndInvoice () throws Exception
  {
    // The same font twice, once in a subfolder: two fonts, one family.
    for (final String name : new String [] {"a.ttf", "sub/b.ttf"})
      FileUtils.copyURLToFile (PDDocument.class.getResource ("/org/apache/pdfbox/resources/ttf/LiberationSans-Regular.ttf"), file (name));
    // With '@' as fontDir, the scan covers the temp root and its sub folder.
    run ("listTrueTypeFontFamilies", "fontDir:'@'");
    // The two files of one family collapse into a single entry.
    assertEquals ("[\"Liberation Sans\"]", Files.readString (file ("out").toPath ()));
    run ("listTrueTypeFonts", "fontDir:'@'");
    // The b.ttf entry shows the path, family and name fields written in that order.
    assertTrue (Files.readString (file ("out").toPath ()).contains ("b.ttf\",\"family\":\"Liberation Sans\",\"name\":\"LiberationSans"));

    pdf ("e", 1);
    // A minimal root element is enough, since the check is only that the bytes are embedded
    // unchanged.
    String xml = "<rsm:CrossIndustryInvoice/>";
    Files.writeString (file ("e.xml").toPath (), xml);
    run ("createElectronicInvoice", "inputFile:'@e.pdf',xmlFile:'@e.xml'");
    // The embedded file named factur-x.xml must hold exactly the XML that was written.
    assertEquals (xml, new String (out ().getDocumentCatalog ().getNames ().getEmbeddedFiles ().getNames ().get ("factur-x.xml").getEmbeddedFile ().toByteArray ()));
  }
}
