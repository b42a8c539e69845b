/*
 * Wraps Commons HttpClient so callers can reach a report server's REST endpoints by path. login
 * sends a GET to /auth/login and reads token and user from the JSON reply. It then rebuilds
 * authParams, and every later get, delete, post and put copies those pairs into its query string;
 * before a successful login that list is empty, so requests carry no auth pairs. put and post use
 * ParamsUtil to decide between a plain form request and a multipart body. Each request builds a
 * new HttpClient, turns the response into a RestResult through fillRestResult, and releases its
 * connection in a finally block.
 */
package com.cyvonia.bi.rest;

import com.cyvonia.bi.rest.bean.RestParams;
import com.cyvonia.bi.rest.bean.RestResult;
import com.cyvonia.bi.rest.exception.RestException;
import com.cyvonia.bi.rest.logger.RestLoggerManager;
import com.cyvonia.bi.rest.util.ParamsUtil;
import com.cyvonia.bi.rest.util.UriUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONObject;

/**
 * 报表rest接口使用的客户端对象，封装了HttpClient，通过它可以方便的调用报表提供的rest接口.
 * 
 * <li>使用调用前，首先要通过调用login登录 </li>
 * 
 */
public class RestClient {

	/**
	 * Base address that UriUtils.formatUri joins with each request path.
	 */
	private String serverUri;
	/**
	 * token and user come from the login reply, while appId and devId come from the login
	 * arguments; updateAuthParams combines all four.
	 */
	private String token;
	private String devId;
	private String appId;
	private String user;
	/**
	 * Query pairs shared by every request. updateAuthParams clears and refills this list in place,
	 * so each request copies it into a new list before appending its own pairs.
	 */
	private List<NameValuePair> authParams = new ArrayList<NameValuePair>();

	/**
	 * 构造方法. </br> 代表了一个客户端连接
	 * 
	 * @param serverUri
	 *            服务器地址以及ReportService接口名，格式类似http://server:port/ReportService
	 */
	public RestClient(String serverUri) {
		// Only stores the address; no request is sent until login or a request method is called.
		this.serverUri = serverUri;
	}

