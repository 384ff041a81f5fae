/*
 * Pages YgsActivity's app list from the server into a SimpleAdapter. loadPage builds a page URL
 * and fetches it on a new thread. The answer comes back through runOnUiThread, where showPage
 * parses it only if no newer request has started. Scrolling to the last row asks for the next
 * page. A row click stores its id in YgsActivity.selectedRowId and starts AppActivity.
 */
package com.zendeno.yougais;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import app.helpers.AppUtils;
import app.helpers.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * YgsActivity's list: pages of List.aspx from urlTemplate ({page} filled, extraQuery added), the
 * next page when scrolled to the end, and a row click that opens the app in AppActivity.
 */
public class SearchListController implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	public final YgsActivity activity;
	public final ListView listView;
	public final RelativeLayout loadingView;
	public final LinearLayout moreView;
	/**
	 * Must contain {page}, which is replaced by the page number; a template ending in p={page}
	 * gives p=2 for page 2, and extraQuery is appended after that.
	 */
	public String urlTemplate;
	public String extraQuery = "";
	public ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
	public SimpleAdapter adapter;
	public int currentPage = 0;
	public int totalPages = 0;
	public int totalItems = 0;
	/**
	 * Set once the loaded page reaches totalPages; from then on loadPage returns at once.
	 */
	public boolean loadFinished = false;
	public boolean loading = false;
	/** Counts the pages asked for; only the answer to the last one is shown. */
	public int request = 0;

	public SearchListController(YgsActivity activity, ListView listView, RelativeLayout loadingView, LinearLayout moreView) {
		this.activity = activity;
		this.listView = listView;
		this.loadingView = loadingView;
		this.moreView = moreView;
		adapter = new SimpleAdapter(activity, items, android.R.layout.simple_list_item_2,
				new String[]{"title", "info"}, new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Fetches the next page, unless one is loading or the last was reached; a new query's first
	 * page (after reloadList) is fetched even while an older answer is on its way.
	 */
	public void loadPage() {
		// Java reads this as (loading && currentPage > 0) || loadFinished: a fetch in flight
		// blocks later pages, but with currentPage at 0 a new first page is still sent.
		if (loading && currentPage > 0 || loadFinished) return;
		loading = true;
		currentPage++;
		// asked keeps this request's number. A later loadPage increments request, so this answer
		// fails asked == request and is dropped.
		final int asked = ++request;
		final String url = urlTemplate.replace("{page}", String.valueOf(currentPage)) + extraQuery;
		// Only pages after the first show moreView; both views are hidden again in showPage.
		if (currentPage > 1) moreView.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				final String xml = HttpClient.request(url, null, "utf-8");
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (asked == request) showPage(xml);
					}
				});
			}
		}.start();
	}

	public void showPage(String xml) {
		loading = false;
		loadingView.setVisibility(View.GONE);
		moreView.setVisibility(View.GONE);
		if (xml == null || !xml.startsWith("<list>")) {
			// A null or non-<list> answer steps currentPage back, so the next scroll to the end
			// asks for the same page again.
			currentPage--;
			return;
		}
		totalItems = Integer.parseInt(AppUtils.extractTag(xml, "total"));
		totalPages = Integer.parseInt(AppUtils.extractTag(xml, "pages"));
		// Splitting on <item> leaves the text before the first item as a piece of its own; only
		// pieces holding <title> become rows.
		for (String item : xml.split("<item>")) {
			if (!item.contains("<title>")) continue;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("id", AppUtils.extractTag(item, "id"));
			map.put("title", AppUtils.extractTag(item, "title"));
			map.put("info", AppUtils.extractTag(item, "info"));
			items.add(map);
		}
		// Page 3 of 3 sets loadFinished, and so does a totalPages of 0.
		loadFinished = currentPage >= totalPages;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Runs on every scroll state change while the last row is visible, including the start of
		// a drag; loadPage's guards drop the extra calls.
		if (view.getLastVisiblePosition() >= view.getCount() - 1) loadPage();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes items directly, so this assumes the ListView has no header rows.
		YgsActivity.selectedRowId = Long.parseLong(items.get(position).get("id").toString());
		activity.startActivity(new Intent().setClass(activity, AppActivity.class));
	}
}
