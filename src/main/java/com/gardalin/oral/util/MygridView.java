package com.gardalin.oral.util;

import android.content.Context;
import android.widget.GridView;

public class MygridView extends GridView {

	public MygridView(Context context) {
		super(context);
	}

	// Measure with an unbounded AT_MOST height so the grid shows all its rows
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
	    // Shifted by 2 because the top two bits of a MeasureSpec hold the mode.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);    
	    super.onMeasure(widthMeasureSpec, expandSpec);    
	} 

}
