/*
 * Runs the search screen: typed text drives a debounced local media lookup shown as a suggestion
 * list, while submitting, picking a history entry or tapping a suggestion opens a SearchFragment
 * for that keyword. Submitted keywords go through HistoryManager into a history list capped at
 * maxHistory entries. Two ad sets load in a chain: the home-page edition ads first, then, one
 * second after they succeed, the peripheral-edition round ads. Any of these requests that fails on
 * an expired token triggers a token refresh, and the request recorded in pendingAction is sent
 * again. Ad clicks are reported to the statistics endpoint, whose success callback trims the
 * locally queued statistics.
 */
package com.qh.tesla.pad.qh_tesla_pad.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.c.a.a.x;
import com.qh.tesla.pad.qh_tesla_pad.R;
import com.qh.tesla.pad.qh_tesla_pad.api.StatisticsReporter;
import com.qh.tesla.pad.qh_tesla_pad.api.ApiClient;
import com.qh.tesla.pad.qh_tesla_pad.adapter.AdapterViewHolder;
import com.qh.tesla.pad.qh_tesla_pad.adapter.BaseListAdapter;
import com.qh.tesla.pad.qh_tesla_pad.adapter.SearchAdapter;
import com.qh.tesla.pad.qh_tesla_pad.app.AppContext;
import com.qh.tesla.pad.qh_tesla_pad.bean.Ad;
import com.qh.tesla.pad.qh_tesla_pad.bean.ErrorMessage;
import com.qh.tesla.pad.qh_tesla_pad.bean.History;
import com.qh.tesla.pad.qh_tesla_pad.bean.HomeAd;
import com.qh.tesla.pad.qh_tesla_pad.bean.MediaPub;
import com.qh.tesla.pad.qh_tesla_pad.cache.GreenDaoManager;
import com.qh.tesla.pad.qh_tesla_pad.cache.HistoryManager;
import com.qh.tesla.pad.qh_tesla_pad.fragment.SearchFragment;
import com.qh.tesla.pad.qh_tesla_pad.ui.dialog.ConfirmDialog;
import com.qh.tesla.pad.qh_tesla_pad.util.BehaviorReporter;
import com.qh.tesla.pad.qh_tesla_pad.util.SharedPrefsUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.DeviceUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.ToastUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.LoginNavigator;
import com.qh.tesla.pad.qh_tesla_pad.util.AppConstants;
import com.qh.tesla.pad.qh_tesla_pad.util.JsonUtil;
import com.qh.tesla.pad.qh_tesla_pad.util.PageTracker;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import b.a.a.a.e_2;
import qhtesla.th.greeandao.CachedMedia;

public class SearchActivity extends FragmentActivity implements TextWatcher, View.OnClickListener, SearchAdapter.OnSearchClickListener {

	private TextView backButton;

	private EditText searchEditText;
	/**
	 * Rows of the history list as last read from HistoryManager; it stays null until loadHistory
	 * runs.
	 */
	private List<History> histories;
	private ListView historyListView;
	private BaseListAdapter<History> historyAdapter;
	private ImageView clearHistoryButton;
	private TextView searchButton;

	private RecyclerView filterRecyclerView;
	/**
	 * Last keyword passed to onKeywordChanged; keywordHandler reads this field when it fires, not
	 * a value captured when the message was queued.
	 */
	private String keyword;
	private SearchAdapter searchAdapter;
	private FrameLayout searchFrame;
	private ImageView adImageView;
	private ImageView ad2ImageView;
	private ImageView ad3ImageView;
	private ImageView roundAd1ImageView;
	private ImageView roundAd2ImageView;
	private RelativeLayout guideLayout;
	/**
	 * Parsed response of the home-edition ad request; null until that request succeeds, and
	 * handleAdClick does nothing while it is null.
	 */
	private HomeAd homeAd;
	private HomeAd roundAd;
	/**
	 * Request to repeat after a token refresh succeeds: 1 reloads the home ads and 4 reloads the
	 * round ads; handleAuthError sets it.
	 */
	private int pendingAction;

	/**
	 * Upper bound on stored history rows, enforced in submitSearch.
	 */
	private final int maxHistory = 5;
	private static final int SEARCH_KEYWORD_CHANGE = 1;

	// 过滤器数据
	private List<CachedMedia> searchResults = new ArrayList<CachedMedia>();

	/**
	 * Runs the delayed round-ad request; onDestroy clears it so that request cannot start after
	 * the screen is gone.
	 */
	private Handler uiHandler = new Handler();

