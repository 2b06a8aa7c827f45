// Stand-in for the host's plug-in API.
package org.gudy.azureus2.plugins.download;

import org.gudy.azureus2.plugins.peers.PeerManager;
import org.gudy.azureus2.plugins.torrent.Torrent;

public interface Download {
  int ST_DOWNLOADING = 1;
  int ST_SEEDING = 2;
  int ST_STOPPED = 3;

  String getName();
  Torrent getTorrent();
  byte[] getDownloadPeerId();
  /** null unless the download is running */
  PeerManager getPeerManager();
  void addListener(DownloadListener listener);
}
