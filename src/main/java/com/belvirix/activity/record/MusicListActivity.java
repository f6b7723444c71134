/*
 * Shows the user's heart-rate or soothing music records, chosen by the "isFromPlacify" extra, as a
 * paged pull-to-refresh list whose rows always come from the local database. onResume first shows
 * page one from the database and then starts GetMusicRecordListAsync. When the server answers,
 * records whose ids are not yet in localRecordSparseArray are saved to the database, the local
 * list is queried again, and the requested page is cut from it. Paging state (pageIndex,
 * isNoMoreData, isRefreshing, isLoadingMore) is shared between the list callbacks and the task.
 * Tapping a row either hands it back to the caller as a result while sharing or opens a detail
 * screen.
 */
package com.belvirix.activity.record;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.activity.info.NewThreadActivity;
import com.belvirix.adapter.MusicRecordAdapter;
import com.belvirix.api.request.NewMusicRequest;
import com.belvirix.api.response.AllRecordListResponse;
import com.belvirix.app.TXYActivity;
import com.belvirix.model.FetalTypeModel;
import com.belvirix.util.common.NetUtil;
import com.belvirix.view.xlistview.XListView;
import com.babyfunlib.afinal.db.sqlite.FinalDb;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.components.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述： 我的音乐（音乐分两种）
 * <p/>
 * 记录先从本地数据库取出显示，再请求接口-查看返回的数据中否存在DB内ID-如果存在则跳过更新-不存在则添加
 */
