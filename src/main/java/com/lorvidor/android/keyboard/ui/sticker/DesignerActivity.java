/*
 * Shows one designer's card and a paged list of that designer's sticker packs, with the Author
 * passed in as a Parcelable extra. requestPage handles both pull-to-refresh (page 1) and load-more
 * (mCurrentPage + 1). Its callback replaces or appends rows, moves mCurrentPage and switches
 * load-more on or off. Row and button taps store mLastClickPosition so that onResume can refresh
 * that row when the detail page returns.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.sticker.lib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorvidor.android.keyboard.listener.OnStickerItemClickListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.StickerReportUtils;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.view.CircleImageView;
import com.lorvidor.android.keyboard.view.refresh.KiwiRefreshHeader;
import com.lorvidor.android.keyboard.view.refresh.XBallPulseFooter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A designer's page: the author card and the author's sticker packs, paged from the server, in the
 * same rows as the sticker tab. A tap on a pack opens its detail; a locked pack's Get also opens
 * the detail, where it can be unlocked.
 */
public class DesignerActivity extends KeyboardBaseActivity implements OnStickerItemClickListener,
        StickerHomeAdapter.OnAdapterClickListener {
    public static final String AUTHOR = "author";
    private static final int PAGE_SIZE = 20;

    private Author mAuthor;
    private StickerHomeAdapter mAdapter;
    private SmartRefreshLayout mRefreshLayout;
    private TextView mEmptyView;
    /**
     * Last page whose rows were shown. It is 1-based, and load-more asks for the page after it.
     */
    private int mCurrentPage = 1;
    /**
     * Row opened on the detail page and refreshed in onResume; it stays -1 until a row is opened.
     */
    private int mLastClickPosition = -1;

    public static void startStickerDesignerActivity(Context context, Author author) {
        if (context == null || author == null) return;
        Intent intent = new Intent(context, DesignerActivity.class);
        intent.putExtra(AUTHOR, author);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer);
        mAuthor = getIntent().getParcelableExtra(AUTHOR);
        // Without an author there is no id to request and no header to show. Returning right after
        // finish keeps the rest of onCreate from reading a null author.
        if (mAuthor == null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mAuthor.getName());
        toolbar.setNavigationOnClickListener(v -> finish());

        RequestManager glide = Glide.with(this);
        ((TextView) findViewById(R.id.designer_name)).setText(mAuthor.getName());
        ((TextView) findViewById(R.id.designer_description)).setText(mAuthor.getDescription());
        CircleImageView avatar = findViewById(R.id.designer_avatar);
        if (!TextUtils.isEmpty(mAuthor.getAvatar())) {
            glide.load(mAuthor.getAvatar() + StickerUtil.compress).into(avatar);
        }
        ImageView background = findViewById(R.id.designer_bg);
        if (!TextUtils.isEmpty(mAuthor.getBackground())) {
            glide.load(mAuthor.getBackground()).into(background);
        }
        mEmptyView = findViewById(R.id.designer_empty);

        RecyclerView recyclerView = findViewById(R.id.designer_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new PauseOnFling(glide));
        mAdapter = new StickerHomeAdapter(this, glide, this, StickerDetailActivity.FROM_DESIGNER);
        mAdapter.setGetButtonClickListener(this);
        recyclerView.setAdapter(mAdapter);

        mRefreshLayout = findViewById(R.id.designer_refresh);
        mRefreshLayout.setRefreshHeader(new KiwiRefreshHeader(this));
        XBallPulseFooter footer = new XBallPulseFooter(this);
        footer.setAnimatingColor(getResources().getColor(R.color.kiwi_refresh));
        mRefreshLayout.setRefreshFooter(footer.setSpinnerStyle(SpinnerStyle.Translate));
        mRefreshLayout.setOnRefreshListener(layout -> requestPage(1));
        mRefreshLayout.setOnLoadMoreListener(layout -> requestPage(mCurrentPage + 1));
        // Load-more stays off until a response reports a next page through parseHasNext.
        mRefreshLayout.setEnableLoadMore(false);
        requestPage(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pack may have been added, deleted or liked on its detail page.
        if (mAdapter != null) {
            mAdapter.updateState(mLastClickPosition);
        }
    }

    private void requestPage(final int page) {
        // requestStickersByAuthor sends its second argument as page_size and the third as page_num.
        HttpRequestUtils.requestStickersByAuthor(mAuthor.getId(), PAGE_SIZE, page, new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The request can finish after the screen is closed, so returning early keeps the
                // callback away from the adapter and views of a finishing activity.
                if (isFinishing()) return;
                String content = response.body();
                if (!TextUtils.isEmpty(content)) {
                    List<StickerPackData> data = StickerUtil.getStickerPackData(JsonParserUtils.parseStickerPackList(content), StickerPackData.TYPE_NEW_STICKER);
                    // Page 1 replaces the whole list and resets the counter, whether it came from
                    // the first load or from a pull to refresh.
                    if (page == 1) {
                        mCurrentPage = 1;
                        mAdapter.setStickerList(data);
                    } else {
                        // mCurrentPage only advances when the page had rows. Example: at page 2,
                        // load-more asks for 3. If page 3 comes back empty the counter stays 2, so
                        // the next load-more asks for 3 again.
                        if (!data.isEmpty()) mCurrentPage = page;
                        mAdapter.setStickerListLast(data);
                    }
                    // hasNext is read from the same response text, so load-more is re-decided
                    // after each page. An empty body skips this line and leaves the setting as it
                    // was.
                    mRefreshLayout.setEnableLoadMore(JsonParserUtils.parseHasNext(content));
                }
                // This also runs when the body is empty, so the spinner stops even when nothing
                // was parsed.
                finishLoading(page, R.string.designer_empty_text);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (isFinishing()) return;
                finishLoading(page, R.string.designer_error_text);
            }
        });
    }

    /**
     * Stops whichever spinner the page number started. The empty view shows only when the adapter
     * has no rows at all, and emptyText separates an empty answer from a failed request. A failure
     * after earlier pages keeps those rows and hides the view.
     */
    private void finishLoading(int page, int emptyText) {
        if (page == 1) {
            mRefreshLayout.finishRefresh();
        } else {
            mRefreshLayout.finishLoadMore();
        }
        mEmptyView.setText(emptyText);
        mEmptyView.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(View v, int position, StickerPackData data, int source) {
        // Rows without a pack are ignored. Otherwise the position is kept so onResume can refresh
        // this row when the detail page returns.
        if (data == null || data.getStickerPack() == null) return;
        mLastClickPosition = position;
        StickerDetailActivity.startStickerDetailActivity(this, data.getStickerPack(), source);
    }

    @Override
    public void onButtonClick(StickerPack stickerPack, int downloadState, int position) {
        // The button's action depends on the pack's download state. A downloaded pack asks for
        // confirmation, then is deleted, its row refreshed and the delete reported. A USER_BUY
        // pack opens the detail page like a row tap. Any other state only reports the click here.
        if (downloadState == StickerUtil.DOWNLOADED) {
            DialogUtils.showDeleteStickerDialog(this, (dialog, which) -> {
                StickerUtil.deleteSticker(stickerPack.getId());
                mAdapter.updateState(position);
                StickerReportUtils.reportStickerAction("StickerListDelete", stickerPack, StickerReportUtils.FROM_DESIGNER);
            });
        } else if (downloadState == StickerUtil.USER_BUY) {
            mLastClickPosition = position;
            StickerDetailActivity.startStickerDetailActivity(this, stickerPack, StickerDetailActivity.FROM_DESIGNER);
        } else {
            StickerReportUtils.reportStickerListDownloadButtonClick(stickerPack, StickerReportUtils.FROM_DESIGNER);
        }
    }
}
