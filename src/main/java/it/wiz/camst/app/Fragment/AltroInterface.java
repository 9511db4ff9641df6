/*
 * Declares one operation that removes the take-away item at a given position and returns that
 * item.
 */
package it.wiz.camst.app.Fragment;

import it.wiz.camst.app.Beans.ItemBoxTakeAway;

public interface AltroInterface {
    public ItemBoxTakeAway deleteItem(int pos);

}
