// Plain stand-in for the native engine's host activity: keeps the live instance, hands the
// context to NvAPKFileHelper, shows a SurfaceView whose callbacks call the subclass hooks as the
// host does (EGL set-up -> FixBufferParameters, size change -> SaveRealViewSizeInt and scaleView)
// and shows fatal errors in a dialog. There is no engine thread: the native hooks do nothing.
package com.nvidia.devtech;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public abstract class NvEventQueueActivity extends Activity implements SurfaceHolder.Callback
{
	public static final String TAG = "NvEventQueueActivity";
	/** The live instance. */
	public static NvEventQueueActivity G = null;

	/** Volume keys drive the music stream. */
	protected boolean B = true;
	/** The engine is created (set by the subclass). */
	protected boolean C = false;
	/** Set once the activity is ready for onCreateNative. */
	protected boolean T = false;
	protected boolean devKitHacks = false;
	protected boolean renderToTexture = false;
	protected int glDepthBits = 16;
	/** Alpha bits asked of EGL. */
	protected int aa = 0;
	/** Init state, kept for the engine. */
	protected int S = 0;
	/** View scale, x and y. */
	protected float V = 1.0f;
	protected float W = 1.0f;

	protected SurfaceView surfaceView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		G = this;
		NvAPKFileHelper.getInstance().setContext(this);
		surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		setContentView(surfaceView);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		EGL10 egl = (EGL10) EGLContext.getEGL();
		EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
		FixBufferParameters(egl, display);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The view's own size is the real one; the surface may already be scaled.
		SaveRealViewSizeInt(surfaceView.getWidth(), surfaceView.getHeight());
		scaleView(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
	}

	protected void onCreateNative()
	{
	}

	protected void onPostQuitNative()
	{
	}

	protected void FixBufferParameters(EGL10 egl, EGLDisplay display)
	{
	}

	protected void scaleView(SurfaceHolder holder)
	{
	}

	public void SaveRealViewSizeInt(int width, int height)
	{
	}

	public void ShowFatalDialog(String message)
	{
		ExShowFatalDialog(this, message);
	}

	public static void ExShowFatalDialog(final Activity activity, String message)
	{
		new AlertDialog.Builder(activity)
			.setMessage(message)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.show();
	}
}
