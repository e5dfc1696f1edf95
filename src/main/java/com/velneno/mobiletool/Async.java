/*
 * Downloads one URL to a local file on a background thread and reports percent progress and a
 * completion result through EventPool listeners. The constructor fixes the URL and the target
 * path. The single execute parameter is an integer string that is handed back as the result on
 * success. pause and continued toggle a flag that the worker polls, and cancelling ends the loop
 * through onCancelled or an interrupted sleep. Both listeners are called on the UI thread, each
 * through a fresh OperateManager.
 */
package com.velneno.mobiletool;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Async extends AsyncTask<String, Integer, String> {
	private EventPool.OperateEventListener progressUpdateListener;
	private EventPool.OperateEventListener downloadCompleteListener;
	/**
	 * The read loop runs while this is true; onCancelled and the finally block set it false.
	 */
	private boolean finished = true;
	private boolean paused = false;
	private String savePath = "";
	/**
	 * Comes from the response's content length, which is -1 when the server does not declare one.
	 */
	public int length = 0;
	private String curUrl = "";
	public int curSize = 0;

	public Async(String url, String savePath) {
		this.savePath = savePath;
		curUrl = url;

	}

	public boolean isPaused() {
		return paused;
	}

	@Override
	protected String doInBackground(String... params) {

		// params[0] must parse as an int, otherwise the NumberFormatException escapes
		// doInBackground.
		int percent = Integer.parseInt(params[0]);
		HttpURLConnection conn = null;
		RandomAccessFile file = null;
		InputStream is = null;
		boolean done = false;
		try {
			URL url = new URL(curUrl);
			byte[] buffer = new byte[10240];
			int offset = 0;
			int startPosition = 0;
			conn = (HttpURLConnection) url.openConnection();
			conn.setAllowUserInteraction(true);

			// 获取该资源的长度
			length = conn.getContentLength();

			startPosition = 0;

			is = conn.getInputStream();
			file = new RandomAccessFile(new File(savePath), "rw");
			// Truncating to 0 discards any earlier file at the same path, so every run writes from
			// the start.
			file.setLength(startPosition);
			file.seek(startPosition);
			offset = startPosition;
			curSize = offset;
			while (finished) {
				// A cancel(true) interrupts this sleep, and the InterruptedException ends the
				// download through the catch below.
				while (paused) {
					Thread.sleep(500);
				}
				int readed = is.read(buffer);
				if (readed != -1) {
					file.write(buffer, 0, readed);
					offset += readed;
					curSize = offset;

					Integer[] progress = new Integer[2];
					// For example, 51200 of 204800 bytes gives 25.
					progress[0] = (int) ((curSize * 100f) / length);
					progress[1] = percent;

					if (length > 0)
						publishProgress(progress);

					// Stops once the declared byte count has arrived, without waiting for the
					// stream to return -1.
					if (curSize == length)
						break;
					Thread.sleep(10);
				} else {
					break;
				}
			}

			is.close();
			file.close();
			conn.disconnect();
			// Any end of stream counts when the length is unknown; with length 204800, a stream
			// ending at 150000 gives false and a null result.
			done = length < 0 || curSize == length;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			finished = false;
			try {
				if (is != null)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (file != null)
					file.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (conn != null)
				conn.disconnect();
		}

		// null: the download failed or ended short, so there is nothing to install
		return done ? String.valueOf(percent) : null;
	}

	public void pause() {
		paused = true;
	}

	public void continued() {
		paused = false;
	}

	@Override
	protected void onCancelled() {
		finished = false;
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			EventPool.OperateManager om = new EventPool().new OperateManager();
			om.addOperateListener(downloadCompleteListener);
			// The payload is either the parameter string from execute or null.
			om.fireOperate(result);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		EventPool.OperateManager om = new EventPool().new OperateManager();
		om.addOperateListener(progressUpdateListener);
		om.fireOperate(values[0]);
		super.onProgressUpdate(values);
	}

	public void setOnProgressUpdateListener(EventPool.OperateEventListener progressUpdateListener) {
		this.progressUpdateListener = progressUpdateListener;

	}

	public void setOnDownloadCompleteListener(EventPool.OperateEventListener downloadCompleteListener) {
		this.downloadCompleteListener = downloadCompleteListener;

	}

}
