/*
 * Process-wide counter of started activities, created lazily on first getInstance. activityStarted
 * and reset publish COUNTER_CHANGED on the SDK bus with no payload, so listeners read the value
 * through getCount. The bus is fetched from SoldaNix on the first publish.
 */
package com.soldanix.managers;

import com.soldanix.BusEvents;
import com.soldanix.SoldaNix;

import net.jokubasdargis.rxbus.AndroidRxBus;

public class SessionCounter {
    private static SessionCounter instance;

    private int count = 0;

    private SessionCounter() {

    }

    public static SessionCounter getInstance() {
        if (instance == null) {
            instance = new SessionCounter();
        }
        return instance;
    }

    public void activityStarted() {
        // Increments before publishing so listeners reading getCount see the new value.
        increment();
        publishCount();
    }

    public int getCount() {
        return count;
    }

    /**
     * Increments without publishing; only activityStarted and reset notify the bus.
     */
    public void increment(){
        count++;
    }

    public void reset() {
        count = 0;
        publishCount();
    }

    private void publishCount() {
        // Fetched lazily on the first publish instead of in the constructor.
        if (bus == null) {
            bus = SoldaNix.getInstance().getBus();
        }
        bus.publish(BusEvents.COUNTER_CHANGED, null);
    }

    private AndroidRxBus bus;
}
