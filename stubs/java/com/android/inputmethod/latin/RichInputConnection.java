// Stand-in for the keyboard engine's RichInputConnection: edits the focused field through the
// service's current InputConnection. Only the members the app and the stand-in LatinIME use.
package com.android.inputmethod.latin;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

public final class RichInputConnection {
    private final InputMethodService mService;

    public RichInputConnection(InputMethodService service) {
        mService = service;
    }

    private InputConnection ic() {
        return mService.getCurrentInputConnection();
    }

    public CharSequence getTextBeforeCursor(int n, int flags) {
        InputConnection ic = ic();
        // Each read asks the editor directly and keeps no cache of nearby text, unlike the
        // engine's class, which serves text before the cursor from its own cache when it holds
        // enough.
        return ic == null ? null : ic.getTextBeforeCursor(n, flags);
    }

    public CharSequence getTextAfterCursor(int n, int flags) {
        InputConnection ic = ic();
        return ic == null ? null : ic.getTextAfterCursor(n, flags);
    }

    public CharSequence getSelectedText() {
        InputConnection ic = ic();
        return ic == null ? null : ic.getSelectedText(0);
    }

    /** Removes up to n characters before the cursor. */
    public void deleteTextBeforeCursor(int n) {
        InputConnection ic = ic();
        if (ic != null) {
            ic.deleteSurroundingText(n, 0);
        }
    }

    public void setComposingText(CharSequence text, int newCursorPosition) {
        InputConnection ic = ic();
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    public void commitText(CharSequence text, int newCursorPosition) {
        InputConnection ic = ic();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    public void performEditorAction(int action) {
        InputConnection ic = ic();
        if (ic != null) {
            ic.performEditorAction(action);
        }
    }
}
