// Stands in for the host program: loads the plug-in, then plays one download's life from standard input.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.gudy.azureus2.plugins.*;
import org.gudy.azureus2.plugins.download.*;
import org.gudy.azureus2.plugins.logging.*;
import org.gudy.azureus2.plugins.peers.PeerManager;
import org.gudy.azureus2.plugins.torrent.Torrent;

public class Host implements PluginInterface, Download, LoggerChannel {
  static final Map<String, Integer> STATES = Map.of("downloading", ST_DOWNLOADING, "seeding", ST_SEEDING, "stopped", ST_STOPPED);
  final Properties descriptor = new Properties();
  final List<DownloadListener> listeners = new ArrayList<>();
  final String name;
  final int port;
  final byte[] hash, peerId = String.format("-DZ0100-%012d", (long) (Math.random() * 1e12)).getBytes();
  int state = ST_STOPPED;
  final Plugin plugin;

  public Host(String name, int port) throws Exception {
    this.name = name;
    this.port = port;
    // stands in for the SHA-1 of a torrent's info
    hash = MessageDigest.getInstance("SHA-1").digest(name.getBytes("UTF-8"));
    descriptor.load(Host.class.getResourceAsStream("/plugin.properties"));
    plugin = (Plugin) Class.forName(descriptor.getProperty("plugin.class")).getDeclaredConstructor().newInstance();
    plugin.initialize(this);
  }

  public void command(String line) throws Exception {
    if (line.equals("unload")) ((UnloadablePlugin) plugin).unload();
    if (!STATES.containsKey(line)) return;
    int old = state;
    state = STATES.get(line);
    for (DownloadListener listener : listeners) listener.stateChanged(this, old, state);
  }

  void addPeer(String ipAddress, int port) {
    System.out.println("peer " + ipAddress + ":" + port);
  }

  public static void main(String[] args) throws Exception {
    Host host = new Host(args[0], Integer.parseInt(args[1]));
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) host.command(line.trim());
    System.exit(0);
  }

  /**
   * The listener hears only of this download and is not kept, so later downloads never reach it,
   * unlike the host's manager, which keeps it.
   */
  public DownloadManager getDownloadManager() { return (listener, notify) -> { if (notify) listener.downloadAdded(this); }; }
  public Logger getLogger() { return name -> this; }
  public String getPluginID() { return descriptor.getProperty("plugin.id"); }
  public PluginConfig getPluginconfig() { return key -> key.equals("TCP.Listen.Port") ? port : 0; }
  public String getName() { return name; }
  public Torrent getTorrent() { return () -> hash; }
  public byte[] getDownloadPeerId() { return peerId; }
  public PeerManager getPeerManager() { return state == ST_DOWNLOADING || state == ST_SEEDING ? this::addPeer : null; }
  public void addListener(DownloadListener listener) { listeners.add(listener); }
  public void log(String message) { System.out.println(LocalTime.now() + " [" + getPluginID() + "] " + message); }
  public void log(String message, Throwable error) { log(message + ": " + error.getMessage()); }
}
