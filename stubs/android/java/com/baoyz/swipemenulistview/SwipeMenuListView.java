/*
 * Stand-in for the swipe-menu list library (com.baoyz.swipemenulistview), which no package
 * registry here serves. A ListView whose rows open their menu on a left swipe: the menu's
 * buttons show at the row's right end, and a tap on one calls the OnMenuItemClickListener.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    public interface OnMenuStateChangeListener {
        void onMenuOpen(int position);

        void onMenuClose(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSwipeListener swipeListener;
    private OnMenuStateChangeListener menuStateChangeListener;
    private int openPosition = -1;
    private int downPosition = -1;
    private float downX;
    private float downY;
    private MenuAdapter wrapper;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setOnMenuStateChangeListener(OnMenuStateChangeListener listener) {
        this.menuStateChangeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        wrapper = adapter == null ? null : new MenuAdapter(adapter);
        openPosition = -1;
        super.setAdapter(wrapper);
    }

    private void touchDown(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        downPosition = pointToPosition((int) downX, (int) downY);
        if (downPosition != INVALID_POSITION && swipeListener != null)
            swipeListener.onSwipeStart(downPosition);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        return downPosition != INVALID_POSITION && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(dy);
    }

    /** Takes a sideways drag from the row's own views, so that it reaches onTouchEvent. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
            touchDown(ev);
        else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDown(ev);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // The menu shows only once the finger lifts after a sideways swipe past the touch
                // slop. The library's row instead follows the finger and slides its menu in during
                // the move.
                if (isSwipe(ev)) {
                    if (swipeListener != null)
                        swipeListener.onSwipeEnd(downPosition);
                    if (dx < 0)
                        openMenu(downPosition);
                    else
                        closeMenu();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void openMenu(int position) {
        closeMenu();
        openPosition = position;
        if (menuStateChangeListener != null)
            menuStateChangeListener.onMenuOpen(position);
        wrapper.notifyDataSetChanged();
    }

    private void closeMenu() {
        if (openPosition == -1)
            return;
        int closed = openPosition;
        openPosition = -1;
        if (menuStateChangeListener != null)
            menuStateChangeListener.onMenuClose(closed);
        wrapper.notifyDataSetChanged();
    }

    /**
     * Puts each row of the app's adapter beside its menu, shown only for the open row.
     */
    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter inner;

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            View content = inner.getView(position, null, row);
            row.addView(content, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            if (position == openPosition && menuCreator != null) {
                final SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    SwipeMenuItem item = menu.getMenuItems().get(i);
                    ImageView button = new ImageView(getContext());
                    button.setBackgroundDrawable(item.background);
                    if (item.icon != 0)
                        button.setImageResource(item.icon);
                    button.setScaleType(ImageView.ScaleType.CENTER);
                    final int index = i;
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener's return value is ignored and the menu closes on every
                            // tap. The library leaves the menu open when the listener returns
                            // true.
                            openPosition = -1;
                            if (menuItemClickListener != null)
                                menuItemClickListener.onMenuItemClick(position, menu, index);
                            notifyDataSetChanged();
                        }
                    });
                    row.addView(button, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }
    }
}
