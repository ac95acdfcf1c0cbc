/*
 * Lets a ListView grow to the full height of all its rows, as inside a scrolling parent, by
 * measuring its height against a very large AT_MOST limit.
 */
package com.mibelor.maid.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** 
 * 
 * 对listview设置一个超大的MeasureSpec，使其高度自适应里面的元素
 * */
public class WrapContentListView extends ListView {

	public WrapContentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WrapContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	 @Override    
     protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
	     // Integer.MAX_VALUE >> 2 is the largest size that fits in MeasureSpec's size bits, and
	     // AT_MOST makes ListView measure its rows and sum their heights.
	     int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,    
	             View.MeasureSpec.AT_MOST);    
	     super.onMeasure(widthMeasureSpec, expandSpec);    
	 }

}
