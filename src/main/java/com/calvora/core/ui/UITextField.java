package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;
import com.calvora.engine.text.TextEditor;

/**
 * A widget with a text editor.
 * 
 */
public class UITextField extends Widget {

  /** The editor. */
  public TextEditor editor;

  /** The glyphs. */
  public short[][] glyphs;

  /** The initialized. */
  private boolean initialized;

  /** The text. */
  private String text;

  /**
   * Instantiates a new ui text.
   * 
   * @param name
   *          the name
   */
  public UITextField(final String name) {
    super(name);
    editor = new TextEditor();
  }

  /**
   * Initializes the editor once.
   * 
   * @param x
   *          the x
   * @param y
   *          the y
   * @param w
   *          the w
   * @param h
   *          the h
   * @param hint
   *          the hint shown while the field is empty
   * @param multi
   *          the multi
   * @param password
   *          the password
   */
  public void init(final int x, final int y, final int w, final int h, final String hint,
      final boolean multi, final boolean password) {
    // Later calls are ignored, so the first geometry and flags passed in stay in effect.
    if (!initialized) {
      editor.init(x, y, w, h, hint, multi, password);
      initialized = true;
    }
  }

  /**
   * Checks if is initialized.
   * 
   * @return true, if is initialized
   */
  public boolean isInitialized() {
    return initialized;
  }

  /**
   * Sets the text.
   * 
   * @param string
   *          the new text
   */
  public void setText(final String string) {
    // Stored only; the editor is not updated and drawSelf does not draw this text.
    text = string;
  }

  /**
   * Gets the type name.
   * 
   * @return the type name
   */
  @Override
  protected String getTypeName() {
    return "UITextField";
  }

  /**
   * Draw self.
   * 
   * @param commands
   *          the commands
   */
  @Override
  protected void drawSelf(final DrawCommand[] commands) {
    // Draws the glyph tiles, which must be set before the first draw.
    renderer.drawTiles(commands, glyphs, getX(), getY());
  }
}
