/*
 * Measures the pixel width of a string for a bitmap font whose glyph metrics sit in parallel
 * arrays indexed by position in charset. computeWidth first strips inline tags such as <size..>
 * and <smallcaps>. It then either asks FontCache for the width, when the renderer reports missing
 * glyphs, or adds up advances, kerning and leading itself. Characters the fallback font knows are
 * measured with the fallback's metrics through the index encoding of charIndex. Results are
 * memoised in widthCache, which is emptied completely once it grows past 500 entries.
 */
package com.calvora.batch;

import com.calvora.fontcache.FontCache;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

import java.util.Hashtable;

public class Font {
	public DrawCommand[] textures;
	public int lineHeight;
	public int ascent;
	/**
	 * Padding on each side of a glyph
	 */
	public float padding;
	
	/**
	 * Advance of each char
	 */
	public int[] advances;
	/**
	 * Per-glyph horizontal offset, subtracted for the first character and added to the last
	 * character's frame width while measuring.
	 */
	public int[] offsets;
	public int[] bearings;
	public String charset;
	
	public Image font;
    public int leading;
	
	/**
	 * Rows of {previous index, next index, adjustment}, searched linearly by getKerning.
	 */
	public int[][] kerningPairs;
	public float size;
	public Font fallback;
	public float scaleX;
	/**
	 * Keyed by text, default-font flag and size concatenated, e.g. "Hi" at 12 on the default font
	 * gives "Hitrue12.0".
	 */
	private Hashtable<String, SizedItem> widthCache = new Hashtable<String, SizedItem> ();
	private long lastCleanTime;
	
	/**
	 * True only for a non-empty string made solely of digits and spaces: "12 3" passes, while ""
	 * and "1a" do not. computeWidth uses it to keep small caps from upper-casing or shrinking
	 * numbers.
	 */
	public static boolean isNumeric(final String str) {
        boolean returnVal = false;
	    if (str != null && str.length() != 0) {
	    	returnVal = true;
	        for (int i = 0; i < str.length(); i++) {
	        	final char ch = str.charAt(i);
	            switch (ch) {
		        	case ' ':
		        	case '0':
		        	case '1':
		        	case '2':
		        	case '3':
		        	case '4':
		        	case '5':
		        	case '6':
		        	case '7':
		        	case '8':
		        	case '9':
		        		continue;
		        }
	        	returnVal = false;
	        	break;
	        }
        }
	    return returnVal;
	}
	
	public void clearCache () {
		widthCache.clear();
	}
	
	/**
	 * The fallback is consulted first, and a hit there returns its index plus 1000000 (5 becomes
	 * 1000005), which computeWidth splits back with / and %. Otherwise the first position of c in
	 * charset is returned, or -1.
	 */
	public int charIndex (final char c) {
		int i;
		if (fallback != null) {
			i = fallback.charIndex(c);
			if (i != -1) {
				return 1000000 + i;
			}
		}
		final int count = charset.length();
		i = -1;
		for (int j = 0; j < count; j++)
			if (charset.charAt(j) == c)
				return j;
		return i;
	}

	public float measureWidth(final String text, final float size) {
		return computeWidth(text, size, false);
	}

	/**
	 * Returns the adjustment of the first row matching the pair, or 0 when there is no table, no
	 * match or no previous glyph (-1).
	 */
	int getKerning (final int previous, final int ch) {
		
		int retVal = 0;
		if (kerningPairs == null || previous == -1) {
			return retVal;
		}
		for (int i = 0; i < kerningPairs.length; i++)
			if (previous == kerningPairs[i][0] && ch == kerningPairs[i][1]) {
				retVal = kerningPairs[i][2];
				break;
			}
    	return retVal;
	}

