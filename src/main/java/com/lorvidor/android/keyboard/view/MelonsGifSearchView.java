/*
 * Provides a GIF search panel for the keyboard: the keyboard feeds typed characters and deletions
 * into the panel's own search box through inputCodePoint and deleteText, and searchGif sends the
 * box's text to the Giphy search API and shows the results in a two-column grid. The constructor
 * first builds a colour palette from the enabled keyboard theme, then inflates the layout and
 * tints its views with that palette. The LatinIME set through setInputService and the EditorInfo
 * stored by saveEditorInfo are used by the close handlers, the analytics call and every result
 * adapter, so both must be supplied before the panel is used. Leaving the panel resets the
 * application-wide search-mode flag, hides the view and clears the query.
 */
package com.lorvidor.android.keyboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.KeyboardThemeAddOn;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.quicktext.gif.GifHistoryRecords;
import com.lorvidor.android.keyboard.quicktext.gif.GifRecyclerAdapter;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;
import com.lorvidor.android.keyboard.utils.Utils;

public class MelonsGifSearchView extends LinearLayout {
    private EditText mSearchText;
    private AppCompatImageView mClearButton;
    private View mResultBody;
    /**
     * History store built once from the default shared preferences and handed to every result
     * adapter.
     */
    private GifHistoryRecords gifHistoryRecords;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private LinearLayout retryLayout;
    private EditorInfo mEditorInfo;
    private LatinIME mLatinIME;
    private Button mBtRetry;
    private LinearLayout mSearchView;
    /**
     * Colours filled in by init, used both to tint this panel and by each result adapter.
     */
    private SettingPalettesViewParam mSettingPalettesViewParam;


