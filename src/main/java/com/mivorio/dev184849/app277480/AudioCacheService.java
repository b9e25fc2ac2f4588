/*
 * Runs an Android service that keeps a per-URI audio cache and carries out downloads, deletions
 * and whole-cache saves and loads by starting helper services and sending broadcasts. Requests
 * arrive as start-command actions or as direct calls. Downloads go to FileDownloader, persistence
 * goes to AudioCacheSaver and AudioCacheLoader, and their results come back through three
 * receivers that onCreate registers and onDestroy unregisters. The service also implements
 * CacheStore by forwarding each call to the inner cache, returning fixed defaults once that cache
 * is nulled on destruction. The loaded, loading, saving and queued filename fields together decide
 * which cache file is current, in flight or waiting.
 */
package com.mivorio.dev184849.app277480;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {

   /**
    * Set only by addListener. It is held on the service and is not passed to the inner cache.
    */
   CacheStateListener cacheListener;
   /**
    * Backing store that every CacheStore method forwards to. It is created in the constructor and
    * set to null at the end of onDestroy, which is why each forwarding method checks for null.
    */
   CacheStore cache;
   /**
    * Starts empty, so the first switchCache call loads directly instead of saving first.
    */
   String loadedFilename = "";
   /**
    * Name of the load in progress. loadCache refuses to start a second load for the same name. It
    * stays null until onCreate registers the loader receiver.
    */
   String loadingFilename;
   /**
    * Name of the save in progress. saveCache uses it to skip a repeat save of the same file.
    */
   String savingFilename;
   /**
    * File that switchCache wants loaded after the current one is saved. loadCache clears it once
    * that file's load starts.
    */
   String queuedFilename = "";
   private AudioCacheSaverReceiver saverReceiver;
   private AudioCacheLoaderReceiver loaderReceiver;
   boolean loading;
   boolean saving;
   private final Handler handler = new Handler();
   private AudioCacheFileDownloaderReceiver downloaderReceiver;

   /**
    * Creating the map here lets the CacheStore methods work even before onCreate runs.
    */
   public AudioCacheService() {
      cache = new AudioCacheMap();
   }

   /**
    * Announces a finished save under this service's own SAVED action, carrying the filename.
    */
   void broadcastSaved(final String filename) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FILENAME", filename);
      sendBroadcast(intent);
   }

   void broadcastLoaded(final String filename) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.LOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FILENAME", filename);
      sendBroadcast(intent);
   }

   @Override
   public IBinder onBind(final Intent intent) {
      // Each bind gets a new ServiceBinder wrapping this service instance.
      return new ServiceBinder(this);
   }

   @Override
   public boolean onUnbind(final Intent intent) {
      // Returning true asks the system to call onRebind, instead of onBind, when clients bind
      // again after all have unbound.
      return true;
   }

   @Override
   public void onCreate() {
      // Network status is initialised first because downloadAudio and deleteItem check
      // NetworkStatus.isAvailable before acting.
      NetworkStatus.init(this);
      // Replaces a null cache, or one that is AudioCacheMap.EMPTY, with a new map before the state
      // listener is attached to it.
      if (cache == null || cache == AudioCacheMap.EMPTY) {
         cache = new AudioCacheMap();
      }
      cache.addListener(new ServiceCacheStateListener(this));

      // Setup FileDownloader broadcast receiver
      if (downloaderReceiver == null) {
         IntentFilter filter;

         filter = new IntentFilter("com.mivorio.dev184849.app277480.FileDownloader.broadcast.DOWNLOADED");
         filter.addAction("com.mivorio.dev184849.app277480.FileDownloader.broadcast.DOWNLOADING");
         filter.addAction("com.mivorio.dev184849.app277480.FileDownloader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev184849.app277480.FileDownloader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         downloaderReceiver = new AudioCacheFileDownloaderReceiver(this);
         if (downloaderReceiver != null) {
            registerAppReceiver(downloaderReceiver, filter);
         }
      }

      // Setup AudioCacheSaver broadcast receiver
      if (saverReceiver == null) {
         IntentFilter filter;

         filter = new IntentFilter("com.mivorio.dev184849.app277480.AudioCacheSaver.broadcast.SAVED");
         filter.addAction("com.mivorio.dev184849.app277480.AudioCacheSaver.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev184849.app277480.AudioCacheSaver.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         saverReceiver = new AudioCacheSaverReceiver(this);
         if (saverReceiver != null) {
            registerAppReceiver(saverReceiver, filter);
            // Registering the saver resets the save guard, so the first saveCache call is not
            // skipped.
            saving = false;
            savingFilename = "";
         }
      }

      // Setup AudioCacheLoader broadcast receiver
      if (loaderReceiver == null) {
         IntentFilter filter;

         filter = new IntentFilter("com.mivorio.dev184849.app277480.AudioCacheLoader.broadcast.LOADED");
         filter.addAction("com.mivorio.dev184849.app277480.AudioCacheLoader.broadcast.CANCELLED");
         filter.addAction("com.mivorio.dev184849.app277480.AudioCacheLoader.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         loaderReceiver = new AudioCacheLoaderReceiver(this);
         if (loaderReceiver != null) {
            registerAppReceiver(loaderReceiver, filter);
            // Registering the loader resets the load guard, and loadingFilename changes from null
            // to an empty string.
            loading = false;
            loadingFilename = "";
         }
      }
   }

   /**
    * On API 33 and later the receiver is registered as not exported, so broadcasts from other apps
    * are not delivered. Older versions use the two-argument form.
    */
   private void registerAppReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         registerReceiver(receiver, filter);
      }
   }

   @Override
   public void onDestroy() {
      if (downloaderReceiver != null) {
         unregisterReceiver(downloaderReceiver);
         downloaderReceiver = null;
      }

      if (saverReceiver != null) {
         unregisterReceiver(saverReceiver);
         saverReceiver = null;
         saving = false;
         savingFilename = "";
      }

      if (loaderReceiver != null) {
         unregisterReceiver(loaderReceiver);
         loaderReceiver = null;
         loading = false;
         loadingFilename = "";
      }
      saveCache(loadedFilename);

      if (cache != null) {
         // Passing null detaches the listener that onCreate attached.
         cache.addListener(null);
      }
      cache = null;
   }

   @Override
   public int onStartCommand(final Intent intent, final int flags, final int startId) {
      final String action = intent.getAction();

      // START and SET_ITEM do nothing beyond making sure the service is running.
      if (action.equals("com.mivorio.dev184849.app277480.AudioCache.action.START")) {
         // nothing to do
      } else if (action.equals("com.mivorio.dev184849.app277480.AudioCache.action.SAVE_CACHE")) {
         String filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
         // A missing or empty FILENAME extra falls back to the default cache file name. LOAD_CACHE
         // uses the same default.
         if (filename == null || filename.length() == 0) {
            filename = "com.mivorio.dev184849.app277480_cache.dat";
         }
         saveCache(filename);
      } else if (action.equals("com.mivorio.dev184849.app277480.AudioCache.action.LOAD_CACHE")) {
         String filename = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FILENAME");
         if (filename == null || filename.length() == 0) {
            filename = "com.mivorio.dev184849.app277480_cache.dat";
         }
         loadCache(filename);
      } else if (action.equals("com.mivorio.dev184849.app277480.AudioCache.action.SET_ITEM")) {
         // nothing to do
      } else if (action.equals("com.mivorio.dev184849.app277480.AudioCache.action.DOWNLOAD")) {
         final String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
         final boolean overwrite = intent.getBooleanExtra("com.mivorio.dev184849.app277480.extra.OVERWRITE", false);
         final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", false);
         downloadAudio(uri, overwrite, autoplay);

      } else if (action.equals("com.mivorio.dev184849.app277480.AudioCache.action.DELETE")) {
         final String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
         deleteItem(uri);
      }

      // START_NOT_STICKY means the system does not recreate the service after killing it unless
      // new start requests are pending.
      return START_NOT_STICKY;
   }

   /**
    * Returns true when a download was started or the item was already present. It returns false
    * for a null cache, a null or empty uri, or when a download is needed but there is no network.
    * For example, with overwrite false, the uri marked cached and its file on disk, the item
    * becomes READY, ALREADY_IN_CACHE is broadcast, and the method returns true.
    */
   public boolean downloadAudio(final String uri, final boolean overwrite, final boolean autoplay) {
      if (cache != null && uri != null && uri.length() > 0) {
         // A download is needed when overwrite is requested, when the entry is not marked cached,
         // or when its file is missing on disk even though the entry says cached.
         if (overwrite || !cache.isFileCached(uri) || !new File(cache.getPath(uri)).exists()) {
            if (!NetworkStatus.isAvailable()) {
               return false;
            }

            // Marks the entry QUEUED before the downloader starts, so that cancelDownload ignores
            // it until it reaches DOWNLOADING.
            cache.putState(uri, CacheState.QUEUED);
            (new File(cache.getDirectory())).mkdirs();
            final String filename = cache.getUri(uri);
            // Stores the result of getUri(uri) as the entry's string value.
            cache.putString(uri, filename);
            final Intent intent = new Intent(this, FileDownloader.class);
            intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", uri);
            intent.putExtra("com.mivorio.dev184849.app277480.extra.TO_PATH", cache.getPath(uri));
            intent.putExtra("com.mivorio.dev184849.app277480.extra.ACCEPT_HEADER", "audio/*");
            intent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", autoplay);
            intent.putExtra("com.mivorio.dev184849.app277480.extra.OVERWRITE", overwrite);
            final ArrayList<String> mimeList = new ArrayList<String>();
            mimeList.add("text/html");
            // Tells the downloader to reject text/html responses.
            intent.putStringArrayListExtra("com.mivorio.dev184849.app277480.extra.UNACCEPTABLE_MIME_TYPES", mimeList);
            startService(intent);
         } else {
            cache.putState(uri, CacheState.READY);
            final String filename = cache.getPath(uri);
            final Intent intent = new Intent();
            intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ALREADY_IN_CACHE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", uri);
            intent.putExtra("com.mivorio.dev184849.app277480.extra.TO_PATH", filename);
            intent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", autoplay);
            sendBroadcast(intent);
         }
         return true;
      }
      return false;
   }

   /**
    * Returns false without a cache, with an empty uri, without network, or when the uri is not
    * marked cached. If the file exists, it is deleted asynchronously and DeleteFileCallback
    * handles the result. If the file is gone, the entry is marked not cached and READY at once. It
    * returns true even when the stored path is empty and nothing is done.
    */
   public boolean deleteItem(final String uri) {
      if (cache != null && uri != null && uri.length() > 0) {
         if (!NetworkStatus.isAvailable()) {
            return false;
         }

         if (!cache.isFileCached(uri)) {
            return false;
         }

         final String path = cache.getPath(uri);
         if (path != null && path.length() > 0) {
            if (new File(path).exists()) {
               new DeleteFileTask(new DeleteFileCallback(this, uri, path)).execute(new String[]{path});
            } else {
               cache.putBoolean(uri, false);
               cache.putState(uri, CacheState.READY);
            }
         }
         return true;
      }
      return false;
   }

   /**
    * For example, with "a.dat" loaded, switchCache("b.dat") queues "b.dat" and starts saving
    * "a.dat". A later switchCache("a.dat") clears the queue and loads nothing. With nothing
    * loaded, the call loads "b.dat" directly.
    */
   public void switchCache(final String filename) {
      if (filename != null && filename.length() > 0) {
         if (loadedFilename == null || loadedFilename.length() == 0) {
            loadCache(filename);
         } else {
            if (!filename.equals(loadedFilename)) {
               queuedFilename = filename;
               saveCache(loadedFilename);
            } else {
               queuedFilename = "";
            }
         }
      }
   }

   /**
    * Sends the whole map to AudioCacheSaver. The cast means the inner cache must be an
    * AudioCacheMap, which is the only type this class assigns to it. The saving and savingFilename
    * fields are set before the service starts, so a second request for the same file is skipped.
    */
   void saveCache(final String filename) {
      if (filename != null && filename.length() > 0) {
         if (cache != null && !filename.equals(savingFilename)) {
            final Intent intent = new Intent(this, AudioCacheSaver.class);
            intent.putExtra("com.mivorio.dev184849.app277480.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.mivorio.dev184849.app277480.extra.FILENAME", filename);

            saving = true;
            savingFilename = filename;
            startService(intent);
         }
      }
   }

   /**
    * Starts AudioCacheLoader for the file unless a load with that name is already recorded. If the
    * file was the queued one, the queue entry is cleared here.
    */
   void loadCache(final String filename) {
      if (filename != null && filename.length() > 0) {
         if (cache != null && !filename.equals(loadingFilename)) {
            final Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.mivorio.dev184849.app277480.extra.FILENAME", filename);

            loading = true;
            loadingFilename = filename;
            startService(intent);
            if (filename.equals(queuedFilename)) {
               queuedFilename = "";
            }
         }
      }
   }

   /**
    * Sends a cancel to FileDownloader only when the entry is DOWNLOADING. QUEUED entries and all
    * other states are left alone.
    */
   public void cancelDownload(final String uri) {
      if (cache != null && uri != null && uri.length() > 0) {
         final CacheState state = cache.getState(uri);
         if (state != CacheState.QUEUED) {
            if (state == CacheState.DOWNLOADING) {
               final Intent intent = new Intent("com.mivorio.dev184849.app277480.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
               intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", uri);
               startService(intent);
            }
         }
      }
   }

   /**
    * Sends the state as its enum name, so status must not be null.
    */
   void broadcastStatusChange(final String filename, final CacheState status) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.STATUS_CHANGE");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.STATUS", status.name());
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FILE", filename);
      sendBroadcast(intent);
   }

   void broadcastCancelled(final String filename) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.CANCELLED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FILENAME", filename);
      sendBroadcast(intent);
   }

   /**
    * Sends an ERROR broadcast with an empty FILE extra when no particular file is involved.
    */
   void broadcastError() {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FILE", "");
      sendBroadcast(intent);
   }

   void broadcastErrorFile(final String filename) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FILE", filename);
      sendBroadcast(intent);
   }

   /**
    * Same ERROR action as the other error broadcasts, with an added ERROR_MESSAGE extra.
    */
   void broadcastErrorMessage(final String filename, final String message) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE", message);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FILE", filename);
      sendBroadcast(intent);
   }

   void broadcastDownloading(final String from, final String to) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADING");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", from);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.TO_PATH", to);
      sendBroadcast(intent);
   }

   void broadcastDownloaded(final String from, final String to, final boolean autoplay) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.DOWNLOADED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", from);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.TO_PATH", to);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.AUTOPLAY", autoplay);
      sendBroadcast(intent);
   }

   void broadcastDeleted(final String from, final String to) {
      final Intent intent = new Intent();
      intent.setAction("com.mivorio.dev184849.app277480.AudioCache.broadcast.DELETED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.FROM_URI", from);
      intent.putExtra("com.mivorio.dev184849.app277480.extra.TO_PATH", to);
      sendBroadcast(intent);
   }

   /**
    * Replaces any earlier listener. Only one is kept.
    */
   @Override
   public void addListener(final CacheStateListener listener) {
      cacheListener = listener;
   }

   @Override
   public CacheItem getItem(final String uri) {
      // Each getter forwards to the inner cache. After destruction they return fixed defaults: an
      // empty item, false, an empty string, -1 or NONE.
      return ((cache != null) ? cache.getItem(uri) : CacheItem.empty());
   }

   @Override
   public boolean isFileCached(final String uri) {
      return ((cache != null) ? cache.isFileCached(uri) : false);
   }

   @Override
   public String getString(final String uri) {
      return ((cache != null) ? cache.getString(uri) : "");
   }

   @Override
   public int getInt(final String uri) {
      return ((cache != null) ? cache.getInt(uri) : -1);
   }

   @Override
   public CacheState getState(final String uri) {
      return ((cache != null) ? cache.getState(uri) : CacheState.NONE);
   }

   @Override
   public String getPath(final String uri) {
      return ((cache != null) ? cache.getPath(uri) : "");
   }

   @Override
   public String getUri(final String uri) {
      return ((cache != null) ? cache.getUri(uri) : "");
   }

   @Override
   public boolean contains(final String uri) {
      return ((cache != null) ? cache.contains(uri) : false);
   }

   @Override
   public void putInt(final String uri, final int value) {
      // Writes are silently dropped once the cache has been nulled by onDestroy.
      if (cache != null) {
         cache.putInt(uri, value);
      }
   }

   @Override
   public void putIntWithState(final String uri, final int value, final CacheState state) {
      if (cache != null) {
         cache.putIntWithState(uri, value, state);
      }
   }

   @Override
   public void putBoolean(final String uri, final boolean value) {
      if (cache != null) {
         cache.putBoolean(uri, value);
      }
   }

   @Override
   public void putState(final String uri, final CacheState value) {
      if (cache != null) {
         cache.putState(uri, value);
      }
   }

   @Override
   public void putString(final String uri, final String value) {
      if (cache != null) {
         cache.putString(uri, value);
      }
   }

   @Override
   public String getDirectory() {
      // Returns an empty string after destruction. downloadAudio checks the cache first, so it
      // never calls mkdirs on that empty value.
      return ((cache != null) ? cache.getDirectory() : "");
   }
}