	/**
	 * Debounce target for keyword changes: when the queued message arrives it rebuilds
	 * searchResults from the local database and refreshes the suggestion list.
	 */
	private Handler keywordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchResults.clear();
			loadSearchResults(keyword);
			searchAdapter.setItems(searchResults);
			searchAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * initViews has to run before initHistoryList, because that method puts its adapter on the
	 * ListView that initViews looks up; onAuthRetry then starts the ad-loading chain.
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DeviceUtil.setupWindow(this);
		setContentView(R.layout.activity_search);
		initViews();

		initHistoryList();
		onAuthRetry();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PageTracker.trackPageStart(this, "搜索");
	}

	@Override
	protected void onPause() {
		PageTracker.trackPageEnd(this, "搜索");
		super.onPause();
	}

	public void initViews(){
		searchEditText = (EditText) findViewById(R.id.et_search);
		historyListView = (ListView) findViewById(R.id.lv);
		clearHistoryButton = (ImageView) findViewById(R.id.clear_history);

		clearHistoryButton.setOnClickListener(this);
		searchEditText.addTextChangedListener(this);
		searchButton = (TextView) findViewById(R.id.search_btn);
		searchButton.setOnClickListener(this);

		filterRecyclerView = (RecyclerView) findViewById(R.id.filter_recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		filterRecyclerView.setLayoutManager(linearLayoutManager);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		searchAdapter = new SearchAdapter(this, this);
		filterRecyclerView.setAdapter(searchAdapter);

		searchFrame = (FrameLayout) findViewById(R.id.search_frame);
		adImageView = (ImageView) findViewById(R.id.search_ad);
		adImageView.setOnClickListener(this);
		ad2ImageView = (ImageView) findViewById(R.id.search_ad2);
		ad2ImageView.setOnClickListener(this);
		ad3ImageView = (ImageView) findViewById(R.id.search_ad3);
		ad3ImageView.setOnClickListener(this);
		roundAd1ImageView=(ImageView)findViewById(R.id.search_round_ad1);
		roundAd1ImageView.setOnClickListener(this);
		roundAd2ImageView=(ImageView)findViewById(R.id.search_round_ad2);
		roundAd2ImageView.setOnClickListener(this);
		initGuide();

		backButton = (TextView)findViewById(R.id.search_back_btn);
		backButton.setOnClickListener(this);
	}

	/**
	 * The guide overlay is shown until it is tapped once; onClick then stores the "search_guide"
	 * flag, so later visits hide it at once.
	 */
	private void initGuide(){
		guideLayout = (RelativeLayout) findViewById(R.id.iv_guide);
		guideLayout.setOnClickListener(this);
		if (SharedPrefsUtil.getBoolean2(this, "search_guide", false)) {
			guideLayout.setVisibility(View.GONE);
		} else {
			searchEditText.setFocusable(true);
			searchEditText.setFocusableInTouchMode(true);
			guideLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Each edit, including the setText calls in this class, reaches onKeywordChanged synchronously
	 * with the whole current text.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		onKeywordChanged(searchEditText.getText().toString());
	}

	/**
	 * The adapter starts with the still-null histories field, and loadHistory fills it at the end
	 * of this method.
	 */
	public void initHistoryList() {
		AppContext.getInstance().setFlagAg(true);
		historyAdapter = new BaseListAdapter<History>(this,histories,R.layout.item_for_search) {
			@Override
			protected void bindItem(AdapterViewHolder holder, History history) {
				((TextView)holder.findView(R.id.textView)).setText(history.getContent());
			}
		};
		historyListView.setAdapter(historyAdapter);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setText must come first: it fires afterTextChanged, which shows the suggestion
				// list and hides searchFrame, and showSearchFragment then reverses that so the
				// results fragment stays in view.
				searchEditText.setText(histories.get(position).getContent());
				showSearchFragment(histories.get(position).getContent());
			}
		});
		loadHistory();
	}

	/**
	 * The ad views pass the positions that their callbacks use to fill them, so each view opens
	 * the ad it displays.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_history:
			showClearHistoryDialog();
			break;
		case R.id.search_btn:
			submitSearch();
			break;
		case R.id.iv_guide:
			guideLayout.setVisibility(View.GONE);
			searchEditText.setFocusableInTouchMode(true);
			searchEditText.setFocusable(true);
			SharedPrefsUtil.putValue(this, "search_guide", true);
			break;
		case R.id.search_ad:
			handleAdClick(6);
			break;
		case R.id.search_ad2:
			handleAdClick(7);
			break;
		case R.id.search_ad3:
			handleAdClick(12);
			break;
		case R.id.search_back_btn:
			finish();
			break;
		case R.id.search_round_ad1:
			handleRoundAdClick(6);
			break;
		case R.id.search_round_ad2:
			handleRoundAdClick(7);
			break;
		default:
			break;
		}
	}

	/**
	 * Reports and opens every round ad whose position equals clickPosition; only positions 6 and 7
	 * are handled here, and nothing happens before roundAd has loaded.
	 */
	private void handleRoundAdClick(int clickPosition){
		if(roundAd != null && roundAd.getAds().size()>0) {
			for (Ad ad : roundAd.getAds()) {
				if (ad.getPosition() == 6 && clickPosition==6) {
					reportRoundAdClick(ad);
					// Type "0" plays the ad in ADPlayActivity: outUrl goes into originUrl and
					// originUrl goes into dataPath. Any other type opens outUrl in an external
					// viewer, and only when it is non-empty.
					if (ad.getType().equals("0")) {
						Intent intent = new Intent(this, ADPlayActivity.class);
						MediaPub mediaPub = new MediaPub();
						mediaPub.setName(ad.getName());
						mediaPub.setDescription(ad.getDescription());
						mediaPub.setId(ad.getId());
						mediaPub.setOriginUrl(ad.getOutUrl());
						mediaPub.setDataPath(ad.getOriginUrl());
						intent.putExtra("MediaPub", mediaPub);
						startActivity(intent);
					} else {
						if (!TextUtils.isEmpty(ad.getOutUrl())) {
							Uri uri = Uri.parse(ad.getOutUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				}
				if (ad.getPosition() == 7 && clickPosition==7) {
					reportRoundAdClick(ad);
					if (ad.getType().equals("0")) {
						Intent intent = new Intent(this, ADPlayActivity.class);
						MediaPub mediaPub = new MediaPub();
						mediaPub.setName(ad.getName());
						mediaPub.setDescription(ad.getDescription());
						mediaPub.setId(ad.getId());
						mediaPub.setOriginUrl(ad.getOutUrl());
						mediaPub.setDataPath(ad.getOriginUrl());
						intent.putExtra("MediaPub", mediaPub);
						startActivity(intent);
					} else {
						if (!TextUtils.isEmpty(ad.getOutUrl())) {
							Uri uri = Uri.parse(ad.getOutUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * Same dispatch as handleRoundAdClick, applied to homeAd and covering positions 6, 7 and 12;
	 * each matching ad is reported through reportHomeAdClick before it is opened.
	 */
	private void handleAdClick(int clickPosition){
		if(homeAd != null && homeAd.getAds().size()>0) {
			for (Ad ad : homeAd.getAds()) {
				if (ad.getPosition() == 6 && clickPosition==6) {
					reportHomeAdClick(ad);
					if (ad.getType().equals("0")) {
						Intent intent = new Intent(this, ADPlayActivity.class);
						MediaPub mediaPub = new MediaPub();
						mediaPub.setName(ad.getName());
						mediaPub.setDescription(ad.getDescription());
						mediaPub.setId(ad.getId());
						mediaPub.setOriginUrl(ad.getOutUrl());
						mediaPub.setDataPath(ad.getOriginUrl());
						intent.putExtra("MediaPub", mediaPub);
						startActivity(intent);
					} else {
						if (!TextUtils.isEmpty(ad.getOutUrl())) {
							Uri uri = Uri.parse(ad.getOutUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				}
				if (ad.getPosition() == 7 && clickPosition==7) {
					reportHomeAdClick(ad);
					if (ad.getType().equals("0")) {
						Intent intent = new Intent(this, ADPlayActivity.class);
						MediaPub mediaPub = new MediaPub();
						mediaPub.setName(ad.getName());
						mediaPub.setDescription(ad.getDescription());
						mediaPub.setId(ad.getId());
						mediaPub.setOriginUrl(ad.getOutUrl());
						mediaPub.setDataPath(ad.getOriginUrl());
						intent.putExtra("MediaPub", mediaPub);
						startActivity(intent);
					} else {
						if (!TextUtils.isEmpty(ad.getOutUrl())) {
							Uri uri = Uri.parse(ad.getOutUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				}
				if (ad.getPosition() == 12 && clickPosition==12) {
					reportHomeAdClick(ad);
					if (ad.getType().equals("0")) {
						Intent intent = new Intent(this, ADPlayActivity.class);
						MediaPub mediaPub = new MediaPub();
						mediaPub.setName(ad.getName());
						mediaPub.setDescription(ad.getDescription());
						mediaPub.setId(ad.getId());
						mediaPub.setOriginUrl(ad.getOutUrl());
						mediaPub.setDataPath(ad.getOriginUrl());
						intent.putExtra("MediaPub", mediaPub);
						startActivity(intent);
					} else {
						if (!TextUtils.isEmpty(ad.getOutUrl())) {
							Uri uri = Uri.parse(ad.getOutUrl());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						}
					}
				}
			}
		}
	}

	/**
	 * Each call puts a fresh SearchFragment, with the keyword in its "keyword" argument, in place
	 * of whatever search_container held, and swaps the suggestion list for the search frame.
	 */
	private void showSearchFragment(String keyword) {
		searchFrame.setVisibility(View.VISIBLE);
		filterRecyclerView.setVisibility(View.GONE);


		FragmentTransaction transaction =  getSupportFragmentManager().beginTransaction();
		findViewById(R.id.search_container).setVisibility(View.VISIBLE);

		SearchFragment fragment = new SearchFragment();
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		fragment.setArguments(bundle);
		transaction.replace(R.id.search_container, fragment);
		transaction.commit();
	}

	/**
	 * Rereads all stored rows, so the list matches the database after any insert, update or
	 * delete.
	 */
	private void loadHistory() {
		histories = HistoryManager
				.getInstance(this)
				.getAll();
		historyAdapter.setItems(histories);
	}

	/**
	 * Debounces typing: each new word cancels the pending lookup and queues another one 100 ms
	 * later. For example, typing "a" and then "ab" 50 ms apart gives one lookup, for "ab". A
	 * repeat of the same text is ignored, while the first call always passes because keyword
	 * starts null.
	 */
	public void onKeywordChanged(String newWord) {
		if (newWord.equals(keyword)) {
			return;
		}
		if (keywordHandler.hasMessages(SEARCH_KEYWORD_CHANGE)) {
			keywordHandler.removeMessages(SEARCH_KEYWORD_CHANGE);
		}
		keyword = newWord;
		// Whitespace-only text counts as empty: the results fragment and the suggestions are
		// hidden, and no lookup is queued.
		if (!keyword.trim().equals("")) {
			searchFrame.setVisibility(View.GONE);
			filterRecyclerView.setVisibility(View.VISIBLE);
			keywordHandler.sendEmptyMessageDelayed(SEARCH_KEYWORD_CHANGE, 100);
		} else {
			findViewById(R.id.search_container).setVisibility(View.GONE);
			searchFrame.setVisibility(View.VISIBLE);
			filterRecyclerView.setVisibility(View.GONE);
			searchResults.clear();
			searchAdapter.setItems(searchResults);
			searchAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends to searchResults, so the caller must clear it first; keywordHandler does that.
	 */
	private void loadSearchResults(String searchKeyword) {
		List<CachedMedia> res = GreenDaoManager.getInstance()
				.searchMedias(searchKeyword);

		if (null != res && res.size() > 0) {
			// Keeps at most the first 10 database hits: 25 hits add 10 and 3 hits add all 3.
			searchResults.addAll(res.size() >= 10 ? res.subList(0, 10) : res);
		}

		// For any userType other than "E", hits whose album year-month equals subTag and whose
		// album version equals pageTag are removed. Because this runs after the cap, fewer than 10
		// rows can remain.
		if (!AppContext.getInstance().userType.equals("E")) {
			Iterator<CachedMedia> iter = searchResults.iterator();
			while (iter.hasNext()) {
				CachedMedia one = iter.next();
				if (one.getAlbumYearMonth().equals(AppContext.getInstance().subTag) &&
						one.getAlbumVersion().equals(AppContext.getInstance().pageTag)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Confirming deletes every stored row and then empties the in-memory list, so the ListView
	 * shows nothing without a reread; cancelling changes nothing.
	 */
	private void showClearHistoryDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setCancelable(true);
		dialog.setTitle("清空搜索记录?");
		dialog.setCanceledOnTouchOutside(true);
		dialog.setNegativeButton(R.string.cancel, null);
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HistoryManager.getInstance(SearchActivity.this).clearAll();

				dialog.dismiss();

				histories.clear();
				historyAdapter.setItems(histories);
			}
		});
		dialog.show();
	}

	/**
	 * Only an empty string is rejected here; a keyword made of spaces is stored and searched as it
	 * stands.
	 */
	private void submitSearch() {
		String submitKeyword = searchEditText.getText().toString();
		if (submitKeyword.isEmpty()) {
			ToastUtil.showToast(this, "请输入内容进行搜索");
			return;
		}

		// A keyword already in history keeps its row and only gets a new time, so repeats never
		// use up the five slots.
		History historyResult = HistoryManager.getInstance(this).findByContent(submitKeyword);
		if (historyResult != null) {
			historyResult.setTime(new Date().toString());
			HistoryManager.getInstance(this).update(historyResult, historyResult.getId());
		} else {
			//历史只显示五个
			if (histories!=null && histories.size()==maxHistory) {
				//先删除最老的那个记录
				HistoryManager.getInstance(SearchActivity.this).delete(histories.get(histories.size() - 1).getId());
			}
			// Before this insert, a full list (exactly maxHistory rows) loses its last loaded row,
			// which keeps the count at five.
			History history = new History();
			history.setContent(searchEditText.getText().toString());
			history.setTime(new Date().toString());
			HistoryManager.getInstance(this).insert(history);
		}

		// Rereading history before the fragment opens means the new or updated row appears at
		// once.
		loadHistory();
		showSearchFragment(searchEditText.getText().toString());
		hideKeyboard();
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	@Override
	public void onSearchClick(String keyword) {
		showSearchFragment(keyword);
		hideKeyboard();
	}

	/**
	 * Handles the home-edition ad response: each ad fills the image view for its position (6, 7 or
	 * 12), and the round-ad request is scheduled for later.
	 */
	private x homeAdCallback = new x() {

		@Override
		public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
			handleAuthError(statusCode, responseString, 1);
			adImageView.setVisibility(View.GONE);
		}

		@Override
		public void a(int statusCode, e_2[] headers, String responseString) {
			homeAd = JsonUtil.parseObject(responseString, HomeAd.class);
			if (homeAd != null) {
				for (Ad ad : homeAd.getAds()) {
					if (ad.getPosition() == 6) {
						adImageView.setVisibility(View.VISIBLE);
						Glide.with(SearchActivity.this).load(ad.getPictureUrl()).into(adImageView);
					} else if (ad.getPosition() == 7) {
						ad2ImageView.setVisibility(View.VISIBLE);
						Glide.with(SearchActivity.this).load(ad.getPictureUrl()).into(ad2ImageView);
					} else if (ad.getPosition() == 12) {
						ad3ImageView.setVisibility(View.VISIBLE);
						Glide.with(SearchActivity.this).load(ad.getPictureUrl()).into(ad3ImageView);

					}
				}
			}
			// The round ads are requested only from this branch, one second later, so they follow
			// a successful home-ad load.
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					ApiClient.getAdsPositions6And7And12(AppConstants.peripheralEditionName, roundAdCallback);
				}
			}, 1000);//加载来自服务器的广告
		}
	};

	/**
	 * Fills the two round-ad views for positions 6 and 7; the Throwable overload passes action 4
	 * so that a token refresh retries this request.
	 */
	private x roundAdCallback = new x() {

		@Override
		public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
			handleAuthError(statusCode, responseString, 4);
		}

		@Override
		public void a(int statusCode, e_2[] headers, String responseString) {
			roundAd = JsonUtil.parseObject(responseString, HomeAd.class);
			if (roundAd != null) {
				for (Ad ad : roundAd.getAds()) {
					if (ad.getPosition() == 6) {
						roundAd1ImageView.setVisibility(View.VISIBLE);
						Glide.with(SearchActivity.this).load(ad.getPictureUrl()).into(roundAd1ImageView);
					} else if (ad.getPosition() == 7) {
						roundAd2ImageView.setVisibility(View.VISIBLE);
						Glide.with(SearchActivity.this).load(ad.getPictureUrl()).into(roundAd2ImageView);
					}
				}
			}
		}
	};

	/**
	 * Sends the click two ways: to StatisticsReporter with the ad id and name, and as a JSON event
	 * naming the homeAd container's id, name and number. The device model is prefixed with "PAD ".
	 * The event is then passed to BehaviorReporter.
	 */
	private void reportHomeAdClick(Ad ad) {
		StatisticsReporter.getInstance()
				.reportVersionAdClick(ad.getId() + "", ad.getName(), null, null);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("time", System.currentTimeMillis() - 4000);
			jsonObject.put("op", "click-ad");
			jsonObject.put("target", homeAd.getId() + "");
			jsonObject.put("resultPosition", "位置" + ad.getPosition());
			jsonObject.put("resultName", homeAd.getName());
			jsonObject.put("resultVersion", homeAd.getCbsNumber());
			jsonObject.put("devm", "PAD " + DeviceUtil.getDeviceModel());
			jsonObject.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.statisticWithObject(this, jsonObject, statisticsCallback);
		BehaviorReporter.	reportAd(ad);
	}

	/**
	 * Same event as reportHomeAdClick built from roundAd, except that the device model has no
	 * prefix and StatisticsReporter is not called.
	 */
	private void reportRoundAdClick(Ad ad) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("time", System.currentTimeMillis() - 4000);
			jsonObject.put("op", "click-ad");
			jsonObject.put("target", roundAd.getId() + "");
			jsonObject.put("resultPosition", "位置" + ad.getPosition());
			jsonObject.put("resultName", roundAd.getName());
			jsonObject.put("resultVersion", roundAd.getCbsNumber());
			jsonObject.put("devm", DeviceUtil.getDeviceModel());
			jsonObject.put("devs", "Android " + DeviceUtil.getOsVersion());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ApiClient.statisticWithObject(this, jsonObject, statisticsCallback);
		BehaviorReporter.	reportAd(ad);
	}

	/**
	 * Maintains the "statistics" queue in shared preferences after an upload attempt.
	 */
	private x statisticsCallback = new x() {

		@Override
		public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
			// For 401 or 429 the stored queue is left as it is; any other failure resets it to an
			// empty JSON array.
			if (statusCode == 401 || statusCode == 429) {
				SharedPrefsUtil.getString2(getApplicationContext(), "statistics", "[]");
			} else {
				SharedPrefsUtil.putValue(SearchActivity.this, "statistics", "[]");
			}
		}

		@Override
		public void a(int statusCode, e_2[] headers, String responseString) {
			// On success the first 10 queued entries count as sent: with 25 queued, the last 15
			// are saved back; with fewer than 10, the queue is emptied.
			String queued = SharedPrefsUtil.getString2(getApplicationContext(), "statistics", "[]");
			List list = JsonUtil.parseList(queued);
			if (list.size() != 0) {
				if (list.size() < 10)
					SharedPrefsUtil.putValue(getApplicationContext(), "statistics", "[]");
				else
					SharedPrefsUtil.putValue(getApplicationContext(), "statistics",
							JsonUtil.toJson(list.subList(10, list.size())));
			}
		}
	};

	/**
	 * Receives the token refresh: on success it stores the new access_token and replays
	 * pendingAction. Its failure overload passes action 0, which sends the user to login.
	 */
	protected x tokenCallback = new x() {

		@Override
		public void a(int statusCode, e_2[] headers, String responseString, Throwable throwable) {
			handleAuthError(statusCode, responseString, 0);
		}

		@Override
		public void a(int statusCode, e_2[] headers, String responseString) {
			String accessToken = JsonUtil.parseJson(responseString).get("access_token").toString();
			AppContext.getInstance().setAccessToken(accessToken);
			handlePendingAction();
		}
	};

	/**
	 * Acts only on a 401 whose parsed error description contains "expired"; other failures, or
	 * bodies that don't parse, are ignored. Action 0 means the refresh itself failed, so login
	 * opens. Any other action starts a refresh and remembers the request to repeat.
	 */
	public void handleAuthError(int statusCode, String responseString, int action) {
		ErrorMessage errorMessage = JsonUtil.parseObject(responseString, ErrorMessage.class);
		if (errorMessage != null && statusCode == 401 && errorMessage.getError_description().contains("expired")) {
			if (action == 0) {
				LoginNavigator.startLoginActivity(this);
			} else {
				ApiClient.refreshTokenWithCallback(tokenCallback);
				pendingAction = action;
			}
		}
	}

	/** The page's ads of the edition the home page chose (action 1, repeated after a token refresh). */
	private void onAuthRetry() {
		ApiClient.getAdsPositions6And7And12(AppContext.getInstance().getEncryptKey(), homeAdCallback);
	}

	/**
	 * Values other than 1 and 4 repeat nothing.
	 */
	private void handlePendingAction() {
		if (pendingAction == 1) {
			onAuthRetry();
		}
		if (pendingAction == 4) {
			ApiClient.getAdsPositions6And7And12(AppConstants.peripheralEditionName,roundAdCallback);
		}
	}

	@Override
	protected void onDestroy() {
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
