/*
 * Question part of the quick-response layout; adds nothing to the base entity.
 */
package com.soldanix.messaging.entities.quickresponse;

import com.soldanix.entities.BaseEntity;

public class QResponseUIQuestion extends BaseEntity {
}
