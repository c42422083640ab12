/*
 * Pack list screen. onCreate reads the pack list from the intent and hands it to a RecyclerView
 * adapter that shows each pack's tray icon, name and publisher line. Tapping a row starts
 * StickerPackDetailsActivity with that pack and with the up button turned on. A missing list extra
 * gives an empty list rather than an error.
 */
package com.renrafen.sticker.lib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Lists the packs handed in as "sticker_pack_list"; a tap opens the pack's details.
 */
public class StickerPackListActivity extends AppCompatActivity {
    public static final String EXTRA_STICKER_PACK_LIST_DATA = "sticker_pack_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_pack_list_activity);
        Toolbar toolbar = findViewById(R.id.sticker_pack_toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is always shown here, and onSupportNavigateUp maps it to back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.sticker_pack_list_title);
        // This is null when the extra is absent; the adapter then counts zero rows.
        ArrayList<StickerPack> stickerPacks = getIntent().getParcelableArrayListExtra(EXTRA_STICKER_PACK_LIST_DATA);
        RecyclerView recyclerView = findViewById(R.id.sticker_pack_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new PackAdapter(stickerPacks));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Behaves the same as the system back button.
        onBackPressed();
        return true;
    }

    /**
     * An inner class rather than a static one, so the bind code can call getString and start the
     * details screen from the enclosing activity.
     */
    private class PackAdapter extends RecyclerView.Adapter<PackViewHolder> {
        private final ArrayList<StickerPack> stickerPacks;

        PackAdapter(ArrayList<StickerPack> stickerPacks) {
            this.stickerPacks = stickerPacks;
        }

        @Override
        public PackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PackViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sticker_pack_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(PackViewHolder holder, int position) {
            StickerPack pack = stickerPacks.get(position);
            holder.title.setText(pack.name);
            // Formats the publisher together with the number of stickers; a pack of 30 stickers
            // passes its publisher and 30.
            holder.publisher.setText(getString(R.string.sticker_pack_publisher_count, pack.publisher, pack.getStickers().size()));
            Glide.with(holder.tray).load(StickerPackLoader.getStickerAssetUri(pack.identifier, pack.trayImageFile)).into(holder.tray);
            // Set anew on every bind, so a recycled row replaces the previous pack's listener and
            // opens the pack it now shows.
            holder.itemView.setOnClickListener((View view) -> {
                Intent intent = new Intent(StickerPackListActivity.this, StickerPackDetailsActivity.class);
                intent.putExtra(StickerPackDetailsActivity.EXTRA_SHOW_UP_BUTTON, true);
                // The whole StickerPack is parcelled into the intent, including its sticker list.
                intent.putExtra(StickerPackDetailsActivity.EXTRA_STICKER_PACK_DATA, pack);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            // A null list gives no rows.
            return stickerPacks == null ? 0 : stickerPacks.size();
        }
    }

    /**
     * Looks up the three views once per row view, so binding does not search the layout again.
     */
    private static class PackViewHolder extends RecyclerView.ViewHolder {
        final ImageView tray;
        final TextView title;
        final TextView publisher;

        PackViewHolder(View itemView) {
            super(itemView);
            tray = itemView.findViewById(R.id.sticker_pack_tray);
            title = itemView.findViewById(R.id.sticker_pack_title);
            publisher = itemView.findViewById(R.id.sticker_pack_publisher);
        }
    }
}
