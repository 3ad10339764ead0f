/*
 * Unselected-state style; inherits border color and its non-empty validation unchanged.
 */
package com.soldanix.messaging.entities.quickresponse;

public class QResponseUIUnselected extends QResponseEntity {
}
