// Stand-in for the host's plug-in API.
package org.gudy.azureus2.plugins;

public interface UnloadablePlugin extends Plugin {
  void unload() throws PluginException;
}
