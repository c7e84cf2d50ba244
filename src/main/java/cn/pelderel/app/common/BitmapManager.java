/*
 * Shows remote images in ImageViews, looking first in memory, then in files in the app's internal
 * files directory, and only then downloading. The memory layer is two synchronized maps of soft
 * references keyed by URL: one for the full bitmap and one for a reduced copy. The disk layer uses
 * files named from the URL, with reduced copies under a "scale_" prefix. A miss shows a
 * placeholder at once and queues a download on a shared five-thread pool. A Handler created by the
 * caller sets the result on the view, so the queue methods must run on a thread with a Looper,
 * normally the UI thread. The imageViews map remembers the last URL asked for each view. Each
 * handler checks it, so a recycled list row never receives an image meant for an earlier request.
 */
package cn.pelderel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.pelderel.app.AppException;
import cn.pelderel.app.api.ApiClient;
import cn.pelderel.app.widget.DragImageView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * bitmap缓存管理器
 */
public class BitmapManager {

	/**
	 * 缓存管理者之前缀
	 */
	private static String scaleprefix = "scale_";

	/**
	 * Full-size bitmaps; soft references let the VM reclaim them under memory pressure, after
	 * which lookups fall back to disk.
	 */
	private static Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>()); // 线程池线程写入, UI线程读取
	/**
	 * Reduced copies, keyed by the same URL as the full bitmap.
	 */
	private static Map<String, SoftReference<Bitmap>> scalecache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * At most five downloads run at once; further jobs wait in the pool's queue.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5); 
	/**
	 * Weak keys let a discarded view drop out of the map; the value is the latest URL asked for
	 * that view.
	 */
	private static Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>()); // 将要下载Bitmap的View集合
	/**
	 * Placeholder shown while loading, also returned by downloadBitmap when nothing was fetched.
	 * Handlers compare against it by identity so it is never saved to disk.
	 */
	private Bitmap defaultBmp;

	public BitmapManager() {
	}

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	/**
	 * @Description: 设置默认的下载Bitmap
	 * @param bmp
	 */
	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	/**
	 * @Description: 给该imageView设置bitmap
	 * @param url
	 * @param imageView
	 */
	public void loadBitmap(String url, ImageView imageView) {
		// Width and height of 0 are passed through unchanged to the download job.
		loadBitmap(url, imageView, defaultBmp, 0, 0);
	}

	/**
	 * @Description: 给该imageView设置bitmap
	 * @param url
	 * @param imageView
	 * @param defaultBitmap 默认的bitmap
	 * @param width ImageView的宽度
	 * @param height ImageView的高度
	 */
	public void loadBitmap(String url, ImageView imageView, Bitmap defaultBitmap, int width, int height) {
		// 先给这imageView一个tag（下载过程中可能异步加载列表刷新，tag可以定位）
		imageViews.put(imageView, url);
		// 从缓存中获取
		Bitmap bitmap = getBitmapFromCache(imageView.getContext(), url);
		// 如果没有单独设置默认的bitmap就使用全局默认的
		if (defaultBitmap == null) defaultBitmap = this.defaultBmp;

		// A hit is shown at once; otherwise the placeholder is shown until the queued job's
		// handler replaces it.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageBitmap(defaultBitmap);
			queueJob(url, imageView, width, height);
		}
	}
	
	/**
	 * @Description: 给该imageView设置压缩后的bitmap
	 * @param url
	 * @param imageView
	 * @param defaultBitmap 默认的bitmap
	 */
	public void loadScaleBitmap(String url, ImageView imageView, Bitmap defaultBitmap) {
		//先给这imageView一个tag（下载过程中可能异步加载列表刷新，tag可以定位）
		imageViews.put(imageView, url);
		//从缓存中获取
		Bitmap bitmap = getScaleBitmapFromCache(imageView.getContext(), url);
		//如果没有单独设置默认的bitmap就使用全局默认的
		if (defaultBitmap == null) defaultBitmap = this.defaultBmp;

		if(bitmap != null){
			imageView.setImageBitmap(bitmap); //直接显示
		}else{
			imageView.setImageBitmap(defaultBitmap); //显示默认
			// Passes 0 for width and height.
			queueScaleJob(url, imageView, 0, 0);	 //压缩
		}	
	}

	/**
	 * @Description: 从缓存中获取bitmap
	 * @param context
	 * @param url
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromCache(Context context, String url) {
		// A cleared soft reference makes get() return null, which is handled the same as a missing
		// entry.
		Bitmap bitmap = null;
		// 从缓存中取出对应的图片
		if (cache.containsKey(url)) {
			bitmap = cache.get(url).get();
		}

		// 如果软引用不存在，则到文件中读取
		if (bitmap == null && context != null) {

			// The disk step is skipped when context is null, which limits the lookup to memory.
			String filename = FileUtils.getFileName(url);
			bitmap = getBitmapFromSDCache(context, filename);

			if (bitmap != null) {
				// 读取到就加入缓存
				cache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}

		return bitmap;
	}
	
	
	
	/**
	 * @Description: 从缓存中获取压缩的bitmap
	 * @param context
	 * @param url
	 * @return Bitmap
	 */
	public static Bitmap getScaleBitmapFromCache(Context context, String url) {
		Bitmap bitmap = null;
		// 从缓存中取出对应的图片
		if (scalecache.containsKey(url)) {
			bitmap = scalecache.get(url).get();
		}

		// 如果软引用不存在，则到文件中读取
		if (bitmap == null && context != null) {

			// Reduced copies live in files named "scale_" plus the name FileUtils.getFileName
			// gives for the URL.
			String filename = scaleprefix + FileUtils.getFileName(url);
			bitmap = getBitmapFromSDCache(context, filename);

			if (bitmap != null) {
				// 读取到就加入缓存
				scalecache.put(url, new SoftReference<Bitmap>(bitmap));
			}
		}

		return bitmap;
	}
	

	/**
	 * @Description: 从SDCache中获取bitmap
	 * @param context
	 * @param filename
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromSDCache(Context context, String filename) {
		Bitmap bitmap = null;
		// The path is built only to test that the file exists before ImageUtils reads it by name.
		String filepath = context.getFilesDir() + File.separator + filename;
		File file = new File(filepath);
		if (file.exists()) {
			// 从SD卡中读取到图片
			bitmap = ImageUtils.getBitmap(context, filename);
		}
		return bitmap;
	}
	
	
	/**
	 * @Description: 给该DragImageView设置bitmap，依次从缓存、本地文件、网络获取
	 * @param url
	 * @param imageView
	 * @param screenWidth
	 * @param screenHeigh
	 */
	public void loadDragImageBitmap(String url, DragImageView imageView, int screenWidth, int screenHeigh) {
		imageViews.put(imageView, url);
		
		// Null context means memory only; the file is read below without putting the result into
		// the cache.
		Bitmap bitmap = getBitmapFromCache(null, url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}else {
			String filename = FileUtils.getFileName(url);
			String filepath = imageView.getContext().getFilesDir() + File.separator + filename;
			File file = new File(filepath);
			if (file.exists()) {
				bitmap = ImageUtils.getBitmap(imageView.getContext(), filename);
				// The file's bitmap is zoomed to its own width and height.
				bitmap = ImageUtils.zoomBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight());
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setImageBitmap(defaultBmp);
				// The downloaded image will be fitted to the screen size given here.
				queueNormalJob(url, imageView, screenWidth, screenHeigh);
			}
		}
	}
	

	
	
	/**
	 * @Description: 给该imageView设置bitmap，依次从缓存、本地压缩文件、网络获取
	 * @param url
	 * @param imageView
	 * @param screenWidth
	 * @param screenHeigh
	 */
	public void loadImageBitmap(String url, ImageView imageView, int screenWidth, int screenHeigh) {
		
		//先给这imageView一个tag（下载过程中可能异步加载列表刷新，tag可以定位）
		imageViews.put(imageView, url);
		//从缓存中获取
		Bitmap bitmap = getBitmapFromCache(null, url);
		
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}else {
			String filename = FileUtils.getFileName(url);
			String filepath = imageView.getContext().getFilesDir() + File.separator + filename;	
			File file = new File(filepath);               
			if (file.exists()) {
				// Same steps as loadDragImageBitmap, except that the file is read through
				// getCompressBitmap.
				bitmap = ImageUtils.getCompressBitmap(imageView.getContext(), filename);
				bitmap = ImageUtils.zoomBitmap(bitmap, bitmap.getWidth(),bitmap.getHeight());
				imageView.setImageBitmap(bitmap);
				
			} else {
				imageView.setImageBitmap(defaultBmp);
				queueNormalJob(url, imageView, screenWidth, screenHeigh);
			}
		}
	}
	
	

	/**
	 * @Description: 下载图片并按宽高缩放
	 * @param url
	 * @param imageView
	 * @param width
	 * @param height
	 */
	public void queueNormalJob(final String url, final ImageView imageView,
            final int width, final int height) {
		// The no-argument Handler binds to the calling thread's Looper, so handleMessage runs on
		// that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A view reused for another URL since this job was queued no longer maps to url,
				// so the result is dropped.
				String viewKey = imageViews.get(imageView);

				// 过滤掉不是本view的bitmap
				if (viewKey != null && viewKey.equals(url)) {
					if (msg.obj != null) {
						Bitmap bitmap = (Bitmap) msg.obj;
						try {
							int w = bitmap.getWidth();
							int h = bitmap.getHeight();
							
					        Matrix mx = new Matrix();			        
					        // Scale factors to fit the target box, e.g. a 1000x500 image into
					        // 720x1280 gives w1 0.72 and h1 2.56.
					        float w1 = (float)width / w;
					        float h1 = (float)height / h;			        
					        // 取较小的缩放比例
					        if (!(w1 < h1)) {
					        	w1 = h1; 
					        }
					        
					    	mx.postScale(w1, w1);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mx, true);
							
							imageView.setImageBitmap(bitmap);
							// 下载失败时的默认图片不存盘, 否则以后总显示它
							if (msg.obj != defaultBmp) ImageUtils.saveImage(imageView.getContext(),
									FileUtils.getFileName(url), bitmap);
						} catch (Exception e) {
							e.printStackTrace();
							if(e instanceof IOException){
								AppException.io(e);
							}else {
								AppException.parse(e);
							}
						}
					}
				}
			}
		};

		// The download runs on a pool thread and its result is passed back through the handler.
		pool.execute(new Runnable() {
			public void run() {
				Message message = Message.obtain();
				try {
					// If the download throws, obj stays null and the handler does nothing, leaving
					// the placeholder.
					message.obj = downloadBitmap(url, width, height);
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		});
	}
	
	/**
	 * @Description: 下载图片
	 * @param url
	 * @param imageView
	 * @param width
	 * @param height
	 */
	public void queueJob(final String url, final ImageView imageView,
                                final int width, final int height) {
		/* Create handler in UI thread. */
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String viewKey = imageViews.get(imageView);

				// 过滤掉不是本view的bitmap
				if (viewKey != null && viewKey.equals(url)) {
					if (msg.obj != null) {
						Bitmap bitmap = (Bitmap) msg.obj;
						try {
							imageView.setImageBitmap(bitmap);
							// 下载失败时的默认图片不存盘, 否则以后总显示它
							if (msg.obj != defaultBmp) ImageUtils.saveImage(imageView.getContext(),
									FileUtils.getFileName(url), bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		pool.execute(new Runnable() {
			public void run() {
				Message message = Message.obtain();
				try {
					message.obj = downloadBitmap(url, width, height);
				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		});
	}
	
	
	public void queueScaleJob(final String url, final ImageView imageView,
                                   final int width, final int height) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String viewKey = imageViews.get(imageView);
				
				//过滤掉不是本view的bitmap
				if (viewKey != null && viewKey.equals(url)) {
					if (msg.obj != null) {
						// downloadBitmap has just put the reduced copy in scalecache, so this
						// memory-only lookup normally finds it.
						Bitmap b = getScaleBitmapFromCache(null, url);
						//读取到压缩后的就设置，没读取到则是原图
						Bitmap bmap = b == null ? (Bitmap)msg.obj : b;
						imageView.setImageBitmap(bmap);
						try {
							// Saved under the "scale_" name, which getScaleBitmapFromCache reads
							// on later loads.
							if (bmap != defaultBmp) ImageUtils.saveImage(imageView.getContext(), scaleprefix + FileUtils.getFileName(url), bmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		};

		pool.execute(new Runnable() {
			public void run() {
				Message message = Message.obtain();
				try {
					message.obj = downloadBitmap(url, width, height);

				} catch (AppException e) {
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * @Description: 下载图片
	 * @param url
	 * @param width
	 * @param height
	 * @return Bitmap
	 * @throws AppException
	 */
	private Bitmap downloadBitmap(String url, int width, int height) throws AppException {
		// Also fills both caches as a side effect, so later lookups for url can hit memory.
		Bitmap bitmap = null;
		try {
			bitmap = ApiClient.getNetBitmap(url);
			//保存到缓存中
			if(bitmap != null){
				//压缩图片
				int[] newsize = ImageUtils.scaleImageSize(new int[]{bitmap.getWidth(), bitmap.getHeight()}, 200);
				Bitmap scalebitmap = ImageUtils.zoomBitmap(bitmap, newsize[0], newsize[1]);
				scalecache.put(url, new SoftReference<Bitmap>(scalebitmap));
			}
			// Runs even when the fetch returned null; a soft reference to null reads back as a
			// cache miss.
			cache.put(url, new SoftReference<Bitmap>(bitmap));
		} catch (OutOfMemoryError e) {
			// 内存不足时返回默认图片
		} catch (Exception e) {
			// Any other failure is rethrown with the URL in the message; the pool job catches it
			// and sends an empty message.
			throw AppException.network(new Exception("图片加载失败的URL:"+ url +"\n 异常信息:" + e.getMessage(), e));
		}
		
		// A null result becomes the placeholder, which handlers recognise by identity.
		if (bitmap == null) {
			bitmap = defaultBmp;
		}
		return bitmap;
	}
}
