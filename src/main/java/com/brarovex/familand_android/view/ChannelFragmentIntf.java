/*
 * Contract for a channel view that refreshes its channel list when asked.
 */
package com.brarovex.familand_android.view;

public interface ChannelFragmentIntf {

	public  void updateChannelList();
}
