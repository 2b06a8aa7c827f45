// Part of the DNS-SD API's replacement over JmDNS.
package com.apple.dnssd;

public interface RegisterListener extends BaseListener {
  void serviceRegistered(DNSSDRegistration registration, int flags, String serviceName, String regType, String domain);
}