	/**
	 * 登录.
	 * 
	 * @param appId
	 *            报表运行配置中配置的appId
	 * @param devId
	 *            设备标示.
	 * @param userCode
	 *            用户名.
	 * @param pwd
	 *            密码.
	 * @return 登录成功返回true.
	 * @throws RestException
	 *             登录失败或请求出错时抛出.
	 */
	public boolean login(String appId, String devId, String userCode, String pwd)
			throws RestException {
		// appId and devId are assigned before the request, so a failed login still changes them,
		// but authParams keeps its old pairs until a login succeeds.
		this.appId = appId;
		this.devId = devId;
		// userCode is appended as the last path segment, percent-encoded as UTF-8 ('/' too).
		String url = UriUtils.formatUri(serverUri, "/auth/login") + "/"
				+ URLEncoder.encode(userCode, StandardCharsets.UTF_8).replace("+", "%20");
		HttpClient client = new HttpClient();

		GetMethod method = new GetMethod(url);
		// Login sends its credentials as src, pwd and devid rather than using authParams, which
		// would hold the token from an earlier login.
		method.setQueryString(new NameValuePair[] {
				new NameValuePair("src", this.appId),
				new NameValuePair("pwd", pwd),
				new NameValuePair("devid", this.devId)
				 });

		try {
			int statusCode = client.executeMethod(method);
			// On a non-200 status, fillRestResult reads the body and logs the status line, and the
			// body then becomes the exception message.
			if (statusCode != HttpStatus.SC_OK) {
				fillRestResult(method);
				throw new RestException(method.getResponseBodyAsString());
			}
			String responseData = method.getResponseBodyAsString();
			// The reply must be a JSON object with string fields token and user; if either is
			// missing, getString throws, and the generic catch wraps that error in a
			// RestException.
			JSONObject jsonData = new JSONObject(responseData);
			this.token = jsonData.getString("token");
			this.user = jsonData.getString("user");
			updateAuthParams();
			return true;
		} catch(RestException e){
			throw e;
		}catch (Exception e) {
			throw new RestException(e);
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * 提交put请求
	 * 
	 * @param path
	 *            路径.
	 * @param params
	 *            参数.
	 * @return 调用结果.
	 */
	public RestResult put(String path, Map<String, Object> params)
			throws RestException {
		String url = UriUtils.formatUri(serverUri, path);
		// With null params, the PUT carries only the auth pairs.
		if (params == null) {
			return putForm(url, null);
		}

		// ParamsUtil splits the map into string parameters and Part data and sets the multipart
		// flag that picks the branch below.
		RestParams restParams = ParamsUtil.getRestParams(params);
		if (restParams.isMultipart()) {
			return putMultiForm(url, restParams);
		} else {
			return putForm(url, restParams.getParams());
		}
	}

	/**
	 * 提交get请求
	 * 
	 * @param path
	 *            路径.
	 * @param params
	 *            参数.
	 * @return 调用结果.
	 */
	public RestResult get(String path, Map<String, String> params)
			throws RestException {
		String url = UriUtils.formatUri(serverUri, path);
		HttpClient client = new HttpClient();

		GetMethod method = new GetMethod();
		try {
			// Passing false marks the string as not yet escaped, so HttpClient escapes it when it
			// builds the URI.
			method.setURI(new URI(url, false));
			// A copy, so that appending params leaves the shared list alone; after login, four
			// auth pairs plus {"id":"7"} give five query pairs.
			List<NameValuePair> reqParams = new ArrayList<NameValuePair>(authParams);
			if (params != null) {
				for (String key : params.keySet()) {
					reqParams.add(new NameValuePair(key, params.get(key)));
				}
			}
			method.setQueryString(reqParams.toArray(new NameValuePair[reqParams
					.size()]));
			// The status code is not checked: any response, including 4xx or 5xx, comes back as a
			// RestResult, and only thrown exceptions become a RestException.
			client.executeMethod(method);
			return fillRestResult(method);
		} catch (Exception e) {
			throw new RestException(e);
		}finally{
			method.releaseConnection();
		}
	}

	/**
	 * 提交delete请求
	 * 
	 * @param path
	 *            路径.
	 * @param params
	 *            参数.
	 * @return 调用结果.
	 */
	public RestResult delete(String path, Map<String, String> params)
			throws RestException {
		String url = UriUtils.formatUri(serverUri, path);
		HttpClient client = new HttpClient();
		DeleteMethod method = new DeleteMethod(url);
		// Same scheme as get: the auth pairs first, then the caller's params, all in the query
		// string.
		List<NameValuePair> reqParams = new ArrayList<NameValuePair>(authParams);
		if (params != null) {
			for (String key : params.keySet()) {
				reqParams.add(new NameValuePair(key, params.get(key)));
			}
		}
		method.setQueryString(reqParams.toArray(new NameValuePair[reqParams
				.size()]));
		try {
			client.executeMethod(method);
			return fillRestResult(method);
		} catch (Exception e) {
			throw new RestException(e);
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * 提交post请求
	 * 
	 * @param path
	 *            路径.
	 * @param params
	 *            参数.
	 * @return 调用结果.
	 */
	public RestResult post(String path, Map<String, Object> params)
			throws RestException {
		// Delegates with no extra query parameters.
		return post(path, params, null);
	}

	/**
	 * 提交post请求
	 * 
	 * @param path
	 *            路径.
	 * @param postParams
	 *            post请求参数.
	 * @param queryParams
	 *            url参数.
	 * @return 调用结果.
	 */
	public RestResult post(String path, Map<String, Object> postParams,
			Map<String, String> queryParams) throws RestException {
		String url = UriUtils.formatUri(serverUri,path);
		if (postParams == null) {
			// With no body params, the POST carries only the auth and query pairs.
			return postForm(url, null, queryParams);
		}
		RestParams restParams = ParamsUtil.getRestParams(postParams);
		if (restParams.isMultipart()) {
			return postMultiForm(url, restParams, queryParams);
		} else {
			return postForm(url, restParams.getParams(), queryParams);
		}
	}

	/**
	 * 以输入流作为请求体提交post请求
	 * 
	 * @param path
	 *            路径.
	 * @param is
	 *            请求体数据.
	 * @param contentType
	 *            请求体的内容类型.
	 * @return 调用结果.
	 */
	public RestResult post(String path, InputStream is, String contentType)
			throws RestException {
		String url = UriUtils.formatUri(serverUri, path);
		HttpClient client = new HttpClient();
		PostMethod method = new PostMethod(url);
		// The stream is read as the request body when executeMethod runs, so it has to stay open
		// until this method returns.
		InputStreamRequestEntity entity = new InputStreamRequestEntity(is,
				contentType);
		method.setRequestEntity(entity);
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		// This overload puts only the auth pairs in the query string and has no way to add others.
		method.setQueryString(authParams.toArray(new NameValuePair[authParams
				.size()]));
		try {
			client.executeMethod(method);
			return fillRestResult(method);
		} catch (IOException e) {
			throw new RestException(e);
		} finally {
			method.releaseConnection();
		}
	}

	private RestResult postForm(String url, Map<String, String> params,
			Map<String, String> queryParams) throws RestException {
		HttpClient client = new HttpClient();

		PostMethod method = new PostMethod(url);
		// Sets the charset PostMethod uses to encode the form parameters added below into the
		// body.
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		// The query string gets the auth pairs followed by queryParams; because this is a list, a
		// key found in both is sent twice.
		List<NameValuePair> reqParams = new ArrayList<NameValuePair>();
		reqParams.addAll(authParams);
		if (queryParams != null) {
			for (String key : queryParams.keySet()) {
				reqParams.add(new NameValuePair(key, queryParams.get(key)));
			}
		}
		method.setQueryString(reqParams.toArray(new NameValuePair[reqParams
				.size()]));
		// addParameter places these pairs in the URL-encoded request body, not the query string.
		if (params != null) {
			for (String key : params.keySet()) {
				method.addParameter(key, params.get(key));
			}
		}

		try {
			client.executeMethod(method);
			return fillRestResult(method);
		} catch (IOException e) {
			throw new RestException(e);
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * 以multipart/form-data形式提交post请求
	 * 
	 * @param url
	 * @param params
	 * @param queryParams
	 * @return
	 * @throws RestException
	 */
	private RestResult postMultiForm(String url, RestParams params,
			Map<String, String> queryParams) throws RestException {
		HttpClient client = new HttpClient();
		PostMethod method = new PostMethod(url);
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		List<NameValuePair> reqParams = new ArrayList<NameValuePair>(authParams);
		if (queryParams != null) {
			for (String key : queryParams.keySet()) {
				reqParams.add(new NameValuePair(key, queryParams.get(key)));
			}
		}
		method.setQueryString(reqParams.toArray(new NameValuePair[reqParams
				.size()]));
		// String parameters come first as UTF-8 StringParts, then the Part data, each group in the
		// map's iteration order.
		List<Part> parts = new ArrayList<Part>();
		for (String key : params.getParams().keySet()) {
			parts.add(new StringPart(key, params.getParams().get(key), "utf-8"));
		}
		for (String key : params.getDatas().keySet()) {
			parts.add(params.getDatas().get(key));
		}
		// The entity is given a new HttpMethodParams rather than the method's own params.
		method.setRequestEntity(new MultipartRequestEntity(parts
				.toArray(new Part[parts.size()]), new HttpMethodParams()));
		try {
			client.executeMethod(method);
			return fillRestResult(method);
		} catch (IOException e) {
			throw new RestException(e);
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * Unlike postForm, the PUT form puts the caller's params in the query string next to the auth
	 * pairs, and sends no body.
	 */
	private RestResult putForm(String url, Map<String, String> params)
			throws RestException {
		HttpClient client = new HttpClient();
		PutMethod method = new PutMethod(url);
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		List<NameValuePair> reqParams = new ArrayList<NameValuePair>(authParams);
		if (params != null) {
			for (String key : params.keySet()) {
				reqParams.add(new NameValuePair(key, params.get(key)));
			}
		}
		method.setQueryString(reqParams.toArray(new NameValuePair[reqParams
				.size()]));
		try {
			client.executeMethod(method);
			return fillRestResult(method);
		} catch (Exception e) {
			throw new RestException(e);
		} finally {
			method.releaseConnection();
		}
	}

	private RestResult putMultiForm(String url, RestParams params)
			throws RestException {
		HttpClient client = new HttpClient();
		PutMethod method = new PutMethod(url);
		method.getParams().setParameter("http.protocol.content-charset",
				"utf-8");
		// The multipart PUT puts only the auth pairs in its query string.
		method.setQueryString(authParams.toArray(new NameValuePair[authParams
				.size()]));
		List<Part> parts = new ArrayList<Part>();
		for (String key : params.getParams().keySet()) {
			parts.add(new StringPart(key, params.getParams().get(key), "utf-8"));
		}
		for (String key : params.getDatas().keySet()) {
			parts.add(params.getDatas().get(key));
		}
		method.setRequestEntity(new MultipartRequestEntity(parts
				.toArray(new Part[parts.size()]), new HttpMethodParams()));
		try {
			client.executeMethod(method);
			return fillRestResult(method);
		} catch (IOException e) {
			throw new RestException(e);
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * Refills the list in a fixed order (user, src, devid, token); login calls it only after token
	 * and user have been set.
	 */
	private void updateAuthParams() {
		authParams.clear();
		authParams.add(new NameValuePair("user", user));
		authParams.add(new NameValuePair("src", appId));
		authParams.add(new NameValuePair("devid", devId));
		authParams.add(new NameValuePair("token", token));
	}

	/**
	 * Shared by every request and by the login error path. It copies the body bytes, status code,
	 * status text, charset and headers into a new RestResult, and getResponseBody may throw
	 * IOException.
	 */
	private RestResult fillRestResult(HttpMethodBase method) throws IOException {
		RestResult result = new RestResult();
		result.setData(method.getResponseBody());
		result.setStatusCode(method.getStatusCode());
		result.setStatusText(method.getStatusText());
		result.setCharSet(method.getResponseCharSet());
		Header[] headers = method.getResponseHeaders();
		if (headers != null) {
			for (Header header : headers) {
				result.addHeader(header.getName(), header.getValue());
			}
		}
		// only the path is logged, the query string carries password and token
		RestLoggerManager.getInstance().debug(
				"request uri:" + method.getPath() + "  message:"
						+ method.getStatusLine());
		return result;
	}
}