	float computeWidth (final String text, final float fsize, final boolean ignoreName) {
        final boolean isDefaultFont = this == Renderer.defaultFont;
		final float retVal;
		// The key uses the untouched text and size, so tags are parsed only on a cache miss.
		final SizedItem sizedItem = getCachedWidth(text + isDefaultFont + fsize);
		if (sizedItem == null) {
			final SizedItem item = new SizedItem();
			String patchedText = text;
			float fontSize = fsize;
            boolean smallCaps = ignoreName;
			
			final int sizeTagIndex = patchedText.toLowerCase().indexOf("<size");
			
			if (sizeTagIndex != -1) {
				// The tag ends at the first '>' after it, e.g. "<size4>Hi" adds 4 to the size and
				// leaves "Hi". A value that fails to parse leaves the size unchanged.
				final int indexOf = patchedText.substring(sizeTagIndex).indexOf(">") + sizeTagIndex;
				final String sizeSubText = patchedText.substring(sizeTagIndex + "<size".length(), indexOf);
				try {
					fontSize += Integer.parseInt(sizeSubText);
				} catch (final Exception e) {
				}
				
				patchedText = patchedText.substring(0, sizeTagIndex) + patchedText.substring(indexOf + 1);
			}
            
            final int lineSpacingIndex = patchedText.toLowerCase().indexOf("<linespacing");
            if (lineSpacingIndex != -1) {
                final int indexOf = patchedText.substring(lineSpacingIndex).indexOf(">") + lineSpacingIndex;
                
                try {
                    Integer.parseInt(patchedText.substring(lineSpacingIndex + "<linespacing".length(), indexOf));
                } catch (final Exception e) {
                }
                
                patchedText = patchedText.substring(0, lineSpacingIndex) + patchedText.substring(indexOf + 1);
            }
            
            if (patchedText.toLowerCase().indexOf("<offsetx") != -1) {
                final int offsetXIndex = patchedText.toLowerCase().indexOf("<offsetx");
                final int indexOf = patchedText.substring(offsetXIndex).indexOf(">") + offsetXIndex;
                
				try {
					Integer.parseInt(patchedText.substring(offsetXIndex + "<offsetx".length(), indexOf));
				} catch (final Exception e) {
				}
                
                patchedText = patchedText.substring(0, offsetXIndex) + patchedText.substring(indexOf + 1);
            }
            
            if (patchedText.toLowerCase().indexOf("<offsety") != -1) {
                final int offsetYIndex = patchedText.toLowerCase().indexOf("<offsety");
                final int indexOf = patchedText.substring(offsetYIndex).indexOf(">") + offsetYIndex;
                
                patchedText = patchedText.substring(0, offsetYIndex) + patchedText.substring(indexOf + 1);
            }
            
			// Everything up to and including this tag's '>' is dropped, not just the tag itself.
			if (patchedText.toLowerCase().indexOf("<smallcaps") != -1) {
				patchedText = patchedText.substring(patchedText.substring(patchedText.toLowerCase().indexOf("<smallcaps")).indexOf(">") + 1);
				smallCaps = true;
			}
			if (patchedText.toLowerCase().indexOf("<uppercase") != -1) {
				patchedText = patchedText.substring(patchedText.substring(patchedText.toLowerCase().indexOf("<uppercase")).indexOf(">") + 1).toUpperCase();
			}
			
			// Without glyphs for this text, the width comes from FontCache at the size truncated
			// to int.
			if (!Renderer.getInstance().hasGlyphs(this, patchedText)) {
				item.width = FontCache.getInstance().getWidth(isDefaultFont, patchedText, (int)fontSize);
			} else {
            
				final boolean isNumber = isNumeric(patchedText);
				
				if (smallCaps && !isNumber)
					patchedText = patchedText.toUpperCase();
				
				int s = -1;
				float x = 0;
				int spaces = 0;
				
				for (int i = 0; i < patchedText.length(); i++) {
					int ch = charIndex(patchedText.charAt(i));
					Font font = this;
					if (ch / 1000000 > 0) {
						font = fallback;
						ch = ch % 1000000;
					}
					
					// When the second character is reached the size drops to 80%, and the final
					// scaling then uses that size for the whole string, spaces included.
					if (Renderer.isSmallCapsScaled() && smallCaps && !isNumber && i == 1) {
						fontSize *= 0.8f;
					}
					
					
					if (i == 0 && ch != -1)
						x -= font.offsets[ch];
					
				    // Spaces add no glyph width; each adds fontSize/6 in output units, truncated
				    // as it accumulates, e.g. 2 per space at size 12.
				    if (patchedText.charAt(i) == ' ') {
						spaces = (int)(spaces + (fontSize / 6));
					} else {
						if (ch != -1) {
							// The last glyph contributes its frame width less padding on both
							// sides plus its offset, instead of its advance.
							if (i == patchedText.length() - 1) {
								x += Renderer.getInstance().getFrameWidth(font.font, ch) - font.padding * 2 + font.offsets[ch];
							} else {
								// Other glyphs add their advance, kerning against the previous
								// index and 60% of leading in integer math (leading 5 gives 3).
								x += font.advances[ch] + font.getKerning(s, ch) + (font.leading * 60) / 100;
							}
						}
				    }
				    // s keeps the previous glyph's decoded index, and -1 for a character absent
				    // from both fonts turns kerning off for the next one.
				    s = ch;
				    
				}
				// Glyph units scale by fontSize/100: x of 500 at size 12 gives 60, to which the
				// space total is added.
				item.width = ((x * fontSize) / 100) + spaces;
			}
			// The whole cache is cleared only after it exceeds 500 entries, and only when more
			// than 10 Clock time units have passed since the last clear.
			if (widthCache.size() > 500 && Clock.currentTime() - lastCleanTime > 10) {
				lastCleanTime = Clock.currentTime();
				widthCache.clear();
			}
			widthCache.put(text + isDefaultFont + fsize, item);
			retVal = item.width;
		} else {
			retVal = sizedItem.width;
		}
		
    	return retVal;
	}

	private SizedItem getCachedWidth(final String text) {
		SizedItem retVal = null;
		try {
			retVal = widthCache.get(text);
		} catch (final Exception e) {
			
		}
		return retVal;
	}

    public float getTextWidth(final String text, final float size) { return measureWidth(text, size); }
}
