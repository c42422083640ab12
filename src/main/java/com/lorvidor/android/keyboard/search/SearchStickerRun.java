/*
 * Looks up stickers for the current text as a Runnable. A caller first fills it through bindData
 * and then runs it, so every field it reads must be set beforehand. run() first checks the current
 * language. The from value then picks one of two paths: commitRun searches with the committed
 * text, and cacheRun rebuilds the text around the cursor. Both paths pass the result to
 * StickerSearchManager.searchSticker.
 */
package com.lorvidor.android.keyboard.search;

import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.utils.LanguageUtil;

public class SearchStickerRun implements Runnable{


    /**
     * Source codes read by run(): FROM_COMMIT searches the committed text, and FROM_CACHE reads
     * the editor text around the cursor.
     */
    public static final int FROM_COMMIT = 0;
    public static final int FROM_CACHE = 1;

    private int from = FROM_COMMIT;
    private RichInputConnection connection;
    private LatinIME latinIME;
    private WordComposer wordComposer;
    private String commitText;

    /**
     * 绑定数据
     * @param from
     * @param commitText
     * @param connection
     * @param latinIME
     * @param wordComposer
     */
    public void bindData(int from, String commitText, RichInputConnection connection, LatinIME latinIME, WordComposer wordComposer) {
        // Fields are overwritten on each call, so one instance can be rebound and run again; the
        // run uses whatever was bound last.
        this.from = from;
        this.connection = connection;
        this.latinIME = latinIME;
        this.wordComposer = wordComposer;
        this.commitText = commitText;
    }

    @Override
    public void run() {
        String currentLanguage = KiwiApplication.getCurrentLanguage(KiwiApplication.getContext());
        if (TextUtils.isEmpty(currentLanguage)){
            return;
        }
        //只支持英文或有效词典的语言
        boolean effectiveDictionary = currentLanguage.equals("en") || currentLanguage.equals("en_us") || LanguageUtil.isEffectiveDictionary(KiwiApplication.getContext(), currentLanguage);
        if (effectiveDictionary) {
            if (from == FROM_CACHE){
                cacheRun();
            } else if (from == FROM_COMMIT) {
                commitRun();
            }
        }
    }

    private void commitRun(){
        // wordComposer is not checked here and goes through to the search as it is, possibly null.
        if (TextUtils.isEmpty(commitText) || connection == null || latinIME == null){
            return;
        }
        StickerSearchManager.getInstance().searchSticker(wordComposer, connection,commitText,latinIME);
    }

    private void cacheRun(){
        if (connection == null || wordComposer == null || latinIME == null){
            return;
        }
        CharSequence beforeCursor;
        CharSequence afterCursor;
        //如果是滑动输入类型，就不需要处理了
        if (wordComposer.isBatchMode()) {
            return;
        }
        // Up to 1024 characters are read on each side of the cursor. A null result counts as empty
        // through TextUtils.isEmpty.
        beforeCursor = connection.getTextBeforeCursor(1024, 0);
        afterCursor = connection.getTextAfterCursor(1024, 0);
        // For example, "hello wo" before the cursor and "rld" after it give "hello world". If both
        // sides are empty, the typed word of the composer is used instead.
        String text;
        if (TextUtils.isEmpty(beforeCursor) && TextUtils.isEmpty(afterCursor)){
            text = "";
        } else if (TextUtils.isEmpty(beforeCursor)) {
            text = afterCursor.toString();
        } else if (TextUtils.isEmpty(afterCursor)) {
            text = beforeCursor.toString();
        } else {
            text = beforeCursor.toString()+afterCursor.toString();
        }
        if (TextUtils.isEmpty(text)) {
            text = wordComposer.getTypedWord();
        }
        StickerSearchManager.getInstance().searchSticker(wordComposer, connection,text,latinIME);
    }

}
