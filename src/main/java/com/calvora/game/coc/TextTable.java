/*
 * Loads a string table from comma-separated text: row 0 is a header, each later row with a
 * non-empty first field adds one entry, and getText gives "N/A" for indexes out of range.
 */
package com.calvora.game.coc;

import com.calvora.gl.Clock;
import com.calvora.gesture.Device;

import java.util.ArrayList;

public class TextTable {
	public static ArrayList<String> lines = new ArrayList<String>();

	public static String getText(int index) {
		if (index >= 0 && index < lines.size()) {
			return lines.get(index);
		} else {
			return "N/A";
		}
	}

	public static void loadTable(byte[] data) {
		if (data != null) {
			String text = Clock.bytesToString(data);
			lines.clear();
			int language = Device.getInstance().getLanguage();
			String[] rows = Clock.split(text, "\n");
			String[] header = Clock.split(rows[0], ",");

			for (int row = 1; row < rows.length; ++row) {
				String[] temp = Clock.split(rows[row], ",");
				if (temp != null && temp[0].length() != 0) {
					// Rows whose field count differs from the header keep column 1, or an empty
					// string when there is just one field.
					if (temp.length != header.length) {
						lines.add(temp.length > 1 ? temp[1] : "");
					} else {
						// Column 0 is the key, so language n reads column n+1; '$' becomes a comma
						// and '*' a newline.
						lines.add((temp[language + 1]).replace('$', ',').replace('*', '\n'));
					}
				}
			}

		}
	}
}
