/*
 * Input method service that inflates the keyboard view, stores the application context for shared
 * use and starts analytics. It then links the view's callbacks to the current input connection:
 * characters are committed as text, a short backspace deletes one character before the cursor, and
 * a long one goes through deleteLastWord.
 */
package com.pelreno.keyboard;

import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.View;

import com.pelreno.AnalyticsManager;
import com.pelreno.R;
import com.pelreno.Utils;

public class InputBoard extends InputMethodService {
    
    private static String TAG = "PELRENO";

    public InputBoardView mInputboardView;

    @Override
    public void onWindowShown() {
        super.onWindowShown();
    }

    @Override
    public View onCreateInputView() {
        InputBoardView inputViewParent = (InputBoardView) getLayoutInflater().inflate(R.layout.input_board, null);
        Utils.globalContext = this.getApplicationContext();
        AnalyticsManager.setup(Utils.globalContext);

        Log.i(TAG, "calling init");
        // init needs the view's children, which inflation has already bound; the listeners set
        // next are first used when keys are touched.
        inputViewParent.init(this);

        Log.i(TAG, "setting up listener");
        inputViewParent.setOnCharacterEnteredListener(new OnCharacterEnteredListener() {
            @Override
            public void characterEntered(String string) {
                insertText(string);
            }
        });

        inputViewParent.setOnBackspacePressedListener(new OnBackspacePressedListener() {
            @Override
            public void backspacePressed(boolean isLongClick) {
                if (isLongClick) {
                    deleteLastWord();
                } else {
                    getCurrentInputConnection().deleteSurroundingText(1, 0);
                }
            }
        });
        mInputboardView = inputViewParent;
        Log.i(TAG, "onCreateInputView complete ");
        return inputViewParent;
    }

    private void insertText(String sCharacter) {
        // The cursor position 1 places the cursor just after the committed text.
        getCurrentInputConnection().commitText(sCharacter, 1);
    }

    private void deleteLastWord() {
        // Takes up to 10000 characters before the cursor and deletes exactly that many, so all
        // text before the cursor within that window is removed, whether or not it is a single
        // word.
        String sBeforTextOfCursor = getCurrentInputConnection().getTextBeforeCursor(10000, 0).toString();

        int nCharacterWillDeleted = sBeforTextOfCursor.length();

        getCurrentInputConnection().deleteSurroundingText(nCharacterWillDeleted, 0);
    }
}
