/*
 * Runs the vehicle search form: it fetches a server notice in the background, fills the form from
 * the first stored car record and shows any cached notice text. Search validates the plate and
 * frame numbers, inserts or updates the car in the local table by plate, then opens the result
 * list and finishes. A dropdown of saved plates is built once, on the first window focus, after
 * layout has given the plate field a width. Its adapter sends messages to handleMessage, where
 * what 1 selects a row and what 2 deletes one. clx_value is the type code kept in step with the
 * car_clx text by every path that changes the type.
 */
package com.dalvebex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvebex.adapter.OptionsAdapter;
import com.dalvebex.entity.CarInfo;
import com.dalvebex.sql.DBUtil_CarInfo;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrafficAidSerchActivity extends Activity implements Handler.Callback{
	private static final int ICON_LIST_DIALOG = 1;
	private EditText car_cph=null;
	private EditText car_cjh=null;
	private TextView car_clx=null;
	private TextView car_pro=null;
	private TextView notice=null;
	private ImageView pull=null;
	private Button serch=null;
	private Button manager=null;
	
	/**
	 * Created during field initialisation; initData later swaps in a fresh instance before reading
	 * the saved cars.
	 */
	private DBUtil_CarInfo db_car=new DBUtil_CarInfo(this);
	private ViewTools vt=new ViewTools(this);
	private UtilTools ut=new UtilTools();
	
	private PopupWindow selectPopupWindow = null;	
	private ListView listview_pull=null;
	/**
	 * Parallel to list: entry i here is the plate of list entry i, and handleMessage indexes both
	 * with one position, so they must be filled and removed together.
	 */
	private ArrayList<String> datas=new ArrayList<String>();
	private int pwidth;
	private Handler handler=null;
	/**
	 * Stays false until onWindowFocusChanged has built the popup; the pull arrow shows the popup
	 * only once this is true.
	 */
	private boolean flag=false;	
	private OptionsAdapter optionsAdapter=null;
	
	private List<CarInfo> list=new ArrayList<CarInfo>();
	private List<HashMap<String, String>> list_notice=new ArrayList<HashMap<String,String>>();
	
	private EditText parent=null;
	private EditText et=null;
	
	/**
	 * Holds the R.array.clx_value entry matching the text in car_clx; "02" is also the code
	 * restored when every saved plate is deleted, together with the text "小型汽车".
	 */
	private String clx_value="02";//车辆类型代码
	/**
	 * One icon per row of the type dialog; ListItemAdapter takes its row count from this array, so
	 * clx_name must have at least as many entries.
	 */
	private int[] icon=new int[]{
		R.drawable.car11,
		R.drawable.car22,
		R.drawable.car33
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_serch);
		ExitApplication.getInstance().addActivity(this);
		//获取服务器公告信息
		NoticeTask noticetask=new NoticeTask();
		// The result is applied in onPostExecute, so the cached notice set in initItem may show
		// first and be replaced later.
		noticetask.execute("");
		initItem();
	}
	
	//初始化标签
	private void initItem(){
		this.car_cph=(EditText)this.findViewById(R.id.car_cph);
		this.car_cjh=(EditText)this.findViewById(R.id.car_cjh);
		this.pull=(ImageView)this.findViewById(R.id.car_pull);
		this.notice=(TextView)this.findViewById(R.id.notice);
		//查询
		this.serch=(Button)this.findViewById(R.id.serch_commit);
		serch.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				String cph=car_cph.getText().toString().trim();
				String cjh=car_cjh.getText().toString().trim();
				
				// isCheckPass toasts only the first rule that fails and returns false.
				if(isCheckPass(cph, cjh)){
					//将车辆信息存入数据库
					try{
						// Upsert keyed on the plate: new rows get an empty setCarfdj value, while
						// updates leave that field as stored.
						if(!db_car.isExistData(cph)){//不存在该车辆（新增）
							CarInfo car=new CarInfo();
							car.setCarcph(cph);
							car.setCarcjh(cjh);
							car.setCarfdj("");
							car.setCarclx(clx_value);
							car.setCartime(ut.getAllTime());
							db_car.addData(car);
						}else{//存在该车辆（更新）
							CarInfo car=new CarInfo();
							car.setCarcph(cph);
							car.setCarcjh(cjh);
							car.setCarclx(clx_value);
							car.setCartime(ut.getAllTime());
							db_car.updateData2(car, cph);
						}
					}catch (Exception e) {
						e.printStackTrace();
						vt.showToast("数据库操作失败");
					}					
					Intent intent=new Intent(TrafficAidSerchActivity.this,TrafficAidListInfoActivity.class);
					intent.putExtra("carcph", cph);
					intent.putExtra("carcjh", cjh);
					intent.putExtra("carclx", clx_value);
					startActivity(intent);
					TrafficAidSerchActivity.this.finish();
				}
			}
		});
		//车辆管理
		this.manager=(Button)this.findViewById(R.id.car_manager);
		manager.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TrafficAidSerchActivity.this,TrafficAidCarInfoActivity.class);
				intent.putExtra("index", 1);
				startActivity(intent);
				TrafficAidSerchActivity.this.finish();
				db_car.closeAll();
			}
		});
		//车辆类型选择
		this.car_clx=(TextView)this.findViewById(R.id.car_clx);
		car_clx.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				showDialog(ICON_LIST_DIALOG);		
			}
		});
		//省份选择
		this.car_pro=(TextView)this.findViewById(R.id.province);
		car_pro.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(TrafficAidSerchActivity.this,TrafficAidProvinceActivity.class);
				// The result comes back in onActivityResult under result code 1.
				intent.putExtra("leap", 1000);
				intent.putExtra("short", car_cph.getText().toString());
				startActivityForResult(intent, 1);
				
			}
		});
		//读取第一条车辆信息		
		try {
			// get(0) throws when no car is stored, and the catch below then leaves the defaults in
			// place.
			CarInfo carinfo=db_car.getCarInfoList().get(0);
			if(carinfo!=null){
				car_cph.setText(carinfo.getCarcph());
				car_cjh.setText(carinfo.getCarcjh());
				// getIndex returns 0 for an unknown code, so the form falls back to the first
				// type.
				int index=getIndex(carinfo.getCarclx());
				car_clx.setText(getResources().getStringArray(R.array.clx_name)[index]);
				clx_value=getResources().getStringArray(R.array.clx_value)[index];
			}			
		}catch (Exception e2) {
			// 没有车辆记录时忽略
		}
		//查询信息公告
		String msg=ut.getValue(this, "traffic", "notice");
		// The notice text is cached under "traffic"/"notice" by NoticeTask.
		if(msg.length()!=0){
			notice.setVisibility(View.VISIBLE);
			notice.setText(msg);
		}else{
			notice.setVisibility(View.GONE);
		}
	}
	
	//判断信息是否合格
	private boolean isCheckPass(String cph,String cjh){
		boolean flag=false;
		if(cph.length()==0){
			vt.showToast("请填写车牌号");
		}else{
			if(cph.length()!=7){
				vt.showToast("车牌号不足7 位");
			}else{
				//判断车牌格式
				if(!isMatchCph(cph)){
					vt.showToast("车牌号格式不正确");
				}else{
					if(cjh.length()==0){
						vt.showToast("请填写车架号");
					}else{
						if(cjh.length()!=6){
							vt.showToast("车架号不足6位");
						}else{
							flag=true;
						}
					}
				}
			}			
		}
		return flag;		
	}
	
	//初始化信息
	private void initWedget(){
		// Wrapping this Activity as the Callback routes OptionsAdapter's messages to handleMessage
		// on the main thread.
		handler=new Handler(this);
		parent=(EditText)this.findViewById(R.id.car_cph);
		et=(EditText)this.findViewById(R.id.car_cph);
			
		// Read here rather than in onCreate, because the field is only measured after layout;
		// before that the width is 0 and the popup would have no width.
		int width=parent.getWidth();
		pwidth=width;
			
		pull=(ImageView)this.findViewById(R.id.car_pull);
		pull.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With an empty list this only toasts; the popup is still shown when flag is true.
				if(list.size()==0){
					vt.showToast("暂无车辆记录");
				}
				if(flag==true){
					popupWindwShowing();
				}				
			}
		});
				
		initPopupWindow();		
	}
	
	public void popupWindwShowing(){
		selectPopupWindow.showAsDropDown(parent,0,1);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The body sets flag to true, so this loop runs at most once, on the first focus change.
		while(flag==false){
			initWedget();
			flag=true;
		}
	}
	
	private void initPopupWindow(){
		initData();
		LayoutInflater inflater=getLayoutInflater();
		View loginwindow=inflater.inflate(R.layout.traffic_listpull, null);
		this.listview_pull=(ListView)loginwindow.findViewById(R.id.list_forpull);
		optionsAdapter=new OptionsAdapter(this, handler, datas);
		listview_pull.setAdapter(optionsAdapter);
		// Focusable popup as wide as the plate field; the background drawable set below, together
		// with outside touch, lets a tap outside close it.
		selectPopupWindow=new PopupWindow(loginwindow, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(new BitmapDrawable());		
	}
	
	private void initData(){
		//初始化车牌号
		ArrayList<CarInfo> temp2=new ArrayList<CarInfo>();
		this.list.clear();
		this.datas.clear();
		db_car=new DBUtil_CarInfo(this);
		List<CarInfo> temp=db_car.getCarInfoList();
		for(int i=0;i<temp.size();i++){
			this.datas.add(temp.get(i).getCarcph());
			CarInfo car=new CarInfo();
			car.setCarcph(temp.get(i).getCarcph());
			car.setCarcjh(temp.get(i).getCarcjh());
			car.setCarclx(temp.get(i).getCarclx());
			car.setCartime(temp.get(i).getCartime());
			this.list.add(car);
		}
	}
	
	public void dismiss(){
		selectPopupWindow.dismiss();
	}
	
	//声明一个AsyncTask 类来进行网络访问，并返回结果
	private final class NoticeTask extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			// Posts key=1 to "GetNotices" and returns "300" when HttpPost gives "-1", "200" when
			// the status is "101" and the notices were parsed, and "100" otherwise; only "200" is
			// acted on.
			Map<String, String> map=new HashMap<String, String>();
			map.put("key", "1");
			String result=HttpUtil.HttpPost(HttpUtil.url, "GetNotices", map);
			String flag="";
			if(result.equals("-1")){
				flag="300";
			}else{
				String statu=JsonTools.getResultString(result);
				if(statu.equals("101")){
					list_notice=JsonTools.getNoticeInfo(result);
					flag="200";
				}else{
					flag="100";
				}
			}
			return flag;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Only the first notice counts: a switch of "1" caches and shows its prefixed text,
			// any other value clears the cache and hides the view.
			if(result.equals("200")&&list_notice!=null){
				if(list_notice.get(0).get("switch").equals("1")){
					ut.setValue(TrafficAidSerchActivity.this, "traffic", "notice", "*消息通知: "+list_notice.get(0).get("notice"));
					notice.setVisibility(View.VISIBLE);
					notice.setText("*消息通知: "+list_notice.get(0).get("notice"));
				}else{
					ut.setValue(TrafficAidSerchActivity.this, "traffic", "notice", "");
					notice.setVisibility(View.GONE);
					
				}				
			}			
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		Bundle data=msg.getData();
		switch(msg.what){
		case 1://选中车牌号
			// The index from the adapter addresses datas and list alike.
			int selIndex=data.getInt("selIndex");			
			et.setText(datas.get(selIndex));
			car_cjh.setText(list.get(selIndex).getCarcjh());
			int index=getIndex(list.get(selIndex).getCarclx());
			car_clx.setText(getResources().getStringArray(R.array.clx_name)[index]);
			clx_value=getResources().getStringArray(R.array.clx_value)[index];
			dismiss();
			break;
		case 2://删除车牌号
			int delIndex=data.getInt("delIndex");
			// After the removal, the form shows the first remaining non-empty plate or is reset to
			// defaults. For example, deleting index 0 of [P1, P2] leaves [P2], and the form then
			// shows P2 and its record.
			datas.remove(delIndex);
			list.remove(delIndex);
			if(datas.size()==0||list.size()==0){
				car_cph.setText("");
				car_cjh.setText("");
				car_clx.setText("小型汽车");
				clx_value="02";
			}else{
				for(int i=0;i<datas.size();i++){
					if(datas.get(i).length()!=0){
						et.setText(datas.get(i));
						car_cjh.setText(list.get(i).getCarcjh());
						int leap=getIndex(list.get(i).getCarclx());
						car_clx.setText(getResources().getStringArray(R.array.clx_name)[leap]);
						clx_value=getResources().getStringArray(R.array.clx_value)[leap];
						break;
					}					
				}				
			}			
			// Lets the dropdown redraw without the removed row.
			optionsAdapter.notifyDataSetChanged();
			break;
		}
		return false;
	}
	
	//初始化弹出车辆类型选择窗口
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch(id){
		case ICON_LIST_DIALOG:
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle("车类型选择");
			BaseAdapter adapter=new ListItemAdapter();
			DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// which indexes clx_name and clx_value together, so the two arrays must stay
					// in the same order.
					car_clx.setText(getResources().getStringArray(R.array.clx_name)[which]);
					clx_value=getResources().getStringArray(R.array.clx_value)[which];
				}
			};			
			builder.setAdapter(adapter, listener);
			dialog=builder.create();
			break;
		}
		return dialog;
	}

	//查找车辆类型代码对应的下标
	private int getIndex(String str){
		int index=0;
		String[] arr=getResources().getStringArray(R.array.clx_value);		
		for(int i=0;i<arr.length;i++){
			if(str.equals(arr[i])){
				index=i;
			}
		}
		return index;
	}
	
	//车牌格式验证
	private boolean isMatchCph(String cph){
		boolean flag=false;
		//正则表达式
		String patternStr1="([\u0391-\uffe5]{1})[A-Za-z0-9]{6,}";
		String patternStr2="([\u0391-\uffe5]{1})[A-Za-z0-9]{5,}([\u0391-\uffe5]{1})";
		Pattern p1=Pattern.compile(patternStr1);
		Matcher m1=p1.matcher(cph);
		Pattern p2=Pattern.compile(patternStr2);
		Matcher m2=p2.matcher(cph);
		if(m1.matches()||m2.matches()){
			flag=true;
		}
		return flag;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code rather than the request code; code 1 carries the "shortname"
		// extra.
		switch(resultCode){
		case 1:				
			Bundle bundle=data.getExtras();
			if(car_cph.getText().toString().length()!=0){
				String str=car_cph.getText().toString();
				// Replaces only the first character with the returned short name and keeps the
				// rest, so a 7-character plate stays 7 characters when the name is one character
				// long.
				car_cph.setText(bundle.getString("shortname")+str.substring(1));
				car_cph.requestFocus();
				// Moves the cursor to the end so typing continues after the prefix.
				car_cph.setSelection(car_cph.getText().toString().length());
			}else{
				car_cph.setText(bundle.getString("shortname"));
				car_cph.requestFocus();
				car_cph.setSelection(car_cph.getText().toString().length());
			}			
			break;
		}
	
	}
	
	/**
	 * Builds a new TextView for each row without reusing convertView; position picks both the type
	 * name and its icon.
	 */
	private class ListItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return icon.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			TextView textView=new TextView(TrafficAidSerchActivity.this);
			String text=getResources().getStringArray(R.array.clx_name)[position];
			textView.setText(text);
			textView.setTextSize(24.0f);
			AbsListView.LayoutParams params=new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(params);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setMinHeight(50);
			textView.setTextColor(Color.BLACK);
			textView.setCompoundDrawablesWithIntrinsicBounds(icon[position], 0, 0, 0);
			textView.setPadding(10, 0, 10, 0);
			textView.setCompoundDrawablePadding(10);
			return textView;
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; the matching onPause call below ends it.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
