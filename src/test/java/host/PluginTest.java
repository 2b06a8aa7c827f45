/*
 * Loads the plug-in through Host once per client, each client with its own port, and checks over
 * multicast DNS what it advertises and which peers reach its peer manager. client() routes every
 * added peer into peers as "own port>ip:port", and JUnit 4 gives each test a fresh set. browse()
 * returns only after its browse has found a newly started client, so later checks run against a
 * live browse.
 */
package host;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.dordaza.PeerAdder;
import org.junit.Test;

import com.apple.dnssd.BrowseListener;
import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDService;

/** The plug-in as the host program runs it, over mDNS on loopback. */
public class PluginTest {
  /** "port>ip:port": what each client's peer manager was given */
  final Set<String> peers = ConcurrentHashMap.newKeySet();

  Host client(String torrent, int port) throws Exception {
    return new Host(torrent, port) { void addPeer(String ipAddress, int p) { peers.add(port + ">" + ipAddress + ":" + p); } };
  }

  static String name(Host host) {
    return new String(host.getDownloadPeerId());
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls up to 150 times at 100 ms, about 15 s, then asserts once more so that a condition
    // still false fails the test.
    for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(condition.getAsBoolean());
  }

  /** What a new browse for the torrent's hex info hash finds, once it has found a new client of it. */
  Set<String> browse(String torrent) throws Exception {
    // Same SHA-1 that Host keeps as the torrent hash; signum 1 keeps it positive and %040x
    // restores leading zeros, so a digest starting 0x0a gives "0a…".
    String hex = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(torrent.getBytes("UTF-8"))));
    Set<String> found = ConcurrentHashMap.newKeySet();
    // This browse is never stopped, so the returned set keeps changing as services appear and
    // vanish.
    DNSSD.browse(0, 0, "_bittorrent._tcp," + hex, "", new BrowseListener() {
      public void serviceFound(DNSSDService b, int f, int i, String name, String t, String d) { found.add(name); }
      public void serviceLost(DNSSDService b, int f, int i, String name, String t, String d) { found.remove(name); }
      public void operationFailed(DNSSDService s, int e) {}
    });
    // Its appearance shows the browse is answering; it also joins the torrent as one more peer on
    // port 40000.
    Host other = client(torrent, 40000);
    other.command("downloading");
    await(() -> found.contains(name(other)));
    return found;
  }

  @Test
  public void clientsOfOneTorrentFindEachOtherAndNoOther() throws Exception {
    Host first = client("alpha", 40001);
    first.command("downloading");
    client("beta", 40002).command("downloading");
    assertTrue(browse("alpha").contains(name(first)));
    // Beta's only client is handed its own address, while it gets neither alpha client (next
    // line).
    await(() -> peers.containsAll(Set.of("40001>127.0.0.1:40000", "40000>127.0.0.1:40001", "40002>127.0.0.1:40002")));
    assertFalse(peers.contains("40002>127.0.0.1:40001") || peers.contains("40002>127.0.0.1:40000"));
  }

  @Test
  public void stoppedTorrentIsNoLongerAdvertised() throws Exception {
    Host first = client("gamma", 40011);
    first.command("downloading");
    first.command("seeding");
    // Two names: first and browse's client; moving to seeding leaves first advertised.
    assertEquals(2, browse("gamma").size());
    first.command("stopped");
    // This browse may list first at the start, so the check waits for it to drop out.
    Set<String> found = browse("gamma");
    await(() -> !found.contains(name(first)));
    // Stopping a download that never ran must not throw.
    client("delta", 40012).command("stopped");
  }

  @Test
  public void unloadStopsAdvertising() throws Exception {
    Host first = client("zeta", 40013);
    first.command("downloading");
    first.command("unload");
    Set<String> found = browse("zeta");
    await(() -> !found.contains(name(first)));
  }

  @Test
  public void peerAdderAddsOnlyFourByteAddressesToARunningDownloadAndStopsItsQuery() throws Exception {
    Host host = client("epsilon", 40021);
    DNSSDService query = new DNSSDService() { public void stop() { peers.add("stopped"); } };
    // Set directly, so no listener fires and only getPeerManager sees the state.
    host.state = Host.ST_DOWNLOADING;
    PeerAdder adder = new PeerAdder(host, 1);
    adder.queryAnswered(query, 0, 0, "h", 1, 1, new byte[] {10, 0, 0, 1, 0}, 120);
    adder.queryAnswered(query, 0, 0, "h", 1, 1, new byte[] {127, 0, 0, 1}, 120);
    host.state = Host.ST_STOPPED;
    new PeerAdder(host, 2).queryAnswered(query, 0, 0, "h", 1, 1, new byte[] {127, 0, 0, 2}, 120);
    // Because peers is a set, "stopped" shows only that some query was stopped.
    assertEquals(Set.of("40021>127.0.0.1:1", "stopped"), peers);
  }
}
