// Replaces the DNS-SD API with real multicast DNS through JmDNS.
package com.apple.dnssd;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import javax.jmdns.ServiceInfo;
import javax.jmdns.impl.*;
import javax.jmdns.impl.constants.*;

/** One JmDNS serves the process, on the address in the property dnssd.address, else loopback: never one it picks. */
public class DNSSD {
  private static JmDNSImpl jmdns;

  private static synchronized JmDNSImpl jmdns() throws DNSSDException {
    try {
      if (jmdns == null) jmdns = new JmDNSImpl(InetAddress.getByName(System.getProperty("dnssd.address", "127.0.0.1")), null);
      return jmdns;
    } catch (IOException e) {
      throw new DNSSDException(e);
    }
  }

  private static String type(String regType) {
    return regType.split(",")[0] + ".local.";
  }

  private static void ask(JmDNSImpl dns, DNSQuestion question) throws IOException {
    DNSOutgoing out = new DNSOutgoing(DNSConstants.FLAGS_QR_QUERY);
    out.addQuestion(question);
    dns.send(out);
  }

  /** The unexpired answers in JmDNS's cache, which files a subtype's records under the type. */
  private static List<DNSRecord> answers(JmDNSImpl dns, DNSQuestion question) {
    List<DNSRecord> records = new ArrayList<>();
    for (DNSEntry entry : dns.getCache().getDNSEntryList(question.getKey()))
      if (entry.getName().equalsIgnoreCase(question.getName()) && question.isSameType(entry)
          && question.isSameRecordClass(entry) && !entry.isExpired(System.currentTimeMillis()))
        records.add((DNSRecord) entry);
    return records;
  }

  public static DNSSDRegistration register(int flags, int ifIndex, String serviceName, String regType, String domain,
      String host, int port, TXTRecord txtRecord, RegisterListener listener) throws DNSSDException {
    JmDNSImpl dns = jmdns();
    // A regType with no comma subtype throws here, whereas DNS-SD registers a plain type; flags,
    // ifIndex, domain, host and txtRecord are ignored.
    ServiceInfo info = ServiceInfo.create(type(regType), serviceName, regType.split(",")[1], port, "");
    DNSSDRegistration registration = new DNSSDRegistration();
    registration.stopper = () -> dns.unregisterService(info);
    registration.start(() -> {
      synchronized (registration) {
        if (registration.stopped) return;
        dns.registerService(info);
      }
      listener.serviceRegistered(registration, 0, info.getName(), regType, domain);
    }, listener);
    return registration;
  }

  /** Asks for the subtype's PTR records, again after ever longer pauses, and follows them in the cache. */
  public static DNSSDService browse(int flags, int ifIndex, String regType, String domain, BrowseListener listener) throws DNSSDException {
    JmDNSImpl dns = jmdns();
    String type = type(regType);
    DNSQuestion question = DNSQuestion.newQuestion("_" + regType.split(",")[1] + "._sub." + type, DNSRecordType.TYPE_PTR, DNSRecordClass.CLASS_IN, false);
    DNSSDService browser = new DNSSDService();
    browser.start(() -> {
      Set<String> found = new HashSet<>();
      for (int tick = 0; !browser.stopped; tick++, Thread.sleep(250)) {
        if ((tick & (tick - 1)) == 0) ask(dns, question);
        Set<String> now = new HashSet<>();
        for (DNSRecord record : answers(dns, question)) {
          String alias = ((DNSRecord.Pointer) record).getAlias();
          now.add(alias.substring(0, alias.length() - type.length() - 1));
        }
        for (String service : now) if (!found.contains(service)) listener.serviceFound(browser, 0, ifIndex, service, regType, domain);
        for (String service : found) if (!now.contains(service)) listener.serviceLost(browser, 0, ifIndex, service, regType, domain);
        found = now;
      }
    }, listener);
    return browser;
  }

  public static DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain,
      ResolveListener listener) throws DNSSDException {
    JmDNSImpl dns = jmdns();
    DNSSDService resolver = new DNSSDService();
    resolver.start(() -> {
      ServiceInfo info = dns.getServiceInfo(type(regType), serviceName, DNSConstants.SERVICE_INFO_TIMEOUT);
      if (info == null) throw new TimeoutException(serviceName);
      // The TXT record is always null here, where DNS-SD passes the resolved one.
      listener.serviceResolved(resolver, 0, ifIndex, info.getQualifiedName(), info.getServer(), info.getPort(), null);
    }, listener);
    return resolver;
  }

  public static DNSSDService queryRecord(int flags, int ifIndex, String serviceName, int rrtype, int rrclass,
      QueryListener listener) throws DNSSDException {
    JmDNSImpl dns = jmdns();
    DNSQuestion question = DNSQuestion.newQuestion(serviceName, DNSRecordType.typeForIndex(rrtype), DNSRecordClass.classForIndex(rrclass), false);
    DNSSDService query = new DNSSDService();
    query.start(() -> {
      ask(dns, question);
      // rdata here is the first IPv4 address of the record's service info, not the record's raw
      // data as DNS-SD gives, and flags are always 0.
      for (Set<DNSRecord> answered = new HashSet<>(); !query.stopped; Thread.sleep(100))
        for (DNSRecord record : answers(dns, question))
          if (!query.stopped && answered.add(record)) listener.queryAnswered(query, 0, ifIndex, serviceName, rrtype, rrclass,
              record.getServiceInfo().getInet4Addresses()[0].getAddress(), record.getTTL());
    }, listener);
    return query;
  }
}
