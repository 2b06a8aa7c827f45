// Stand-in for the host's plug-in API.
package org.gudy.azureus2.plugins.logging;

public interface Logger {
  LoggerChannel getTimeStampedChannel(String name);
}
