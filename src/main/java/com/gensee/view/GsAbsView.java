package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 视图抽象类. 子类需实现 getView
 */
public abstract class GsAbsView extends FrameLayout implements
		View.OnClickListener {

	/**
	 * Base view that builds its content in the constructor through the subclass's getView.
	 */
	public GsAbsView(Context context) {
		this(context, null);
	}

	public GsAbsView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GsAbsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// This runs inside the superclass constructor, so subclass fields are not yet initialized
		// when getView and initView run.
		loadView(context);
	}
	
	/**
	 * 加载
	 * @param context 上下文对象
	 */
	protected void loadView(Context context) {
		// Old children are cleared so calling this again replaces the content instead of stacking
		// it.
		removeAllViews();
		View v = getView(context);
		addView(v, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initView(v);
	}
	
	/**
	 * 视图初始化
	 * @param v 内容布局
	 */
	protected void initView(View v){
		
	}
	
	/**
	 * 获取内容视图
	 * @param context 上下文对象
	 * @return View 内容视图
	 */
	protected abstract View getView(Context context);

}
