package com.lorvidor.android.keyboard.quicktext.emoji;

import java.util.List;

/**
 * One emoji cell: its text, the popup keyboard of its variants (0 for none) and its tags, whose
 * first entry names a drawable to show instead of the text (null for a text cell).
 */
public class Emoji {
    private CharSequence text;
    private int popResId;
    private List<String> tag;

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public int getPopResId() {
        return popResId;
    }

    public void setPopResId(int popResId) {
        this.popResId = popResId;
    }

    public List<String> getTag() {
        return tag;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }
}
