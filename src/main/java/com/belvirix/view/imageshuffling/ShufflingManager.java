/*
 * Feeds a ShufflingImage from two sources in order. shuffle first shows the URL, title and link
 * lists saved in preferences, then starts a background request for fresh data. When the request
 * succeeds, saveImage2Local turns the returned items into three index-aligned lists, saves each as
 * one string under its key, and shows them. A separate thread then removes from ImageLoader's
 * memory and disk caches each old URL absent from the new list. The list fields hold what was
 * shown last, and the old image list is what the cache cleanup compares against.
 */
package com.belvirix.view.imageshuffling;

import android.content.Context;
import android.os.AsyncTask;

import com.belvirix.api.request.ImageRequest;
import com.belvirix.information.image.InformationItem;
import com.belvirix.information.image.InformationList;
import com.belvirix.util.ListStringUtil;
import com.belvirix.util.common.NetUtil;
import com.babyfunlib.api.asyc.RequestErrorHandler;
import com.babyfunlib.api.requests.ApiError;
import com.babyfunlib.config.PreferenceConfig;
import com.babyfunlib.config.SmkConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.List;

public class ShufflingManager {

    private SmkConfig mConfig;
    public static final String SHUFFLING_KEY_URL = "SHUFFLING_KEY_URL";
    public static final String SHUFFLING_KEY_TITLE = "SHUFFLING_KEY_TITLE";
    public static final String SHUFFLING_KEY_LINK = "SHUFFLING_KEY_LINK";
    private Context context;
    private ShufflingImage mShufflingImage;
    private List<String> imageList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private List<String> linkList = new ArrayList<>();

    public ShufflingManager(Context context, ShufflingImage mShuffling) {
        this.context = context;
        mShufflingImage = mShuffling;
    }

    /**
     * Cached data is shown at once so the carousel has content while the request runs; the string
     * "shuffling" is the request's only parameter.
     */
    public void shuffle() {
        getLocalUrls();
        mShufflingImage.setImgUrls(imageList, titleList, linkList);
        new GetNetImageTask().execute("shuffling");
    }

    private void getLocalUrls() {
        mConfig = PreferenceConfig.getPreferenceConfig(context);
        mConfig.loadConfig();
        if (mConfig.isLoadConfig()) {
            String imageString = mConfig.getString(SHUFFLING_KEY_URL, null);
            String titleString = mConfig.getString(SHUFFLING_KEY_TITLE, null);
            String linkString = mConfig.getString(SHUFFLING_KEY_LINK, null);
            // Without a stored URL string the lists stay as they were (empty on first use), and
            // setImgUrls then leaves the carousel as it is.
            if (imageString == null)
                return;
            // Titles and links go through the same helper, so the three lists line up by index as
            // they were saved.
            imageList = ListStringUtil.String2List(imageString);
            titleList = ListStringUtil.String2List(titleString);
            linkList = ListStringUtil.String2List(linkString);
        }
    }

    private void saveImage2Local(InformationList netResult) {
        if (netResult == null)
            return;
        mConfig = PreferenceConfig.getPreferenceConfig(context);
        mConfig.loadConfig();
        if (mConfig.isLoadConfig()) {
            List<String> urlList = new ArrayList<>();
            List<String> titleList = new ArrayList<>();
            List<String> linkList = new ArrayList<>();
            // Each item adds one entry to each list, so index i of all three describes the same
            // slide.
            List<InformationItem> infoList = netResult.getList();
            for (InformationItem item : infoList) {
                urlList.add(item.getimage_url());
                titleList.add(item.getdescript());
                linkList.add(item.getlink_url());
            }
            mConfig.setString(SHUFFLING_KEY_URL, ListStringUtil.List2String(urlList));
            mConfig.setString(SHUFFLING_KEY_TITLE, ListStringUtil.List2String(titleList));
            mConfig.setString(SHUFFLING_KEY_LINK, ListStringUtil.List2String(linkList));
            // The previous URLs are set aside before the fields are replaced, so reSetCache can
            // compare old with new.
            List<String> oldList = imageList;
            imageList = urlList;
            this.titleList = titleList;
            this.linkList = linkList;
            mShufflingImage.setImgUrls(urlList, titleList, linkList);
            reSetCache(oldList, urlList);
        }
    }

    /**
     * Runs off the calling thread. For old [a, b] and new [b, c], only a is removed from the
     * caches; b stays because the inner loop finds it in the new list.
     */
    private void reSetCache(final List<String> oldList, final List<String> newList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < oldList.size(); i++) {
                    boolean isNoNeedClear = false;
                    for (int j = 0; j < newList.size(); j++) {
                        if (oldList.get(i).equals(newList.get(j))) {
                            isNoNeedClear = true;
                        }
                    }
                    if (!isNoNeedClear) {
                        removeImageCache(oldList.get(i));
                    }
                }
            }
        }).start();
    }

    /**
     * Clears both ImageLoader caches for the URL, so the same address would be fetched again if
     * shown later.
     */
    private void removeImageCache(String url) {
        if (url != null) {
            MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
            DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance()
                    .getDiskCache());
        }
    }

    class GetNetImageTask extends AsyncTask<String, Void, InformationList> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here makes AsyncTask call onCancelled instead of onPostExecute, so an
            // offline run saves and shows nothing.
            if (NetUtil.getNetworkState(context) == NetUtil.NETWORN_NONE)
                this.cancel(true);
        }

        @Override
        protected InformationList doInBackground(String... params) {
            // Runs on the worker thread; params[0] is the tag passed by shuffle.
            return ImageRequest.getimgurl(params[0]);
        }

        @Override
        protected void onPostExecute(InformationList result) {
            super.onPostExecute(result);
            // A null result leaves the cached slides on screen; new data is saved and shown only
            // when handleApiError returns true for the result's error.
            if (result != null) {
                ApiError error = result.getError();
                if (RequestErrorHandler.handleApiError(error, context))
                    saveImage2Local(result);
            }
        }
    }

}
