/*
 * Maps numeric ids to table indexes and tests which category an id belongs to. Every method first
 * integer-divides the id by 10000 to get a category number. getIndexForId turns that category into
 * a fixed index, and the boolean helpers compare it against one or two category numbers, so
 * callers can classify an id without any lookup data.
 */
package com.calvora.game.coc.config;

public class CategoryIds {
	
	/**
	 * No listed category maps to 0, so a result of 0 means the category matched none of the cases.
	 * Example: id 320015 gives 320015/10000 = 32, which maps to 2, and id 30070004 gives category
	 * 3007 and index 73. Integer division truncates toward zero, so a negative id yields a
	 * negative category and falls to the default.
	 */
	public static int getIndexForId(int id) {
        int categoryId = id/10000;
		
		int indexForCategory = 0;
		switch (categoryId) {
		case 32:
            indexForCategory = 2;
			break;

		case 27:
            indexForCategory = 5;
			break;
			
		case 30:
            indexForCategory = 8;
			break;
			
		case 42:
            indexForCategory = 17;
			break;
			
		case 33:
            indexForCategory = 14;
			break;
			
		case 28:
            indexForCategory = 11;
			break;
			
		case 45:
            indexForCategory = 35;
			break;
			
		case 31:
            indexForCategory = 20;
			break;
			
		case 44:
            indexForCategory = 32;
			break;
			
		case 29:
            indexForCategory = 26;
			break;
			
		case 34:
            indexForCategory = 23;
			break;
			
		case 43:
            indexForCategory = 29;
			break;
			
		case 41:
            indexForCategory = 47;
			break;
			
		case 38:
            indexForCategory = 55;
			break;
			
		case 40:
            indexForCategory = 52;
			break;
			
		case 39:
            indexForCategory = 58;
			break;
			
		case 36:
            indexForCategory = 41;
			break;
			
		case 37:
            indexForCategory = 44;
			break;
			
		case 35:
            indexForCategory = 38;
			break;
			
		case 3007:
            indexForCategory = 73;
			break;
			
		case 3009:
            indexForCategory = 75;
			break;
			
		case 3008:
            indexForCategory = 77;
			break;
			
		case 3010:
            indexForCategory = 79;
			break;
			
		case 3011:
            indexForCategory = 81;
			break;
			
		case 3013:
            indexForCategory = 83;
			break;
			
		case 3012:
            indexForCategory = 85;
			break;
			
		case 3014:
            indexForCategory = 87;
			break;
			
		case 3015:
            indexForCategory = 89;
			break;
			
		case 4000:
            indexForCategory = 91;
			break;
			
		case 4001:
            indexForCategory = 93;
			break;
			
		case 4002:
            indexForCategory = 95;
			break;
			
		case 6000:
            indexForCategory = 457;
			break;
			
		case 6001:
            indexForCategory = 492;
			break;

		default:
			break;
		}
		
		return indexForCategory;
	}
	
	public static boolean isCategoryFortyTwoOrThirtySeven(int id) {
        int category = id/10000;
		if ((category == 42)|(category == 37)) {
			return true;
		} else {
			return false;
		}
		
	}

    public static boolean isCategoryThirtySix(int id) {
        return (id/10000)==36;
    }

    /**
     * Dividing twice keeps only the thousands digit of the category. Ids from 60000000 to 69999999
     * give categories 6000 to 6999, and both 6000 and 6001, which getIndexForId maps, fall in that
     * span.
     */
    public static boolean isSixThousandRange(int id) {
        return ((id/10000)/1000)==6;
    }

    public static boolean isCategoryThirtyEight(int id) {
        return (id/10000)==38;
    }

    public static boolean isCategoryFortyTwoOrThirtyNine(int id) {
        int category = id/10000;
        if ((category == 42)|(category == 39)) {
            return true;
        } else {
            return false;
        }
    }
}
