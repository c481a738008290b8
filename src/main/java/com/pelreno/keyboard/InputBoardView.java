/*
 * Keyboard view that switches between an emoji list, a GIF list and a grid of number keys, and
 * reports typed characters and backspace presses to listeners set by the owning service. The
 * constructor, then onFinishInflate, bind the child views and wire the touch handling; init must
 * come after that, because it attaches the adapter to the list and styles the tabs. The current
 * mode lives in the static GlobalScope fields, which the tab styling reads. Tapping an emoji or
 * GIF saves its HD image to external storage, drops the previously saved file from the media store
 * and fades in a saved overlay, which a tap fades out again. Holding backspace starts a Timer that
 * posts to mHandler every 50 ms, and each message deletes one character on the handler's thread
 * until the finger lifts.
 */
package com.pelreno.keyboard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.inputmethodservice.InputMethodService;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelreno.AnalyticsManager;
import com.pelreno.Globals;
import com.pelreno.IconicAdapter;
import com.pelreno.ProgressHandler;
import com.pelreno.R;
import com.pelreno.Utils;
import com.pelreno.model.GlobalScope;
import com.pelreno.model.ImageData;
import com.pelreno.model.ImageType;
import com.pelreno.model.Preferences;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the adapter's ProgressHandler and receives download progress through didDownload.
 */
public class InputBoardView extends RelativeLayout implements ProgressHandler {

    private static final String TAG = "PELRENO";
    private Context inputViewContext;
    private View.OnTouchListener touchListenerForNumbers;
    private ListView listView;
    private Button imvEmojiOption, imvGifOptionn;
    private ImageView  imvDelete, imvRecent, imvGlobe, imvSaveBackground, imvSaveOnLocal , imvNumber;
    private IconicAdapter iconicAdapter;
    private RelativeLayout rltQWERTY, rltSaved;
    private boolean isRecentMode;
    private LinearLayout rltBanner;
    
    /**
     * Repeat timer for a held backspace; null until the first long press.
     */
    private Timer timer;
    MyTimerTask myTimerTask;
    
