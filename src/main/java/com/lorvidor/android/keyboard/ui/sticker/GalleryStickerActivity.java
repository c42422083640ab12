/*
 * Manages the user's own photo stickers in a four-column grid. Saved paths come from
 * StickerGalleryRecords in the default shared preferences. On start, each path whose file is gone
 * is dropped, and the rest follow a first entry that has no path in the list the adapter shows. A
 * picked image returned to onActivityResult is inserted after that first entry and stored. A long
 * press or the edit menu switches to edit mode, where taps toggle selection and delete removes the
 * selected stickers after confirmation; outside edit mode a tap opens the share dialog.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.renrafen.sticker.lib.R;
import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentInfoUpdateListener;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ImageUtils;
import com.lorvidor.android.keyboard.utils.MelonsDialogUtil;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryStickerActivity extends KeyboardBaseActivity implements StickerGalleryAdapter.OnItemClickListener,
        Toolbar.OnMenuItemClickListener {

    private static final String TAG = "GalleryStickerActivity";

    private StickerGalleryAdapter stickerGalleryAdapter;

    private StickerGalleryRecords stickerGalleryRecords;

    /** editor mode set mEditMode is 1, now set mEditMode is 0*/
    private static final int MODE_CHECK = 0;
    /**
     * mEditMode and editorStatus change together, and only in updateEditMode: MODE_EDIT goes with
     * true, MODE_CHECK with false.
     */
    private static final int MODE_EDIT = 1;
    private int mEditMode = MODE_CHECK;

    private boolean editorStatus = false;

    private MenuItem editMenu;
    private MenuItem deleteMenu;
    private MenuItem completeMenu;


    /**
     * Index 0 holds an entry with no file path, and stored stickers follow it from index 1, which
     * is why a size of 1 means no stickers are left.
     */
    private List<PhotoSticker> list = new ArrayList();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_sticker);

        // A finishing activity, or on API 17 and later a destroyed one, skips the callback so no
        // dialog is attached to a dead window.
        GDPRHelper.requestConsentInfo(this, true, new ConsentInfoUpdateListener() {
            @Override
            public void onRequestSuccess(ConsentInfoStatus consentInfoStatus) {
                if (isFinishing()) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                        isDestroyed()) {
                    return;
                }

                // The consent dialog shows only in the EEA, and only while no consent choice is
                // stored.
                if (consentInfoStatus == ConsentInfoStatus.EEA) {
                    if (GDPRHelper.getGDPRConsentStatus(getApplicationContext()) == ConsentStatus.UNKNOWN) {
                        GDPRHelper.showConsentDialog(GalleryStickerActivity.this, "#53D41E", consentStatus -> {
                            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            // A non-personalized answer turns analytics collection off and any
                            // other answer turns it on; in both cases the request version is then
                            // saved through SharedPrefsUtil.
                            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                analytics.setAnalyticsCollectionEnabled(false);
                            } else {
                                analytics.setAnalyticsCollectionEnabled(true);
                            }
                            SharedPrefsUtil.setGDPRRequestVersion(getApplicationContext());
                        });
                    }
                }
            }

            @Override
            public void onRequestFail() {
            }
        });


        Toolbar toolbar = findViewById(R.id.common_toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.add_sticker_title));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        toolbar.setOnMenuItemClickListener(this);


        final RecyclerView stickerRecycler = findViewById(R.id.gallery_sticker_recycler);
        // Four columns with 5 dp spacing, converted to pixels for the item decoration.
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        stickerRecycler.setLayoutManager(layoutManager);
        stickerRecycler.addItemDecoration(new RecyclerViewUtil
                .StickerSpacesItemDecoration(ScreenUtil.dip2px(this, 5.0F)));

        stickerGalleryRecords = new StickerGalleryRecords(PreferenceManager.getDefaultSharedPreferences(this));
        List<String> curList = stickerGalleryRecords.getCurrentHistory();
        // The loop walks a copy, because stale entries are removed from the records while it runs.
        List<String> tmp = new ArrayList(curList);

        stickerGalleryAdapter = new StickerGalleryAdapter(this);
        stickerGalleryAdapter.setOnItemClickListener(this);
        stickerRecycler.setAdapter(stickerGalleryAdapter);

        // This entry is added before any stored sticker, so stored stickers follow it from index
        // 1.
        PhotoSticker sticker = new PhotoSticker();
        list.add(sticker);

        for(String storedPath : tmp){
            String path = storedPath.replace("file:///", "");
            File file = new File(path);
            if(!file.exists()){
                stickerGalleryRecords.remove(storedPath);
                continue;
            }

            PhotoSticker storedSticker = new PhotoSticker();
            storedSticker.setFilePath(storedPath);
            list.add(storedSticker);
        }

        stickerGalleryAdapter.notifyAdapter(this.list,false);
    }

    private void updateEditMode() {
        // Flips between the two modes: the edit item shows only outside edit mode, and delete and
        // complete show only inside it. The three menu fields are dereferenced here, so
        // onCreateOptionsMenu must have set them first.
        mEditMode = (mEditMode == MODE_CHECK) ? MODE_EDIT : MODE_CHECK;
        if (mEditMode == MODE_EDIT) {
            editMenu.setVisible(false);
            deleteMenu.setVisible(true);
            completeMenu.setVisible(true);
            editorStatus = true;
        } else {
            editMenu.setVisible(true);
            deleteMenu.setVisible(false);
            completeMenu.setVisible(false);
            editorStatus = false;
        }
        stickerGalleryAdapter.setEditMode(mEditMode);
    }

    private void deleteStickerList() {

        // Paths and sticker objects are collected side by side: the paths update the records, and
        // the objects are removed from the list shown.
        ArrayList<PhotoSticker> deleteList = new ArrayList();
        ArrayList<String> deleteListString = new ArrayList<>();

        for(PhotoSticker deleteSticker : this.list){
            if(deleteSticker.isSelect()){
                deleteListString.add(deleteSticker.getFilePath());
                deleteList.add(deleteSticker);
            }
        }

        // With nothing selected, no dialog appears. The prompt is formatted with the selected
        // count as a string plus the app name; for example, three selected stickers give "3".
        if(deleteList.size()>0) {
            new AlertDialog.Builder(this).setMessage(
                    String.format(getString(R.string.remove_sticker_prompt), deleteList.size() + "",
                            getString(R.string.keyboard_app_name))).setTitle(R.string.delete_dialog_title)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    })
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Only OK updates the records, the list and the adapter; cancel changes
                        // nothing.
                        stickerGalleryRecords.remove(deleteListString);
                        list.removeAll(deleteList);
                        stickerGalleryAdapter.notifyAdapter(list,false);
                        // Once only the first entry is left, edit mode is ended through
                        // resumeState.
                        if(list.size()==1){
                            resumeState();
                        }
                    }).create().show();
        }


    }

    /**
     * Clears the selection flag on each entry in the list.
     */
    private void resumeAllSelect(){
        for(PhotoSticker sticker : list){
            if(sticker.isSelect()){
                sticker.setSelect(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a result for request code 1 with RESULT_OK and non-null data is handled; anything
        // else is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String picturePath;

            // API 19 and later resolve the Uri with ImageUtils.getPath, older versions with
            // getFilePath_below19. An empty result adds nothing.
            if (Build.VERSION.SDK_INT >= 19) {
                picturePath = ImageUtils.getPath(this, selectedImage);
            } else {
                picturePath = ImageUtils.getFilePath_below19(this, selectedImage);
            }
            if (!TextUtils.isEmpty(picturePath)) {

                PhotoSticker sticker = new PhotoSticker();
                sticker.setFilePath(picturePath);
                // A path already in the list, as judged by PhotoSticker's equals, is neither added
                // nor stored again. A new one goes to index 1, just after the first entry, so the
                // newest sticker appears first.
                if(!list.contains(sticker)){
                    list.add(1, sticker);
                    stickerGalleryAdapter.notifyAdapter(list,false);
                    stickerGalleryRecords.store(picturePath);
                }

                // The event value leaves out the first entry; for example, a list of 4 reports
                // "3". It is sent even when the pick was a duplicate.
                AnalysisHelper.onEvent(this, "AddPersonalStickerClick", (list.size()-1) + "");
            }
        }
    }

    @Override
    public void onItemClickListener(int position, List<PhotoSticker> list) {
        // Reads from the list the adapter passes in, not from the field.
        PhotoSticker sticker = list.get(position);
        // In edit mode a tap toggles selection and redraws just that cell.
        if(editorStatus){
            if(!sticker.isSelect()){
                sticker.setSelect(true);
            }else{
                sticker.setSelect(false);
            }
            stickerGalleryAdapter.notifyItemChanged(position);
        }else{
            // The share screen shares in place what starts with "file:///" (it strips that prefix).
            MelonsDialogUtil.showStickerShareDialog(this,"file:///" + sticker.getFilePath(),null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_sticker_menu, menu);

        deleteMenu = menu.findItem(R.id.sticker_add_delete);
        editMenu = menu.findItem(R.id.sticker_add_edit);
        completeMenu = menu.findItem(R.id.sticker_add_complete);
        // Delete and complete start hidden to match check mode, and the three items are kept in
        // fields for updateEditMode.
        deleteMenu.setVisible(false);
        completeMenu.setVisible(false);

        return true;
    }

    @Override
    public void onItemLongClickListener() {
        // A long press only enters edit mode; when already in edit mode it does nothing.
        if(!editorStatus){
            updateEditMode();
        }
    }

    @Override
    public void resumeState() {
        // Also called from the delete dialog once no stickers remain; it leaves edit mode only
        // when currently in it.
        if(editorStatus){
            updateEditMode();
        }
    }


    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.sticker_add_edit) {
            updateEditMode();
        } else if (id == R.id.sticker_add_delete) {
            deleteStickerList();
        } else if (id == R.id.sticker_add_complete) {
            // Complete leaves edit mode and then clears all selections, so the next edit starts
            // with none chosen.
            updateEditMode();
            resumeAllSelect();
        }
        // Returns true for every item, so the toolbar treats each click as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back only leaves edit mode and clears selections; the activity closes only
        // on a Back press outside edit mode.
        if(editorStatus){
            updateEditMode();
            resumeAllSelect();
        }else{
            super.onBackPressed();
        }
    }

}
