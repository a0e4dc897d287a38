/*
 * Shows the paid orders for a uid read from stored values, as a paged list. onCreate fills the
 * shared request map with uid, ispay, page 1 and count 15. netWorking then runs getValue on a
 * worker thread, which posts a status code to handle; on 200 the handler builds the adapter and
 * the load-more footer. Later pages come from LoadMoreTask, started by tapping the footer text or
 * by the list settling with the footer in view; it rebuilds the same map for the next page and
 * appends the rows to list. The back key and the back button both open the home tab host and
 * finish this screen.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvebex.adapter.IndentHasAdapter;
import com.dalvebex.entity.IndentMsg;
import com.dalvebex.util.DialogFactory;
import com.dalvebex.util.ExitApplication;
import com.dalvebex.util.HttpUtil;
import com.dalvebex.util.JsonTools;
import com.dalvebex.util.UtilTools;
import com.dalvebex.util.ViewTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficAidIndentHasPay extends Activity implements OnScrollListener{
	
	
	/**
	 * Rows behind the adapter. getValue replaces this reference with the first page, and
	 * LoadMoreTask appends to that same instance, so the adapter is built only after the first
	 * page arrives.
	 */
	private List<IndentMsg> list = new ArrayList<IndentMsg>();
	private ListView listview ;
	private Button go_back ;
	private TextView login_title ;
	private LinearLayout show ;
	private IndentHasAdapter adapter ;
	private View btMoreView = null;
	private TextView loadMoreText = null;
	private ProgressBar loadMoreProgress = null;
	/**
	 * Last visible position, set by onScroll. With the footer attached it equals
	 * adapter.getCount() exactly when the footer is on screen.
	 */
	private int lastVisibleIndex;
	private ViewTools viewTools = new ViewTools(this) ;
	private UtilTools utilTools = new UtilTools() ;
	/**
	 * Request parameters shared by getValue and LoadMoreTask; LoadMoreTask rewrites page before
	 * each further request.
	 */
	private Map<String,String> map = new HashMap<String ,String>() ;
	private Dialog mDialog = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_indenthaspay);
		ExitApplication.getInstance().addActivity(this) ;
		map.clear() ;
		// A stored user id is preferred. Otherwise an 11-character stored phone value serves as
		// uid, and any other length falls back to a fixed uid string.
		if(this.utilTools.getValue(this,"traffic","isUser").equals("true")){
			map.put("uid",this.utilTools.getValue(this,"traffic","id")) ;
		}else{
			String phone = this.utilTools.getValue(this,"traffic","tel") ;
			if(phone.length()==11){
				map.put("uid",phone) ;
			}else{
				map.put("uid","909930930393443402") ;
			}
		}
		map.put("ispay","1") ;
		map.put("page","1") ;
		map.put("count","15") ;
		netWorking() ;
		initItem() ;
		
	}
	
	
	private void initItem(){
		login_title = (TextView)this.findViewById(R.id.login_title) ;
		show = (LinearLayout)this.findViewById(R.id.show) ;
		btMoreView = this.getLayoutInflater().inflate(R.layout.traffic_moredata,null);
		loadMoreText = (TextView) btMoreView.findViewById(R.id.txt_load);
		loadMoreProgress = (ProgressBar) btMoreView.findViewById(R.id.pg);
		listview = (ListView)this.findViewById(R.id.list_forhaspay) ;
		listview.setOnScrollListener(this) ;
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The footer sits at position adapter.getCount(), for example 15 when 15 rows are
				// loaded, so tapping it opens no detail screen. Any other position indexes list
				// directly.
				if(position != adapter.getCount()){
					Intent intent = new Intent(TrafficAidIndentHasPay.this,TrafficAidIndentMsgActivity.class) ;
					intent.putExtra("indentID",list.get(position).getIndent()) ;
					startActivity(intent) ;
				}
				
			}
		});
		
		go_back = (Button)this.findViewById(R.id.go_back) ;
		go_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(TrafficAidIndentHasPay.this,HomeTabHostAcitivity.class) ;
				TrafficAidIndentHasPay.this.startActivity(intent) ;
				TrafficAidIndentHasPay.this.finish() ;
			}
		});
		loadMoreText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadMoreText.setText("正在努力加载...");
			    loadMoreProgress.setVisibility(View.VISIBLE);
			    LoadMoreTask lmt = new LoadMoreTask();
				lmt.execute("");
			}
		});
	}
	  
	 @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		 // Example: with the first visible item at 10 and 6 items visible this gives 15, which is
		 // the footer's position when 15 rows are loaded.
		 lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads the next page only when scrolling stops with the footer as the last visible item.
		if(scrollState==OnScrollListener.SCROLL_STATE_IDLE&&lastVisibleIndex==adapter.getCount()){
			loadMoreText.setText("正在努力加载...");
            loadMoreProgress.setVisibility(View.VISIBLE);
            LoadMoreTask lmt = new LoadMoreTask();
			lmt.execute("");
		}
		
	}

	private Handler handle = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg) ;
			// Codes from getValue are 100 for no orders or an unreadable reply, 200 for a loaded
			// first page and 500 for a network or server failure. Each case dismisses the dialog
			// opened by netWorking.
			int num = msg.getData().getInt("msg") ;
			switch(num){
				case 100:
					mDialog.dismiss() ;
					viewTools.showToast("暂时没有订单") ;
					show.setVisibility(View.VISIBLE) ;
				break ;
				case 200:
					mDialog.dismiss() ;
					adapter = new IndentHasAdapter(TrafficAidIndentHasPay.this,list) ;
					adapter.notifyDataSetChanged() ;
					// The footer is added before setAdapter, which older ListView versions
					// require. The adapter wraps list itself, so rows added later by addAll appear
					// after notifyDataSetChanged.
					listview.addFooterView(btMoreView);
					listview.setAdapter(adapter) ;
					loadMoreText.setVisibility(View.VISIBLE);
					login_title.setText("已支付订单列表("+list.size()+")") ;
					if(list.size()==0){
						show.setVisibility(View.VISIBLE) ;
					}else{
						show.setVisibility(View.GONE) ;
					}
					
				break ;
				case 500:
					mDialog.dismiss() ;
					viewTools.showToast("网络连接失败") ;	
					show.setVisibility(View.VISIBLE) ;
				break ;
			}
		}
	};
	
	private void netWorking(){
		showRequestDialog("正在获取订单...") ;
		new Thread(){
			@Override
			public void run(){
				// The HTTP call runs off the main thread. Only the status code goes back through
				// handle, which touches the views on the main thread.
				int num = getValue() ;
				Bundle bundle = new Bundle() ;
				bundle.putInt("msg", num) ;
				Message msg = new Message() ;
				msg.setData(bundle) ;
				handle.sendMessage(msg) ;
			}
		}.start() ;
	}
	
	private int getValue(){
		// Returns 500 for HttpPost's "-1" or for any result other than 101 and 102. It returns 200
		// after parsing the rows into list for 101, and 100 for 102 or when the reply cannot be
		// parsed.
		String value = HttpUtil.HttpPost(HttpUtil.url, "GetIndentInfoByUidAndIspPay", map) ;
		if(value.equals("-1")){
			return 500 ;
		}
		try{
			String temp = JsonTools.getResultString(value) ;
			if(temp.equals("101")){
				list = JsonTools.getIndentInfoHasPay(value) ;
				return 200; 
			}else if(temp.equals("102")){
				return 100 ;
			}else{
				return 500 ;
			}
		}catch(Exception e){
			return 100 ;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void showRequestDialog(String value){
		// Dismisses any earlier dialog so that only one request dialog is shown at a time.
		if(mDialog != null){
			mDialog.dismiss() ;
			mDialog = null ;
		}
		mDialog = DialogFactory.creatRequestDialog(this, value, true);
		mDialog.show() ;
	}
	
	
	
	private final class LoadMoreTask extends AsyncTask<String, Void, String> {
		// Rows read in the background; they join the adapter's list on the UI thread.
		private List<IndentMsg> more = new ArrayList<IndentMsg>();
		 @Override
		protected String doInBackground(String... params) {

			String re = "200";
			// The count excludes the footer. A multiple of 15 means the last page was full and
			// another page may exist. Example: 30 rows requests page 3, while 37 rows skips the
			// request and reports that there are no more.
			int size = adapter.getCount();
			if (size % 15 == 0) {
				int n = size / 15 + 1;
				// The shared map is rebuilt for the next page, with the uid that onCreate chose.
				String uid = map.get("uid") ;
				map.clear() ;
				map.put("uid",uid) ;
				map.put("ispay","1") ;
				map.put("page",n+"") ;
				map.put("count","15") ;
				String res = HttpUtil.HttpPost(HttpUtil.url, "GetIndentInfoByUidAndIspPay", map) ;
				// HttpPost's "-1" is a network failure, as in getValue, and not "no more orders".
				String temp = res.equals("-1") ? res : JsonTools.getResultString(res) ;
				// Each data entry keeps only indent, total and state. On a JSON error, the rows
				// read before it stay in more and the task still reports 100.
				if(temp.equals("101")){
					try {
						JSONObject busObject = new JSONObject(res);
						JSONArray busArray = busObject.getJSONArray("data");
						for(int i = 0;i < busArray.length();i++){
							JSONObject jsonTemp = busArray.getJSONObject(i);
							IndentMsg im = new IndentMsg() ;
							im.setIndent(jsonTemp.getString("indent")) ;
							im.setTotal(jsonTemp.getString("total")) ;
							im.setState(jsonTemp.getString("state")) ;
							more.add(im) ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// These codes differ from getValue's: 100 means rows were read, 200 means
					// there is no further page and 500 means failure.
					re = "100" ;
				}else if(temp.equals("102")){
					re = "200" ;
				}else{
					re = "500" ;
				}
			} else {
				re = "200";
			}
			return re;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result) ;
			if(result.equals("100")){
				// The new rows are merged here on the main thread, because the adapter reads list.
				list.addAll(more);
				adapter.notifyDataSetChanged();
				login_title.setText("已支付订单列表(" + list.size()+")");
				loadMoreText.setText("加载更多订单...");
				loadMoreText.setVisibility(View.VISIBLE);
				loadMoreProgress.setVisibility(View.GONE);
			}else if(result.equals("200")){
				loadMoreText.setText("加载更多订单...");
				loadMoreText.setVisibility(View.GONE);
				loadMoreProgress.setVisibility(View.GONE);
				// With the footer removed, its position can no longer be reached, so neither a tap
				// nor a scroll starts another load.
				listview.removeFooterView(btMoreView);
				viewTools.showToast("木有订单了") ;
			}else if(result.equals("500")){
				loadMoreText.setText("加载更多订单...");
				loadMoreText.setVisibility(View.VISIBLE);
				// The footer stays visible so the user can try again.
				loadMoreProgress.setVisibility(View.GONE);
				viewTools.showToast("网络连接失败") ;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	/**
	 * 监听back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press acts: it opens the home tab host and finishes this screen. The
		// event is still passed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK )
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent(this, HomeTabHostAcitivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
