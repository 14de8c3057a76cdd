/*
 * Store button for a product: a click either requests an offer for product 30000 or starts a
 * purchase by SKU, and drawing shows an amount, a title and a price. loadPrice must run before a
 * click does anything, since onClick returns while price is null.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.core.billing.PurchaseManager;
import com.calvora.core.offer.OfferClient;
import com.calvora.batch.Renderer;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;

class PurchaseButton extends Button implements ClickListener
{
  /**
   * Holds the displayed amount in the digits above the last four; see drawSelf.
   */
  private long productId;
  private int textId;
  public String productSku;
  private String price;
  
  public PurchaseButton(long productId, int textId, String sku)
  {
    super(TextTable.getText(textId));
    this.productId = productId;
    this.textId = textId;
    this.productSku = sku;
  }
  
  @Override
  public void onClick(int x, int y)
  {
    // Nothing to buy until the price has been loaded
    if (this.price == null) {
      return;
    }
    
    // Product 30000 sends the user ID with the suffix :1 to OfferClient instead of buying; other
    // products log the event and purchase the SKU with the user ID as a string.
    if (this.productId == 30000L) {
      OfferClient.getInstance().request(GameContext.attackerView.userInfo.getID() + ":1");

    }
    else
    {
      EventLogger.logEvent("IAP1addPayment");
      

       PurchaseManager.getInstance().purchase(this.productSku, "" + GameContext.attackerView.userInfo.getID());
    }
  }
  
  public void loadPrice()
  {
     this.price = PurchaseManager.getInstance().getPrice(this.productSku);
    

    // A price such as 4.00 becomes 4, while 4.50 stays as it is.
    if (this.price.endsWith(".00")) {
      this.price = this.price.substring(0, this.price.length() - 3);
    }
  }
  
  @Override
  protected String getTypeName()
  {
    return "IAPUIButton";
  }
  
  @Override
  protected void drawSelf(DrawCommand[] out)
  {
    // A scalePercent of 80 with a scale of 100 gives 80, so the offset of 60 below becomes 48.
    float percent = this.scalePercent * this.scale / 100.0F;
    

    // Layers the second-to-last and last texture frames under the button's own frame, then adds
    // the highlight when pressed.
    this.renderer.drawFrame(out, this.texture, this.getX(), this.getY(), this.texture.getLength() - 2, percent);
    

    this.renderer.drawFrameBlended(out, this.texture, this.getX(), this.getY(), 
      this.texture.getLength() - 1, 255, 255, 255, 255, 1, 771, 0, percent);
    

    this.renderer.drawFrame(out, this.texture, this.getX(), 
      this.getY(), 
      this.frame, 
      percent);
    
    if (this.pressed) {
      this.renderer.drawFrameBlended(out, this.texture, this.getX(), 
        this.getY(), this.frame, this.highlight, this.highlight, this.highlight, 
        255, 1, 769, 0, percent);
    }
    
    if (this.productId == 30000L) {
      this.renderer.drawText(this.getX(), 
        this.getY() + (int)(60.0F * percent / 100.0F), 
        GameContext.getInstance().gemCount + "", 
        78.0F, 246, 140, 255, 255);
    }
    else
    {
      // The amount is productId divided by 10000, so 250000 shows 25.
      this.renderer.drawText(this.getX(), 
        this.getY() + (int)(60.0F * percent / 100.0F), 
        Clock.formatNumber((int)(this.productId / 10000L)), 
        78.0F, 246, 140, 255, 255);
    }
    
    this.renderer.drawFontTextFitted(Renderer.titleFont, 
      this.getX(), 
      this.getY() + (int)(145.0F * percent / 100.0F), 
      TextTable.getText(this.textId), 
      78.0F, 255, 255, 255, 255, 50.0F, 3, 438);
    

    // Ids whose low four digits are zero, 250000 and 30000 included, show text 170 instead of the
    // loaded price.
    if (this.productId % 10000L == 0L) {
      this.renderer.drawPlainText(this.getX(), 
        this.getY() + (int)(248.0F * percent / 100.0F), 
        TextTable.getText(170), 
        90.0F);
    } else {
      this.renderer.drawPlainText(this.getX(), 
        this.getY() + (int)(248.0F * percent / 100.0F), 
        this.price, 
        90.0F);
    }
  }
}
