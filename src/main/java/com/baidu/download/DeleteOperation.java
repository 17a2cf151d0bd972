/*
 * Deletes remote files in one POST request: the method and access token go in the URL query, the
 * paths go in the form body, and the reply becomes a PcsStatus.
 */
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
		PcsStatus result = new PcsStatus();
		if ((null != sourcePathList) && (sourcePathList.size() > 0)) {
			List arr = new ArrayList();
			arr.add(new BasicNameValuePair("method", "delete"));
			arr.add(new BasicNameValuePair("access_token", getAccessToken()));
			String url = PCS_HOST + "/rest/2.0/pcs/file?" + buildQueryString(arr);
			// Builds the form fields from the paths under the field name param.
			List pathParams = buildRequestParams(sourcePathList, "param");
			HttpPost httpPost = new HttpPost(url);
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(pathParams, charset));
				HttpResult httpResult = executeRequest(httpPost);
				if (null != httpResult) {
					// The transport error message survives only when no response came back; a
					// response replaces the whole result with buildErrorResult's status.
					result.message = httpResult.errorMessage;
					if (null != httpResult.response)
						result = buildErrorResult(httpResult.response);
				}
			}
			catch (UnsupportedEncodingException e) {
				// When the charset is unsupported the request is never sent, and the exception
				// message is reported instead.
				result.message = e.getMessage();
			}
		}
		return result;
	}
}
