package lib.android.model.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib.common.model.resourceaccess.AccessHook;
import lib.common.model.resourceaccess.FileHashMapper;
import lib.common.model.resourceaccess.UrlFileAccess;

/**
 * Loads images, from an http(s) URL, a local path or a File, as bitmaps sized to their target,
 * into an ImageView or a LoadHook. Decoded bitmaps are kept in a memory cache; downloaded files
 * are kept in the level-2 disk cache. Decoding runs on a background executor and results are
 * delivered on the main thread.
 */
public class BitmapLoader {

    private final Context context;
    private final UrlFileAccess level2FileAccess;
    private final LruCache<String, Bitmap> memoryCache;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * level2Dir holds the downloaded files, one per URL. The memory cache takes up to an eighth of
     * the heap.
     */
    public BitmapLoader(Context context, File level2Dir) {
        this.context = context.getApplicationContext();
        level2FileAccess = new UrlFileAccess(new FileHashMapper(level2Dir));
        memoryCache = new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        executor = Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors()));
    }

    /**
     * A request for source: an http(s) URL, a local file path, a File, or any object read by its
     * string. null or "" has nothing to load: the placeholder stays and a hook gets onError.
     */
    public Request getRequest(Object source) {
        return new Request(source);
    }

    /**
     * The disk cache of downloaded URLs.
     */
    public UrlFileAccess getLevel2FileAccess() {
        return level2FileAccess;
    }

    /**
     * One load, set up by chained calls and started by commit on the main thread. The target view
     * is tagged with its latest request, so a result for a view that has since been given another
     * request is dropped.
     */
    public class Request {

        private final Object source;
        private ImageView view;
        private int placeholder;
        private ThumbDimension width;
        private ThumbDimension height;
        private LoadHook hook;

        Request(Object source) {
            this.source = source;
        }

        public Request into(ImageView view) {
            this.view = view;
            return this;
        }

        /**
         * The drawable the view shows until the bitmap arrives, and keeps when loading fails.
         */
        public Request placeholder(int drawableRes) {
            placeholder = drawableRes;
            return this;
        }

        /**
         * Fits the bitmap to width x height dp: each decoded side stays at least its target. A
         * width of 1 means the full screen width; 0 sets no target on that side.
         */
        public Request fitSize(float width, float height) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            fitWidth(width == 1 ? metrics.widthPixels : Math.round(width * metrics.density));
            return fitHeight(Math.round(height * metrics.density));
        }

        /**
         * The decoded width stays at least this many pixels.
         */
        public Request fitWidth(int pixels) {
            return width(new ThumbDimension(pixels));
        }

        /**
         * The decoded height stays at least this many pixels.
         */
        public Request fitHeight(int pixels) {
            return height(new ThumbDimension(pixels));
        }

        public Request width(ThumbDimension width) {
            this.width = width;
            return this;
        }

        public Request height(ThumbDimension height) {
            this.height = height;
            return this;
        }

        /**
         * The hook hears the start and gets the bitmap or the error, besides any target view.
         */
        public Request load(LoadHook hook) {
            this.hook = hook;
            return this;
        }

        /**
         * Starts the request. A bitmap in the memory cache is shown at once; otherwise the
         * placeholder is shown while the bitmap is loaded in the background.
         */
        public void commit() {
            if (hook != null && !hook.onStartLoading()) {
                return;
            }
            if (view != null) {
                view.setTag(this);
            }
            final String key = source instanceof File ? ((File) source).getAbsolutePath()
                    : source == null ? "" : source.toString();
            final String cacheKey = key + "#" + describe(width) + "x" + describe(height);
            Bitmap cached = memoryCache.get(cacheKey);
            if (cached != null) {
                deliver(cached);
                return;
            }
            if (view != null && placeholder != 0) {
                view.setImageResource(placeholder);
            }
            if (key.isEmpty()) {
                deliver(null);
                return;
            }
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    final Bitmap bitmap = decode(fetch(key));
                    if (bitmap != null) {
                        memoryCache.put(cacheKey, bitmap);
                    }
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            deliver(bitmap);
                        }
                    });
                }
            });
        }

        /**
         * Runs on the main thread; a null bitmap is a failure.
         */
        private void deliver(Bitmap bitmap) {
            if ((view != null && view.getTag() != this) || (hook != null && hook.isAbort())) {
                return;
            }
            if (bitmap == null) {
                if (hook != null) {
                    hook.onError();
                }
                return;
            }
            if (view != null) {
                view.setImageBitmap(bitmap);
            }
            if (hook != null) {
                hook.onShow(bitmap);
            }
        }

        /**
         * The local file of key, downloading a URL into the level-2 cache first; null on failure.
         */
        private File fetch(String key) {
            if (!key.startsWith("http://") && !key.startsWith("https://")) {
                return new File(key);
            }
            final Exception[] failure = new Exception[1];
            level2FileAccess.get(key, null, new AccessHook() {

                @Override
                public boolean onStartCache(Object param) {
                    return ((File) param).isFile();
                }

                @Override
                public boolean onStartGenerate(Object param) {
                    return true;
                }

                @Override
                public void onGenerateException(Exception e) {
                    failure[0] = e;
                }
            });
            return failure[0] == null ? level2FileAccess.getMapper().getFile(key) : null;
        }

        /**
         * Decodes file with the sample size its bounds and the targets call for; null when it is
         * missing or no image.
         */
        private Bitmap decode(File file) {
            if (file == null || !file.isFile()) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(file.getPath(), options);
        }

        /**
         * The smallest sample over the RoundNear targets, raised to the largest over the RoundFar
         * ones; 1 without targets.
         */
        private int sampleSize(int sourceWidth, int sourceHeight) {
            int near = Integer.MAX_VALUE;
            int far = 1;
            ThumbDimension[] dimensions = {width, height};
            int[] sources = {sourceWidth, sourceHeight};
            for (int i = 0; i < 2; i++) {
                ThumbDimension dimension = dimensions[i];
                if (dimension == null || dimension.getSize() <= 0) {
                    continue;
                }
                int sample = dimension.getSampleSize(sources[i]);
                if (dimension.getType() == FitType.RoundFar) {
                    far = Math.max(far, sample);
                } else {
                    near = Math.min(near, sample);
                }
            }
            return near == Integer.MAX_VALUE ? far : Math.max(far, near);
        }

        private String describe(ThumbDimension dimension) {
            return dimension == null ? "0" : dimension.getSize() + dimension.getType().name();
        }
    }
}
