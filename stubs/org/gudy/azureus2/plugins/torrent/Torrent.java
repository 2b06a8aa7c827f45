// Stand-in for the host's plug-in API.
package org.gudy.azureus2.plugins.torrent;

public interface Torrent {
  byte[] getHash();
}
