/*
 * Selected-state style; inherits border color and its non-empty validation unchanged.
 */
package com.soldanix.messaging.entities.quickresponse;

public class QResponseUISelected extends QResponseEntity {
}
