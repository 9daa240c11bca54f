/*
 * Host contract for pages that follow downloads: they register a messenger, ask for the service to
 * be bound, and unregister the messenger when done.
 */
package com.renvozo.facemytest1;

import com.renvozo.library.net.DownloadClientMessenger;

/**
 * Lets the chooser's pages hear the download service: the messengers added receive its events.
 */
public interface MessengerCallback {

	void addMessenger(DownloadClientMessenger messenger);

	boolean bindDownloadService();

	void removeMessenger(DownloadClientMessenger messenger);
}
