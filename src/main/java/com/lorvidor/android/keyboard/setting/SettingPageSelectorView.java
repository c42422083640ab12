/*
 * Builds a text-editing panel for the keyboard: a round direction pad whose arrows send D-pad key
 * events to the editor and whose centre toggles a held left shift, plus rows for select all, cut,
 * copy, delete and paste. loadingData must run first, since it binds the views, wires the rows to
 * onClick and sets up the pad, and only then tints everything from the shared palette. After each
 * arrow press and each row action the selection is read back through the input connection, and the
 * cut row and the select-all row are swapped so that cut shows while text is selected. Clipboard
 * work goes through handleClipboardOperation, which fetches the system clipboard service on first
 * use.
 */
package com.lorvidor.android.keyboard.setting;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.OptionSelectorView;

public class SettingPageSelectorView extends SettingPageSecondaryView implements View.OnClickListener {
    /**
     * Private codes for the pad and clipboard actions. They are negative, so they cannot collide
     * with Android KeyEvent key codes, which are zero or above. The arrow codes only tag the pad
     * menus; the others pick a branch in handleClipboardOperation.
     */
    private static final int KEYCODE_OPTIONS_ARROW_RIGHT = -10021;
    private static final int KEYCODE_OPTIONS_ARROW_UP = -10022;
    private static final int KEYCODE_OPTIONS_ARROW_DOWN = -10023;
    private static final int KEYCODE_OPTIONS_ARROW_LEFT = -10024;
    private static final int KEYCODE_OPTIONS_COPY = -10026;
    private static final int KEYCODE_OPTIONS_CUT = -10027;
    private static final int KEYCODE_OPTIONS_PASTE = -10028;
    private static final int KEYCODE_OPTIONS_SELECT_ALL = -10029;

    /**
     * Null until the first clipboard action fetches it, then kept for later ones.
     */
    private ClipboardManager mClipboardManager;
    private OptionSelectorView selector;

    private AppCompatImageView mCut;
    private AppCompatImageView mSelectAll;
    private AppCompatImageView mCopy;
    private AppCompatImageView mDelete;
    private AppCompatImageView mPaste;

    private LinearLayout mCutLayout;
    private LinearLayout mSelectAllLayout;
    private LinearLayout mCopyLayout;
    private LinearLayout mDeleteLayout;
    private LinearLayout mPasteLayout;

    private TextView mCutText;
    private TextView mCopyText;
    private TextView mPasteText;
    private TextView mDeleteText;
    private TextView mSelectAllText;

    public SettingPageSelectorView(Context context) {
        super(context);
    }

