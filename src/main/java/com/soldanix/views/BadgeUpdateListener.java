/*
 * Callback contract for reacting once a badge view has been updated.
 */
package com.soldanix.views;

public interface BadgeUpdateListener {
  void onBadgeViewUpdated();
}
