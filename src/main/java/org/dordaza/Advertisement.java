/*
 * Publishes one download over DNS-SD as a "_bittorrent._tcp" service whose subtype is the
 * torrent's hex info hash, so browsers of that subtype reach this client's listen port.
 * Registration starts in the constructor, serviceRegistered keeps the name the daemon assigned,
 * and stop ends it.
 */
package org.dordaza;

import com.apple.dnssd.DNSSD;
import com.apple.dnssd.DNSSDException;
import com.apple.dnssd.DNSSDRegistration;
import com.apple.dnssd.DNSSDService;

import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.logging.LoggerChannel;

class Advertisement implements com.apple.dnssd.RegisterListener {
  public DNSSDRegistration registration;
  static final String zeroconfRegType = "_bittorrent._tcp";
  String ourName;
  int port;
  String infohash;
  LoggerChannel logger;

  public Advertisement(Download download, PluginInterface pluginInterface, LoggerChannel logger) throws DNSSDException {
    this.logger = logger;
    ourName = new String(download.getDownloadPeerId ());
    infohash = byteArrayToHexString(download.getTorrent().getHash());
    // The advertised port is the client-wide TCP listen setting, the same for every download.
    port = pluginInterface.getPluginconfig().getUnsafeIntParameter ("TCP.Listen.Port");
    this.logger.log("Registering: Name: " + ourName + " Hash: " + infohash +  " Port: " + port);
    try {
      // "type,subtype" registers the subtype; zeros pick all interfaces, empty strings the default
      // domain and host.
      registration = DNSSD.register(0, 0, ourName,zeroconfRegType + "," + infohash, "", "", port, null, this);
    } catch (DNSSDException dnssd) {
      logger.log("DNSSD.register for " + ourName + " " + infohash +  "failed!", dnssd);
    }
  }

  public void stop() {
    // Null when registration failed in the constructor.
    if (registration != null) registration.stop();
  }

  public void serviceRegistered(DNSSDRegistration registration, int flags, String name, String regType, String domain) {
    // The daemon may rename the service on a name conflict.
    ourName = name;
    logger.log("Service Registered as: " + ourName);
  }

  public void operationFailed(DNSSDService service, int errorCode) {
    logger.log("Service reported error " + String.valueOf(errorCode));
  }

  /**
   * Sign extension makes the mask necessary: byte 0xAB becomes 0xFFFFFFAB, >>> 4 then & 0x0f gives
   * 10 and 11, so "ab".
   */
  private String byteArrayToHexString(byte[] array) {
    StringBuffer hexstring = new StringBuffer();
    for (int i = 0; i < array.length; ++i) {
      hexstring.append(intToHexChar((array[i] >>> 4) & 0x0f));
      hexstring.append(intToHexChar(array[i] & 0x0f));
    }
    return  hexstring.toString();
  }

  private static char intToHexChar(int i) {
    if(0<=i && i <=9) {
      return (char)('0' + i);
    } else {
      return (char) ('a' + (i-10));
    }
  }

}
