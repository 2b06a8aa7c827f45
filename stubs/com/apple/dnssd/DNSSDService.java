// Part of the DNS-SD API's replacement over JmDNS.
package com.apple.dnssd;

/** An operation, run on a thread of its own. A second stop() does nothing. */
public class DNSSDService {
  interface Work { void run() throws Exception; }

  Runnable stopper = () -> {};
  volatile boolean stopped;

  void start(Work work, BaseListener listener) {
    new Thread(() -> {
      try {
        work.run();
      } catch (Exception e) {
        if (!stopped) listener.operationFailed(this, -1);
      }
    }).start();
  }

  public synchronized void stop() {
    if (!stopped) stopper.run();
    stopped = true;
  }
}
