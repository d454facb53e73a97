/*
 * Replaces the input PDF's bookmark outline with one built from a JSON tree, then saves the
 * result. doRun sets a fresh outline on the catalog before anything is added. addItems then walks
 * the JSON array recursively, attaching each item to its parent node and going down into its
 * children.
 */
package org.brarilio.commandhandlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.brarilio.CommandHandler;

public class CreatePdfOutlineHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    try (PDDocument doc = loadInput ())
    {
      PDDocumentOutline outline = new PDDocumentOutline ();
      // Setting a new outline discards any existing bookmarks rather than merging with them.
      doc.getDocumentCatalog ().setDocumentOutline (outline);
      addItems (doc, outline, cmdObj.get ("outline").getAsJsonArray ());
      saveOutput (doc);
    }
  }

  /**
   * Each item needs a title and a 1-based page number; page 1 maps to index 0 of the page list.
   */
  private void addItems (final PDDocument doc, final PDOutlineNode parent, final JsonArray items)
  {
    for (final JsonElement e : items)
    {
      JsonObject o = e.getAsJsonObject ();
      // A fit-width destination opens the target page scaled to the viewer's width.
      PDPageFitWidthDestination dest = new PDPageFitWidthDestination ();
      dest.setPage (doc.getPage (o.get ("page").getAsInt () - 1));

      PDOutlineItem bookmark = new PDOutlineItem ();
      bookmark.setDestination (dest);
      bookmark.setTitle (o.get ("title").getAsString ());
      // addLast keeps sibling bookmarks in the same order as the JSON array.
      parent.addLast (bookmark);
      // Recursion nests the children under the bookmark just added:
      // {title:'A',page:1,children:[{title:'A1',page:3}]} makes A1 a child of A that points at
      // page index 2.
      if (o.has ("children"))
        addItems (doc, bookmark, o.get ("children").getAsJsonArray ());
    }
  }
}
