/*
 * Posts a UTF-8 form to a URL with Apache HttpClient and returns the response body as text.
 * Connecting may take up to 5 s, and each read waits up to 10 s. When the request throws an
 * IOException, the caller still gets JSON, shaped {"msg":{"errorCode":-1,"msg":text}}, so callers
 * can read failures with the same code as replies.
 */
package zscd.lxzx.utils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 向服务器post表单，返回json字符串
 * 
 */
public class JSONService {

	public String getResult(String url, List<NameValuePair> params) {
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(
				CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				10000);
		HttpPost post = new HttpPost(url);
		try {
			// A null list sends the POST with no body.
			if (params != null) {
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse response = client.execute(post);
			// The body is returned whatever the HTTP status, so an error page also comes back as
			// text.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return errorResult(-1, "网络连接失败，请检查网络");
		}
	}

	/** 与服务器同样格式的出错结果 */
	private String errorResult(int errorCode, String message) {
		try {
			JSONObject msg = new JSONObject();
			msg.put("errorCode", errorCode);
			msg.put("msg", message);
			return new JSONObject().put("msg", msg).toString();
		} catch (JSONException e) {
			// null is returned only if building the error JSON itself fails.
			return null;
		}
	}
}
