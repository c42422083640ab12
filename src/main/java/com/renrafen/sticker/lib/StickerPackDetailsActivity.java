/*
 * Detail screen for one pack. onCreate reads the StickerPack from the intent, fills the toolbar,
 * title and publisher line, loads the tray icon with Glide, and sets up a four-column grid whose
 * adapter loads each sticker image. Every image URI comes from
 * StickerPackLoader.getStickerAssetUri and is served by StickerContentProvider. The pack extra is
 * required, because onCreate reads its fields directly.
 */
package com.renrafen.sticker.lib;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows the pack handed in as "sticker_pack": tray icon, name, publisher and a grid of its
 * stickers. "show_up_button" says whether the toolbar offers the way back.
 */
public class StickerPackDetailsActivity extends AppCompatActivity {
    public static final String EXTRA_STICKER_PACK_DATA = "sticker_pack";
    public static final String EXTRA_SHOW_UP_BUTTON = "show_up_button";
    private static final int STICKER_COLUMNS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_details_activity);
        StickerPack pack = getIntent().getParcelableExtra(EXTRA_STICKER_PACK_DATA);
        Toolbar toolbar = findViewById(R.id.sticker_pack_toolbar);
        setSupportActionBar(toolbar);
        // Depends on setSupportActionBar above. The up arrow appears only when the caller passes
        // true; otherwise it stays hidden.
        getSupportActionBar().setDisplayHomeAsUpEnabled(getIntent().getBooleanExtra(EXTRA_SHOW_UP_BUTTON, false));
        getSupportActionBar().setTitle(pack.name);
        ((TextView) findViewById(R.id.sticker_pack_title)).setText(pack.name);
        ((TextView) findViewById(R.id.sticker_pack_publisher)).setText(
                getString(R.string.sticker_pack_publisher_count, pack.publisher, pack.getStickers().size()));
        ImageView tray = findViewById(R.id.sticker_pack_tray);
        // Glide reads the tray image through the provider's content URI, which ends in
        // stickers_asset/<identifier>/<tray file>.
        Glide.with(this).load(StickerPackLoader.getStickerAssetUri(pack.identifier, pack.trayImageFile)).into(tray);
        RecyclerView recyclerView = findViewById(R.id.sticker_list);
        recyclerView.setLayoutManager(new GridLayoutManager(this, STICKER_COLUMNS));
        recyclerView.setAdapter(new StickerAdapter(pack));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the system back button and returns to whichever screen
        // started this one.
        onBackPressed();
        return true;
    }

    /**
     * Static, and given only the identifier and the list, so it keeps no reference to the
     * activity.
     */
    private static class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final String identifier;
        private final List<Sticker> stickers;

        StickerAdapter(StickerPack pack) {
            identifier = pack.identifier;
            stickers = pack.getStickers();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the inflated item itself
            // is the holder's view.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_pack_sticker_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The root of the item layout must be an ImageView for this cast to hold.
            ImageView image = (ImageView) holder.itemView;
            // Position n shows stickers.get(n); its URI is built from the pack identifier and that
            // sticker's file name.
            Glide.with(image).load(StickerPackLoader.getStickerAssetUri(identifier, stickers.get(position).imageFileName)).into(image);
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }
}
