/*
 * Shows a self-advancing image carousel. setImgUrls stores parallel lists of image URLs, titles
 * and links, then builds one ImageView and one indicator dot per URL. ShufflingAdapter pages those
 * views, loading each image through ImageLoader and opening its link in WebContentActivity on
 * click. A single-thread scheduler advances the shared currentItem every few seconds and posts to
 * a Handler, which moves the ViewPager. ShufflingPageChangeListener writes the page the user lands
 * on back into currentItem, updates the title and dots, and wraps from either end after a manual
 * drag. The timer starts on the first setImgUrls call, stops on detach and restarts on re-attach.
 */
package com.belvirix.view.imageshuffling;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvirix.R;
import com.belvirix.view.webview.WebContentActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ShufflingImage extends FrameLayout {

    private LinearLayout dotLayout; // 轮播指示点的容器
    private TextView tvTitle;
    private ImageLoader imageLoader;

    private static ViewPager viewPager; // 图片轮播

    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Written by the timer task and by onPageSelected, and read by the Handler; being static, it
     * is one value for all ShufflingImage instances in the process.
     */
    private static int currentItem = 0; // 当前图片的索引号

    private List<String> imageUrls; // 轮播图片的地址

    private List<View> dotViewsList; // 放轮播指示点的数组

    private List<ImageView> imageViewsList; // 放轮播图片的数组
    private List<String> titleList; // 图片标题
    private List<String> linkList;
    private Context context;

    private ShufflingAdapter mAdapter;

    private GestureDetector mDetector;

    /**
     * Set by the first setImgUrls call and never cleared; onAttachedToWindow uses it to tell
     * whether a timer should exist.
     */
    private boolean isShuffling = false; // 是否已开始轮播

    /**
     * The lists start empty, so the pager has no pages until setImgUrls; context must be stored
     * before init because init inflates with it.
     */
    public ShufflingImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageLoader = ImageLoader.getInstance();
        imageUrls = new ArrayList<String>();
        titleList = new ArrayList<String>();
        linkList = new ArrayList<String>();
        imageViewsList = new ArrayList<ImageView>();
        dotViewsList = new ArrayList<View>();
        this.context = context;
        init();
    }

    private void init() {
        // Inflates into this FrameLayout itself (attachToRoot true), so the ids below are found
        // among its children.
        LayoutInflater.from(context).inflate(R.layout.imageshuffling, this, true);
        dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        mAdapter = new ShufflingAdapter();
        // The adapter is attached before any data exists, so getCount is 0 until initView fills
        // imageViewsList.
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new ShufflingPageChangeListener());
    }

    /**
     * 设置滚动图片参数
     */
    public void setImgUrls(final List<String> imgs, final List<String> titleList,
                           final List<String> linkList) {
        initData(imgs, titleList, linkList);
        initView();
        // Only the first call starts the timer; later calls swap the data, and the running task
        // uses the new size on its next tick.
        if (!isShuffling) {
            startShuffling();
            isShuffling = true;
        }
    }

    /**
     * 图片列表非空时替换当前的图片、标题和链接数据
     */
    private void initData(List<String> imgs, List<String> titles, List<String> links) {
        // initView makes the views again in any case. A null or empty image list leaves the
        // previous data in place.
        imageViewsList.clear();
        dotViewsList.clear();
        if (imgs == null || imgs.size() == 0) {
            return;
        }
        imageUrls = imgs;
        titleList = titles;
        linkList = links;
    }

    private void initView() {
        dotLayout.removeAllViews();
        // The lists are index-aligned: linkList must have at least as many entries as imageUrls
        // here, and onPageSelected needs the same of titleList.
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView view = new ImageView(context);
            // instantiateItem takes entry 0 of this tag as the image URL and entry 1 as the link.
            String[] tag = {imageUrls.get(i), linkList.get(i)};
            view.setTag(tag);
            view.setScaleType(ImageView.ScaleType.FIT_XY);

            imageViewsList.add(view);
            ImageView dotView = new ImageView(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels; the dots get no background until onPageSelected marks them.
            params.leftMargin = 4;
            params.rightMargin = 4;

            dotLayout.addView(dotView, params);
            dotViewsList.add(dotView);
        }
        // Together with getItemPosition returning POSITION_NONE, this makes the pager drop its old
        // pages and instantiate the new views.
        mAdapter.notifyDataSetChanged();
    }

    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // The list is empty before any data is set, and returning here also keeps the
                // modulo below from dividing by zero.
                if (imageViewsList.isEmpty()) {
                    return;
                }
                // With 3 images and currentItem 2, the next index is (2 + 1) % 3 = 0, so the
                // carousel loops back to the first image.
                currentItem = (currentItem + 1) % imageViewsList.size();
                // The message carries nothing; the Handler reads the new index from currentItem
                // and moves the pager off this scheduler thread.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    /**
     * Built with no Looper argument, so it delivers on the thread that first loads this class.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            viewPager.setCurrentItem(currentItem);
        }
    };

    private void startShuffling() {
        // 单线程的定时线程池
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 1秒后开始，每4秒钟切换一次图片显示
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view shown again after a detach starts its timer again.
        if (isShuffling && scheduledExecutorService.isShutdown()) {
            // isShuffling is checked first, so on an attach before any setImgUrls call the
            // still-null scheduler is never touched.
            startShuffling();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The timer thread would otherwise run on and keep this view and its context alive.
        if (scheduledExecutorService != null) {
            // shutdownNow stops the periodic task, and isShutdown then reports true for
            // onAttachedToWindow.
            scheduledExecutorService.shutdownNow();
        }
    }

    /**
     * 手势划动图片
     */
    private void initDetector() {
        mDetector = new GestureDetector(context, new MyGestureListener());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

    }

    /**
     * 轮播循环：手动滑到最后一张或第一张并停下时，跳转到另一端的图片。
     */
    class ShufflingPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // 在滑动过程中才能把变量设为true
        boolean isAutoPlay = false;

        /**
         * isAutoPlay records whether the last movement before IDLE was a settle (true) or a drag
         * (false), and only a drag that ends on the first or last page wraps. Timer moves and the
         * wrap jumps go through SETTLING, so they never trigger a wrap themselves.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:
                    // With 4 pages, a drag that stops on page 3 jumps to page 0, and one that
                    // stops on page 0 jumps to page 3.
                    if ((viewPager.getCurrentItem() == (viewPager.getAdapter().
                            getCount() - 1)) && !isAutoPlay) {
                        viewPager.setCurrentItem(0);
                    } else if (viewPager.getCurrentItem() == 0 && !isAutoPlay) {
                        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
                    }
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:
                    isAutoPlay = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    isAutoPlay = true;
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageSelected(int pos) {
            // Syncing currentItem lets the timer continue from the page the user picked: after
            // selecting page 1, the next tick shows page 2.
            tvTitle.setText(titleList.get(pos));
            currentItem = pos;
            for (int i = 0; i < dotViewsList.size(); i++) {
                if (i == pos) {
                    dotViewsList.get(pos).setBackgroundResource(R.drawable.pageis);
                } else {
                    dotViewsList.get(i).setBackgroundResource(R.drawable.pageno);
                }
            }
        }
    }

    /**
     * Each page object is the prebuilt ImageView itself, which is why isViewFromObject compares by
     * identity.
     */
    class ShufflingAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViewsList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // After setImgUrls rebuilds the views, every old page is dropped and made again.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page's own view: after a rebuild, imageViewsList holds other views.
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ImageView imageView = imageViewsList.get(position);
            // A failure here still adds the page, only without a click listener.
            try {
                // The tag layout comes from initView; ImageLoader fills this same view from the
                // URL.
                String[] tag = (String[]) imageView.getTag();
                String url = tag[0];
                imageLoader.displayImage(url, imageView);
                final String linkString = tag[1];

                // The link is captured per page, so each image opens its own URL; the extras ask
                // WebContentActivity for no cache and a fixed title.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(context, WebContentActivity.class);
                        intent.putExtra("isNeedCache", false);
                        intent.putExtra("webUrl", linkString);
                        intent.putExtra("title", "资讯");
                        context.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((ViewPager) container).addView(imageView);
            // Returns the same view that was added, which destroyItem later receives and removes.
            return imageViewsList.get(position);
        }
    }

}
