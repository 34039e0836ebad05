package com.galmevo.rf.sc;

/** Listener a status view (IStatusView) holds for changes of the device's status. */
public interface IStatusChange {
}
