/*
 * Shows a paged list of sticker themes in a RecyclerView inside a layout that loads more when
 * pulled up. StickerStorePresenter fetches pages and answers through the IView methods. loadData
 * builds the adapter on the first page, appends later pages, or replaces every row when
 * pakIsChanged is set. The flag is raised in two cases, each followed by a fresh first-page load:
 * by the package receiver when a sticker app is installed or removed, and by Retry after an error.
 * Installed sticker packages live in the AppInstallationInfo singleton; initData fills it and the
 * receiver keeps it current.
 */
package com.renrafen.sticker.lib.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renrafen.lib.app.AppsCompat;
import com.renrafen.lib.statistical.StatisticalManager;
import com.renrafen.sticker.lib.R;
import com.renrafen.sticker.lib.data.PageingBean;
import com.renrafen.sticker.lib.store.presenter.StickerStorePresenter;
import com.renrafen.sticker.lib.store.view.IView;
import com.renrafen.sticker.lib.utils.AppUtils;
import com.lorvidor.android.keyboard.ui.store.ToolbarBaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.BallPulseFooter;

import java.util.ArrayList;

public class StickerStoreFragment extends ToolbarBaseFragment implements IView<StickerStore.ThemesBean> {
    private String TAG = StickerStoreFragment.class.getName();

    /**
     * Created in initView and attached to this fragment as its view; detached in onDestroyView.
     */
    private StickerStorePresenter mPresenter;
    private StickerStore stickerStore;
    private RecyclerView mRecyclerView;
    private ProgressBar progressBar;
    private SmartRefreshLayout mRefreshLayout = null;
    private StickerStoreRecyclerAdapter mAdapter = null;
    private PackageReceiver packageReceiver;
    /**
     * Tracks the next page index to request and the row count; loadData advances it after each
     * page.
     */
    private final PageingBean mPaging = new PageingBean();
    /**
     * Set when the next page must replace the list instead of being appended. It is volatile so
     * that a write on one thread is seen by loadData on another.
     */
    protected volatile boolean pakIsChanged = false;

    public StickerStoreFragment() {
        stickerStore = new StickerStore();
    }

