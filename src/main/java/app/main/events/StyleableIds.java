/*
 * Holds six attribute resource ids in one static int array.
 */
package app.main.events;

public final class StyleableIds
{
    public static final int[] attrIds;
    
    static {
        attrIds = new int[] { 2130968670, 2130968925, 2130968926, 2130969207, 2130969301, 2130969317 };
    }
}
