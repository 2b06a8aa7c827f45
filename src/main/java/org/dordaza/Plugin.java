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
  public void unload() throws PluginException{
    for (Advertisement ad : allAds.values()) ad.stop();
    for (Discovery discovery : allDiscovers.values()) discovery.stop();
  }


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
	  // Either state creates the objects once: a download that goes on to seed keeps those it has.
	  if((new_state == Download.ST_DOWNLOADING || new_state == Download.ST_SEEDING) && !allAds.containsKey(download)) {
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
        Advertisement ad = allAds.remove(download);
        if (ad != null) ad.stop();
        Discovery discovery = allDiscovers.remove(download);
        if (discovery != null) discovery.stop();
        
      }
  }
}
