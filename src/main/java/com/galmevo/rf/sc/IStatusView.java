package com.galmevo.rf.sc;

/** A view that shows a detector's on (alarm) or off status. */
public interface IStatusView {
	public void setStatus(boolean on);

	public boolean getStatus();

	public void setOnStatusChangeListener(IStatusChange listener);

	public IStatusChange getStatusChangeListener();
}
