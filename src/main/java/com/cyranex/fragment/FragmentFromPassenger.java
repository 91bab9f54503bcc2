/*
 * Shows a paged list of evaluations for the phone held in MyEvaluationActivity.phone, requested
 * with "from" set to "1". Each load, started by onResume, a pull down or a pull up, runs a
 * FromPassenger thread that posts the form and sends the raw reply, tagged with its load number,
 * to the handler on the thread that built the fragment. The handler drops replies from older
 * loads, reads the status, appends the page's rows to list and switches the loading, empty and
 * main panels. pageNumber and list are shared by the refresh callbacks, the worker threads and the
 * handler; onResume and a pull down both reset them to the first page.
 */
package com.cyranex.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torlaza.sld.R;
import com.cyranex.activity.MyEvaluationActivity;
import com.cyranex.adapter.MyEvaluationAdapter;
import com.cyranex.bean.MyEvaluationBean;
import com.cyranex.util.ACache;
import com.cyranex.util.Post;
import com.cyranex.util.Static;
import com.cyranex.util.ToastUtil;
import com.cyranex.util.Url;
import com.cyranex.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFromPassenger extends Fragment implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	
	/**
	 * Set in onAttach, which runs before onCreateView, so the network check and initView get a
	 * non-null context.
	 */
	private Context context;
	private View contentView;
	private PullToRefreshView pullToRefreshView;
	/**
	 * Zero-based page sent to the server; a pull up raises it, onResume and a pull down reset it
	 * to 0, and a failed reply lowers it again.
	 */
	private int pageNumber=0;
	private ListView listView;
	private MyEvaluationAdapter adapter;
	/**
	 * Rows of every page loaded since the last reset; after each reply the adapter is pointed at
	 * this same list.
	 */
	private List<MyEvaluationBean.MyEvaluationBean1.MyEvaluationBean2> list;
	private String jsonFromPassenger;
	// Number of the load started last; replies of loads started before it are dropped.
	private int loads;
	private Button top;
	private ACache cache;
	private LinearLayout allEvaluation,noMessage,loading;
	private RelativeLayout main;
	private TextView count,noMessageTv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only warns; onResume still starts the load either way.
		if(!Static.isConnectNetWork(context))
		{	
			ToastUtil.show(context, getResources().getString(R.string.network_error_info)) ;
		}
		contentView=inflater.inflate(R.layout.fragment_my_evaluation, null);
		initView();
		Listener();	
		return contentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context=this.getActivity();
	}
	
	private void Listener() {
		top.setOnClickListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);
	}

	private void initView() {
		cache=ACache.get(context);
		allEvaluation=(LinearLayout)contentView.findViewById(R.id.allEvaluation);
		count=(TextView)contentView.findViewById(R.id.count);
		noMessage=(LinearLayout)contentView.findViewById(R.id.noMessage);
		noMessageTv=(TextView)contentView.findViewById(R.id.noMessageTv);
		loading=(LinearLayout)contentView.findViewById(R.id.loading);
		main=(RelativeLayout)contentView.findViewById(R.id.main);
		pullToRefreshView=((PullToRefreshView)contentView.findViewById(R.id.pullToRefreshView));
		pullToRefreshView.onHeaderRefreshComplete();
		pullToRefreshView.onFooterRefreshComplete();
		listView=(ListView)contentView.findViewById(R.id.listView);
		top=(Button)contentView.findViewById(R.id.top);
		list=new ArrayList<MyEvaluationBean.MyEvaluationBean1.MyEvaluationBean2>();
		// A view built again gets its own adapter, made by the first non-empty reply.
		adapter=null;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.top:
			// Jumps back to the first row with no offset from the top.
			listView.setSelectionFromTop(0, 0);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// post runs the work from the view's message queue after the pull callback returns, so the
		// field changes and the thread start happen on the view's thread.
		pullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				// The next page number is set before the thread starts, because FromPassenger reads
				// pageNumber only when it runs.
				pageNumber=pageNumber+1;
				new Thread(new FromPassenger()).start();
			}
		});
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.post(new Runnable() {
			@Override
			public void run() {
				pageNumber=0;
				// A new list drops the earlier pages; the adapter keeps showing the old rows until
				// this load's reply hands it the new list.
				list=new ArrayList<MyEvaluationBean.MyEvaluationBean1.MyEvaluationBean2>();
				new Thread(new FromPassenger()).start();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loading.setVisibility(View.VISIBLE);
		pageNumber=0;
		list=new ArrayList<MyEvaluationBean.MyEvaluationBean1.MyEvaluationBean2>();
		new Thread(new FromPassenger()).start();
	}

	/**
	 * 获取评价列表
	 */
	class FromPassenger implements Runnable
	{
		/**
		 * Numbered when built, so the newest load holds the highest number and only its reply is
		 * shown. For example, onResume starts load 1 and a pull down starts load 2 before reply 1
		 * arrives; reply 1 carries 1 while loads is 2, so it is dropped.
		 */
		private final int load = ++loads;
		@Override
		public void run() {
			String path=Url.MAIN_URL+"user/evaluationlist";
			String[] paramterName={"from","phone","pageNumber"};
			// pageNumber is read here on the worker thread, so the request uses whatever value was
			// set before run began.
			String[] paramterValue={"1",MyEvaluationActivity.phone,""+pageNumber};
			String json = Post.postParameter(context, path, paramterName, paramterValue);
			// arg1 carries the load number and obj the raw reply text, which the handler treats as
			// a network failure when null or empty.
			handler.obtainMessage(1, load, 0, json).sendToTarget();
		}	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
					if (msg.arg1 != loads)
						break;
					jsonFromPassenger = (String) msg.obj;
					// Any reply ends the pull, so that a later pull can start.
					pullToRefreshView.onHeaderRefreshComplete();
					pullToRefreshView.onFooterRefreshComplete();
					if (jsonFromPassenger != null && !jsonFromPassenger.equals("")) {
						try {
							JSONObject jo=new JSONObject(jsonFromPassenger);
							final int status=jo.getInt("status");
							if(status==0)
							{	
								Gson gson=new Gson();
								MyEvaluationBean myEvaluationBean=gson.fromJson(jsonFromPassenger, MyEvaluationBean.class);
								// count is the server's total, shown apart from how many rows have
								// loaded so far.
								if(myEvaluationBean.data.count>0)
								{
									allEvaluation.setVisibility(View.VISIBLE);
									count.setText(""+myEvaluationBean.data.count);
								}else
								{
									allEvaluation.setVisibility(View.GONE);
								}
								// Right after a reset the list is empty, so it then holds just
								// this page.
								list.addAll(myEvaluationBean.data.data);
								if(list.size()>0){
									// Built on the first non-empty reply for this view; later
									// replies only swap in the current list.
									if (adapter == null) {
										adapter = new MyEvaluationAdapter(context,list);
										listView.setAdapter(adapter);
									} else {
										adapter.list = list;
									}
									adapter.notifyDataSetChanged();
									loading.setVisibility(View.GONE);
									main.setVisibility(View.VISIBLE);
									noMessage.setVisibility(View.GONE);
									// The footer stays on only while the rows fill whole pages of
									// 10: 20 rows keep it, 23 rows turn it off.
									if (list.size() % 10 == 0) {
										pullToRefreshView.setEnableFooterView(true);
									} else {
										pullToRefreshView.setEnableFooterView(false);
									}
								}else
								{
									loading.setVisibility(View.GONE);
									noMessage.setVisibility(View.VISIBLE);
									noMessageTv.setText(R.string.no_message);
									// The old rows go with the list, so none is left to show or tap.
									main.setVisibility(View.GONE);
									if (adapter != null) {
										adapter.list = list;
										adapter.notifyDataSetChanged();
									}
								}
							}else if(status==1)
							{
								loading.setVisibility(View.GONE);
								String message=jo.getString("message");
								// Known codes map to string resources; ERR_001 also stores isLogin
								// as "1", which FragmentMe reads as logged out.
								if(message.equals("ERR_000"))
								{	
									ToastUtil.show(context, R.string.err_000);
								}else if(message.equals("ERR_001"))
								{	
									ToastUtil.show(context, R.string.err_001);
									cache.put("isLogin", "1");
								}else if(message.equals("ERR_002"))
								{		
									ToastUtil.show(context, R.string.err_002);
								}else if(message.equals("ERR_003"))
								{		
									ToastUtil.show(context, R.string.err_003);
								}else
								{	
									ToastUtil.show(context, message);
								}
							}else
							{
								loading.setVisibility(View.GONE);
								ToastUtil.show(context, jo.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loading.setVisibility(View.GONE);
							ToastUtil.show(context, R.string.abnormalServer);
						}
					}else
					{
						loading.setVisibility(View.GONE);
						ToastUtil.show(context, "网络异常，请稍后再试");
						// The failed page is asked for again by the next pull up.
						if (pageNumber > 0)
							pageNumber--;
					}
				break;
			default:
				break;
			}
		}
	};
}
