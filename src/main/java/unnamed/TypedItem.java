/*
 * Two integers a row reports as its type and subtype; ClockItem reports 1 and 0, and InfoItem
 * reports its row height and its card type.
 */
package unnamed;

public interface TypedItem {
   int getInfoType();
   int getSubType();
}
