/*
 * Empty subclass for the settings' "agent" key; all state and behaviour come from BaseEntityTime.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntityTime;

public class Agent extends BaseEntityTime {
}
