// Part of the DNS-SD API's replacement over JmDNS.
package com.apple.dnssd;

public interface ResolveListener extends BaseListener {
  void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port, TXTRecord txtRecord);
}
