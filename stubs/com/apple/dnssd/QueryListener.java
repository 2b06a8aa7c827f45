// Part of the DNS-SD API's replacement over JmDNS.
package com.apple.dnssd;

public interface QueryListener extends BaseListener {
  void queryAnswered(DNSSDService query, int flags, int ifIndex, String fullName, int rrtype, int rrclass, byte[] rdata, int ttl);
}
