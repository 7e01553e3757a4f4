/*
 * Vertical LinearLayout that holds one PageIndicatorView and keeps it in step with a ViewPager.
 * setViewPager reads the adapter's page count, resets the indicator to page 0 and registers this
 * layout as the pager's page listener. After that, each selected page is forwarded to the
 * indicator.
 */
package com.galleno.android.lib.emoji.emojipanel.viewindiator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 
 * 分页指示器布局类
 * <p>
 * 默认的方向为垂直方向
 */
public class PageIndicatorLayout extends LinearLayout implements ViewPager.OnPageChangeListener
{
	// 页码指示器view
	private PageIndicatorView indicatorView;

	/**
	 * Pager passed to setViewPager; this layout registers itself as its page listener.
	 */
	private ViewPager viewPager;

	public PageIndicatorLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView();
	}

	public PageIndicatorLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView();
	}

	public PageIndicatorLayout(Context context)
	{
		super(context);
		initView();
	}

	/**
	 * Every constructor calls this. It adds the indicator as a full-width child whose height comes
	 * from the indicator itself, so each extra call adds one more child.
	 */
	public void initView()
	{
		setOrientation(VERTICAL);

		indicatorView = new PageIndicatorView(getContext());
		indicatorView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, indicatorView.getIndicatorHeight()));
		addView(indicatorView);
	}

	/**
	 * The pager must already have an adapter, because its count is read here. The total is set
	 * before updatePage so that page 0 is drawn against the right count.
	 */
	public void setViewPager(ViewPager viewPager)
	{
		if (viewPager == null)
			return;
		this.viewPager = viewPager;
		this.setTotalPage(this.viewPager.getAdapter().getCount());
		this.updatePage(true, 0);
		this.viewPager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// A page selection moves the indicator without animation.
		updatePage(false, position);
	}

	public PageIndicatorView getPageIndicatorView()
	{
		return indicatorView;
	}

	/**
	 * 
	 * @param index
	 *            第index页
	 * @param totalPage
	 *            总页数
	 */
	public void updateIndicator(int index, int totalPage)
	{
		if (indicatorView != null)
		{
			indicatorView.updateIndicator(index, totalPage);
		}
	}

	/**
	 * 功能描述 : 更新当前页码
	 *
	 * @param animate : 是否开启动画
	 * @param page    : 当前页码
	 */
	public void updatePage(boolean animate, int page)
	{
		if (indicatorView != null)
		{
			indicatorView.updatePage(animate, page);
		}
	}

	/**
	 * 功能描述 : 设置总页数
	 *
	 * @param totalPage : 总页数
	 */
	public void setTotalPage(int totalPage)
	{
		if (indicatorView != null)
		{
			indicatorView.setTotalPage(totalPage);
		}
	}
}
