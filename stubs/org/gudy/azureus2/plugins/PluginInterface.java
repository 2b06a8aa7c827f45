// Stand-in for the host's plug-in API.
package org.gudy.azureus2.plugins;

import org.gudy.azureus2.plugins.download.DownloadManager;
import org.gudy.azureus2.plugins.logging.Logger;

/**
 * Holds only four of the real interface's methods.
 */
public interface PluginInterface {
  DownloadManager getDownloadManager();
  Logger getLogger();
  String getPluginID();
  PluginConfig getPluginconfig();
}
