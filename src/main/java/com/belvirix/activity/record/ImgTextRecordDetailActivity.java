/*
 * Shows one record passed in the intent under "recordModel": a titled icon, the text with emotion
 * spans, time, location and a grid of its images three to a row. onCreate calls initView,
 * initData, initEvent and initAttatchment in that order. initData needs the views that initView
 * finds, sets topRight, which initEvent then wires, and computes the cell size and grid height
 * that initAttatchment applies. The top-right button opens a TitlePopup whose items depend on
 * fromType and upload state; choosing one shares, reopens the record for upload, or confirms and
 * runs DeleteTask. Tapping an image opens the image pager with local paths turned into file URIs.
 */
package com.belvirix.activity.record;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvirix.R;
import com.belvirix.adapter.ThreadGridAdapter;
import com.belvirix.api.request.DeleteRecordRequest;
import com.belvirix.api.response.DeleteRecordResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.component.imagebrowser.ImagePagerActivity;
import com.belvirix.model.DiaryTypeModel;
import com.belvirix.util.ListStringUtil;
import com.belvirix.util.common.NetUtil;
import com.belvirix.util.common.WidgetWhUtil;
import com.belvirix.view.emotion.Emotions;
import com.belvirix.view.titlepopup.ActionItem;
import com.belvirix.view.titlepopup.TitlePopup;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 日记详情界面
 */
