package com.baidu.download;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

final class DeleteOperation extends PcsApiBase
{
	/**
	 * A null or empty list returns an empty PcsStatus with no network call.
	 */
	public final PcsStatus execute(List sourcePathList) {
		PcsStatus localDeleteResult = new PcsStatus();
		if ((null != sourcePathList) && (sourcePathList.size() > 0)) {
			List arr = new ArrayList();
			arr.add(new BasicNameValuePair("method", "delete"));
			arr.add(new BasicNameValuePair("access_token", getAccessToken()));
			// The method and token go in the query string, while the paths go in the POST body.
			String str = PCS_HOST + "/rest/2.0/pcs/file?" + buildQueryString(arr);
			List localList = buildRequestParams(sourcePathList, "param");
			HttpPost localHttpPost = new HttpPost(str);
			try {
				localHttpPost.setEntity(new UrlEncodedFormEntity(localList, charset));
				HttpResult localHttpResult = executeRequest(localHttpPost);
				if (null != localHttpResult) {
					localDeleteResult.message = localHttpResult.errorMessage;
					// A parsed body replaces the whole result, so the transport error message set
					// above is kept only when there is no content.
					if (null != localHttpResult.response)
						localDeleteResult = buildErrorResult(localHttpResult.response);
				}
			}
			catch (UnsupportedEncodingException e) {
				localDeleteResult.message = e.getMessage();
			}
		}
		return localDeleteResult;
	}
}
