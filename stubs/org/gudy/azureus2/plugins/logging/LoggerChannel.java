// Stand-in for the host's plug-in API.
package org.gudy.azureus2.plugins.logging;

public interface LoggerChannel {
  void log(String message);
  void log(String message, Throwable error);
}
