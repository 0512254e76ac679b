/*
 * Posts statistics payloads to a server and saves fresh posts that fail as files in the app's
 * files directory, so they can be retried later. uploadStatistics gets a payload from the subclass
 * through getData and posts it, saving it if the post fails. sendPreviousStatisticsToServer lists
 * stored files through getStatisticsFiles, reads each one through getStatisticsContent and deletes
 * it once its post succeeds. An atomic flag and a counter let one retry batch run at a time; the
 * flag is released when every file's post has reported back. Subclasses supply the payload and the
 * file extension, and may override how files are found and read.
 */
package com.belbero.theme.statistic;

import android.content.Context;

import com.belbero.theme.utils.StreamUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public abstract class AbstractStatistics {
	
	private static final String TAG = AbstractStatistics.class.getSimpleName();
	
	private static final String STATISTICS_CONTENT = "statistics_content";
	private String mUrl;
	protected Context mContext;
	/**
	 * True while a retry batch is in flight. It is set by compareAndSet and cleared when the
	 * pending count reaches zero or no files are found.
	 */
	private AtomicBoolean uploading = new AtomicBoolean(false);
	/**
	 * Number of files in the current batch whose post has not finished yet; each callback or
	 * preparation failure decrements it.
	 */
	private AtomicInteger count = new AtomicInteger();
	private Properties mStatistics = new Properties();
	/**
	 * Names of files whose post is in flight, so postReport skips a file that is already being
	 * sent.
	 */
	private List<String> mUploadingFiles;
	
	public AbstractStatistics(Context ctx, String url) {
		mContext = ctx;
		mUploadingFiles = new ArrayList<String>();
		mUrl = url;
	}
	
	/**
	 * Posts a fresh payload from getData and asks for it to be saved as a file if the post fails;
	 * a null payload sends nothing.
	 */
	protected void uploadStatistics() {
		String encrytString = getData();
		if(encrytString != null) {
            upLoadStatistics(encrytString, null, true);
		}
	}

	public void sendPreviousStatisticsToServer() {
		// Only the caller that flips the flag from false to true starts a batch; concurrent calls
		// return at once.
		if(uploading.compareAndSet(false, true)) {
			sendStatisticsToServer(mContext);
		}
	}

	private void sendStatisticsToServer(final Context ctx) {
		final String[] crFiles =  getStatisticsFiles(ctx);
		if (crFiles != null && crFiles.length > 0) {
			count.set(crFiles.length);
			// Names are sorted, so stored files with the same prefix and timestamp length are sent
			// oldest first.
			TreeSet<String> sortedFiles = new TreeSet<String>();
			sortedFiles.addAll(Arrays.asList(crFiles));
			for (String fileName : sortedFiles) {
				File reportFile = new File(ctx.getFilesDir(), fileName);
				postReport(reportFile);
			}
		} else {
			// With nothing to send, the flag is cleared here, since no callback would clear it.
			uploading.set(false);
		}
	}

	/**
	 * Loads the file as a properties file and returns the value that saveStatisticsToFile stored
	 * under the content key; any load error returns null.
	 */
	protected String getStatisticsContent(File file) {
		FileInputStream in = null;
		try {
			Properties ts = new Properties();
			in = new FileInputStream(file);
			ts.load(in);
			return ts.getProperty(STATISTICS_CONTENT);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeStream(in);
		}
		return null;
	}

	private void postReport(final File file) {
		if (mUploadingFiles.contains(file.getName()))
			return;
		try {
			String content = getStatisticsContent(file);
			RequestCallBack<String> callback = new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					mUploadingFiles.remove(file.getName());
					int c = count.decrementAndGet();
					if (c == 0) {
						uploading.set(false);
					}
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					mUploadingFiles.remove(file.getName());
					// The stored file is removed only after a successful post; a file whose post
					// failed stays for the next batch.
					file.delete();
					int c = count.decrementAndGet();
					if (c == 0) {
						uploading.set(false);
					}
				}
			};
			// Passes false, so a failed retry does not write a second copy of the file's payload.
			upLoadStatistics(content, callback, false);
			mUploadingFiles.add(file.getName());
		} catch (Exception e) {
			// Any exception while preparing the post counts the file as done, so the batch can
			// still finish and release the flag.
			mUploadingFiles.remove(file.getName());
			int c = count.decrementAndGet();
			if (c == 0) {
				uploading.set(false);
			}
		}
	}

	protected String[] getStatisticsFiles(Context ctx) {
		File filesDir = ctx.getFilesDir();
		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(getStatisticsExtension());
			}

		};
		return filesDir.list(filter);
	}


	private String saveStatisticsToFile(String encrytString) {
		try {
            long timestamp = System.currentTimeMillis();
            final String fileName = "sta" + '-' + timestamp + getStatisticsExtension();
            File dir = mContext.getFilesDir();
            File source = new File(dir, fileName);
            FileOutputStream trace = new FileOutputStream(source.getAbsolutePath());
            // Stores the payload of the post that failed, under the key that
            // getStatisticsContent reads back.
            mStatistics.put(STATISTICS_CONTENT, encrytString);
            mStatistics.store(trace,	"");
            trace.flush();
            trace.close();
            return fileName;
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * Sends the payload as the content form field of a POST to the URL given at construction. The
	 * request is asynchronous. On failure the payload is saved only when saveFile is true, and
	 * either outcome is then passed on to the optional callback.
	 */
	protected void upLoadStatistics(final String encrytString, final RequestCallBack<String> jsonCallBack, final boolean saveFile) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("content", encrytString);
        httpUtils.send(HttpRequest.HttpMethod.POST, mUrl, params, new  RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				if(saveFile)
					saveStatisticsToFile(encrytString); //保存起来，方便后面记录
				if(jsonCallBack != null) {
					jsonCallBack.onFailure(error, msg);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(jsonCallBack != null) {
					jsonCallBack.onSuccess(responseInfo);
				}
			}
		});
    }

	abstract protected String getData();

	abstract protected String getStatisticsExtension();

	protected void prepareParamsWhenPost(final JSONObject jsonObject) {
	}

}
