// Stand-in for the host's plug-in API.
package org.gudy.azureus2.plugins.download;

public interface DownloadManager {
  void addListener(DownloadManagerListener listener, boolean notify_of_current_downloads);
}
