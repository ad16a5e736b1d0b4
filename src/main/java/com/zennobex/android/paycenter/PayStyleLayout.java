/*
 * Builds a grid of pay-method icons from the pay_style_item layout, with per_row_num items per
 * row. A tap is routed to the hosting KZPayActivity's select, and the tapped view carries its
 * index as the tag. The icon list is kept, so passing null rebuilds the same icons, for example
 * with a different row width.
 */
package com.zennobex.android.paycenter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 支付方式图标布局  每行per_row_num个
 */
public class PayStyleLayout extends LinearLayout 
{
	/**
	 * Must have been set by a non-null call before setResource is called with null.
	 */
	private List<Integer> resource = null;//支付方式图标资源id
	
	public PayStyleLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * 布置支付方式图标, 点击时调用KZPayActivity.select
	 * @param drawableIds 图标资源id, null时重新布置原来的
	 * @param per_row_num 每行显示图标数
	 * @return 每项的对号(已隐藏), 与drawableIds同序
	 */
	public ImageView[] setResource(List<Integer> drawableIds, int per_row_num)
	{
		if(drawableIds != null)
			resource = drawableIds;
		removeAllViews();
		
		final Context context = getContext();
		LayoutInflater inflate = LayoutInflater.from(context);
		ImageView[] selectView = new ImageView[resource.size()];
		LinearLayout row = null;
		//最后一行用占位的布局补齐
		int count = (resource.size() + per_row_num - 1) / per_row_num * per_row_num;
		// With 6 icons and 4 per row, count is (6+3)/4*4 = 8. The last two items are invisible
		// fillers that keep the second row's item widths equal to the first's.
		for(int i = 0; i < count; i++)
		{
			if(i % per_row_num == 0)
			{
				row = new LinearLayout(context);
				addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			
			LinearLayout style_item = (LinearLayout)inflate.inflate(Util.getResuourceId(context, "layout", "pay_style_item"), null);
			style_item.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(style_item);
			// Items past the icon list get no image, tag or click listener.
			if(i < resource.size())
			{
				((ImageView)style_item.findViewById(Util.getResuourceId(context, "id", "pay_style_image"))).setImageResource(resource.get(i));
				selectView[i] = (ImageView)style_item.findViewById(Util.getResuourceId(context, "id", "pay_style_selected"));
				selectView[i].setVisibility(View.INVISIBLE);
				// The tag is the index into drawableIds and into the returned array, which lets
				// select tell which icon was tapped.
				style_item.setTag(i);
				// The layout's context must be a KZPayActivity, or a tap throws
				// ClassCastException.
				style_item.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						((KZPayActivity)context).select(v);
					}
				});
			}
			else
				style_item.setVisibility(View.INVISIBLE);
		}
		
		return selectView;
	}
}
