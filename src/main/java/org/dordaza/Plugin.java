package org.dordaza;

import java.util.HashMap;

import org.gudy.azureus2.plugins.PluginException;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.UnloadablePlugin;
import org.gudy.azureus2.plugins.download.Download;
import org.gudy.azureus2.plugins.download.DownloadListener;
import org.gudy.azureus2.plugins.download.DownloadManagerListener;
import org.gudy.azureus2.plugins.logging.LoggerChannel;

public class Plugin implements UnloadablePlugin, DownloadManagerListener, DownloadListener {
  /** The plugin interface for this plugin */
  public PluginInterface pluginInterface;
  public static LoggerChannel logger;
  /**
   * Keyed by download so the STOPPED transition can find the objects to stop.
   */
  HashMap<Download, Advertisement> allAds = new HashMap<Download, Advertisement>();
  HashMap<Download, Discovery> allDiscovers = new HashMap<Download, Discovery>();
 
  /**
   * Unload this plugin.
   * @throws PluginException
   */
  public void unload() throws PluginException{}


  public void initialize(PluginInterface pluginIntf) throws PluginException {
    pluginInterface = pluginIntf;
		
	// get hold of all the downloads currently running and add ourself as a listener
    pluginInterface.getDownloadManager().addListener(this,true);		

	logger = pluginInterface.getLogger().getTimeStampedChannel(pluginInterface.getPluginID());
}

  
  public void downloadAdded(Download download){
	  download.addListener(this);
  }
  
  public void downloadRemoved(Download download){
  }
  
  public void positionChanged(Download download, int oldPosition,int newPosition) {}

  public void stateChanged(Download download, int old_state, int new_state){
	  // Both states create new objects, and put replaces any earlier entry for the same download.
	  if(new_state == Download.ST_DOWNLOADING || new_state == Download.ST_SEEDING) {
      logger.log("Advertising torrent: " + download.getName());
      try {
    	  // An exception from either constructor skips the remaining put, so a download may have
    	  // an advertisement without a discovery.
    	  allAds.put(download, new Advertisement(download, pluginInterface, logger));
    	  allDiscovers.put(download, new Discovery(download, logger));
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else if (new_state == Download.ST_STOPPED) {
	    logger.log("Stopped download: " + download.getName());
        // a download may be stopped without ever having been advertised
        Advertisement ad = allAds.get(download);
        // Stopped entries stay in the maps until the next download or seed state replaces them.
        if (ad != null) ad.stop();
        Discovery discovery = allDiscovers.get(download);
        if (discovery != null) discovery.stop();
        
      }
  }
}
