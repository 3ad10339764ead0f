/*
 * Empty BaseEntity subclass for the settings header's "close" node; all of its behaviour is
 * inherited.
 */
package com.soldanix.messaging.entities;

import com.soldanix.entities.BaseEntity;

public class UserSettingsCloseButton extends BaseEntity {
}
