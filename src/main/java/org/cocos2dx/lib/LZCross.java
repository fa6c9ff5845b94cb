/*
 * Prepares the game's packaged resources on device storage and answers native queries about
 * configuration, the device and the network. Resources under the asset folder lzdata, plus an
 * index file, are copied into a hidden directory in the app's files area. A SharedPreferences file
 * named from the package's versionCode records whether this version has already done the full
 * copy. A new version therefore wipes the directory and copies everything afresh, while later
 * launches only copy the files that are missing. The asynchronous path hands the copy to
 * LZMoveResourceTask, whose messages reach nativeCallBack through a main-thread Handler.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.duoku.platform.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class LZCross {
	private static final String TAG        = LZCross.class.getSimpleName();

	private final Context       mContext;

	/**
	 * This is set at the start of each moveResToSDCard call, before checkOrCopyData or
	 * copyDataToSD read it, so those helpers depend on that call having run.
	 */
	private String       mResSDCardDirectory;
	
	private Handler             mResponseHandler;
	private String              mIndexfile;
	/**
	 * Both names are derived in the constructor from versionCode. For example, version 7 gives
	 * "version7records" for the first-open flag and "version7recordscnt" for the cached asset
	 * count.
	 */
	private String              mSharedPreferences;
	private String              mSharedPreferencesCnt;

	/**
	 * Deletes depth first, because File.delete fails on a directory that still has entries. A path
	 * that is neither a file nor a directory is left alone.
	 */
	private void RecursionDeleteFile(File fileDir){
		if(fileDir.isFile()){
			fileDir.delete();
			return;
			}
		if(fileDir.isDirectory()){
		   File[] childFile = fileDir.listFiles();
		   if(childFile == null || childFile.length == 0){
			   fileDir.delete();
			   return;
		     }
		   for(File childF : childFile){
		     RecursionDeleteFile(childF);
		   }
			   fileDir.delete();
		 }
	  }
	  
	/**
	 * Mirrors the asset folder path under mResSDCardDirectory, treating names that contain a dot
	 * as files and all other names as subfolders to recurse into. Files already present are
	 * skipped whatever their content, so a rerun only fills gaps. Returns false if a directory
	 * cannot be made, if listing or copying throws, or if any subfolder fails, and files copied
	 * before the failure stay in place.
	 */
	private boolean checkOrCopyData(String path) 
	{
		boolean retValue = false;
		String newpath = mResSDCardDirectory + "/" + path;

		File tempPath = new File(newpath);
		// The do-while(false) lets each failure break straight to the return with retValue still
		// false.
		do
		{
			if (!tempPath.isDirectory())
			{
				if( !tempPath.mkdirs() )
				{
					Log.e(TAG, newpath + "make failed ");
					break;
				}
			}

			try
			{
				String[] fileNames = mContext.getAssets().list(path);

				if (null != fileNames)
				{
					for(String name : fileNames)
					{
						if (null == name || "".equalsIgnoreCase(name))
						{
							continue;
						}

						if(name.contains("."))
						{
							 String filePath = mResSDCardDirectory + "/" + path + "/" + name;
							 File file = new File(filePath);
							 if (file.exists()) 
							 {
								continue;
							 }
							 else 
							 {
								 copyDataToSD(path + "/" + name, filePath);
							 }

						}
						else if (!checkOrCopyData(path + "/" + name))
						{
							// 失败直接返回
							return false;
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				break;
			}

			retValue = true;
		} while(false);

		return retValue;
	}

	
	/**
	 * Copies the asset filePath to the absolute path fileName in 1 KB chunks, overwriting it. An
	 * empty asset gives an empty file; a failed copy closes both streams and leaves no file.
	 */
	private void copyDataToSD(String filePath, String fileName) throws IOException 
	{
		InputStream is = mContext.getAssets().open(filePath);
		OutputStream os = null;
		try
		{
			os = new FileOutputStream(fileName);
			byte[] buffer = new byte[1024];
			int read = is.read(buffer);

			while (read > 0)
			{
				os.write(buffer, 0, read);
				read = is.read(buffer);
			}

			os.flush();
			os.close();
			os = null;
		}
		finally
		{
			is.close();
			if (null != os)
			{
				os.close();
				new File(fileName).delete();
			}
		}
    }
	
    /**
     * 返回path目录下的资源文件的个数
     */
    private int getAssetsCntInPath(String path)
    {
        // Counts with the same dot rule as checkOrCopyData, so the total matches what that method
        // walks. An exception stops the walk and returns whatever was counted before it.
        int resCnt = 0;
        try
        {
            String[] fileNames = mContext.getAssets().list(path);
            if (null != fileNames)
            {
                for (String name : fileNames)
                {
                    if (null == name || "".equalsIgnoreCase(name))
                    {
                        continue;
                    }

                    if (name.contains("."))
                    {
                        resCnt++;
                    }
                    else
                    {
                        resCnt += getAssetsCntInPath(path + "/" + name);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return resCnt;
    }
    
    /**
	 * 获取当前应用程序是否需要复制资源
	 */
	private boolean getIsFirstTimeOpenApp()
	{
		SharedPreferences settings = mContext.getSharedPreferences(mSharedPreferences, Context.MODE_PRIVATE);
		// Defaults to true, so a version with no record yet counts as a first open.
		return settings.getBoolean("ftoa", true);
	}
	
	/**
	 * 初始化
	 */
	private void initData() 
	{
		// The handler is bound to the main looper, so nativeCallBack runs on the main thread
		// whichever thread sends the message. The message's what, arg1 and arg2 become state, got
		// and total.
		mResponseHandler = new Handler(mContext.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				nativeCallBack(msg.what, msg.arg1, msg.arg2);
			}
		};

	}
	
	public LZCross(Context context) 
	{
		mContext = context;
		mIndexfile = "fileindexfile.xml";
		
		PackageInfo packageInfo = null;
		try
		{
			packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		mSharedPreferences = "version" + packageInfo.versionCode + "records";
		Log.d(TAG, "mSharedPreferences -->" + mSharedPreferences);
		
		mSharedPreferencesCnt = mSharedPreferences + "cnt";
		initData();
	}
	
	/**
	 * 标记应用程序已经打开过
	 */
	private void markHasOpenApp()
	{
		SharedPreferences settings = mContext.getSharedPreferences(mSharedPreferences, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("ftoa", false);
		// commit writes synchronously, so the flag is stored before the method returns.
		editor.commit();
	}
	
	/**
	 * 获取资源存放路径
	 */
	public String getSDCardPath()
	{
		// This path lies inside the app's internal files directory, not external storage, so
		// isSDCardExist has no bearing on it.
		String sdcard_dir = mContext.getFilesDir().getPath() + "/.xiyoudata";
		Log.d(TAG, "getSDCardPath: " + sdcard_dir);
		return sdcard_dir;
	}
	
	/**
	* 获取 AppSDKDebugModel
	*/
	public String getAppSDKDebugModel(){
		return mContext.getString(R.string.AppSDKDebugModel);
	}

	/**
	 * 获取 DevelopmentPhase
	 */
	public String getDevelopmentPhase(){
		return mContext.getString(R.string.DevelopmentPhase);
	}
	
	public String getUrl(){
		return mContext.getString(R.string.Url);
	}
	public String getSrcAppId(){
		return mContext.getString(R.string.SrcAppId);
	}
	
	public String getAuthChannel(){
		return mContext.getString(R.string.AuthChannel);
	}
	public String getPayChannel(){
		return mContext.getString(R.string.PayChannel);
	}
	public String getSrcChannel(){
		return mContext.getString(R.string.SrcChannel);
	}
	public String getAuthAppId(){
		return mContext.getString(R.string.AuthAppId);
	}
	public String getPayAppId(){
		return mContext.getString(R.string.PayAppId);
	}
	public String getAuthAppKey(){
		return mContext.getString(R.string.AuthAppKey);
	}
	public String getPayAppKey(){
		return mContext.getString(R.string.PayAppKey);
	}
	public String getAuthCompanyId(){
		return mContext.getString(R.string.AuthCompanyId);
	}
	public String getPayCompanyId(){
		return mContext.getString(R.string.PayCompanyId);
	}
	public String getSrcChannelName(){
		return mContext.getString(R.string.SrcChannelName);
	}
	public String getUrl2(){
		return mContext.getString(R.string.Url2);
	}
	/**
	 * 副渠道号
	 */
	public String getSubCoopId(){
		return mContext.getString(R.string.SubCoopId);
	}
	
	/**
	 * 获取 IMEI
	 */
	public String getDeviceID()
	{
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId may return null. The fallback is the secure ANDROID_ID, with one specific
		// value replaced by "null2"; if that is null as well, the result is the text "null".
		String deviceID = tm.getDeviceId();		
		if(deviceID==null)
		{
			deviceID = Settings.Secure.getString(mContext.getContentResolver(),Settings.Secure.ANDROID_ID); 
		    if("9774d56d682e549c".equals(deviceID))
		    {
		    	deviceID = "null2";
		    } 
			
		}
		
		if(deviceID==null)
		{
			deviceID = "null";
		}
		return deviceID;
	}
	
	/**
	 * 产生唯一的ID
	 */
	public String genUUID() {
		
		return UUID.randomUUID().toString();
	}
	
	/**
	 * 判断sd卡上是否存在对应的文件,如果没有就复制.
	 */
	public boolean moveResToSDCard()
	{
		// Runs synchronously on the caller's thread.
		mResSDCardDirectory = getSDCardPath();
		File tempPath = new File(mResSDCardDirectory);
		if (tempPath.isDirectory())
		{
			// When this version has been seen before, the index file is refreshed and only missing
			// lzdata files are copied, and that result is returned without recording anything.
			boolean isNotFirstTime = !getIsFirstTimeOpenApp();
			if (isNotFirstTime)
			{
        		try
        		{
    				copyDataToSD(mIndexfile, mResSDCardDirectory + "/" +mIndexfile);
        		}
        		catch(IOException e)
        		{
        			e.printStackTrace();
        		}
				return checkOrCopyData("lzdata");
			}
			else {
				Log.d(TAG, "RecursionDeleteFile ");
				// This is the first open of this version, so the old directory is removed entirely
				// before a full copy.
				RecursionDeleteFile(tempPath);
			}
		}

		if( !tempPath.mkdirs() )
		{
			return false;
		}

		//产生本版本的资源索引文件
		try
		{
			// A failed index copy is only printed, and the lzdata copy still runs and can return
			// true.
			copyDataToSD(mIndexfile, mResSDCardDirectory + "/" +mIndexfile);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		if (!checkOrCopyData("lzdata"))
		{
			return false;
		}
		
		// The flag is set only after every lzdata file has been copied, so a failed first copy
		// wipes the directory and starts over on the next call.
		markHasOpenApp();

		return true;
	}
	
	public boolean moveResToSDCardAsync()
	{
		mResSDCardDirectory = getSDCardPath();

		File tempPath = new File(mResSDCardDirectory);

		if (tempPath.isDirectory())
		{
			boolean isNotFirstTime = !getIsFirstTimeOpenApp();
			if (isNotFirstTime) 
			{
				// For a version seen before, the existing directory is handed to the task and the
				// method returns true at once, while the task runs.
				LZMoveResourceTask moveresAsync = new LZMoveResourceTask();

				moveresAsync.setHandler(mResponseHandler);
				moveresAsync.setManager(mContext.getAssets());
				moveresAsync.execute(mResSDCardDirectory);
				return true;
			}
			else {
				Log.d(TAG, "RecursionDeleteFile ");
				RecursionDeleteFile(tempPath);
			}
		}

		if ( !tempPath.mkdirs() )
		{
			return false;
		}

		LZMoveResourceTask moveresAsync = new LZMoveResourceTask();

		moveresAsync.setHandler(mResponseHandler);
		moveresAsync.setManager(mContext.getAssets());
		moveresAsync.execute(mResSDCardDirectory);
		// The first-open flag is written as soon as the task starts, not when it finishes.
		markHasOpenApp();

		return true;
	}
	
	/**
	 * 判断是否打开因特网
	 *  0 无网
	 *  1 wifi
	 *  2 移动网络
	 */
	private int isOpenNetwork() 
	{
		ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		if(null != connManager.getActiveNetworkInfo() && connManager.getActiveNetworkInfo().isAvailable())
		{
			if (null != connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) && connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) 
			{
				Log.i(TAG,"Current Network Connect is Wifi");
				return 1;
			} 
			else if (null != connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) && connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) 
			{
				Log.i(TAG,"Current Network Connect is 3G");
				return 2;
			}
		}
		else 
		{
			return 0;
		}
		return 1;
	}
	
	/** Native methods **/
	private static native void nativeCallBack(int state, int got, int total);

	/**
	 * 创建目录
	 */
	public boolean createDirectory(String path)
	{
		File dir = new File(path);
		if (dir.isDirectory())
		{
			return true;
		}

		// mkdirs returns false when creation fails, including when a plain file already occupies
		// the path.
		return dir.mkdirs();
	}
	
    /**
     * 返回assets目录下的所有资源文件的数量
     */
    public int getAssetsFilesCnt()
    {
        SharedPreferences settings = mContext.getSharedPreferences(mSharedPreferencesCnt, Context.MODE_PRIVATE);

        int resCnt = settings.getInt("afc", 0);
        // A stored count of 0 is never trusted, so an lzdata folder with no files is recounted on
        // every call, while any positive count is cached per version.
        if (resCnt <= 0)
        {
            resCnt = getAssetsCntInPath("lzdata");
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("afc", resCnt);
            editor.commit();
        }

        return resCnt;
    }
    /**
     * 检查网络
     */
    public int checkNetwork()
    {
        return isOpenNetwork();
    }
   
    /**
     * 判断sd卡是否存在
     */
    public boolean isSDCardExist()
    {
        String state = Environment.getExternalStorageState();
        Log.d(TAG, "isSDCardExist: ExternalStorageState -->" + state);
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            return true;
        }
        return false;
    }
}
