/*
 * Shows keyboard setup instructions as bold-formatted text, an animated GIF from the app's assets
 * and two image buttons. onCreate hides the title bar and inflates the layout. arrangeUIComponents
 * then finds the views, attaches one shared touch listener and calls init to place the GIF view
 * inside rlFrame. The listener dims a button while it is pressed and, on release, arrangeEvents
 * routes by view id. One button closes the screen with a slide animation; the other shows the
 * system input method picker.
 */
package com.pelreno;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelreno.model.GifMovieView;

import java.io.IOException;
import java.io.InputStream;

public class SetupActivity extends Activity {

    private ImageView imvGoBack;
    private ImageView imvSetting;

    private static String Videos_URL = null;
    RelativeLayout rlFrame;

    /**
     * Holds the current GIF view so that init can detach it before adding a new one.
     */
    GifMovieView viewGif;

    /**
     * Window features must be requested before any content is added, otherwise Android throws;
     * that is why the title bar request comes before super.onCreate and setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // will remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        // Must follow setContentView because it looks up views from that layout.
        arrangeUIComponents();
        // setStatusBarColor exists only from API 21 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            customizeStatusBar();
        }
    }

    /**
     * Clearing the translucent flag and turning on system bar background drawing are both needed
     * for setStatusBarColor to take effect.
     */
    @TargetApi(21)
    private void customizeStatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);
    }

    private void arrangeUIComponents() {
        imvGoBack = (ImageView) findViewById(R.id.imvGoBack);
        imvGoBack.setOnTouchListener(touchListenerForButtons);

        imvSetting = (ImageView) findViewById(R.id.imvSetting);
        imvSetting.setOnTouchListener(touchListenerForButtons);

        rlFrame = (RelativeLayout) findViewById(R.id.rlFrame);

        TextView txvSetupDescription = (TextView) findViewById(R.id.txvSetupDescription);
        String sourceString = "Open <b>Settings</b>, then go to <b>Language & input</b> " +
                "(on some phones it's called <b>Language & keyboard</b>). " +
                "Then select <b>Current keyboard</b>, then <b>Choose keyboards</b>, " +
                "then switch <b>CampusKeys</b> to <b>On</b>. " +
                "Go back one screen, open <b>Current keyboard</b> again, then select <b>CampusKeys</b>. " +
                "Enjoy!";
        // Html.fromHtml turns the <b> tags into bold text.
        txvSetupDescription.setText(Html.fromHtml(sourceString));
        // Called after rlFrame is found, because init adds the GIF view to that layout.
        init();
    }



    @TargetApi(Build.VERSION_CODES.M)
    protected void init() {

        // Sizes are given in dp and converted to pixels for the current screen; for example, 450
        // dp becomes 900 px at density 2.0.
        int fgifHeight = dpToPx(450);
        int fgifWidth = dpToPx(257);
        int fMarginLeft = dpToPx(10);
        int fMarginTop = dpToPx(53);

        InputStream streamGif = null;
        try {
            // If the asset cannot be opened, the error is only printed and streamGif stays null,
            // which is still passed to GifMovieView.
            streamGif = this.getAssets().open("instruction.gif");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Removing the earlier GIF view keeps repeated init calls from stacking views in rlFrame.
        if (viewGif != null) {
            RelativeLayout parent = (RelativeLayout) viewGif.getParent();
            parent.removeView(viewGif);
        }

        // The layout params place the view 10 dp from the left and 53 dp from the top of rlFrame,
        // at the same pixel size given to the view.
        viewGif = new GifMovieView(this, streamGif, fgifWidth, fgifHeight);
        viewGif.setLayoutParams(getLayout(fMarginLeft, fMarginTop, fgifWidth, fgifHeight));
        rlFrame.addView(viewGif);
    }

    /**
     * Starts from MATCH_PARENT but then replaces the width and height with fixed pixel values. So
     * only the left and top margins and the given size apply.
     */
    private RelativeLayout.LayoutParams getLayout(int fMarginLeft, int fMarginTop,
                                                  int fWidth, int fHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(fMarginLeft, fMarginTop, 0, 0);
        params.width = fWidth;
        params.height = fHeight;
        return params;
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates, so 257 dp at
     * density 1.5 gives 385 px.
     */
    public int dpToPx(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }

    /**
     * For going back, overridePendingTransition is called right after finish to replace the
     * default exit animation with a slide to the right. Ids other than the two buttons do nothing.
     */
    private void arrangeEvents(int id) {

        switch (id) {
            case R.id.imvGoBack:
                finish();
                animatedBack();
                break;

            case R.id.imvSetting:
                activeKeyboard();
                break;
        }

    }

    //    ============================ Touch button manipulating part ==========================
    private View.OnTouchListener touchListenerForButtons = new View.OnTouchListener() {

        // Returning true consumes the whole gesture, so the ACTION_UP that triggers the action is
        // delivered to this listener.
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setAlpha(1);
                arrangeEvents(v.getId());
            }

            return true;
        }
    };

    /**
     * Opens the system dialog for choosing the active keyboard, and shows a toast if the input
     * method service is unavailable.
     */
    private void activeKeyboard() {
        InputMethodManager imeManager = (InputMethodManager)
                this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        } else {
            Toast.makeText(this, "No supporting InputMethodPickerView", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * @function animatedBack
     * <li> To go back with a smarter animation </li>
     */
    private void animatedBack() {
        overridePendingTransition(R.animator.slide_in_right, R.animator.slide_out_right);
    }

}
