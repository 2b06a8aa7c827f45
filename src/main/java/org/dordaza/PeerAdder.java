package org.dordaza;

import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.peers.PeerManager;

/**
 * Takes the first A-record answer for one resolved peer, passes its address, with the resolved port,
 * to the download's peer manager and stops the query.
 */
public class PeerAdder implements com.apple.dnssd.QueryListener {
	PeerManager pm;
	int port;
	public PeerAdder(Download d, int p) {
		pm = d.getPeerManager();
		port = p;
	}
	/**
	 * A-record rdata is 4 bytes. getByAddress rejects other lengths, and that exception is caught
	 * below and only printed.
	 */
	public void queryAnswered(com.apple.dnssd.DNSSDService query, int flags, int ifIndex, String fullname, int rrtype, int rrclass, byte[] rdata, int ttl) {
		try { 
        		if (pm != null) {
			    System.out.println("Query returned IP: " + java.net.InetAddress.getByAddress(rdata).getHostAddress());
        		    pm.addPeer(java.net.InetAddress.getByAddress(rdata).getHostAddress(), port);
        		}
	        } catch (Exception e) {
        		System.out.println("Failed to add peer");
		}
		query.stop();
	}
	public void operationFailed(com.apple.dnssd.DNSSDService service, int errorCode) {
	    System.err.println("PeerAdder Query Service reported error " + String.valueOf(errorCode));
	}

}
