/*
 * Process-wide singleton that holds the account config, a lazily built cloud client and transfer
 * manager, a list cache and the callback slots that screens register into. onCreate publishes the
 * instance, binds the remote auth service, makes sure a download folder exists and registers the
 * connectivity and account receivers. getConfig, getCloudClient and getTransferManager load the
 * config from AccountDao on first need, and the manager is built through the client. resetState
 * drops the client, manager, caches, listener lists and task lists. stopTransferService also
 * clears the config, and exitApp tears everything down before killing the process.
 */
package com.talletia.clouddisk.application;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Process;

import auth.remote.api.AuthService;

import com.baidu.download.BaiduPCSClient;
import com.baidu.download.TaskManager;
import com.talletia.clouddisk.data.AppPreferences;
import com.talletia.clouddisk.data.CloudConfig;
import com.talletia.clouddisk.db.AccountDao;
import com.talletia.clouddisk.listener.BooleanCallback;
import com.talletia.clouddisk.listener.IndexCallback;
import com.talletia.clouddisk.listener.ItemCallback;
import com.talletia.clouddisk.listener.PathCallback;
import com.talletia.clouddisk.listener.SimpleCallback;
import com.talletia.clouddisk.listener.StringCallback;
import com.talletia.clouddisk.receiver.ConnectionChangeReceiver;
import com.talletia.clouddisk.receiver.ZteAccountChangeReceiver;
import com.talletia.clouddisk.service.resident.TransferService;
import com.talletia.clouddisk.service.task.BackupNotification;
import com.talletia.clouddisk.service.task.EngineNotification;
import com.talletia.clouddisk.service.task.TokenHelper;
import com.talletia.clouddisk.service.task.TransferNotification;
import com.talletia.clouddisk.service.task.UploadNotifier;
import com.talletia.clouddisk.util.ActivityRegistry;
import com.talletia.clouddisk.util.CloudDiskUtils;
import com.talletia.clouddisk.util.CloudException;
import com.talletia.clouddisk.view.activity.framework.TransferListFragment;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ZteCloudDiskApplication extends Application
{
  /**
   * Set by the first onCreate and never cleared. It is null before that, so static initializers
   * that call getInstance, such as AppPreferences, must not run earlier.
   */
  private static ZteCloudDiskApplication instance;

  /**
   * Written only by RemoteServiceConnection: null until the auth service binds and null again
   * after it disconnects.
   */
  public AuthService remoteService;
  private ServiceConnection serviceConnection;
  private boolean dirsChecked;
  private ConnectionChangeReceiver connectionReceiver;
  private ZteAccountChangeReceiver accountReceiver;

  public CustomAlertDialog navigator;
  public Handler mainHandler;
  private CloudConfig config;
  public BaiduPCSClient cloudClient;
  public TaskManager transferManager;
  private BooleanCallback networkListener;
  /**
   * Error and sync listeners are kept in lists that allow duplicates, so a listener added twice is
   * called twice. Each other callback is a single slot, and its setter replaces the previous
   * listener.
   */
  private List errorListeners = new ArrayList();

  private List syncListeners = new ArrayList();
  /**
   * A Hashtable, so both the key and the list must be non-null, or put and get throw
   * NullPointerException.
   */
  private Hashtable listCache = new Hashtable();
  private IndexCallback progressListener;
  private boolean wifiConnected;
  private SimpleCallback refreshListener;
  private Intent intent;
  private StringCallback folderListener;

  /**
   * Returns what onCreate stored, or null if onCreate has not run yet.
   */
  public static synchronized ZteCloudDiskApplication getInstance()
  {
    return instance;
  }

  /**
   * Has the transfer list show its download (2) or upload (1) tab, or (0) refresh the one shown.
   */
  public final void showTransferTab(int tab)
  {
    if (this.progressListener != null)
      this.progressListener.onIndex(tab);
  }

  public final void setIntent(Intent intent)
  {
    this.intent = intent;
  }

  public final void setTransferManager(TaskManager manager)
  {
    this.transferManager = manager;
  }

  public final void setCloudClient(BaiduPCSClient client)
  {
    this.cloudClient = client;
  }

  public final void setConfig(CloudConfig config)
  {
    this.config = config;
  }

  public final void setRefreshListener(SimpleCallback listener)
  {
    this.refreshListener = listener;
  }

  public final void setFolderListener(StringCallback listener)
  {
    this.folderListener = listener;
  }

  public final void setNetworkListener(BooleanCallback listener)
  {
    this.networkListener = listener;
  }

  public final void addErrorListener(ItemCallback listener)
  {
    this.errorListeners.add(listener);
  }

  public final void addSyncListener(PathCallback listener)
  {
    this.syncListeners.add(listener);
  }

  public final void setProgressListener(IndexCallback listener)
  {
    this.progressListener = listener;
  }

  /**
   * Calls every error listener in the order added, on the caller's thread. Listeners must not add
   * or remove error listeners from inside the callback, because the ArrayList iterator fails fast.
   */
  public final void dispatchOperationError(CloudException error)
  {
    Iterator iterator = this.errorListeners.iterator();
    while (iterator.hasNext())
      ((ItemCallback)iterator.next()).onOperationError(error);
  }

 
  public final void refreshFolder(String path)
  {
    if (this.folderListener != null)
      this.folderListener.onFolderChanged(path);
  }

  public final void cacheList(String key, List list)
  {
    this.listCache.put(key, list);
  }


  /**
   * Only the one listener from setNetworkListener is told; with none set, the call is dropped.
   */
  public final void notifyNetwork(boolean connected)
  {
    if (this.networkListener != null)
      this.networkListener.onToggle(connected);
  }

  /**
   * Built on first use by getCloudClient().initialize with the config's access token and user id,
   * loading the config from AccountDao first if needed. Later calls return the same manager until
   * resetState sets it back to null.
   */
  public final TaskManager getTransferManager()
  {
    if (this.transferManager == null)
    {
      if (this.config == null)
        this.config = AccountDao.getInstance().queryAccount();
      this.transferManager = getCloudClient().initialize(this, 2, 2, this.config.accessToken, this.config.userId);
    }
    return this.transferManager;
  }

  public final List getCachedList(String key)
  {
    return (List)this.listCache.get(key);
  }

  public final void setWifiConnected(boolean connected)
  {
    this.wifiConnected = connected;
  }

  /**
   * List.remove takes out only the first occurrence, so a listener added twice stays registered
   * once.
   */
  public final void removeErrorListener(ItemCallback listener)
  {
    if (this.errorListeners.contains(listener))
      this.errorListeners.remove(listener);
  }

  public final void removeSyncListener(PathCallback listener)
  {
    if (this.syncListeners.contains(listener))
      this.syncListeners.remove(listener);
  }

  public final BaiduPCSClient getCloudClient()
  {
    if (this.cloudClient == null)
    {
      if (this.config == null)
        this.config = AccountDao.getInstance().queryAccount();
      // The client is built lazily from the config's access token and is dropped again by resetState.
      this.cloudClient = new BaiduPCSClient(getInstance(), this.config.accessToken);
    }
    return this.cloudClient;
  }

  public final void removeCachedList(String key)
  {
    List cached = getCachedList(key);
    if (cached != null)
      this.listCache.remove(key);
  }

  public final void clearCache()
  {
    this.listCache.clear();
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    if (instance == null)
      instance = this;
    // Reuses TokenHelper's refreshHandler instead of creating a new handler, so messages sent
    // through mainHandler reach that same handler.
    this.mainHandler = TokenHelper.refreshHandler;
    
   
    this.serviceConnection = new RemoteServiceConnection(this);
    // Flag 1 is Context.BIND_AUTO_CREATE, so the service is started if it is not running. The
    // account app's package is named, as a service intent must be explicit.
    bindService(new Intent("org.zx.AuthComp.IMyService").setPackage("org.zx.AuthComp"), this.serviceConnection, 1);
    // If no download folder is saved, or the saved one is missing or not writable, the ZCloudDisk
    // folder under the storage root is ensured instead. The saved preference itself is not
    // changed.
    if (!this.dirsChecked)
    {
      String downloadDir = AppPreferences.getDownloadDir();
      if (downloadDir != null)
      {
        File downloadFile = new File(downloadDir);
        if ((!downloadFile.exists()) || (!downloadFile.canWrite()))
          CloudDiskUtils.ensureDirectory(CloudDiskUtils.getStorageRoot() + "/ZCloudDisk");
      }
      else
      {
        CloudDiskUtils.ensureDirectory(CloudDiskUtils.getStorageRoot() + "/ZCloudDisk");
      }
    }
    // Registered at runtime for connectivity changes; both receivers stay registered until exitApp
    // unregisters them.
    IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    this.connectionReceiver = new ConnectionChangeReceiver();
    registerReceiver(this.connectionReceiver, connectivityFilter);
    // The account receiver listens for two custom actions, an account change and an account
    // removal.
    IntentFilter intentFilter =new IntentFilter();
    intentFilter.addAction("zte_account_change");
    intentFilter.addAction("zte_account_removed");
    this.accountReceiver = new ZteAccountChangeReceiver();
    registerReceiver(this.accountReceiver, intentFilter);
  }

  public final void setAccessToken(String value)
    {
    // Writes the given value into the config's access token and needs a non-null config. Unlike
    // getConfig, it does not load one first.
    this.config.accessToken = value;
  }

  public final boolean isWifiConnected()
  {
    return this.wifiConnected;
  }

  public final Intent getIntent()
  {
    return this.intent;
  }

  /**
   * Clearing config makes the next getConfig, getCloudClient or getTransferManager reload the
   * account from AccountDao. resetState then drops the client and manager built on the old config.
   */
  public final void stopTransferService()
  {
  
    Intent serviceIntent = new Intent();
    serviceIntent.setClass(getInstance(), TransferService.class);
    getInstance().stopService(serviceIntent);
    this.config = null;
    resetState();
  }

  public final void clearRefreshListener()
  {
    this.refreshListener = null;
  }

  /**
   * Loads the config from AccountDao once and keeps it until stopTransferService clears it.
   */
  public final CloudConfig getConfig()
  {
    if (this.config == null)
      this.config = AccountDao.getInstance().queryAccount();
    return this.config;
  }

  public final void triggerRefresh()
  {
    if (this.refreshListener != null)
      this.refreshListener.onComplete();
  }

  /**
   * The order is: stop the service and reset state, finish all activities, unregister each
   * receiver that is still set, unbind the auth service, cancel the notifications, and finally
   * kill the process. Nothing after killProcess runs.
   */
  public final void exitApp()
  {
    stopTransferService();
    ActivityRegistry.finishAll();
    if (this.connectionReceiver != null)
    {
      unregisterReceiver(this.connectionReceiver);
      this.connectionReceiver = null;
    }
    if (this.accountReceiver != null)
    {
      unregisterReceiver(this.accountReceiver);
      this.accountReceiver = null;
    }
    unbindService(this.serviceConnection);
    cancelNotifications();
    Process.killProcess(Process.myPid());
  }

  /**
   * The client's destroyBaiduPCSFileClient runs before the reference is dropped. The config and
   * the single-slot callbacks are kept, so a later getCloudClient rebuilds from the same access
   * token.
   */
  public final void resetState()
  {
    if (this.cloudClient != null)
      this.cloudClient.destroyBaiduPCSFileClient();
    this.listCache.clear();
    this.errorListeners.clear();
    this.syncListeners.clear();
    this.transferManager = null;
    this.cloudClient = null;
    // Both task lists are cleared while holding taskLock, so code synchronized on that lock sees
    // them emptied together.
    synchronized (TransferListFragment.taskLock)
    {
      TransferListFragment.uploadTasks.clear();
      TransferListFragment.downloadTasks.clear();
    }
  }

  /**
   * Static, so it runs without the singleton; it cancels the transfer, upload, engine and backup
   * notifications.
   */
  public static void cancelNotifications()
  {
    TransferNotification.getInstance().cancelNotification();
    UploadNotifier.getInstance().cancelNotification();
    EngineNotification.cancelNotice();
    BackupNotification.getInstance().cancelNotice();
  }

  /**
   * Passes the path to every sync listener in the order added, under the same no-modification rule
   * as dispatchOperationError.
   */
  public final void notifySyncListeners(String path)
  {
    Iterator iterator = this.syncListeners.iterator();
    while (iterator.hasNext())
      ((PathCallback)iterator.next()).onPath(path);
  }

}
