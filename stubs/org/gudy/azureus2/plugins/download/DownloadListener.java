// Stand-in for the host's plug-in API.
package org.gudy.azureus2.plugins.download;

public interface DownloadListener {
  void stateChanged(Download download, int old_state, int new_state);
}
