/*
 * Shows a splash screen, copies the game resources while showing progress, and then hands off to
 * the game activity. onCreate builds a main-thread Handler that drives every step by message. The
 * splash message waits two seconds and then switches to the progress layout, which starts an
 * LZMoveResourceZipTask that is given that same handler. Progress messages update the bar and
 * label, and the completion message closes this screen and starts the game activity. Exit needs
 * two back presses, and the second press cancels any running task.
 */
package com.lorronor.xiyouji;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duoku.platform.R;
import com.lorronor.xiyouji.DK.xiyouji;

import org.cocos2dx.lib.LZMoveResourceZipTask;

public class Splash extends Activity
{
	private static final String TAG = Splash.class.getSimpleName();
	private static final int MSG_ID_SHOWSPLASH = 1;
	private static final int MSG_ID_MOVERESOURCE = 2;
    private static final int MSG_ID_MOVERESOURCE_PROGRESS = 3;
	private static final int MSG_ID_MOVERESOURCE_COMPLETE = 4;
	private static final int SPLASH_DURATION = 2000;	// 2 seconds
	/**
	 * This flag is not final. When it is false, onCreate skips the splash layout and the
	 * two-second wait and goes straight to the copy screen.
	 */
	private static boolean SHOW_SPLASH = true;
	
    private Handler myhandler;
    private ProgressBar j_ProgressBar;
    private TextView j_TextView;
    private String moveResTip;
    
	private boolean mIsBackButtonPressed;
	private LZMoveResourceZipTask mMovetask;
	
    /**
     * The handler is created from onCreate, so it binds to the main thread's looper, and every
     * case below, including the view updates, runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
	private void createHandler()
    {
    	myhandler = new Handler(){
    	    public void handleMessage(Message msg){
    	    	switch (msg.what) {
                	case MSG_ID_SHOWSPLASH:
                		// Posting a delayed Runnable instead of sleeping keeps the UI thread free
                		// during the 2000 ms wait.
                		myhandler.postDelayed(
                				new Runnable() 
                				{
                					public void run() 
                					{
                						initMoveResLayer();
                					}
                				}, SPLASH_DURATION);
                		break;
                	case MSG_ID_MOVERESOURCE:
                	{
                		// Clears a back press made during the splash, so leaving during the copy
                		// again takes two presses.
                		if (mIsBackButtonPressed) {
                			mIsBackButtonPressed = false;
                		}
                		
                		mMovetask = new LZMoveResourceZipTask();
        				// The task gets this same handler, so any message it sends through it
        				// lands in this switch on the main thread.
        				mMovetask.setHandler(myhandler);
        				mMovetask.setContext(getContext());
        				mMovetask.execute();
                		break;
                	}
                	case MSG_ID_MOVERESOURCE_PROGRESS:
                		// arg1 carries the total and arg2 the count done, and the maximum is reset
                		// only when the total changes. For example, with a total of 120 and 30
                		// done, the bar shows 30 of 120 and the label reads the tip followed by "
                		// (30/120)".
                		if (j_ProgressBar.getMax() != msg.arg1) {
                			j_ProgressBar.setMax(msg.arg1);
                		}
                		j_ProgressBar.setProgress(msg.arg2);
                		j_TextView.setText(moveResTip + " (" + msg.arg2 + "/" + msg.arg1 + ")");
                		break;
                	case MSG_ID_MOVERESOURCE_COMPLETE:
                	{
                		// Finishing before starting the game keeps this screen off the back stack,
                		// so pressing back in the game does not return here.
                		finish();
                		Intent intent = new Intent(Splash.this, xiyouji.class);
                		startActivity(intent);
                		break;
                	}
                	default:
                		break;
                }
    	    }
    	};
    }
    private void initMoveResLayer()
    {
    	// The layout must be set and the views looked up before the move message is sent, because
    	// the progress case dereferences j_ProgressBar and j_TextView and the task is only created
    	// once that message arrives.
    	setContentView(R.layout.moveres);
    	
    	j_ProgressBar = findViewById(R.id.ProgressBar);
    	j_TextView = findViewById(R.id.label);
        j_TextView.setTextColor(Color.BLACK);
		moveResTip = getContext().getString(R.string.move_res_tip);
    
        myhandler.sendEmptyMessage(MSG_ID_MOVERESOURCE);
    }
    protected Context getContext() {
		return this;
	}
	@Override
    public void onBackPressed()
    {
		// Exit takes two presses. The first press only shows a toast. The second drops the pending
		// splash delay and messages, cancels the move task, if one was started, and then leaves.
		if (!mIsBackButtonPressed) {
			mIsBackButtonPressed = true;
			Toast.makeText(this, R.string.splash_exit_tip, Toast.LENGTH_SHORT).show();
		}
		else {
			myhandler.removeCallbacksAndMessages(null);
			if (null != mMovetask) {
				mMovetask.cancel(true);
			}
			super.onBackPressed();
		}
    	
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	mIsBackButtonPressed = false;
    	createHandler();
    	if (SHOW_SPLASH) {
    		setContentView(R.layout.splash);
    		myhandler.sendEmptyMessage(MSG_ID_SHOWSPLASH);
    	}
    	else {
        initMoveResLayer();
    	}
    }
}
