/*
 * Adapter contract for a reorderable grid: moving items, column count, per-position move
 * permission.
 */
package com.velnevik.icolleague2.cmp.appstore.drggridview;

public interface DynamicGridAdapterInterface {
    void reorderItems(int originalPosition, int newPosition);

    int getColumnCount();

    boolean canReorder(int position);
}
