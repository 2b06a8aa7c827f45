// Part of the DNS-SD API's replacement over JmDNS.
package com.apple.dnssd;

public interface BaseListener {
  void operationFailed(DNSSDService service, int errorCode);
}