    /**
     * Dims the emoji while it is pressed and treats ACTION_UP as a tap; the view's tag must be its
     * ImageData or the cast fails. Returning true keeps the rest of the gesture coming here.
     */
    private View.OnTouchListener touchListenerForEmojis =
        new View.OnTouchListener() {

          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
              view.setAlpha(0.5f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
              view.setAlpha(1);
              tappedEmoji( (ImageData)view.getTag());
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
              view.setAlpha(1);
            }
            return true;
          }
        };

    /**
     * Same press handling as the emoji listener, but the tap saves the tag's ImageData as a GIF.
     */
    private View.OnTouchListener touchListenerForGifs =
            new View.OnTouchListener() {

              @Override
              public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                  view.setAlpha(0.5f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                  view.setAlpha(1);
                  tappedGif( (ImageData)view.getTag());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                  view.setAlpha(1);
                }
                return true;
              }
            };
    
    /**
     * Starts in emoji mode and hands the adapter both image listeners plus this view as its
     * progress handler, then styles the tabs to match.
     */
    public void init(InputMethodService inputService) {
      Log.i(TAG, "called init");
      GlobalScope.imageType = ImageType.emoji;
      GlobalScope.isGifMode = false;
      iconicAdapter = new IconicAdapter(inputService.getLayoutInflater(), inputService.getResources(), inputService.getBaseContext(), 
              touchListenerForEmojis, touchListenerForGifs, this);
      // A failure while attaching the adapter is only logged, and the rest of init still runs.
      try {
        listView.setAdapter(iconicAdapter);
      } catch (Throwable t) {
        Log.e(TAG, "problem setting adapter", t);
      }
      iconicAdapter.notifyDataSetChanged();
      updateButtonState();
    }

    /**
     * One toast is reused across didDownload calls, so later updates change its text instead of
     * stacking new toasts.
     */
    Toast progressToast;
    /**
     * With total 5: completed 1 shows a new toast, 2 to 4 rewrite it as "Downloading 2 of 5" and
     * show it again if it has faded, and 5 refreshes the tabs and list and dismisses it. When
     * total is 1, the first call already equals total, so no toast appears.
     */
    @Override
    public void didDownload(int completed, int total) {
      Log.i(TAG, "completed " + completed + " of " + total);
      if (completed == total) {
        updateButtonState();
        iconicAdapter.notifyDataSetChanged();
        if (progressToast != null) {
          progressToast.cancel();
        }
      } else if (completed == 1) {
        progressToast = Toast.makeText(inputViewContext, "Downloading...", Toast.LENGTH_LONG);
        progressToast.show();
      } else if (progressToast != null) {
        progressToast.setText("Downloading " + completed + " of " + total);
        if (!progressToast.getView().isShown()) {
          progressToast.show();
        }
      }
    }
    
    /**
     * Tab labels come from the saved preferences. The selected tab gets the selected background
     * with main-colour text, and the other gets the plain background with white text, as chosen by
     * GlobalScope.isGifMode.
     */
    private void updateButtonState() {
      imvEmojiOption.setText(GlobalScope.preferences.getEmojiTabname());
      imvGifOptionn.setText(GlobalScope.preferences.getGifTabname());
      if (GlobalScope.isGifMode) {
        Log.i(TAG, "setting gif option to main");
        imvEmojiOption.setBackgroundResource(R.drawable.btn_emoji);
        imvGifOptionn.setBackgroundResource(R.drawable.btn_gif_selected);
        imvGifOptionn.setTextColor(inputViewContext.getResources().getColor(R.color.colorMain));
        imvEmojiOption.setTextColor(inputViewContext.getResources().getColor(R.color.colorWhite));
      } else {
        Log.i(TAG, "setting gif option to white");
        imvEmojiOption.setBackgroundResource(R.drawable.btn_emoji_selected);
        imvGifOptionn.setBackgroundResource(R.drawable.btn_gif);
        imvGifOptionn.setTextColor(inputViewContext.getResources().getColor(R.color.colorWhite));
        imvEmojiOption.setTextColor(inputViewContext.getResources().getColor(R.color.colorMain));
      }
    }
    
    /**
     * Runs once the child views are inflated, so findViewById works here. Preferences must exist
     * before init, because updateButtonState reads the tab names from it.
     */
    @Override
    @TargetApi(23)
    protected void onFinishInflate() {
      GlobalScope.preferences = new Preferences(inputViewContext);
      arrangeUIComponents();
      Log.i(TAG, "finished inflate");
    }
    
    /**
     * Stores the context that later setup and resource lookups use, and resets the mode to emoji.
     * The number-key listener highlights a key while it is pressed and, on ACTION_UP, sends the
     * key's tag text to the character listener; it returns false so the button's own handling
     * still runs.
     */
    public InputBoardView(Context context, AttributeSet attrs) {
      super(context, attrs);
      inputViewContext = context;
      GlobalScope.isGifMode = false;
      isRecentMode = false;
      touchListenerForNumbers = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundColor(inputViewContext.getResources().getColor(R.color.colorMain));
            ((TextView) view).setTextColor(getResources().getColor(R.color.colorWhite));
          } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            view.setBackgroundColor(inputViewContext.getResources().getColor(R.color.colorTransparent));
            ((TextView) view).setTextColor(getResources().getColor(R.color.colorMain));
            mOnCharacterEnteredListener.characterEntered(view.getTag().toString());
          }
          return false;
        }
      };
    }
    
    /**
     * Backspace gets both a touch and a long-click listener, which together drive single and
     * repeated deletes.
     */
    private void arrangeUIComponents() {
        rltBanner = (LinearLayout) findViewById(R.id.rltBanner);
      listView = (ListView) findViewById(android.R.id.list);
        rltQWERTY = (RelativeLayout) findViewById(R.id.rltQWERTY);
        rltSaved = (RelativeLayout) findViewById(R.id.rltSaved);
        

        imvEmojiOption = (Button) findViewById(R.id.imvEmojiOption);
        imvGifOptionn = (Button) findViewById(R.id.imvGifOptionn);
        imvDelete = (ImageView) findViewById(R.id.imvDelete);
        imvRecent = (ImageView) findViewById(R.id.imvRecent);
        imvNumber = (ImageView) findViewById(R.id.imvNumber);
        imvGlobe = (ImageView) findViewById(R.id.imvGlobe);
        imvSaveBackground = (ImageView) findViewById(R.id.imvSaveBackground);

        imvEmojiOption.setOnTouchListener(touchListenerForButtons);
        imvGifOptionn.setOnTouchListener(touchListenerForButtons);
        imvDelete.setOnTouchListener(touchListenerForBackspaceKey);
        imvDelete.setOnLongClickListener(longClickListenerForBackspaceKey);
        imvRecent.setOnTouchListener(touchListenerForButtons);
        imvNumber.setOnTouchListener(touchListenerForButtons);
        imvGlobe.setOnTouchListener(touchListenerForButtons);
        imvSaveBackground.setOnTouchListener(touchListenerForButtons);
    }


    /**
     * Replaces the contents of rltQWERTY with a 3 by 4 grid of buttons and shows it in place of
     * the image list. The values are listed column by column, since i % 3 picks the row and i / 3
     * the column, so the rows read 1 2 3 4, 5 6 7 8, 9 0 - . from top to bottom.
     */
    private void loadNumberKeyboard() {
        imvNumber.setImageResource(R.drawable.btn_number_active);
        rltQWERTY.removeAllViews();
        int nTotalHeight = (int) pxFromDp(inputViewContext, 172);
        int nTotalWidth = Utils.getWidthOfScreen(getResources());
        String[] arrNums = { "1", "5", "9", "2", "6", "0", "3", "7", "-", "4", "8", "." };

        int nNumRows = 3, nNumColumns = 4, nKeySpace = 5;

        // At density 2, 172dp is 344px, so key height is (344 - 20) / 3 = 108; a 1080px screen
        // gives width (1080 - 25) / 4 = 263.
        int nKeyHeight = (nTotalHeight - nKeySpace * (nNumRows + 1)) / nNumRows;
        int nKeyWidth = (nTotalWidth - (nNumColumns + 1) * nKeySpace) / nNumColumns;

        for (int i = 0; i < arrNums.length; i++) {
            int nRow = i % nNumRows;
            int nColumn = i / nNumRows;

            Button btnNum = new Button(inputViewContext);
            btnNum.setBackgroundColor(inputViewContext.getResources().getColor(R.color.colorTransparent));

            btnNum.setText(arrNums[i]);
            btnNum.setTag(arrNums[i]);
            btnNum.setTransformationMethod(null);
            btnNum.setTextColor(inputViewContext.getResources().getColor(R.color.colorMain));
            btnNum.setTextSize(25);
            // Each key is offset from the top left by one gap plus one key-and-gap step per column
            // or row. With the sizes above, i = 4 is row 1, column 1, so "6" lands at x = 5 + 268
            // = 273, y = 5 + 113 = 118.
            btnNum.setLayoutParams(Utils.getLayout(nKeySpace + (nKeySpace + nKeyWidth) * nColumn, nKeySpace + (nKeySpace + nKeyHeight) * nRow,
                                                   nKeyWidth, nKeyHeight));

            btnNum.setOnTouchListener(touchListenerForNumbers);

            rltQWERTY.addView(btnNum);
        }

        rltQWERTY.setVisibility(VISIBLE);
        listView.setVisibility(GONE);
    }

    /**
     * Both tap handlers log the share, save the image on the calling thread and then fade in the
     * saved overlay.
     */
    private void tappedEmoji(ImageData image) {
      AnalyticsManager.getInstance().sharedImage("keyboard", image);
      saveAssetsEmojiToGallery(image);
      fadeInSaveView();
    }

    private void tappedGif(ImageData image) {
      AnalyticsManager.getInstance().sharedImage("keyboard", image);
      saveAssetsGifToGallery(image);
      fadeInSaveView();
    }
 
    /**
     * Copies the HD GIF bytes under Pictures/Cmoji, drops the previous saved image from the media
     * store and registers the new file. Exceptions are logged and swallowed; both streams are closed.
     */
    private void saveAssetsGifToGallery(ImageData image) {
    File rootsd = Environment.getExternalStorageDirectory();

    File dcim = new File(rootsd.getAbsolutePath() + "/Pictures/Cmoji");
    // The result of mkdirs is not checked; if the folder is missing, the copy below throws and the
    // catch logs it.
    if (!dcim.exists()) {
      dcim.mkdirs();
    }
    String TARGET_BASE_PATH = dcim.toString() + File.separator;
    InputStream in = null;
    OutputStream out = null;
    try {
        
        // Removal of the previous media entry is only posted here, so it runs after this method
        // returns, and it matches the old path only.
        deleteFile(GlobalScope.preferences.getLastSavedFileName());
        
      in = image.getResourceHdInputStream();
      String newFileName = TARGET_BASE_PATH + Utils.getFileName() + ".gif";
      // The new name is stored before any bytes are written, so the next save removes this entry
      // even if the copy below fails.
      GlobalScope.preferences.setLastSavedFileName(newFileName);

      File file = new File(newFileName);

      if (file.exists()) {
        file.delete();
      }

      file.createNewFile();
      out = new FileOutputStream(newFileName);
      byte[] buffer = new byte[1024];
      int read;
      // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
      while ((read = in.read(buffer)) != -1) {
        out.write(buffer, 0, read);
      }

      // Closing here and again in finally is harmless; the finally covers the paths where an
      // exception skips these lines.
      in.close();

      out.flush();
      out.close();
      // Asks the media scanner to index the new file as a GIF so gallery apps can show it; no
      // completion callback is used.
      MediaScannerConnection.scanFile(inputViewContext, new String[] { file.getPath() },
      new String[]{"image/gif",},
      null);
    } catch (Exception e) {
      Log.e(TAG, "error saving gif to gallery", e);
    } finally {
      IOUtils.closeQuietly(in);
      IOUtils.closeQuietly(out);
    }
   }
 
    /**
     * Decodes the HD image into a bitmap first, and an IOException while reading returns before
     * anything on disk changes. The folder comes from Globals.assetSubpath, and the mkdirs outcome
     * is only logged.
     */
    private void saveAssetsEmojiToGallery(ImageData image) {
    Bitmap bitmap;
    try (InputStream in = image.getResourceHdInputStream()) {
        bitmap = getBitmapFromStream(in);
    } catch (IOException e) {
        e.printStackTrace();
        return;
    }

    File rootsd = Environment.getExternalStorageDirectory();

    File dcim = new File(rootsd.getAbsolutePath() + Globals.assetSubpath);

    if (!dcim.exists()) {
      if (dcim.mkdirs()) {

        Log.e(TAG, "Succeeded in creation of Directory");
      } else {

        Log.e(TAG, "Failed in creation of Directory");
      }
    } else {

      Log.e(TAG, "Directory already exist.");
    }

    String TARGET_BASE_PATH = dcim.toString() + File.separator;
    try {
      // Same order as the GIF save: the old media entry is scheduled for removal and the new name
      // is recorded before writing.
      deleteFile(GlobalScope.preferences.getLastSavedFileName());
      String newFileName = TARGET_BASE_PATH + Utils.getFileName() + ".png";
      GlobalScope.preferences.setLastSavedFileName(newFileName);
      File file = new File(newFileName);
      if (file.exists()) {
        file.delete();
      }

      file.createNewFile();
      OutputStream out = new FileOutputStream(newFileName);

      // PNG is lossless, so the quality value 85 has no effect. If decoding returned null, this
      // call throws and the catch below logs it.
      bitmap.compress(Bitmap.CompressFormat.PNG, 85, out);

      out.flush();
      out.close();
      MediaScannerConnection.scanFile(inputViewContext, new String[] { file.getPath() },
                                      new String[]{"image/png",},
                                      null);
    } catch (Exception e) {
      Log.e(TAG, "error saving emoji to gallery", e);
    }
  }
    
    /**
     * Returns null when the stream holds no decodable image.
     */
    public static Bitmap getBitmapFromStream(InputStream is) {
      return BitmapFactory.decodeStream(is);
    }
    
    /**
     * Opens the URL on the calling thread, so it blocks for the network read. It logs and returns
     * null on a read failure, and also returns null for undecodable data.
     */
    public static Bitmap getBitmapFromUrl(URL url) {
      Bitmap bitmap = null;
      try (InputStream is = url.openStream()) {
        bitmap = BitmapFactory.decodeStream(is);
      } catch (IOException e) {
        Log.e(TAG, "problem reading from url " + url, e);
      }
      return bitmap;
    }

    /**
     * Reads a file from the app's assets; any IOException is swallowed and null is returned.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        Bitmap bitmap = null;
        try (InputStream istr = assetManager.open(filePath)) {
            bitmap = BitmapFactory.decodeStream(istr);
        } catch (IOException e) { }

        return bitmap;
    }
    
    /**
     * Bound to the looper of the thread that constructs the view, so each message from the timer
     * thread becomes a one-character backspace on that thread instead of the timer's.
     */
    public Handler mHandler=new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
          mOnBackspacePressedListener.backspacePressed(false);
      }
    };
    
    /**
     * Looks up the media store row whose DATA path equals sFilePath and deletes the first match by
     * its id; no match changes nothing. The zero delay still defers the work until the current
     * message, including the save that called this, has finished.
     */
    private void deleteFile(final String sFilePath) {
      Handler h = new Handler();
      h.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        String[] projection =  new String[]{MediaStore.Images.Media._ID, };
                        String selection = MediaStore.Images.Media.DATA +" = ?";
                        String[] selectionArgs = new String[]{ sFilePath };
                        Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        ContentResolver contentResolver = inputViewContext.getContentResolver();
                        Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
                        if (c.moveToFirst()) {
                          long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                          Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                          contentResolver.delete(deleteUri, null, null);
                        }
                        c.close();
                      }
                    }, 0);

    }
    
    /**
     * Makes the overlay visible but fully transparent, then animates alpha to 1 over 100 ms; the
     * end listener adds nothing.
     */
    private void fadeInSaveView() {
        rltSaved.setAlpha(0f);
        rltSaved.setVisibility(VISIBLE);
        
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(rltSaved, "alpha", 0f, 1f);
        fadeIn.setDuration(100);

        final AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

          }
        });

        mAnimationSet.play(fadeIn);
        mAnimationSet.start();
    }
    
    /**
     * Marks the overlay GONE only after the 100 ms fade ends, so from then on it no longer covers
     * the keyboard or takes touches.
     */
    private void fadeoutSaveView() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(rltSaved, "alpha", 1f, 0f);
        fadeOut.setDuration(100);

        final AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);

            rltSaved.setAlpha(0f);
            rltSaved.setVisibility(GONE);
          }
        });

        mAnimationSet.play(fadeOut);
        mAnimationSet.start();
    }
    
    /**
     * Runs at once and then every 50 ms, so a held key deletes about 20 characters per second
     * until cancelTimer.
     */
    private void startTimer() {
      if (timer != null) {
        timer.cancel();
      }
      //re-schedule timer here
      //otherwise, IllegalStateException of
      //"TimerTask is scheduled already"
      //will be thrown
      timer = new Timer();
      myTimerTask = new MyTimerTask();
      timer.schedule(myTimerTask, 0, 50);
      
    }

    /**
     * Stops further ticks; the Timer reference is kept, and the next startTimer replaces it.
     */
    private void cancelTimer() {
      if (timer != null) {
        timer.cancel();
      }
    }

    /**
     * Set by the owning service and called by the touch handlers without a null check, so both
     * must be set before any key is pressed.
     */
    private OnCharacterEnteredListener mOnCharacterEnteredListener;
    private OnBackspacePressedListener mOnBackspacePressedListener;

    /**
     * ACTION_DOWN deletes one character at once; ACTION_UP or ACTION_CANCEL stops the repeat
     * started by the long click. Returning false lets the view still detect that long click.
     */
    private View.OnTouchListener touchListenerForBackspaceKey = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                view.setAlpha(0.5f);

                // The first character is deleted on press; a long press then adds the timed
                // repeat.
                mOnBackspacePressedListener.backspacePressed(false);
            }

            if (motionEvent.getAction() == MotionEvent.ACTION_UP
                    || motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
                view.setAlpha(1);
                cancelTimer();
            }
            return false;
        }
    };
    
    /**
     * Starts the 50 ms repeat, which ACTION_UP or ACTION_CANCEL in the backspace touch listener
     * stops.
     */
    private View.OnLongClickListener longClickListenerForBackspaceKey = new OnLongClickListener() {
      
      @Override
      public boolean onLongClick(View v) {
        startTimer();
        return false;
      }
    };

    /**
     * The save overlay is never dimmed. The action fires only on ACTION_UP and is chosen by view
     * id, and returning true consumes the whole gesture.
     */
    private View.OnTouchListener touchListenerForButtons = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (view.getId() != R.id.imvSaveBackground)
                    view.setAlpha(0.5f);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (view.getId() != R.id.imvSaveBackground) {
                    view.setAlpha(1);
                }

                arrangeEvents(view.getId());
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                if (view.getId() != R.id.imvSaveBackground) {
                    view.setAlpha(1);
                }

            }
            return true;
        }

    };
    
    
    /**
     * Maps a control's id to its action; an id with no case does nothing.
     */
    @TargetApi(16)
    private void arrangeEvents(int nId) {
        switch (nId) {
          case R.id.imvEmojiOption:
            loadEmojiKeyboard();
            break;
          case R.id.imvGifOptionn:
            loadGifKeyboard();
            break;
            case R.id.imvNumber:
                loadNumberKeyboard();
                break;


            case R.id.imvGlobe:
                showInputMethodPicker();
                break;

            case R.id.imvSaveBackground:
                fadeoutSaveView();
                break;
            default:
                break;
        }
    }
    
    /**
     * Sets the shared mode first so the list rebinds its rows for the new type, then hides the
     * number grid, shows the list and resets the number icon to the dialer image before restyling
     * the tabs.
     */
    private void loadEmojiKeyboard() {
      GlobalScope.isGifMode = false;
      GlobalScope.imageType = ImageType.emoji;
      iconicAdapter.notifyDataSetChanged();
      rltQWERTY.setVisibility(GONE);
      listView.setVisibility(VISIBLE);
      imvNumber.setImageResource(android.R.drawable.ic_dialog_dialer);
      updateButtonState();
    }
    
    /**
     * Same steps as loadEmojiKeyboard, with GIF mode and type.
     */
    private void loadGifKeyboard() {
      GlobalScope.isGifMode = true;
      GlobalScope.imageType = ImageType.gif;
      iconicAdapter.notifyDataSetChanged();
      rltQWERTY.setVisibility(GONE);
      listView.setVisibility(VISIBLE);
      imvNumber.setImageResource(android.R.drawable.ic_dialog_dialer);
      updateButtonState();
    }

    /**
     * Runs on the Timer's background thread and only posts an empty message, which leaves the
     * delete to mHandler's thread.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
         mHandler.obtainMessage().sendToTarget();
        }
    }
  
    /**
     * Shows the system dialog for choosing another keyboard, or a toast if the service lookup
     * returns null.
     */
    private void showInputMethodPicker() {
      InputMethodManager imeManager = (InputMethodManager) inputViewContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imeManager != null)
        imeManager.showInputMethodPicker();
      else
        Toast.makeText(inputViewContext, "No supporting InputMethodPickerView", Toast.LENGTH_LONG).show();

    }

    public void setOnCharacterEnteredListener(OnCharacterEnteredListener listener) {
        mOnCharacterEnteredListener = listener;
    }

    public void setOnBackspacePressedListener(OnBackspacePressedListener listener) {
        this.mOnBackspacePressedListener = listener;
    }
    
    /**
     * Returns the display height in physical pixels.
     */
    private int getHeightOfScreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
    
    /**
     * At density 3, 30 px becomes 10 dp; pxFromDp below is the inverse.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