public class ImgTextRecordDetailActivity extends TXYActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TitlePopup.OnMyPopItemOnClickListener {
    private RelativeLayout rl_top;
    private ImageView topShare;
    private TitlePopup titlePopup;
    private RelativeLayout rl_attachment, rl_gridview;
    private WindowManager wm;
    private GridView gridview;
    /**
     * Side length in pixels of one grid cell, set in initData so three cells and the margins fill
     * the screen width.
     */
    private int imgWH = 0;
    private int imgListSize = 0;
    /**
     * Pixel height the image grid is given in initAttatchment, so that every row fits inside it.
     */
    private int gridViewDisplayHeight = 0;
    private List<String> imgList = new ArrayList<String>();

    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvDataTime;
    private int categoryId;
    private DiaryTypeModel recordModel;
    private boolean isUploaded;
    /**
     * Read from the "fromType" extra, default 0: value 1 gives share or upload plus delete, value
     * 2 gives share only, and any other value leaves the popup empty.
     */
    private int fromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memorial_detail);
        initView();
        initData();
        initEvent();
        initAttatchment();
    }

    private void initView() {
        rl_top = (RelativeLayout) findViewById(R.id.top_layout);
        titlePopup = new TitlePopup(this, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topBack = (ImageView) findViewById(R.id.top_left);
        topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
        topTitle = (TextView) findViewById(R.id.top_title);
        topTitle.setText("记录详情");
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvDataTime = (TextView) findViewById(R.id.dateTime);
        rl_attachment = (RelativeLayout) findViewById(R.id.rl_attachment);
    }

    private void initData() {
        Intent intent = getIntent();
        // The caller must pass the record as a Serializable extra under "recordModel"; it is read
        // with no null check.
        recordModel = (DiaryTypeModel) intent.getExtras().getSerializable("recordModel");
        isUploaded = recordModel.isUploaded();
        categoryId = recordModel.getCategoryid();
        int resourId;
        String title;
        String content;
        // Category 6 takes its title and icon from the record itself. Category 5 and every other
        // category get a fixed title and a bundled drawable.
        if (categoryId == 6) { // 纪念日
            title = recordModel.getMemorialType();
            content = recordModel.getContent();
            resourId = recordModel.getLocalResourceId();
        } else { // 日记
            content = recordModel.getContent();
            if (categoryId == 5) {
                title = "时刻";
                resourId = R.drawable.record_pop_moment;
            } else {
                title = "亲子相机";
                resourId = R.drawable.record_pop_camera;
            }
        }
        String time = recordModel.getCreateOn();
        // Any failure in this block, such as a missing font asset, is only printed. The following
        // topRight and image setup still runs.
        try {
            Drawable drawable = getResources().getDrawable(resourId);
            drawable.setBounds(0, 0, WidgetWhUtil.dip2px(ImgTextRecordDetailActivity.this, 30), WidgetWhUtil.dip2px(
                    ImgTextRecordDetailActivity.this, 30));
            tvTitle.setCompoundDrawables(drawable, null, null, null);
            tvTitle.setText(title);
            Typeface tf = Typeface.createFromAsset(getAssets(), "huakang_girl.ttf");
            tvTitle.setTypeface(tf);
            // Null or empty content hides the content view instead of leaving a blank gap.
            if ((content != null) && !"".equals(content)) {
                tvContent.setText(Emotions.convertNormalStringToSpannableString(ImgTextRecordDetailActivity.this,
                        content, true));
            } else {
                tvContent.setVisibility(View.GONE);
            }
            tvDataTime.setText(time);
            ((TextView) findViewById(R.id.tvLocation)).setText(recordModel.getLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // topRight is found here rather than in initView, so initEvent must run after initData or
        // it will attach a listener to null.
        topRight = (ImageView) findViewById(R.id.top_right);
        topRight.setBackgroundResource(R.drawable.bg_btn_morechoice);
        fromType = getIntent().getIntExtra("fromType", 0);
        initActionItem();
        String strImgUrlList = null;
        // Network URLs are preferred over local paths. If both are null or empty, imgList stays
        // empty and no grid is added.
        if ((recordModel.getStrImgNetUrlLIst() != null) && !"".equals(recordModel.getStrImgNetUrlLIst())) {
            strImgUrlList = recordModel.getStrImgNetUrlLIst();
        } else if ((recordModel.getStrImgLocalPathList() != null) && !"".equals(recordModel.getStrImgLocalPathList())) {
            strImgUrlList = recordModel.getStrImgLocalPathList();
        }
        if (strImgUrlList != null) {
            imgList = ListStringUtil.String2List(strImgUrlList);
            imgListSize = imgList.size();
        } else {
            imgListSize = 0;
        }
        wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Integer pixel math. For example, a 1080 px wide display at density 3 gives 42dp = 126
        // px, so each cell is (1080 - 126) / 3 = 318 px.
        imgWH = (wm.getDefaultDisplay().getWidth() - WidgetWhUtil.dip2px(ImgTextRecordDetailActivity.this, 42)) / 3;
        // Rows are the image count divided by three, rounded up. With 4 images, rows = 2 and the
        // height is 318*2 + 15*1 = 651 px at density 3. With no images the value is unused,
        // because initAttatchment returns early.
        int lines = (int) Math.ceil(imgListSize / 3.0);
        gridViewDisplayHeight = (imgWH * lines) + (WidgetWhUtil.dip2px(ImgTextRecordDetailActivity.this, 5) * (lines - 1));
    }

    /**
     * 权限判断
     */
    private void initActionItem() {
        // The order items are added in fixes the positions that onItemClick switches on: the first
        // item is position 0 and delete is position 1.
        if (fromType == 1) {
            if (isUploaded) {
                titlePopup.addAction(new ActionItem("分享"));
            } else {
                titlePopup.addAction(new ActionItem("上传"));
            }
            titlePopup.addAction(new ActionItem("删除"));
        } else if (fromType == 2) {
            titlePopup.addAction(new ActionItem("分享"));
        }
    }

    @Override
    public void onItemClick(ActionItem item, int position) {
        // Position 0 branches on isUploaded rather than on the label shown. Position 1 exists only
        // when fromType is 1.
        switch (position) {
            case 0:
                if (isUploaded)
                    share();
                else
                    rePublish();
                break;
            case 1:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    private void initAttatchment() {
        // Only records with at least one image get a grid.
        if (imgListSize > 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The view is inflated without a parent, so explicit layout params are set below. The
            // height is pinned to gridViewDisplayHeight rather than wrapping.
            rl_gridview = (RelativeLayout) LayoutInflater.from(this).inflate(
                    R.layout.attach_thread_gridview, null);
            gridview = (GridView) rl_gridview.findViewById(R.id.noScrollgridview);
            ThreadGridAdapter gridAdapter = new ThreadGridAdapter(this, imgList);
            gridview.setAdapter(gridAdapter);
            gridview.setOnItemClickListener(this);
            params.height = gridViewDisplayHeight;
            rl_gridview.setLayoutParams(params);
            rl_attachment.addView(rl_gridview);
        }
    }

    private void initEvent() {
        topBack.setOnClickListener(this);
        topRight.setOnClickListener(this);
        titlePopup.setOnItemOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_left:
                finishActivity();
                break;
            case R.id.top_right:
                titlePopup.show(rl_top);
                break;
            default:
                break;
        }
    }

    /**
     * 分享
     */
    private void share() {
        Intent intent = new Intent();
        intent.setClass(ImgTextRecordDetailActivity.this, ImgTextRecordShareActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("recordModel", recordModel);
        intent.putExtras(bundle);
        startActivity(intent, false);
    }

    /**
     * 重新发表
     */
    private void rePublish() {
        // Categories 5 and 7 reopen in NewDiaryActivity, with isFromDiary true only for 5. Every
        // other category, including 6, goes to NewMemorialActivity. Both paths pass the record and
        // ACTION_UPLOAD.
        if ((categoryId == 5) || (categoryId == 7)) {
            Intent intent = new Intent(ImgTextRecordDetailActivity.this, NewDiaryActivity.class);
            if (categoryId == 5)
                intent.putExtra("isFromDiary", true);
            else
                intent.putExtra("isFromDiary", false);
            Bundle bundle = new Bundle();
            bundle.putSerializable("recordModel", recordModel);
            intent.putExtras(bundle);
            intent.putExtra("action", NewMemorialActivity.ACTION_UPLOAD);
            startActivity(intent, false);
        } else {
            Intent intent = new Intent(ImgTextRecordDetailActivity.this, NewMemorialActivity.class);
            intent.putExtra("action", NewMemorialActivity.ACTION_UPLOAD);
            Bundle bundle = new Bundle();
            bundle.putSerializable("recordModel", recordModel);
            intent.putExtras(bundle);
            startActivity(intent, false);
        }
    }

    private void confirmDelete() {
        // Cancel only closes the dialog. Confirm starts a new DeleteTask each time it is pressed.
        new AlertDialog.Builder(ImgTextRecordDetailActivity.this).setMessage("确定删除本条纪念日记录吗?").setNegativeButton(
                "取消", new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setPositiveButton("确定", new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DeleteTask().execute();
            }
        }).create().show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every path is converted and passed in imgList order, the same order the adapter shows,
        // so the tapped position indexes the right image.
        ArrayList<String> photoList = new ArrayList<String>();
        for (int i = 0; i < imgList.size(); i++) {
            photoList.add(localPathConvert(imgList.get(i)));
        }
        imageBrower(position, photoList);
    }

    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(ImgTextRecordDetailActivity.this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * 将本地存储路径转换为 file:// 地址
     */
    private String localPathConvert(String url) {
        if (url.startsWith("/storage/emulated/0/")) {
            String replaceMent = "file:///mnt/sdcard/";
            String toReplace = "/storage/emulated/0/";
            url = url.replace(toReplace, replaceMent);
        }
        return url;
    }

    /**
     * onPreExecute runs on the UI thread and decides which path is taken. Offline with an uploaded
     * record, the task is cancelled, so onPostExecute does not run. Offline with a local-only
     * record, the row is deleted at once. Online, a progress dialog is shown while doInBackground
     * works.
     */
    class DeleteTask extends AsyncTask<Void, Void, DeleteRecordResponse> {
        private ProgressDialog progressDialog = null;
        /**
         * Set in onPreExecute and read in onPostExecute to choose between the server-result branch
         * and the offline branch.
         */
        private boolean isNetworkAvailable = false;

        @Override
        protected DeleteRecordResponse doInBackground(Void... params) {
            // Only uploaded records are sent to the server. The local row goes once the server has
            // deleted the record, or at once for a record that never reached it.
            DeleteRecordResponse result = recordModel.isUploaded() ? DeleteRecordRequest.DeleteDiary(recordModel.getRecordId() + "") : new DeleteRecordResponse();
            // A null result or an ApiError leaves the local row in place, so the record stays
            // listed when the server did not delete it.
            if (result != null && result.getError() == null) {
                deleteLocalRecord();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (NetUtil.getNetworkState(ImgTextRecordDetailActivity.this) == NetUtil.NETWORN_NONE) {
                isNetworkAvailable = false;
                if (recordModel.isUploaded()) {
                    Toast.makeText(ImgTextRecordDetailActivity.this, "删除失败，网络不可用", Toast.LENGTH_SHORT).show();
                    cancel(true);
                } else {
                    deleteLocalRecord();
                }

            } else {
                isNetworkAvailable = true;
                progressDialog = DialogUtil.showDialogNoTitle(ImgTextRecordDetailActivity.this, "请稍候....");
            }
        }

        @Override
        protected void onPostExecute(DeleteRecordResponse result) {
            super.onPostExecute(result);
            try {
                DialogUtil.dismiss(progressDialog);
                if (isNetworkAvailable) {
                    if (result != null) {
                        ApiError error = result.getError();
                        // Success is handled only when handleApiError returns true for this error.
                        // Otherwise the screen stays open with the record.
                        if (RequestErrorHandler.handleApiError(error, ImgTextRecordDetailActivity.this)) {
                            // Static flags tell the matching list screen to reload: categories 5
                            // and 7 set the diary list flag, and category 6 sets the memorial list
                            // flag.
                            if ((categoryId == 5) || (categoryId == 7))
                                DiaryListActivity.isRecordChanged = true;
                            else if (categoryId == 6)
                                MemorialListActivity.isRecordChanged = true;
                            Toast.makeText(ImgTextRecordDetailActivity.this, "删除记录成功", Toast.LENGTH_SHORT).show();
                            finishActivity();
                        }
                    } else {
                        // A null response (no result from the request) shows the failure toast and
                        // keeps the screen open.
                        Toast.makeText(ImgTextRecordDetailActivity.this, "删除记录失败", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Reached only for a record that was never uploaded, since offline uploaded
                    // records were cancelled earlier. It reports success and flags the list but
                    // does not finish this screen.
                    if ((categoryId == 5) || (categoryId == 7))
                        DiaryListActivity.isRecordChanged = true;
                    else if (categoryId == 6)
                        MemorialListActivity.isRecordChanged = true;
                    Toast.makeText(ImgTextRecordDetailActivity.this, "删除记录成功", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Dismisses the dialog again if an exception above skipped the earlier dismiss.
                if (progressDialog != null && progressDialog.isShowing()) {
                    DialogUtil.dismiss(progressDialog);
                }
            }
        }
    }

    /**
     * 删除本地记录
     */
    private void deleteLocalRecord() {
        try {
            // Deletes the row matching this user's userid (a TXYActivity field) and the record's
            // local id, not its server recordId. It is called from both the UI thread and the
            // background thread. Failures are only printed, so the caller still reports success.
            FinalDb fdb = FinalDb.create(ImgTextRecordDetailActivity.this, "babyfun.db");
            String whereArg = " userid = " + userid + " and id = " + recordModel.getId();
            fdb.deleteByWhere(DiaryTypeModel.class, whereArg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
