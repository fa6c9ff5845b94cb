/*
 * The asset copy runs on a background thread and reports to a Handler on the main thread.
 * doInBackground first counts the lzdata files, so that every message can carry the total, and
 * then copies. copyTree walks the folders recursively, bumping mGot and posting once per file.
 * setHandler and setManager must both be called before execute(): the background thread lists and
 * opens assets through mManager, and copyTree and onPostExecute post through mHandler. copyStream
 * is package-visible because the zip task unpacks its entries with it.
 */
package org.cocos2dx.lib;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Background form of LZCross.moveResToSDCard: copies the index file, then the lzdata tree, into
 * the folder given to execute(), keeping files already there. Each message goes to the handler as
 * what = state, arg1 = files done, arg2 = lzdata files in all; LZCross hands them to nativeCallBack.
 */
public class LZMoveResourceTask extends AsyncTask<String, Void, Boolean>
{
	private static final String TAG = LZMoveResourceTask.class.getSimpleName();

	/** Sent after each lzdata file, copied or kept. */
	public static final int STATE_PROGRESS = 1;
	/** Sent once when the whole tree is in place. */
	public static final int STATE_SUCCEED = 2;
	/** Sent once when a folder can't be made or a copy fails; what was copied stays. */
	public static final int STATE_FAILED = 3;

	private static final String INDEX_FILE = "fileindexfile.xml";
	private static final String DATA_PATH = "lzdata";

	private Handler mHandler;
	private AssetManager mManager;
	private String mResDirectory;
	/**
	 * Files reached so far, kept ones included. It is written on the background thread and read
	 * again by onPostExecute for the final message.
	 */
	private int mGot;
	/**
	 * Set once by countFiles before any copy starts, so every message carries the same arg2.
	 */
	private int mTotal;

	public void setHandler(Handler handler)
	{
		mHandler = handler;
	}

	public void setManager(AssetManager manager)
	{
		mManager = manager;
	}

	/** Counts the files under path with the same rule as the copy: a name with a dot is a file. */
	private int countFiles(String path) throws IOException
	{
		int count = 0;
		for (String name : mManager.list(path))
		{
			// The dot rule must match copyTree's, or the progress counts would not end at the
			// total.
			if (name.contains("."))
			{
				count++;
			}
			else if (!"".equals(name))
			{
				count += countFiles(path + "/" + name);
			}
		}
		return count;
	}

	/** Writes what is left of is into file, overwriting it; is stays open. A failed copy leaves no file. */
	static void copyStream(InputStream is, File file) throws IOException
	{
		OutputStream os = new FileOutputStream(file);
		try
		{
			byte[] buffer = new byte[1024];
			int read = is.read(buffer);
			while (read > 0)
			{
				os.write(buffer, 0, read);
				read = is.read(buffer);
			}
			// Closing here and then clearing os tells the finally block that the copy completed.
			// On any exception os is still set, so the partly written file is closed and deleted.
			os.close();
			os = null;
		}
		finally
		{
			if (null != os)
			{
				os.close();
				file.delete();
			}
		}
	}

	private void copyAsset(String assetPath, File file) throws IOException
	{
		InputStream is = mManager.open(assetPath);
		try
		{
			copyStream(is, file);
		}
		finally
		{
			is.close();
		}
	}

	private boolean copyTree(String path) throws IOException
	{
		File dir = new File(mResDirectory + "/" + path);
		// An existing folder is reused. A plain file in the way makes mkdirs fail, which ends the
		// whole walk with false.
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			Log.e(TAG, dir + " make failed");
			return false;
		}
		for (String name : mManager.list(path))
		{
			if (name.contains("."))
			{
				File file = new File(dir, name);
				// Files already present are never overwritten, but they still count, so a second
				// run reports the same numbers.
				if (!file.exists())
				{
					copyAsset(path + "/" + name, file);
				}
				// The count is raised before sending, so the first message says 1. With 3 files,
				// arg1 runs 1, 2, 3 while arg2 stays 3.
				mHandler.obtainMessage(STATE_PROGRESS, ++mGot, mTotal).sendToTarget();
			}
			else if (!"".equals(name) && !copyTree(path + "/" + name))
			{
				// A failed subfolder stops the walk at once, and any later siblings are not
				// copied.
				return false;
			}
		}
		return true;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		mResDirectory = params[0];
		try
		{
			// An IOException from listing, or from any asset copy inside copyTree, lands in the
			// outer catch and gives false.
			mTotal = countFiles(DATA_PATH);
			try
			{
				// As in moveResToSDCard, a failed index copy is only logged.
				copyAsset(INDEX_FILE, new File(mResDirectory, INDEX_FILE));
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			return copyTree(DATA_PATH);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		// The final message repeats the last counts: 2 3 3 after a full copy of 3 files, or 3 0 3
		// when the lzdata folder cannot be made.
		mHandler.obtainMessage(result ? STATE_SUCCEED : STATE_FAILED, mGot, mTotal).sendToTarget();
	}
}
