package com.syvoto.yfiles.layout.router.polyline;

/**
 * This listener can be added to a {@link PathSearch}. It is notified
 * about updated entrances.
 */
interface EntranceUpdateListener {

  /**
   * Notification about an updated entrance.
   */
  void onEntranceUpdate(CellEntrance entrance, PathSearchContext context, EntranceChange change);
  
}
