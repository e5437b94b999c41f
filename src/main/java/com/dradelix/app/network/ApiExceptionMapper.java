/*
 * Turns any throwable from a network call into an ApiException by testing its type in a fixed
 * order: HTTP error, JSON or parse error, connection failure, then anything else. Each branch sets
 * a code from 0 to 3, a details string and a fixed display message. Only the final catch-all
 * branch also passes the throwable to ErrorReporter.report. The only checked exception that can
 * escape is IOException, raised while reading an HTTP error body.
 */
package com.dradelix.app.network;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.text.ParseException;

import okhttp3.ResponseBody;

import org.json.JSONException;

import retrofit2.HttpException;

import logging.report.ErrorReporter;

public class ApiExceptionMapper
{
	// Error codes: 0 = HTTP error, 1 = parse error, 2 = connection error, 3 = unknown error
	public static ApiException toApiException(Throwable throwable) throws IOException
	{
		ApiException apiException;

		if (throwable instanceof HttpException)
		{
			apiException = new ApiException(throwable, 0);
			HttpException httpException = (HttpException) throwable;
			// string() reads the whole error body and can throw IOException, which is why the
			// method declares it. A 404 with body "x" gives details "404/x". With no error body,
			// details stays null.
			ResponseBody body = httpException.response().errorBody();
			if (body != null)
				apiException.setDetails(httpException.code() + "/" + body.string());

			int httpCode = httpException.code();

			apiException.setDisplayMessage("网络错误");
		} else if (throwable instanceof JsonParseException
				|| throwable instanceof JSONException
				|| throwable instanceof ParseException)
		{
			apiException = new ApiException(throwable, 1);
			// getLocalizedMessage returns null when the cause has no message, so details can be
			// null here and in the branches below.
			apiException.setDetails(throwable.getLocalizedMessage());
			apiException.setDisplayMessage("解析错误");
		} else if (throwable instanceof ConnectException
				|| throwable instanceof UnknownHostException)
		{
			apiException = new ApiException(throwable, 2);
			apiException.setDetails(throwable.getLocalizedMessage());
			apiException.setDisplayMessage("连接失败");
		} else
		{
			// Any type not matched above lands here with code 3. A SocketTimeoutException is one
			// example, since it is neither a ConnectException nor an UnknownHostException. It is
			// reported before being wrapped.
			ErrorReporter.report(throwable);
			apiException = new ApiException(throwable, 3);
			apiException.setDetails(throwable.getLocalizedMessage());
			apiException.setDisplayMessage("未知错误");
		}

		return apiException;
	}
}