    public MelonsGifSearchView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("RestrictedApi")
    public MelonsGifSearchView(final Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // init must run before the tinting below because it is what creates
        // mSettingPalettesViewParam; the layout is inflated next so the views exist when
        // findViewById runs.
        init(context);
        inflate(context, R.layout.gif_search_view, this);
        mSearchText = findViewById(R.id.gif_search);
        AppCompatImageView backButton = findViewById(R.id.iv_search_back);
        mClearButton = findViewById(R.id.iv_search_clear);
        mResultBody = findViewById(R.id.search_body);
        View maskBody = findViewById(R.id.view_mask);
        recyclerView = findViewById(R.id.flow_recycler_view);
        progressBar = findViewById(R.id.loading_progress);
        mBtRetry = findViewById(R.id.retry);
        retryLayout = findViewById(R.id.ll_failed);
        mSearchView = findViewById(R.id.ll_search);
        TextView mTvHint = findViewById(R.id.tv_hint);


        mTvHint.setTextColor(mSettingPalettesViewParam.contentColor);
        mResultBody.setBackgroundColor(mSettingPalettesViewParam.backgroundColor);
        mSearchView.setBackgroundColor(mSettingPalettesViewParam.backgroundColor);
         // Built from contentColor and the half-transparent contentDisabledColor computed in init,
         // and shared by the back and clear icons.
         ColorStateList textColor = Utils.createColorStateList(mSettingPalettesViewParam.contentColor,
                mSettingPalettesViewParam.contentDisabledColor);
        backButton.setSupportImageTintList(textColor);
        mClearButton.setSupportImageTintList(textColor);
        mSearchText.setTextColor(mSettingPalettesViewParam.contentColor);
        // -14 leaves the gif search, -24 is the search key code
        maskBody.setOnClickListener((View v) ->{
                    KiwiApplication.isInSearchMode = false;
                    MelonsGifSearchView.this.mLatinIME.onCodeInput(-14, -1, -1, false);
                    setVisibility(GONE);
                    mSearchText.setText("");
                    mLatinIME.onStartInputView(mEditorInfo, false);
        });
        backButton.setOnClickListener((View v) -> {
                    KiwiApplication.isInSearchMode = false;
                    MelonsGifSearchView.this.mLatinIME.onCodeInput(-14, -1, -1, false);
                    setVisibility(GONE);
                    mSearchText.setText("");
                    mLatinIME.onStartInputView(mEditorInfo, false);
        });
        // Taps on the box or on the clear icon send the search key code to the IME; mLatinIME must
        // already be set through setInputService.
        mSearchText.setOnClickListener((View v) -> {
            MelonsGifSearchView.this.mLatinIME.onCodeInput(-24, -1, -1, false);
        });



        mClearButton.setOnClickListener((View v) -> {
            mSearchText.setText("");
            MelonsGifSearchView.this.mLatinIME.onCodeInput(-24, -1, -1, false);
        });

        mSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the query has text, so any setText("")
                // elsewhere hides it as well.
                if (TextUtils.isEmpty(s)) {
                    mClearButton.setVisibility(GONE);
                } else {
                    mClearButton.setVisibility(VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        gifHistoryRecords = new GifHistoryRecords(prefs);

    }
    /**
     * Resolves backgroundColor and contentColor: when the enabled theme names a setting-palette
     * style, each colour is read from that theme's attributes with the fallback theme's attributes
     * passed alongside; otherwise a translucent light background and black content are used. The
     * dark and light normal background colours come from this app's resources in both cases.
     */
    private void init(final Context context) {
        final KeyboardThemeAddOn keyboardThemeAddOn = KiwiApplication
                .getKeyboardThemeFactory(context).getEnabledAddOn();
        final KeyboardThemeAddOn defaultKeyboardThemeAddOn = KiwiApplication
                .getKeyboardThemeFactory(getContext()).getFallbackTheme();

        final boolean isHasThemeXml = keyboardThemeAddOn.getSettingPaletteViewResId() != 0;
        mSettingPalettesViewParam = new SettingPalettesViewParam();

        mSettingPalettesViewParam.darkNormalBackgroundColor = context.getResources().getColor(
                R.color.default_dark_setting_background_color);
        mSettingPalettesViewParam.lightNormalBackgroundColor = context.getResources().getColor(
                R.color.default_light_setting_background_color);

        if (isHasThemeXml) {
            // The theme's package has its own resource ids, so the local styleable is mapped to
            // the remote ids before the theme's attributes are read.
            final int[] localAttrs =
                    keyboardThemeAddOn.getResourceMapping().getRemoteStyleableArrayFromLocal(
                            R.styleable.SettingPalettesView);
            final TypedArray remoteTypedArray = keyboardThemeAddOn.getPackageContext()
                    .obtainStyledAttributes(keyboardThemeAddOn.getSettingPaletteViewResId(), localAttrs);
            final TypedArray defaultTypedArray = defaultKeyboardThemeAddOn.getPackageContext()
                    .obtainStyledAttributes(defaultKeyboardThemeAddOn.getSettingPaletteViewResId(),
                            R.styleable.SettingPalettesView);
            mSettingPalettesViewParam.backgroundColor = ThemeTypedArrayUtils.getColor(remoteTypedArray,
                    defaultTypedArray, R.styleable.SettingPalettesView_backgroundColor, 0);
            mSettingPalettesViewParam.contentColor = ThemeTypedArrayUtils.getColor(remoteTypedArray,
                    defaultTypedArray, R.styleable.SettingPalettesView_contentColor, 0);

            // Both TypedArrays are recycled once the two colours are read and must not be used
            // after this.
            remoteTypedArray.recycle();
            defaultTypedArray.recycle();
        } else {
            mSettingPalettesViewParam.backgroundColor = context.getResources().getColor(
                    R.color.light_translucent_setting_background_color);
            mSettingPalettesViewParam.contentColor = context.getResources().getColor(
                    android.R.color.black);
        }

        // content color with its alpha replaced
        mSettingPalettesViewParam.contentDisabledColor =
                mSettingPalettesViewParam.contentColor & 0xffffff | 0x7f000000;
        // The low 24 bits keep the RGB value and the top byte sets the alpha, 0x7f for the
        // disabled colour above and 0x80 here; e.g. 0xFF336699 gives 0x7F336699 and 0x80336699.
        mSettingPalettesViewParam.contentPressedColor =
                mSettingPalettesViewParam.contentColor & 0xffffff | 0x80000000;
    }

    /**
     * Must be called before any tap handler or searchGif runs, since all of them dereference
     * mLatinIME.
     */
    public void setInputService(LatinIME input) {
        this.mLatinIME = input;
    }

    /**
     * Focusability is switched on first because requestFocus has no effect on a view that cannot
     * take focus.
     */
    public void requestSearchFocus() {
        mSearchText.setFocusable(true);
        mSearchText.setFocusableInTouchMode(true);
        mSearchText.requestFocus();
    }

    /**
     * Sizes the result area and hides it with INVISIBLE, which keeps its space in the layout;
     * searchGif makes it VISIBLE on the first non-empty query.
     */
    public void setBodyHeight(int height) {
        ViewGroup.LayoutParams params = mResultBody.getLayoutParams();
        params.height = height;
        mResultBody.setLayoutParams(params);
        mResultBody.setVisibility(View.INVISIBLE);
    }

    /**
     * Typed keys land here instead of in the app: the code point is cast to a single char and is
     * inserted at the caret, or replaces the selection. Example: "ca" with the caret at 2 plus 't'
     * gives "cat"; "dog" fully selected plus 't' gives "t".
     */
    public void inputCodePoint(int codePoint) {
        String str = Character.toString((char)codePoint);
        int selectionStart = mSearchText.getSelectionStart();
        int selectionEnd = mSearchText.getSelectionEnd();
        Editable editable = mSearchText.getText();
        if (selectionStart == selectionEnd) {
            editable.insert(selectionStart, str);
        } else {
            editable.replace(selectionStart, selectionEnd, str);
        }
    }

    /**
     * Backspace for the search box: with a caret it removes the one char before it and does
     * nothing at position 0; with a selection it removes the selection. Example: "cat" with the
     * caret at 3 becomes "ca".
     */
    public void deleteText() {
        int selectionStart = mSearchText.getSelectionStart();
        int selectionEnd = mSearchText.getSelectionEnd();
        Editable editable = mSearchText.getText();
        if (selectionStart == selectionEnd) {
            if (selectionStart > 0) {
                editable.delete(selectionStart - 1, selectionStart);
            }
        } else {
            editable.replace(selectionStart, selectionEnd, "");
        }
    }
    /**
     * Does nothing for an empty query. Otherwise it shows the result area, starts a request and
     * logs a GifSearchKey event with the query and, when the IME has a current editor, that
     * editor's package name (otherwise null).
     */
    public void searchGif() {
        final String searchText = mSearchText.getText().toString();
        String packName = null;
        if(!TextUtils.isEmpty(searchText)) {
            mResultBody.setVisibility(VISIBLE);
            // The retry listener captures this query, so retry repeats the same search even if the
            // box was edited afterwards.
            mBtRetry.setOnClickListener((View v) -> requestData(searchText, recyclerView, progressBar, retryLayout));
            requestData(searchText, recyclerView, progressBar, retryLayout);

            Bundle bundle = new Bundle();
            bundle.putString("name", searchText);
            if (mLatinIME.getCurrentInputEditorInfo()!=null){
                packName = mLatinIME.getCurrentInputEditorInfo().packageName;
            }
            bundle.putString("session", packName);
            AnalysisHelper.onEvent(getContext(), "GifSearchKey", bundle);

        }
    }

    /**
     * Hides the panel without sending the leave code or restarting the input view, unlike the back
     * and mask handlers.
     */
    public void switchPanel() {
        KiwiApplication.isInSearchMode = false;
        setVisibility(GONE);
        mSearchText.setText("");
    }

    public void saveEditorInfo(EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
    }

    public EditorInfo getEditorInfo() {
        return mEditorInfo;
    }

    /**
     * Created on the first request and reused for every later search.
     */
    private GPHApi client;

    /**
     * Puts the panel into its loading state, sets up a fresh two-column vertical grid and runs an
     * asynchronous Giphy search with 60 as the limit. The callback shows retry when the response
     * or its data is null; otherwise it installs a new adapter, so an empty data list still shows
     * the grid with no items.
     */
    private void requestData(String key, RecyclerView recycler, ProgressBar progress, LinearLayout retry){
        recycler.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
        retry.setVisibility(GONE);

        RequestManager requestManager =  Glide.with(getContext());
        // Each request replaces the listener of the one before.
        recycler.clearOnScrollListeners();
        // PauseOnFling gets the same Glide RequestManager that the adapter below is given for
        // loading images.
        recycler.addOnScrollListener(new PauseOnFling(requestManager));
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        // A new layout manager here and a new adapter in the callback are set for each request, so
        // nothing from the previous result list is kept.
        recycler.setLayoutManager(staggeredGridLayoutManager);

        if (client == null){
            client = new GPHApiClient(getContext().getString(R.string.giphy_api_key));
        }
        client.search(key, MediaType.gif, 60, null, null, null,(listMediaResponse, throwable) -> {
                    // Both failure branches hide the spinner and show the retry row, whose
                    // mBtRetry button was wired in searchGif.
                    if(listMediaResponse == null) {
                        retry.setVisibility(VISIBLE);
                        progress.setVisibility(GONE);
                    } else {
                        if ((listMediaResponse.getData() != null)) {
                            Logger.e("sss", "result size = " + listMediaResponse.getData().size());
                            recycler.setVisibility(VISIBLE);
                            retry.setVisibility(GONE);
                            progress.setVisibility(GONE);
                            // Each result set gets a new adapter holding the IME, the stored
                            // EditorInfo, the shared history store, the palette and the Glide
                            // manager.
                            recycler.setAdapter(new GifRecyclerAdapter(getContext(), listMediaResponse.getData(), mLatinIME, getEditorInfo(), gifHistoryRecords, mSettingPalettesViewParam, requestManager));
                        } else {
                            retry.setVisibility(VISIBLE);
                            progress.setVisibility(GONE);
                        }
                    }
                }
        ).isDone();
    }
}
