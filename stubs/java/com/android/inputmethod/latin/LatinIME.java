// Stand-in for the keyboard engine's input method service (com.android.inputmethod.latin.LatinIME),
// which no registry serves: a plain keyboard that commits through the InputConnection and hosts
// the app's panels (quick text, stickers, settings, GIF search). Only the members the app uses.
package com.android.inputmethod.latin;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.listener.OnKeyboardHeightChangeListener;
import com.lorvidor.android.keyboard.listener.OnKeyboardTextSizeChangeListener;
import com.lorvidor.android.keyboard.quicktext.QuickTextPagerView;
import com.lorvidor.android.keyboard.quicktext.StickerTextPagerView;
import com.lorvidor.android.keyboard.search.SearchStickerRun;
import com.lorvidor.android.keyboard.service.DownloadService;
import com.lorvidor.android.keyboard.setting.SettingPageViewContainer;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.utils.CoolFontDataUtil;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.MelonsConstant;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;
import com.lorvidor.android.keyboard.utils.ThreadManager;
import com.lorvidor.android.keyboard.utils.TypefaceUtil;
import com.lorvidor.android.keyboard.view.MelonsGifSearchView;
import com.renrafen.sticker.lib.R;

import java.util.List;

public class LatinIME extends InputMethodService
        implements OnKeyboardHeightChangeListener, OnKeyboardTextSizeChangeListener, ClipboardManager.OnPrimaryClipChangedListener {
    public static final int CODE_SHIFT = -1;
    public static final int CODE_DELETE = -5;
    public static final int CODE_VOICE = -7;
    public static final int CODE_CLOSE_PANEL = -14;
    public static final int CODE_ADD_STICKER_TO_PACK = -16;
    public static final int CODE_KEYBOARD_HEIGHT = -18;
    public static final int CODE_TEXT_SIZE = -19;
    public static final int CODE_STICKER_STORE = -20;
    public static final int CODE_GIF_SEARCH = -24;
    public static final int CODE_QUICK_TEXT = -101;
    public static final int CODE_STICKER_PANEL = -102;
    public static final int CODE_SETTINGS_PANEL = -103;
    // Same key SharedPrefsUtil.setKeyboardHeightScale writes.
    private static final String PREF_HEIGHT_SCALE = "pref_keyboard_height_scale";
    private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "\u0001zxcvbnm\u0002", "\u0003, .\u0004"};

    private final RichInputConnection mConnection = new RichInputConnection(this);
    private final WordComposer mWordComposer = new WordComposer();
    private final SearchStickerRun mSearchStickerRun = new SearchStickerRun();
    private View mInputView;
    private LinearLayout mKeysView;
    private FrameLayout mPanelContainer;
    private SettingPageViewContainer mSettingContainer;
    private MelonsGifSearchView mGifSearchView;
    private TextView mStrip;
    private QuickTextPagerView mQuickTextView;
    private StickerTextPagerView mStickerView;
    private LottieAnimationView mEffectView;
    private ClipboardManager mClipboard;
    private boolean mShifted;
    private int mKeysHeight;
    private CharSequence mThemeId;

    @Override
    public void onCreate() {
        // The panels use support-library widgets (TabLayout...) that need an AppCompat theme.
        setTheme(R.style.EngineTheme);
        super.onCreate();
        RichInputMethodManager.init(this);
        AudioAndHapticFeedbackManager.init(this);
        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        mClipboard.addPrimaryClipChangedListener(this);
        // The sticker search also offers the base expression stickers: fetched once a day.
        if (System.currentTimeMillis() - SharedPrefsUtil.getBaseExpressionStickerUpdateDate(this) > DateUtils.DAY_IN_MILLIS) {
            startService(new Intent(this, DownloadService.class)
                    .putExtra(DownloadService.TYPE, DownloadService.TYPE_BASE_STICKER_UPDATE));
        }
    }

    @Override
    public void onDestroy() {
        mClipboard.removePrimaryClipChangedListener(this);
        super.onDestroy();
    }

    /** Puts copied text at the front of the clipboard history the settings panel lists. */
    @Override
    public void onPrimaryClipChanged() {
        CharSequence text = mClipboard.getPrimaryClip().getItemAt(0).getText();
        if (text != null) {
            List<String> history = SharedPrefsUtil.getPrefClipboard(this);
            history.remove(text.toString());
            history.add(0, text.toString());
            SharedPrefsUtil.setPrefClipboard(this, history);
        }
    }

    @Override
    public View onCreateInputView() {
        mInputView = LayoutInflater.from(this).inflate(R.layout.engine_input_view, null);
        mKeysView = mInputView.findViewById(R.id.engine_keys);
        mPanelContainer = mInputView.findViewById(R.id.engine_panel_container);
        mSettingContainer = mInputView.findViewById(R.id.engine_setting_container);
        mGifSearchView = mInputView.findViewById(R.id.engine_gif_search_view);
        mStrip = mInputView.findViewById(R.id.engine_suggestion_strip);
        mEffectView = mInputView.findViewById(R.id.engine_key_effect);
        mGifSearchView.setInputService(this);
        mQuickTextView = null;
        mStickerView = null;
        applyTheme();
        bindKey(mInputView.findViewById(R.id.engine_key_quick_text), CODE_QUICK_TEXT);
        bindKey(mInputView.findViewById(R.id.engine_key_sticker), CODE_STICKER_PANEL);
        bindKey(mInputView.findViewById(R.id.engine_key_settings), CODE_SETTINGS_PANEL);
        buildKeys();
        return mInputView;
    }

    @Override
    public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
        super.onStartInputView(editorInfo, restarting);
        mWordComposer.resetAndUpdateState();
        setNeutralSuggestionStrip();
        if (!KiwiApplication.isInSearchMode) {
            closePanels();
            // A theme applied in the app meanwhile: build the view again with its colours, as the
            // close-panel key does; else the keys again, in the font chosen now.
            if (!TextUtils.equals(mThemeId, themeId())) {
                setInputView(onCreateInputView());
            } else {
                buildKeys();
            }
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        commitTyped();
        closePanels();
        super.onFinishInputView(finishingInput);
    }

    /** Reads the enabled theme's setting palette (as the panels do) for the keyboard's colours. */
    private void applyTheme() {
        KeyboardThemeAddOn theme = KiwiApplication.getKeyboardThemeFactory(this).getEnabledAddOn();
        KeyboardThemeAddOn fallback = KiwiApplication.getKeyboardThemeFactory(this).getFallbackTheme();
        int background = getResources().getColor(R.color.engine_keyboard_background);
        int content = getResources().getColor(R.color.engine_key_text);
        if (theme.getSettingPaletteViewResId() != 0) {
            TypedArray a = theme.getPackageContext().obtainStyledAttributes(theme.getSettingPaletteViewResId(),
                    theme.getResourceMapping().getRemoteStyleableArrayFromLocal(R.styleable.SettingPalettesView));
            TypedArray def = fallback.getPackageContext().obtainStyledAttributes(fallback.getSettingPaletteViewResId(),
                    R.styleable.SettingPalettesView);
            background = ThemeTypedArrayUtils.getColor(a, def, R.styleable.SettingPalettesView_backgroundColor, background);
            content = ThemeTypedArrayUtils.getColor(a, def, R.styleable.SettingPalettesView_contentColor, content);
            a.recycle();
            def.recycle();
        }
        mInputView.setBackgroundColor(background);
        mStrip.setTextColor(content);
    }

    private void buildKeys() {
        mKeysView.removeAllViews();
        mThemeId = themeId();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int rowHeight = (int) (getResources().getDimensionPixelSize(R.dimen.engine_key_row_height)
                * prefs.getFloat(PREF_HEIGHT_SCALE, 1f));
        float textSize = getResources().getDimension(R.dimen.engine_key_text_size)
                * SharedPrefsUtil.getKeyboardTextSize(this, mThemeId, 1f);
        mKeysHeight = rowHeight * ROWS.length;
        Typeface typeface = TypefaceUtil.getNewTypeface(this, Typeface.DEFAULT);
        for (String row : ROWS) {
            LinearLayout rowView = new LinearLayout(this);
            rowView.setGravity(Gravity.CENTER);
            mKeysView.addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            for (int i = 0; i < row.length(); i++) {
                char c = row.charAt(i);
                int code = c == '\u0001' ? CODE_SHIFT : c == '\u0002' ? CODE_DELETE : c == '\u0003' ? CODE_VOICE : c == '\u0004' ? '\n' : c;
                TextView key = (TextView) LayoutInflater.from(this).inflate(R.layout.engine_key, rowView, false);
                key.setText(label(code));
                key.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                key.setTypeface(typeface);
                ((LinearLayout.LayoutParams) key.getLayoutParams()).weight = code == ' ' ? 5 : (code < 0 || code == '\n') ? 1.5f : 1;
                bindKey(key, code);
                rowView.addView(key);
            }
        }
    }

    private CharSequence label(int code) {
        switch (code) {
            case CODE_SHIFT: return getString(R.string.engine_key_shift);
            case CODE_DELETE: return getString(R.string.engine_key_delete);
            case CODE_VOICE: return getString(R.string.engine_key_voice);
            case ' ': return getString(R.string.engine_key_space);
            case '\n': return getString(R.string.engine_key_enter);
            default: return mShifted ? String.valueOf((char) code).toUpperCase() : String.valueOf((char) code);
        }
    }

    private void bindKey(View key, int code) {
        key.setTag(code);
        key.setOnClickListener(v -> {
            AudioAndHapticFeedbackManager.getInstance().performHapticAndAudioFeedback(code, v);
            playEffect(v);
            onCodeInput(code, -1, -1, false);
        });
    }

    /** Plays the enabled theme's key-press effect (the store's Effects page) over a key of the keyboard. */
    private void playEffect(View key) {
        String effect = SharedPrefsUtil.getClickAnimId(this, String.valueOf(mThemeId));
        if (!effect.isEmpty() && key.getParent().getParent() == mKeysView) {
            View row = (View) key.getParent();
            mEffectView.setX(row.getLeft() + key.getLeft() + (key.getWidth() - mEffectView.getWidth()) / 2f);
            mEffectView.setY(row.getTop() + key.getTop() + (key.getHeight() - mEffectView.getHeight()) / 2f);
            mEffectView.setAnimation(MelonsConstant.KEYBOARD_EFFECTS_ROOT_FILE_NAME + "/" + effect);
            mEffectView.playAnimation();
        }
    }

    private void setShifted(boolean shifted) {
        mShifted = shifted;
        for (int r = 0; r < mKeysView.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) mKeysView.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                int code = (Integer) row.getChildAt(k).getTag();
                if (Character.isLetter(code)) {
                    ((TextView) row.getChildAt(k)).setText(label(code));
                }
            }
        }
    }

    private CharSequence themeId() {
        return KiwiApplication.getKeyboardThemeFactory(this).getEnabledAddOn().getId();
    }

    /** Handles a key code from the keys or the app's panels. x and y are unused here. */
    public void onCodeInput(int code, int x, int y, boolean isKeyRepeat) {
        switch (code) {
            case CODE_SHIFT:
                setShifted(!mShifted);
                break;
            case CODE_DELETE:
                onDelete();
                break;
            case '\n':
                onEnter();
                break;
            case ' ':
                if (KiwiApplication.isInSearchMode) {
                    mGifSearchView.inputCodePoint(code);
                } else {
                    commitWordAndSearchStickers(" ");
                }
                break;
            case CODE_VOICE:
                Toast.makeText(this, R.string.engine_voice_unavailable, Toast.LENGTH_SHORT).show();
                break;
            case CODE_CLOSE_PANEL:
                closePanels();
                // A theme switched in a panel: build the view again with the theme's colours.
                if (!TextUtils.equals(mThemeId, themeId())) {
                    setInputView(onCreateInputView());
                }
                break;
            case CODE_GIF_SEARCH:
                startGifSearch();
                break;
            case CODE_KEYBOARD_HEIGHT:
                mSettingContainer.setVisibility(View.VISIBLE);
                // The overlay lets the keys grow to 1.5 times and shrink to 0.75 times the default.
                mSettingContainer.showKeyboardHeightResizeView(this,
                        getResources().getDimensionPixelSize(R.dimen.engine_key_row_height) * ROWS.length * 3 / 2);
                break;
            case CODE_TEXT_SIZE:
                DialogUtils.showResizeTextSizeDialog(this, mInputView, this);
                break;
            case CODE_STICKER_STORE:
            case CODE_ADD_STICKER_TO_PACK:
                startActivity(new Intent(this, KeyboardMainActivity.class)
                        .putExtra(KeyboardMainActivity.SOURCE, KeyboardMainActivity.SOURCE_STICKER)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                break;
            case CODE_QUICK_TEXT:
                if (togglePanel(mQuickTextView)) {
                    mQuickTextView = (QuickTextPagerView) openPanel(R.layout.quick_text_pager_view);
                    mQuickTextView.startQuickText(this, 0);
                }
                break;
            case CODE_STICKER_PANEL:
                if (togglePanel(mStickerView)) {
                    mStickerView = (StickerTextPagerView) openPanel(R.layout.sticker_text_pager_view);
                    mStickerView.startQuickText(this);
                }
                break;
            case CODE_SETTINGS_PANEL:
                if (togglePanel(mSettingContainer.getVisibility() == View.VISIBLE ? mSettingContainer : null)) {
                    mKeysView.setVisibility(View.INVISIBLE);
                    mSettingContainer.setVisibility(View.VISIBLE);
                    mSettingContainer.showSettingPageView(this);
                }
                break;
            default:
                if (code > 0) {
                    onCharacter(code);
                }
        }
    }

    /** Commits text at the cursor, after the word being typed. */
    public void onTextInput(String text) {
        commitTyped();
        mConnection.commitText(text, 1);
    }

    /** Clears the suggestion strip. */
    public void setNeutralSuggestionStrip() {
        if (mStrip != null) {
            mStrip.setText("");
        }
    }

    private void onCharacter(int code) {
        if (mShifted) {
            code = Character.toUpperCase(code);
            setShifted(false);
        }
        if (KiwiApplication.isInSearchMode) {
            mGifSearchView.inputCodePoint(code);
            return;
        }
        if (!Character.isLetterOrDigit(code) && code != '\'') {
            commitWordAndSearchStickers(new String(Character.toChars(code)));
            return;
        }
        // The cool font picked on the settings panel gives a-z/A-Z its letters (none: as typed).
        String cool = CoolFontDataUtil.getCoolFontLabel(String.valueOf((char) code),
                SharedPrefsUtil.getKeyboardCoolFontName(this, MelonsConstant.COOL_FONT_DEFAULT));
        mWordComposer.add(cool == null ? code : cool.charAt(0));
        mConnection.setComposingText(mWordComposer.getTypedWord(), 1);
        mStrip.setText(mWordComposer.getTypedWord());
    }

    private void onDelete() {
        if (KiwiApplication.isInSearchMode) {
            mGifSearchView.deleteText();
        } else if (mWordComposer.isComposingWord()) {
            mWordComposer.deleteLast();
            mConnection.setComposingText(mWordComposer.getTypedWord(), 1);
            mStrip.setText(mWordComposer.getTypedWord());
        } else if (TextUtils.isEmpty(mConnection.getSelectedText())) {
            mConnection.deleteTextBeforeCursor(1);
        } else {
            mConnection.commitText("", 1);
        }
    }

    private void onEnter() {
        if (KiwiApplication.isInSearchMode) {
            mGifSearchView.searchGif();
            return;
        }
        commitTyped();
        EditorInfo info = getCurrentInputEditorInfo();
        int action = info == null ? EditorInfo.IME_ACTION_NONE : info.imeOptions & EditorInfo.IME_MASK_ACTION;
        if (info != null && (info.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0
                && action != EditorInfo.IME_ACTION_NONE && action != EditorInfo.IME_ACTION_UNSPECIFIED) {
            mConnection.performEditorAction(action);
        } else {
            sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
        }
    }

    /** Finishes the word being typed; returns it ("" when none). */
    private String commitTyped() {
        String word = mWordComposer.getTypedWord();
        if (!word.isEmpty()) {
            mConnection.commitText(word, 1);
        }
        mWordComposer.resetAndUpdateState();
        setNeutralSuggestionStrip();
        return word;
    }

    /** Commits the word and a separator, then looks for stickers matching the word. */
    private void commitWordAndSearchStickers(String separator) {
        String word = commitTyped();
        mConnection.commitText(separator, 1);
        if (!word.isEmpty()) {
            mSearchStickerRun.bindData(SearchStickerRun.FROM_COMMIT, word, mConnection, this, mWordComposer);
            // The sticker search reads the database on the calling thread.
            ThreadManager.getInstance().getShortPool().execute(mSearchStickerRun);
        }
    }

    private void startGifSearch() {
        commitTyped();
        if (!KiwiApplication.isInSearchMode) {
            closePanels();
            mGifSearchView.saveEditorInfo(getCurrentInputEditorInfo());
            mGifSearchView.setBodyHeight(mKeysHeight);
            mGifSearchView.setVisibility(View.VISIBLE);
            KiwiApplication.isInSearchMode = true;
        }
        mGifSearchView.requestSearchFocus();
    }

    /** Closes the open panel when it is the one asked for; true means the asked panel is to open. */
    private boolean togglePanel(View open) {
        boolean opening = open == null || open.getParent() == null || open.getVisibility() != View.VISIBLE;
        commitTyped();
        closePanels();
        return opening;
    }

    private View openPanel(int layout) {
        View panel = LayoutInflater.from(this).inflate(layout, mPanelContainer, false);
        mPanelContainer.addView(panel);
        mPanelContainer.setVisibility(View.VISIBLE);
        mKeysView.setVisibility(View.INVISIBLE);
        return panel;
    }

    /** Back to the letter keys: panels, settings and GIF search are closed. */
    private void closePanels() {
        if (mInputView == null) {
            return;
        }
        if (mQuickTextView != null) {
            mQuickTextView.clearData();
            mQuickTextView = null;
        }
        if (mStickerView != null) {
            mStickerView.clearData();
            mStickerView = null;
        }
        mPanelContainer.removeAllViews();
        mPanelContainer.setVisibility(View.GONE);
        mSettingContainer.stopSettingPageView();
        mSettingContainer.setVisibility(View.GONE);
        if (KiwiApplication.isInSearchMode) {
            mGifSearchView.switchPanel();
        }
        mKeysView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getKeyboardHeight() {
        return mKeysHeight;
    }

    @Override
    public void onKeyboardHeightChanged(int height) {
        setKeysHeight(height);
    }

    @Override
    public void onKeyboardHeightConfirmed(int height) {
        SharedPrefsUtil.setKeyboardHeightScale(this,
                height / (float) (getResources().getDimensionPixelSize(R.dimen.engine_key_row_height) * ROWS.length));
        mSettingContainer.stopSettingPageView();
        mSettingContainer.setVisibility(View.GONE);
        buildKeys();
    }

    private void setKeysHeight(int height) {
        for (int r = 0; r < mKeysView.getChildCount(); r++) {
            View row = mKeysView.getChildAt(r);
            row.getLayoutParams().height = height / ROWS.length;
            row.requestLayout();
        }
    }

    @Override
    public void onTextSizeChanged(float textSize) {
        buildKeys();
    }
}
