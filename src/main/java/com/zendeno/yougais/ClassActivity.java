/*
 * Shows categories two per row. onCreate starts a CategoryLoader thread and reads the row and cell
 * LayoutParams from template views. showCategories splits a comma list and calls addRow once per
 * pair, plus once for an odd last name; addRow depends on those params being read. openYgsActivity
 * starts YgsActivity and finishes this screen; the back key also resets YgsActivity.selectedRowId
 * first.
 */
package com.zendeno.yougais;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 应用分类Activity
 */
public class ClassActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fl);

		categoryLayout = (LinearLayout) findViewById(R.id.appinfo_Llt1);
		// 页面标题
		titleView = (TextView) findViewById(R.id.fl_tounm);

		// 获得分类信息
		new CategoryLoader(this).start();

		// 列表模板
		templateLayout = (LinearLayout) findViewById(R.id.yangban_Llt);
		templateText = (TextView) findViewById(R.id.yangban_text);
		// 行布局参数
		rowParams = templateLayout.getLayoutParams();
		// 单元布局参数
		cellParams = templateText.getLayoutParams();

		// 返回按键
		backButton = (ImageButton) findViewById(R.id.appfl_toufh);
		backButton.setOnClickListener(new ClassBackClickListener(this));

		// 选择分类标识
		notSelectedButton = (Button) findViewById(R.id.appinfo_notsele);
		notSelectedButton.setOnTouchListener(new NotSelectedTouchListener(this));
	}

	/**
	 * 完成，返回
	 */
	final void openYgsActivity() {
		Intent intent = new Intent();
		intent.setClass(ClassActivity.this, YgsActivity.class);
		startActivity(intent);// 该函数参数为Intent类对象
		finish();	
	}

	/**
	 * 将以逗号分隔的分类两两成行显示，颜色循环使用
	 */
	static void showCategories(ClassActivity activity, String categories) {
		// A list with no comma shows nothing, not even one category; split drops trailing empty
		// strings, so A,B, gives two names.
		if (categories.contains(",")) {
			String[] names = categories.split(",");
			int length = names.length;
			int[] colors = {Color.rgb(255, 204, 204), Color.rgb(204, 204, 153), Color.rgb(204, 204, 255),
					Color.rgb(204, 204, 204), Color.rgb(204, 204, 0), Color.rgb(153, 204, 0), Color.rgb(204, 255, 153),
					Color.rgb(204, 153, 51), Color.rgb(153, 204, 255), Color.rgb(204, 102, 153), Color.rgb(204, 102, 0),
					Color.rgb(255, 102, 102), Color.rgb(153, 204, 204), Color.rgb(204, 255, 153),
					Color.rgb(255, 153, 204), Color.rgb(102, 102, 51), Color.rgb(255, 204, 0), Color.rgb(255, 0, 51),
					Color.rgb(153, 204, 204), Color.rgb(255, 204, 204)};
			int maxColorIndex = colors.length - 1;
			int colorIndex = 0;
			int pairCount = 0;
			int index;
			// Until it wraps, colorIndex equals the name index, so a pair ending at index i uses
			// colors[i-1] and colors[i]. Example A,B,C: index 1 adds A,B with colors 0 and 1; the
			// loop ends with index 3, pairCount 1, colorIndex 3, so C gets an empty partner and
			// colors 2 and 3. Past 19, the last of the 20 colors, colorIndex restarts at 1.
			for (index = 0; index < length; index++) {
				if (++pairCount == 2) {
					if (colorIndex > maxColorIndex) {
						colorIndex = 1;
					}
					activity.addRow(names[index - 1], names[index], colors[colorIndex - 1], colors[colorIndex]);
					pairCount = 0;
				}
				colorIndex++;
			}
			// 剩余一个分类时单独成行
			if (pairCount != 0) {
				if (colorIndex > maxColorIndex) {
					colorIndex = 1;
				}
				activity.addRow(names[index - 1], "", colors[colorIndex - 1], colors[colorIndex]);
			}
		}
	}
	
	/**
	 * 添加一行分类
	 */
	@SuppressWarnings("deprecation")
	final void addRow(final String href, final String text, int color1, int color2) {
		LinearLayout line = new LinearLayout(this);
		line.setLayoutParams(rowParams);

		// href holds the first category name, used as both the cell's text and its tag.
		TextView col1 = new TextView(this);
		col1.setLayoutParams(cellParams);
		col1.setBackgroundColor(color1);
		col1.setTextColor(Color.WHITE);
		// Unit 2 is TypedValue.COMPLEX_UNIT_SP, so both cells use 36sp text.
		col1.setTextSize(2, 36);
		col1.setText(href);
		col1.setTag(href);
		col1.setGravity(Gravity.CENTER);
		col1.setOnClickListener(new CategoryNameClickListener(this));
		line.addView(col1);

		TextView col2 = new TextView(this);
		col2.setLayoutParams(cellParams);
		col2.setBackgroundColor(color2);
		col2.setTextColor(Color.WHITE);
		col2.setTextSize(2, 36);
		col2.setText(text);
		col2.setTag(text);
		col2.setGravity(Gravity.CENTER);
		line.addView(col2);
		col2.setOnClickListener(new CategoryTextClickListener(this));
		categoryLayout.addView(line);
	}

	/**
	 * 对返回键进行监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, not only back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			YgsActivity.selectedRowId = -1L;
			openYgsActivity();
		}
		return true;
	}

	/** 单元布局 */
	private TextView templateText;
	/** 分类标识 */
	private Button notSelectedButton;
	/** 分类列表 */
	private LinearLayout categoryLayout;
	/** 行布局模板 */
	private LinearLayout templateLayout;
	/** 行布局参数 */
	private ViewGroup.LayoutParams rowParams;
	/** 单元布局参数 */
	private ViewGroup.LayoutParams cellParams;
	/** 返回按键 */
	private ImageButton backButton;
	/** 标题 */
	TextView titleView;
	Handler handler = new ClassHandler(this);
}
