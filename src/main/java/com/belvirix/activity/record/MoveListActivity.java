/*
 * Lists the user's saved fetal-movement records page by page from the local database, and merges
 * records fetched from the network into that database. On first show, or when the static
 * isRecordChanged flag is set, onResume reloads the local records, shows page one and starts a
 * refresh. Each GetMoveRecordListAsync fetches one page. Records whose contentid is not yet known
 * locally are saved, the database is queried again, and the matching local page is shown.
 * Pull-to-refresh resets to page 1; load-more advances pageIndex until a short page marks the end.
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
import com.belvirix.adapter.MoveRecordAdapter;
import com.belvirix.api.request.NewMoveRequest;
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
 * 
* @Description:胎动记录
 */
public class MoveListActivity extends TXYActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "MoveListActivity";
	/**
	 * Static so other screens can request a reload; onResume clears it after reloading.
	 */
	public static boolean isRecordChanged = false;
	private XListView xlvRecord;

	private List<FetalTypeModel> localRecordList = new ArrayList<FetalTypeModel>(); // 本地记录(本地db取回)
	private List<FetalTypeModel> showRecordList = new ArrayList<FetalTypeModel>(); // 显示用记录列表
	
	private MoveRecordAdapter mAdapter;
	/**
	 * Set of contentids already stored locally; each key maps to itself.
	 */
	private SparseIntArray localRecordSparseArray = new SparseIntArray();

	private ImageView topBack;   //头部左侧返回
	private TextView tvTitle;   //头部标题
	private View vertical_line; //中间线

	private boolean isNetworkAvailable; // 网络是否正常可用
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	/**
	 * Page number of the most recent request; 1-based.
	 */
	private int pageIndex = 1;
	private int PAGE_SIZE = 10;
	private boolean isNoMoreData = false;// 是否已经加载完数据
	private boolean isFirstLoading = true;
	private boolean isUseLocalData = false; // 是否使用本地数据
	// 加载提示对话框
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detect_record_list);
		initView();
		initEvent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A reload happens only on first display or after a change is flagged; otherwise returning
		// to this screen keeps the current list.
		if(isFirstLoading || isRecordChanged){
			if(isFirstLoading){
				progressDialog = DialogUtil.showDialogNoTitle(this, "正在加载数据...");
				progressDialog.setCancelable(true);
			}
	        // Both lists are emptied first because queryData appends and showFirstPage adds, so a
	        // reload would otherwise duplicate rows.
	        localRecordList.clear();
	        showRecordList.clear();
	        showFirstPage();
	    	onRefresh();
	    	isRecordChanged = false;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		vertical_line = findViewById(R.id.vertical_line);
		topBack = (ImageView) findViewById(R.id.top_left);
		topBack.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_back_selector));
		topBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.top_title);
		tvTitle.setText("胎动记录");
		topRight = (ImageView) findViewById(R.id.top_right);
		topRight.setImageDrawable(getResources().getDrawable(
				R.drawable.btn_top_add_selector));
		topRight.setOnClickListener(this);
		xlvRecord = (XListView)findViewById(R.id.recordList);
		xlvRecord.setReftimeVisible(false);
		// listview适配
		mAdapter = new MoveRecordAdapter(this, showRecordList);
		xlvRecord.setAdapter(mAdapter);
	}
	
	/**
	 * 显示第一页数据
	 */
	private void showFirstPage(){
		
		queryData();
		initIdSparseArraay();
		List<FetalTypeModel> localPage = getLocalPage(1);
		// getLocalPage always returns a list, so only the empty case hides the line here.
		if(null != localPage){
			showRecordList.addAll(localPage);
			if(localPage.size() == 0){
				vertical_line.setVisibility(View.GONE);
			}
		}else{
			vertical_line.setVisibility(View.GONE);
		}
		mAdapter.setDataList(showRecordList);
	}
	
	/**
	 * 从本地数据库中取出所有胎动数据记录
	 */
	private void queryData (){
		try{
			FinalDb fdb = FinalDb.create(this, "babyfun.db");
			String orderby = " createon desc";
			// Selects this user's records with category 2, newest first by createon; the rows are
			// appended to localRecordList.
			String whereArg = "user_id = " + userid + " and categoryid = 2";
			localRecordList.addAll(fdb.findAllByWhere(FetalTypeModel.class, whereArg, orderby));
			Log.v(TAG, "localRecordList size is " + localRecordList.size());
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据本地记录列表生成SparseArray
	 */
	private void initIdSparseArraay(){
		
		for (int i = 0; i < localRecordList.size(); i++) {
			int contentid = localRecordList.get(i).getContentid();
			// Only non-negative ids are recorded in the set.
			if (contentid >= 0) {
				localRecordSparseArray.put(contentid, contentid);
			}
		}
	}
	
	/**
	 * 做列表分页处理
	 * @return
	 */
	private List<FetalTypeModel> getLocalPage(int pageindex) {
		Log.v(TAG, "getLocalPageList method executed");
		// 本地总数
		int localSize = localRecordList.size();
		// 起始位置
		int firstPos = PAGE_SIZE * (pageindex - 1);
		// Example with PAGE_SIZE 10: page 2 starts at index 10. With 15 local records it returns
		// items 10 to 14; with exactly 10 it returns an empty list.
		List<FetalTypeModel> getLocalList = new ArrayList<FetalTypeModel>();
		// 记录数大于起始位置，则返回PAGE_SIZE条数据
		if (localSize >= firstPos + 1) {
			for (int i = firstPos; i < firstPos + PAGE_SIZE; i++) {
				if (i >= localSize) {
					break;
				}
				getLocalList.add(localRecordList.get(i));
			}
		}
		return getLocalList;
	}
	
	private void initEvent() {
		xlvRecord.setPullLoadEnable(true);
		xlvRecord.setPullRefreshEnable(true);
		xlvRecord.setXListViewListener(this);
		xlvRecord.setOnItemClickListener(this);
	}

	@Override
	public void onRefresh() {
		// A refresh always restarts from page 1; the task remembers this page when it starts.
		this.isRefreshing = true;
		this.pageIndex = 1;
		new GetMoveRecordListAsync().execute(String.valueOf(userid),
				String.valueOf(pageIndex), String.valueOf(PAGE_SIZE));
	}

	@Override
	public void onLoadMore() {
		this.isLoadingMore = true;
		// Once a short page has been seen, load-more makes no request and only ends the spinner.
		if (!isNoMoreData) {
			this.pageIndex++;
			new GetMoveRecordListAsync().execute(String.valueOf(userid),
					String.valueOf(pageIndex), String.valueOf(PAGE_SIZE));
		} else {
			stopLoading();
		}
	}

	public void stopLoading() {
		// Only one of the two spinners is stopped per call, and refresh is checked first.
		if (isRefreshing) {
			xlvRecord.stopRefresh();
			isRefreshing = false;
		} else if (isLoadingMore) {
			xlvRecord.stopLoadMore();
			isLoadingMore = false;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finishActivity();
			break;
		case R.id.top_right:
			Intent intent = new Intent(this, MoveActivity.class);
			startActivity(intent, false);
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		FetalTypeModel model = null;
		// List header rows are subtracted so the position maps onto the data list. A click on a
		// header, or outside the list, is ignored.
		int realPos = position - xlvRecord.getHeaderViewsCount();
		if (isUseLocalData && (realPos >= 0 && realPos < localRecordList.size())) {
			model = localRecordList.get(realPos);
		} else if (!isUseLocalData && (realPos >= 0 && realPos < showRecordList.size())) {
			model = showRecordList.get(realPos);
		} else {
			return;
		}
		Intent intent = new Intent(this, MoveResultActivity.class);
		Bundle bundle = new Bundle();
		// Tells the result screen the record came from this list; MoveActivity sets 0 for a new
		// record.
		model.setFromType(1);
		bundle.putSerializable("recordmodel", model); /** 传递参数 **/
		intent.putExtras(bundle);
		startActivity(intent, false);
	}

	private class GetMoveRecordListAsync extends
			AsyncTask<String, Void, AllRecordListResponse> {

		private int page; // the page this task loads, which a later load-more does not change

		@Override
		protected AllRecordListResponse doInBackground(String... params) {
			// No request is made when onPreExecute found no network; onPostExecute then shows
			// local data only.
			return !isNetworkAvailable ? null : NewMoveRequest.GetFetalMoveList(
					params[0], params[1], params[2]); /**userid : pageindex : pagesize**/
		}

		@Override
		protected void onPostExecute(AllRecordListResponse result) {
			super.onPostExecute(result);
			try{
				// Even when the network fails, the local page is still shown below, so the list
				// works offline.
				if (!isNetworkAvailable) {// 网络不可用
				} else if (result != null) {// 网络可用且正常返回
					ApiError error = result.getError();
					if (RequestErrorHandler.handleApiError(error, MoveListActivity.this)) {
						List<FetalTypeModel> netList = result.getList();
						Log.v("获取网络记录列表成功", "获取记录数：" + netList.size());
						updateDBAndRequery(netList);
					} else {
						Log.v("获取网络记录列表失败", error.getErrMsg());
					}
				}
				// 显示数据
				if (1 == page) {
					// Page 1 replaces the whole visible list; later pages append to it.
					showRecordList.clear();
				}
				List<FetalTypeModel> localPage = getLocalPage(page);
				if(null != localPage){
					showRecordList.addAll(localPage);
					mAdapter.setDataList(showRecordList);
					// 设置pulllistview显示状态
					if (localPage.size() < PAGE_SIZE) {
						// A page shorter than PAGE_SIZE means the local data is used up, so
						// further load-more requests stop.
						isNoMoreData = true;
						xlvRecord.setNoMoreData();
					} else {
						xlvRecord.setHasMoreData();
						isNoMoreData = false;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// isFirstLoading clears only when the dialog is still showing here. If the user
				// cancelled it, the next onResume loads again with a dialog.
				if (null != progressDialog && progressDialog.isShowing()) {
					DialogUtil.dismiss(progressDialog);
					isFirstLoading = false;
				}
				stopLoading();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The page is read from pageIndex here, on the main thread, before the background work
			// starts.
			page = pageIndex;
			if (NetUtil.getNetworkState(MoveListActivity.this) == NetUtil.NETWORN_NONE) {
				isNetworkAvailable = false;
			} else {
				isNetworkAvailable = true;
			}
		}
	}
	
	/**
	 * 根据网络列表更新本地数据库数据<br>
	 * 保证网上网络数据和本地数据库数据同步
	 * @param netList
	 */
	private void updateDBAndRequery(List<FetalTypeModel> netList){
		
		boolean isNeedRequery = false;
		for (int i = 0; i < netList.size(); i++) {
			int contentid = netList.get(i).getContentid();
			// SparseIntArray returns 0 for an absent key, so a result of 0 is taken to mean the
			// record is not yet stored locally.
			if (localRecordSparseArray.get(contentid) == 0) {
				localRecordSparseArray.put(contentid, contentid);
				isNeedRequery = true;
				FetalTypeModel record = netList.get(i);
				record.setUploaded(true);
				try{
					FinalDb fdb = FinalDb.create(MoveListActivity.this, "babyfun.db", true);
					/**将该记录保存到本地数据库**/
					fdb.save(record);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		// The database is queried again only when at least one new record was saved, so the local
		// list and later pages include it.
		if (isNeedRequery) {
			localRecordList.clear();
			queryData(); // 重新查询
		}
	}
}
