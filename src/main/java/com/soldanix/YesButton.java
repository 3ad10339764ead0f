/*
 * DialogBlock subtype for the yes button that adds no fields of its own.
 */
package com.soldanix;

public class YesButton extends DialogBlock {

    public YesButton() {}
}
