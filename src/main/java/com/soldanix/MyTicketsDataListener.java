/*
 * Receives the result of each ticket fetch; TicketsListFragment passes the value on unchanged, so
 * it may be null.
 */
package com.soldanix;

import com.soldanix.tickets.entities.MyTicketsEntity;

/**
 * Gets each ticket list the server returns; an empty list too.
 */
public interface MyTicketsDataListener {

    /**
     * Called on the main thread after the list and the empty state have already been updated.
     */
    void onTicketsLoaded(MyTicketsEntity tickets);
}
