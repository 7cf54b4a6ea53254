/*
 * A horizontal scroller holding a left menu followed by full-width panels, moved only through its
 * own methods because it refuses every touch. initViews adds the panels hidden and waits for the
 * first global layout. It then re-adds them sized (the menu to leftWidth, the rest to this view's
 * width), scrolls past the menu and becomes visible. The scroll methods slide the menu in or out,
 * with leftMenuOut tracking which side is showing. After the menu slides away, InVisibleTask hides
 * it a second later unless it has come back out.
 */
package com.ralvebex.pointshow.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private View              leftMenu;

    private boolean           leftMenuOut  = false;

    /**
     * Always equal to this; used from the inner classes.
     */
    private MyHorizontalScrollView me;

    private int leftWidth = 0; // 左侧菜单的宽度

    private InVisibleTask     inVisibleTask;

    

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    void init(Context context) {
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);

        me = this;
        // Starts hidden so the unsized first layout is never seen; the post in onGlobalLayout
        // reveals it.
        me.setVisibility(View.INVISIBLE);
    }

    /**
     * child 0 must be a ViewGroup, and children[0] becomes the menu column; this must be called
     * before any scroll method, which relies on leftMenu.
     */
    public void initViews(final View[] children, final View leftMenu, final int leftWidth) {
        this.leftMenu = leftMenu;
        this.leftWidth = leftWidth;

        final ViewGroup parent = (ViewGroup) getChildAt(0);
        for (int i = 0; i < children.length; i++) {
            children[i].setVisibility(View.INVISIBLE);
            parent.addView(children[i]);
        }
        ViewTreeObserver.OnGlobalLayoutListener l = new MyOnGlobalLayoutListener(parent, children);

        getViewTreeObserver().addOnGlobalLayoutListener(l);
    }

    

    /**
     * 功能：滑动出左侧菜单 返回：是否滑动出去
     */
    public boolean scrollToLeft() {
        boolean result = false;

        if (!leftMenuOut) {
            leftMenu.setVisibility(View.VISIBLE);
            me.smoothScrollTo(0, 0);
            leftMenuOut = !leftMenuOut;
            result = true;
        }

        return result;
    }

    /**
     * 功能：滑入左侧。
     */
    public boolean scrollToRight() {
        boolean result = false;

        // Restarting the task makes the hide happen one second after the latest slide-in.
        if (leftMenuOut) {
            me.smoothScrollTo(leftWidth, 0);
            if (inVisibleTask != null) {
                inVisibleTask.cancel(true);
                inVisibleTask = new InVisibleTask();
                inVisibleTask.execute();
            } else {
                inVisibleTask = new InVisibleTask();
                inVisibleTask.execute();
            }
            leftMenuOut = !leftMenuOut;
            result = true;
        }

        return result;
    }

    /**
     * 功能：若左侧菜单 划入，则划出；否则相反
     */
    public void scrollToOther() {
        if (!leftMenuOut) {
            leftMenu.setVisibility(View.VISIBLE);
            me.smoothScrollTo(0, 0);
        } else {
            me.smoothScrollTo(leftWidth, 0);
            if (inVisibleTask != null) {
                inVisibleTask.cancel(true);
                inVisibleTask = new InVisibleTask();
                inVisibleTask.execute();
            } else {
                inVisibleTask = new InVisibleTask();
                inVisibleTask.execute();
            }
        }
        leftMenuOut = !leftMenuOut;
    }

    // 内部Task。隐藏左侧View
    private class InVisibleTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Checking leftMenuOut keeps the menu visible if it slid back out within the second,
            // because scrollToLeft does not cancel this task.
            if (!leftMenuOut)
                leftMenu.setVisibility(View.INVISIBLE);
            super.onPostExecute(result);
        }

    }

    // 监听初始化
    class MyOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        ViewGroup parent;

        View[]    children;

        public MyOnGlobalLayoutListener(ViewGroup parent, View[] children) {
            this.parent = parent;
            this.children = children;
        }

        @Override
        public void onGlobalLayout() {
            // The listener removes itself so this rebuild runs once, even though re-adding views
            // triggers further layouts.
            me.getViewTreeObserver().removeGlobalOnLayoutListener(this);

            // 得到本视图测量后的宽高
            parent.removeViewsInLayout(0, children.length);
            final int w = me.getMeasuredWidth();
            final int h = me.getMeasuredHeight();

            for (int i = 0; i < children.length; i++) {
                children[i].setVisibility(View.VISIBLE);
                // 左侧菜单使用指定宽度，其余使用本视图宽度
                if (i == 0) {
                    // With leftWidth 200 and a measured width of 480, the menu gets 200 pixels and
                    // each panel gets 480, so panels fill the screen.
                    parent.addView(children[i], leftWidth, h);
                } else {
                    parent.addView(children[i], w, h);
                }
            }
            // 布局完成后再滚动并显示
            Handler handler = new Handler();
            // Posting delays the scroll until the re-added children are laid out; scrolling by
            // leftWidth puts the first panel at the left edge with the menu off-screen.
            handler.post(new Runnable() {
                public void run() {
                    // 关闭左侧
                    me.scrollBy(leftWidth, 0);
                    me.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false from both touch methods means the view never drags or intercepts;
        // touches go only to its children.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }
}
