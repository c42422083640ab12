/*
 * Fills a RecyclerView with GIFs, either from a list of Giphy Media results or, when no list is
 * given, from the URLs in the GIF history. Each GIF is loaded with Glide and its view is scaled to
 * a fixed width while keeping the aspect ratio. A logo footer follows the GIFs only when there are
 * more than four of them. A tap records the URL in history and passes it to ShareUtil, whose
 * callback posts share on the adapter's Handler. share then either builds a chooser aimed at the
 * focused editor's own app on a background pool, or types the URL into the editor as text.
 */
package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.dictionarypack.DictionaryPackConstants;
import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.giphy.sdk.core.models.Media;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Target view width in pixels, set once in the constructor and used by both binding modes to
     * scale each GIF's height.
     */
    private int width;
    private int height;

    private Context context;
    /**
     * Non-null only when the constructor got null values; every method checks recent first to
     * decide whether it is in history mode or results mode.
     */
    private List<String> recent;
    private List<Media> values;

    private GifHistoryRecords records;
    private LatinIME mLatinIme;
    private EditorInfo editorInfo;
    private RequestManager glide;
    private LayoutInflater layoutInflater;

    /**
     * Bound to the looper of the thread that builds the adapter, so posted work such as share and
     * sendTextToEdit runs back on that thread and not on the Glide or pool threads.
     */
    private Handler mHandler = new Handler();

    public GifRecyclerAdapter(Context context, List<Media> values, LatinIME latinIme, EditorInfo attribute,
                              GifHistoryRecords history, SettingPalettesViewParam settingPalettesViewParam, RequestManager glide) {
        this.context = context;
        // A null values list selects history mode, and values then stays null. A non-null list
        // leaves recent null.
        if (values == null) {
            recent = history.getCurrentHistory();
        } else {
            this.values = values;
        }

        records = history;
        mLatinIme = latinIme;
        editorInfo = attribute;
        this.glide = glide;
        layoutInflater = LayoutInflater.from(context);
        // Half the screen width after taking off 8dp. For example, a 1080px screen where 8dp is
        // 22px gives (1080 - 22) / 2 = 529.
        width = (context.getResources().getDisplayMetrics().widthPixels -
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()))
                / 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a GIF cell; any other type, which is only 2 from getItemViewType, gets the
        // logo footer.
        if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.quick_text_gif_category_item, parent, false);
            return new GifViewHolder(view);
        }
        View view = layoutInflater.inflate(R.layout.quick_text_gif_logo_item, parent, false);
        return new LogoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof GifViewHolder) {

            GifViewHolder h = (GifViewHolder) holder;
            // Holders are recycled, so the spinner and placeholder background are reset on every
            // bind before the new load starts.
            h.progressBar.setVisibility(View.VISIBLE);
            h.imageView.setBackgroundColor(
                    context.getResources().getColor(R.color.default_dark_setting_background_color));

            if (recent == null) {
                Media media = values.get(position);

                // Skips resizing when Giphy reports a zero dimension, which would divide by zero.
                // With width 529 and a 200x150 rendition, the height is 529 * 150 / 200 = 396
                // after integer truncation.
                if (media.getImages().getFixedWidth().getWidth() != 0 && media.getImages().getFixedWidth().getHeight() != 0 ) {
                    ViewGroup.LayoutParams params = h.imageView.getLayoutParams();
                    params.width = width;
                    params.height = (width * media.getImages().getFixedWidth().getHeight())/ media.getImages().getFixedWidth().getWidth();
                    h.imageView.setLayoutParams(params);
                }

                // Both listener methods return false, so Glide still places the result or error
                // drawable into the view; they only hide the spinner.
                glide.asGif().load(media.getImages().getFixedWidth().getGifUrl())
                        .apply(KiwiApplication.getStickerRequestOptions(context))
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                h.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                h.progressBar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(h.imageView);

                // The listener is set again on every bind, so a recycled view always shares the
                // URL of the item now bound to it.
                h.imageView.setOnClickListener(v -> {
                    onClick(media.getImages().getFixedWidth().getGifUrl());
                });

            } else {
                // History entries carry no dimensions, so the view is only resized after the GIF
                // decodes. Until then it keeps the layout params left from its last binding.
                String gifUrl = recent.get(position);
                glide.asGif().load(gifUrl)
                        .apply(KiwiApplication.getStickerRequestOptions(context))
                        .listener(new RequestListener<GifDrawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                                h.progressBar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                                h.progressBar.setVisibility(View.GONE);

                                // Uses the decoded drawable's intrinsic size with the same zero
                                // guard and truncating ratio as results mode.
                                if (resource.getIntrinsicHeight() != 0 && resource.getIntrinsicWidth() != 0) {
                                    ViewGroup.LayoutParams params = h.imageView.getLayoutParams();
                                    params.width = width;
                                    params.height = (width * resource.getIntrinsicHeight())/ resource.getIntrinsicWidth();
                                    h.imageView.setLayoutParams(params);
                                }
                                return false;
                            }
                        })
                        .into(h.imageView);

                h.imageView.setOnClickListener(v -> {
                    onClick(gifUrl);
                });
            }
        } else if (holder instanceof LogoViewHolder) {
            LogoViewHolder h = (LogoViewHolder) holder;
            h.imageView.setBackgroundColor(
                    context.getResources().getColor(R.color.default_dark_setting_background_color));
        }
    }

    /**
     * The footer only gets a position when getItemCount added one, that is, with more than four
     * items.
     */
    @Override
    public int getItemViewType(int position) {
        int size = recent != null ? recent.size() : values.size();

        // The item right after the last gif is the logo footer
        if (position == size) {
            return 2;
        }

        return 1;
    }

    @Override
    public int getItemCount() {
        // For example, 6 history entries give 7 items with the logo at position 6, while 3 entries
        // give 3 items and no logo.
        if (recent != null) {
            return recent.size() > 4 ? recent.size() + 1 : recent.size();
        }

        return values.size() > 4 ? values.size() + 1 : values.size();
    }

    /**
     * The URL is stored in history before sharing starts. The callback ignores its own argument
     * and posts share with the clicked URL.
     */
    private void onClick(String gifUrl) {
        records.store(gifUrl);
        AnalysisHelper.onEvent(context, "GifItemClick");
        ShareUtil.shareGifFromGlide(context, glide, gifUrl, editorInfo, mLatinIme, (url) -> mHandler.post(() -> share(gifUrl)));
    }

    /**
     * An empty URL does nothing. Sharing the file is only tried when the editor's package has an
     * activity that accepts image/gif ACTION_SEND; otherwise the URL is inserted as text straight
     * away.
     */
    private void share(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            if (isAppSupportShareIntent(context, editorInfo.packageName)) {
                ThreadManager.getInstance().getShortPool().execute(() -> {
                    // Blocks on Glide's cache, which is why this runs on the pool. A null result
                    // means the GIF is not cached or the lookup failed, and the share is then
                    // dropped with no feedback.
                    File file = getFileFromCache(uri);

                    if (file == null) {
                        return;
                    }

                    try {
                        // The cached file is copied through FileUtils before a FileProvider URI is
                        // made for the copy under this app's authority.
                        File targetGif = FileUtils.saveGif(context, file, file.getName());
                        Uri shareUri = FileProvider.getUriForFile(context, DictionaryPackConstants.getFileProviderAuthority(context),
                                targetGif);
                        // Computed before the intents are built. On older platforms this call is
                        // where the editor's package receives read access.
                        int flags = getFlagForProvider(shareUri);
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/gif");
                        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(sendIntent, 0);
                        List<Intent> targetIntents = new ArrayList<>();
                        for (int i = 0; i < resInfo.size(); i++) {
                            ResolveInfo ri = resInfo.get(i);
                            String packageName = ri.activityInfo.packageName;
                            // Keeps only the activities of the editor's own app, compared by exact
                            // package name, so the chooser offers nothing else.
                            if (packageName.equals(editorInfo.packageName)) {
                                Intent intent = new Intent();
                                intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("image/gif");
                                intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(flags);
                                targetIntents.add(new LabeledIntent(intent, packageName, ri.loadLabel(context.getPackageManager()), ri.icon));
                            }
                        }

                        // No matching activity falls back to inserting the URL as text, on the
                        // adapter's thread like the toast it may show.
                        if (targetIntents.size() == 0) {
                            mHandler.post(() -> sendTextToEdit(uri));
                            return;
                        }

                        // The chooser wraps the first target and also lists every target as an
                        // initial intent. FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                        // started from a context that may not be an Activity.
                        Intent shareIntent = Intent.createChooser(targetIntents.get(0), "Share Gif");
                        shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetIntents.toArray(new Intent[targetIntents.size()]));
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        shareIntent.addFlags(flags);
                        context.startActivity(shareIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.post(() -> sendTextToEdit(uri));
                    }
                });
            } else {
                sendTextToEdit(uri);
            }
        }
    }

    private void sendTextToEdit(String uri) {
        // Reads the IME's current editor instead of the stored field, so the check matches
        // whatever field has focus now.
        EditorInfo editorInfo = mLatinIme.getCurrentInputEditorInfo();
        // Text is only typed into plain text-class fields whose action is not search. Null editor
        // info, other input classes and search fields get the failure toast instead.
        if (editorInfo == null
                || (editorInfo.inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT
                || (editorInfo.imeOptions & 0xf) == EditorInfo.IME_ACTION_SEARCH) {
            Toast.makeText(context, context.getString(R.string.gif_share_fail), Toast.LENGTH_SHORT).show();
        } else {
            mLatinIme.onTextInput("Share Gif: " + uri);
        }
    }

    /**
     * On N_MR1 and later, returns the read-grant flag for the caller to add to its intents. On
     * older versions it grants read access to the editor's package directly and returns 0. A
     * failed grant is only logged, and the flag stays 0.
     */
    private int getFlagForProvider(Uri contentUri) {
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            flag |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
        } else {
            try {
                context.grantUriPermission(editorInfo.packageName, contentUri
                        , Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                Log.e("tag", "grantUriPermission failed packageName=" + editorInfo.packageName
                        + " contentUri=" + contentUri, e);
            }
        }

        return flag;
    }

    /**
     * onlyRetrieveFromCache keeps this from going to the network, and downloadOnly(1, 1) only asks
     * for the source file. future.get() blocks until done, and every exception, including a cache
     * miss, becomes a null return.
     */
    private File getFileFromCache(String url) {
        FutureTarget<File> future = glide.load(url)
                .apply(new RequestOptions().onlyRetrieveFromCache(true))
                .downloadOnly(1, 1);
        File gif = null;
        try {
            gif = future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gif;
    }

    /**
     * Lowercases each resolving activity's package name before comparing it with packageName as
     * given, and returns true on the first match.
     */
    private boolean isAppSupportShareIntent(Context context, String packageName) {
        Intent mediaShareIntent = new Intent(Intent.ACTION_SEND);
        mediaShareIntent.setType("image/gif");
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(mediaShareIntent, 0);
        if (!list.isEmpty()) {
            for (ResolveInfo resolveInfo : list) {
                if (resolveInfo.activityInfo.packageName.toLowerCase().equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Fields are read directly by the adapter. The Glide listeners and click lambdas capture the
     * holder, so they act on whatever item the view shows when they fire.
     */
    static class GifViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private ProgressBar progressBar;

        public GifViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.flow_item);
            progressBar = view.findViewById(R.id.loading_progress);
        }
    }

    /**
     * Holds only the logo image, whose background is set on bind to match the GIF cells.
     */
    static class LogoViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public LogoViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_giphy);
        }
    }
}