    public SettingPageSelectorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingPageSelectorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void loadingData(Context context) {
        // initView must come first, because the listener calls below and applyTheme all
        // dereference the fields it fills.
        initView();
        mSelectAllLayout.setOnClickListener(this);
        mCutLayout.setOnClickListener(this);
        mCopyLayout.setOnClickListener(this);
        mDeleteLayout.setOnClickListener(this);
        mPasteLayout.setOnClickListener(this);
        initSelectorView(context);
        //if text is already selected, show cut
        if (mLatinIme.getCurrentInputConnection() != null && !TextUtils.isEmpty(mLatinIme.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES))) {
            uiToEditable();
        }
        applyTheme();
    }

    @SuppressLint("RestrictedApi")
    protected void applyTheme() {
        findViewById(R.id.rl_body).setBackgroundColor(mSettingPaletteViewParam.backgroundColor);
        // One state list holds both the normal and the disabled content colours, and the same list
        // tints icons and labels, so a disabled row dims its icon and text together.
        ColorStateList imagePaletteViewColorList = Utils.createColorStateList(
                mSettingPaletteViewParam.contentColor,
                mSettingPaletteViewParam.contentDisabledColor);
        mCut.setSupportImageTintList(imagePaletteViewColorList);
        mSelectAll.setSupportImageTintList(imagePaletteViewColorList);
        mCopy.setSupportImageTintList(imagePaletteViewColorList);
        mDelete.setSupportImageTintList(imagePaletteViewColorList);
        mPaste.setSupportImageTintList(imagePaletteViewColorList);
        mCutText.setTextColor(imagePaletteViewColorList);
        mCopyText.setTextColor(imagePaletteViewColorList);
        mPasteText.setTextColor(imagePaletteViewColorList);
        mDeleteText.setTextColor(imagePaletteViewColorList);
        mSelectAllText.setTextColor(imagePaletteViewColorList);
    }

    private void initView() {
        mSelectAll = findViewById(R.id.iv_select_all);
        mCopy = findViewById(R.id.iv_copy);
        mDelete = findViewById(R.id.iv_delete);
        mPaste = findViewById(R.id.iv_paste);
        mCut = findViewById(R.id.iv_cut);
        mSelectAllLayout = findViewById(R.id.ll_select_all);
        mCutLayout = findViewById(R.id.ll_cut);
        mCopyLayout = findViewById(R.id.ll_copy);
        mDeleteLayout = findViewById(R.id.ll_delete);
        mPasteLayout = findViewById(R.id.ll_paste);
        mSelectAllText = findViewById(R.id.tv_select_all);
        mCutText = findViewById(R.id.tv_cut);
        mCopyText = findViewById(R.id.tv_copy);
        mDeleteText = findViewById(R.id.tv_delete);
        mPasteText = findViewById(R.id.tv_paste);
    }


    private void initSelectorView(Context context) {
        selector = findViewById(R.id.option_selector);
        Configuration config = getResources().getConfiguration();
        // The pad is made square from the panel height minus the suggestion strip, scaled by 5/6
        // in landscape and by 3/4 otherwise. For example, a height of 800 px with a 40 px strip
        // gives (800 - 40) * 0.75 = 570 px in portrait and 633 px in landscape. With a height of 0
        // or less, the inflated layout size is kept.
        if (height > 0) {
            int w;
            float rate;
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rate = (5.0F / 6.0F);
            } else {
                rate = (3.0F / 4.0F);
            }
            w = (int) ((height - getResources().getDimensionPixelSize(R.dimen.config_suggestions_strip_height)) * rate);
            ViewGroup.LayoutParams selectParams = selector.getLayoutParams();
            selectParams.height = w;
            selectParams.width = w;
            selector.setLayoutParams(selectParams);
        }

        // One decoded bitmap is shared by all four arrow menus; only the primary code and the
        // D-pad key they send differ. They are added in the order down, left, up, right.
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_selector_direction);
        OptionSelectorView.RoundMenu downMenu = new OptionSelectorView.RoundMenu();
        downMenu.icon = imageBitmap;
        downMenu.primaryCode = KEYCODE_OPTIONS_ARROW_DOWN;
        downMenu.onClickListener = view -> handleArrowKeyClick(KeyEvent.KEYCODE_DPAD_DOWN);
        selector.addRoundMenu(downMenu);

        OptionSelectorView.RoundMenu leftMenu = new OptionSelectorView.RoundMenu();
        leftMenu.icon = imageBitmap;
        leftMenu.primaryCode = KEYCODE_OPTIONS_ARROW_LEFT;
        leftMenu.onClickListener = view -> handleArrowKeyClick(KeyEvent.KEYCODE_DPAD_LEFT);
        selector.addRoundMenu(leftMenu);

        OptionSelectorView.RoundMenu upMenu = new OptionSelectorView.RoundMenu();
        upMenu.icon = imageBitmap;
        upMenu.primaryCode = KEYCODE_OPTIONS_ARROW_UP;
        upMenu.onClickListener = view -> handleArrowKeyClick(KeyEvent.KEYCODE_DPAD_UP);
        selector.addRoundMenu(upMenu);

        OptionSelectorView.RoundMenu rightMenu = new OptionSelectorView.RoundMenu();
        rightMenu.icon = imageBitmap;
        rightMenu.primaryCode = KEYCODE_OPTIONS_ARROW_RIGHT;
        rightMenu.onClickListener = view -> handleArrowKeyClick(KeyEvent.KEYCODE_DPAD_RIGHT);
        selector.addRoundMenu(rightMenu);
        // toggles a held shift so that arrow keys extend the selection
        selector.setCoreMenu(context.getString(R.string.melons_selector_select), 0.33, view -> {
            // The flag is flipped before it is read, so the branch below sees the new state:
            // entering select mode sends a shift key-down, and leaving it sends the matching
            // key-up.
            selector.setCoreMenuSelect(!selector.isCoreMenuSelect());
            if (selector.isCoreMenuSelect()) {
                long eventTime = SystemClock.uptimeMillis();
                mLatinIme.getCurrentInputConnection().sendKeyEvent(new KeyEvent(eventTime, eventTime,
                        KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            } else {
                long eventTime = SystemClock.uptimeMillis();
                mLatinIme.getCurrentInputConnection().sendKeyEvent(new KeyEvent(eventTime, eventTime,
                        KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE));
            }
        });

        selector.setAttrs(ContextCompat.getColor(context, R.color.translate),
                mSettingPaletteViewParam.contentColor,
                mSettingPaletteViewParam.contentColor,
                mSettingPaletteViewParam.contentColor,
                context.getResources().getColor(android.R.color.transparent),
                mSettingPaletteViewParam.contentColor,
                mSettingPaletteViewParam.contentColor,
                mSettingPaletteViewParam.backgroundColor);
    }

    private void invalidateUi() {
        // A selection switches to the cut row only while select mode is on. With select mode off,
        // the panel returns to normal whatever the editor reports.
        if (selector.isCoreMenuSelect()) {
            CharSequence textSelect = mLatinIme.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
            Logger.e(TAG, "selectedText length = " + (textSelect == null ? 0 : textSelect.length()));
            if (!TextUtils.isEmpty(textSelect)) {
                uiToEditable();
            } else {
                uiToNormal();
            }
        } else {
            uiToNormal();
        }
    }

    private void handleArrowKeyClick(int key) {
        mLatinIme.sendDownUpKeyEvents(key);
        // The selection is checked 100 ms later on the pad's message queue rather than at once, so
        // the editor can apply the key before getSelectedText is queried.
        selector.postDelayed(this::invalidateUi, 100);
    }

    private void uiToNormal() {
        // Acts only when the cut row is showing, so repeated calls change nothing and leave the
        // select-all row alone otherwise.
        if (mCutLayout.getVisibility() == VISIBLE) {
            mCutLayout.setVisibility(GONE);
            mSelectAllLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The reverse of uiToNormal: each call shows the cut row and hides the select-all row.
     */
    private void uiToEditable() {
        mCutLayout.setVisibility(VISIBLE);
        mSelectAllLayout.setVisibility(GONE);
    }

    /**
     * Dispatches on the private codes, and any other code throws IllegalArgumentException. If the
     * clipboard service cannot be obtained, every action, select all included, is silently
     * skipped.
     */
    protected void handleClipboardOperation(int primaryCode) {
        if (mClipboardManager == null) {
            mClipboardManager = (ClipboardManager) mLatinIme.getSystemService(Context.CLIPBOARD_SERVICE);
        }
        if (mClipboardManager == null) {
            return;
        }

        switch (primaryCode) {
            case KEYCODE_OPTIONS_CUT:
            case KEYCODE_OPTIONS_COPY:
                CharSequence selectedText = mLatinIme.getCurrentInputConnection().
                        getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
                // An empty selection leaves the clipboard untouched, but for cut the delete key
                // below is still sent.
                if (!TextUtils.isEmpty(selectedText)) {
                    ClipData clipData = ClipData.newPlainText("kiwi copy", selectedText);
                    mClipboardManager.setPrimaryClip(clipData);
                }
                if (primaryCode == KEYCODE_OPTIONS_CUT) {
                    mLatinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                }
                break;
            case KEYCODE_OPTIONS_PASTE:
                // Only the first clip item, and only its text, is used. An empty or non-text item
                // inserts nothing and leaves the panel as it is.
                ClipData primaryClip = mClipboardManager.getPrimaryClip();
                if (primaryClip == null) {
                    break;
                }
                ClipData.Item item = primaryClip.getItemAt(0);
                if (item != null && !TextUtils.isEmpty(item.getText())) {
                    mLatinIme.onTextInput(item.getText().toString());
                    uiToNormal();
                }
                break;
            case KEYCODE_OPTIONS_SELECT_ALL:
                // Each read is capped at 10240 characters (1024 * 10) on either side of the
                // cursor, so the editor's own select-all selects the text, however long. An editor
                // without it gets 0 to the total read: a cursor at 3 in an 11-character field
                // gives 0 to 3 + 8 = 11.
                CharSequence textBeforeCursor = mLatinIme.getCurrentInputConnection().getTextBeforeCursor(1024 * 10, 0);
                CharSequence textAfterCursor = mLatinIme.getCurrentInputConnection().getTextAfterCursor(1024 * 10, 0);
                int beforeLength = textBeforeCursor == null ? 0 : textBeforeCursor.length();
                int afterLength = textAfterCursor == null ? 0 : textAfterCursor.length();
                // Nothing on either side of the cursor means the field is empty, so no selection
                // is attempted.
                if (beforeLength == 0 && afterLength == 0) {
                    break;
                }
                if (!mLatinIme.getCurrentInputConnection().performContextMenuAction(android.R.id.selectAll)) {
                    mLatinIme.getCurrentInputConnection().setSelection(0, beforeLength + afterLength);
                }
                break;
            default:
                throw new IllegalArgumentException("The keycode " + primaryCode + " is not covered by handleClipboardOperation!");
        }

    }

    @Override
    public void onClick(View v) {
        // Each row maps to one action, and the panel is then adjusted: cut and delete return it to
        // normal, select all switches to the cut row only if the editor now reports a selection,
        // and copy and paste rely on their own handling.
        int id = v.getId();
        if (id == R.id.ll_cut) {
            handleClipboardOperation(KEYCODE_OPTIONS_CUT);
            uiToNormal();
        } else if (id == R.id.ll_select_all) {
            handleClipboardOperation(KEYCODE_OPTIONS_SELECT_ALL);
            // Read after the action so that the check reflects the new selection. For an empty
            // field nothing gets selected, and the select-all row stays.
            if (!TextUtils.isEmpty(mLatinIme.getCurrentInputConnection().getSelectedText(InputConnection.GET_TEXT_WITH_STYLES))) {
                uiToEditable();
            }
        } else if (id == R.id.ll_copy) {
            handleClipboardOperation(KEYCODE_OPTIONS_COPY);
        } else if (id == R.id.ll_delete) {
            // Delete goes straight to the IME as a key press rather than through the clipboard
            // handler.
            mLatinIme.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            uiToNormal();
        } else if (id == R.id.ll_paste) {
            handleClipboardOperation(KEYCODE_OPTIONS_PASTE);
        }
    }
}
