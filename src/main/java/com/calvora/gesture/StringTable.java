package com.calvora.gesture;

import com.calvora.gl.Clock;

import java.util.Hashtable;

/**
 * Holds translated strings loaded from a comma separated table.
 * 
 */
public class StringTable {

    /** The instance. */
    private static StringTable instance;
    
    /** The table. */
    private  static Hashtable<String, String> table = new Hashtable<String, String>();
    
    /**
     * Instantiates a new string table.
     */
    private StringTable() {}
    
    /**
     * Gets the single instance of StringTable.
     * 
     * @return single instance of StringTable
     */
    public static StringTable getInstance() {
        if (instance == null) instance = new StringTable();
        return instance;
    }
    
    /**
     * Load.
     * 
     * @param data the data
     */
    public static void load(final byte[] data){
        // Null data leaves the current table as it is; otherwise the table is cleared and rebuilt.
        if (data != null) { 
            final String memory = Clock.bytesToString(data);
            table.clear();
            // The language index selects a column; column 0 of each row is the key.
            final int column = Device.getInstance().getLanguage();
            final String[] lines = Clock.split(memory, "\n");
            // The first line is the header, and only its column count is used.
            final String[] names = Clock.split(lines[0], ",");
            for (int x = 1; x < lines.length; x++) {
                final String[] temp = Clock.split(lines[x], ",");
                if ((temp != null) && (temp.length > 1) && (temp[0].length() != 0)) {
                    // A row whose column count differs from the header falls back to the first
                    // value column.
                    if (temp.length != names.length) {    
                        // incomplete row: use the first column
                        table.put(temp[0], temp[1].replaceAll("<COMMA>", ","));
                    }
                    else {
                        // Commas inside a value are written as <COMMA>, since a plain comma
                        // separates columns.
                        table.put(temp[0], temp[column + 1].replaceAll(
                                "<COMMA>", ","));
                    }
                }
            }
        }
    }
    
    /**
     * Translate.
     * 
     * @param token the token
     * @return the string
     */
    public String translate(final String token) {
        String txt = token;
        // Null and "N/A" both translate to an empty string; unknown tokens come back unchanged.
        if ((txt != null) && !txt.equals("N/A")) {
            String temp = null;
            try {
                temp = table.get(txt);
            }
            catch (final Exception e) {
            }
            if (temp != null) {
                txt = temp;
            }
        }
        else {
            txt = "";
        }
        return txt;
    }
}
