/*
 * Handles one intent at a time on IntentService's worker thread. It reads the audio item, asset
 * folder and ringtone type, then copies the track into the public ringtones directory. It inserts
 * that file into the media store, flagged for the chosen type, and makes the new entry the system
 * default for that type. openTrack picks an asset, file or URL stream as the copy's source. The
 * result broadcast carries the ringtone type back, so a receiver knows which default changed or
 * failed.
 */
package com.mivorio.dev184849.app277480;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An {@link IntentService} that copies a track into the ringtones folder of external storage,
 * adds it to the media store and sets it as the default ringtone, notification or alarm sound.
 * It broadcasts RINGTONE_SET when done, or ERROR.
 */
public class SetRingtoneService extends IntentService
{
	private static final String TAG = "SetRingtoneService";
	public static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev184849.app277480.SetRingtoneService.AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER = "com.mivorio.dev184849.app277480.SetRingtoneService.AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = "com.mivorio.dev184849.app277480.SetRingtoneService.RINGTONE_TYPE";
	public static final String BROADCAST_RINGTONE_SET = "com.mivorio.dev184849.app277480.SetRingtoneService.RINGTONE_SET";
	public static final String BROADCAST_ERROR = "com.mivorio.dev184849.app277480.SetRingtoneService.ERROR";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			AudioItem item = (AudioItem) intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
			String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
			// Defaults to TYPE_RINGTONE when the extra is absent.
			int ringtoneType = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);

			// Starts as ERROR and changes only after the default is set, so an IOException and a
			// failed insert both report ERROR.
			String action = BROADCAST_ERROR;
			try
			{
				File file = copyToRingtones(item, folder);
				Uri uri = addToMediaStore(file, item, ringtoneType);
				if (uri != null)
				{
					RingtoneManager.setActualDefaultRingtoneUri(this, ringtoneType, uri);
					action = BROADCAST_RINGTONE_SET;
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, "Unable to copy " + item.getUri(), e);
			}

			// Sent for every non-null intent, carrying the type that was requested.
			Intent result = new Intent(action);
			result.putExtra(EXTRA_RINGTONE_TYPE, ringtoneType);
			sendBroadcast(result);
		}
	}

	/**
	 * An asset is read from the playlist's asset folder, a local file from its path, anything
	 * else from its URL.
	 */
	private InputStream openTrack(AudioItem item, String folder) throws IOException
	{
		String uri = item.getUri();
		if (item.isAsset())
		{
			// A non-empty folder is joined to the URI with a slash. For example, folder "sounds"
			// and URI "bell.mp3" open "sounds/bell.mp3".
			return getAssets().open((folder != null && !"".equals(folder)) ? folder + "/" + uri : uri);
		}
		else if (item.isLocalFile())
		{
			// Only the URI's path is used, so a file URI is read from the part after its scheme.
			return new FileInputStream(Uri.parse(uri).getPath());
		}
		// Any other URI is opened as a URL stream, which blocks on the network on this worker
		// thread.
		return new URL(uri).openStream();
	}

	private File copyToRingtones(AudioItem item, String folder) throws IOException
	{
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
		dir.mkdirs();
		// The file is named after the last path segment of the URI, so an earlier file with the
		// same name is overwritten.
		File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());

		// The source is opened only after the target name is chosen. If opening fails, nothing is
		// written.
		InputStream in = openTrack(item, folder);
		try
		{
			// Opened inside the outer try, so the input is closed even if the output cannot be
			// created.
			OutputStream out = new FileOutputStream(file);
			try
			{
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, count);
				}
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
		return file;
	}

	/**
	 * Returns the new media store entry, flagged only for the given type; null if it was not
	 * added.
	 */
	private Uri addToMediaStore(File file, AudioItem item, int ringtoneType)
	{
		String title = item.getTitle();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// A null or empty title falls back to the file name.
		values.put(MediaStore.MediaColumns.TITLE, (title != null && !"".equals(title)) ? title : file.getName());
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		// MIME_TYPE is left unset when the item has none.
		if (item.mimeType != null && !"".equals(item.mimeType))
		{
			values.put(MediaStore.MediaColumns.MIME_TYPE, item.mimeType);
		}
		values.put(MediaStore.Audio.AudioColumns.ARTIST, item.getArtist());
		// Exactly one of the three flags is true for the three standard types; any other type
		// value leaves all three false.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, ringtoneType == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, ringtoneType == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, ringtoneType == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		// Chooses the internal or external audio table from the file's path.
		Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
		// The insert may return null, which onHandleIntent reports as ERROR.
		return getContentResolver().insert(contentUri, values);
	}
}