public class MusicListActivity extends TXYActivity implements
        XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "MusicRecordListActivity";
    /**
     * Static, so it outlives this instance; onResume reloads everything while it is true and then
     * sets it back to false.
     */
    public static boolean isRecordChanged = false; // 是否有记录新增属性

    private boolean isNetworkAvailable; // 标记网络是否可用
    private View vertical_line;
    private MusicRecordAdapter mAdapter; // 数据适配器
    private XListView xlvRecord; // 列表对象
    /**
     * Rows handed to the adapter, built page by page from localRecordList.
     */
    private List<FetalTypeModel> showRecordList = new ArrayList<FetalTypeModel>();
    /**
     * Every matching database row, newest first, as loaded by queryData; all paging slices are
     * taken from here.
     */
    private List<FetalTypeModel> localRecordList = new ArrayList<FetalTypeModel>();
    // 查找  指定ID的记录是否存在（优化查询时间）
    private SparseIntArray localRecordSparseArray = new SparseIntArray();   // 本地数据库查询记录SparseIntArray数组
    private boolean isRefreshing = false; // 正在刷新标记
    private boolean isLoadingMore = false; // 正在加载更多标记
    /**
     * Starts at 1; onRefresh sets it back to 1 and onLoadMore advances it.
     */
    private int pageIndex = 1; // 页索引
    private int PAGE_SIZE = 10; // 页签大小
    /**
     * Set when the last page shown held fewer than PAGE_SIZE rows; onLoadMore then only closes the
     * footer.
     */
    private boolean isNoMoreData = false; // 没有更多数据标记
    private boolean isFromPlacify = false; // 是否从安抚音乐列表页带过来
    private boolean isFirstLoading = true; // 是否为第一次加载
    /**
     * Chooses which list onItemClick reads a tapped row from.
     */
    private boolean isUseLocalData = false; // 是否采用本地数据，从本地数据库加载数据
    private boolean isToShare = false;   // 是否需要用到分享点击的操作
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detect_record_list);
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        //当从新建贴子页过来时数据需要接收并进行判断
        isToShare = getIntent().getBooleanExtra("isToShare", false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //页面初始化完成后开启数据加载并显示进度dialog
        if (isFirstLoading || isRecordChanged) {
            // The progress dialog is shown only for the first load; reloads caused by
            // isRecordChanged show no dialog.
            if(isFirstLoading){
                // The dialog is cancelable; dismissing it early doesn't stop the first load, so
                // the next onResume doesn't load again.
                progressDialog = DialogUtil.showDialogNoTitle(this, "正在加载数据...");
                progressDialog.setCancelable(true);
            }
            if (isRecordChanged) {// 如果发现有记录更新，则进行数据的重新加载-清空之前查询的数据
                // Both lists must be emptied because showFirstPage and queryData append rather
                // than replace; without this every row would appear twice.
                localRecordList.clear();
                showRecordList.clear();
            }
            // 调用方法显示第一页
            showFirstPage();
            //模仿下拉刷新行为，这样显示主界面将在后台并行加载数据
            onRefresh();
            // 恢复常规值
            isRecordChanged = false;
            isFirstLoading = false;
        }
    }

    private void initView() {
        vertical_line = findViewById(R.id.vertical_line);
        // Read here, before the title, the adapter and queryData depend on it.
        isFromPlacify = getIntent().getBooleanExtra("isFromPlacify", false);
        //初始化标题页
        topBack = (ImageView) findViewById(R.id.top_left);
        topBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_back_selector));
        topTitle = (TextView) findViewById(R.id.top_title);
        if (isFromPlacify)
            topTitle.setText("安抚音乐");
        else
            topTitle.setText("胎心音乐");
        topRight = (ImageView) findViewById(R.id.top_right);
        topRight.setImageDrawable(getResources().getDrawable(R.drawable.btn_top_add_selector));
        //初始化XListView
        xlvRecord = (XListView) findViewById(R.id.recordList);
        xlvRecord.setReftimeVisible(false);
        //开启数据适配器
        mAdapter = new MusicRecordAdapter(this, showRecordList, isFromPlacify);
        xlvRecord.setAdapter(mAdapter);
    }

    private void initEvent() {
        // 监听顶部导航栏按钮
        topBack.setOnClickListener(this);
        topRight.setOnClickListener(this);
        // 设置监听器
        xlvRecord.setPullLoadEnable(true);
        xlvRecord.setPullRefreshEnable(true);
        xlvRecord.setXListViewListener(this);
        xlvRecord.setOnItemClickListener(this);
    }


    // 加载第一页数据-先从本地数据库加载，然后服务器数据后加载
    private void showFirstPage() {
        // 1.查询本地数据库
        queryData();
        // 2.加载SparseIntArray
        initIdSparseArraay();
        // 3.从本地获取本地缓存数据
        List<FetalTypeModel> localPage = getLocalPage(1);
        if (localPage != null) {
            showRecordList.addAll(localPage); // 加入集合-进行显示
            // The divider line is hidden when page one has no rows, that is when the database
            // holds no matching record.
            if (localPage.size() == 0) {
                vertical_line.setVisibility(View.GONE);
            }
        } else {
            vertical_line.setVisibility(View.GONE);
        }
        mAdapter.setDataList(showRecordList);    // 设置列表数据
    }

    // 2.第三步：查询DB获得FetalTypeModel List
    private void queryData() {
        try {
            // Rows are filtered by the current user and by category 4 when isFromPlacify is set, 3
            // otherwise, newest createon first.
            FinalDb fdb = FinalDb.create(this, "babyfun.db");
            String orderby = " createon desc";
            String whereArg = "";
            if (isFromPlacify) {
                whereArg = "user_id = " + userid + " and categoryid = 4";
            } else {
                whereArg = "user_id = " + userid + " and categoryid = 3";
            }
            // Appends, so callers clear localRecordList first when they need a fresh copy; a
            // failed query is only logged and leaves the list as it was.
            localRecordList.addAll(fdb.findAllByWhere(FetalTypeModel.class, whereArg, orderby));
            Log.v(TAG, "localRecordList size is " + localRecordList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 3.第四步：将本地查询数据的ID放入SparseIntArray索引集合
    private void initIdSparseArraay() {
        for (int i = 0; i < localRecordList.size(); i++) {
            int contentid = localRecordList.get(i).getContentid();
            // Negative ids are left out of the index.
            if (contentid >= 0) {
                // Key and value are the same id, so a lookup returns the id itself when present
                // and 0 when absent.
                localRecordSparseArray.put(contentid, contentid);
            }
        }
    }

    // 4.获取本地某一页签-内容数据
    private List<FetalTypeModel> getLocalPage(int pageIndex) {
        Log.v(TAG, "getLocalPageList method executed");
        int localSize = localRecordList.size();
        // With PAGE_SIZE 10, page 3 starts at offset 20; with 23 local rows the loop copies
        // indices 20 to 22 and returns 3 rows, while page 4 (offset 30) returns an empty list.
        int offset = PAGE_SIZE * (pageIndex - 1);
        List<FetalTypeModel> getLocalList = new ArrayList<FetalTypeModel>();
        // 从本地获取数据，注意数据集合越界
        if (localSize >= offset + 1) {
            for (int i = offset; i < offset + PAGE_SIZE && i < localSize; i++) {
                getLocalList.add(localRecordList.get(i));
            }
        }
        return getLocalList;
    }

    // 5.更新DB数据-1.查询数据-2.通过ID开更新数据库
    private void updateDBAndRequery(List<FetalTypeModel> netList) {
        boolean isNeedRequery = false;  //是否需要从数据库重新查询的判断标记
        for (int i = 0; i < netList.size(); i++) {
            int contentid = netList.get(i).getContentid();
            // SparseIntArray.get returns 0 for a missing key; because stored values equal their
            // keys, 0 means this server record is not yet in the database.
            if (localRecordSparseArray.get(contentid) == 0) { // 不存在
                // 执行添加DB操作
                localRecordSparseArray.put(contentid, contentid);
                isNeedRequery = true;
                FetalTypeModel record = netList.get(i);
                // 标记为已上传
                record.setUploaded(true);
                try {
                    // A failed save is only logged; the id stays in the index, so that record is
                    // not tried again while this screen lives.
                    FinalDb fdb = FinalDb.create(this, "babyfun.db", true);
                    fdb.save(record);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        //查询本地数据库并赋值本地数据集
        if (isNeedRequery) {
            // The database is read again only when something was inserted, so new rows take their
            // place in createon order before any page is cut.
            localRecordList.clear();
            queryData();
        }
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // A refresh always restarts at page one; onPostExecute then clears showRecordList and
        // rebuilds it.
        pageIndex = 1;
        // Arguments go in the order user id, page index, page size, as doInBackground reads them.
        new GetMusicRecordListAsync().execute(String.valueOf(userid),
                String.valueOf(pageIndex), String.valueOf(PAGE_SIZE));
    }

    @Override
    public void onLoadMore() {
        isLoadingMore = true;
        // With no more data, the page counter stays put and only the footer spinner is closed.
        if (!isNoMoreData) {
            pageIndex++;
            new GetMusicRecordListAsync().execute(String.valueOf(userid),
                    String.valueOf(pageIndex), String.valueOf(PAGE_SIZE));
        } else {
            stopLoading();
        }
    }

    public void stopLoading() {
        // Only one flag is cleared per call, refresh first; a load-more still in progress during a
        // refresh stays marked until the next call.
        if (isRefreshing) {
            xlvRecord.stopRefresh();
            isRefreshing = false;
        } else if (isLoadingMore) {
            xlvRecord.stopLoadMore();
            isLoadingMore = false;
        }
    }

    // 音乐列表Item点击-分享时返回新建帖子页，否则打开详情页
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows count in the adapter position, so they are subtracted; a tap on a header
        // gives a negative position and is ignored below.
        position = position - xlvRecord.getHeaderViewsCount();
        FetalTypeModel model = null;
        // 必须判断集合数组越界
        if (isUseLocalData && position >= 0 && position < localRecordList.size()) {
            model = localRecordList.get(position);
        } else if (!isUseLocalData && position >= 0 && position < showRecordList.size()) {
            model = showRecordList.get(position);
        } else
            return;

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        model.setFromType(1);
        bundle.putSerializable("recordModel", model);
        intent.putExtras(bundle);
        // While sharing, the tapped record goes back to the caller with result code 103 for
        // heart-rate music or 104 for soothing music; otherwise MusicDetailActivity opens with it.
        if (isToShare && !isFromPlacify) {
            //进行心率更新Intent
            intent.setClass(this, NewThreadActivity.class);
            setResult(103, intent);
            finishActivity();
        } else if (isToShare && isFromPlacify) {
            //进行安抚音乐的Intent
            intent.setClass(this, NewThreadActivity.class);
            setResult(104, intent);
            finishActivity();
        } else {
            //正常情况下，这里是胎教音乐的详情页，胎教音乐的安抚音乐用的同一个详情页
            intent.setClass(this, MusicDetailActivity.class);
            startActivity(intent, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.top_left:
                finishActivity();
                break;
            // 合成-音乐合成界面
            case R.id.top_right:
                Intent intent = new Intent();
                intent.setClass(this, MixMusicActivity.class);
                // The title and flag tell the mixing screen which kind of music to build.
                if (isFromPlacify) {
                    intent.putExtra("title", "合成安抚音乐");
                } else {
                    intent.putExtra("title", "合成胎心音乐");
                }
                intent.putExtra("isFromPlacify", isFromPlacify);
                startActivity(intent, false);
                break;

            default:
                break;
        }
    }

    /**
     * 异步-心率音乐列表获取
     */
    private class GetMusicRecordListAsync extends
            AsyncTask<String, Void, AllRecordListResponse> {
        protected AllRecordListResponse doInBackground(String... params) {
            AllRecordListResponse response = null;
            // When onPreExecute found no network, no request is made and null is returned, which
            // onPostExecute handles like a failed request.
            if (isNetworkAvailable) {
                if (isFromPlacify) {
                    response = NewMusicRequest.GetPlacifyMusicList(params[0],
                            params[1], params[2]);
                } else {
                    response = NewMusicRequest.GetHrMusicList(params[0],
                            params[1], params[2]);
                }
            }
            return response;
        }

        protected void onPostExecute(AllRecordListResponse result) {
            super.onPostExecute(result);
            try {
                // The server list only updates the database; what is displayed below is always cut
                // from localRecordList, so offline or after an API error the page still shows
                // local rows.
                if (isNetworkAvailable && result != null) {
                    ApiError error = result.getError();
                    if (RequestErrorHandler.handleApiError(error,
                            MusicListActivity.this)) {
                        List<FetalTypeModel> netList = result.getList();
                        Log.v("获取网络记录列表成功", "获取记录数：" + netList.size());
                        // 执行数据库更新操作并对比查询
                        updateDBAndRequery(netList);
                    } else {
                        Log.v("获取网络记录列表失败", error.getErrMsg());
                    }
                }
                // Page one replaces the shown rows; later pages append to them.
                if (pageIndex == 1) {
                    showRecordList.clear();
                }
                List<FetalTypeModel> localPage = getLocalPage(pageIndex);
                if (localPage != null) {
                    showRecordList.addAll(localPage); // 加入集合-进行显示
                    mAdapter.setDataList(showRecordList);
                    // A short page ends paging: with 23 local rows, pages 1 and 2 give 10 rows
                    // each and page 3 gives 3, so isNoMoreData becomes true and the footer shows
                    // no more data.
                    if (localPage.size() < PAGE_SIZE) {
                        isNoMoreData = true;
                        xlvRecord.setNoMoreData();
                    } else {
                        xlvRecord.setHasMoreData();
                        isNoMoreData = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The dialog exists only from the first load, and closing it also marks that load
                // done; stopLoading then closes whichever pull indicator started this task.
                if(progressDialog!=null && progressDialog.isShowing()) {
                    DialogUtil.dismiss(progressDialog);
                    isFirstLoading = false;
                }
                stopLoading();
            }
        }

        /**
         * Runs on the main thread before doInBackground, so the network flag is set before the
         * background request reads it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            // 0 表示无网络
            if (NetUtil.getNetworkState(MusicListActivity.this) == NetUtil.NETWORN_NONE)
                isNetworkAvailable = false;
            else
                isNetworkAvailable = true;
        }
    }
}
