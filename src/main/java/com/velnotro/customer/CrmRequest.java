/*
 * Posts a customer-service question as a UTF-8 form to the CRM endpoint with username and password
 * credentials, and turns the XML reply into a WebServiceResult. submitToCrm builds the form, sends
 * it with a fresh client, parses a 200 reply with DOCTYPE declarations refused, and reads the
 * Retval and MESSAGE elements through getTagValue. Any other status or any exception returns the
 * result object as it was when constructed, and the client's connections are shut down in every
 * case.
 */
package com.velnotro.customer;

import com.velnotro.api.JNIInterface;
import com.velnotro.model.ClassDef;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class CrmRequest {
	/**
	 * Blocks on network I/O, so it has to run off the UI thread, as SubmitThread does; pid is sent
	 * as GameId, gameNo as Game, charName as CharName and content as QContent.
	 */
	public static ClassDef.WebServiceResult submitToCrm(String pid,String UserName,String UserTel,String UserMail,String gameNo,String charName,String content){
		ClassDef.WebServiceResult result = new ClassDef.WebServiceResult();
		// A new client for each call is paired with the shutdown in finally, so no connection
		// outlives the request.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {
			String addCrmUrl = JNIInterface.getAddCrmPath();
			HttpPost httppost = new HttpPost(addCrmUrl);
			
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("GameId", pid));
			nameValuePairs.add(new BasicNameValuePair("UserName", UserName));
			nameValuePairs.add(new BasicNameValuePair("UserTel", UserTel));
			nameValuePairs.add(new BasicNameValuePair("UserMail", UserMail));
			nameValuePairs.add(new BasicNameValuePair("Game", gameNo));
			nameValuePairs.add(new BasicNameValuePair("CharName", charName));
			nameValuePairs.add(new BasicNameValuePair("QContent", content));
			
			// UTF-8 form encoding keeps non-ASCII names and question text intact.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// Execute HTTP Post Request
			
			String httpUser = JNIInterface.getCrmUser();
			String httpPW = JNIInterface.getCrmPW();
			Credentials defaultcreds = new UsernamePasswordCredentials(httpUser, httpPW);
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			// AuthScope.ANY offers these credentials to whichever host or realm challenges the
			// request.
			credentialsProvider.setCredentials(AuthScope.ANY, defaultcreds);
			httpClient.setCredentialsProvider(credentialsProvider);
			
			HttpResponse response = httpClient.execute(httppost);
			// Only a 200 reply is parsed; any other status falls through to the final return with
			// the unfilled result.
			if(response.getStatusLine().getStatusCode() == 200){
				String responseString = EntityUtils.toString(response.getEntity(),"UTF-8");
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				try {
					// Reject DOCTYPE declarations so no external entities are resolved
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (ParserConfigurationException ignored) {
					// Parser does not support this feature
				}
				DocumentBuilder db = factory.newDocumentBuilder();
				InputSource inputSource = new InputSource();
				inputSource.setCharacterStream(new StringReader(responseString));
				Document parsedDoc = db.parse(inputSource);
				
				// A reply lacking Retval or MESSAGE yields empty strings from getTagValue rather
				// than null.
				result.retval = getTagValue(parsedDoc,"Retval");
				result.message = getTagValue(parsedDoc,"MESSAGE");
				return result;
			}
		} catch (Exception e) {
			// Network, parse and configuration failures are only printed, so the caller always
			// gets a result object and never an exception.
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	/**
	 * Returns the trimmed text of the first element with this tag, or "" when there is none or it
	 * is empty. For example, <Retval> 1 </Retval> gives "1".
	 */
	public static String getTagValue (Document xml, String tag){
		NodeList nodes = xml.getElementsByTagName(tag);
		
	    for (int idx = 0; idx < nodes.getLength(); idx++ ) {
	    	Node node = nodes.item(idx);
	    	if (node.getNodeType() == Node.ELEMENT_NODE) {
		    	Element element = (Element) nodes.item(idx);
		    	return element.getFirstChild() == null ? "" : element.getFirstChild().getNodeValue().trim();
	    	}
	    }
		return "";
	}
}