    public void onBackPressed() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Sent each time the view is created, so a view rebuilt from the back stack counts again.
        StatisticalManager.getInstance().sendDefaultEvent(getActivity(), "pv_store");
        return inflater.inflate(R.layout.sticker_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first: it creates mPresenter, which initData calls.
        initView(view);
        initData();
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.myList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        progressBar = view.findViewById(R.id.entry_activity_progress);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setPrimaryColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.colorAccent));
        // A zero header height hides the pull-down header.
        mRefreshLayout.setHeaderHeight(0);
        mRefreshLayout.setRefreshFooter(new BallPulseFooter(getActivity()).setSpinnerStyle(SpinnerStyle.Scale));
        // Asks for the page after those already loaded. The footer animation is closed after 1600
        // ms whether or not the page has arrived.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            mPresenter.loadMoreData(mPaging.getPageIndex());
            mRefreshLayout.finishLoadMore(1600);
        });
        mPresenter = new StickerStorePresenter();
        mPresenter.attachView(this);

    }

    private void initData() {
        // The installed sticker apps, so that the first page already shows Apply for them.
        AppInstallationInfo.getInstance().setMapToPackageName(AppsCompat.getInstance(getActivity()).getPackageInfoMap((pkg, info) -> AppUtils.isStickerApp(pkg)));
        // The result comes back through the IView callbacks below.
        mPresenter.loadFirstPage();
        packageReceiver = new PackageReceiver(StickerStoreFragment.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package added and removed broadcasts carry the name as a package: URI, so without this
        // scheme the filter matches nothing.
        intentFilter.addDataScheme("package");
        // Registered only while attached; onDestroyView unregisters it, as each new view registers
        // again.
        if (getActivity() != null && isAdded()) {
            getActivity().registerReceiver(packageReceiver, intentFilter);
        }
    }

    @Override
    public void showProgress() {
        // View changes are posted to the main thread so the presenter may call from any thread;
        // with no activity the call is skipped.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> progressBar.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public void hideProgress() {
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> progressBar.setVisibility(View.GONE));
        }
    }

    @Override
    public void showLoadMore() {

    }

    @Override
    public void showNoMoreData() {
        // Stops the footer from asking for more pages until a replacement page in loadData allows
        // it again.
        mRefreshLayout.setNoMoreData(true);
        if (getActivity() != null && isAdded()) {
            Toast.makeText(getActivity(), "All loaded", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void loadData(ArrayList<StickerStore.ThemesBean> beans) {
        if (getActivity() != null && isAdded()) {
            if (mAdapter == null) {
                mAdapter = new StickerStoreRecyclerAdapter(getActivity(), beans);
                mAdapter.setShowKeyboardGuide(getActivity().getIntent().getBooleanExtra("shouldEnableKeyboard", false));
                mRecyclerView.setAdapter(mAdapter);
                // The adapter count includes the header row: 10 beans give a current count of 11.
                mPaging.setCurrentCount(mAdapter.getItemCount());
                mPaging.addIndex();
                // A Retry of a failed first page set the flag: this page is the replacement.
                pakIsChanged = false;
            } else {
                // Replacement after an install, a removal or a Retry: rows are cleared and
                // refilled, paging restarts from page 1, and load-more is allowed again.
                if (pakIsChanged) {
                    mAdapter.clearData();
                    mAdapter.reAddData(0, beans);
                    mPaging.setCurrentCount(beans.size()).setPageIndex(1).addIndex();
                    pakIsChanged = false;
                    mRefreshLayout.setNoMoreData(false);
                } else {
                    // Next page: appended after the existing rows, then the count is read back
                    // from the adapter.
                    mAdapter.addData(mPaging.getCurrentCount(), beans);
                    mPaging.setCurrentCount(mAdapter.getItemCount());
                    mPaging.addIndex();
                }
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null once the fragment is detached.
        return getActivity();
    }

    @Override
    public void showErrorMsg() {
        if (getActivity() != null && isAdded()) {
            progressBar.setVisibility(View.GONE);
            new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .setNegativeButton("Retry", (dialog, which) -> {
                        // Marks the coming page as a replacement, so loadData clears the rows
                        // instead of appending.
                        showProgress();
                        pakIsChanged = true;
                        mPresenter.loadFirstPage();
                    })
                    .setMessage(R.string.load_err)
                    .show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A fragment being removed is no longer added here, but still has its activity.
        if (getActivity() != null) {
            if (packageReceiver != null) {
                getActivity().unregisterReceiver(packageReceiver);
            }
            // Detached so the presenter no longer calls back into a fragment without a view.
            mPresenter.detachView();
        }
    }

    /**
     * Inner class: it sets pakIsChanged and calls mPresenter on the enclosing fragment.
     */
    public class PackageReceiver extends BroadcastReceiver {
        StickerStoreFragment fragment;

        public PackageReceiver(StickerStoreFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packageName = "";

            // Only sticker apps matter. Each change updates the shared installed list that themes
            // are checked against, then reloads page one so rows switch between Install and Apply.
            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // The URI is package:<name>, so its scheme-specific part is the package name;
                // package:x.y gives x.y.
                packageName = intent.getData().getSchemeSpecificPart();
                if (AppUtils.isStickerApp(packageName)) {
                    pakIsChanged = true;
                    AppInstallationInfo.getInstance().addPkgName(packageName);
                    mPresenter.loadFirstPage();
                }
            } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
                packageName = intent.getData().getSchemeSpecificPart();
                if (AppUtils.isStickerApp(packageName)) {
                    pakIsChanged = true;
                    // Removes one matching entry from the shared list.
                    AppInstallationInfo.getInstance().removePkgName(packageName);
                    mPresenter.loadFirstPage();
                }
            }
        }
    }
}
