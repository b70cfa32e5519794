/*
 * Callback that message-row checkboxes call with opt 0 and opt1 set to 1 or 2.
 */
package com.gardalin.oral.model;

public interface ListViewAdapterInterface {

	public void ListViewAdapterInterfaceDelegate(int opt, int opt1, Object item);

}
