/*
 * Shows file download progress, cancellation and errors on the Podcast5753 episode screen. Each
 * branch acts only when FROM_URI equals episode.getCurrentUri(). PROGRESS writes a status text
 * and, when the total size is known, sets the progress bar and shows or hides it. CANCELLED and
 * ERROR set a status and hide the bar. The bar is looked up by id once and cached in the episode's
 * downloadProgress field, and every handled broadcast ends by refreshing the menu items.
 */
package com.mivorio.dev184849.app277480;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Applies download progress broadcasts to the episode screen for the shown track only.
 */
public class Podcast5753EpisodeFileDownloaderReceiver
  extends BroadcastReceiver
{
  /**
   * The screen these download events are applied to. It is set once in the constructor.
   */
  final Podcast5753_Episode episode;

  public Podcast5753EpisodeFileDownloaderReceiver(
    Podcast5753_Episode episode)
  {
    this.episode = episode;
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.PROGRESS".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && 
        (uri.equals(this.episode.getCurrentUri())))
      {
        // Both byte counts default to 0 when their extras are missing, so a broadcast without
        // TOTAL_BYTES takes the unknown-size path.
        long progress = intent.getLongExtra("com.mivorio.dev184849.app277480.extra.PROGRESS_BYTES", 0L);
        long total = intent.getLongExtra("com.mivorio.dev184849.app277480.extra.TOTAL_BYTES", 0L);
        // A total of 0 means the size is unknown, so only the byte count is shown and the progress
        // bar is left untouched.
        if (total > 0L)
        {
          // TimeFormatter builds the status from both byte counts and the
          // downloading_x_of_y_bytesize format.
          this.episode.setStatusText(
            TimeFormatter.formatByteProgress(context, progress, total, 
            context.getString(R.string.downloading_x_of_y_bytesize)));
          // Both byte values are converted to progress units before they are set on the bar.
          int intProgress = TimeFormatter.toProgressUnits(progress);
          int intTotal = TimeFormatter.toProgressUnits(total);
          // The progress bar is looked up on first use and kept in the episode field. A layout
          // without it leaves the field null, and then the bar updates are skipped.
          if (this.episode.downloadProgress == null) {
            this.episode.downloadProgress = 
              ((ProgressBar)this.episode.findViewById(R.id.download_progress));
          }
          if (this.episode.downloadProgress != null)
          {
            // The max is set before the progress, because ProgressBar clamps progress to the
            // current max. Setting progress first against a smaller old max would cut it short.
            this.episode.downloadProgress.setMax(intTotal);
            this.episode.downloadProgress.setProgress(intProgress);
            
            // The bar hides once progress reaches the total. For example, 500 of 500 units hides
            // it.
            this.episode.downloadProgress.setVisibility(
              intProgress < intTotal ? View.VISIBLE : View.GONE);
          }
        }
        else
        {
          // With an unknown size, only the bytes received so far are shown, using the
          // downloading_x_bytesize format.
          this.episode.setStatusText(
            TimeFormatter.formatByteCount(context, progress, 
            context.getString(R.string.downloading_x_bytesize)));
        }
        // The menus refresh on every progress broadcast for the shown track, whether or not its
        // size is known.
        this.episode.updateMenuItems();
      }
    }
    else if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.CANCELLED".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && 
        (uri.equals(this.episode.getCurrentUri())))
      {
        // A cancel shows CANCELLED and hides the bar, which may have been left visible by the last
        // progress broadcast.
        this.episode.setStatus(CacheState.CANCELLED);
        if (this.episode.downloadProgress == null) {
          this.episode.downloadProgress = 
            ((ProgressBar)this.episode.findViewById(R.id.download_progress));
        }
        if (this.episode.downloadProgress != null) {
          this.episode.downloadProgress.setVisibility(View.GONE);
        }
        this.episode.updateMenuItems();
      }
    }
    else if ("com.mivorio.dev184849.app277480.FileDownloader.broadcast.ERROR".equals(action))
    {
      String uri = intent.getStringExtra("com.mivorio.dev184849.app277480.extra.FROM_URI");
      if ((uri != null) && (uri.length() > 0) && 
        (uri.equals(this.episode.getCurrentUri())))
      {
        String msg = intent
          .getStringExtra("com.mivorio.dev184849.app277480.extra.ERROR_MESSAGE");
        // A non-empty message is formatted into error_message. Otherwise the generic ERROR status
        // is shown. The bar is hidden either way.
        if ((msg != null) && (msg.length() > 0)) {
          this.episode.setStatusText(
            context.getString(R.string.error_message, new Object[] { msg }));
        } else {
          this.episode.setStatus(CacheState.ERROR);
        }
        if (this.episode.downloadProgress == null) {
          this.episode.downloadProgress = 
            ((ProgressBar)this.episode.findViewById(R.id.download_progress));
        }
        if (this.episode.downloadProgress != null) {
          this.episode.downloadProgress.setVisibility(View.GONE);
        }
        this.episode.updateMenuItems();
      }
    }
  }
}
