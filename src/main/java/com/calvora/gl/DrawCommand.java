package com.calvora.gl;

/**
 * A handle to one GL texture page. Despite the name it is not a command: arrays of these are the
 * texture-page sets that images index into. It only carries data; textures are created by
 * Clock.load and TextBitmapFactory and freed by Clock.releaseImage.
 */
public class DrawCommand {
  /** GL texture names; filled by glGenTextures, and bindTexture always uses the first. */
  public int[] textureIds = new int[1];
  /** Set when the texture holds its art at half the size the frame rectangles assume. */
  public boolean halfScale;
  /**
   * Width, height and bits stay 0 until setTextureInfo, and an unset page counts as 0 bytes.
   */
  private int width;
  private int height;
  private int bitsPerPixel;
  /** The asset path the texture was loaded from, used to load it again after a context loss. */
  private String path = "";

  /**
   * name and format only describe the page ("text_Hello", "PNG16"); nothing reads them back, so
   * they are not kept.
   */
  public void setTextureInfo(int width, int height, int bitsPerPixel, String name, String format) {
    this.width = width;
    this.height = height;
    this.bitsPerPixel = bitsPerPixel;
  }

  public void setPath(String path) {
    // Only loadTexture sets this; load itself leaves it empty.
    this.path = path;
  }

  /**
   * Empty for textures that were not loaded from a file (text sprites), which are then skipped
   * when textures are reloaded.
   */
  public String getFileName() {
    return path;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  /** Bytes of GL memory the page takes: a 256 by 64 page at 16 bits takes 32768. */
  public int getMemorySize() {
    // Multiplying before dividing keeps whole bytes for odd widths: 3 by 1 at 16 bits gives 48 / 8
    // = 6.
    return width * height * bitsPerPixel / 8;
  }
}
