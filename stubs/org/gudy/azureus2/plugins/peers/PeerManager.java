// Stand-in for the host's plug-in API.
package org.gudy.azureus2.plugins.peers;

public interface PeerManager {
  void addPeer(String ipAddress, int port);
}
