/*
 * Empty subclass for the settings' "user" key; all state and behaviour come from BaseEntityTime.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntityTime;

public class User extends BaseEntityTime {
}
