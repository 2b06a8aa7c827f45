// Part of the DNS-SD API's replacement over JmDNS.
package com.apple.dnssd;

public class DNSSDRegistration extends DNSSDService {}
