/*
 * RecyclerView adapter for the favorites list, where each StickerFavor's type field picks the row:
 * 0 is a sticker cell, 1 a title, 2 a prompt, and anything else an add button. Sticker cells load
 * favor.path through Glide, and a tap sends the sticker into the current editor through ShareUtil
 * and LatinIME. Entries with a non-zero id are first cached to disk on a background pool, while
 * id-0 entries are shared straight from their path. The prompt and add cells both open
 * GalleryStickerActivity. Share-failure toasts go through a main-looper Handler because failures
 * can be reported from background threads.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrafen.sticker.lib.R;
import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.sticker.GalleryStickerActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.List;

/** Display the recyclerView for showing the favorite sticker. */
public class StickerFavoriteRecyclerAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Backing list, held as passed in. Each item's type drives getItemViewType, and its path is
   * either an image source or, for title rows, the title text.
   */
  private List<StickerFavor> values;
  private Context context;
  private LayoutInflater layoutInflater;
  /**
   * Taken once in the constructor, so every share from this adapter targets the editor that was
   * active when the adapter was built.
   */
  private EditorInfo editorInfo;
  private LatinIME mLatinIme;
  private int contentColor;
  private int size;
  /**
   * Bound to the main looper so the toasts posted from worker threads show on the UI thread.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());

  public StickerFavoriteRecyclerAdapter(
      Context context, List<StickerFavor> values, LatinIME latinIME, int contentColor) {
    this.context = context;
    this.values = values;
    mLatinIme = latinIME;
    this.contentColor = contentColor;
    layoutInflater = LayoutInflater.from(context);
    editorInfo = latinIME.getCurrentInputEditorInfo();
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    // Cell edge is a quarter of the screen width, for example 1080 px wide gives 270 px square
    // cells.
    size = displayMetrics.widthPixels / 4;
  }

  static class StickerViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;
    private ProgressBar progressBar;

    public StickerViewHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.sticker_item);
      progressBar = itemView.findViewById(R.id.loading_progress);
    }
  }

  static class StickerTitleViewHolder extends RecyclerView.ViewHolder {
    private TextView textView;

    public StickerTitleViewHolder(View itemView) {
      super(itemView);
      textView = itemView.findViewById(R.id.title_name);
    }
  }

  static class StickerPromptViewHolder extends RecyclerView.ViewHolder {
    private TextView textView;

    public StickerPromptViewHolder(View itemView) {
      super(itemView);
      textView = itemView.findViewById(R.id.add_personal_sticker_prompt);
    }
  }

  static class StickerAddViewHolder extends RecyclerView.ViewHolder {
    private ImageView addView;

    public StickerAddViewHolder(View itemView) {
      super(itemView);
      addView = itemView.findViewById(R.id.sticker_add_item);
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
      @NonNull ViewGroup viewGroup, int itemViewType) {
    // View types map as 0 sticker, 1 title, 2 prompt, and any other value the add button. The add
    // button branch is therefore the fallback for unknown types too.
    if (itemViewType == 0) {
      View view =
          layoutInflater.inflate(
              R.layout.quick_text_sticker_flow_item, viewGroup, false);

      // The inflated layout's size is overridden so sticker cells are always size by size squares,
      // whatever the XML declares.
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.width = size;
      layoutParams.height = size;
      view.setLayoutParams(layoutParams);

      return new StickerViewHolder(view);
    } else if (itemViewType == 1) {
      View view = layoutInflater.inflate(
          R.layout.sticker_favorite_title_layout, viewGroup, false);
      return new StickerTitleViewHolder(view);
    } else if (itemViewType == 2) {
      View view = layoutInflater.inflate(
          R.layout.sticker_personal_sticker_add_layout, viewGroup, false);
      return new StickerPromptViewHolder(view);
    } else {
      View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.personal_sticker_add_item, viewGroup, false);

      // The add button gets the same square size as sticker cells so it lines up in the grid.
      ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
      layoutParams.width = size;
      layoutParams.height = size;
      view.setLayoutParams(layoutParams);

      return new StickerAddViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(
      @NonNull RecyclerView.ViewHolder viewHolder, int i) {
    // Binding is chosen by holder class, which matches the type chosen in onCreateViewHolder.
    if (viewHolder instanceof StickerViewHolder) {
      final StickerViewHolder stickerHolder = (StickerViewHolder) viewHolder;
      final StickerFavor favor = values.get(i);
      if (favor == null) {
        return;
      }
      // The spinner and dark background stay until Glide reports success or failure. Only success
      // clears the background, so a failed load keeps the dark cell.
      stickerHolder.progressBar.setVisibility(View.VISIBLE);
      stickerHolder.imageView.setBackgroundColor(context.getResources().getColor(R.color.default_dark_setting_background_color));
      String url = favor.path;
      // The decode size is the cell edge minus 4dp (converted by ScreenUtil) so the bitmap fits
      // inside the cell's padding.
      RequestOptions requestOptions = KiwiApplication.getStickerRequestOptions(context)
              .override(size - ScreenUtil.dip2px(context, 4));

        // Entries with an id are scaled to fit whole, while id-0 entries are cropped to fill the
        // square.
        if(favor.id != 0){
            requestOptions = requestOptions.fitCenter();
        }else{
            requestOptions =  requestOptions.centerCrop();
        }
      Glide.with(context)
          .load(url)
          .apply(requestOptions)
          .listener(
              new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(
                    @Nullable GlideException e,
                    Object model,
                    Target<Drawable> target,
                    boolean isFirstResource) {
                  stickerHolder.progressBar.setVisibility(View.GONE);
                  // Returning false lets Glide still handle the target as usual after the spinner
                  // is hidden.
                  return false;
                }

                @Override
                public boolean onResourceReady(
                    Drawable resource,
                    Object model,
                    Target<Drawable> target,
                    DataSource dataSource,
                    boolean isFirstResource) {
                  stickerHolder.progressBar.setVisibility(View.GONE);
                  // Once the image is ready, the placeholder background is replaced so the sticker
                  // shows without the dark square.
                  stickerHolder.imageView.setBackgroundColor(context.getResources().getColor(R.color.translate));
                  return false;
                }
              })
          .into(stickerHolder.imageView);
      stickerHolder.imageView.setOnClickListener(
          v -> {
            // Taps do nothing when no IME was supplied.
            if (mLatinIme != null) {
              if (favor.id != 0) {
                // Caching runs on a short-task pool because it writes a file. It saves to <cache
                // dir>/stickerCache/<id>.gif, and then shares the path built from those same
                // parts.
                ThreadManager.getInstance().getShortPool().execute(
                        () -> {
                          String dirPath = context.getCacheDir() + "/stickerCache";
                          String fileName = favor.id + ".gif";
                          File localPath = StickerUtil.cacheImage(context, url, dirPath, fileName);
                          if (localPath != null) {
                            ShareUtil.share(
                                    context,
                                    dirPath + "/" + fileName,
                                    editorInfo,
                                    mLatinIme,
                                    errMsg -> mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show()));
                          } else {
                            mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show());
                          }
                        });
                // The analytics event is logged as soon as the task is queued, before the share
                // has finished or even succeeded.
                Bundle bundle = new Bundle();
                bundle.putString("name", favor.id + "_" + favor.name);
                bundle.putString("session", mLatinIme.getCurrentInputEditorInfo() != null ?
                        mLatinIme.getCurrentInputEditorInfo().packageName : null);
                AnalysisHelper.onEvent(context, "StickerItemSend", bundle);
              } else {
                ShareUtil.share(context, favor.path.replace("file:///", ""), editorInfo, mLatinIme, errMsg -> mHandler.post(() -> Toast.makeText(context, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show()));
                AnalysisHelper.onEvent(context, "KeyboardPersonalStickerSend");
              }
            }
          });
    } else if (viewHolder instanceof StickerTitleViewHolder) {
      StickerTitleViewHolder stickerHolder = (StickerTitleViewHolder) viewHolder;
      StickerFavor favor = values.get(i);
      // Title rows reuse the path field as their display text.
      stickerHolder.textView.setText(favor.path);
      stickerHolder.textView.setTextColor(contentColor);
    }else if(viewHolder instanceof StickerPromptViewHolder){
        StickerPromptViewHolder stickerPromptViewHolder = (StickerPromptViewHolder) viewHolder;

        // mutate() gives this row its own drawable state, so setting the stroke does not change
        // other users of the same drawable resource. The cast requires the resource to be a
        // GradientDrawable.
        GradientDrawable drawable = (GradientDrawable)ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_dark).mutate();
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
        drawable.setStroke(strokeWidth, contentColor);
        stickerPromptViewHolder.textView.setBackground(drawable);

        Drawable iconDrawable = context.getResources().getDrawable(R.drawable.ic_sticker_more_tab);
        // SRC_IN tints the icon's opaque pixels with contentColor so it matches the theme text
        // color.
        iconDrawable.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
        stickerPromptViewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(iconDrawable,null,null,null);
        stickerPromptViewHolder.textView.setTextColor(contentColor);

        stickerPromptViewHolder.itemView.setOnClickListener(view->{
            Intent intent = new Intent(context, GalleryStickerActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the context here may not be an Activity,
            // for example when the adapter runs inside the keyboard service.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            AnalysisHelper.onEvent(context,"KeyboardPersonalStickerAddClick");
        });
    }else{
        StickerAddViewHolder stickerAddViewHolder = (StickerAddViewHolder)viewHolder;

        GradientDrawable drawable = (GradientDrawable)ContextCompat.getDrawable(context, R.drawable.item_clipboard_parent_dark).mutate();
        int strokeWidth = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
        drawable.setStroke(strokeWidth, contentColor);
        stickerAddViewHolder.addView.setBackground(drawable);


        Drawable iconDrawable = context.getResources().getDrawable(R.drawable.ic_add_personal_sticker);
        iconDrawable.setColorFilter(contentColor, PorterDuff.Mode.SRC_IN);
        stickerAddViewHolder.addView.setImageDrawable(iconDrawable);

        // Same destination and event as the prompt row, but here only the image view is clickable
        // rather than the whole item.
        stickerAddViewHolder.addView.setOnClickListener(view -> {
            Intent intent = new Intent(context, GalleryStickerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            AnalysisHelper.onEvent(context, "KeyboardPersonalStickerAddClick");
        });
    }
  }

  @Override
  public int getItemCount() {
    // A null list counts as empty.
    if (values == null) {
      return 0;
    } else {
      return values.size();
    }
  }

  @Override
  public int getItemViewType(int position) {
    // The row type comes straight from the stored entry, so any entry type outside 0 to 2 is drawn
    // as an add button.
    StickerFavor favor = values.get(position);
    return favor.type;
  }
}
