/*
 * The zip is read twice: once to count its entries and once to unpack them. Progress goes through
 * publishProgress, so the Handler messages are sent from the main thread. setHandler and
 * setContext must both be called before execute().
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the resource zip from the assets into the folder that LZCross hands the game. Files
 * already there are kept. After each entry the handler gets MSG_ID_MOVERESOURCE_PROGRESS with
 * arg1 = entries in all and arg2 = entries done, and at the end MSG_ID_MOVERESOURCE_COMPLETE, also
 * after an error, which is only logged. A cancelled task sends nothing more.
 */
public class LZMoveResourceZipTask extends AsyncTask<Void, Integer, Void>
{
	private static final String TAG = LZMoveResourceZipTask.class.getSimpleName();
	private static final String RES_ZIP = "lzdata.zip";
	private static final int MSG_ID_MOVERESOURCE_PROGRESS = 3;
	private static final int MSG_ID_MOVERESOURCE_COMPLETE = 4;

	private Handler mHandler;
	private Context mContext;

	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	private int countEntries() throws IOException
	{
		int count = 0;
		ZipInputStream zis = new ZipInputStream(mContext.getAssets().open(RES_ZIP));
		while (null != zis.getNextEntry())
		{
			count++;
		}
		zis.close();
		return count;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		// The target folder is asked of LZCross when the task runs, not when it is set up.
		String resDirectory = new LZCross(mContext).getSDCardPath();
		try
		{
			// Counting needs its own stream, because a ZipInputStream cannot go back to its start.
			int total = countEntries();
			int done = 0;
			ZipInputStream zis = new ZipInputStream(mContext.getAssets().open(RES_ZIP));
			ZipEntry entry;
			// Cancellation is checked only between entries, so an entry already being written is
			// finished first.
			while (!isCancelled() && null != (entry = zis.getNextEntry()))
			{
				File file = new File(resDirectory, entry.getName());
				if (entry.isDirectory())
				{
					file.mkdirs();
				}
				else if (!file.exists())
				{
					// A file entry may come without its folder entry, or before it, so its parent
					// is made here.
					file.getParentFile().mkdirs();
					// ZipInputStream reports end of stream at the end of the current entry, so
					// copyStream writes just this entry and leaves zis open for the next one.
					LZMoveResourceTask.copyStream(zis, file);
				}
				// Every entry counts, including folders and files that were kept, so done ends
				// equal to total, for example 7 of 7.
				publishProgress(total, ++done);
			}
			zis.close();
		}
		catch (IOException e)
		{
			Log.e(TAG, "unpack " + RES_ZIP + " failed", e);
		}
		// The exception is caught above, so onPostExecute still sends the complete message after a
		// failure.
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		mHandler.obtainMessage(MSG_ID_MOVERESOURCE_PROGRESS, values[0], values[1]).sendToTarget();
	}

	@Override
	protected void onPostExecute(Void result)
	{
		mHandler.sendEmptyMessage(MSG_ID_MOVERESOURCE_COMPLETE);
	}
}
