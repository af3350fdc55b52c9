/*
 * Base screen for download progress. It sets a chosen layout, wires an optional cancel button and
 * scales text on narrow screens, then lets subclasses update up to two text-and-bar pairs. While
 * the activity is resumed, ProgressTicker calls the abstract tickProgress about every 100 ms on
 * the handler created with the activity; onPause stops it. Cancelling and failures both go through
 * finishWithFailure. That method clears downloadActive, runs the onFailure hook, sets the result
 * code and finishes without animation. Pressing back while downloadActive sets
 * RESULT_STILL_DOWNLOADING before the default back handling.
 */
package com.talvitia.android.jnilib;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class ProgressActivity extends ManagedActivity {
    /**
     * Custom result codes 2 to 6 sit above Activity's RESULT_FIRST_USER (1), so they cannot clash
     * with RESULT_OK or RESULT_CANCELED.
     */
    public static final int RESULT_CANCELLED = 3;
    public static final int RESULT_DEVICE_FAILURE = 5;
    public static final int RESULT_CODE_B = 6;
    public static final int RESULT_FAILED = 4;
    public static final int RESULT_STILL_DOWNLOADING = 2;
    /**
     * True from creation until a cancel or failure; onBackPressed uses it to choose the result.
     */
    protected boolean downloadActive;
    Handler handler;
    /**
     * When false, updateProgress changes no views; it is set from the last argument of
     * setupProgressViews.
     */
    protected boolean progressVisible;
    private int primaryBarId;
    private int primaryTextId;
    /**
     * Width in pixels below which setupProgressViews shrinks the progress text.
     */
    private final int referenceWidth;
    private int secondaryBarId;
    private int secondaryTextId;
    Runnable progressTicker;
    View.OnClickListener cancelListener;

    public ProgressActivity() {
        super();
        this.handler = new Handler();
        this.primaryTextId = 0;
        this.secondaryTextId = 0;
        this.primaryBarId = 0;
        this.secondaryBarId = 0;
        this.downloadActive = true;
        this.progressVisible = true;
        this.referenceWidth = 600;
        this.progressTicker = new ProgressTicker(this);
        this.cancelListener = new CancelClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.initAppName();
        Log.d(ProgressActivity.logTag, "**** N3vProgressActivity.onCreate");
        super.onCreate(savedInstanceState);
        this.downloadActive = true;
    }

    @Override
    protected void onResume() {
        Log.d(ProgressActivity.logTag, "**** N3vProgressActivity.onResume");
        super.onResume();
        // Removing first keeps only one tick pending, even if onResume runs again before the
        // ticker fires.
        this.handler.removeCallbacks(this.progressTicker);
        this.handler.postDelayed(this.progressTicker, 100);
    }

    @Override
    protected void onPause() {
        Log.d(ProgressActivity.logTag, "**** N3vProgressActivity.onPause");
        super.onPause();
        // The ticker reposts itself, so without this removal ticks would continue while paused.
        this.handler.removeCallbacks(this.progressTicker);
    }

    protected void setupProgressViews(int layoutId, int primaryTextId, int secondaryTextId, int primaryBarId,
        int secondaryBarId, int cancelButtonId, String initialText, boolean showProgress) {
        // A zero layout id ends the screen with RESULT_FAILED.
        if(layoutId == 0) {
            this.finishWithFailure(RESULT_FAILED);
            return;
        }

        this.setContentView(layoutId);
        this.primaryTextId = primaryTextId;
        this.secondaryTextId = secondaryTextId;
        this.primaryBarId = primaryBarId;
        this.secondaryBarId = secondaryBarId;
        // A zero id, or a layout without that button, leaves the screen with no cancel handler.
        if(cancelButtonId != 0) {
            Button cancelButton = (Button)this.findViewById(cancelButtonId);
            if(cancelButton != null) {
                cancelButton.setOnClickListener(this.cancelListener);
            }
        }

        // Shrink the progress text on screens narrower than 600 pixels
        ViewSize view_size = N3vMainActivity.getRealViewSize(this);
        if(view_size.width < this.referenceWidth) {
            // When the screen is narrower than 600 px, the primary text id must name a TextView in
            // this layout.
            TextView primaryText = ((TextView)this.findViewById(this.primaryTextId));
            float text_size = primaryText.getTextSize();
            // Example: width 480 gives 480/600*0.75 = 0.6, so 40 px text becomes 24 px. Width 300
            // gives 0.375, which is below the 0.5 floor, so the text is halved to 20 px.
            float scale = (float)view_size.width / this.referenceWidth * 0.75f;
            if(scale < 0.5f) {
                text_size *= 0.5f;
            }
            else {
                text_size *= scale;
            }

            // In pixels, the unit getTextSize returns.
            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            // The secondary text gets the same size, which is computed from the primary text's
            // original size.
            if(this.secondaryTextId > 0) {
                ((TextView)this.findViewById(this.secondaryTextId)).setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
            }
        }

        View content = this.findViewById(android.R.id.content);
        if(content != null) {
            int index;
            // Looks for up to four ImageViews tagged scaleview0 to scaleview3 and sets each one's
            // drawable level to 6000, within the 0 to 10000 level range.
            for(index = 0; index < 4; ++index) {
                View scaleView = content.findViewWithTag("scaleview" + index);
                if(scaleView != null) {
                    ((ImageView)scaleView).getDrawable().setLevel(6000);
                }
            }
        }

        this.progressVisible = showProgress;
        // Null or empty text leaves the primary text set by the layout.
        if(initialText != null && !initialText.isEmpty()) {
            ((TextView)this.findViewById(this.primaryTextId)).setText(initialText);
        }
    }

    /**
     * A null text makes that pair INVISIBLE while keeping its space. Non-null text makes it
     * VISIBLE and sets the bar. Pairs with a zero id are never touched.
     */
    protected void updateProgress(String primaryText, int primaryProgress, String secondaryText, int secondaryProgress) {
        if(this.progressVisible) {
            if((this.primaryTextId > 0) && (this.primaryBarId > 0)) {
                TextView textView = ((TextView)this.findViewById(this.primaryTextId));
                ProgressBar progressBar = ((ProgressBar)this.findViewById(this.primaryBarId));
                if(primaryText != null) {
                    textView.setText(primaryText);
                    progressBar.setProgress(primaryProgress);
                    textView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                else {
                    textView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }

            if((this.secondaryTextId > 0) && (this.secondaryBarId > 0)) {
                TextView textView = ((TextView)this.findViewById(this.secondaryTextId));
                ProgressBar progressBar = ((ProgressBar)this.findViewById(this.secondaryBarId));
                if(secondaryText != null) {
                    textView.setText(secondaryText);
                    progressBar.setProgress(secondaryProgress);
                    textView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
                else {
                    textView.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Hook run by cancelDownload before the failure path; empty by default.
     */
    protected void onCancelled() {
    }

    void cancelDownload() {
        Log.d(ProgressActivity.logTag,
            "N3vProgressActivity.onCancelDownload - Downloads cancelled by user.");
        // finishWithFailure clears this again, but clearing it here means onCancelled already sees
        // false.
        this.downloadActive = false;
        this.onCancelled();
        this.finishWithFailure(RESULT_CANCELLED);
    }

    /**
     * Hook run by finishWithFailure before the result is set; empty by default.
     */
    protected void onFailure(int resultCode) {
    }

    protected void finishWithFailure(int resultCode) {
        // Logs the code minus one, so RESULT_FAILED (4) appears as 3.
        Log.e(ProgressActivity.logTag, "N3vProgressActivity failure: " + (resultCode - 1));
        this.downloadActive = false;
        this.onFailure(resultCode);
        this.setResult(resultCode);
        this.finish();
        // Zero enter and exit animations right after finish close the screen without a transition.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        Log.d(ProgressActivity.logTag, "**** N3vProgressActivity.onBackPressed");
        // When not active, any result set earlier stays as it is.
        if(this.downloadActive) {
            Log.d(ProgressActivity.logTag, "Still downloading, setting result to 2");
            this.setResult(RESULT_STILL_DOWNLOADING);
        }

        super.onBackPressed();
    }

    /**
     * Called about every 100 ms on the handler while the screen is resumed; subclasses can refresh
     * views here, for example through updateProgress.
     */
    protected abstract void tickProgress();
}
