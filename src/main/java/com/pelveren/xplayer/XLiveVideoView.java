/*
 * A RelativeLayout that fills itself with a SurfaceView and forwards every IXMediaPlayer call to
 * the current XMediaPlayer. initView creates the first player, and recreatePlayer can replace it.
 * The SurfaceHolder callbacks hand the holder to the current player when the surface appears and
 * pass null when it goes away. Every forwarding method checks for a null player, so after release,
 * calls are ignored and queries return false or 0. The orientation callbacks resize the view: full
 * screen in landscape, and full width with a third of the screen height in portrait.
 */
package com.pelveren.xplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelveren.xplayer.thirdparty.XIjkMediaPlayer;

/**
 * Live video view with surfaceview.
 */
public class XLiveVideoView extends RelativeLayout
												 implements SurfaceHolder.Callback, 
												 						IOrientationChanged, 
												 						IXMediaPlayer {
	private final String TAG = XLiveVideoView.class.getSimpleName();
	private Context mContext;
	private SurfaceView mSurfaceView;
	private XMediaPlayer mVideoPlayer;

	/**
	 * Portrait height in pixels, computed on the first portrait switch and then reused; 0 means it
	 * has not been computed yet.
	 */
	private int mHeightOnPortrait = 0;
	
	public XLiveVideoView(Context context) {
		super(context);
		initView(context);
	}

	public XLiveVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XLiveVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context) {
		mContext = context;
		mSurfaceView = new SurfaceView(context);
		mSurfaceView.getHolder().addCallback(this);
		addView(mSurfaceView);
		
		// addView gave the SurfaceView RelativeLayout params, so the cast holds; setting them back
		// makes the surface fill this view.
		LayoutParams params = (LayoutParams) mSurfaceView.getLayoutParams();
		params.width=LayoutParams.MATCH_PARENT;
		params.height=LayoutParams.MATCH_PARENT;
		mSurfaceView.setLayoutParams(params);

		// The first player is built with the two-argument constructor and true, while
		// recreatePlayer uses the one-argument form.
		mVideoPlayer = new XIjkMediaPlayer(mContext, true);
	}

	/**
	 * set data source of live url and recreate a VideoPlayer
	 */
	public void recreatePlayer(String liveUrl, boolean isStrictLiveUrl) {
		// The old player is stopped and released before the reference is replaced, so it is shut
		// down before the new one takes the same holder.
		if (mVideoPlayer != null) {
			mVideoPlayer.stop(); // stop old player
			mVideoPlayer.release(); // release old player
		}

		mVideoPlayer = null;
		// This method does not copy listeners registered on the previous player to the new one. An
		// IllegalStateException from setDataSource here reaches the caller, unlike in
		// setDataSource(String).
		mVideoPlayer = new XIjkMediaPlayer(mContext); // create a new VideoPlayer
		mVideoPlayer.setStartOnPrepared(isStrictLiveUrl);
		mVideoPlayer.setDisplay(mSurfaceView.getHolder());
		mVideoPlayer.setDataSource(liveUrl);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Runs every time the surface is created, so a player built before the surface existed, or
		// kept across a destroy, gets the live holder.
		if (mVideoPlayer != null) {
			mVideoPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder,
			int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Passing null detaches the player from the surface being destroyed; surfaceCreated
		// attaches it again.
		if (mVideoPlayer != null) {
			mVideoPlayer.setDisplay(null);
		}
	}

	public void setStartOnPrepared(boolean b) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setStartOnPrepared(b);
		}
	}

	@Override
	public void prepare() {
		if (mVideoPlayer != null) {
			mVideoPlayer.prepare();
		}
	}

	@Override
	public void prepareAsync() {
		if (mVideoPlayer != null) {
			mVideoPlayer.prepareAsync();
		}
	}

	@Override
	public void play() {
		if (mVideoPlayer != null) {
			mVideoPlayer.play();
		}
	}

	@Override
	public void pause() {
		if (mVideoPlayer != null) {
			mVideoPlayer.pause();
		}
	}

	@Override
	public void stop() {
		if (mVideoPlayer != null) {
			mVideoPlayer.stop();
		}
	}

	@Override
	public void reset() {
		if (mVideoPlayer != null) {
			mVideoPlayer.reset();
			// The holder is set again right after reset, keeping the same player tied to this
			// view's surface.
			mVideoPlayer.setDisplay(mSurfaceView.getHolder());
		}
	}

	@Override
	public void release() {
		if (mVideoPlayer != null) {
			mVideoPlayer.release();
			mVideoPlayer = null;
			// After release every delegating method is a no-op until recreatePlayer builds a new
			// player with mContext.
		}
	}

	@Override
	public void seekTo(long msec) {
		if (mVideoPlayer != null) {
			mVideoPlayer.seekTo(msec);
		}
	}

	@Override
	public void setDataSource(Context context, Uri uri) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setDataSource(context, uri);
		}
	}

	@Override
	public void setDataSource(String path) {
		// Only IllegalStateException is caught; it is logged, and the call returns normally.
		try {
			if (mVideoPlayer != null) {
				mVideoPlayer.setDataSource(path);
			}
		} catch (IllegalStateException e) {
			Log.e(TAG, "error state to set datasource");
		}
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setDisplay(sh);
		}
	}

	@Override
	public void setSurface(Surface surface) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setSurface(surface);
		}
	}

	@Override
	public boolean isPlaying() {
		if (mVideoPlayer != null) {
			return mVideoPlayer.isPlaying();
		}
		// With no player, each query returns a neutral value: false here, and 0 for the size and
		// time getters below.
		return false;
	}

	@Override
	public int getVideoWidth() {
		if (mVideoPlayer != null) {
			return mVideoPlayer.getVideoWidth();
		}
		return 0;
	}

	@Override
	public int getVideoHeight() {
		if (mVideoPlayer != null) {
			return mVideoPlayer.getVideoHeight();
		}
		return 0;
	}

	@Override
	public long getDuration() {
		if (mVideoPlayer != null) {
			return mVideoPlayer.getDuration();
		}
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		if (mVideoPlayer != null) {
			return mVideoPlayer.getCurrentPosition();
		}
		return 0;
	}

	@Override
	public boolean snapshot(Bitmap b) {
		if (mVideoPlayer != null) {
			return mVideoPlayer.snapshot(b);
		}
		return false;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setOnPreparedListener(listener);
		}
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setOnCompletionListener(listener);
		}
	}

	@Override
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setOnBufferingUpdateListener(listener);
		}
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setOnSeekCompleteListener(listener);
		}
	}

	@Override
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setOnVideoSizeChangedListener(listener);
		}
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setOnErrorListener(listener);
		}
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		if (mVideoPlayer != null) {
			mVideoPlayer.setOnInfoListener(listener);
		}
	}

	/**
	 * reset the player's listeners.
	 */
	public void resetListeners() {
		if (mVideoPlayer != null) {
			mVideoPlayer.resetListeners();
		}
	}

	@Override
	public void onLandscapeOrientation() {
		ViewGroup.LayoutParams p = getLayoutParams();
		p.width = p.height = LayoutParams.MATCH_PARENT;
		// p is the same object that getLayoutParams returns, so passing it back after the edit
		// triggers a new layout with the changed size.
		setLayoutParams(getLayoutParams());
	}

	@Override
	public void onPortraitOrientation() {
		ViewGroup.LayoutParams p = getLayoutParams();
		p.width = LayoutParams.MATCH_PARENT;
		if (mHeightOnPortrait == 0)
			mHeightOnPortrait = mContext.getResources().getDisplayMetrics().heightPixels / 3;
		p.height = mHeightOnPortrait; // just use 1/3 height
		setLayoutParams(getLayoutParams());
	}

}
