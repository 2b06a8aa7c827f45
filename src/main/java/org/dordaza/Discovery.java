/*
 * Browses DNS-SD for "_bittorrent._tcp" services carrying the download's hex info hash as subtype,
 * finding peers that advertise the same torrent. Each found service is resolved to host and port;
 * the resolve callback queries the host's A record and hands the answer to a PeerAdder, which adds
 * that address to the download. Browsing runs from construction until stop, and each resolve is
 * stopped after its first result.
 */
package org.dordaza;

import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDService;
import com.apple.dnssd.TXTRecord;

import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.logging.LoggerChannel;

class Discovery implements com.apple.dnssd.ResolveListener,
                           com.apple.dnssd.BrowseListener {
  static final String zeroconfRegType = "_bittorrent._tcp";
  public DNSSDService browser;
  public DNSSDService resolver;
  String ourName;
  int port;
  String infohash;
  Download download;
  LoggerChannel logger;
  PeerAdder[] adder;
  int k = 0;
  
  /** The plugin interface for this plugin */
	private PluginInterface			pluginInterface;
  /**
   * Browsing begins immediately; a failure is only logged and leaves browser null.
   */
  public Discovery(Download d, LoggerChannel l) throws DNSSDException {
    download = d;
    logger = l;
    infohash = byteArrayToHexString(download.getTorrent().getHash());
    try {
      browser = DNSSD.browse(0, 0, zeroconfRegType + "," + infohash, "", this);
    } catch (DNSSDException dnssd) {
      logger.log("DNSSD.browse for " + infohash + " failed!", dnssd);
    }
  }
  
  public void serviceFound(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {
    try {
      // Passing the browse result's flags and interface resolves the service where it was seen;
      // the field keeps only the newest resolve.
      resolver = DNSSD.resolve(flags, ifIndex, serviceName, regType, domain, this);
    } catch (DNSSDException dnssd) {
      logger.log("DNSSD.resolve for " + serviceName + "failed!", dnssd);
    }
  }
  /**
   * Peers already added stay in the download when their service disappears.
   */
  public void serviceLost(DNSSDService browser, int flags, int ifIndex, String serviceName, String regType, String domain) {}
  
  /**
   * The port comes from the peer's registration and travels to PeerAdder with the A-record query.
   */
  public void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, TXTRecord txtRecord) {
    try {
    	// query the host's A record (type 1) in class IN (1)
    	DNSSD.queryRecord(0, ifIndex, hostName, 1, 1, new PeerAdder(download, port));
  	} catch (DNSSDException dnssd) {
      logger.log("DNSSD.queryRecord for " + hostName + "failed!", dnssd);
    }
    // Stopping here ends the resolve after its first answer instead of leaving it running.
    resolver.stop();
  }

  public void stop() {
    // Null when browsing failed in the constructor.
    if (browser != null) browser.stop();
  }

  public void operationFailed(DNSSDService service, int errorCode) {
    logger.log("Service reported error " + String.valueOf(errorCode));
  }

  /**
   * Must encode exactly as Advertisement does, lowercase, two digits per byte, or the browsed
   * subtype would not match the registered one.
   */
  private String byteArrayToHexString(byte[] array) {
    StringBuffer hexstring = new StringBuffer();
    for (int i = 0; i < array.length; ++i) {
      hexstring.append(intToHexChar((array[i] >>> 4) & 0x0f));
      hexstring.append(intToHexChar(array[i] & 0x0f));
    }
    return  hexstring.toString();
  }

  /**
   * Expects 0 to 15; 12 gives 'c'.
   */
  private static char intToHexChar(int i) {
    if(0<=i && i <=9) {
      return (char)('0' + i);
    } else {
      return (char) ('a' + (i-10));
    }
  }

}
