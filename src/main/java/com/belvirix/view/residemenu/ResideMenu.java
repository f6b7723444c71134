/*
 * Hosts the activity's content above two scrollable item lists, one for each side. Opening scales
 * the content about its left edge and slides it aside so that one list shows, and an optional
 * shadow is animated the same way behind it. dispatchTouchEvent reads a gesture from down to up: a
 * mostly horizontal swipe opens the side it reveals, and while the menu is open, touches on the
 * content are swallowed and a back swipe or a tap on the content closes it. attachToActivity must
 * run before openMenu or any touch, because both read the content view it sets.
 */
package com.belvirix.view.residemenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A side menu behind the activity's content: when it opens, the content shrinks and moves aside to show the
 * menu's items. It takes the activity's content into itself (attachToActivity); a swipe or openMenu opens it,
 * a swipe back or a touch on the shrunken content closes it.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final LinearLayout leftMenu;
    private final LinearLayout rightMenu;
    private final ScrollView leftScroll;
    private final ScrollView rightScroll;
    private final View shadow;
    private View content;
    private OnMenuListener menuListener;
    private float scaleValue = 0.5f;
    private boolean shadowVisible;
    private boolean opened;
    private int openDirection = DIRECTION_LEFT;
    /**
     * Directions whose swipe won't open a menu; only membership is checked, so repeated entries do
     * no harm.
     */
    private final List<Integer> disabledSwipeDirections = new ArrayList<Integer>();
    private float downX;
    private float downY;

    public ResideMenu(Context context) {
        super(context);
        leftMenu = menuList();
        rightMenu = menuList();
        leftScroll = scroll(leftMenu, Gravity.LEFT);
        rightScroll = scroll(rightMenu, Gravity.RIGHT);
        shadow = new View(context);
        shadow.setBackgroundColor(Color.argb(60, 0, 0, 0));
        shadow.setVisibility(GONE);
        // The menus go in first and the shadow above them; the content that attachToActivity adds
        // later lands on top of all three.
        addView(leftScroll);
        addView(rightScroll);
        addView(shadow);
    }

    private LinearLayout menuList() {
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER_VERTICAL);
        return list;
    }

    private ScrollView scroll(LinearLayout list, int gravity) {
        ScrollView scroll = new ScrollView(getContext());
        scroll.setVisibility(GONE);
        scroll.addView(list);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity);
        scroll.setLayoutParams(lp);
        return scroll;
    }

    /**
     * Moves the activity's content into this menu, which takes its place in the window.
     */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Whatever the decor holds at index 0 is moved under this frame, and the frame then takes
        // index 0 of the decor at full size.
        content = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(content);
        decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
    }

    /**
     * @param scaleValue the size of the content, 0..1, while the menu is open
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        (direction == DIRECTION_LEFT ? leftMenu : rightMenu).addView(item);
    }

    public void setSwipeDirectionDisable(int direction) {
        disabledSwipeDirections.add(direction);
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu(int direction) {
        openDirection = direction;
        opened = true;
        (direction == DIRECTION_LEFT ? leftScroll : rightScroll).setVisibility(VISIBLE);
        shadow.setVisibility(shadowVisible ? VISIBLE : GONE);
        // Bringing the shadow and then the content to the front leaves the content topmost, with
        // the shadow right under it and both above the menus.
        shadow.bringToFront();
        content.bringToFront();
        float shift = getWidth() * 0.6f;
        // Scaling pivots on the content's left edge, so the content spans from its translation to
        // its translation plus width times scale. With width 1000 and scale 0.5, the left side
        // gives 600 to 1100, and the right side gives 1000*0.5-600 = -100, so -100 to 400, which
        // bares 600 px. The width is read at call time, so before layout the shift is zero.
        animateContent(scaleValue, direction == DIRECTION_LEFT ? shift : getWidth() * (1 - scaleValue) - shift);
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        opened = false;
        shadow.setVisibility(GONE);
        animateContent(1f, 0f);
        // The lists are hidden at once, while the content takes 250 ms to grow back.
        leftScroll.setVisibility(GONE);
        rightScroll.setVisibility(GONE);
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    private void animateContent(float scale, float translationX) {
        // Shadow and content get the same pivot and animation, so the shadow stays exactly behind
        // the scaled content.
        for (View v : new View[] {shadow, content}) {
            v.setPivotX(0);
            v.setPivotY(getHeight() / 2f);
            v.animate().scaleX(scale).scaleY(scale).translationX(translationX).setDuration(250).start();
        }
    }

    private boolean isOnContent(MotionEvent ev) {
        float left = content.getTranslationX();
        // Only x is tested, against the content's current scaled span; during an animation that is
        // the in-flight span.
        float right = left + content.getWidth() * content.getScaleX();
        return ev.getX() >= left && ev.getX() <= right;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // While the menu is open, a press on the content is consumed so nothing inside it
                // reacts; the gesture is then settled here at up.
                if (opened && isOnContent(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // A gesture counts as horizontal past a quarter of the width and over twice the
                // vertical move: with width 1000, dx 300 and dy 100 give 300 > 250 and 300 > 200.
                boolean horizontal = Math.abs(dx) > getWidth() / 4f && Math.abs(dx) > Math.abs(ev.getY() - downY) * 2;
                if (opened) {
                    // A rightward swipe opens the left menu, so a leftward swipe closes it, and
                    // the right menu works the other way round.
                    boolean back = openDirection == DIRECTION_LEFT ? dx < 0 : dx > 0;
                    if ((horizontal && back) || (!horizontal && isOnContent(ev))) {
                        closeMenu();
                        return true;
                    }
                } else if (horizontal) {
                    int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                    // A rightward swipe reveals the left menu; the menu opens only if that side
                    // isn't disabled and holds at least one item.
                    if (!disabledSwipeDirections.contains(direction)
                            && (direction == DIRECTION_LEFT ? leftMenu : rightMenu).getChildCount() > 0) {
                        openMenu(direction);
                        // The children have seen this gesture since down, so a cancel copy lets
                        // them drop it without treating the up as a click.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                }
                break;
            default:
                if (opened && isOnContent(ev)) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
