package com.belvaren.massistant.storage;

import com.belvaren.massistant.engine.DataProvider;

/**
 * A module's list of news channels, as a dialog's React-List takes it ({news.channels}).
 */
public interface ChannelsListener extends DataProvider {
}
