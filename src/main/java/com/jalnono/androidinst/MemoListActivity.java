/*
 * Shows every image in the external MediaStore table as a memo in a ListView where each row holds
 * up to three memos in a repeating mosaic, and lets the user search memos, open one, or select
 * several to delete or give shared text. showAllItems and the search TextWatcher rebuild the
 * shared memoItems list. ArrayAdapterMemoItem maps list row r (r ≥ 1) to memos (r-1)*3 through
 * (r-1)*3+2, with row 0 as an empty top spacer. fillView picks a layout and fillView1/2/3 bind
 * each memo, passing thumbnail loading to setImage, which uses the memo's cached bitmap or starts
 * a BitmapSetterTask that checks the window recorded by the scroll listener. That listener fades
 * the registered text, frame and pen views out while scrolling and back in when idle, then
 * prefetches thumbnails for three rows past the edge; selection mode gathers memos in checkedItems
 * for the delete dialog and onActivityResult.
 */
package com.jalnono.androidinst;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalnono.androidinst.dto.MemoDTO;
import com.jalnono.androidinst.dto.SingletonDTO;
import com.jalnono.androidinst.libs.Data;
import com.jalnono.androidinst.libs.PhotoUtil;
import com.jalnono.androidinst.libs.S3File;
import com.jalnono.androidinst.libs.S3Intent;
import com.jalnono.androidinst.libs.S3MySQLHelper;
import com.jalnono.androidinst.libs.S3Util;
import com.jalnono.androidinst.libs.SendLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemoListActivity extends BaseActivity {
    ListView lst = null;
    /**
     * Passed to the adapter as its backing list, so every change here must be followed by
     * notifyDataSetChanged; click listeners read it by the index stored in each view's tag, and
     * ViewMemoActivity receives it through SingletonDTO.
     */
    List<MemoDTO> memoItems = new ArrayList<MemoDTO>();
    /**
     * Memos ticked in MODE_SELECT, kept in step with each memo's selected flag by the click
     * handlers, emptied on entering and leaving the mode, and read by the delete dialog and by
     * onActivityResult.
     */
    ArrayList<MemoDTO> checkedItems = new ArrayList<MemoDTO>();
    ArrayAdapterMemoItem arrayAdapterMemoItem = null;

    /**
     * Value from S3Util.dp2px for 2.0f, subtracted from several frame widths and heights in
     * fillView1/2/3.
     */
    int layoutMargin = 0;
    /**
     * Views whose alpha the scroll fade changes. fillView adds a row view's text, frame and pen
     * views on its first fill, so these lists grow with the number of row views the ListView
     * inflates, not with the number of memos.
     */
    ArrayList<TextView> txtViews = new ArrayList<>();
    ArrayList<View> dateUnderViews = new ArrayList<>();
    ArrayList<ImageView> imageViews = new ArrayList<>();
    ImageView btnSearch;
    EditText editSearch;

    /**
     * screenWidth / 3 is the base frame size L of the mosaic and meanWidth, screenWidth / 4, is
     * the requested thumbnail size, doubled for big frames; on a 1080-pixel wide screen these are
     * 360 and 270, so a big frame is 720 minus the margin while its thumbnail request is 540.
     */
    int layoutMeanWidth;
    int meanWidth;
    int imgWidth, imgHeight;

    /**
     * Scroll window written by onScroll and read by isPositionVisible and the idle prefetch.
     * visibleItemCnt starts at 100 and stays 100 until the top row first changes from 0, so early
     * thumbnail tasks treat rows up to 100 as visible.
     */
    int firstVisibleItem = 0;   // start from 0
    int visibleItemCnt = 100;
    /**
     * Last list row bound by fillView; the idle handler compares it with firstVisibleItem to
     * decide the scroll direction.
     */
    int lastFillPosition = 0;

    /**
     * Set to this at the end of onCreate; the header back button passes it to
     * S3Intent.changeScene.
     */
    MemoListActivity mActivity;

    /**
     * In MODE_NORMAL a click opens the memo, in MODE_SELECT it toggles the tick. fillView1/2/3
     * show the check image only in MODE_SELECT, so a mode change needs notifyDataSetChanged, which
     * enterCheckMode and exitCheckMode both call.
     */
    int currentMode = MODE_NORMAL;
    private static final int MODE_NORMAL = 0;
    private static final int MODE_SELECT = 1;

    private int screenWidth;    // 기기 넓이 픽셀

    /**
     * Holds the last non-empty query, or "" when no search result is showing; afterTextChanged
     * uses it so an empty box reloads the full list only when a search had been showing.
     */
    String curSearchTxt = "";


    /**
     * Applies the animated value (between 0 and 255) as alpha to every registered view: each text
     * color keeps its red, green and blue and gets the new alpha, each frame's background drawable
     * gets it, and each pen image gets it through setImageAlpha from API 16 (Jelly Bean) or the
     * older setAlpha(int) below that.
     */
    ValueAnimator.AnimatorUpdateListener animatorUpdateListenerForTextColor = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        @SuppressLint("NewApi")
        public void onAnimationUpdate(ValueAnimator animation) {
            int toValue = (int)animation.getAnimatedValue();
            for(TextView tv : txtViews) {
                int color = tv.getCurrentTextColor();
                int newColor = Color.argb(toValue, Color.red(color), Color.green(color), Color.blue(color));
                tv.setTextColor(newColor);
            }
            for(View v : dateUnderViews) {
                v.getBackground().setAlpha(toValue);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                for(ImageView img : imageViews) {
                    img.setImageAlpha(toValue);
                }
            }
            else {
                for(ImageView img : imageViews) {
                    img.setAlpha(toValue);
                }
            }
        }
    };

    TextWatcher editSearchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed, so a box holding only spaces counts as empty. A non-empty query replaces
            // memoItems with what the database helper returns for it, and each result gets its
            // MediaStore id from fillMemoId because the thumbnail loader looks images up by that
            // id.
            String searchText = s.toString().trim();
            if(searchText.length() > 0) {
                curSearchTxt = searchText;
                memoItems.clear();
                ArrayList<MemoDTO> memos = SingletonDTO.getInstance().getMySQLHelper().getMemo(searchText);
                // A null result leaves memoItems empty, and the adapter then shows only the spacer
                // row.
                if(memos != null) {
                    for (MemoDTO memo : memos) {
                        fillMemoId(memo);
                        memoItems.add(memo);
                    }
                }
                arrayAdapterMemoItem.notifyDataSetChanged();
            }
            else {
                // This runs on every edit, including setText("") in startSearch and finishSearch;
                // reloading only when a search result was showing avoids a MediaStore query when
                // the box was already empty.
                if(curSearchTxt != "") {
                    curSearchTxt = "";
                    showAllItems();
                }
            }
        }
    };

    View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the memo's index in memoItems, set by fillView1/2/3 on this click view;
            // for example the second frame of list row 3 (group 2) carries 7.
            int index = (int)(v.getTag());
            if(currentMode == MODE_NORMAL) {
                // ViewMemoActivity gets the whole current list through SingletonDTO and the index
                // as an extra, so the index is only meaningful against the list as it stands now.
                SingletonDTO.getInstance().setMemoItems(memoItems);
                Intent i = new Intent(MemoListActivity.this, ViewMemoActivity.class);
                i.putExtra("index", index);
                startActivity(i);
            }
            else if(currentMode == MODE_SELECT) {
                // item check/uncheck
                MemoDTO memo = memoItems.get(index);
                // The memo's flag, the check image and checkedItems change together; unticking the
                // last ticked memo empties the selection and ends the mode at once.
                memo.toggleSelected();
                ImageView chk = (ImageView)v.findViewById(R.id.img_chk);
                if(memo.isSelected()) {
                    chk.setImageResource(R.drawable.chk_sel);
                    checkedItems.add(memo);
                }
                else {
                    chk.setImageResource(R.drawable.chk_nor);
                    checkedItems.remove(memo);
                }
                if(checkedItems.size() <= 0) {
                    exitCheckMode();
                }
            }
        }
    };
    View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int index = (int)(v.getTag());
            if(currentMode == MODE_NORMAL ) {
                // enterCheckMode refuses while the search bar is showing, so a long press during a
                // search is consumed and changes nothing. When the mode does switch, the pressed
                // memo becomes the first one ticked.
                if(enterCheckMode())
                {
                    MemoDTO memo = memoItems.get(index);
                    memo.toggleSelected();
                    ImageView chk = (ImageView)v.findViewById(R.id.img_chk);
                    if(memo.isSelected()) {
                        chk.setImageResource(R.drawable.chk_sel);
                        checkedItems.add(memo);
                    }
                    else {
                        chk.setImageResource(R.drawable.chk_nor);
                        checkedItems.remove(memo);
                    }
                    if(checkedItems.size() <= 0) {
                        exitCheckMode();
                    }
                }
            }
            else if(currentMode == MODE_SELECT) {
                // item check/uncheck
                MemoDTO memo = memoItems.get(index);
                // In MODE_SELECT a long press acts exactly like a click.
                memo.toggleSelected();
                ImageView chk = (ImageView)v.findViewById(R.id.img_chk);
                if(memo.isSelected()) {
                    chk.setImageResource(R.drawable.chk_sel);
                    checkedItems.add(memo);
                }
                else {
                    chk.setImageResource(R.drawable.chk_nor);
                    checkedItems.remove(memo);
                }
                if(checkedItems.size() <= 0) {
                    exitCheckMode();
                }
            }
            // Returning true consumes the long press, so the click listener does not also run for
            // the same touch.
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memolist);

        // Every mosaic size below derives from the display width in pixels, measured here once per
        // creation.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;

        layoutMeanWidth = screenWidth / 3;
        meanWidth = screenWidth / 4;
        layoutMargin = (int)S3Util.dp2px(this, 2.0f);

        imgWidth = screenWidth;
        imgHeight = screenWidth / 3 * 2;

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                S3Intent.changeScene(mActivity, MainActivity.class, true);
            }
        });

        // The search bar (searchFrame) and the header (headFrame) take turns being visible;
        // isSearchStarted reads searchFrame's visibility, so that view is the only record of
        // whether a search is open.
        btnSearch = (ImageView)findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendLog.sendSearch();
                startSearch();
            }
        });

        editSearch = (EditText)findViewById(R.id.editSearch);
        editSearch.addTextChangedListener(editSearchWatcher);

        // Closing the search clears the box, and the watcher then restores the full list if a
        // search result was showing.
        findViewById(R.id.btnCancelSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSearch();
            }
        });

        findViewById(R.id.btnCloseSelectMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitCheckMode();
            }
        });

        findViewById(R.id.btnDeleteSelected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After confirmation, each ticked memo loses its MediaStore row (matched by file
                // path), the file itself and its database row, and is dropped from memoItems. The
                // adapter is refreshed once after the loop, and exitCheckMode then empties the
                // selection and restores the header.
                new AlertDialog.Builder(MemoListActivity.this)
                        .setMessage(R.string.deleteGuideMessage_select)
                        .setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // delete memo
                                for(MemoDTO memo : checkedItems) {
                                    // delete media
                                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?",
                                            new String[] { memo.getImageAbsoluteDirectory() });

                                    // delete file
                                    S3File.deleteFile(memo.getImageAbsoluteDirectory());

                                    // delete DB
                                    SingletonDTO singleton = SingletonDTO.getInstance();
                                    singleton.getMySQLHelper().deleteMemo(memo);
                                    memoItems.remove(memo);
                                }
                                arrayAdapterMemoItem.notifyDataSetChanged();
                                exitCheckMode();
                            }
                        })
                        .setNegativeButton(R.string.NO, null)
                        .show();
            }
        });

        // WriteMultipleMemoActivity returns shared text that onActivityResult applies to
        // checkedItems, so the selection must still be in place when the result arrives.
        findViewById(R.id.btnEditSelected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MemoListActivity.this, WriteMultipleMemoActivity.class), Data.REQUEST_WRITE_MULTIPLE_MEMO);
            }
        });

        lst = (ListView)findViewById(R.id.lst);
        lst.setOnScrollListener(new AbsListView.OnScrollListener() {
            // ani is the running fade, kept so a new state can cancel it; prevStatus is the
            // previous scroll state, so only transitions act; isFirstRun stays true until onScroll
            // first reports a top row other than 0.
            ValueAnimator ani;
            int prevStatus = SCROLL_STATE_IDLE;
            boolean isFirstRun = true;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The parameters shadow the activity fields of the same names, hence the qualified
                // writes. Until the list has left row 0, the count is replaced with 100 so
                // isPositionVisible accepts every early row; after that the real count is used.
                if(firstVisibleItem != 0)
                    isFirstRun = false;
                MemoListActivity.this.firstVisibleItem = firstVisibleItem;
                visibleItemCount = isFirstRun ? 100 : visibleItemCount;
                MemoListActivity.this.visibleItemCnt = visibleItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Reaching idle fades the views in to 255 over 1000 ms, and starting to scroll
                // from idle fades them out to 0 over 400 ms. Each fade starts from the current
                // alpha of the first registered text view, so an interrupted fade carries on
                // without a jump; that list must already hold a view, which is true once any row
                // has been filled.
                if(scrollState == SCROLL_STATE_IDLE
                        && prevStatus != scrollState) {
                    if(ani != null)
                        ani.cancel();
                    int startColor = Color.alpha(txtViews.get(0).getCurrentTextColor());
                    ani = S3Util.startValueAnimator(startColor, 255, animatorUpdateListenerForTextColor, null, 1000);
                }
                else if(scrollState != SCROLL_STATE_IDLE
                        && prevStatus == SCROLL_STATE_IDLE) {
                    if(ani != null)
                        ani.cancel();
                    int startColor = Color.alpha(txtViews.get(0).getCurrentTextColor());
                    ani = S3Util.startValueAnimator(startColor, 0, animatorUpdateListenerForTextColor, null, 400);
                }
                
                // On the change from scrolling to idle, thumbnails for three more rows are cached
                // ahead in the direction of travel. With firstVisibleItem 10 and visibleItemCnt 5,
                // downward caches groups 14, 15 and 16 (rows 15 to 17, memos 42 to 50) and upward
                // caches groups 8, 7 and 6 (rows 9 down to 7).
                if(prevStatus != SCROLL_STATE_IDLE
                        && scrollState == SCROLL_STATE_IDLE) {
                    // firstVisibleItem here is the activity field. The last bound row equals the
                    // top row only when getView was last asked for the top row, which happens as
                    // new rows come in at the top.
                    if(lastFillPosition == firstVisibleItem) {      // scroll upward
                        cacheThumbnail((firstVisibleItem -1) - 1);
                        cacheThumbnail((firstVisibleItem -1) - 2);
                        cacheThumbnail((firstVisibleItem -1) - 3);
                    }
                    else {      // scroll downward
                        cacheThumbnail((firstVisibleItem + visibleItemCnt - 1) + 0);
                        cacheThumbnail((firstVisibleItem + visibleItemCnt - 1) + 1);
                        cacheThumbnail((firstVisibleItem + visibleItemCnt - 1) + 2);
                    }
                }


                // Updated last, so the checks above compare against the state before this call.
                prevStatus = scrollState;
            }
        });
        // ArrayAdapterMemoItem keeps the same list object as memoItems, so changes made to
        // memoItems appear after notifyDataSetChanged; the list starts empty and onResume fills
        // it.
        arrayAdapterMemoItem = new ArrayAdapterMemoItem(this, R.layout.item_image_list, memoItems);
        lst.setAdapter(arrayAdapterMemoItem);

        mActivity = this;
        MemoUtil.setSendCrashReportToServer();
        SendANData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This request code comes from the multi-edit screen started above. Memos with a negative
        // id are not in the database yet, so they are inserted with the new content. The others
        // are updated.
        if(requestCode == Data.REQUEST_WRITE_MULTIPLE_MEMO && resultCode == RESULT_OK) {
            // Every ticked memo gets the same returned text. onResume runs after this callback and
            // rebuilds memoItems from MediaStore.
            String content = data.getStringExtra("content");
            S3MySQLHelper sql = SingletonDTO.getInstance().getMySQLHelper();
            for(MemoDTO memo : checkedItems)
            {
                if(memo.getId() < 0) {
                    memo.setContent(content);
                    sql.addMemo(memo);
                }
                else {
                    sql.updateMemoContent(memo, content);
                }
            }

            // The selection is cleared only after the loop, because the loop reads checkedItems.
            exitCheckMode();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * True while the search bar is visible; enterCheckMode, onResume and onBackPressed all branch
     * on it.
     */
    private boolean isSearchStarted() {
        if(findViewById(R.id.searchFrame).getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }
    private void startSearch() {
        findViewById(R.id.searchFrame).setVisibility(View.VISIBLE);
        findViewById(R.id.headFrame).setVisibility(View.GONE);

        // Setting empty text fires afterTextChanged, which restores the full list if an earlier
        // search result was still showing, before the keyboard opens.
        editSearch.setText(""); // refresh
        S3Util.ShowKeyboard(editSearch);
    }
    private void finishSearch() {
        findViewById(R.id.searchFrame).setVisibility(View.GONE);
        findViewById(R.id.headFrame).setVisibility(View.VISIBLE);

        editSearch.setText("");
        S3Util.HideKeyboard(MemoListActivity.this);

    }

    /**
     * Sends one screen-view hit named MemoList-Activity through the application's global analytics
     * tracker each time onCreate runs.
     */
    private void SendANData() {
        instApplication application = (instApplication) getApplication();
        Tracker t = application.getTracker(instApplication.TrackerName.GLOBAL_TRACKER);
        t.setScreenName("MemoList-Activity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

    // 나의 모든 메모를 보여준다
    private void showAllItems() {
        // One memo is made for each row of the external image table, newest DATE_MODIFIED first,
        // from the helper and the image path, and keeps that row's _ID for thumbnail lookup; any
        // open search result is discarded.
        memoItems.clear();

        String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_MODIFIED };
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED;

        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null,
                null, orderBy + " desc");
        int image_column_index = imagecursor
                .getColumnIndex(MediaStore.Images.Media._ID);
        int count = imagecursor.getCount();

        for (int i = 0; i < count; i++) {
            imagecursor.moveToPosition(i);
            int id = imagecursor.getInt(image_column_index);
            int dataColumnIndex = imagecursor
                    .getColumnIndex(MediaStore.Images.Media.DATA);

            // 나의 메모
            MemoDTO memo = new MemoDTO(SingletonDTO.getInstance().getMySQLHelper(), imagecursor.getString(dataColumnIndex));

            memo.setMediaId(id);
            memoItems.add(memo);

        }
        imagecursor.close();

        arrayAdapterMemoItem.notifyDataSetChanged();
    }

    // Media의 정보를 활용하여 MemoDTO의 ID를 채운다. (업데이트, 삭제 등에 사용)
    private void fillMemoId(MemoDTO memo) {
        // Looks up the MediaStore _ID of the image at the memo's path. With several matching rows
        // the last one read wins; with none the memo's media id is left as it was.
        String[] columns = { MediaStore.Images.Media._ID };

        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, MediaStore.Images.Media.DATA + "=?",
                new String[] { memo.getImageAbsoluteDirectory() }, null);
        int image_column_index = imagecursor
                .getColumnIndex(MediaStore.Images.Media._ID);
        int count = imagecursor.getCount();

        for (int i = 0; i < count; i++) {
            imagecursor.moveToPosition(i);
            int id = imagecursor.getInt(image_column_index);
            memo.setMediaId(id);
        }
        imagecursor.close();
    }

    /**
     * Every return to this screen reloads the full image list from MediaStore; a search that is
     * showing runs again over it.
     */
    @Override
    protected void onResume() {
        // showAllItems runs first so that a rerun search replaces the full list; outside a search
        // the full list stays.
        showAllItems();
        if(isSearchStarted())
            editSearchWatcher.afterTextChanged(editSearch.getText());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, otherwise closes the search bar, and only then leaves
        // the screen.
        if(!exitCheckMode()) {
            if(isSearchStarted()) {
                finishSearch();
            }
            else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Switches to MODE_SELECT unless the search bar is showing: empties checkedItems, redraws so
     * the check images appear, and swaps the header for the selection bar. Returns true only when
     * it switched.
     */
    private boolean enterCheckMode() {
        boolean isAlreadyCheckMode = false;
        if(!isSearchStarted()) {
            currentMode = MODE_SELECT;
            checkedItems.clear();
            arrayAdapterMemoItem.notifyDataSetChanged();


            findViewById(R.id.headFrame).setVisibility(View.GONE);
            findViewById(R.id.selectModeFrame).setVisibility(View.VISIBLE);

            isAlreadyCheckMode = true;
        }

        return isAlreadyCheckMode;
    }

    // Select Mode Cancel
    private boolean exitCheckMode() {
        // Acts only in MODE_SELECT: clears each ticked memo's flag and the list, redraws without
        // check images and brings the header back. Returns true when it left the mode, which lets
        // onBackPressed stop there.
        boolean isAlreadyNormalMode = false;
        if(currentMode == MODE_SELECT) {
            currentMode = MODE_NORMAL;
            for(MemoDTO memo : checkedItems) {
                memo.setSelected(false);
            }
            checkedItems.clear();
            arrayAdapterMemoItem.notifyDataSetChanged();


            findViewById(R.id.headFrame).setVisibility(View.VISIBLE);
            findViewById(R.id.selectModeFrame).setVisibility(View.GONE);

            isAlreadyNormalMode = true;
        }

        return isAlreadyNormalMode;
    }

    // [123]
    // [33][33]
    // [33][33]
    // [123]
    // [33][33]
    // [33][33]
    // [.]
    // [.][.]
    // [.][.]
    // [.]
    // [.][.]
    // [.][.]

    private void fillView(int position, View convertView) {
        // Row 0 is always the empty top layout and binds no memo. From row 1 the layout repeats
        // every four rows: remainder 1 uses layout1, remainders 2 and 0 use layout2, remainder 3
        // uses layout3. The group passed on is row minus 1, so row 5 uses layout1 for memos 12 to
        // 14.
        if(position == 0) {
            // 최상단 여백
            convertView.findViewById(R.id.layout0).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout1).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout2).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout3).setVisibility(View.GONE);
        }
        else if(position % 4 == 1) {
            //1
            convertView.findViewById(R.id.layout0).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout2).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout3).setVisibility(View.GONE);
            fillView1(position - 1, convertView);
        }
        else if(position % 4 == 2) {
            //2
            convertView.findViewById(R.id.layout0).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout1).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout2).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout3).setVisibility(View.GONE);
            fillView2(position - 1, convertView);
        }
        else if(position % 4 == 3) {
            //3
            convertView.findViewById(R.id.layout0).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout1).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout2).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout3).setVisibility(View.VISIBLE);
            fillView3(position - 1, convertView);
        }
        else {  // position % 4 == 0
            //2
            convertView.findViewById(R.id.layout0).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout1).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout2).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout3).setVisibility(View.GONE);
            fillView2(position - 1, convertView);
        }

        // Read by the scroll listener to guess the scroll direction.
        lastFillPosition = position;

        // Each row view contains all four layouts, so its text, date, frame and pen views are
        // registered with the fade on its first fill whatever layout it shows; checking
        // layout1_txt1 keeps a recycled row view from being added twice.
        TextView tv = (TextView)convertView.findViewById(R.id.layout1_txt1);
        if(!txtViews.contains(tv)) {
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout1_date1);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout1_txt2);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout1_date2);
            txtViews.add(tv);
            tv = (TextView)convertView.findViewById(R.id.layout1_txt3);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout1_date3);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout2_txt1);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout2_date1);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout2_txt2);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout2_date2);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout2_txt3);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout2_date3);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout3_txt1);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout3_date1);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout3_txt2);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout3_date2);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout3_txt3);
            txtViews.add(tv);

            tv = (TextView)convertView.findViewById(R.id.layout3_date3);
            txtViews.add(tv);

            // Of the date-above views only layout1_dateup1 and layout3_dateup3 are registered, the
            // two that fillView1 and fillView3 switch on.
            dateUnderViews.add(convertView.findViewById(R.id.layout1_textframe1));
            dateUnderViews.add(convertView.findViewById(R.id.layout1_textframe2));
            dateUnderViews.add(convertView.findViewById(R.id.layout1_textframe3));

            dateUnderViews.add(convertView.findViewById(R.id.layout2_textframe1));
            dateUnderViews.add(convertView.findViewById(R.id.layout2_textframe2));
            dateUnderViews.add(convertView.findViewById(R.id.layout2_textframe3));

            dateUnderViews.add(convertView.findViewById(R.id.layout3_textframe1));
            dateUnderViews.add(convertView.findViewById(R.id.layout3_textframe2));
            dateUnderViews.add(convertView.findViewById(R.id.layout3_textframe3));

            dateUnderViews.add(convertView.findViewById(R.id.layout1_dateunder1));
            dateUnderViews.add(convertView.findViewById(R.id.layout1_dateup1));
            dateUnderViews.add(convertView.findViewById(R.id.layout1_dateunder2));
            dateUnderViews.add(convertView.findViewById(R.id.layout1_dateunder3));

            dateUnderViews.add(convertView.findViewById(R.id.layout2_dateunder1));
            dateUnderViews.add(convertView.findViewById(R.id.layout2_dateunder2));
            dateUnderViews.add(convertView.findViewById(R.id.layout2_dateunder3));

            dateUnderViews.add(convertView.findViewById(R.id.layout3_dateunder1));
            dateUnderViews.add(convertView.findViewById(R.id.layout3_dateunder2));
            dateUnderViews.add(convertView.findViewById(R.id.layout3_dateunder3));
            dateUnderViews.add(convertView.findViewById(R.id.layout3_dateup3));


            imageViews.add((ImageView)convertView.findViewById(R.id.layout1_pen1));
            imageViews.add((ImageView)convertView.findViewById(R.id.layout1_pen2));
            imageViews.add((ImageView)convertView.findViewById(R.id.layout1_pen3));

            imageViews.add((ImageView)convertView.findViewById(R.id.layout2_pen1));
            imageViews.add((ImageView)convertView.findViewById(R.id.layout2_pen2));
            imageViews.add((ImageView)convertView.findViewById(R.id.layout2_pen3));

            imageViews.add((ImageView)convertView.findViewById(R.id.layout3_pen1));
            imageViews.add((ImageView)convertView.findViewById(R.id.layout3_pen2));
            imageViews.add((ImageView)convertView.findViewById(R.id.layout3_pen3));
        }
    }

    /**
     * Returns a square crop whose side is the source's shorter side, rotated by degrees and scaled
     * down toward the request, and recycles the source when a new bitmap is made; a null source
     * gives null. Example: 400x300, request 200, degrees 0: targetHeight 200, targetWidth 266,
     * scale about 0.665, and the 300x300 crop starting at x 50 comes out about 200 pixels square.
     */
    private Bitmap thumbnailTransform(Bitmap source, int reqWidth, int reqHeight, float degrees) {
        Bitmap result;
        if (source == null) {
            result = null;
        } else {
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();

            int targetWidth;
            int targetHeight;

            // minSide is the crop side; it is taken before any swap and does not depend on the
            // rotation.
            int minSide = sourceWidth;

            if (minSide > sourceHeight)
                minSide = sourceHeight;

            // scale so that the shorter side matches the requested size
            if (sourceWidth < sourceHeight) {
                targetWidth = reqWidth;

                double aspectRatio = ((double) sourceHeight / (double) sourceWidth);
                targetHeight = (int) (targetWidth * aspectRatio);
            } else {
                targetHeight = reqHeight;

                double aspectRatio = ((double) sourceWidth / (double) sourceHeight);
                targetWidth = (int) (targetHeight * aspectRatio);
            }
            float scale = ((float) targetWidth / (float) sourceWidth);
            float yScale = ((float) targetHeight / (float) sourceHeight);

            // never upscale
            if (scale > 1 || yScale > 1) {
                scale = 1;
                yScale = 1;
            }

            // The rotation is set first and the scale applied after it; createBitmap applies this
            // matrix to the cropped region.
            Matrix matrix = new Matrix();

            if(degrees != 0)
                matrix.setRotate(degrees);

            if(scale != 1 || yScale != 1)
                matrix.postScale(scale, yScale);

            // For 90 and 270 the crop offsets are worked out in the rotated frame, so width and
            // height are swapped here; the scale above already used the unrotated sizes.
            if (degrees == 90 || degrees == 270) {
                int tmp = sourceWidth;
                sourceWidth = sourceHeight;
                sourceHeight = tmp;
            }

            int xImg = 0;
            int yImg = 0;

            // Tall images more than 1.3 times their width are cropped starting 10% down, clamped
            // so the square fits; other tall images are centered vertically, and wide or square
            // ones horizontally. For 300x500, 500 > 390 gives yImg 50, covering rows 50 to 349;
            // for 300x350 the crop is centered at yImg 25.
            if (sourceHeight > sourceWidth) {

                if (sourceHeight > sourceWidth * 13 / 10) {

                    yImg = sourceHeight / 10;

                    if ((yImg + minSide) > sourceHeight)
                        yImg = sourceHeight - minSide;
                } else
                    yImg = (sourceHeight / 2) - (minSide / 2);
            } else
                xImg = (sourceWidth / 2) - (minSide / 2);

            // map the crop offsets back to the unrotated source
            if (degrees == 90) {
                // Example 400x300 rotated 90: the swapped frame is 300 wide and 400 tall, 400 >
                // 390 gives yImg 40, and this swap turns it into x 40, y 0 in the stored bitmap.
                int tmp = xImg;
                xImg = yImg;
                yImg = tmp;
            }else if (degrees == 270) {
                int tmp = xImg;
                // For 270 the offsets are swapped and also measured from the far edges; the same
                // 400x300 image gives x 400 - 40 - 300 = 60 and y 0.
                xImg = sourceHeight - yImg - minSide;
                yImg = sourceWidth - tmp - minSide;
            }

            // The check below keeps the source alive when createBitmap hands back the same object,
            // which it can do when the crop is the whole bitmap with no transform.
            result = Bitmap.createBitmap(source, xImg, yImg, minSide, minSide, matrix, false);

            if (result != source)
                source.recycle();

        }
        return result;
    }

    /**
     * Returns the memo's cached thumbnail, or builds one from the MINI_KIND thumbnail for its
     * MediaStore id, cropped and rotated by the orientation PhotoUtil reads from the file, and
     * stores it on the memo. Runs inside the background tasks; a null result is stored too, so a
     * later call tries again.
     */
    private Bitmap getImageThumbnail(MemoDTO memo, int reqWidth, int reqHeight) {
        int kind = MediaStore.Images.Thumbnails.MINI_KIND;
        Bitmap thumbnail = memo.getThumbnail();

        if(thumbnail == null) {
            thumbnail = MediaStore.Images.Thumbnails
                    .getThumbnail(getApplicationContext()
                                    .getContentResolver(), memo.getMediaId(), kind,
                            null);


            thumbnail = thumbnailTransform(thumbnail, reqWidth, reqHeight,
                    PhotoUtil.getPhotoOrientation(
                            memo.getImageAbsoluteDirectory()));
            memo.setThumbnail(thumbnail);
        }

        return thumbnail;
    }

    /**
     * Checks a list row against the window from onScroll; the end is first plus count, inclusive,
     * and the loose form widens it by one row on each side. With first 5 and count 4, the strict
     * range is 5 to 9 and the loose range 4 to 10.
     */
    public boolean isPositionVisible(int p, boolean strict) {
        int firstVisiblePosition = firstVisibleItem;
        int lastVisiblePosition = firstVisibleItem + visibleItemCnt;
        if(!strict) {
            firstVisiblePosition--;
            lastVisiblePosition++;
        }
        return p >= firstVisiblePosition && p <= lastVisiblePosition;
    }

    /**
     * position is the list row. Without a cached thumbnail the image is cleared so a recycled view
     * does not keep an earlier memo's bitmap, and the text frame is hidden (INVISIBLE keeps its
     * space) until the task shows both.
     */
    private void setImage(int position, MemoDTO memo, ImageView target, View withTarget, int reqWidth, int reqHeight) {
        Bitmap thumbnail = memo.getThumbnail();
        if(thumbnail == null) {
            withTarget.setVisibility(View.INVISIBLE);
            target.setImageBitmap(null);
            new BitmapSetterTask(position, target, withTarget, memo, reqWidth, reqHeight).execute();
        }
        else {
            target.setImageBitmap(thumbnail);
            withTarget.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads one memo's thumbnail off the UI thread for a bound ImageView. By the time a queued
     * task runs its row may have scrolled away, so doInBackground skips rows outside the loose
     * window and onPostExecute shows nothing unless the row is inside the strict window, leaving
     * the frame hidden until that row is bound again.
     */
    class BitmapSetterTask extends AsyncTask<Void, Void, Bitmap> {
        int position;
        private final ImageView imageView;
        private final View withTargetView;
        MemoDTO memo;
        int reqWidth;
        int reqHeight;

        public BitmapSetterTask(int position, ImageView imageView, View withTarget, MemoDTO memo, int reqWidth, int reqHeight) {
            this.position = position;
            this.imageView = imageView;
            this.withTargetView = withTarget;
            this.memo = memo;

            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // false : 확장된 visibleSize (side loading)
            if(isPositionVisible(position, false))
                return getImageThumbnail(memo, reqWidth, reqHeight);
            else
                return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A thumbnail that is loaded but not shown stays cached on the memo, so the next bind
            // of that row sets it at once.
            if(bitmap != null && isPositionVisible(position, true)) {
                // fade-out & fade-in
                TransitionDrawable td = new TransitionDrawable(new Drawable[] {new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(getResources(), bitmap)});
                imageView.setImageDrawable(td);
                td.startTransition(200);
                withTargetView.setVisibility(View.VISIBLE);
            }
        }


    }


    /**
     * Fills a memo's thumbnail cache ahead of display, with no visibility check and no view to
     * update; cacheThumbnail starts it only for memos that have no thumbnail yet.
     */
    class ImageCacheTask extends AsyncTask<Void, Void, Void> {
        MemoDTO memo;
        int reqWidth;
        int reqHeight;

        public ImageCacheTask(MemoDTO memo, int reqWidth, int reqHeight) {
            this.memo = memo;

            this.reqWidth = reqWidth;
            this.reqHeight = reqHeight;
        }

        @Override
        protected Void doInBackground(Void... params) {
            getImageThumbnail(memo, reqWidth, reqHeight);
            return null;
        }
    }

    /**
     * position is a memo group (list row minus one); the layout of row position + 1 picks the
     * requested sizes, matching what fillView1/2/3 pass to setImage, so the cached bitmap suits
     * the frame it will fill. Group 4 is row 5, remainder 1, so memos 12, 13 and 14 request 2m, m
     * and m with m = meanWidth. Negative groups from the upward prefetch near the top are ignored,
     * and slots past the end of memoItems are skipped.
     */
    private void cacheThumbnail(int position) {
        if(position >= 0) {
            int[] widths = null;
            switch ((position + 1) % 4) {
                case 1:
                    widths = new int[] {meanWidth * 2, meanWidth, meanWidth};
                    break;
                case 3:
                    widths = new int[] {meanWidth, meanWidth, meanWidth * 2};
                    break;
                case 0:
                case 2:
                    widths = new int[] {meanWidth, meanWidth, meanWidth};
                    break;
            }
            // the memo exists
            int i = position * 3;
            if (memoItems.size() > i) {
                MemoDTO memoItem = memoItems.get(i);

                if (memoItem.getThumbnail() == null)
                    new ImageCacheTask(memoItem, widths[0], widths[0]).execute();
            }

            i++;
            if (memoItems.size() > i) {
                MemoDTO memoItem = memoItems.get(i);

                if (memoItem.getThumbnail() == null)
                    new ImageCacheTask(memoItem, widths[1], widths[1]).execute();
            }

            i++;
            if (memoItems.size() > i) {
                MemoDTO memoItem = memoItems.get(i);

                if (memoItem.getThumbnail() == null)
                    new ImageCacheTask(memoItem, widths[2], widths[2]).execute();
            }

        }
    }

    /**
     * Reads aDate as month.day and writes it in aFormat, the pattern from R.string.datelocale; for
     * example "03.15" with "M/d" gives "3/15". If the text does not parse, the stack trace is
     * printed and aDate is returned unchanged.
     */
    private String stringToDate(String aDate, String aFormat)
    {
        SimpleDateFormat format = new SimpleDateFormat("MM.dd");
        SimpleDateFormat df = new SimpleDateFormat(aFormat);
        String resultTime = "";
        try {
            Date date = format.parse(aDate);
            resultTime = df.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return resultTime != "" ? resultTime : aDate;
    }

    //[1]
    //[3][3]
    private void fillView1(int position, View convertView) {
        // 1
        S3Util.setViewWidthHeight(convertView.findViewById(R.id.layout1_frame1), layoutMeanWidth * 2 - layoutMargin, layoutMeanWidth * 2 - layoutMargin);

        // 3
        S3Util.setViewWidthHeight(convertView.findViewById(R.id.layout1_frame2), layoutMeanWidth, layoutMeanWidth - layoutMargin);
        // The big frame is 2L - m square and the two small frames are L wide and L - m tall, with
        // L = layoutMeanWidth and m = layoutMargin.
        S3Util.setViewWidthHeight(convertView.findViewById(R.id.layout1_frame3), layoutMeanWidth, layoutMeanWidth - layoutMargin);

        // Group position holds memos position*3, +1 and +2; each slot whose memo exists is shown
        // and bound, and a slot past the end of memoItems is hidden, which is how the last row
        // shows fewer than three memos.
        int i = (position) * 3;

        // the memo exists
        if(memoItems.size() > i )
        {
            convertView.findViewById(R.id.layout1_frame1).setVisibility(View.VISIBLE);
            MemoDTO memoItem = memoItems.get(i);

            ImageView img = (ImageView)convertView.findViewById(R.id.layout1_img1);
            // The big frame requests twice meanWidth; setImage receives the list row, position +
            // 1, for its visibility checks.
            setImage(position + 1, memoItem, img, convertView.findViewById(R.id.layout1_textframe1), meanWidth * 2, meanWidth * 2);

            TextView txt = (TextView)convertView.findViewById(R.id.layout1_txt1);
            String txtContent = memoItem.getContent();
            // A blank memo shows no text: the date moves to the upper view and the pen image
            // shows. With text, the date sits in the lower view and the pen is hidden. Only this
            // big frame trims the content; the small frames test for exactly empty text.
            if(txtContent.trim().equals("")) {
                txt.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout1_dateup1).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.layout1_dateunder1).setVisibility(View.GONE);
                convertView.findViewById(R.id.layout1_pen1).setVisibility(View.VISIBLE);
            }
            else {
                txt.setVisibility(View.VISIBLE);
                txt.setText(txtContent);
                convertView.findViewById(R.id.layout1_dateup1).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.layout1_dateunder1).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.layout1_pen1).setVisibility(View.INVISIBLE);
            }

            // The click view carries the memo index and both listeners, and contains the check
            // image looked up below.
            View clickView = convertView.findViewById(R.id.layout1_img1_click);
            clickView.setTag(i);
            clickView.setOnClickListener(onItemClickListener);
            clickView.setOnLongClickListener(onItemLongClickListener);


            TextView txt1 = (TextView)convertView.findViewById(R.id.layout1_date1);
            // The date comes from MemoUtil.getImageDate for the image path and is passed through
            // stringToDate.
            String writeTime = MemoUtil.getImageDate(memoItem.getImageAbsoluteDirectory());
            txt1.setText(stringToDate(writeTime, getString(R.string.datelocale)));

            ImageView img1 = (ImageView)clickView.findViewById(R.id.img_chk);
            // The check image follows currentMode on every bind, so recycled views pick up a mode
            // change after notifyDataSetChanged.
            if(currentMode == MODE_NORMAL) {
                img1.setVisibility(View.GONE);
            }
            else if(currentMode == MODE_SELECT) {
                img1.setVisibility(View.VISIBLE);
                if(memoItem.isSelected())
                    img1.setImageResource(R.drawable.chk_sel);
                else
                    img1.setImageResource(R.drawable.chk_nor);
            }
        }
        else {
            convertView.findViewById(R.id.layout1_frame1).setVisibility(View.GONE);
        }

        // the memo exists
        i++;
        if(memoItems.size() > i )
        {
            convertView.findViewById(R.id.layout1_frame2).setVisibility(View.VISIBLE);
            MemoDTO memoItem = memoItems.get(i);

            ImageView img = (ImageView)convertView.findViewById(R.id.layout1_img2);
            setImage(position + 1, memoItem, img, convertView.findViewById(R.id.layout1_textframe2), meanWidth, meanWidth);

            TextView txt = (TextView)convertView.findViewById(R.id.layout1_txt2);
            String txtContent = memoItem.getContent();
            // Small frames switch only the text and pen views; their date views are not changed
            // here.
            if(txtContent.equals("")) {
                txt.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout1_pen2).setVisibility(View.VISIBLE);
            }
            else {
                txt.setVisibility(View.VISIBLE);
                txt.setText(txtContent);
                convertView.findViewById(R.id.layout1_pen2).setVisibility(View.INVISIBLE);
            }

            View clickView = convertView.findViewById(R.id.layout1_img2_click);
            clickView.setTag(i);
            clickView.setOnClickListener(onItemClickListener);
            clickView.setOnLongClickListener(onItemLongClickListener);


            TextView txt1 = (TextView)convertView.findViewById(R.id.layout1_date2);
            String writeTime = MemoUtil.getImageDate(memoItem.getImageAbsoluteDirectory());
            txt1.setText(stringToDate(writeTime, getString(R.string.datelocale)));

            ImageView img1 = (ImageView)clickView.findViewById(R.id.img_chk);
            if(currentMode == MODE_NORMAL) {
                img1.setVisibility(View.GONE);
            }
            else if(currentMode == MODE_SELECT) {
                img1.setVisibility(View.VISIBLE);
                if(memoItem.isSelected())
                    img1.setImageResource(R.drawable.chk_sel);
                else
                    img1.setImageResource(R.drawable.chk_nor);
            }
        }
        else {
            convertView.findViewById(R.id.layout1_frame2).setVisibility(View.GONE);
        }

        // the memo exists
        i++;
        if(memoItems.size() > i )
        {
            convertView.findViewById(R.id.layout1_frame3).setVisibility(View.VISIBLE);
            MemoDTO memoItem = memoItems.get(i);

            ImageView img = (ImageView)convertView.findViewById(R.id.layout1_img3);
            setImage(position + 1, memoItem, img, convertView.findViewById(R.id.layout1_textframe3), meanWidth, meanWidth);

            TextView txt = (TextView)convertView.findViewById(R.id.layout1_txt3);
            String txtContent = memoItem.getContent();
            if(txtContent.equals("")) {
                txt.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout1_pen3).setVisibility(View.VISIBLE);
            }
            else {
                txt.setVisibility(View.VISIBLE);
                txt.setText(txtContent);
                convertView.findViewById(R.id.layout1_pen3).setVisibility(View.INVISIBLE);
            }

            View clickView = convertView.findViewById(R.id.layout1_img3_click);
            clickView.setTag(i);
            clickView.setOnClickListener(onItemClickListener);
            clickView.setOnLongClickListener(onItemLongClickListener);


            TextView txt1 = (TextView)convertView.findViewById(R.id.layout1_date3);
            String writeTime = MemoUtil.getImageDate(memoItem.getImageAbsoluteDirectory());
            txt1.setText(stringToDate(writeTime, getString(R.string.datelocale)));

            ImageView img1 = (ImageView)clickView.findViewById(R.id.img_chk);
            if(currentMode == MODE_NORMAL) {
                img1.setVisibility(View.GONE);
            }
            else if(currentMode == MODE_SELECT) {
                img1.setVisibility(View.VISIBLE);
                if(memoItem.isSelected())
                    img1.setImageResource(R.drawable.chk_sel);
                else
                    img1.setImageResource(R.drawable.chk_nor);
            }
        }
        else {
            convertView.findViewById(R.id.layout1_frame3).setVisibility(View.GONE);
        }


    }
    // [1][1]
    // [3][3]
    private void fillView2(int position, View convertView) {
        // 1
        S3Util.setViewWidthHeight(convertView.findViewById(R.id.layout2_frame1), layoutMeanWidth - layoutMargin, layoutMeanWidth);

        // 3
        S3Util.setViewWidthHeight(convertView.findViewById(R.id.layout2_frame2), layoutMeanWidth - layoutMargin, layoutMeanWidth);
        // All three layout2 frames are small and request meanWidth thumbnails; the first two are L
        // - m wide and L tall, the third L square.
        S3Util.setViewWidthHeight(convertView.findViewById(R.id.layout2_frame3), layoutMeanWidth, layoutMeanWidth);

        // Same slot mapping as fillView1; rows 2, 4, 6, 8 and onward come here.
        int i = (position) * 3;

        // the memo exists
        if(memoItems.size() > i )
        {
            convertView.findViewById(R.id.layout2_frame1).setVisibility(View.VISIBLE);
            MemoDTO memoItem = memoItems.get(i);

            ImageView img = (ImageView)convertView.findViewById(R.id.layout2_img1);
            setImage(position + 1, memoItem, img, convertView.findViewById(R.id.layout2_textframe1), meanWidth, meanWidth);

            TextView txt = (TextView)convertView.findViewById(R.id.layout2_txt1);
            String txtContent = memoItem.getContent();
            if(txtContent.equals("")) {
                txt.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout2_pen1).setVisibility(View.VISIBLE);
            }
            else {
                txt.setVisibility(View.VISIBLE);
                txt.setText(txtContent);
                convertView.findViewById(R.id.layout2_pen1).setVisibility(View.INVISIBLE);
            }

            View clickView = convertView.findViewById(R.id.layout2_img1_click);
            // The tag is the absolute memo index i, not the slot number, so the click listeners
            // can read memoItems directly.
            clickView.setTag(i);
            clickView.setOnClickListener(onItemClickListener);
            clickView.setOnLongClickListener(onItemLongClickListener);


            TextView txt1 = (TextView)convertView.findViewById(R.id.layout2_date1);
            String writeTime = MemoUtil.getImageDate(memoItem.getImageAbsoluteDirectory());
            txt1.setText(stringToDate(writeTime, getString(R.string.datelocale)));

            ImageView img1 = (ImageView)clickView.findViewById(R.id.img_chk);
            if(currentMode == MODE_NORMAL) {
                img1.setVisibility(View.GONE);
            }
            else if(currentMode == MODE_SELECT) {
                img1.setVisibility(View.VISIBLE);
                if(memoItem.isSelected())
                    img1.setImageResource(R.drawable.chk_sel);
                else
                    img1.setImageResource(R.drawable.chk_nor);
            }
        }
        else {
            convertView.findViewById(R.id.layout2_frame1).setVisibility(View.GONE);
        }

        // the memo exists
        i++;
        if(memoItems.size() > i )
        {
            convertView.findViewById(R.id.layout2_frame2).setVisibility(View.VISIBLE);
            MemoDTO memoItem = memoItems.get(i);

            ImageView img = (ImageView)convertView.findViewById(R.id.layout2_img2);
            setImage(position + 1, memoItem, img, convertView.findViewById(R.id.layout2_textframe2), meanWidth, meanWidth);

            TextView txt = (TextView)convertView.findViewById(R.id.layout2_txt2);
            String txtContent = memoItem.getContent();
            if(txtContent.equals("")) {
                txt.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout2_pen2).setVisibility(View.VISIBLE);
            }
            else {
                txt.setVisibility(View.VISIBLE);
                txt.setText(txtContent);
                convertView.findViewById(R.id.layout2_pen2).setVisibility(View.INVISIBLE);
            }

            View clickView = convertView.findViewById(R.id.layout2_img2_click);
            clickView.setTag(i);
            clickView.setOnClickListener(onItemClickListener);
            clickView.setOnLongClickListener(onItemLongClickListener);


            TextView txt1 = (TextView)convertView.findViewById(R.id.layout2_date2);
            String writeTime = MemoUtil.getImageDate(memoItem.getImageAbsoluteDirectory());
            txt1.setText(stringToDate(writeTime, getString(R.string.datelocale)));

            ImageView img1 = (ImageView)clickView.findViewById(R.id.img_chk);
            if(currentMode == MODE_NORMAL) {
                img1.setVisibility(View.GONE);
            }
            else if(currentMode == MODE_SELECT) {
                img1.setVisibility(View.VISIBLE);
                if(memoItem.isSelected())
                    img1.setImageResource(R.drawable.chk_sel);
                else
                    img1.setImageResource(R.drawable.chk_nor);
            }
        }
        else {
            convertView.findViewById(R.id.layout2_frame2).setVisibility(View.GONE);
        }

        // the memo exists
        i++;
        if(memoItems.size() > i )
        {
            convertView.findViewById(R.id.layout2_frame3).setVisibility(View.VISIBLE);
            MemoDTO memoItem = memoItems.get(i);

            ImageView img = (ImageView)convertView.findViewById(R.id.layout2_img3);
            setImage(position + 1, memoItem, img, convertView.findViewById(R.id.layout2_textframe3), meanWidth, meanWidth);

            TextView txt = (TextView)convertView.findViewById(R.id.layout2_txt3);
            String txtContent = memoItem.getContent();
            if(txtContent.equals("")) {
                txt.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout2_pen3).setVisibility(View.VISIBLE);
            }
            else {
                txt.setVisibility(View.VISIBLE);
                txt.setText(txtContent);
                convertView.findViewById(R.id.layout2_pen3).setVisibility(View.INVISIBLE);
            }

            View clickView = convertView.findViewById(R.id.layout2_img3_click);
            clickView.setTag(i);
            clickView.setOnClickListener(onItemClickListener);
            clickView.setOnLongClickListener(onItemLongClickListener);


            TextView txt1 = (TextView)convertView.findViewById(R.id.layout2_date3);
            String writeTime = MemoUtil.getImageDate(memoItem.getImageAbsoluteDirectory());
            txt1.setText(stringToDate(writeTime, getString(R.string.datelocale)));

            ImageView img1 = (ImageView)clickView.findViewById(R.id.img_chk);
            if(currentMode == MODE_NORMAL) {
                img1.setVisibility(View.GONE);
            }
            else if(currentMode == MODE_SELECT) {
                img1.setVisibility(View.VISIBLE);
                if(memoItem.isSelected())
                    img1.setImageResource(R.drawable.chk_sel);
                else
                    img1.setImageResource(R.drawable.chk_nor);
            }
        }
        else {
            convertView.findViewById(R.id.layout2_frame3).setVisibility(View.GONE);
        }
    }

    // [3][3]
    // [3][3]
    // [  1  ]
    private void fillView3(int position, View convertView) {
        // 3
        S3Util.setViewWidthHeight(convertView.findViewById(R.id.layout3_frame1), layoutMeanWidth - layoutMargin, layoutMeanWidth - layoutMargin);
        // Two small frames and one big frame of 2L square; only the big frame requests twice
        // meanWidth.
        S3Util.setViewWidthHeight(convertView.findViewById(R.id.layout3_frame2), layoutMeanWidth - layoutMargin, layoutMeanWidth);
        // 1
        S3Util.setViewWidthHeight(convertView.findViewById(R.id.layout3_frame3), layoutMeanWidth * 2, layoutMeanWidth * 2);

        // Same slot mapping as fillView1; rows 3, 7, 11 and onward come here.
        int i = (position) * 3;

        // the memo exists
        if(memoItems.size() > i )
        {
            convertView.findViewById(R.id.layout3_frame1).setVisibility(View.VISIBLE);
            MemoDTO memoItem = memoItems.get(i);

            ImageView img = (ImageView)convertView.findViewById(R.id.layout3_img1);
            setImage(position + 1, memoItem, img, convertView.findViewById(R.id.layout3_textframe1), meanWidth, meanWidth);

            TextView txt = (TextView)convertView.findViewById(R.id.layout3_txt1);
            String txtContent = memoItem.getContent();
            if(txtContent.equals("")) {
                txt.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout3_pen1).setVisibility(View.VISIBLE);
            }
            else {
                txt.setVisibility(View.VISIBLE);
                txt.setText(txtContent);
                convertView.findViewById(R.id.layout3_pen1).setVisibility(View.INVISIBLE);
            }

            View clickView = convertView.findViewById(R.id.layout3_img1_click);
            clickView.setTag(i);
            clickView.setOnClickListener(onItemClickListener);
            clickView.setOnLongClickListener(onItemLongClickListener);


            TextView txt1 = (TextView)convertView.findViewById(R.id.layout3_date1);
            String writeTime = MemoUtil.getImageDate(memoItem.getImageAbsoluteDirectory());
            txt1.setText(stringToDate(writeTime, getString(R.string.datelocale)));

            ImageView img1 = (ImageView)clickView.findViewById(R.id.img_chk);
            if(currentMode == MODE_NORMAL) {
                img1.setVisibility(View.GONE);
            }
            else if(currentMode == MODE_SELECT) {
                img1.setVisibility(View.VISIBLE);
                if(memoItem.isSelected())
                    img1.setImageResource(R.drawable.chk_sel);
                else
                    img1.setImageResource(R.drawable.chk_nor);
            }
        }
        else {
            convertView.findViewById(R.id.layout3_frame1).setVisibility(View.GONE);
        }

        // the memo exists
        i++;
        if(memoItems.size() > i )
        {
            convertView.findViewById(R.id.layout3_frame2).setVisibility(View.VISIBLE);
            MemoDTO memoItem = memoItems.get(i);

            ImageView img = (ImageView)convertView.findViewById(R.id.layout3_img2);
            setImage(position + 1, memoItem, img, convertView.findViewById(R.id.layout3_textframe2), meanWidth, meanWidth);

            TextView txt = (TextView)convertView.findViewById(R.id.layout3_txt2);
            String txtContent = memoItem.getContent();
            if(txtContent.equals("")) {
                txt.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout3_pen2).setVisibility(View.VISIBLE);
            }
            else {
                txt.setVisibility(View.VISIBLE);
                txt.setText(txtContent);
                convertView.findViewById(R.id.layout3_pen2).setVisibility(View.INVISIBLE);
            }

            View clickView = convertView.findViewById(R.id.layout3_img2_click);
            clickView.setTag(i);
            clickView.setOnClickListener(onItemClickListener);
            clickView.setOnLongClickListener(onItemLongClickListener);


            TextView txt1 = (TextView)convertView.findViewById(R.id.layout3_date2);
            String writeTime = MemoUtil.getImageDate(memoItem.getImageAbsoluteDirectory());
            txt1.setText(stringToDate(writeTime, getString(R.string.datelocale)));

            ImageView img1 = (ImageView)clickView.findViewById(R.id.img_chk);
            if(currentMode == MODE_NORMAL) {
                img1.setVisibility(View.GONE);
            }
            else if(currentMode == MODE_SELECT) {
                img1.setVisibility(View.VISIBLE);
                if(memoItem.isSelected())
                    img1.setImageResource(R.drawable.chk_sel);
                else
                    img1.setImageResource(R.drawable.chk_nor);
            }
        }
        else {
            convertView.findViewById(R.id.layout3_frame2).setVisibility(View.GONE);
        }

        // the memo exists
        i++;
        if(memoItems.size() > i )
        {
            convertView.findViewById(R.id.layout3_frame3).setVisibility(View.VISIBLE);
            MemoDTO memoItem = memoItems.get(i);

            ImageView img = (ImageView)convertView.findViewById(R.id.layout3_img3);
            // The big third slot requests twice meanWidth, matching case 3 in cacheThumbnail.
            setImage(position + 1, memoItem, img, convertView.findViewById(R.id.layout3_textframe3), meanWidth * 2, meanWidth * 2);

            TextView txt = (TextView)convertView.findViewById(R.id.layout3_txt3);
            String txtContent = memoItem.getContent();
            // As in the big frame of fillView1, an empty memo moves the date to the upper view,
            // though here the content is not trimmed first.
            if(txtContent.equals("")) {
                txt.setVisibility(View.GONE);
                convertView.findViewById(R.id.layout3_dateup3).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.layout3_dateunder3).setVisibility(View.GONE);
                convertView.findViewById(R.id.layout3_pen3).setVisibility(View.VISIBLE);
            }
            else {
                txt.setVisibility(View.VISIBLE);
                txt.setText(txtContent);
                convertView.findViewById(R.id.layout3_dateup3).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.layout3_dateunder3).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.layout3_pen3).setVisibility(View.INVISIBLE);
            }

            View clickView = convertView.findViewById(R.id.layout3_img3_click);
            clickView.setTag(i);
            clickView.setOnClickListener(onItemClickListener);
            clickView.setOnLongClickListener(onItemLongClickListener);


            TextView txt1 = (TextView)convertView.findViewById(R.id.layout3_date3);
            String writeTime = MemoUtil.getImageDate(memoItem.getImageAbsoluteDirectory());
            txt1.setText(stringToDate(writeTime, getString(R.string.datelocale)));

            ImageView img1 = (ImageView)clickView.findViewById(R.id.img_chk);
            if(currentMode == MODE_NORMAL) {
                img1.setVisibility(View.GONE);
            }
            else if(currentMode == MODE_SELECT) {
                img1.setVisibility(View.VISIBLE);
                if(memoItem.isSelected())
                    img1.setImageResource(R.drawable.chk_sel);
                else
                    img1.setImageResource(R.drawable.chk_nor);
            }
        }
        else {
            convertView.findViewById(R.id.layout3_frame3).setVisibility(View.GONE);
        }
    }



    /**
     * Adapter over memoItems that reports rows rather than memos and binds each row through
     * fillView.
     */
    public class ArrayAdapterMemoItem extends ArrayAdapter<MemoDTO> {

        int layoutResourceId;
        List<MemoDTO> items;


        public ArrayAdapterMemoItem(Context context, int layoutResourceId,
                                    List<MemoDTO> objects) {
            super(context, layoutResourceId, objects);

            this.layoutResourceId = layoutResourceId;
            items = objects;
        }

        @Override
        public int getCount() {
            // One row per three memos, rounded up, plus the spacer row. Seven memos give
            // ceil(2.33) + 1 = 4 rows, the last holding only memo 6; with no memos only the spacer
            // row is shown.
            return (int)Math.ceil(items.size() / 3.0) + 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused as it is; fillView resets layout visibility, slot
            // visibility and check images for the new row.
            if(convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(layoutResourceId, parent, false);
            }

            // row에 버튼들과 텍스트 등이 들어간 행 description
            if(position < 0)
                convertView = null;
            else
            {
                // fillView also records this row as lastFillPosition for the scroll listener.
                fillView(position, convertView);
            }

            return convertView;
        }

    }
}
