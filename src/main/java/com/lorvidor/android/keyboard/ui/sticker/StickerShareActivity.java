/*
 * Shows a sticker in a dialog-style activity and lets the user share it to an installed messaging
 * app or through a general share action. startStickerShareActivity stores the sticker URL in a
 * Bundle under STICKER_URL; onCreate reads it back in initIntent, loads a preview with Glide and
 * fades in the share card. A share click runs on a new thread, where getAbsolutePath turns the URL
 * into a local file path, downloading remote images into a share_sticker folder through
 * cacheImage, and ShareUtil receives that path. The rest of the Bundle is kept as event parameters
 * for the share click.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.FileUtils;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.Utils;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class StickerShareActivity extends Activity implements View.OnClickListener{
    public static final String STICKER_URL = "stickerUrl";
    public final static String STICKER_EXTRA = "stickerExtra";

    private String url;
    private Bundle bundleExtra;
    private Context context;
    private RequestManager glide;

    private LinearLayout shareCard;
    private ImageView stickerImageview;
    private SmileyLoadingView loadingView;

    /**
     * Does nothing for a null context; a non-Activity context gets FLAG_ACTIVITY_NEW_TASK because
     * starting an activity from outside one without it can throw. The given bundle, or a fresh one
     * when null, is modified in place to carry the URL.
     */
    public static void startStickerShareActivity(Context context, String url, Bundle bundle) {
        if (context == null) {
            return;
        }
        Intent shareIntent = new Intent(context, StickerShareActivity.class);
        if (!(context instanceof Activity)) {
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putString(STICKER_URL, url);
        shareIntent.putExtra(STICKER_EXTRA, bundle);
        context.startActivity(shareIntent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sticker_layout);
        context = StickerShareActivity.this;
        // initIntent has to run before initView, which reads url, and glide has to be set before
        // initView uses it.
        initIntent();
        glide = Glide.with(context);

        initView();
        initShareButton();

        shareCard.setVisibility(View.VISIBLE);
        AlphaAnimation alpha = new AlphaAnimation(0 , 1);
        alpha.setDuration(300);
        shareCard.startAnimation(alpha);

    }

    private void initView(){
        loadingView = findViewById(R.id.load_view);
        // The spinner runs from the start and is stopped only when the image is ready; on a failed
        // load or an empty url it keeps running.
        loadingView.start();
        shareCard = findViewById(R.id.share_card);
        stickerImageview = findViewById(R.id.sticker_imageview);
        if(TextUtils.isEmpty(url)){
            return;
        }
        // The query string is dropped for the preview, so a URL such as a.gif?v=2 loads a.gif; the
        // share path in cacheImage downloads the full URL instead.
        String[] stickerUrl = url.split("\\?");
        if(stickerUrl == null || stickerUrl.length == 0){
            return;
        }
        findViewById(R.id.root).setOnClickListener(this);
        shareCard.setOnClickListener(this);

        // DiskCacheStrategy.ALL keeps both the source data and the decoded result on disk, so
        // reopening the same sticker can skip the network.
        glide.load(stickerUrl[0])
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        loadingView.setVisibility(View.VISIBLE);
                        stickerImageview.setVisibility(View.INVISIBLE);
                        // Returning false from either callback lets Glide go on to update the
                        // target as it normally would.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingView.setVisibility(View.INVISIBLE);
                        loadingView.stop();
                        stickerImageview.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(stickerImageview);
    }

    private void initIntent(){
        Intent intent = getIntent();
        if(intent != null){
            bundleExtra = intent.getBundleExtra(STICKER_EXTRA);
            // The URL is taken out of the bundle so that what remains can be sent unchanged as
            // event parameters in getAbsolutePath.
            url = bundleExtra.getString(STICKER_URL);
            bundleExtra.remove(STICKER_URL);
        }
    }

    private void initShareButton() {
        ImageView messengerIcon = findViewById(R.id.share_icon1);
        ImageView whatsappIcon = findViewById(R.id.share_icon2);
        ImageView snapchatIcon = findViewById(R.id.share_icon3);
        ImageView moreIcon = findViewById(R.id.share_icon4);

        View iconGroup1 = findViewById(R.id.icon_group1);
        View iconGroup2 = findViewById(R.id.icon_group2);
        View iconGroup3 = findViewById(R.id.icon_group3);

        // Each app's share group is shown only if that package is installed; the click listeners
        // are set on all four icons either way.
        if (Utils.isApkInstalled(context, "com.facebook.orca")) {
            iconGroup1.setVisibility(View.VISIBLE);
        }
        if (Utils.isApkInstalled(context, "com.whatsapp")) {
            iconGroup2.setVisibility(View.VISIBLE);
        }
        if (Utils.isApkInstalled(context, "com.snapchat.android")) {
            iconGroup3.setVisibility(View.VISIBLE);
        }
        messengerIcon.setOnClickListener(this);
        whatsappIcon.setOnClickListener(this);
        snapchatIcon.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id ==  R.id.root){
            finish();
        }else if(id == R.id.share_card){
            // clicks on the card itself must not close the dialog
        }else if(id == R.id.share_icon1){
            share("com.facebook.orca");

        }else if(id == R.id.share_icon2){
            share("com.whatsapp");

        }else if(id == R.id.share_icon3){
            share("com.snapchat.android");

        }else if(id == R.id.share_icon4){
            // getAbsolutePath may download the image and blocks on Glide's future, which must not
            // be waited on from the main thread, so the work runs on a new thread.
            new Thread(){
                @Override
                public void run() {
                    ShareUtil.shareMsg(context, "Share", "Share", "", getAbsolutePath());
                }
            }.start();
        }
    }

    private String getAbsolutePath(){
        if(TextUtils.isEmpty(url)){
            return "";
        }
        String absolutePath;
        if(url.startsWith("file")){
            AnalysisHelper.onEvent(this, "PersonalStickerShareClick");
            absolutePath = url.replace("file:///", "");
        }else{
            String folder = StickerUtil.getStickerDirectory(context)  + File.separator +  "share_sticker";
            String shareName = "share_temp" + StickerUtil.getSuffix(url.split("\\?")[0]);
            // Every remote share writes to the same share_temp name; deleting the old file first
            // means cacheImage's existence check cannot pass on a leftover copy if the new save
            // fails.
            FileUtils.deleteFile(new File(folder + File.separator + shareName));

            AnalysisHelper.onEvent(this, "StickerDetailItemShareClick", bundleExtra);
            absolutePath =  cacheImage(context, url, folder, shareName);
        }
        return  absolutePath;
    }

    private void share(final String pkg) {
        new Thread() {
            @Override
            public void run() {
                ShareUtil.share(context, pkg, getAbsolutePath());
            }
        }.start();
    }

    /**
     * Downloads imageUrl through Glide on the application context, so the request is not bound to
     * this activity's lifecycle, copies the file into folder/shareName and returns its absolute
     * path. It returns null when the copy is missing afterwards or the download is interrupted or
     * fails; the finally block clears the request in each of these cases.
     */
    private String cacheImage(Context context, String imageUrl, String folder, String shareName) {
        FutureTarget<File> future = Glide.with(context.getApplicationContext())
                .asFile()
                .load(imageUrl)
                .submit();
        File file = null;
        try {
            // Blocks the calling thread until Glide has the file or the load fails with
            // ExecutionException.
            file = future.get();
            FileUtils.saveFileToSdcard(file, folder, shareName);
            File localFile = new File(folder + "/" + shareName);
            if (!localFile.exists()) {
                return null;
            } else {
                return localFile.getAbsolutePath();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } finally {
            // Frees the request the application-wide manager would otherwise keep.
            Glide.with(context.getApplicationContext()).clear(future);
        }
        return null;
    }

    @Override
    protected void onPause() {
        // Passing 0 for both animations turns off the transition when this activity is left.
        overridePendingTransition(0, 0);
        super.onPause();
    }
}
