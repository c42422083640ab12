// Stand-in for the keyboard engine's WordComposer: the word being typed (the composing text).
// Only the members the app and the stand-in LatinIME use.
package com.android.inputmethod.latin;

public final class WordComposer {
    private final StringBuilder mTypedWord = new StringBuilder();

    /** This keyboard has no gesture (batch) typing, so a word is never being swiped. */
    public boolean isBatchMode() {
        return false;
    }

    public String getTypedWord() {
        return mTypedWord.toString();
    }

    public boolean isComposingWord() {
        return mTypedWord.length() > 0;
    }

    public void add(int codePoint) {
        mTypedWord.appendCodePoint(codePoint);
    }

    public void deleteLast() {
        mTypedWord.setLength(mTypedWord.offsetByCodePoints(mTypedWord.length(), -1));
    }

    /** Forgets the typed word, e.g. after it was committed or replaced. */
    public void resetAndUpdateState() {
        mTypedWord.setLength(0);
    }
}
