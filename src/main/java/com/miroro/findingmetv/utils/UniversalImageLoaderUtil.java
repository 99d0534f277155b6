/*
 * Loads an image URL into an ImageView through the Universal Image Loader singleton, with
 * placeholder drawables and either rounded or plain display. Each display method changes the one
 * DisplayImageOptions.Builder the instance holds, builds options from it, and passes them along
 * with the shared listener. Base settings carry over from call to call, but every display method
 * resets the displayer and all three placeholders. AnimateFirstDisplayListener fades an image in
 * only on the first successful load of each URI. ImageLoader must already have a configuration
 * from init before any display call.
 */
package com.miroro.findingmetv.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miroro.findingmetv.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class UniversalImageLoaderUtil {
    private static UniversalImageLoaderUtil instance;
    /**
     * Placeholder resource IDs. They are mutable statics, and displayRoundImg and displaySquareImg
     * read ROUND_USER_IMAGE_ONLOADING and PIC_IMAGE_ONLOADING at each call, so reassigning one
     * changes later loads.
     */
    public static int USER_IMAGE_ONLOADING = R.mipmap.demo;
    public static int ROUND_USER_IMAGE_ONLOADING = R.mipmap.photo_mr;
    public static int PIC_IMAGE_ONLOADING = R.drawable.bg_default_image;
    public static int GALLERY_IMAGE_ONLOADING = R.mipmap.demo;
    private Context context;

    String imageUriweb = "http://site.com/image.png";
    String imageUrisd = "file:///mnt/sdcard/image.png";
    String imageUricp = "content://media/external/audio/albumart/13";
    String imageUrias = "assets://image.png";
    public String imageUridr = "drawable://2130903073";
    /**
     * Scheme codes paired in order with the sample URI fields above: web, sd card file, content
     * provider, assets and drawable.
     */
    public int IMAGE_URI_WEB = 0;
    public int IMAGE_URI_SD = 1;
    public int IMAGE_URI_CP = 2;
    public int IMAGE_URI_AS = 3;
    public int IMAGE_URI_DR = 4;

    /**
     * One builder per instance that each display method modifies before build(). Its caching,
     * RGB_565, EXIF and reset-before-load settings apply to every load from this instance.
     */
    DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).resetViewBeforeLoading(true)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT);

    /**
     * One listener per instance, but its displayedImages list is static, so fade-in history is
     * shared across all instances.
     */
    private ImageLoadingListener loadListener = new AnimateFirstDisplayListener();

    public UniversalImageLoaderUtil(Context context) {
    }

    public static synchronized UniversalImageLoaderUtil create(Context context) {
        if (instance == null) {
            return new UniversalImageLoaderUtil(context);
        }
        return instance;
    }

    /**
     * @param url        图片
     * @param cornerWH   圆角半径
     * @param showCorner 是否需要圆角
     */
    public void displayForImage(View view, String url, int imageOnLoading, int imageOnFail, int imageForEmptyUri, boolean showCorner, int cornerWH) {
        // Throws ClassCastException if view is not an ImageView. When showCorner is true, cornerWH
        // is the corner radius handed to RoundedBitmapDisplayer.
        ImageView iv = (ImageView) view;
        options.displayer(showCorner ? new RoundedBitmapDisplayer(cornerWH) : new SimpleBitmapDisplayer())
                .showImageOnLoading(imageOnLoading).showImageOnFail(imageOnFail).showImageForEmptyUri(imageForEmptyUri);

        // UIL treats a placeholder ID of 0 as no image for that state.
        ImageLoader.getInstance().displayImage(url, iv, options.build(), loadListener);
    }

    /**
     * 显示图片，默认采用半径360的圆角处理
     */
    public void displayRoundImg(View view, String url) {
        ImageView iv = (ImageView) view;
        // All three states show the same round-avatar placeholder.
        options.displayer(new RoundedBitmapDisplayer(360))
                .showImageOnLoading(ROUND_USER_IMAGE_ONLOADING).showImageOnFail(ROUND_USER_IMAGE_ONLOADING).showImageForEmptyUri(ROUND_USER_IMAGE_ONLOADING);
        // The progress callback only logs the current byte count under tag "s".
        ImageLoader.getInstance().displayImage(url, iv, options.build(), loadListener, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i1, int i2) {
                Log.i("s", i1 + "");
            }
        });
    }

    /**
     * 显示图片，默认采用半径360的圆角处理，不显示占位图
     */
    public void displayRoundImg1(View view, String url) {
        ImageView iv = (ImageView) view;
        // With 0 placeholders and resetViewBeforeLoading(true), the view stays blank while loading
        // and after a failure.
        options.displayer(new RoundedBitmapDisplayer(360))
                .showImageOnLoading(0).showImageOnFail(0).showImageForEmptyUri(0);
        ImageLoader.getInstance().displayImage(url, iv, options.build(), loadListener, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i1, int i2) {
                Log.i("s", i1 + "");
            }
        });
    }

    public void displaySquareImg(View view, String url) {
        // Uses the default placeholders.
        displaySquareImg(view, url, true);
    }

    /**
     * 显示方形图片，没有圆角
     */
    public void displaySquareImg(View view, String url, boolean hasOnLoading) {
        // When hasOnLoading is false, all three placeholders become 0, so nothing shows in place
        // of the image.
        options.displayer(new SimpleBitmapDisplayer()).showImageOnLoading(hasOnLoading ? PIC_IMAGE_ONLOADING : 0).showImageOnFail(hasOnLoading ? PIC_IMAGE_ONLOADING : 0).showImageForEmptyUri(hasOnLoading ? PIC_IMAGE_ONLOADING : 0);
        ImageView iv = (ImageView) view;
        ImageLoader.getInstance().displayImage(url, iv, options.build(), loadListener);
    }

    /**
     * Works like displayForImage, but also logs download progress.
     */
    public void displayProgress(View view, String url, int imageOnLoading, int imageOnFail, int imageForEmptyUri, boolean showCorner, int cornerWH) {
        ImageView iv = (ImageView) view;
        options.displayer(showCorner ? new RoundedBitmapDisplayer(cornerWH) : new SimpleBitmapDisplayer())
                .showImageOnLoading(imageOnLoading).showImageOnFail(imageOnFail).showImageForEmptyUri(imageForEmptyUri);

        ImageLoader.getInstance().displayImage(url, iv, options.build(), loadListener, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i1, int i2) {
                Log.i("s", i1 + "");
            }
        });
    }

    /**
     * 显示方形图片，没有圆角
     */
    public void displayProgress(View view, String url) {
        ImageView iv = (ImageView) view;
        // Uses a plain display with no placeholders.
        options.displayer(new SimpleBitmapDisplayer()).showImageOnLoading(0).showImageOnFail(0).showImageForEmptyUri(0);
        ImageLoader.getInstance().displayImage(url, iv, options.build(), loadListener, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i1, int i2) {
                Log.i("s", i1 + "");
            }
        });
    }

    /**
     * Builds an independent set of options from a bitmap placeholder. cacheInMemory is called
     * twice, and the later true wins.
     */
    private DisplayImageOptions getOptionsRound(Bitmap EmptyImage) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(new BitmapDrawable(Resources.getSystem(), EmptyImage))
                .showImageForEmptyUri(new BitmapDrawable(Resources.getSystem(), EmptyImage))
                .showImageOnFail(new BitmapDrawable(Resources.getSystem(), EmptyImage))
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).imageScaleType(ImageScaleType.NONE)
                .cacheOnDisk(true).cacheInMemory(true).build();
        return options;
    }

    /**
     * 图片加载第一次显示监听器
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * A static synchronized list that gains one entry for each distinct URI that loads
         * successfully; nothing here removes entries.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap neither animates nor records the URI.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Holding the list's lock makes the contains check and the add one step, so two
                // threads cannot both fade the same URI; synchronizedList alone locks each call
                // separately.
                synchronized (displayedImages) {
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        // A 1000 ms fade runs only on the first display; later loads of the same
                        // URI appear without animation.
                        FadeInBitmapDisplayer.animate(imageView, 1000);
                        displayedImages.add(imageUri);
                    }
                }
            }
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
        }

    }

}
