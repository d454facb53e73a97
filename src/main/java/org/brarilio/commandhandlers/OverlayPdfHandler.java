/*
 * Lays the pages of overlayFile over or under every page of the input PDF and saves the combined
 * document that Overlay returns.
 */
package org.brarilio.commandhandlers;

import java.util.HashMap;

import org.apache.pdfbox.multipdf.Overlay;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.brarilio.CommandHandler;

public class OverlayPdfHandler extends CommandHandler
{
  @Override
  public void doRun () throws Exception
  {
    String position = cmdObjEx.getString ("position", "foreground");
    try (PDDocument doc = loadInput (); PDDocument overlayDoc = PDDocument.load (getFile ("overlayFile")))
    {
      Overlay overlay = new Overlay ();
      overlay.setInputPDF (doc);
      overlay.setDefaultOverlayPDF (overlayDoc);
      // position is upper-cased to match the enum constant, so 'background' selects BACKGROUND;
      // any other name makes valueOf throw IllegalArgumentException.
      overlay.setOverlayPosition (Overlay.Position.valueOf (position.toUpperCase ()));
      // The empty map gives no page-specific overlays, so the default overlay is used for every
      // page.
      saveOutput (overlay.overlay (new HashMap<> ()));
    }
  }
}
