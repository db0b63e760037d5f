package com.pellevex.util;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes a GET of its URL off the UI thread and hands the status and body to onResult on the UI
 * thread. A connection that fails gives status -1 and a null body.
 */
public abstract class HttpRequestTask
{
	private String url;
	private int status;
	private String body;

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void execute()
	{
		new RequestTask().execute();
	}

	public abstract void onResult(int status, String body);

	private class RequestTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... unused)
		{
			status = -1;
			body = null;
			try
			{
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				try
				{
					status = connection.getResponseCode();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n = in.read(buffer); n != -1; n = in.read(buffer))
					{
						out.write(buffer, 0, n);
					}
					in.close();
					body = out.toString("UTF-8");
				}
				finally
				{
					connection.disconnect();
				}
			}
			catch (Exception e)
			{
				// The body stays null; the status stays -1 unless the server answered
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			onResult(status, body);
		}
	}
}
